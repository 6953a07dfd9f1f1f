/*
 * Holds at most one app-wide wake lock in a static field shared by every caller.
 */
package bys.widgets.lordvenkateshwara;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
	private static PowerManager.WakeLock mWakeLock;

	// Turns the screen on and keeps the phone awake until release()
	public static void acquire(Context context) {
		// An earlier lock is released before a new one is made, so repeated acquire calls leave
		// only one lock held.
		if (mWakeLock != null)
			mWakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "LordVenkateshwara:WakeLocker");
		mWakeLock.acquire();
	}

	public static void release() {
		if (mWakeLock != null)
			mWakeLock.release();
		mWakeLock = null;
	}
}
