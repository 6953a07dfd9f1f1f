/*
 * Same widget logic as the larger provider, but it fills the small layout's WidgetGodImage80 view.
 * Per update it walks the given ids, attaches a launch of TempleMainActivity to the image, and
 * sets images in sequence from a randomly chosen start. Enable and delete only call the base
 * class, and disable removes m_taskImageChanger from the handler before doing the same.
 */
package bys.widgets.lordvenkateshwara;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import java.util.Random;

public class GodWidgetProvider_80_100 extends AppWidgetProvider {

	Context m_Context = null;
	Handler handle = new Handler();
	AppWidgetManager m_appWidgetManager;
	RandomGenerator randGen = new RandomGenerator();
	RemoteViews m_remoteViews = null;

	int mintGodImageIndex = randGen.nextInt(0, 20);
	Runnable m_taskImageChanger;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		m_Context = context;
		final int N = appWidgetIds.length;
		m_remoteViews = new RemoteViews(context.getPackageName(), R.layout.god_widget_layout_80_100);     
		m_appWidgetManager = appWidgetManager;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			// Create intent to launch the main temple screen.
			Intent intent = new Intent(context, TempleMainActivity.class);
			// Request code 0 and flags 0 are the same for every id, so all widgets share an
			// equivalent pending intent to the main screen.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			// Attach the on-click intent to the god image and show the next
			// image in the cycle
			m_remoteViews.setOnClickPendingIntent(R.id.WidgetGodImage80,
					pendingIntent);
			// The image is god_image_01 offset by the current index, and the post-increment moves
			// to the next image for the following id in this loop.
			m_remoteViews.setImageViewResource(R.id.WidgetGodImage80,
					R.drawable.god_image_01 + mintGodImageIndex++);
			// Resets to the first image when the index reaches TempleInfo.intImageCount.
			if (mintGodImageIndex >= TempleInfo.intImageCount) {
				mintGodImageIndex = 0;
			}

			m_appWidgetManager.updateAppWidget(appWidgetId, m_remoteViews);
		}
		m_remoteViews = new RemoteViews(m_Context.getPackageName(),
				R.layout.god_widget_layout_80_100);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		handle.removeCallbacks(m_taskImageChanger);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	private class RandomGenerator extends Random {
		private static final long serialVersionUID = 1L;

		public int nextInt(int L_limit, int U_limit) {
			// The result is inclusive at both ends, because nextInt(n) returns 0 to n-1. For
			// example, (0, 20) asks for nextInt(21) and yields 0 to 20.
			return nextInt(U_limit - L_limit + 1) + L_limit;
		}
	}

}
