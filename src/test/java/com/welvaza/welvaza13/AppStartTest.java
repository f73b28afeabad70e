package com.welvaza.welvaza13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app's start in its host: each test method is a new process of a newly installed app. */
@RunWith(AppRunner.Host.class)
public class AppStartTest {

	@Test
	public void startGoesThroughEulaToLogin() throws Exception {
		AppRunner app = AppRunner.start();
		String eula = app.screen();
		assertTrue(eula, eula.startsWith("(opens Splash)\n(opens EULA)\n(closes Splash)\n[EULA]"));
		assertTrue(eula, eula.contains("eulaweb: web file:///android_asset/eula.html \""));

		String login = app.step("tap eulaaccept");
		assertTrue(login, login.startsWith("(opens Login)\n(closes EULA)\n[Login]"));
		assertTrue(login, login.contains("list: 7 rows"));
		for (String key : new String[] {"serviceProvider", "ipAddress", "port", "account", "dsclient", "accountKey", "privateKey"})
			assertTrue(key, ((PreferenceActivity) app.top()).findPreference(key) instanceof EditTextPreference);
		// Splash and EULA are closed: back leaves the app
		assertEquals("(closes Login)\n(no screen: the app is closed)\n", app.step("back"));
	}

	@Test
	public void databaseIsMadeOnceAndKeptAtRestart() throws Exception {
		// The first start makes the database from ds_tablet_ini; the restart is a new process, whose
		// start must open that database, not make it again, so the value written before is still there.
		AppRunner app = AppRunner.start();
		assertEquals("3", AppSettings.getConfigInfo("DB_VERSION"));
		if (AppRunner.process() == 0) {
			AppSettings.updateConfigInfoByName("IPAddress", "127.0.0.1");
			app.restart();
		} else
			assertEquals("127.0.0.1", AppSettings.getConfigInfo("IPAddress"));
	}
}
