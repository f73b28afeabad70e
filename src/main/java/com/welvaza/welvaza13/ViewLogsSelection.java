/*
 * Lets the user pick a time range with two preference entries and opens the log viewer for it.
 * Tapping an entry sets setAfter to mark which bound is being edited and opens a date dialog.
 * onDateSet stores the date and opens a time dialog, and onTimeSet stores the time and calls
 * updateTime, which writes the formatted value into that entry's summary. reset sets the range
 * from today's midnight to the next midnight. OK builds two Dates from the stored fields and sends
 * them as StartTime and EndTime.
 */
package com.welvaza.welvaza13;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class ViewLogsSelection extends PreferenceActivity implements
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
	private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa"; 
	/**
	 * Selects which bound the dialog callbacks and updateTime act on; it is the only link between
	 * a preference click and the later callbacks.
	 */
	private boolean setAfter=true;
	
	/**
	 * The before fields hold the end of the range and the after fields the start; months are
	 * zero-based as in Calendar.
	 */
	private int beforeYear=0;
	private int beforeMonth=0;
	private int beforeDay=0;
	private int beforeHour=0;
	private int beforeMin=0;
	
	private int afterYear=0;
	private int afterMonth=0;
	private int afterDay=0;
	private int afterHour=0;
	private int afterMin=0;
	
	private Preference beforePref;
	private Preference afterPref;
	private Button btnOK;
	private Button btnReset;
	
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	
	/**
	 * updateTime reads setAfter, so the flag is switched before each call to refresh both
	 * summaries and is left false afterwards. Adding one day to the same Calendar rolls month and
	 * year as needed, so on the last day of a month the end falls on the first of the next.
	 */
	private void reset() {
		setAfter = true;
		Calendar cal = Calendar.getInstance();
		afterYear = cal.get(Calendar.YEAR);
		afterMonth = cal.get(Calendar.MONTH);
		afterDay = cal.get(Calendar.DAY_OF_MONTH);
		afterHour = 0;
		afterMin = 0;
		updateTime();
		setAfter = false;
		cal.add(Calendar.DAY_OF_MONTH, 1);
		beforeYear = cal.get(Calendar.YEAR);
		beforeMonth = cal.get(Calendar.MONTH);
		beforeDay = cal.get(Calendar.DAY_OF_MONTH);
		beforeHour = 0;
		beforeMin = 0;
		updateTime();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.viewlogs_selection_pref);
		setContentView(R.layout.viewlogs_selection);
		
		afterPref = findPreference("viewAfter");
		beforePref = findPreference("viewBefore");
		
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish is called first, but the rest of the handler still runs and starts the
				// next screen.
				finish();
				
				Calendar c = Calendar.getInstance();
				// The same Calendar is reused; the second set overwrites year through minute, so
				// endTime does not carry the start values.
				c.set (afterYear, afterMonth, afterDay, afterHour, afterMin);
				Date startTime = c.getTime();
				c.set(beforeYear, beforeMonth, beforeDay, beforeHour, beforeMin);
				Date endTime = c.getTime();
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("StartTime", startTime);
				bundle.putSerializable("EndTime", endTime);
				Intent i = IntentFactory.getViewLogs();
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		
		btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reset();
			}
		});
		
		reset();
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		// While a date dialog is showing, a click passes through without opening a second one.
		if (datePickerDialog != null && datePickerDialog.isShowing()) {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		} else if (preference == afterPref) {
			setAfter = true;
			// "After"
			int year = afterYear;
			int month = afterMonth;
			int day = afterDay;
			// A zero year means the fields were never filled, in which case the dialog opens on
			// today's date.
			if(afterYear == 0) {
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
	    	// Passing this as the listener routes the chosen date to onDateSet.
	    	datePickerDialog = new DatePickerDialog(this, this, year, month, day);
			datePickerDialog.show();
		} else if (preference == beforePref) {
			setAfter = false;
			// "Before"
			int year = beforeYear;
			int month = beforeMonth;
			int day = beforeDay;
			if(beforeYear == 0) {
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
	    	datePickerDialog = new DatePickerDialog(this, this, year, month, day);
			datePickerDialog.show();
		}
	
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	private void updateTime() {
		if (setAfter) {
			Calendar c = Calendar.getInstance();
			c.set(afterYear, afterMonth, afterDay, afterHour, afterMin);
			afterPref.setSummary(formatTime(this, c));
		} else {
			Calendar c = Calendar.getInstance();
			c.set(beforeYear, beforeMonth, beforeDay, beforeHour, beforeMin);
			beforePref.setSummary(formatTime(this, c));
		}
	}
	
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (setAfter) {
			afterHour = hourOfDay;
			afterMin = minute;
		} else {
			beforeHour = hourOfDay;
			beforeMin = minute;
		}
		updateTime();

	}

	public void onDateSet(DatePicker vew, int year, int monthOfYear,
			int dayOfMonth) {
		if (timePickerDialog != null && timePickerDialog.isShowing()) {
			// We don't need to call updateTime() here because the TimePickerDialog
			// which is
			// already open is registered for callbacks and will update when a
			// time is selected.
		} else {
			// The date is stored now, but the time only changes in onTimeSet, so cancelling the
			// time dialog keeps the new date with the old time and leaves the summary unchanged.
			if (setAfter) {
				afterYear = year;
				afterMonth = monthOfYear;
				afterDay = dayOfMonth;
				int hour = afterHour;
				int min = afterMin;
				// An hour of zero also resets the minutes shown in the dialog: a stored 0:30 opens
				// the picker at 0:00, while 9:30 opens as 9:30.
				if(afterHour == 0) {
					hour = 0;
					min = 0;
				}
				timePickerDialog = new TimePickerDialog(this, this, hour, min,
						DateFormat.is24HourFormat(this));
				timePickerDialog.show();
			} else {
				beforeYear = year;
				beforeMonth = monthOfYear;
				beforeDay = dayOfMonth;
				int hour = beforeHour;
				int min = beforeMin;
				if(beforeHour == 0) {
					hour = 0;
					min = 0;
				}
				timePickerDialog = new TimePickerDialog(this, this, hour, min,
						DateFormat.is24HourFormat(this));
				timePickerDialog.show();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * The context argument is not read; a null Calendar gives an empty string.
	 */
	static String formatTime(Context context, Calendar c) {
		String format = FMT;
        return (c == null) ? "" : (String)DateFormat.format(format, c);
    }
}
