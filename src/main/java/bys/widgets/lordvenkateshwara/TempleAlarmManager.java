/*
 * Stores an alarm schedule as one JSON string in the app's private preferences and reads it back.
 * Saving builds the text by string concatenation. Loading parses it with org.json and falls back
 * to a default schedule of 6:00 today when the text can't be parsed. setAlarm saves the schedule
 * and then starts AlarmService.
 */
package bys.widgets.lordvenkateshwara;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TempleAlarmManager {

	
	private Context mContext;
	
	/**
	 * Keys are in single quotes, which org.json's lenient parser accepts, so this text round-trips
	 * through getAlarmInfo(String); every value is a bare number, so nothing needs escaping.
	 */
	private String getJsonString(AlarmInfo ai){

		String alarmInfo = 
		"{'intAlarmType':" + ai.intAlarmType + "," +
		"'lngScheduleDaily':" + ai.lngScheduleDaily + "," +
		"'lngScheduleMon':" + ai.lngScheduleMon + "," +
		"'lngScheduleTue':" + ai.lngScheduleTue + "," +
		"'lngScheduleWed':" + ai.lngScheduleWed + "," +
		"'lngScheduleThu':" + ai.lngScheduleThu + "," +
		"'lngScheduleFri':" + ai.lngScheduleFri + "," +
		"'lngScheduleSat':" + ai.lngScheduleSat + "," +
		"'lngScheduleSun':" + ai.lngScheduleSun + "" +
		"}";
		return alarmInfo;
	}
	
	private AlarmInfo getAlarmInfo(String strJsonAlarmInfo){
		JSONObject jsonALarmInfo;
		AlarmInfo alarmInfo = null;
		try {
			jsonALarmInfo = new JSONObject(strJsonAlarmInfo);
			// The object is created before any field is read. Text that parses but lacks a key
			// therefore yields a partly filled object, not null; only text that fails to parse
			// returns null.
			alarmInfo = new AlarmInfo();
			alarmInfo.intAlarmType = jsonALarmInfo.getInt("intAlarmType");
			alarmInfo.lngScheduleDaily = jsonALarmInfo.getLong("lngScheduleDaily");
			alarmInfo.lngScheduleMon = jsonALarmInfo.getLong("lngScheduleMon");
			alarmInfo.lngScheduleTue = jsonALarmInfo.getLong("lngScheduleTue");
			alarmInfo.lngScheduleWed = jsonALarmInfo.getLong("lngScheduleWed");
			alarmInfo.lngScheduleThu = jsonALarmInfo.getLong("lngScheduleThu");
			alarmInfo.lngScheduleFri = jsonALarmInfo.getLong("lngScheduleFri");
			alarmInfo.lngScheduleSat = jsonALarmInfo.getLong("lngScheduleSat");
			alarmInfo.lngScheduleSun = jsonALarmInfo.getLong("lngScheduleSun");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return alarmInfo;
	}
	
	public TempleAlarmManager(Context applicationContext){
		mContext = applicationContext;
	}
	
	public AlarmInfo getAlarmInfo(){
		// Uses the same preferences file and key as saveAlarmInfo; renaming either in one method
		// alone would stop stored schedules from being found.
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
		
		String jsonAlarmInfo = settings.getString("Key_AlarmInfo", "");
		
		Log.v("", "jsonAlarmInfo "+ jsonAlarmInfo);

		AlarmInfo alarmInfo = getAlarmInfo(jsonAlarmInfo);
		
		
		// The default is today's date at 06:00:00 local time, copied to the daily field and every
		// weekday field, with type -1.
		if(alarmInfo == null){
			Calendar calSixAM = Calendar.getInstance();
			calSixAM.set(Calendar.HOUR_OF_DAY, 6);
			calSixAM.set(Calendar.MINUTE, 0);
			calSixAM.set(Calendar.SECOND, 0);	
			alarmInfo = new AlarmInfo();
	    	alarmInfo.intAlarmType = -1;
	    	alarmInfo.lngScheduleDaily = calSixAM.getTimeInMillis();
			alarmInfo.lngScheduleSun = alarmInfo.lngScheduleDaily;
			alarmInfo.lngScheduleMon = alarmInfo.lngScheduleDaily;
			alarmInfo.lngScheduleTue = alarmInfo.lngScheduleDaily;
			alarmInfo.lngScheduleWed = alarmInfo.lngScheduleDaily;
			alarmInfo.lngScheduleThu = alarmInfo.lngScheduleDaily;
			alarmInfo.lngScheduleFri = alarmInfo.lngScheduleDaily;
			alarmInfo.lngScheduleSat = alarmInfo.lngScheduleDaily;

		}
		
		Log.v("", "alarmInfo.intAlarmType "+ alarmInfo.intAlarmType);
		Log.v("", "alarmInfo.lngScheduleDaily "+ alarmInfo.lngScheduleDaily);

		 
		return alarmInfo;
	}
	
	public void saveAlarmInfo(AlarmInfo alarmInfo){
		
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
		
		String jsonAlarmInfo = getJsonString(alarmInfo);
		
		Log.v("", "jsonAlarmInfo "+ jsonAlarmInfo);

		
		SharedPreferences.Editor editor = settings.edit(); 
		editor.putString("Key_AlarmInfo", jsonAlarmInfo);
		// commit writes synchronously, so the value is persisted before setAlarm goes on to start
		// the service.
		editor.commit(); 
		
	}

	public void setAlarm(AlarmInfo alarmInfo) {
		
		// Saving comes before startService, so the new schedule is already stored when the service
		// is launched.
		saveAlarmInfo(alarmInfo);
				
		Log.v("", "Launcing Alarm Service "+ alarmInfo);
		Intent intentAlarmService = new Intent(mContext, AlarmService.class); 
        mContext.startService(intentAlarmService);
		
	}
}
