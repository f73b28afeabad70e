package com.welvaza.welvaza13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;

import com.welvaza.welvaza13.data.model.StorageQuota;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/** MainScreen's small screens, Splash's provider change and the quota's levels. */
@RunWith(AppRunner.Host.class)
public class SmallScreensTest {

	/** Opens MainScreen in the second process, after the first one stored a login; null in the first. */
	private static AppRunner mainScreen() throws Exception {
		AppRunner app = AppRunner.start();
		if (AppRunner.process() > 0)
			return app;
		ScheduleTest.loggedInBefore();
		app.restart();
		return null;
	}

	@Test
	public void helpInfoLogoAndWifiOnly() throws Exception {
		AppRunner app = mainScreen();
		if (app == null)
			return;
		// the user guide is copied out and handed to a PDF viewer; about; the brand's site
		long pdf = new File("src/main/res/raw/userguide_ds_tablet.pdf").length();
		String help = app.step("tap btnHelp");
		assertTrue(help, help.contains("(opens VIEW file://" + new File(Environment.getExternalStorageDirectory(), "userguide_ds_tablet.pdf")
				+ " application/pdf, " + pdf + " bytes in another app)"));
		String about = app.step("tap btnInfo");
		assertTrue(about, about.contains("[MainMenu]") && about.contains("Android DS-Client Version " + AppSettings.CLIENT_INFO_DSCLIENT_VERSION));
		app.step("back");
		assertTrue(app.step("tap yourLogo").contains("(opens VIEW http://www.vendor.example in another app)"));

		// Wi-Fi only: the box is stored; with it on and no Wi-Fi, Back up now asks first
		assertTrue(app.step("tap btnSet").contains("cbNetType: [x]"));
		app.step("tap cbNetType");
		assertEquals("0", AppSettings.getConfigInfo("Wifi"));
		app.step("tap cbNetType");
		assertEquals("1", AppSettings.getConfigInfo("Wifi"));
		app.step("back");
		app.step("wait 3"); // this start's sync ends
		app.step("wifi off");
		String asks = app.step("tap btnBackup");
		assertTrue(asks, asks.contains("title: \"You are currently not using a WiFi Connection.") && !asks.contains("BackgroundService"));
		app.step("press negative");
		app.step("wifi on");
		assertTrue(app.step("tap btnBackup").contains("(starts BackgroundService)"));
	}

	@Test
	public void logsOfAWindowAndTheirEvents() throws Exception {
		AppRunner app = mainScreen();
		if (app == null)
			return;
		// the window from two days back holds the old backup and this start's sync
		app.step("tap btnLogs");
		app.step("tap pref viewAfter");
		app.step("set " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L)));
		app.step("press positive");
		app.step("press positive");
		String logs = app.step("tap btnOK");
		assertTrue(logs, logs.contains("[ViewLogs]") && logs.contains("type_cell: \"Backup\" | description_cell: \"Data backed up\" | errors_cell: \"0\""));
		String events = app.step("tap row Sync");
		assertTrue(events, events.contains("[ViewEventLogs]") && events.contains("eventnum_cell: \"852017\"") && events.contains("evtlogs: 1 rows"));
	}

	@Test
	public void providerChangeClearsTheDataOrCloses() throws Exception {
		// the stored brand differs from R.raw.brand's: Cancel closes and keeps the data, OK clears it
		AppRunner app = AppRunner.start();
		switch (AppRunner.process()) {
		case 0:
			ScheduleTest.loggedInBefore();
			app.step("brand Other Provider");
			app.restart();
			break;
		case 1:
			assertTrue(app.screen(), app.screen().contains("message: \"Service provider had been changed."));
			assertEquals("(closes Splash)\n(no screen: the app is closed)\n", app.step("press Cancel"));
			assertTrue(AppSettings.loginSuccessful());
			app.restart();
			break;
		case 2:
			assertTrue(app.step("press OK").contains("[EULA]"));
			assertFalse(AppSettings.loginSuccessful());
		}
	}

	@Test
	public void customerQuotaWarnsAtItsOwnLevels() throws Exception {
		AppRunner.start();
		// The client quota is off, so the customer quota counts, with its own warning level 80%.
		ContentValues q = new ContentValues();
		q.put("QUOTA_ID", AppSettings.DSCLIENT_QUOTA_ID);
		q.put("USAGE", 60);
		q.put("FLAG", 0);
		q.put("WARNING_LEVEL1", 50);
		AppSettings.replaceData("QUOTA", q);
		q.put("QUOTA_ID", AppSettings.CUSTOMER_QUOTA_ID);
		q.put("TOTAL", 100);
		q.put("FLAG", AppSettings.CUSTOMER_QUOTA_ENABLED | AppSettings.CUSTOMER_QUOTA_WARNING_LEVEL_1);
		q.put("WARNING_LEVEL1", 80);
		AppSettings.replaceData("QUOTA", q);
		assertEquals(AppSettings.STORAGE_QUOTA_LEVLE_NORMAL, new StorageQuota().levelStatus());
		q.put("USAGE", 85);
		AppSettings.replaceData("QUOTA", q);
		assertEquals(AppSettings.STORAGE_QUOTA_LEVEL_WARNING, new StorageQuota().levelStatus());
	}
}
