package com.welvaza.welvaza13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void compareVersionComparesSegmentsAsNumbers() {
		assertTrue(Utils.compareVersion("12.9.9.9", "13.0.0.0") < 0);
		assertEquals(0, Utils.compareVersion("13.0.0.0", "13.0.0.0"));
		assertTrue(Utils.compareVersion("13.0.0.10", "13.0.0.9") > 0);
		assertEquals(0, Utils.compareVersion("13.0", "13.0.0.0"));
		assertTrue(Utils.compareVersion("13", "13.0.0.1") < 0);
	}

	@Test
	public void dirNamesMapBackToTheDeviceDir() {
		String path = "/storage/emulated/0/DCIM/Camera/a.jpg";
		String sdcard = Utils.getDirName(DSApiBackupSet.FOLDER_SDCARD, path);
		assertTrue(sdcard.startsWith(DSApiBackupSet.DIR_NAME_SDCARD));
		// DataSelection's cut at 21 must leave the device root in backslash form
		assertTrue(sdcard.substring(21).startsWith("\\storage\\emulated\\0\\"));
		assertEquals("/storage/emulated/0/DCIM/Camera/", Utils.getDeviceDir(sdcard));

		String images = Utils.getImagesDirName(path);
		assertTrue(images.startsWith(DSApiBackupSet.DIR_NAME_IMAGES));
		assertEquals("/storage/emulated/0/DCIM/Camera/", Utils.getDeviceDir(images));
		String videos = Utils.getVideosDirName(path);
		assertTrue(videos.startsWith(DSApiBackupSet.DIR_NAME_VIDEOS));
		assertEquals("/storage/emulated/0/DCIM/Camera/", Utils.getDeviceDir(videos));
	}

	@Test
	public void autoCompleteGivesKeyLengthThatTrimKeeps() {
		String key = Utils.autoComplete("abc", 16);
		assertEquals(16, key.length());
		assertEquals(key, key.trim());
		assertEquals("abcdefghijklmnop", Utils.autoComplete("abcdefghijklmnopqrst", 16));
		key = Utils.autoComplete(" abcdefghijklmno pqr", 16);
		assertEquals(16, key.length());
		assertEquals(key, key.trim());
	}
}
