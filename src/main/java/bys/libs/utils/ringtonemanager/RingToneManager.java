/*
 * Makes one of two bundled sounds the phone's default ringtone and later restores the ringtone it
 * replaced. Each sound is addressed by an android.resource URI built from the package name and raw
 * id, and the replaced ringtone is kept in the app's private preferences. The is-set checks read
 * the live system setting, so they also see changes made elsewhere.
 */
package bys.libs.utils.ringtonemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import bys.widgets.lordvenkateshwara.R;

public class RingToneManager {
	private Context mContext;
	private SharedPreferences settings;
	private Uri muriBell;
	private Uri muriShankh;

	public RingToneManager(Context context) {
		mContext = context;
		settings = mContext.getSharedPreferences(mContext.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
		muriBell = getSoundUri(R.raw.bell);
		muriShankh = getSoundUri(R.raw.shankh);
	}

	private Uri getSoundUri(int intRawResId) {
		return Uri.parse("android.resource://" + mContext.getPackageName() + "/" + intRawResId);
	}

	private Uri getRingTone() {
		return RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
	}

	// true: the sound becomes the ringtone and the phone's own one is kept;
	// false: the kept one comes back while the sound is still the ringtone
	private void setAsRingTone(Uri uriSound, boolean flag) {
		Uri uriCurrent = getRingTone();
		if (flag) {
			// The save is skipped when either bundled sound is current, so switching from bell to
			// shankh keeps the phone's own ringtone instead of overwriting it with the bell.
			if (!muriBell.equals(uriCurrent) && !muriShankh.equals(uriCurrent)) {
				SharedPreferences.Editor editor = settings.edit();
				// A null ringtone is stored as an empty string, which the restore branch turns
				// back into null.
				editor.putString("Key_PreviousRingTone", uriCurrent == null ? "" : uriCurrent.toString());
				editor.commit();
			}
			RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, uriSound);
		} else if (uriSound.equals(uriCurrent)) {
			String strPrevious = settings.getString("Key_PreviousRingTone", "");
			RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE,
					strPrevious.length() == 0 ? null : Uri.parse(strPrevious));
		}
	}

	public void setBellAsRingTone(boolean flag) {
		setAsRingTone(muriBell, flag);
	}

	public void setShankhAsRingTone(boolean flag) {
		setAsRingTone(muriShankh, flag);
	}

	public boolean isBellSetAsRingTone() {
		return muriBell.equals(getRingTone());
	}

	public boolean isShankhSetAsRingTone() {
		return muriShankh.equals(getRingTone());
	}
}
