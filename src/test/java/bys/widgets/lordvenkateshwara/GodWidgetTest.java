/*
 * Creates each of the three god widget sizes through Robolectric's widget manager. For each one it
 * checks that the shown image comes from a god_image_01..god_image_21 resource and that tapping it
 * starts TempleMainActivity.
 */
package bys.widgets.lordvenkateshwara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class GodWidgetTest {

	private void checkWidget(Class<? extends AppWidgetProvider> provider, int intLayout, int intImageId) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int intWidgetId = widgets.createWidget(provider, intLayout);

		ImageView image = (ImageView) widgets.getViewFor(intWidgetId).findViewById(intImageId);
		// The shadow records the resource id the drawable was built from, which allows a range
		// check against the drawable ids.
		int intShown = shadowOf(image.getDrawable()).getCreatedFromResId();
		// The provider name is the failure message, so a failing size is identified.
		assertTrue(provider.getSimpleName(), intShown >= R.drawable.god_image_01 && intShown <= R.drawable.god_image_21);

		// The click fires the widget's intent; the app's shadow records the activity it started.
		image.performClick();
		assertEquals(TempleMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachWidgetShowsAGodImageThatOpensTheTemple() {
		checkWidget(GodWidgetProvider_80_100.class, R.layout.god_widget_layout_80_100, R.id.WidgetGodImage80);
		checkWidget(GodWidgetProvider_160_200.class, R.layout.god_widget_layout_160_200, R.id.WidgetGodImage160);
		checkWidget(GodWidgetProvider_240_300.class, R.layout.god_widget_layout_240_300, R.id.WidgetGodImage240);
	}
}
