/*
 * Holds stored alarm times in milliseconds for each weekday and for the daily alarm. It also holds
 * the alarm type, which AlarmService reads as 0 for daily and 1 for per weekday.
 */
package bys.widgets.lordvenkateshwara;

public class AlarmInfo {
	long lngScheduleSun;
	long lngScheduleMon;
	long lngScheduleTue;
	long lngScheduleWed;
	long lngScheduleThu;
	long lngScheduleFri;
	long lngScheduleSat;
	long lngScheduleDaily;
	int intAlarmType;
}
