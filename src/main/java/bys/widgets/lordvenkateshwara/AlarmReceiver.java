/*
 * On each alarm broadcast, calls WakeLocker.acquire, opens TempleMainActivity in a new task
 * excluded from recents, and schedules WakeLocker.release twenty seconds later.
 */
package bys.widgets.lordvenkateshwara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		WakeLocker.acquire(context);
		Intent intentLaunch = new Intent();
		Log.v("onReceive","Starting Activity FullScreenActivity");
        intentLaunch.setClass(context, TempleMainActivity.class);
        intentLaunch.setAction(TempleMainActivity.class.getName());
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
        intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intentLaunch);
		
		// The Handler binds to the thread running onReceive, and postAtTime counts on the uptime
		// clock, so the delay is 20000 ms.
		Handler handler = new Handler();
		handler.postAtTime(new Runnable() {
			public void run() {
				WakeLocker.release();
			}
		}, SystemClock.uptimeMillis() + 20000);

		
	}

}
