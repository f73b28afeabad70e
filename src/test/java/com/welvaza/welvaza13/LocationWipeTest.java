package com.welvaza.welvaza13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Location reporting and remote wipe: what MainScreen starts, against the replacement server. */
@RunWith(AppRunner.Host.class)
public class LocationWipeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File home;

	@After
	public void sdcardBack() {
		System.clearProperty("sdcard");
		System.clearProperty("server.dir");
	}

	private static String steps(AppRunner app, String steps) throws Exception {
		String s = "";
		for (String step : steps.split("\n"))
			s = app.step(step);
		return s;
	}

	/** The app on its own SD card with a GPS fix, logged in to a server that asks for a location every second. */
	private AppRunner loggedIn() throws Exception {
		File server = tmp.newFolder("server");
		Files.write(new File(server, "server.properties").toPath(), "location.Interval=1\n".getBytes());
		home = new File(server, TestServer.ACCOUNT + "/" + TestServer.CLIENT);
		System.setProperty("sdcard", tmp.newFolder("sdcard").getPath());
		System.setProperty("server.dir", server.getPath()); // where the operator's mark goes
		int port = TestServer.start(server, 0);
		AppRunner app = AppRunner.start();
		steps(app, "location 52.52 13.405 12\ntap eulaaccept\ntap pref ipAddress\ntype 127.0.0.1\npress positive\ntap pref port\ntype "
				+ port + "\npress positive\ntap pref account\ntype " + TestServer.ACCOUNT + "\npress positive\ntap pref dsclient\ntype "
				+ TestServer.CLIENT + "\npress positive\ntap pref accountKey\ntype 0123456789abcdef\npress positive\n"
				+ "tap pref privateKey\ntype fedcba9876543210\npress positive\ntap btnOK\nwait 4\n"
				+ "tap row Country\ntap row Canada\ntap row 1\ntap row 1\ntap row 2\ntap row 1\nback");
		return app;
	}

	private String server(String file) throws Exception {
		File f = new File(home, file);
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	@Test
	public void mainScreenSendsTheLastKnownLocationAtTheServersInterval() throws Exception {
		AppRunner app = loggedIn();
		app.step("wait 3");
		String[] reports = server("locations.txt").split("\n");
		assertTrue(server("locations.txt"), reports.length >= 3);
		assertTrue(reports[0], reports[0].contains("\t52.52\t13.405\taccuracy 12\t"));
	}

	@Test
	public void operatorsMarkWipesTheBackedUpDataReportsStatus4AndLogsIt() throws Exception {
		AppRunner app = loggedIn();
		steps(app, "contact Ann Lee, 555-0101, ann@example.com\nsdfile " + tmp.newFile("a.txt") + " Documents/a.txt\n"
				+ "tap btnEdit\ntap row Contacts\ntap label in row Files (SD Card)\nmenu Add File Extension\ntype txt\npress positive\n"
				+ "tap row Documents\nback\nback\ntap btnBackup\npress positive");
		for (int i = 0; i < 60 && !app.screen().contains("backup data successful!!"); i++)
			app.step("wait 1");
		File a = new File(System.getProperty("sdcard"), "Documents/a.txt");
		assertTrue(a.exists());
		app.step("operator wipe");
		for (int i = 0; i < 40 && !server("wipe").equals("4"); i++)
			app.step("wait 1");
		assertEquals("4", server("wipe"));
		assertFalse(a.exists());
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		String s = steps(app, "tap btnLogs\ntap btnOK");
		assertTrue(s, s.contains("0: type_cell: \"Remote Wipe\" | description_cell: \"Remote Wipe finished\""));
	}
}
