package com.welvaza.welvaza13;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;

import deviceproviders.DeviceProvider;

/**
 * The device's part for the app runner and the tests: the stand-in providers of stubs/, and data put
 * in place as a device holds it (contacts in the Contacts provider, media files on the SD card with
 * their media-store rows and thumbnails, plain files on the SD card).
 */
public class DeviceData {

	/** Registers stubs/'s DeviceProvider for com.android.contacts and media (in place of Robolectric's media store). */
	public static void registerProviders() {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY + ";" + MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(DeviceProvider.class).create(info);
	}

	/** A contact as the Contacts app saves it: a raw contact, its name, phone and e-mail rows. */
	public static void contact(ContentResolver cr, String name, String phone, String email) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		String[][] rows = {{"vnd.android.cursor.item/name", name}, {"vnd.android.cursor.item/phone_v2", phone},
				{"vnd.android.cursor.item/email_v2", email}};
		for (String[] r : rows) {
			v = new ContentValues();
			v.put("raw_contact_id", id);
			v.put("mimetype", r[0]);
			v.put("data1", r[1]);
			v.put("data2", r[0].endsWith("name") ? null : "1");
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	/** Copies file to PATH on the SD card (e.g. Documents/a.txt), replacing what is there. */
	public static File sdFile(File file, String path) throws IOException {
		File to = new File(Environment.getExternalStorageDirectory(), path);
		to.getParentFile().mkdirs();
		Files.copy(file.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return to;
	}

	/**
	 * A photo, video or music file as the camera or a download leaves it and the media scanner finds
	 * it: copied to DCIM/Camera (Music for music), a row in images, video or audio media; photos and
	 * videos get a mini thumbnail, made from the photo or, for a video, from picture.
	 */
	public static Uri media(Context c, String kind, File file, File picture) throws IOException {
		File to = sdFile(file, (kind.equals("audio") ? "Music/" : "DCIM/Camera/") + file.getName());
		String name = to.getName(), mime = URLConnection.guessContentTypeFromName(name);
		ContentValues v = new ContentValues();
		v.put("_data", to.getAbsolutePath());
		v.put("_display_name", name);
		v.put("title", name.replaceFirst("\\.[^.]*$", ""));
		v.put("mime_type", mime == null ? kind + "/*" : mime);
		v.put("_size", to.length());
		v.put("datetaken", to.lastModified());
		v.put("date_modified", to.lastModified() / 1000);
		Uri uri = c.getContentResolver().insert(Uri.parse("content://media/external/" + kind + "/media"), v);
		if (!kind.equals("audio")) {
			Bitmap b = BitmapFactory.decodeFile((picture == null ? to : picture).getPath());
			float scale = Math.min(1f, Math.min(512f / b.getWidth(), 384f / b.getHeight()));
			b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), true);
			File thumb = new File(c.getDataDir(), "device-thumbnails/" + kind + ContentUris.parseId(uri) + ".jpg");
			thumb.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(thumb)) {
				b.compress(Bitmap.CompressFormat.JPEG, 85, out);
			}
			v = new ContentValues();
			v.put("_data", thumb.getAbsolutePath());
			v.put("kind", MediaStore.Images.Thumbnails.MINI_KIND);
			v.put(kind.equals("images") ? "image_id" : "video_id", ContentUris.parseId(uri));
			v.put("width", b.getWidth());
			v.put("height", b.getHeight());
			c.getContentResolver().insert(Uri.parse("content://media/external/" + kind + "/thumbnails"), v);
		}
		return uri;
	}
}
