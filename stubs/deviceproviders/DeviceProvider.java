package deviceproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for a device's Contacts provider (authority com.android.contacts) and media store
 * (authority media), which Robolectric lacks or keeps in one table for all media types. Only what
 * the app reads and writes: raw_contacts, data (its rows carry the raw contact's display_name, as
 * the real data view does) and groups; images, video and audio media rows whose _data is the file
 * on the SD card, and their thumbnails, which loadThumbnail (MediaStore's getThumbnail) opens.
 * Each path is a table (a trailing number is the row id); the rows live in a database of its own.
 */
public class DeviceProvider extends ContentProvider {
	private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	private static final String MEDIA = "(" + ID + "_data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, datetaken INTEGER, date_modified INTEGER)";
	private static final String[] TABLES = {
			"raw_contacts(" + ID + "display_name TEXT, deleted INTEGER NOT NULL DEFAULT 0, account_name TEXT, account_type TEXT, "
					+ "starred INTEGER DEFAULT 0, custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, "
					+ "last_time_contacted INTEGER, version INTEGER DEFAULT 1, sourceid TEXT)",
			"data(" + ID + "raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, "
					+ "data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, "
					+ "data13 TEXT, data14 TEXT, data15 BLOB)",
			"groups(" + ID + "title TEXT, deleted INTEGER NOT NULL DEFAULT 0)",
			"images_media" + MEDIA, "video_media" + MEDIA, "audio_media" + MEDIA,
			"images_thumbnails(" + ID + "_data TEXT, kind INTEGER, image_id INTEGER, width INTEGER, height INTEGER)",
			"video_thumbnails(" + ID + "_data TEXT, kind INTEGER, video_id INTEGER, width INTEGER, height INTEGER)"};
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The device's database, made on first use, beside the app's (so it lives as long as the app's data). */
	private synchronized SQLiteDatabase db() {
		if (db == null) {
			File f = getContext().getDatabasePath("device-providers.db");
			f.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(f, null);
			for (String t : TABLES)
				db.execSQL("CREATE TABLE IF NOT EXISTS " + t);
			db.execSQL("CREATE VIEW IF NOT EXISTS data_view AS SELECT data.*, raw_contacts.display_name AS display_name "
					+ "FROM data LEFT JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
		}
		return db;
	}

	/** content://media/external/images/media/7 is table images_media, row 7. */
	private static String table(Uri uri) {
		StringBuilder t = new StringBuilder();
		for (String s : uri.getPathSegments())
			if (!s.matches("\\d+|external|internal"))
				t.append(t.length() == 0 ? "" : "_").append(s);
		return t.toString();
	}

	private static String where(Uri uri, String selection) {
		String id = uri.getLastPathSegment();
		if (id == null || !id.matches("\\d+"))
			return selection;
		return "_id=" + id + (selection == null || selection.trim().isEmpty() ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String t = table(uri);
		return db().query(t.equals("data") ? "data_view" : t, projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insertOrThrow(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db().update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db().delete(table(uri), where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A media row's thumbnail, as loadThumbnail asks for it (image/* of a media row). */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String t = table(uri);
		try (Cursor c = db().query(t.replace("_media", "_thumbnails"), new String[] {"_data"},
				(t.startsWith("video") ? "video_id" : "image_id") + "=?", new String[] {uri.getLastPathSegment()}, null, null, null)) {
			if (!c.moveToFirst())
				throw new FileNotFoundException("no thumbnail of " + uri);
			return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY),
					0, AssetFileDescriptor.UNKNOWN_LENGTH);
		}
	}
}
