/*
 * Runs when the scheduled alarm fires. It loads the settings, then either starts a backup in
 * BackgroundService or, if backups are limited to Wi-Fi and Wi-Fi is not connected, only writes a
 * backup log entry. Afterwards it arms the next alarm from the saved hour, minute and days.
 */
package com.welvaza.welvaza13;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class OnAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context ctxt, Intent intent) {    
	   Log.d("OnAlarmReceiver", "onReceive called");
	   // The process may be new (after a boot): load the database, the login and the schedule first.
	   AppSettings.initialize(ctxt.getApplicationContext());
	   AppSettings.loginSuccessful();
	   AppSettings.getScheduleDataTB();
	   if(AppSettings.onlyViaWiFi() && Utils.notConnectedWifi(ctxt)){
		   AppSettings.addLogs(DSActivityLog.TYPE_BACKUP, 851971);
	   }
	   else{
		   Intent i = new Intent(ctxt,BackgroundService.class);
		   i.putExtra("OPERATION", BackgroundService.OPERATION_BACKUP);
		   ctxt.startService(i);
	   }
	   
	   //schedule the next alarm
	   DaysOfWeek dow = AppSettings.getScheduledDaysOfWeek();
	   // A coded day set of zero leaves the alarm as it is and sets nothing new.
	   if(dow.getCoded()!=0){
		   Calendar cal = Schedule.calculateAlarm(AppSettings.getScheduledHour(), AppSettings.getScheduledMinute(), dow);
		   OnBootReceiver.setAlarm(ctxt, cal);		   
	   }
  }
}
