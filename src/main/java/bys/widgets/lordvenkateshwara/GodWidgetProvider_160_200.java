/*
 * Home-screen widget provider that shows one of a set of consecutively numbered god images on each
 * widget and opens TempleMainActivity on tap. The starting image index is random for each provider
 * instance. Each onUpdate then gives every widget the next image, wrapping at
 * TempleInfo.intImageCount.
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

public class GodWidgetProvider_160_200 extends AppWidgetProvider {
	Context m_Context = null;
	Runnable m_taskImageChanger;
	Handler handle = new Handler();
	RandomGenerator randGen = new RandomGenerator();
	RemoteViews m_remoteViews = null;
	AppWidgetManager m_appWidgetManager;
	/**
	 * Both bounds are inclusive, so the starting index lies in 0 to 20.
	 */
	int mintGodImageIndex = randGen.nextInt(0, 20);
	private class RandomGenerator extends Random {
		private static final long serialVersionUID = 1L;

		public int nextInt(int L_limit, int U_limit) {
			// Example: bounds 0 and 20 give nextInt(21) + 0, that is 0 to 20.
			return nextInt(U_limit - L_limit + 1) + L_limit;
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		m_Context = context;
		final int N = appWidgetIds.length;
		m_remoteViews = new RemoteViews(context.getPackageName(), R.layout.god_widget_layout_160_200);
		m_appWidgetManager = appWidgetManager;
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context, TempleMainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			m_remoteViews.setOnClickPendingIntent(R.id.WidgetGodImage160, pendingIntent);

			// god images are consecutive drawable resource ids
			m_remoteViews.setImageViewResource(R.id.WidgetGodImage160,
					R.drawable.god_image_01 + mintGodImageIndex++);

			// for reseting the index
			if (mintGodImageIndex >= TempleInfo.intImageCount) mintGodImageIndex = 0;
			m_appWidgetManager.updateAppWidget(appWidgetId, m_remoteViews);
		}

		m_remoteViews = new RemoteViews(m_Context.getPackageName(), R.layout.god_widget_layout_160_200);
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

	

}
