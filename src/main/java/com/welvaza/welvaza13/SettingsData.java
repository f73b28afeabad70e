/*
 * Backs up and restores the system settings table together with the current wallpaper, using one
 * private file. backup copies every Settings.System row through saveData into an object stream
 * that also feeds an MD5 digest. It then appends a wallpaper tag followed by either the live
 * wallpaper's package and service names or a PNG of the static image, and adds the digest to
 * Signatures. restore reads the rows back with readData and applies the wallpaper part if one is
 * present. It then hands the rows to restoreData, which routes sound entries to AudioManager and
 * inserts the rest into the settings provider.
 */
package com.welvaza.welvaza13;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Vector;

public class SettingsData extends DataSerializer{
	private static final String TAG = "SettingsData";
	/**
	 * Tag written after the settings rows to say which wallpaper form follows; restore reads it
	 * back to pick the matching decoder.
	 */
	private final int BACKUP_HAS_STATIC_WALLPAPER = 1;
	private final int BACKUP_HAS_LIVE_WALLPAPER = 2;
	
	public SettingsData() {
		super();
		
		MAPPING.put("_id", 3);
		DO_NOT_BACKUP.add("_id");
	}
	
	@Override
	public String getDataFilename() {
		return "sysst.data";
	}
	
	@Override
	public Uri getContentURI() {
		return Settings.System.CONTENT_URI;
	}
	
	@Override
	public int getBackupItem() {
		return 5;
	}

