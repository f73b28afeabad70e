package com.welvaza.welvaza13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.welvaza.android.process.sync.ProcessSyncData;
import com.welvaza.welvaza13.data.model.DataSelection;

import ds.api.BackupDir_List;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Backing up: MainScreen, the selection screens and BackgroundService, as the app
 * joins them, against the replacement server, with a device's data in place.
 */
@RunWith(AppRunner.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupTest {
	private static final String KEY = "0123456789abcdef";
	private final File home = new File("target/backup-test").getAbsoluteFile(), media = new File(home, "media");

	@After
	public void sdcard() {
		System.clearProperty("sdcard");
	}

	/** A new device: two contacts, two photos, a video, two music files, .txt files in Documents and Download. */
	private AppRunner device(String name) throws Exception {
		File dir = new File(home, name);
		if (AppRunner.process() == 0 && dir.exists())
			try (Stream<Path> old = Files.walk(dir.toPath())) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		System.setProperty("sdcard", new File(dir, "sd").getPath());
		AppRunner app = AppRunner.start();
		if (AppRunner.process() > 0)
			return app;
		media.mkdirs();
		app.step("contact Ann Lee, 555-0101, ann@example.com");
		app.step("contact Bob Ray, 555-0102, bob@example.com");
		for (String photo : new String[] {"blue", "green"}) {
			Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			b.eraseColor(photo.equals("blue") ? Color.BLUE : Color.GREEN);
			try (FileOutputStream out = new FileOutputStream(new File(media, photo + ".jpg"))) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			app.step("photo " + new File(media, photo + ".jpg"));
		}
		app.step("video " + write("clip.mp4", 40000) + " " + new File(media, "green.jpg"));
		app.step("music " + write("song.mp3", 9000));
		app.step("music " + write("pluck.wav", 13000));
		app.step("sdfile " + write("list.txt", 30) + " Documents/list.txt");
		app.step("sdfile " + write("notes.txt", 25) + " Documents/notes.txt");
		app.step("sdfile " + write("manual.txt", 35000) + " Download/manual.txt");
		return app;
	}

	private File write(String name, int size) throws Exception {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) ("ab \n".charAt(i % 4) + name.length() + size);
		return Files.write(new File(media, name).toPath(), b).toFile();
	}

	/** Logs in on Login, fills the user info: MainScreen, after its sync. */
	private static void login(AppRunner app, int port) throws Exception {
		app.step("tap eulaaccept");
		String[][] prefs = {{"ipAddress", "127.0.0.1"}, {"port", "" + port}, {"account", TestServer.ACCOUNT},
				{"dsclient", TestServer.CLIENT}, {"accountKey", KEY}, {"privateKey", KEY}};
		for (String[] p : prefs) {
			app.step("tap pref " + p[0]);
			app.step("type " + p[1]);
			app.step("press positive");
		}
		waitFor(app, app.step("tap btnOK"), "(opens UserInfoActivity)");
		for (String row : new String[] {"0", "Canada", "1", "1", "2", "1"})
			app.step("tap row " + row);
		app.step("back");
		for (int i = 0; i < 60 && AppSettings.getSYNCStatus() != AppSettings.IN_SYNC; i++)
			app.step("wait 0.5");
	}

	/** Waits up to 30 s for the screen to show text (s: what it showed so far). */
	private static String waitFor(AppRunner app, String s, String text) throws Exception {
		for (int i = 0; i < 60 && !s.contains(text); i++)
			s += app.step("wait 0.5");
		assertTrue(s, s.contains(text));
		return s;
	}

	/** Back up now; there is no Wi-Fi, so the app asks first. */
	private static String backUp(AppRunner app, boolean toTheEnd) throws Exception {
		app.step("tap btnBackup");
		app.step("press Continue");
		return toTheEnd ? waitFor(app, "", "(stops BackgroundService)") : "";
	}

	/** The generations the server stores for this client, as DIR/FILE.GENERATION. */
	private static List<String> stored(File server) throws Exception {
		File data = new File(server, TestServer.ACCOUNT + "/" + TestServer.CLIENT + "/data");
		if (!data.exists())
			return new ArrayList<>();
		try (Stream<Path> s = Files.walk(data.toPath())) {
			return s.filter(Files::isRegularFile).map(p -> data.toPath().relativize(p).toString()).sorted().collect(Collectors.toList());
		}
	}

	@Test
	public void backUpNowStoresEachFileThenOnlyAChangedOneAndPrunesTheOldGeneration() throws Exception {
		File server = new File(home, "backup/server");
		AppRunner app = device("backup");
		login(app, TestServer.start(server, 0));
		for (String row : new String[] {"btnEdit", "row Contacts", "row Music", "row Photo", "row Video", "row Files (SD Card)",
				"label in row Files (SD Card)"})
			app.step("tap " + row);
		app.step("menu Add File Extension");
		app.step("type txt");
		app.step("press positive");
		app.step("back");
		app.step("back");
		assertTrue(backUp(app, true).contains("backup data successful!!"));
		// two contacts files, two photos, the video, two music files, three .txt files
		List<String> first = stored(server);
		assertEquals(first.toString(), 10, first.size());
		assertEquals(10, AppSettings.getFilesListByType(AppSettings.BACKUP_ITEM_CONTACTS).size()
				+ AppSettings.getFilesListByType(AppSettings.BACKUP_ITEM_IMAGES).size() + AppSettings.getFilesListByType(AppSettings.BACKUP_ITEM_VIDEOS).size()
				+ AppSettings.getFilesListByType(AppSettings.BACKUP_ITEM_MUSIC).size() + AppSettings.getFilesListByType(AppSettings.BACKUP_ITEM_SDCARD).size());
		assertTrue(AppSettings.getActivityLogsTB(null, null).stream().anyMatch(l -> l.getTypeName().equals("Backup")));

		// notes.txt changed: the second backup sends it alone, as a new generation; with MaxGens 1 (3 when
		// unset) the server then drops its older one
		AppSettings.updateConfigInfoByName("MaxGens", "1");
		Files.write(new File(home, "backup/sd/Documents/notes.txt").toPath(), "notes, second version".getBytes());
		app.step("wait 1");
		backUp(app, true);
		List<String> second = stored(server);
		second.removeAll(first);
		assertEquals(second.toString(), 1, second.size());
		assertEquals(10, stored(server).size());
		assertEquals(3, AppSettings.getGenList(AppSettings.BACKUP_ITEM_SDCARD).size()); // the catalogue's generations of the three .txt files
	}

	@Test
	public void theSelectionScreensChooseExactlyWhatIsBackedUp() throws Exception {
		File server = new File(home, "selection/server");
		AppRunner app = device("selection");
		login(app, TestServer.start(server, 0));
		// Contacts, Photo and Video checked, Video unchecked; Files checked and unchecked (apps stay off)
		app.step("tap btnEdit");
		for (String row : new String[] {"Contacts", "Photo", "Video", "Video", "Files (SD Card)", "Files (SD Card)"})
			app.step("tap row " + row);
		assertFalse(AppSettings.getEditSelectionList().stream().anyMatch(i -> i.ItemID == AppSettings.BACKUP_ITEM_USERAPPS
				|| i.ItemID == AppSettings.BACKUP_ITEM_VIDEOS || i.ItemID == AppSettings.BACKUP_ITEM_SDCARD));
		// the SD card screen: extensions txt and pdf added, pdf removed; list.txt of Documents and the folder Download checked
		app.step("tap label in row Files (SD Card)");
		for (String ext : new String[] {"txt", ".PDF"}) {
			app.step("menu Add File Extension");
			app.step("type " + ext);
			app.step("press positive");
		}
		app.step("menu pdf");
		app.step("press positive");
		assertEquals("[txt]", AppSettings.shouldBackupFileExtensions().toString());
		app.step("tap label in row Documents");
		app.step("tap row list.txt (30 B)");
		app.step("back");
		app.step("tap row Download");
		app.step("back");
		// music: song only
		app.step("tap label in row Music");
		assertTrue(app.step("tap row 0").contains("0: label: \"song (8.79 KB)\" | checkBox1: [x]\n    1: label: \"pluck (12.70 KB)\" | checkBox1: [ ]"));
		app.step("back");
		app.step("back");
		assertTrue(backUp(app, true).contains("backup data successful!!"));
		assertEquals(7, stored(server).size());
		assertEquals("[list.txt, manual.txt, song.mp3]", Stream.of(AppSettings.BACKUP_ITEM_SDCARD, AppSettings.BACKUP_ITEM_MUSIC)
				.flatMap(t -> AppSettings.getFilesListByType(t).stream())
				.map(f -> f.FileName).sorted().collect(Collectors.toList()).toString());
		assertEquals(0, AppSettings.getFilesListByType(AppSettings.BACKUP_ITEM_VIDEOS).size());
	}

	@Test
	public void theFilesScreenKeepsATickMadeBeforeTheFilterChangesAndAnUntickInAFolderThatWasTicked() throws Exception {
		AppRunner app = device("filter");
		login(app, TestServer.start(new File(home, "filter/server"), 0));
		String docs = SDCardFile.getSDCardRootDir(RuntimeEnvironment.getApplication()) + "/Documents";
		for (String step : new String[] {"tap btnEdit", "tap label in row Files (SD Card)", "menu Add File Extension", "type txt",
				"press positive", "tap row Documents", "menu Add File Extension", "type pdf", "press positive"})
			app.step(step);
		assertEquals("[" + docs + "]", AppSettings.shouldBackupFiles().toString());
		app.step("tap label in row Documents");
		app.step("tap row list.txt (30 B)");
		app.step("back");
		app.step("back");
		assertEquals("[" + docs + "/notes.txt]", AppSettings.shouldBackupFiles().toString());
	}

	@Test
	public void theFilesScreenOpensOnACardMountedReadOnlyAndKeepsTheWholeCard() throws Exception {
		AppRunner app = device("readonly");
		login(app, TestServer.start(new File(home, "readonly/server"), 0));
		app.step("tap btnEdit");
		app.step("tap row Files (SD Card)");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		String s = app.step("tap label in row Files (SD Card)");
		assertTrue(s, s.contains("<<SD Card not available>>"));
		assertTrue(app.step("back").startsWith("(closes EditSelectionFiles)"));
		assertEquals("[" + SDCardFile.getSDCardRootDir(RuntimeEnvironment.getApplication()) + "]", AppSettings.shouldBackupFiles().toString());
	}

	@Test
	public void theRootListWrittenBackSetsEachTypeItShowsAndLeavesAPartlyTickedType() throws Exception {
		device("root");
		DataSelection edit = new DataSelection(RuntimeEnvironment.getApplication(), true);
		edit.setAllowedItems(new int[] {AppSettings.BACKUP_ITEM_CONTACTS, AppSettings.BACKUP_ITEM_IMAGES, AppSettings.BACKUP_ITEM_MUSIC});
		DataSelection.DisplayData[] music = edit.getDisplayData(AppSettings.BACKUP_ITEM_MUSIC);
		music[0].checked = 1; // one of the two music files, as its screen ticks it
		edit.updateDataSelection(AppSettings.BACKUP_ITEM_MUSIC, music);
		DataSelection.DisplayData[] root = edit.getDisplayData(-1);
		for (DataSelection.DisplayData d : root)
			if (d.checked != 2)
				d.checked = 1 - d.checked;
		edit.updateDataSelection(-1, root);
		for (DataSelection.DisplayData d : root)
			assertEquals(d.name, d.checked, edit.getCheckState(d.type));

		// restore: one of two stored photos ticked on its screen; the root list shows Photo partly ticked
		DataSelection restore = new DataSelection(RuntimeEnvironment.getApplication(), false);
		restore.setAllowedItems(new int[] {AppSettings.BACKUP_ITEM_IMAGES});
		Vector<DSFileInfo> photos = restore.getDataSelectionInfo(AppSettings.BACKUP_ITEM_IMAGES);
		photos.add(new DSFileInfo());
		photos.add(new DSFileInfo());
		photos.get(0).selected = true;
		restore.updateDataSelection(-1, restore.getDisplayData(-1));
		assertTrue(photos.get(0).selected);
	}

	@Test
	public void stopDuringABackupCancelsIt() throws Exception {
		File server = new File(home, "stop/server");
		AppRunner app = device("stop");
		app.step("contacts 1000"); // reading many contacts out takes a while
		login(app, TestServer.start(server, 0));
		app.step("tap btnEdit");
		app.step("tap row Contacts");
		app.step("tap row Photo"); // the stop is seen before the next type is read
		app.step("back");
		backUp(app, false);
		String s = waitFor(app, app.step("tap stopImg"), "(stops BackgroundService)");
		assertTrue(s, s.contains("user stoped backup ."));
		assertEquals(0, stored(server).size());
	}

	@Test
	public void aNewInstallSyncsTheCatalogueOfTheServersBackups() throws Exception {
		File server = new File(home, "sync/server");
		AppRunner app = device("sync");
		int port = TestServer.start(server, 0);
		login(app, port);
		if (AppRunner.process() == 0) {
			app.step("tap btnEdit");
			app.step("tap row Video");
			app.step("back");
			backUp(app, true);
			Files.write(new File(home, "sync/sd/DCIM/Camera/clip.mp4").toPath(), "changed".getBytes());
			app.step("wait 1");
			backUp(app, true);
			// the app is removed and installed anew: its data is gone
			RuntimeEnvironment.getApplication().deleteDatabase(AppSettings.DB_NAME);
			app.restart();
			return;
		}
		// the catalogue lists the server's file and its two generations
		assertEquals(2, stored(server).size());
		assertEquals(2, AppSettings.getGenList(AppSettings.BACKUP_ITEM_VIDEOS).stream().map(g -> g.BackupType).distinct().count());
		assertEquals("clip.mp4", AppSettings.getFilesListByType(AppSettings.BACKUP_ITEM_VIDEOS).get(0).FileName);
	}

	@Test
	public void aCatalogueRecordSplitInItsNameIsReadOnInADirWithoutAcls() throws Exception {
		List<String> names = new ArrayList<>();
		ProcessSyncData sync = new ProcessSyncData() {
			@Override
			public void updateRecord(DSSystemGenInfo genInfo) {
				names.add(new String(genInfo.FileName, StandardCharsets.UTF_16LE));
			}
		};
		BackupDir_List dir = new BackupDir_List();
		dir.DirID = 1;
		dir.DirType = 2; // not 30, 31 or 40: its records carry no ACL
		sync.ParseDirInfo(new Vector<>(List.of(dir)));
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		for (String name : new String[] {"contr.data", "rawct.data"}) {
			records.write(new byte[72]);
			records.write((name + "\0").getBytes(StandardCharsets.UTF_16LE));
		}
		byte[] b = records.toByteArray();
		// the server's first chunk ends inside the first name
		sync.ParseFileBuffer(0, Arrays.copyOf(b, 80));
		sync.ParseFileBuffer(0, Arrays.copyOfRange(b, 80, b.length));
		assertEquals(List.of("contr.data", "rawct.data"), names);
	}
}
