/*
 * Lets the user edit audio options and an alarm schedule, which are kept in two separate stores.
 * The audio flags and the repeat count are read from SharedPreferences named by the AppIdentifier
 * string into m-prefixed fields, pushed onto the widgets, updated by widget listeners and written
 * back in onPause. The alarm schedule is an AlarmInfo object loaded from TempleAlarmManager.
 * Listeners edit its type and its daily or per-day times, DisplayAlarmSettings redraws from it,
 * ApplyAlarmSettings hands it to setAlarm, and onPause saves it. mintDayId carries the weekday a
 * time-picker dialog edits, from the button that opens it to the callback that stores the result.
 */
package bys.widgets.lordvenkateshwara;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import bys.libs.utils.ringtonemanager.RingToneManager;

import java.util.Calendar;

/**
 * Widget fields stay null until onCreate fills them after setContentView, so any method that
 * touches them must run after that point.
 */
public class SettingsActivity extends Activity  {

	PowerManager pm = null;
	TextView txtTime = null;
	CheckBox chkEnableAlarm = null;
	CheckBox chkEnableRepeat = null;
	CheckBox chkDisableShankhnad = null;
	CheckBox chkDisableStartupBell = null;
	CheckBox chkDisableBellVibration = null;
	CheckBox chkTurnShuffleOn = null;
	CheckBox chkBellAsRingTone = null;
	CheckBox chkDisableBannerAds = null;
	CheckBox chkDisableNotificationAds = null;
	
	CheckBox chkShankhAsRingTone = null;
	
	EditText edtRepeatCount = null;
	RadioButton rdbRepeatContinuosly = null;
	RadioButton rdbDailyAlarm = null;
	RadioButton rdbWeeklyAlarm = null;
	
	LinearLayout layoutWeeklyAlarm = null;
	LinearLayout layoutDailyAlarm = null;
	
	
	RadioButton rdbRepeatNTimes = null;
	
    /**
     * Id passed to showDialog; onCreateDialog builds the time picker only for this value and
     * returns null for any other.
     */
    private static final int DIALOG_TIME_PICK= 1; 
	
	/**
	 * Bell and conch ringtone state lives in this manager, not in the preference fields, and the
	 * two ringtone checkboxes are redrawn from it.
	 */
	RingToneManager rtManager = null;
	/**
	 * Preference mirrors: ReadPreference fills them, listeners update them as boxes change, and
	 * SavePreference writes them back under the same keys.
	 */
	boolean mblnDisableShanknad = false;
	boolean mblnDisableStartupBell = false;
	boolean mblnDisableBellVibration = false;
	boolean mblnTurnShiffleOn = false;
	boolean mblnEnableAudioRepeat = false;
	boolean mblnDisableNotificationAds = false;
	boolean mblnDisableBannerAds = false;
	/**
	 * Kept even while repeat is disabled, so turning repeat back on restores the last chosen mode.
	 */
	boolean mblnRepeatContinous = false;
	/**
	 * Taken from the text box in onPause rather than as the user types; it defaults to 1 when the
	 * stored key is missing or the text does not parse.
	 */
	int mintAudioRepeatCount = 1;
	
	/**
	 * Name of the SharedPreferences file; it is set in onCreate before ReadPreference uses it.
	 */
	private String mstrAppIdentifier;
	
	/**
	 * Null until onCreate loads it from TempleAlarmManager; the day checkbox handlers and the
	 * dialog read it, so they must not fire earlier.
	 */
	private AlarmInfo mAlarmInfo = null;
	
	/**
	 * Weekday chosen by the last weekly time button, 1 for Sunday through 7 for Saturday.
	 * onCreateDialog and SetUserSpecifiedAlarmTime both switch on it, and a value outside 1 to 7
	 * matches no case.
	 */
	int mintDayId = 1;
	
