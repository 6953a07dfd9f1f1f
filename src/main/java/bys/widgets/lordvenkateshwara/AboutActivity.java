/*
 * Shows a zoomable WebView that loads the URL in the webview_url extra and clears the title.
 * Without that extra it loads the bundled about.html asset. In both cases it then loads an ad into
 * the ad2 view.
 */
package bys.widgets.lordvenkateshwara;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import bys.customviews.adview.BYSAdView;

public class AboutActivity extends Activity {
	public static final String EXTRA_WEBVIEW_URL = "webview_url";
	BYSAdView adView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        WebView webView = (WebView) findViewById(R.id.WebView01);
        webView.getSettings().setBuiltInZoomControls(true);
        
		Intent intent = getIntent();

		if (intent.hasExtra(EXTRA_WEBVIEW_URL)) {
			webView.loadUrl(intent.getStringExtra(EXTRA_WEBVIEW_URL));
			setTitle("");
		} else {
			webView.loadUrl("file:///android_asset/about.html");
		}
		
		adView=(BYSAdView)findViewById(R.id.ad2);
		adView.LoadAd(AboutActivity.this, 2,1000);
	}
    
   
}
