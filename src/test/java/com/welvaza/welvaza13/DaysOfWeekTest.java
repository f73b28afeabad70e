package com.welvaza.welvaza13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class DaysOfWeekTest {

	private static Calendar daysLater(Calendar c, int days) {
		Calendar d = (Calendar) c.clone();
		d.add(Calendar.DAY_OF_MONTH, days);
		return d;
	}

	private static void assertAt(Calendar expected, Calendar actual) {
		assertEquals(expected.getTime(), actual.getTime());
	}

	@Test
	public void nextAndLastAlarmOverTheWeek() {
		// A time still ahead (two minutes on, so the run itself cannot overtake it) and one just passed.
		Calendar passed = Calendar.getInstance();
		passed.set(Calendar.SECOND, 0);
		passed.set(Calendar.MILLISECOND, 0);
		Calendar ahead = (Calendar) passed.clone();
		ahead.add(Calendar.MINUTE, 2);
		int h = ahead.get(Calendar.HOUR_OF_DAY), m = ahead.get(Calendar.MINUTE);

		// Each weekday alone, from the time's own day (k = 0) to six days on: the next run is k days
		// later, the last one 7 - k days back. Over the seven days the search crosses Saturday to
		// Sunday one way or the other, whatever today is.
		for (int k = 0; k < 7; k++) {
			Calendar next = daysLater(ahead, k);
			DaysOfWeek dow = new DaysOfWeek(0);
			dow.set(next.get(Calendar.DAY_OF_WEEK), true);
			assertAt(next, dow.getNextAlarm(h, m));
			assertAt(daysLater(next, -7), dow.getLastAlarm(h, m));
			assertAt(next, Schedule.calculateAlarm(h, m, dow));
		}

		// Two days: the nearest one ahead and the nearest one back.
		DaysOfWeek two = new DaysOfWeek(0);
		two.set(daysLater(ahead, 2).get(Calendar.DAY_OF_WEEK), true);
		two.set(daysLater(ahead, 5).get(Calendar.DAY_OF_WEEK), true);
		assertAt(daysLater(ahead, 2), two.getNextAlarm(h, m));
		assertAt(daysLater(ahead, -2), two.getLastAlarm(h, m));

		// Today's time already passed: the last run is today, the next one a week on.
		DaysOfWeek today = new DaysOfWeek(0);
		today.set(passed.get(Calendar.DAY_OF_WEEK), true);
		int ph = passed.get(Calendar.HOUR_OF_DAY), pm = passed.get(Calendar.MINUTE);
		assertAt(passed, today.getLastAlarm(ph, pm));
		assertAt(daysLater(passed, 7), today.getNextAlarm(ph, pm));
		assertAt(daysLater(passed, 7), Schedule.calculateAlarm(ph, pm, today));

		// No day set: no schedule.
		assertNull(new DaysOfWeek(0).getLastAlarm(h, m));
		assertNull(new DaysOfWeek(0).getNextAlarm(h, m));
	}
}
