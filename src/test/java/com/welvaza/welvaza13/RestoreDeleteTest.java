package com.welvaza.welvaza13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Restoring and deleting generations: the app's screens and BackgroundService against the replacement server. */
@RunWith(AppRunner.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestoreDeleteTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File server, sdcard;

	@After
	public void sdcardBack() {
		System.clearProperty("sdcard");
	}

	/** Does the steps, one a line; the screen after the last. */
	private static String steps(AppRunner app, String steps) throws Exception {
		String s = "";
		for (String step : steps.split("\n"))
			s = app.step(step.trim());
		return s;
	}

	/** The app on its own SD card, logged in to a server of its own (the user info answered). */
	private AppRunner loggedIn() throws Exception {
		server = tmp.newFolder("server");
		sdcard = tmp.newFolder("sdcard");
		System.setProperty("sdcard", sdcard.getPath());
		int port = TestServer.start(server, 0);
		AppRunner app = AppRunner.start();
		steps(app, "tap eulaaccept\ntap pref ipAddress\ntype 127.0.0.1\npress positive\ntap pref port\ntype " + port
				+ "\npress positive\ntap pref account\ntype " + TestServer.ACCOUNT + "\npress positive\ntap pref dsclient\ntype "
				+ TestServer.CLIENT + "\npress positive\ntap pref accountKey\ntype 0123456789abcdef\npress positive\n"
				+ "tap pref privateKey\ntype fedcba9876543210\npress positive\ntap btnOK\nwait 4");
		steps(app, "tap row Country\ntap row Canada\ntap row 1\ntap row 1\ntap row 2\ntap row 1\nback");
		return until(app, "sync successful!!"); // the sync MainScreen starts
	}

	/** Lets time pass until the screen has shown text; the app. */
	private static AppRunner until(AppRunner app, String text) throws Exception {
		String s = "";
		for (int i = 0; i < 90 && !s.contains(text); i++)
			s += app.step("wait 1");
		assertTrue(s, s.contains(text));
		return app;
	}

	/** Back up now (MainScreen's button, then Continue without Wi-Fi); the status it ends with. */
	private static String backUp(AppRunner app) throws Exception {
		steps(app, "tap btnBackup\npress positive");
		return until(app, "(stops BackgroundService)").step("show");
	}

	private File file(String path, byte[] content) throws Exception {
		File f = new File(tmp.getRoot(), path);
		Files.write(f.toPath(), content);
		return f;
	}

	private byte[] sd(String path) throws Exception {
		return Files.readAllBytes(new File(sdcard, path).toPath());
	}

	@Test
	public void restoreBringsBackTheChosenGenerationOfLostAndChangedData() throws Exception {
		AppRunner app = loggedIn();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		File photo = new File(tmp.getRoot(), "p.jpg");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		byte[] big = new byte[40000];
		new Random(1).nextBytes(big);
		steps(app, "contact Ann Lee, 555-0101, ann@example.com\ncontact Bob Ray, 555-0102, bob@example.com\nphoto " + photo
				+ "\nvideo " + file("clip.mp4", big) + " " + photo + "\nmusic " + file("song.mp3", "music".getBytes())
				+ "\nsdfile " + file("n1", "notes 1".getBytes()) + " Documents/notes.txt\nsdfile " + file("big", big) + " Download/big.txt\n"
				+ "tap btnEdit\ntap row Contacts\ntap row Photo\ntap row Video\ntap row Music\ntap label in row Files (SD Card)\n"
				+ "menu Add File Extension\ntype txt\npress positive\ntap row Documents\ntap row Download\nback\nback");
		assertTrue(backUp(app).contains("backup data successful!!"));
		String[] paths = {"DCIM/Camera/p.jpg", "DCIM/Camera/clip.mp4", "Music/song.mp3", "Documents/notes.txt", "Download/big.txt"};
		byte[][] first = new byte[paths.length][];
		for (int i = 0; i < paths.length; i++)
			first[i] = sd(paths[i]);
		app.step("wait 1");
		app.step("sdfile " + file("n2", "notes 2".getBytes()) + " Documents/notes.txt");
		assertTrue(backUp(app).contains("backup data successful!!"));
		// the device loses its media, the big file and its contacts, and notes.txt changes again
		steps(app, "remove DCIM\nremove Music\nremove Download\nsdfile " + file("n3", "notes 3".getBytes())
				+ " Documents/notes.txt\nremove contact Ann Lee\nremove contact Bob Ray");

		String s = steps(app, "tap btnRestore\npress positive\ntap pref setGeneration");
		assertTrue(s, s.contains("list: 2 rows"));
		steps(app, "tap row 1\ntap pref setItems\ntap row Contacts\ntap row Files (SD Card)\ntap row Music\ntap row Photo\ntap row Video\n"
				+ "back\ntap btnOK\ntap row 0"); // the first generation, everything, a reason
		assertTrue(until(app, "(stops BackgroundService)").step("show").contains("restore data successful!!"));
		for (int i = 0; i < paths.length; i++)
			assertArrayEquals(paths[i], first[i], sd(paths[i]));
		s = app.step("contacts");
		for (String row : new String[] {"Ann Lee: Ann Lee", "Ann Lee: 555-0101", "Ann Lee: ann@example.com", "Bob Ray: Bob Ray",
				"Bob Ray: 555-0102", "Bob Ray: bob@example.com"})
			assertTrue(s, s.contains("(contact " + row + ")"));
	}

	@Test
	public void contactsRestoreKeepsTheLastNamedContactWhenANamelessOneSortsAfterIt() throws Exception {
		AppRunner app = AppRunner.start();
		ContextWrapper cw = RuntimeEnvironment.getApplication();
		steps(app, "contact Ann Lee, 555-0101, ann@example.com\ncontact Bob Ray, 555-0102, bob@example.com");
		ContentValues nameless = new ContentValues(); // a contact saved without a name: it sorts last
		nameless.putNull("display_name");
		cw.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, nameless);
		assertTrue(new ContactsData().backup(cw));
		steps(app, "remove contact Ann Lee\nremove contact Bob Ray");
		AppSettings.addLogs(2, 851985); // the restore's activity log, as BackgroundService opens it
		new ContactsData().restore(cw);
		String s = app.step("contacts");
		assertTrue(s, s.contains("(contact Ann Lee: 555-0101)") && s.contains("(contact Bob Ray: 555-0102)"));
	}

	@Test
	public void resetClearsTheTimeWindowBeforeARestore() throws Exception {
		AppRunner app = loggedIn();
		steps(app, "sdfile " + file("n1", "notes 1".getBytes()) + " Documents/notes.txt\ntap btnEdit\ntap label in row Files (SD Card)\n"
				+ "menu Add File Extension\ntype txt\npress positive\ntap row Documents\nback\nback");
		assertTrue(backUp(app).contains("backup data successful!!"));
		app.step("sdfile " + file("n2", "notes 2".getBytes()) + " Documents/notes.txt");
		// a window after the backup, then Reset: the restore is not limited by it
		steps(app, "tap btnRestore\npress positive\ntap pref backupAfter\nset 2099-01-01\npress positive\npress positive\ntap btnReset\n"
				+ "tap pref setItems\ntap row Files (SD Card)\nback\ntap btnOK\ntap row 0");
		until(app, "(stops BackgroundService)");
		assertEquals("notes 1", new String(sd("Documents/notes.txt")));
	}

	@Test
	public void restoreOfOneFileLeavesAFileWhoseNameItBegins() throws Exception {
		AppRunner app = loggedIn();
		steps(app, "sdfile " + file("n1", "notes 1".getBytes()) + " Documents/notes.txt\nsdfile " + file("b1", "old 1".getBytes())
				+ " Documents/notes.txt.bak\ntap btnEdit\ntap label in row Files (SD Card)\nmenu Add File Extension\ntype txt\npress positive\n"
				+ "menu Add File Extension\ntype bak\npress positive\ntap row Documents\nback\nback");
		assertTrue(backUp(app).contains("backup data successful!!"));
		steps(app, "sdfile " + file("n2", "notes 2".getBytes()) + " Documents/notes.txt\nsdfile " + file("b2", "old 2".getBytes())
				+ " Documents/notes.txt.bak");
		steps(app, "tap btnRestore\npress positive\ntap pref setItems\ntap label in row Files (SD Card)\ntap label in row Documents\n"
				+ "tap row notes.txt\nback\nback\nback\ntap btnOK\ntap row 0");
		until(app, "(stops BackgroundService)");
		assertEquals("notes 1", new String(sd("Documents/notes.txt")));
		assertEquals("old 2", new String(sd("Documents/notes.txt.bak")));
	}

	@Test
	public void aVideoWithoutThumbnailCanBeTickedForARestore() throws Exception {
		ticksWithoutThumbnail("video " + file("clip.mp4", new byte[4000]) + " ", "video", "Video");
	}

	@Test
	public void aPhotoWithoutThumbnailCanBeTickedForARestore() throws Exception {
		ticksWithoutThumbnail("photo ", "images", "Photo");
	}

	/** STEP + a picture: a video or photo the media store (KIND) has no thumbnail of; backed up, Restore ticks it in ROW. */
	private void ticksWithoutThumbnail(String step, String kind, String row) throws Exception {
		AppRunner app = loggedIn();
		File photo = new File(tmp.getRoot(), "p.jpg");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		app.step(step + photo);
		RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse("content://media/external/" + kind + "/thumbnails"), null, null);
		steps(app, "tap btnEdit\ntap row " + row + "\nback");
		assertTrue(backUp(app).contains("backup data successful!!"));
		String s = steps(app, "tap btnRestore\npress positive\ntap pref setItems\ntap label in row " + row + "\ntap row 0\nback");
		assertTrue(s, s.contains("[toast] \"You've selected total 1 image(s).\""));
	}

	@Test
	public void deleteKeepsTheLastGenerationOfEachFileOnTheServerAndInRestoresList() throws Exception {
		AppRunner app = loggedIn();
		steps(app, "sdfile " + file("a1", "one".getBytes()) + " Documents/a.txt\nsdfile " + file("b1", "two".getBytes()) + " Documents/b.txt\n"
				+ "tap btnEdit\ntap label in row Files (SD Card)\nmenu Add File Extension\ntype txt\npress positive\ntap row Documents\nback\nback");
		assertTrue(backUp(app).contains("backup data successful!!"));
		app.step("wait 1");
		steps(app, "sdfile " + file("a2", "one, changed".getBytes()) + " Documents/a.txt\nsdfile " + file("b2", "two, changed".getBytes())
				+ " Documents/b.txt");
		assertTrue(backUp(app).contains("backup data successful!!"));
		File[] stored = new File(server, TestServer.ACCOUNT + "/" + TestServer.CLIENT + "/data").listFiles()[0].listFiles();
		assertEquals(4, stored.length);

		steps(app, "tap btnDelete\npress positive\ntap pref keepGen\ntype 1\npress positive\ntap pref setItems\ntap row Files (SD Card)\nback\ntap btnOK");
		assertTrue(until(app, "(stops BackgroundService)").step("show").contains("delete data successful!!"));
		String[] left = stored[0].getParentFile().list();
		Arrays.sort(left);
		long second = Arrays.stream(stored).mapToLong(f -> Long.parseLong(f.getName().split("\\.")[1])).max().getAsLong();
		assertArrayEquals(new String[] {"1." + second, "2." + second}, left);
		String s = steps(app, "tap btnRestore\npress positive\ntap pref setGeneration");
		assertTrue(s, s.contains("list: 1 rows"));
	}
}
