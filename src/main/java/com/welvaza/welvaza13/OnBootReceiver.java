/*
 * Re-arms the backup alarm after boot from the saved schedule, and offers setAlarm and
 * cancelAlarm, which OnAlarmReceiver also calls. Both use the same PendingIntent, built for
 * OnAlarmReceiver with request code 0. Because of that, cancelAlarm removes the alarm that
 * setAlarm armed, and each new setAlarm call replaces the earlier one.
 */
package com.welvaza.welvaza13;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;

/**
  Automatically set the alarm when phone is turned off and on again
 */
public class OnBootReceiver extends BroadcastReceiver {
	public static void setAlarm(Context ctxt, Calendar cal) {
		AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device. INTERVAL_DAY repeats the alarm
		// every day from that first time.
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getPendingIntent(ctxt));
	    String t = (String) DateFormat.format("EEEE, MMMM dd, yyyy h:mmaa", cal.getTime());
	    Log.d("OnBootReceiver", "Scheduled alarm @ "+ t);
	}
	public static void cancelAlarm(Context ctxt) {
		AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
		  mgr.cancel(getPendingIntent(ctxt));
		  Log.d("OnBootReceiver", "Cancelled alarm");
		}
	private static PendingIntent getPendingIntent(Context ctxt) {
	  Intent i = new Intent(ctxt, OnAlarmReceiver.class);	  
	  // With flags 0, a matching PendingIntent that already exists is reused, so every call refers
	  // to the same alarm.
	  return(PendingIntent.getBroadcast(ctxt, 0, i, 0));
	}	
  @Override
  public void onReceive(Context ctxt, Intent intent) {  	
	Log.d("OnBootReceiver", "onReceive called");
	// The process is new: load the database and the saved schedule first.
	AppSettings.initialize(ctxt.getApplicationContext());
	AppSettings.getScheduleDataTB();
	DaysOfWeek dow = AppSettings.getScheduledDaysOfWeek();
	// When the coded day set is zero, no alarm is set after boot.
	if(dow.getCoded()!=0){
		Calendar cal = Schedule.calculateAlarm(AppSettings.getScheduledHour(), AppSettings.getScheduledMinute(), dow);
		setAlarm(ctxt, cal);
	}
  }
}
