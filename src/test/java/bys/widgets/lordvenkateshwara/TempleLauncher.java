package bys.widgets.lordvenkateshwara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * Starts the app as its user does, with Robolectric as the Android host: the launcher activity of
 * the manifest is set up, what it shows is printed and a screenshot is saved to target/temple.png.
 * Left out of the test run; start it with: mvn -B test -Dtest=TempleLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempleLauncher {

	@Test
	public void launch() throws Exception {
		// the host's part: a mounted SD card, and sounds that last a minute
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source gets a 60000 ms duration and no preparation delay. Without a provider,
		// Robolectric's shadow player rejects a data source it has no media info for.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(60000, 0));

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity is taken from the manifest's launch intent, so this follows whichever
		// activity is marked as launcher. A package with no launcher activity gives a null intent
		// and fails here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Robolectric's main looper runs posted work only as its clock advances. The two seconds
		// let delayed startup work finish before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View decor = activity.getWindow().getDecorView();
		System.out.println("Screen " + launcher.getSimpleName() + " (" + decor.getWidth() + "x" + decor.getHeight() + "):");
		print(decor, "  ");
		// createBitmap throws if the decor view was never laid out and has a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/temple.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/temple.png");
	}

	private void print(View view, String strIndent) {
		// A view that is invisible or gone hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String strLine = strIndent + view.getClass().getSimpleName();
		// Only ids whose top byte is 0x7f, the app package's resource ids, are looked up. Other
		// ids, such as ones made at run time, may have no entry name.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
			strLine += " " + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			strLine += " \"" + ((TextView) view).getText() + "\"";
		// Only views with an id or a text are printed, but the children of every visible group are
		// still walked.
		if (view.getId() > 0 || view instanceof TextView)
			System.out.println(strLine);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), strIndent + "  ");
		}
	}
}
