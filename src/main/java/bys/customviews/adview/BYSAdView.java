/*
 * Stand-in: the app's banner showed ads from ad networks, which are not rebuilt here.
 * This view is the banner's place and shows no ad; it hides itself when the user
 * switched banner ads off in the settings.
 */
package bys.customviews.adview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import bys.widgets.lordvenkateshwara.R;

/**
 * Holds the banner's place in the layout. Whether it shows depends only on the banner-ads setting.
 */
public class BYSAdView extends LinearLayout {

	public BYSAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void LoadAd(Activity activity, int intAdType, int intRefreshInterval) {
		// This is the preferences file the settings screen writes. While the key is absent, the
		// banner stays visible.
		boolean blnDisableBannerAds = activity.getSharedPreferences(activity.getString(R.string.AppIdentifier), Context.MODE_PRIVATE)
				.getBoolean("Key_DisableBannerAds", false);
		// GONE rather than INVISIBLE, so the layout gives the banner's space back.
		setVisibility(blnDisableBannerAds ? View.GONE : View.VISIBLE);
	}
}