	/**
	 * Builds the time picker preset to the hour and minute of the stored time it will replace: the
	 * daily time when the type is 0, otherwise the time in the mintDayId weekday slot. A stored 0
	 * presets the local hour and minute of the epoch instant.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case DIALOG_TIME_PICK:
            Calendar calAlarm = Calendar.getInstance();
            if(mAlarmInfo.intAlarmType == 0)
				calAlarm.setTimeInMillis(mAlarmInfo.lngScheduleDaily);
            else
            {
            	// Any type other than 0, including -1, takes this branch and reads the weekday
            	// slot.
            	switch(mintDayId)
            	{
            	case 1:
            		calAlarm.setTimeInMillis(mAlarmInfo.lngScheduleSun);
            		break;
            	case 2:
            		calAlarm.setTimeInMillis(mAlarmInfo.lngScheduleMon);
            		break;
            	case 3:
            		calAlarm.setTimeInMillis(mAlarmInfo.lngScheduleTue);
            		break;
            	case 4:
            		calAlarm.setTimeInMillis(mAlarmInfo.lngScheduleWed);
            		break;
            	case 5:
            		calAlarm.setTimeInMillis(mAlarmInfo.lngScheduleThu);
            		break;
            	case 6:
            		calAlarm.setTimeInMillis(mAlarmInfo.lngScheduleFri);
            		break;
            	case 7:
            		calAlarm.setTimeInMillis(mAlarmInfo.lngScheduleSat);
            		break;
            	}
            }
            // Only hour and minute are taken, so the date part of a stored instant has no effect
            // on the preset.
            int intSavedAlarmHourTime = calAlarm.get(Calendar.HOUR_OF_DAY);
            int intSavedAlarmMinuteTime = calAlarm.get(Calendar.MINUTE);
            
            // The final false asks for a 12-hour picker, matching the AM/PM text shown on the
            // screen.
            dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() 
            {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
                {
                	// The chosen time goes through SetUserSpecifiedAlarmTime, which stores it,
                	// redraws the screen and reschedules.
                	SetUserSpecifiedAlarmTime(hourOfDay, minute);
                }
            }, intSavedAlarmHourTime, intSavedAlarmMinuteTime, false);
            // made anew each time, with the time of the day it is opened for
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
            {
                public void onDismiss(DialogInterface dialogInterface) 
                {
                	// Without this, showDialog would reuse the first dialog, with its first preset
                	// time, for every later day button.
                	removeDialog(DIALOG_TIME_PICK);
                }
            });
            break;
      
           
        }
        return dialog;
        
    }

	// saved when the screen goes to the back: the process may be ended there without onDestroy
	@Override
	protected void onPause() 
	{
		// Blank or non-numeric text falls back to 1. Any value parseInt accepts, including 0 or a
		// negative number, is stored as it is.
		String strRepeatCount = edtRepeatCount.getText().toString();
		try
		{
			mintAudioRepeatCount = Integer.parseInt(strRepeatCount);
		}
		catch(Exception e)
		{
			mintAudioRepeatCount = 1;
			e.printStackTrace();
		}
		// Both stores are written on every pause, whether or not anything changed.
		SavePreference();
		SaveAlarmSettings();
		super.onPause();
	}

	
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		/* Full screen */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Must be read before ReadPreference, which opens the preferences under this name.
		mstrAppIdentifier = getString(R.string.AppIdentifier);
		
		// Keeps the soft keyboard closed when the screen gains focus, even though the screen holds
		// a text box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.settings_layout);
		
		Context ctxt = getApplicationContext();
		rtManager = new RingToneManager(ctxt);
		
		chkEnableAlarm = (CheckBox)findViewById(R.id.chkEnableAlarm);
		chkEnableRepeat = (CheckBox)findViewById(R.id.chkEnableRepeat);
		chkDisableShankhnad = (CheckBox)findViewById(R.id.chkDisableShankhnad);
		chkDisableStartupBell = (CheckBox)findViewById(R.id.chkDisableStartupBell);
		chkDisableBellVibration = (CheckBox)findViewById(R.id.chkDisableBellVibration);
		chkTurnShuffleOn = (CheckBox)findViewById(R.id.chkTurnShuffleOn);
		edtRepeatCount = (EditText)findViewById(R.id.edtRepeatCount);
		rdbRepeatContinuosly = (RadioButton)findViewById(R.id.rdbRepeatContinuosly);
		rdbRepeatNTimes = (RadioButton)findViewById(R.id.rdbRepeatNTimes);
		chkBellAsRingTone = (CheckBox)findViewById(R.id.chkBellAsRingtone);
		chkDisableNotificationAds = (CheckBox) findViewById(R.id.chkDisableNotificationAds);
		chkDisableBannerAds = (CheckBox) findViewById(R.id.chkDisableBannerAds);
		
		chkShankhAsRingTone = (CheckBox)findViewById(R.id.chkShankhAsRingtone);
		
