package com.welvaza.welvaza13;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Weekly backup schedule: one check box per weekday and the time of day. OK saves the schedule
 * and sets the alarm for the next run, or cancels it when no day is checked.
 */
public class Schedule extends PreferenceActivity implements TimePickerDialog.OnTimeSetListener {
	private static final String FMT = "h:mmaa";
	/**
	 * Check box keys in schedule_pref, Sunday first: the key at index i is for Calendar.DAY_OF_WEEK
	 * i + 1.
	 */
	private static final String[] DAY_KEYS = { "schSunday", "schMonday", "schTuesday",
			"schWednesday", "schThursday", "schFriday", "schSaturday" };

	private int hour = 0;
	private int min = 0;

	private CheckBoxPreference[] dayPrefs = new CheckBoxPreference[DAY_KEYS.length];
	private Preference timePref;
	private Button btnOK;

	private TimePickerDialog timePickerDialog;

	/**
	 * The next scheduled run after now, at hour:minute on a day set in dow.
	 */
	public static Calendar calculateAlarm(int hour, int minute, DaysOfWeek dow) {
		return dow.getNextAlarm(hour, minute);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.schedule_pref);
		setContentView(R.layout.schedule);

		// Load the saved schedule
		AppSettings.getScheduleDataTB();
		DaysOfWeek dow = AppSettings.getScheduledDaysOfWeek();
		hour = AppSettings.getScheduledHour();
		min = AppSettings.getScheduledMinute();

		for (int i = 0; i < DAY_KEYS.length; i++) {
			dayPrefs[i] = (CheckBoxPreference) findPreference(DAY_KEYS[i]);
			dayPrefs[i].setChecked(dow.isSet(Calendar.SUNDAY + i));
		}
		timePref = findPreference("schTime");
		updateTime();

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

				DaysOfWeek dow = new DaysOfWeek(0);
				for (int i = 0; i < DAY_KEYS.length; i++) {
					dow.set(Calendar.SUNDAY + i, dayPrefs[i].isChecked());
				}
				AppSettings.updateSchedule(dow, hour, min);
				if (dow.getCoded() != 0) {
					OnBootReceiver.setAlarm(Schedule.this, calculateAlarm(hour, min, dow));
				} else {
					OnBootReceiver.cancelAlarm(Schedule.this);
				}
			}
		});
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// While the time dialog is open, another click does not open a second one.
		if (preference == timePref
				&& (timePickerDialog == null || !timePickerDialog.isShowing())) {
			timePickerDialog = new TimePickerDialog(this, this, hour, min,
					DateFormat.is24HourFormat(this));
			timePickerDialog.show();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		hour = hourOfDay;
		min = minute;
		updateTime();
	}

	private void updateTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		timePref.setSummary(DateFormat.format(FMT, c));
	}
}
