package com.welvaza.welvaza13;

import java.util.Calendar;

/**
 * The weekdays a scheduled backup runs on, as a bit set. A day is given as its Calendar.DAY_OF_WEEK
 * value (Calendar.SUNDAY 1 to Calendar.SATURDAY 7) and kept in bit day - 1, so Sunday is bit 0.
 * getCoded() is the value stored in SCHEDULE_DETAIL.WEEK_DAY; 0 means no day is set.
 */
public class DaysOfWeek {
	private int mDays;

	public DaysOfWeek(int days) {
		mDays = days;
	}

	public int getCoded() {
		return mDays;
	}

	public boolean isSet(int day) {
		return (mDays & (1 << (day - 1))) != 0;
	}

	public void set(int day, boolean set) {
		if (set) {
			mDays |= (1 << (day - 1));
		} else {
			mDays &= ~(1 << (day - 1));
		}
	}

	/**
	 * The first time after now at hour:minute on a set day: today if that time is still ahead,
	 * otherwise up to a week later. Null when no day is set.
	 */
	public Calendar getNextAlarm(int hour, int minute) {
		Calendar now = Calendar.getInstance();
		Calendar c = getAlarmToday(now, hour, minute);
		// Eight days: today, then every weekday once more, up to today's weekday next week.
		for (int i = 0; i < 8; i++) {
			if (isSet(c.get(Calendar.DAY_OF_WEEK)) && c.after(now)) {
				return c;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return null;
	}

	/**
	 * The latest time not after now at hour:minute on a set day: today if that time has passed,
	 * otherwise up to a week back. Null when no day is set (no active schedule).
	 */
	public Calendar getLastAlarm(int hour, int minute) {
		Calendar now = Calendar.getInstance();
		Calendar c = getAlarmToday(now, hour, minute);
		for (int i = 0; i < 8; i++) {
			if (isSet(c.get(Calendar.DAY_OF_WEEK)) && !c.after(now)) {
				return c;
			}
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return null;
	}

	private Calendar getAlarmToday(Calendar now, int hour, int minute) {
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
