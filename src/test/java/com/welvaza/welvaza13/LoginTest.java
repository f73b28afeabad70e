package com.welvaza.welvaza13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/** Logging in: the app's own screens against the replacement server. */
@RunWith(AppRunner.Host.class)
public class LoginTest {
	private static final String KEY = "AccountKey123456";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home(File server) {
		return new File(server, TestServer.ACCOUNT + "/" + TestServer.CLIENT);
	}

	private static void set(AppRunner app, String pref, String value) throws Exception {
		app.step("tap pref " + pref);
		app.step("type " + value);
		app.step("press positive");
	}

	/** Fills Login with this client number and taps OK; the screen after the login. */
	private static String login(AppRunner app, int port, String client) throws Exception {
		app.step("tap eulaaccept");
		set(app, "ipAddress", "127.0.0.1");
		set(app, "port", "" + port);
		set(app, "account", TestServer.ACCOUNT);
		set(app, "dsclient", client);
		set(app, "accountKey", KEY);
		set(app, "privateKey", KEY);
		return app.step("tap btnOK") + app.step("wait 4");
	}

	/** After the first login MainScreen asks for the user info: Canada, 51 - 200, Public sector. */
	private static String userInfo(AppRunner app) throws Exception {
		for (String row : new String[] {"Country", "Canada", "1", "51 - 200", "2", "Public sector and healthcare"})
			app.step("tap row " + row);
		return app.step("back");
	}

	@Test
	public void criFileOpenedWithTheAppFillsLoginAndLogsIn() throws Exception {
		File cri = tmp.newFile("account.cri");
		Files.write(cri.toPath(), ("SystemAddress=127.0.0.1\r\nAccountName=" + TestServer.ACCOUNT + "\r\nClientNumber="
				+ TestServer.CLIENT + "\r\nAccEncKey=" + KEY + "\r\nPrivateEncKey=" + KEY + "\r\n").getBytes(StandardCharsets.UTF_16LE));
		int port = TestServer.start(tmp.newFolder("server"), 0);
		AppRunner app = AppRunner.start();
		app.step("back");
		assertTrue(app.step("open " + cri).startsWith("(opens Splash)\n(opens EULA)"));
		String s = app.step("tap eulaaccept");
		assertTrue(s, s.contains("1: \"IP Address\" | \"127.0.0.1\"\n    2: \"Port\" | \"4401\"\n    3: \"Account Number\" | \"1001\"\n"
				+ "    4: \"Client Number\" | \"C00001\"\n    5: \"Account Key\" | \"****************\"\n    6: \"Private Key\" | \"****************\""));
		assertEquals(KEY, AppSettings.PRIVATE_KEY);
		set(app, "port", "" + port);
		s = app.step("tap btnOK") + app.step("wait 4");
		assertTrue(s, s.contains("(opens MainScreen)"));
	}

	@Test
	public void aCriKeyWithEqualsSignsIsReadWhole() throws Exception {
		File cri = tmp.newFile("account.cri");
		Files.write(cri.toPath(), ("SystemAddress=127.0.0.1\r\nAccountName=" + TestServer.ACCOUNT + "\r\nAccEncKey=Account=Key1234=\r\n"
				+ "PrivateEncKey=PrivateKey12345=\r\n").getBytes(StandardCharsets.UTF_16LE));
		AppRunner app = AppRunner.start();
		app.step("back");
		app.step("open " + cri);
		assertEquals("Account=Key1234=", AppSettings.ACCOUNT_KEY);
		assertEquals("PrivateKey12345=", AppSettings.PRIVATE_KEY);
	}

	@Test
	public void loginWithAWrongClientNumberFailsWithTheServersTextThenLogsInWithTheRightOne() throws Exception {
		File server = tmp.newFolder("server");
		int port = TestServer.start(server, 0);
		AppRunner app = AppRunner.start();
		String s = login(app, port, "C00009");
		assertTrue(s, s.contains("message: \"Could not login. loginW.1st Response.ErrorText = Account 1001 has no DS-Client C00009\""));
		assertFalse(s, s.contains("MainScreen"));
		app.step("press OK");
		set(app, "dsclient", TestServer.CLIENT);
		s = app.step("tap btnOK") + app.step("wait 4");
		assertTrue(s, s.contains("(opens MainScreen)\n(opens UserInfoActivity)\n(closes Login)"));
		assertEquals("1", AppSettings.getConfigInfo("LoginStatus"));
		assertTrue(new String(Files.readAllBytes(new File(home(server), "clientinfo.txt").toPath())).contains("Computer Name"));
	}

	@Test
	public void settingsChangeThePortAndLogInAgain() throws Exception {
		int port = TestServer.start(tmp.newFolder("server"), 0);
		File server2 = tmp.newFolder("server2");
		int port2 = TestServer.start(server2, 0), closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		AppRunner app = AppRunner.start();
		login(app, port, TestServer.CLIENT);
		userInfo(app);
		app.step("tap btnSet");
		app.step("tap txtLoginInfo");
		// no server there: the failed login offers the old values back
		set(app, "port", "" + closed);
		String s = app.step("back");
		assertTrue(s, s.contains("message: \"Could not login. \\nFailed to connect to 127.0.0.1"));
		assertTrue(app.step("press Cancel").startsWith("(closes ShowLogin)\n[SettingActivity]"));
		assertEquals(port, AppSettings.PORT);
		app.step("tap txtLoginInfo");
		set(app, "port", "" + port2);
		app.step("back");
		app.step("wait 3");
		assertEquals("" + port2, AppSettings.getConfigInfo("Port"));
		assertTrue(new File(home(server2), "session").exists());
	}

	@Test
	public void userInfoReachesTheServerAtTheNextLogin() throws Exception {
		File server = tmp.newFolder("server");
		AppRunner app = AppRunner.start();
		login(app, TestServer.start(server, 0), TestServer.CLIENT);
		userInfo(app);
		app.step("tap btnSet");
		app.step("tap txtLoginInfo");
		app.step("back");
		app.step("wait 3");
		String info = new String(Files.readAllBytes(new File(home(server), "clientinfo.txt").toPath()));
		assertTrue(info, info.endsWith("14\tCountry\t124\n15\tEmployees\t2\n16\tIndustry\t8\n"));
		assertEquals("true", AppSettings.getConfigInfo("UserInfoSent"));
	}

	@Test
	public void mainScreenShowsTheServersQuotaAndWhatItStores() throws Exception {
		File server = tmp.newFolder("server");
		Files.write(new File(server, "server.properties").toPath(), "clientQuota.ClientQuota=4\nclientQuota.ClientQuotaUnit=1\n".getBytes());
		// 1 MiB the server holds for this client (an upload not finished yet)
		new File(home(server), "data/1").mkdirs();
		Files.write(new File(home(server), "data/1/1.1.part").toPath(), new byte[1 << 20]);
		AppRunner app = AppRunner.start();
		login(app, TestServer.start(server, 0), TestServer.CLIENT);
		String s = userInfo(app);
		assertTrue(s, s.contains("quotaText: \"1.00 MB of total 4.00 MB stored in Cloud\"\n  quotaUsage: progress 25/100\n"));
	}
}
