/*
 * Asks the user to accept or decline a license. The answer is stored as a boolean in private
 * preferences named by the AppIdentifier string. Accepting then opens AudioListActivity, and
 * declining just closes the screen.
 */
package bys.widgets.lordvenkateshwara;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class LicenseAgreementActivity extends Activity
{
	/**
	 * This is the preference key for the stored answer. It is set to true only after Accept is
	 * tapped.
	 */
	public static String KEY_AGREEMENT_ACCEPTANCE = "Key_AgreementAccepted";

	private Button btnAccept = null;
	private Button btnDecline = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// This must run before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.license_agreement_layout);
		
		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnDecline = (Button) findViewById(R.id.btnDecline);
		
		btnAccept.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences settings = getSharedPreferences(getString(R.string.AppIdentifier), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(KEY_AGREEMENT_ACCEPTANCE, true);
				// commit writes synchronously, so the flag is saved before the next screen starts
				// and this one finishes.
				editor.commit();
				
				Intent intentDownloader = new Intent(getApplicationContext(), AudioListActivity.class);
				startActivity(intentDownloader);
				
				finish();
			}
		});
		
		btnDecline.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences settings = getSharedPreferences(getString(R.string.AppIdentifier), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(KEY_AGREEMENT_ACCEPTANCE, false);
				editor.commit();
				
				finish();
			}
		});
	}
}
