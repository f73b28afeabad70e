/*
 * Handles backup item 8 for the DataSerializer framework. Its backup and restore steps do nothing
 * and report success. The other methods work through the MediaStore content provider: writeVideo
 * hands a file to MediaFile, isVideoExists looks a video up by path, and wipeData deletes files
 * and asks for a media scan. A private pair finds or inserts a thumbnail row for a video and
 * writes a JPEG into it. getThumbNailFileInfo logs the path, size and timestamp of every video
 * thumbnail file.
 */
package com.welvaza.welvaza13;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.util.Vector;

public class VideosData extends DataSerializer {

	@Override
	public Uri getContentURI() {
		return MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	}

	@Override
	public String getDataFilename() {
		return "";
	}

	@Override
	public int getBackupItem() {
		return 8;
	}

	@Override
	public boolean backup(ContextWrapper cw) {
		return true;
	}

	/**
	 * Logs any failure and throws it again, so callers still see it.
	 */
	public void writeVideo(ContextWrapper cw, File file) throws Exception {
		try {
			MediaFile.addFileToMediaStore(cw, file);
		} catch (Exception ex) {
			Log.d("Image Writer", "Problem with the image. Stacktrace: ", ex);
			throw (ex);
		}
	}

	/**
	 * Returns the URI of an existing thumbnail row for the video if there is one, without
	 * inserting. Otherwise it inserts a MINI_KIND row sized to the bitmap. It returns null when
	 * the query yields no cursor.
	 */
	private Uri updateThumbnailDatabase(ContentResolver cr, Uri srcVideo,
			String srcPath, Bitmap thumbnailBitmap) throws Exception {
		// Takes the trailing numeric segment of the video URI; a URI ending in /42 gives 42.
		final long oid = ContentUris.parseId(srcVideo);
		Uri curThumb = null;
		try {

			final String[] THUMB_PROJECTION = new String[] { MediaStore.Video.Thumbnails._ID };
			final Uri THUMB_URI = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
			
			Cursor c = cr.query(THUMB_URI, THUMB_PROJECTION, "video_id = "+ oid, null, null);
			if (c == null) {
			} else {
				try {
					if (c.moveToFirst()) {
						final long tid = c.getLong(0);
						curThumb = ContentUris.withAppendedId(THUMB_URI, tid);
						return curThumb;

					}
				}

				finally {
					// The finally closes the cursor even on the early return above.
					if (c != null)
						c.close();
				}

				ContentValues values = new ContentValues(4);
				values.put(MediaStore.Video.Thumbnails.KIND,
						MediaStore.Video.Thumbnails.MINI_KIND);
				values.put(MediaStore.Video.Thumbnails.VIDEO_ID, oid);
				values.put(MediaStore.Video.Thumbnails.WIDTH,
						thumbnailBitmap.getWidth());
				values.put(MediaStore.Video.Thumbnails.HEIGHT,
						thumbnailBitmap.getHeight());

				curThumb = cr.insert(THUMB_URI, values);
			}
			return curThumb;
		} catch (Exception ex) {
			Log.w("updateVideoThumbnailDB", ex);
			throw (ex);
		}
	}

	/**
	 * Builds a MINI_KIND thumbnail from the video file, finds or creates its row, then writes the
	 * bitmap as JPEG at quality 85 through the row's output stream.
	 */
	private void updateThumbnail(ContentResolver cr, Uri srcVideo,
			String srcPath) throws Exception {
		try {
			
			Bitmap thumbnailBitmap = android.media.ThumbnailUtils
					.createVideoThumbnail(srcPath,
							MediaStore.Video.Thumbnails.MINI_KIND);

			Uri curThumb = updateThumbnailDatabase(cr, srcVideo, srcPath,
					thumbnailBitmap);

			// A null URI means no row was found or created, so nothing is written.
			if (curThumb != null) {
				OutputStream thumbOut = cr.openOutputStream(curThumb);

				thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
						thumbOut);
				thumbOut.close();
			}
		} catch (Exception ex) {
			Log.w("updateVideoThumbnailDB", ex);
			throw (ex);
		}
	}

	/**
	 * Matches the path exactly against the DATA column through a bound parameter; returns true if
	 * at least one row matches. Query errors are logged and give false.
	 */
	public boolean isVideoExists(ContextWrapper cw, String path) {
		boolean bExists = false;
		Cursor cur = null;
		try {
			Uri imageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			final String[] projection = new String[] { MediaStore.Video.Media.DATA };
			final String imageDirPath = "_data=?";
			cur = cw.getContentResolver().query(imageUri, projection,
					imageDirPath, new String[] { path }, null);
			if (cur != null && cur.getCount() > 0)
				return true;
			else
				bExists = false;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					"Problem with the image. Stacktrace: ", e);
		} finally {
			// Runs before the early return of true as well, so the cursor is always closed.
			if (cur != null)
				cur.close();
		}
		return bExists;
	}

	public void prepareRestore(ContextWrapper cw, byte[] data) {
	}

	public boolean restore(ContextWrapper cw) {
		return true;
	}

	/**
	 * Logs each thumbnail file's path, size and last-modified time; File.length and lastModified
	 * give 0 for a file that is missing.
	 */
	public void getThumbNailFileInfo(ContextWrapper cw) {
		Cursor cur = null;
		try {
			Uri imageUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
			final String[] projection = new String[] { MediaStore.Video.Thumbnails.DATA };
			final String imageDirPath = null;
			cur = cw.getContentResolver().query(imageUri, projection,
					imageDirPath, null, null);
			int k = 0;
			if (cur != null && cur.getCount() > 0) {
				if (cur.getCount() > 0)
					k++;
				while (cur.moveToNext()) {
					Log.d("DB data", "------------------Record--------------"
							+ k);

					String filePath = cur.getString(0);
					File file = new File(filePath);

					long size = file.length();
					long date = file.lastModified();

					Log.i("Video", "filePath = " + filePath + " size=" + size
							+ "lastModified=" + date);
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					"Problem with the image. Stacktrace: ", e);
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Nothing happens for an empty vector.
	 */
	public void wipeData(ContextWrapper cw, Vector<DSFileInfo> files) {
		for (DSFileInfo fileInfo : files) {
			// Deletes each listed file under its device directory and skips files already gone. It
			// then asks for a scan of that file so the media database drops it.
			File f = new File(Utils.getDeviceDir(fileInfo.DirName),
					fileInfo.FileName);
			if (f.exists())
				f.delete();
			cw.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		}
	}
}
