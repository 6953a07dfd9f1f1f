/*
 * Checks, with Robolectric as host, that AboutActivity's WebView loads about.html unless the
 * intent names another URL through EXTRA_WEBVIEW_URL. Also checks the licence agreement buttons:
 * Accept stores the acceptance flag, opens the audio list and finishes, while Decline leaves the
 * flag false, opens nothing and finishes.
 */
package bys.widgets.lordvenkateshwara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutAndLicenseTest {

	private String loadedUrl(Intent intent) {
		// setup() drives the activity through create, start and resume, so the WebView has loaded
		// before the shadow is asked.
		Activity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		return shadowOf((WebView) activity.findViewById(R.id.WebView01)).getLastLoadedUrl();
	}

	@Test
	public void howToShowsTheAboutPageOrTheUrlItIsGiven() {
		assertEquals("file:///android_asset/about.html", loadedUrl(new Intent()));
		Intent intent = new Intent().putExtra(AboutActivity.EXTRA_WEBVIEW_URL, "file:///android_asset/other.html");
		assertEquals("file:///android_asset/other.html", loadedUrl(intent));
	}

	private boolean acceptance() {
		// Reads the same preferences file the app writes; a missing key counts as not accepted.
		Context context = RuntimeEnvironment.getApplication();
		return context.getSharedPreferences(context.getString(R.string.AppIdentifier), 0)
				.getBoolean(LicenseAgreementActivity.KEY_AGREEMENT_ACCEPTANCE, false);
	}

	@Test
	public void acceptStoresTheAgreementAndOpensTheAudioList() {
		Activity activity = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
		activity.findViewById(R.id.btnAccept).performClick();
		assertTrue(acceptance());
		assertEquals(AudioListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void declineStoresTheRefusalAndCloses() {
		Activity activity = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
		activity.findViewById(R.id.btnDecline).performClick();
		assertFalse(acceptance());
		// A null next activity means the decline started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
