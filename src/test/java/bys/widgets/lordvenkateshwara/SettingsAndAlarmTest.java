/*
 * Exercises SettingsActivity with Robolectric: checkboxes and the repeat count persist across
 * screens, and the daily and weekly alarms are saved and then scheduled by AlarmService into
 * AlarmManager. It also checks that a boot reschedules the alarm, that a fired alarm holds a wake
 * lock while opening the temple, and that the bell or conch can become the ringtone and give it
 * back. setUp moves the default time zone so local time is near noon, keeping times two hours
 * either side on the same day and weekday.
 */
package bys.widgets.lordvenkateshwara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAlarmTest {
	private Application app;
	private TimeZone mSavedTimeZone;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// local time near noon, so that two hours either side stay within the day
		mSavedTimeZone = TimeZone.getDefault();
		int intUtcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Offset that makes the local hour 12. With a UTC hour of 20: (12-20+24)%24 = 16, and
		// since 16 > 12 the zone is GMT-8. With a UTC hour of 3 it is 9, giving GMT+9.
		int intOffset = (12 - intUtcHour + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", intOffset > 12 ? intOffset - 24 : intOffset)));
	}

	@After
	public void tearDown() {
		// The default time zone is JVM-wide, so it is restored for the tests that follow.
		TimeZone.setDefault(mSavedTimeZone);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getString(R.string.AppIdentifier), 0);
	}

	private void click(ActivityController<SettingsActivity> controller, int intId) {
		controller.get().findViewById(intId).performClick();
	}

	private boolean isChecked(ActivityController<SettingsActivity> controller, int intId) {
		return ((CheckBox) controller.get().findViewById(intId)).isChecked();
	}

	private void pickTime(Calendar cal) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		// Setting the time and pressing the positive button is what a user confirming the picker
		// does.
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	// runs the AlarmService that the app started, then lists the launch alarms it set
	private List<ScheduledAlarm> runAlarmService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		// The service runs one command, as it would after the app started it.
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// Only broadcast PendingIntents count as launch alarms; other scheduled alarms are
			// left out.
			if (shadowOf(alarm.operation).isBroadcast())
				alarms.add(alarm);
		}
		return alarms;
	}

	private Calendar hoursFromNow(int intHours) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, intHours);
		return cal;
	}

	private void assertAlarmAt(Calendar calExpected, ScheduledAlarm alarm) {
		// Compared at minute resolution because the picker sets only hours and minutes. Integer
		// division of epoch milliseconds by 60000 gives the minute number.
		assertEquals(calExpected.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
		// The launch alarm's action is the package name plus ".LAUNCH_ALARM".
		assertEquals(app.getPackageName() + ".LAUNCH_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void settingsAreSavedAndShownAgain() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		int[] intBoxes = {R.id.chkDisableStartupBell, R.id.chkDisableShankhnad, R.id.chkDisableBellVibration,
				R.id.chkTurnShuffleOn, R.id.chkEnableRepeat, R.id.chkDisableBannerAds, R.id.chkDisableNotificationAds};
		// Each box starts unchecked; one click ticks it, as the reopened screen confirms.
		for (int intId : intBoxes)
			click(controller, intId);
		click(controller, R.id.rdbRepeatNTimes);
		((EditText) controller.get().findViewById(R.id.edtRepeatCount)).setText("3");
		// Ending the screen's lifecycle is what writes the values to preferences.
		controller.pause().stop().destroy();

		assertTrue(prefs().getBoolean("Key_EnableShuffleOn", false));
		// Choosing repeat N times stores RepeatContinous as false.
		assertFalse(prefs().getBoolean("Key_RepeatContinous", true));
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		for (int intId : intBoxes)
			assertTrue(isChecked(controller, intId));
		assertEquals("3", ((EditText) controller.get().findViewById(R.id.edtRepeatCount)).getText().toString());

		((EditText) controller.get().findViewById(R.id.edtRepeatCount)).setText("three");
		controller.pause().stop().destroy();
		// Text that is not a number is stored as a count of 1.
		assertEquals(1, prefs().getInt("Key_AudioRepeatCount", 0));
	}

	@Test
	public void dailyAlarmIsSavedAndScheduledAtItsTime() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		click(controller, R.id.chkEnableAlarm);
		click(controller, R.id.btnChangeAlarmTriggerTime);
		Calendar calLater = hoursFromNow(2);
		pickTime(calLater);

		String strShown = ((TextView) controller.get().findViewById(R.id.txtAlarmTriggerTime)).getText().toString();
		assertEquals(String.format("%02d:%02d %s", calLater.get(Calendar.HOUR), calLater.get(Calendar.MINUTE),
				calLater.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"), strShown);
		List<ScheduledAlarm> alarms = runAlarmService();
		assertEquals(1, alarms.size());
		assertAlarmAt(calLater, alarms.get(0));

		// a time already passed today rings tomorrow
		shadowOf(app).clearStartedServices();
		click(controller, R.id.btnChangeAlarmTriggerTime);
		Calendar calEarlier = hoursFromNow(-2);
		pickTime(calEarlier);
		alarms = runAlarmService();
		assertEquals(1, alarms.size());
		// Two hours ago has already passed today, so the alarm is expected at the same time
		// tomorrow.
		calEarlier.add(Calendar.DATE, 1);
		assertAlarmAt(calEarlier, alarms.get(0));

		// switched off, nothing rings
		shadowOf(app).clearStartedServices();
		click(controller, R.id.chkEnableAlarm);
		assertTrue(runAlarmService().isEmpty());
		// An intAlarmType of -1 marks no alarm; this test also shows 0 for daily and 1 for weekly.
		assertEquals(-1, new TempleAlarmManager(app).getAlarmInfo().intAlarmType);
	}

	@Test
	public void weeklyAlarmRingsOnlyOnTickedDaysAtTheirTimes() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		click(controller, R.id.chkEnableAlarm);
		click(controller, R.id.rdoWeekly);
		int[][] intDays = {
				{R.id.chkSunAlarm, R.id.btnChangeSunAlarmTriggerTime}, {R.id.chkMonAlarm, R.id.btnChangeMonAlarmTriggerTime},
				{R.id.chkTueAlarm, R.id.btnChangeTueAlarmTriggerTime}, {R.id.chkWedAlarm, R.id.btnChangeWedAlarmTriggerTime},
				{R.id.chkThuAlarm, R.id.btnChangeThuAlarmTriggerTime}, {R.id.chkFriAlarm, R.id.btnChangeFriAlarmTriggerTime},
				{R.id.chkSatAlarm, R.id.btnChangeSatAlarmTriggerTime}};
		// DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 indexes intDays, whose first row is
		// Sunday. For Saturday, (6+1)%7 = 0 wraps tomorrow to Sunday.
		int intToday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// every day starts ticked; unticked, tomorrow has no time and rings nothing
		click(controller, intDays[(intToday + 1) % 7][0]);
		assertFalse(isChecked(controller, intDays[(intToday + 1) % 7][0]));
		// Today's time is moved to an hour ahead, and only that single launch alarm is expected.
		click(controller, intDays[intToday][1]);
		Calendar calLater = hoursFromNow(1);
		pickTime(calLater);

		List<ScheduledAlarm> alarms = runAlarmService();
		assertEquals(1, alarms.size());
		assertAlarmAt(calLater, alarms.get(0));
		assertEquals(1, new TempleAlarmManager(app).getAlarmInfo().intAlarmType);
	}

	@Test
	public void firedAlarmWakesThePhoneAndOpensTheTempleAndBootReschedules() throws Exception {
		// The daily alarm is saved directly through TempleAlarmManager, without the settings
		// screen.
		AlarmInfo alarmInfo = new TempleAlarmManager(app).getAlarmInfo();
		alarmInfo.intAlarmType = 0;
		alarmInfo.lngScheduleDaily = hoursFromNow(1).getTimeInMillis();
		new TempleAlarmManager(app).saveAlarmInfo(alarmInfo);

		// The boot broadcast makes the app start AlarmService, which runAlarmService then runs.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ScheduledAlarm> alarms = runAlarmService();
		assertEquals(1, alarms.size());

		PendingIntent operation = alarms.get(0).operation;
		// Firing the launch broadcast should take a wake lock and open the temple.
		operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(TempleMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After 21 s of looper time the wake lock has been released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void bellOrShankhBecomesTheRingtoneAndThePhonesOwnComesBack() {
		Uri uriPhone = Uri.parse("content://media/internal/audio/media/7");
		// The phone's own ringtone is stored before the screen opens, so it can be checked for
		// when it comes back.
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, uriPhone.toString());
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();

		click(controller, R.id.chkBellAsRingtone);
		// The ringtone becomes the bell's raw resource as an android.resource URI.
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.bell),
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

		click(controller, R.id.chkShankhAsRingtone);
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.shankh),
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		// Ticking the conch unticks the bell; only one of them is the ringtone at a time.
		assertFalse(isChecked(controller, R.id.chkBellAsRingtone));

		click(controller, R.id.chkShankhAsRingtone);
		// Unticking the conch restores the ringtone that was in place before the screen first
		// changed it.
		assertEquals(uriPhone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertFalse(isChecked(controller, R.id.chkShankhAsRingtone));
	}
}
