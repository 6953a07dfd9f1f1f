/*
 * Keeps the next day's alarm broadcasts scheduled. Each start reads AlarmInfo from
 * TempleAlarmManager and cancels every LAUNCH_ALARM broadcast with request codes 0 to 7. It then
 * sets at most two new alarms within the next 24 hours and rearms itself to start again a day
 * later. Request code 0 is the daily alarm, and codes 1 to 7 are Sunday to Saturday. A stored time
 * of 0 means no alarm and is skipped.
 */
package bys.widgets.lordvenkateshwara;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class AlarmService extends Service {
	
	private TempleAlarmManager	mobjTempleAlarmManager;
	/**
	 * Set in onCreate and used by removeAlarm and checkAndTriggerAlarm.
	 */
	AlarmManager mAlarmManager=null;
	
	@Override
	public void onCreate(){
		Log.v("Alarm Service","Inside Alarm Service onCreate");
		mobjTempleAlarmManager=new TempleAlarmManager(getApplicationContext());
		mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("Alarm Service","Inside Alarm Service onStart");
		// The older entry point forwards here so both paths do the same work.
		onStartCommand(intent, 0, startId);
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		Log.v("Alarm Service","Inside Alarm Service onStartCommand");
		checkForTodayAlarms();
		
		Intent serviceIntent = new Intent(this, AlarmService.class);
        PendingIntent restartServiceIntent = PendingIntent.getService(this, RESTART_SERVICE_CODE, serviceIntent, 0);
 
        //Restart the service
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling before setting under code 8 leaves exactly one pending restart, moved to this
        // time tomorrow.
        alarms.cancel(restartServiceIntent);
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1); //Will run this service again after 1 day
        alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), restartServiceIntent);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	private static final  int    RESTART_SERVICE_CODE = 8;
	
	private void removeAlarm(Intent intent, int intRequestCode) {
		PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(), intRequestCode, intent, 0);
		mAlarmManager.cancel(pendingIntent);
	}
	private void removeAllAlarm() {
		Log.v("Alarm Service","Removing All Alarm: ");
		// The action and codes 0 to 7 must match checkAndTriggerAlarm, because cancel only finds a
		// PendingIntent with the same request code and an equal intent.
		Intent intent=new Intent(getPackageName() + ".LAUNCH_ALARM");
		removeAlarm(intent,0);
		removeAlarm(intent,1);
		removeAlarm(intent,2);
		removeAlarm(intent,3);
		removeAlarm(intent,4);
		removeAlarm(intent,5);
		removeAlarm(intent,6);
		removeAlarm(intent,7);
	}
	private void checkForTodayAlarms() {
		AlarmInfo alrmInfo=mobjTempleAlarmManager.getAlarmInfo();
		Log.v("Alarm Service","Inside Alarm Service checkForTodayAlarms");
		removeAllAlarm();
		
		switch(alrmInfo.intAlarmType) {
		// check alrmType Daily or week wise
		case 0: // daily alarm
				// Example: stored 07:30 (450 minutes) checked at 09:00 (540) has passed, so
				// tomorrow's 07:30 is used; checked at 06:00, today's is used.
				if(isTimeAlreadyPassed(alrmInfo.lngScheduleDaily)) {
					Log.v("Alarm Service", "Time Already Passed: true");
					checkAndTriggerAlarm(getAlarmSchedule(alrmInfo.lngScheduleDaily, false),0);
				}
				else {
					checkAndTriggerAlarm(getAlarmSchedule(alrmInfo.lngScheduleDaily, true),0);
				}
				break;
		case 1: // other options
				Calendar calNow = Calendar.getInstance();
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching request codes 1
				// to 7.
				switch(calNow.get(Calendar.DAY_OF_WEEK)) {
				case 1: setAlarmForTheDay(alrmInfo.lngScheduleSun, alrmInfo.lngScheduleMon, 1);break;
				case 2: setAlarmForTheDay(alrmInfo.lngScheduleMon, alrmInfo.lngScheduleTue, 2);break;
				case 3: setAlarmForTheDay(alrmInfo.lngScheduleTue, alrmInfo.lngScheduleWed, 3);break;
				case 4: setAlarmForTheDay(alrmInfo.lngScheduleWed, alrmInfo.lngScheduleThu, 4);break;
				case 5: setAlarmForTheDay(alrmInfo.lngScheduleThu, alrmInfo.lngScheduleFri, 5);break;
				case 6: setAlarmForTheDay(alrmInfo.lngScheduleFri, alrmInfo.lngScheduleSat, 6);break;
				case 7: setAlarmForTheDay(alrmInfo.lngScheduleSat, alrmInfo.lngScheduleSun, 7);break;
				}
				break;
		}
		
	}
	/**
	 * Sets today's time under the day's code and tomorrow's time under the next code, wrapping
	 * Saturday (7) to Sunday (1). For example, Tuesday gives codes 3 and 4. checkAndTriggerAlarm
	 * drops any time outside the next 24 hours.
	 */
	private void setAlarmForTheDay(long lngFirstDayAlarmSchedule,long lngNextDayAlarmSchedule,int intDayId) {
		int intRequestCode1=intDayId;
		int intRequestCode2=intDayId+1;
		if(intDayId==7)intRequestCode2=1;
		
		checkAndTriggerAlarm(getAlarmSchedule(lngFirstDayAlarmSchedule, true), intRequestCode1);
		checkAndTriggerAlarm(getAlarmSchedule(lngNextDayAlarmSchedule, false), intRequestCode2);
	}
	
	/**
	 * Keeps only the hour and minute of lngSchedule and applies them to today, or to tomorrow when
	 * isToday is false, with seconds set to 0. An unset schedule of 0 returns 0.
	 */
	private long getAlarmSchedule(long lngSchedule, boolean isToday) {
		long lngAlarmTime = 0;
		if(lngSchedule!=0) {
			Calendar calAlarmTime = Calendar.getInstance();
			calAlarmTime.setTimeInMillis(lngSchedule);
			
			Calendar cal = Calendar.getInstance();
			if(!isToday) cal.add(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, calAlarmTime.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, calAlarmTime.get(Calendar.MINUTE));
			cal.set(Calendar.SECOND, 0);
			
			lngAlarmTime = cal.getTimeInMillis();
		}
		return lngAlarmTime;
	}
	private boolean isTimeAlreadyPassed(long lngSchedule) {
		Calendar calNow=Calendar.getInstance();
		// The comparison is strict, so it is false within the same minute as the schedule.
		return (getMinutesOfDay(calNow)>getMinutesOfDay(lngSchedule));
	}
		
	private int getMinutesOfDay(long lngSchedule) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lngSchedule);
		// Hour times 60 plus minute; for example, 14:05 gives 845.
		return ((cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE));
	}
	
	private int getMinutesOfDay(Calendar cal) {
		return ((cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE));
	}
	
	private void checkAndTriggerAlarm(long lngSchedule, int intRequestCode) {
		if(lngSchedule!=0) {
			Calendar calNow=Calendar.getInstance();
			Calendar calAlarmSchedule=Calendar.getInstance();
			Calendar cal24HoursFromNow=Calendar.getInstance();
			cal24HoursFromNow.add(Calendar.DATE,1); // adding 1 day
			calAlarmSchedule.setTimeInMillis(lngSchedule);
			// Both bounds are strict, so a time equal to now or exactly one day ahead is not set.
			if(calAlarmSchedule.after(calNow) && calAlarmSchedule.before(cal24HoursFromNow)) {
				Log.v("Alarm Service","setting Alarm at " + calAlarmSchedule.toString());
				Intent intent=new Intent(getPackageName() + ".LAUNCH_ALARM");
				PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(), intRequestCode, intent, 0);
				// Cancelling first replaces any pending alarm that has the same request code.
				mAlarmManager.cancel(pendingIntent);
		        mAlarmManager.set(AlarmManager.RTC_WAKEUP, calAlarmSchedule.getTimeInMillis(), pendingIntent);
			}
		}
		
	}
}
