package com.welvaza.welvaza13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The schedule and the missed-backup warning, each test method a run of processes of the app. */
@RunWith(AppRunner.Host.class)
public class ScheduleTest {
	private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	/** What a login (no server here) and UserInfoActivity leave, and a backup done two days ago. */
	static void loggedInBefore() {
		String key = "0123456789abcdef";
		AppSettings.updateLoginInfo("", "127.0.0.1", "1", "1", "10001", key, key, "" + AppSettings.LOGIN_SUCCESS);
		for (String k : UserInfoActivity.DBKEYS)
			AppSettings.updateConfigInfoByName(k, "1");
		AppSettings.addActivityLogTB(DSActivityLog.TYPE_BACKUP);
		AppSettings.setActivityLogCompletion(1);
		AppSettings.updateActivityLogTB();
		ContentValues old = new ContentValues();
		old.put("START_SESSION_TIME", Utils.transDateTOStr(new Date(System.currentTimeMillis() - 2 * 86400000L)));
		AppSettings.updateData("CONNECTION_LOG", old, "SUBTYPE=1");
	}

	@Test
	public void scheduleArmsTheAlarmTheAlarmBacksUpAndBootArmsItAgain() throws Exception {
		AppRunner app = AppRunner.start();
		Calendar next = Schedule.calculateAlarm(3, 0, new DaysOfWeek(0x7f));
		String armed = "[alarm] " + next.getTime() + ", then every 1440 min: .OnAlarmReceiver\n";
		switch (AppRunner.process()) {
		case 0:
			loggedInBefore();
			app.restart();
			break;
		case 1:
			assertTrue(app.step("wait 2").contains("[MainScreen]")); // this start's sync ends
			app.step("tap btnSchedule");
			for (String d : DAYS)
				app.step("tap pref " + d);
			app.step("tap pref schTime");
			app.step("set 03:00");
			app.step("press positive");
			String main = app.step("tap btnOK");
			assertTrue(main, main.contains("[MainScreen]") && main.endsWith(armed));
			AppSettings.getScheduleDataTB();
			assertEquals(0x7f, AppSettings.getScheduledDaysOfWeek().getCoded());

			// on Wi-Fi the alarm starts a backup; without it (Wi-Fi only is the default) it logs 851971
			app.step("wifi on");
			String fired = app.step("alarm");
			assertTrue(fired, fired.contains("(starts BackgroundService)") && fired.endsWith(armed));
			app.step("wait 3");
			assertNull(AppSettings.getLastEventLogTime(851971));
			app.step("wifi off");
			fired = app.step("alarm");
			assertFalse(fired, fired.contains("BackgroundService"));
			assertNotNull(AppSettings.getLastEventLogTime(851971));
			assertTrue(fired, fired.endsWith(armed));
			app.boot();
			break;
		case 2:
			// the new process of the boot: OnBootReceiver arms the saved schedule, and no screen opens
			assertEquals("(boot: BOOT_COMPLETED)\n(no screen: the app is closed)\n" + armed, app.screen());
			// OnAlarmReceiver in a new process too: it reads Wi-Fi only and arms the next alarm
			assertTrue(app.step("alarm").endsWith(armed));
			// the app's check sees the last scheduled run after the last backup
			String main2 = app.step("launch");
			assertTrue(main2, main2.contains("[notification] \"You missed a scheduled backup on "));
		}
	}
}
