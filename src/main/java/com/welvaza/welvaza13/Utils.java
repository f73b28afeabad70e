package com.welvaza.welvaza13;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

/**
 *	Static helpers shared by the screens, the serializers and DSApi.
 */
public class Utils {

	/**
	 * Date text as stored in the database, in the pattern of AppSettings.dateFormat.
	 */
	public static String transDateTOStr(Date date) {
		return AppSettings.dateFormat.format(date);
	}

	/**
	 * Name of the one data file the serializer of a backup item writes. Items backed up as
	 * device files (photos, videos, apps, SD card, music) have none and give "".
	 */
	public static String getDataFileName(int dataType) {
		String fileName = "";
		switch (dataType) {
		case AppSettings.BACKUP_ITEM_ALARM_DATA:
			fileName = new AlarmData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_BROWSER_DATA:
			fileName = new BrowserData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_CALLLOGS:
			fileName = new CallLogsData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_CONTACTS:
			fileName = new ContactsData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_PLAYLIST:
			fileName = new PlaylistData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_SETTINGS:
			fileName = new SettingsData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_USERDICTIONARY:
			fileName = new UserDictionaryData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_SMS:
			fileName = new SMSData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_MMS:
			fileName = new MMSData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_CALENDAR:
			fileName = new CalendarData().getDataFilename();
			break;
		case AppSettings.BACKUP_ITEM_LAUNCHER:
			fileName = new launcherData().getDataFilename();
			break;
		}
		return fileName;
	}

	/**
	 * Catalogue directory of a device file: "Android\Backup\" + parentDirName + the file's device
	 * directory with backslashes + "\". For example "sdcard" and /storage/emulated/0/DCIM/a.jpg
	 * give "Android\Backup\sdcard\storage\emulated\0\DCIM\". DataSelection cuts such a name at
	 * index 21 and SelectSDCardFileActivity matches the rest against the device root.
	 */
	public static String getDirName(String parentDirName, String localPath) {
		String deviceDir = localPath.substring(0, localPath.lastIndexOf('/'));
		return DSApiBackupSet.DIR_NAME_ROOT + parentDirName + deviceDir.replace('/', '\\') + "\\";
	}

	public static String getImagesDirName(String localPath) {
		return getDirName(DSApiBackupSet.FOLDER_IMAGES, localPath);
	}

	public static String getVideosDirName(String localPath) {
		return getDirName(DSApiBackupSet.FOLDER_VIDEOS, localPath);
	}

	/**
	 * Device directory, ending in "/", of a catalogue directory made by getDirName:
	 * "Android\Backup\<folder>" is cut off and the backslashes become slashes.
	 */
	public static String getDeviceDir(String dsDirName) {
		String dir = dsDirName.substring(DSApiBackupSet.DIR_NAME_ROOT.length());
		dir = dir.substring(dir.indexOf('\\'));
		return dir.replace('\\', '/');
	}

	public static void createDeviceDir(String dir) {
		File fDir = new File(dir);
		if (!fDir.exists()) {
			fDir.mkdirs();
		}
	}

	public static String getFileNameFromPath(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * MD5 of the file's content, the same signature CompressUtils.compressFileWithSig returns.
	 */
	public static byte[] getFileSignature(String localPath) throws Exception {
		try {
			FileInputStream fis = new FileInputStream(localPath);
			try {
				MessageDigest md5 = new MD5Utils().getMD5();
				byte[] buf = new byte[32768];
				int iRead = 0;
				while ((iRead = fis.read(buf)) != -1) {
					md5.update(buf, 0, iRead);
				}
				return md5.digest();
			} finally {
				fis.close();
			}
		} catch (Exception ex) {
			Log.e("getFileSignature", ex.toString());
			throw ex;
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] getBytesFromFStreamFinal(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[32768];
		int iRead = 0;
		try {
			while ((iRead = is.read(buf)) != -1) {
				bos.write(buf, 0, iRead);
			}
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}

	/**
	 * The key cut or padded with '0' to exactly length characters. The input is trimmed before
	 * and after the cut, so the caller's trim() keeps every character of the result.
	 */
	public static String autoComplete(String value, int length) {
		String key = value.trim();
		if (key.length() > length) {
			key = key.substring(0, length).trim();
		}
		while (key.length() < length) {
			key += "0";
		}
		return key;
	}

	/**
	 * Compares dotted versions such as "13.0.0.0" segment by segment; a missing segment counts
	 * as 0. Returns -1, 0 or 1.
	 */
	public static int compareVersion(String version1, String version2) {
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		int count = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < count; i++) {
			int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (v1 != v2) {
				return v1 < v2 ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Byte count as text, e.g. 1536 gives "1.50 KB".
	 */
	public static String getSizeString(double size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		if (i == 0) {
			return String.format("%d %s", (long) size, units[i]);
		}
		return String.format("%.2f %s", size, units[i]);
	}

	public static String getFileSizeString(long size) {
		return getSizeString(size);
	}

	/**
	 * Adds to files the entries of dir that are not in excludedFiles (null excludes nothing):
	 * files whose lower-case extension is in extensions and, when not recursive, the
	 * sub-folders. When recursive, the matching files of the sub-folders are added instead.
	 * Returns the number of files added.
	 */
	public static int listFiles(Vector<File> files, File dir, Vector<String> extensions,
			Set<String> excludedFiles, boolean recursive) {
		int filesCount = 0;
		File[] list = dir.listFiles();
		if (list == null) {
			return 0;
		}
		for (File f : list) {
			if (excludedFiles != null && excludedFiles.contains(f.getAbsolutePath())) {
				continue;
			}
			if (f.isDirectory()) {
				if (recursive) {
					filesCount += listFiles(files, f, extensions, excludedFiles, true);
				} else {
					files.add(f);
				}
			} else {
				String name = f.getName().toLowerCase();
				int pos = name.lastIndexOf('.');
				String ext = pos >= 0 ? name.substring(pos + 1) : "";
				if (extensions.contains(ext)) {
					files.add(f);
					filesCount++;
				}
			}
		}
		return filesCount;
	}

	/**
	 * True when the active network is missing, not connected or not Wi-Fi.
	 */
	public static boolean notConnectedWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni == null || !ni.isConnected() || ni.getType() != ConnectivityManager.TYPE_WIFI;
	}

	public static byte[] transBitmapToByteArray(Bitmap bmp) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/**
	 * Display width in pixels.
	 */
	public static int getScreenWidth(WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Sets size sp scaled against an 800 dp wide layout, as MainScreen.setDisplayLayout does.
	 */
	public static void setTextViewSize(WindowManager wm, TextView tv, float size) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int allDpiWidth = (int)(dm.widthPixels / dm.density);
		double rate_wh = allDpiWidth / 800.0;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)(size * rate_wh));
	}

	/**
	 * A partly checked box shows checked and dimmed, until its check state next changes or
	 * partial is cleared.
	 */
	public static void setPartialCheck(CheckBox cb, boolean partial) {
		if (partial) {
			cb.setChecked(true);
			cb.setAlpha(0.5f);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					button.setAlpha(1.0f);
				}
			});
		} else {
			cb.setAlpha(1.0f);
		}
	}
}