		rdbDailyAlarm = (RadioButton)findViewById(R.id.rdoDaily);
		rdbWeeklyAlarm = (RadioButton)findViewById(R.id.rdoWeekly);
		layoutWeeklyAlarm = (LinearLayout)findViewById(R.id.layoutWeeklySchedule);
		layoutDailyAlarm = (LinearLayout)findViewById(R.id.layoutDailySchedule);
		
		// Checking a weekday copies the daily time into that weekday as a starting value.
		// Unchecking stores 0, which the display treats as no time for that day. The redraw then
		// shows or blanks the day's time text.
		final CheckBox chkSunAlarm = (CheckBox)findViewById(R.id.chkSunAlarm);
		chkSunAlarm.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(chkSunAlarm.isChecked())
					mAlarmInfo.lngScheduleSun = mAlarmInfo.lngScheduleDaily;
				else
					mAlarmInfo.lngScheduleSun = 0;
				DisplayAlarmSettings();
				
			}
		});
		
		final CheckBox chkMonAlarm = (CheckBox)findViewById(R.id.chkMonAlarm);
		chkMonAlarm.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(chkMonAlarm.isChecked())
					mAlarmInfo.lngScheduleMon = mAlarmInfo.lngScheduleDaily;
				else
					mAlarmInfo.lngScheduleMon = 0;
				DisplayAlarmSettings();
				
			}
		});
		
		final CheckBox chkTueAlarm = (CheckBox)findViewById(R.id.chkTueAlarm);
		chkTueAlarm.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(chkTueAlarm.isChecked())
					mAlarmInfo.lngScheduleTue = mAlarmInfo.lngScheduleDaily;
				else
					mAlarmInfo.lngScheduleTue = 0;
				DisplayAlarmSettings();
				
			}
		});
		
		final CheckBox chkWedAlarm = (CheckBox)findViewById(R.id.chkWedAlarm);
		chkWedAlarm.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(chkWedAlarm.isChecked())
					mAlarmInfo.lngScheduleWed = mAlarmInfo.lngScheduleDaily;
				else
					mAlarmInfo.lngScheduleWed = 0;
				DisplayAlarmSettings();
				
			}
		});
		
		final CheckBox chkThuAlarm = (CheckBox)findViewById(R.id.chkThuAlarm);
		chkThuAlarm.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(chkThuAlarm.isChecked())
					mAlarmInfo.lngScheduleThu = mAlarmInfo.lngScheduleDaily;
				else
					mAlarmInfo.lngScheduleThu = 0;
				DisplayAlarmSettings();
				
			}
		});
		
		final CheckBox chkFriAlarm = (CheckBox)findViewById(R.id.chkFriAlarm);
		chkFriAlarm.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(chkFriAlarm.isChecked())
					mAlarmInfo.lngScheduleFri = mAlarmInfo.lngScheduleDaily;
				else
					mAlarmInfo.lngScheduleFri = 0;
				DisplayAlarmSettings();
				
			}
		});
		
		final CheckBox chkSatAlarm = (CheckBox)findViewById(R.id.chkSatAlarm);
		chkSatAlarm.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(chkSatAlarm.isChecked())
					mAlarmInfo.lngScheduleSat = mAlarmInfo.lngScheduleDaily;
				else
					mAlarmInfo.lngScheduleSat = 0;
				DisplayAlarmSettings();
				
			}
		});
		
		// Each day button records its weekday before opening the shared picker, so the callback
		// knows which slot to fill.
		Button btnChangeSunAlarmTriggerTime = (Button)findViewById(R.id.btnChangeSunAlarmTriggerTime);
		btnChangeSunAlarmTriggerTime.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mintDayId = 1;
				showDialog(DIALOG_TIME_PICK);
			}
		});
		
		Button btnChangeMonAlarmTriggerTime = (Button)findViewById(R.id.btnChangeMonAlarmTriggerTime);
		btnChangeMonAlarmTriggerTime.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mintDayId = 2;
				showDialog(DIALOG_TIME_PICK);
			}
		});
		
		Button btnChangeTueAlarmTriggerTime = (Button)findViewById(R.id.btnChangeTueAlarmTriggerTime);
		btnChangeTueAlarmTriggerTime.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mintDayId = 3;
				showDialog(DIALOG_TIME_PICK);
			}
		});
		
		Button btnChangeWedAlarmTriggerTime = (Button)findViewById(R.id.btnChangeWedAlarmTriggerTime);
		btnChangeWedAlarmTriggerTime.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mintDayId = 4;
				showDialog(DIALOG_TIME_PICK);
			}
		});
		
		Button btnChangeThuAlarmTriggerTime = (Button)findViewById(R.id.btnChangeThuAlarmTriggerTime);
		btnChangeThuAlarmTriggerTime.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mintDayId = 5;
				showDialog(DIALOG_TIME_PICK);
			}
		});
		
		Button btnChangeFriAlarmTriggerTime = (Button)findViewById(R.id.btnChangeFriAlarmTriggerTime);
		btnChangeFriAlarmTriggerTime.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mintDayId = 6;
				showDialog(DIALOG_TIME_PICK);
			}
		});
		
		Button btnChangeSatAlarmTriggerTime = (Button)findViewById(R.id.btnChangeSatAlarmTriggerTime);
		btnChangeSatAlarmTriggerTime.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mintDayId = 7;
				showDialog(DIALOG_TIME_PICK);
			}
		});
		
		// Preferences are pushed onto the boxes before their change listeners are added below, so
		// the setChecked calls in ApplyPreferenceOnUI do not re-enter those listeners.
		ReadPreference();
		ApplyPreferenceOnUI();
		
		// These click listeners only copy the new state into a field; the value reaches storage in
		// onPause.
		chkDisableNotificationAds.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mblnDisableNotificationAds = chkDisableNotificationAds.isChecked();
			}
		});

		chkDisableBannerAds.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mblnDisableBannerAds = chkDisableBannerAds.isChecked();
			}
		});

		
		chkTurnShuffleOn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mblnTurnShiffleOn = chkTurnShuffleOn.isChecked();
			}
		});
		
		chkBellAsRingTone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The box is then redrawn from what the manager reports, so it shows the manager's
				// state rather than only the click.
				boolean flagChecked = chkBellAsRingTone.isChecked();
				Log.v("chkBellAsRingTone onClick", "flagChecked : "+flagChecked);
				rtManager.setBellAsRingTone(flagChecked);
				ApplyRingtoneSetStatus();
			}
		});
		
		chkShankhAsRingTone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				boolean flagChecked = chkShankhAsRingTone.isChecked();
				Log.v("chkShankhAsRingTone onClick", "flagChecked : "+flagChecked);
				rtManager.setShankhAsRingTone(flagChecked);
				ApplyRingtoneSetStatus();
			}
		});
		
		// Unchecking greys out and clears both repeat radios and the count box but leaves
		// mblnRepeatContinous alone. Checking restores the radios from it, following the same
		// rules as ApplyPreferenceOnUI.
		chkEnableRepeat.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mblnEnableAudioRepeat = isChecked;
				if(mblnEnableAudioRepeat == false)
				{
					rdbRepeatContinuosly.setChecked(false);
					rdbRepeatNTimes.setChecked(false);
					rdbRepeatContinuosly.setEnabled(false);
					rdbRepeatNTimes.setEnabled(false);
					edtRepeatCount.setEnabled(false);
					

				}
				else
				{
					rdbRepeatContinuosly.setEnabled(true);
					rdbRepeatNTimes.setEnabled(true);

					
					if(mblnRepeatContinous)
					{
						rdbRepeatContinuosly.setChecked(true);
						rdbRepeatNTimes.setChecked(false);
						edtRepeatCount.setEnabled(false);
					}
					else
					{
						rdbRepeatContinuosly.setChecked(false);
						rdbRepeatNTimes.setChecked(true);
						edtRepeatCount.setEnabled(true);
					}
				}
			}
		});
		chkDisableShankhnad.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mblnDisableShanknad = isChecked;
			}
		});
		chkDisableStartupBell.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mblnDisableStartupBell = isChecked;
			}
		});
		chkDisableBellVibration.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mblnDisableBellVibration = isChecked;
			}
		});
		
		// Each radio clears the other itself and toggles the count box: continuous disables it, N
		// times enables it.
		rdbRepeatContinuosly.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mblnRepeatContinous = true;
				rdbRepeatNTimes.setChecked(false);
				edtRepeatCount.setEnabled(false);
			}
		});
		
		rdbRepeatNTimes.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mblnRepeatContinous = false;
				rdbRepeatContinuosly.setChecked(false);
				edtRepeatCount.setEnabled(true);
			}
		});
		
		txtTime = (TextView)findViewById(R.id.txtAlarmTriggerTime);
		
		// The schedule is loaded after the day listeners are set up, but before the user can click
		// any of them.
		TempleAlarmManager alarmManager = new TempleAlarmManager(this.getApplicationContext());
       	mAlarmInfo = alarmManager.getAlarmInfo();
       	
       	// Runs before the enable-alarm listener below is added, so its setChecked calls do not
       	// trigger ApplyAlarmSettings while the screen is first built.
       	DisplayAlarmSettings();
		
		Button btnTime = (Button)findViewById(R.id.btnChangeAlarmTriggerTime);
		btnTime.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No mintDayId is set here; in daily mode onCreateDialog and
				// SetUserSpecifiedAlarmTime use the daily slot and ignore it.
				showDialog(DIALOG_TIME_PICK);
			}
		});
		
		// Toggling only switches between daily and none; ApplyAlarmSettings then recomputes the
		// type from the radios, so weekly survives if its radio is checked.
		chkEnableAlarm.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
	           		mAlarmInfo.intAlarmType = 0;//Daily alarm
				else
					mAlarmInfo.intAlarmType = -1;//No alarm
				ApplyAlarmSettings();
				
			}
		});
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // These listeners are added in onResume, after the first DisplayAlarmSettings in onCreate
	    // has set the radios, so that setup does not fire them. Setting them again on each resume
	    // replaces the earlier ones.
	    rdbDailyAlarm.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Checking daily also unchecks weekly by hand, which fires the weekly listener
				// with false.
				if(isChecked)
				{
					layoutDailyAlarm.setVisibility(LinearLayout.VISIBLE);
					layoutWeeklyAlarm.setVisibility(LinearLayout.GONE);
					rdbWeeklyAlarm.setChecked(false);
		       		mAlarmInfo.intAlarmType = 0;//Daily alarm
				}
				else
				{
					layoutDailyAlarm.setVisibility(LinearLayout.GONE);
					layoutWeeklyAlarm.setVisibility(LinearLayout.VISIBLE);
		       		mAlarmInfo.intAlarmType = 1;//Weekly alarm
				}
				// Unlike the weekly listener, this one also redraws and reschedules. A switch to
				// weekly reaches this else branch when the weekly listener unchecks daily: type
				// becomes 1, then display and setAlarm run.
				DisplayAlarmSettings();
				ApplyAlarmSettings();
			}
		});
	    
	    rdbWeeklyAlarm.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
				{
					layoutDailyAlarm.setVisibility(LinearLayout.GONE);
					layoutWeeklyAlarm.setVisibility(LinearLayout.VISIBLE);
					rdbDailyAlarm.setChecked(false);	
					mAlarmInfo.intAlarmType = 1;//Weekly alarm
				}
				else
				{
					layoutDailyAlarm.setVisibility(LinearLayout.VISIBLE);
					layoutWeeklyAlarm.setVisibility(LinearLayout.GONE);
		       		mAlarmInfo.intAlarmType = 0;//Daily alarm
				}
			}
		});
	}
	
	/**
	 * Stores the picked time as today's date at that hour and minute, in the daily slot for type 0
	 * or in the mintDayId weekday slot for type 1; with type -1 nothing is stored. It then redraws
	 * and passes the schedule to setAlarm. For example, picking 7:30 PM from the Sunday button
	 * stores today at 19:30:00 in lngScheduleSun.
	 */
	void SetUserSpecifiedAlarmTime(int hourOfDay, int minute)
	{
		Calendar calAlarm = Calendar.getInstance();
		
        calAlarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calAlarm.set(Calendar.MINUTE,minute);
        // Seconds are zeroed, while milliseconds keep the current instant's value.
        calAlarm.set(Calendar.SECOND,0);
        
        if(mAlarmInfo.intAlarmType == 0)
        	mAlarmInfo.lngScheduleDaily = calAlarm.getTimeInMillis();
        else if(mAlarmInfo.intAlarmType == 1)
        {
        	switch(mintDayId)
        	{
        	case 1:
        		mAlarmInfo.lngScheduleSun = calAlarm.getTimeInMillis();
        		break;
        	case 2:
        		mAlarmInfo.lngScheduleMon = calAlarm.getTimeInMillis();
        		break;
        	case 3:
        		mAlarmInfo.lngScheduleTue = calAlarm.getTimeInMillis();
        		break;
        	case 4:
        		mAlarmInfo.lngScheduleWed = calAlarm.getTimeInMillis();
        		break;
        	case 5:
        		mAlarmInfo.lngScheduleThu = calAlarm.getTimeInMillis();
        		break;
        	case 6:
        		mAlarmInfo.lngScheduleFri = calAlarm.getTimeInMillis();
        		break;
        	case 7:
        		mAlarmInfo.lngScheduleSat = calAlarm.getTimeInMillis();
        		break;
        	}
        }
        DisplayAlarmSettings();
        ApplyAlarmSettings();
	}
	
	/**
	 * Formats the hour and minute of an instant as two-digit 12-hour text with AM or PM, and
	 * returns an empty string for 0. For example, 13:05 has AM_PM set, so 13 drops to 1 and the
	 * result is 01:05 PM; 00:30 becomes 12:30 AM.
	 */
	private String GetTimeStringinAMPM(long lngTime)
	{
		if(lngTime == 0)
			return "";
		
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lngTime);
        
        int intHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        
        int intMinute = cal.get(Calendar.MINUTE);
        
        String strAMPM = "AM";	
        // the midnight hour shows as 12 AM
        if(intHourOfDay == 0)
        	intHourOfDay = 12;
        if(cal.get(Calendar.AM_PM) != 0)
        {
        	// noon hour stays 12
        	if(intHourOfDay > 12)
        		intHourOfDay -= 12;
        	strAMPM = "PM";
        }
        // Values under 10 get a leading zero, so an hour of 9 shows as 09.
        return (intHourOfDay>9 ? intHourOfDay : "0" + intHourOfDay) +":"+(intMinute>9 ? intMinute : "0" + intMinute) + " " + strAMPM;
	}
	
	/**
	 * Redraws the alarm section from mAlarmInfo alone. The type picks which layouts show and which
	 * radio is checked, type 0 fills the daily time text, and type 1 fills each weekday's box and
	 * time text from its slot. Any other type value changes nothing except checking the enable
	 * box.
	 */
	void DisplayAlarmSettings()
	{
		chkEnableAlarm.setChecked(true);
		LinearLayout layoutAlarmSettingAll = (LinearLayout)findViewById(R.id.layoutAlarmSettingsAll);
		
		switch(mAlarmInfo.intAlarmType)
        {
        case -1:
        	chkEnableAlarm.setChecked(false);
    		layoutAlarmSettingAll.setVisibility(LinearLayout.GONE);
        	break;
        case 0:
        	rdbDailyAlarm.setChecked(true);
        	rdbWeeklyAlarm.setChecked(false);
    		layoutAlarmSettingAll.setVisibility(LinearLayout.VISIBLE);
    		layoutWeeklyAlarm.setVisibility(LinearLayout.GONE);
    		layoutDailyAlarm.setVisibility(LinearLayout.VISIBLE);

    		txtTime.setText(GetTimeStringinAMPM(mAlarmInfo.lngScheduleDaily));
        	break;
        case 1:
    		layoutAlarmSettingAll.setVisibility(LinearLayout.VISIBLE);
    		layoutWeeklyAlarm.setVisibility(LinearLayout.VISIBLE);
    		layoutDailyAlarm.setVisibility(LinearLayout.GONE);
    		

        	rdbDailyAlarm.setChecked(false);
        	rdbWeeklyAlarm.setChecked(true);
        	
            TextView txtSunAlarmTriggerTime = (TextView)findViewById(R.id.txtSunAlarmTriggerTime);
            TextView txtMonAlarmTriggerTime = (TextView)findViewById(R.id.txtMonAlarmTriggerTime);
            TextView txtTueAlarmTriggerTime = (TextView)findViewById(R.id.txtTueAlarmTriggerTime);
            TextView txtWedAlarmTriggerTime = (TextView)findViewById(R.id.txtWedAlarmTriggerTime);
            TextView txtThuAlarmTriggerTime = (TextView)findViewById(R.id.txtThuAlarmTriggerTime);
            TextView txtFriAlarmTriggerTime = (TextView)findViewById(R.id.txtFriAlarmTriggerTime);
            TextView txtSatAlarmTriggerTime = (TextView)findViewById(R.id.txtSatAlarmTriggerTime);
            
            CheckBox chkSunAlarm = (CheckBox)findViewById(R.id.chkSunAlarm);
            CheckBox chkMonAlarm = (CheckBox)findViewById(R.id.chkMonAlarm);
            CheckBox chkTueAlarm = (CheckBox)findViewById(R.id.chkTueAlarm);
            CheckBox chkWedAlarm = (CheckBox)findViewById(R.id.chkWedAlarm);
            CheckBox chkThuAlarm = (CheckBox)findViewById(R.id.chkThuAlarm);
            CheckBox chkFriAlarm = (CheckBox)findViewById(R.id.chkFriAlarm);
            CheckBox chkSatAlarm = (CheckBox)findViewById(R.id.chkSatAlarm);
            
            // A weekday box is only ever checked here, never unchecked; a slot of 0 just blanks
            // its text and leaves the box in its clicked state.
            if(mAlarmInfo.lngScheduleSun>0)
            {
            	chkSunAlarm.setChecked(true);
            	txtSunAlarmTriggerTime.setText(GetTimeStringinAMPM(mAlarmInfo.lngScheduleSun));
            }
            else
            	txtSunAlarmTriggerTime.setText("");
            if(mAlarmInfo.lngScheduleMon>0)
            {
            	chkMonAlarm.setChecked(true);
            	txtMonAlarmTriggerTime.setText(GetTimeStringinAMPM(mAlarmInfo.lngScheduleMon));
            }
            else
            	txtMonAlarmTriggerTime.setText("");
            if(mAlarmInfo.lngScheduleTue>0)
            {
            	chkTueAlarm.setChecked(true);
            	txtTueAlarmTriggerTime.setText(GetTimeStringinAMPM(mAlarmInfo.lngScheduleTue));
            }
            else
            	txtTueAlarmTriggerTime.setText("");
            if(mAlarmInfo.lngScheduleWed>0)
            {
            	chkWedAlarm.setChecked(true);
            	txtWedAlarmTriggerTime.setText(GetTimeStringinAMPM(mAlarmInfo.lngScheduleWed));
            }
            else
            	txtWedAlarmTriggerTime.setText("");
            if(mAlarmInfo.lngScheduleThu>0)
            {
            	chkThuAlarm.setChecked(true);
            	txtThuAlarmTriggerTime.setText(GetTimeStringinAMPM(mAlarmInfo.lngScheduleThu));
            }
            else
            	txtThuAlarmTriggerTime.setText("");
            if(mAlarmInfo.lngScheduleFri>0)
            {
            	chkFriAlarm.setChecked(true);
            	txtFriAlarmTriggerTime.setText(GetTimeStringinAMPM(mAlarmInfo.lngScheduleFri));
            }
            else
            	txtFriAlarmTriggerTime.setText("");
            if(mAlarmInfo.lngScheduleSat>0)
            {
            	chkSatAlarm.setChecked(true);
            	txtSatAlarmTriggerTime.setText(GetTimeStringinAMPM(mAlarmInfo.lngScheduleSat));
            }
            else
            	txtSatAlarmTriggerTime.setText("");
        	
        	break;
        }
		
		
	}
	
	/**
	 * Persists the in-memory schedule without rescheduling; setAlarm is only called from
	 * ApplyAlarmSettings.
	 */
	void SaveAlarmSettings()
	{
		TempleAlarmManager alarmManager = new TempleAlarmManager(this.getApplicationContext());
   		alarmManager.saveAlarmInfo(mAlarmInfo);
	}
	
	/**
	 * Derives the type from the widgets, not from the value a listener just wrote: the enable box
	 * off gives -1; otherwise the daily radio gives 0 and anything else gives 1. The updated info
	 * goes to setAlarm, and the screen is redrawn from it.
	 */
	void ApplyAlarmSettings()
	{
		TempleAlarmManager alarmManager = new TempleAlarmManager(this.getApplicationContext());
   		if(chkEnableAlarm.isChecked())
   		{
   			if(rdbDailyAlarm.isChecked())
   				mAlarmInfo.intAlarmType = 0;//Daily alarm
   			else
   				mAlarmInfo.intAlarmType = 1;//Weekly alarm
   		}
   		else
   			mAlarmInfo.intAlarmType = -1;//No alarm
   		alarmManager.setAlarm(mAlarmInfo);
   		
   		DisplayAlarmSettings();
	}
	
	/**
	 * Pushes the preference fields onto the widgets, including the enabled state of the repeat
	 * controls, then refreshes the ringtone boxes.
	 */
	private void ApplyPreferenceOnUI()
	{
		chkEnableRepeat.setChecked(mblnEnableAudioRepeat);
		chkDisableShankhnad.setChecked(mblnDisableShanknad);
		chkDisableStartupBell.setChecked(mblnDisableStartupBell);
		chkDisableBellVibration.setChecked(mblnDisableBellVibration);
		chkTurnShuffleOn.setChecked(mblnTurnShiffleOn);
		chkDisableBannerAds.setChecked(mblnDisableBannerAds);
		chkDisableNotificationAds.setChecked(mblnDisableNotificationAds);
		
		// The count is shown even while the box is disabled, so enabling it later reveals the
		// stored value.
		edtRepeatCount.setText(""+mintAudioRepeatCount);
		
		if(mblnEnableAudioRepeat)
		{
			rdbRepeatContinuosly.setEnabled(true);
			rdbRepeatNTimes.setEnabled(true);
			
			if(mblnRepeatContinous)
			{
				rdbRepeatContinuosly.setChecked(true);
				rdbRepeatNTimes.setChecked(false);
				edtRepeatCount.setEnabled(false);
			}
			else
			{
				rdbRepeatContinuosly.setChecked(false);
				rdbRepeatNTimes.setChecked(true);
				edtRepeatCount.setEnabled(true);
			}
		}
		else
		{
			rdbRepeatContinuosly.setChecked(false);
			rdbRepeatNTimes.setChecked(false);
			rdbRepeatContinuosly.setEnabled(false);
			rdbRepeatNTimes.setEnabled(false);
			edtRepeatCount.setEnabled(false);
		}
		ApplyRingtoneSetStatus();
	}
	
	private void ApplyRingtoneSetStatus()
	{
		chkBellAsRingTone.setChecked(rtManager.isBellSetAsRingTone());
		chkShankhAsRingTone.setChecked(rtManager.isShankhSetAsRingTone());
	}
	
	/**
	 * Missing keys give the defaults here: every flag false and a repeat count of 1. The key
	 * strings must match those in SavePreference.
	 */
	private void ReadPreference()
	{
		SharedPreferences settings = getSharedPreferences(mstrAppIdentifier, MODE_PRIVATE);
		
		mblnDisableShanknad = settings.getBoolean("Key_DisableShankhnad", false);
		mblnDisableStartupBell = settings.getBoolean("Key_DisableStartupBell", false);
		mblnDisableBellVibration = settings.getBoolean("Key_DisableBellVibration", false);
		mblnTurnShiffleOn = settings.getBoolean("Key_EnableShuffleOn", false);
		mblnDisableBannerAds = settings.getBoolean("Key_DisableBannerAds", false);
		mblnDisableNotificationAds = settings.getBoolean("Key_DisableNotificationAds", false);
		mblnEnableAudioRepeat = settings.getBoolean("Key_EnableAudioRepeat", false);
		mblnRepeatContinous = settings.getBoolean("Key_RepeatContinous", false);
		mintAudioRepeatCount = settings.getInt("Key_AudioRepeatCount", 1);
	}
	
	private void SavePreference()
	{
		SharedPreferences settings = getSharedPreferences(mstrAppIdentifier, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("Key_DisableShankhnad", mblnDisableShanknad);
		editor.putBoolean("Key_DisableStartupBell", mblnDisableStartupBell);
		editor.putBoolean("Key_DisableBellVibration", mblnDisableBellVibration);
        editor.putBoolean("Key_EnableShuffleOn", mblnTurnShiffleOn);
		editor.putBoolean("Key_EnableAudioRepeat", mblnEnableAudioRepeat);
		editor.putBoolean("Key_RepeatContinous", mblnRepeatContinous);
		editor.putInt("Key_AudioRepeatCount", mintAudioRepeatCount);
        editor.putBoolean("Key_DisableBannerAds", mblnDisableBannerAds);
        editor.putBoolean("Key_DisableNotificationAds", mblnDisableNotificationAds);
		
		// commit writes synchronously, so the values are stored before onPause returns.
		editor.commit();
		
	}
}