	private AudioManager getAudioManager(ContextWrapper cw){
		return (AudioManager) cw.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Left empty, so restoring never deletes existing settings rows before inserting.
	 */
	@Override
	protected void clearExistingData(ContextWrapper cw) {}
	
	@Override
	protected void restoreData(ContextWrapper cw, Vector data) {
		// Each row is restored in its own try, so a bad value is logged and the remaining rows
		// still go through.
		for (int i = 0; i < data.size(); i++) {
			ContentValues item = (ContentValues) data.elementAt(i);
			String name = (String) item.get("name");
			String value = (String) item.get("value");
			
			try {
				// Ringer mode and stream volumes are set through AudioManager with no flags, so no
				// volume UI is shown. Integer.parseInt throws on non-numeric values, and the catch
				// below handles that.
				if ("mode_ringer".equals(name)) {
					getAudioManager(cw).setRingerMode(Integer.parseInt(value));
					if (AppSettings.DEBUG_DATASERIALIZER) {
						Log.d(TAG, "AudioManager.setRingerMode " + value);
					}
				} else if (("vibrate_on".equals(name))) {
					// vibrate setting is not restored
				} else if (("volume_alarm".equals(name))) {
					getAudioManager(cw).setStreamVolume(AudioManager.STREAM_ALARM, 
							Integer.parseInt(value), 0);
					if (AppSettings.DEBUG_DATASERIALIZER) {
						Log.d(TAG, "setStreamVolume AudioManager.STREAM_ALARM, " + value);
					}
				} else if (("volume_bluetooth_sco".equals(name))) {
					// VOLUME_BLUETOOTH_SCO not restored
				} else if (("volume_music".equals(name))) {
					getAudioManager(cw).setStreamVolume(AudioManager.STREAM_MUSIC, 
							Integer.parseInt(value), 0);
					if (AppSettings.DEBUG_DATASERIALIZER) {
						Log.d(TAG, "setStreamVolume AudioManager.STREAM_MUSIC, " + value);
					}
				} else if (("volume_notification".equals(name))) {
					getAudioManager(cw).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 
							Integer.parseInt(value), 0);
					if (AppSettings.DEBUG_DATASERIALIZER) {
						Log.d(TAG, "setStreamVolume AudioManager.STREAM_NOTIFICATION, " + value);
					}
				} else if (("volume_ring".equals(name))) {
					getAudioManager(cw).setStreamVolume(AudioManager.STREAM_RING, 
							Integer.parseInt(value), 0);
					if (AppSettings.DEBUG_DATASERIALIZER) {
						Log.d(TAG, "setStreamVolume AudioManager.STREAM_RING, " + value);
					}
				} else if (("volume_system".equals(name))) {
					getAudioManager(cw).setStreamVolume(AudioManager.STREAM_SYSTEM, 
							Integer.parseInt(value), 0);
					if (AppSettings.DEBUG_DATASERIALIZER) {
						Log.d(TAG, "setStreamVolume AudioManager.STREAM_SYSTEM, " + value);
					}
				} else if (("volume_voice".equals(name))) {
					getAudioManager(cw).setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
							Integer.parseInt(value), 0);
					if (AppSettings.DEBUG_DATASERIALIZER) {
						Log.d(TAG, "setStreamVolume AudioManager.STREAM_VOICE_CALL, " + value);
					}
				} else {
					// Any name not handled above is inserted as it is into Settings.System.
					Uri uri = getContentURI();
					cw.getContentResolver().insert(uri, item);
					if (AppSettings.DEBUG_DATASERIALIZER) {
						Log.d(TAG, "Inserted data " + item.toString() + " @" + uri);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Failed to restore " + name + "=" + value, e);
			}
		}
	}
	
	/**
     * cast Drawable  to Bitmap 
     * */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable's own bitmap is returned as it is; any other drawable is painted at its
        // intrinsic size onto a new ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
	
	@Override
	public boolean backup(ContextWrapper cw) {
		boolean retValue = false;
		
		ContentResolver cr = cw.getContentResolver();
		try {
			String filename = getDataFilename();
			Uri uri = getContentURI();
			
			Log.d(TAG, "== Backup data @" + uri + " to " + filename);
			// A null cursor skips the whole write, and backup returns false.
			Cursor cur = cr.query(uri, null, null, null, null);
			
			if (cur != null) {
				ObjectOutputStream out = null;
				
				try {
					/*
					 * Backup Settings Data, then backup wallpaper
					 */
					
					MD5Utils md5UtilOut = new MD5Utils();
					MessageDigest md5 = md5UtilOut.getMD5();
					// Bytes pass through the DigestOutputStream into the private file, so the MD5
					// covers exactly what is written, settings rows and wallpaper alike.
					DigestOutputStream dios = new DigestOutputStream(cw.openFileOutput(filename,
							Context.MODE_PRIVATE), md5);
					out = new ObjectOutputStream(dios);
					
					saveData(cur, out);
					
					WallpaperManager manager = WallpaperManager.getInstance(cw.getBaseContext());
					WallpaperInfo wi = manager.getWallpaperInfo();
					
					// A non-null WallpaperInfo means a live wallpaper is set, and only its
					// component names are stored. A static wallpaper is stored as a lossless PNG.
					if (wi != null) {	//live wallpaper
						out.writeInt(BACKUP_HAS_LIVE_WALLPAPER);	//tag
						out.writeObject(wi.getPackageName());
						out.writeObject(wi.getServiceName());
					} else {
						out.writeInt(BACKUP_HAS_STATIC_WALLPAPER);	//tag
						Bitmap bm = drawableToBitmap(manager.getDrawable());
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					
					out.flush();
					out.close();

					// The digest is taken after close, once every byte has passed through; true is
					// returned only if this point is reached.
					byte[] signature = md5.digest();
					Signatures.add(signature);
					retValue = true;
				} catch (Exception e) {
					Log.e(TAG, "Failed to backup data to " + filename, e);
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						
						cur.close();
					} catch (IOException e) {
					}
				}
			} else {
				Log.e(TAG, "Failed to query data");
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to query data", e);
		}
		
		return retValue;
	}
	
	@Override
	public boolean restore(ContextWrapper cw) throws Exception {
		String filename = getDataFilename();
		
		Log.d(TAG, "== Restore data from " + filename);

		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(cw.openFileInput(filename));
			Vector data = new Vector();
			
			readData(data, in);
			
			try {
				// After the rows comes an int tag, then either PNG bytes or two String names. An
				// EOFException here means the file ends after the rows, and restore continues
				// without a wallpaper.
				int second_node_tag = in.readInt();
				
				if (second_node_tag == BACKUP_HAS_STATIC_WALLPAPER) {
					Bitmap bm = BitmapFactory.decodeStream(in);	
					WallpaperManager manager = WallpaperManager.getInstance(cw.getBaseContext());
					
					manager.setBitmap(bm);
				}
				
				if (second_node_tag == BACKUP_HAS_LIVE_WALLPAPER) {
					Intent intent = new Intent();
					
					// From Jelly Bean on, the saved component is passed to the system
					// change-wallpaper screen. Older versions can only open the chooser, and the
					// stored names are not read.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
						String packageName = (String) in.readObject();
						String serviceName = (String) in.readObject();
						intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
								new ComponentName(packageName, serviceName));
					} else {
						intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
					}
					
					// Launched through AppSettings.mainActivity, so that activity must be set when
					// restore runs.
					AppSettings.mainActivity.startActivityForResult(intent, 0);
				}
			} catch (EOFException e) {
				Log.d(TAG, "No wallpaper data found.");
			}
			
			// The wallpaper is handled before any setting is written; the rows read earlier are
			// applied only after the file is closed.
			in.close();
			
			// clear existing data before restore
			clearExistingData(cw);
			
			restoreData(cw, data);
			return true;
		} catch (Exception e) {
			// Failures are logged and rethrown so the caller sees them; the method never returns
			// false.
			Log.e(TAG, "Failed to restore data from " + filename, e);
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}
}
