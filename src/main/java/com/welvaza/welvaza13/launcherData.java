/*
 * Backs up the launcher's home-screen favorites table from its content provider to a private file,
 * and writes it back on restore. backup calls checkFavData, which finds the provider through
 * verifyFavURI and copies each cursor row into thisLauncher. writeBackupFav then serializes that
 * list through an MD5 digest stream and adds the digest to Signatures. restore reads the file back
 * into thisLauncher, dropping widget rows, and stops the launcher process. It then deletes the
 * non-widget rows while marking widget cells in widgetMap, and writes the items back.
 * FAV_URI_WORKING is shared state: the verify methods set it, and every query uses it.
 */
package com.welvaza.welvaza13;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class launcherData extends DataSerializer {

	static final int ITEM_TYPE_APPWIDGET = 4;
	
	public static String FAV_URI_0 = "content://settings/favorites";
	public static String FAV_URI_1 = "content://com.android.launcher2.settings/favorites";
	public static String FAV_URI_2 = "content://com.android.launcher.settings/favorites";
	public static String FAV_URI_3 = "content://com.sec.android.app.twlauncher.settings/favorites";

	/**
	 * Cells covered by widgets still in the provider, indexed [screen][cellX][cellY] with each
	 * index 0 to 9; deleteAllLauncherData rebuilds it and restore reads it.
	 */
	private boolean widgetMap[][][];
	/**
	 * Rows taken from the provider by checkFavData, or read from the backup file by
	 * readRestoreFav, which first swaps in a fresh list.
	 */
	ArrayList<launcherItem> thisLauncher = new ArrayList<launcherItem>();
	/**
	 * Set when the provider query throws inside checkFavData; backup then returns false without
	 * writing a file.
	 */
	private boolean favReadFailed = false;
	/**
	 * Starting value only; verifyFavURI, verifyFavWritableURI and verifyFavURI_old overwrite it
	 * from the installed provider.
	 */
	public String FAV_URI_WORKING = FAV_URI_1;
	/**
	 * Read once per instance; restore and verifyFavURI_old branch on it.
	 */
	Integer			currentVersion = android.os.Build.VERSION.SDK_INT;

	@Override
	public int  getBackupItem(){
		return 15;
	}
	
	@Override
	public boolean backup(ContextWrapper cfg ){
		checkFavData(cfg);
		if (favReadFailed)
			return false;
		return writeBackupFav(cfg );
	}
	/**
	 * File layout: int 1, item count, then per item 18 fields in a fixed order. readRestoreFav
	 * must read the same types in exactly this order or every later field shifts.
	 */
	private boolean writeBackupFav(ContextWrapper cfg ){
		MessageDigest		md5;
		String 				filename;
		filename = getDataFilename();
		ObjectOutputStream 	oos = null;
		DigestOutputStream dios = null;

		try{

			MD5Utils md5UtilOut	= new MD5Utils();
			md5				    = md5UtilOut.getMD5();

			// Every byte the ObjectOutputStream emits passes through the digest, its stream header
			// included, so the signature covers the whole file. Mode 0 is private and truncates an
			// existing file.
			dios = new DigestOutputStream(cfg.openFileOutput(filename,0), md5);
			oos = new ObjectOutputStream(dios);

			// Format version; readRestoreFav reads and discards it.
			oos.writeInt(1);
			int numLauncherItems= thisLauncher.size();

			oos.writeInt(numLauncherItems);
			if(thisLauncher!=null && thisLauncher.size() >0)
			for (int i=0;i<thisLauncher.size();i++)
			{
				oos.writeInt(thisLauncher.get(i)._id);
				// writeUTF throws on a null string, so each string field must be non-null. It also
				// throws when the encoded form exceeds 65535 bytes; either failure lands in the
				// catch and returns false.
				oos.writeUTF(thisLauncher.get(i).title);
				oos.writeUTF(thisLauncher.get(i).intent);
				oos.writeInt(thisLauncher.get(i).container);
				oos.writeInt(thisLauncher.get(i).screen);
				oos.writeInt(thisLauncher.get(i).cellX);
				oos.writeInt(thisLauncher.get(i).cellY);
				oos.writeInt(thisLauncher.get(i).spanX);
				oos.writeInt(thisLauncher.get(i).spanY);
				oos.writeInt(thisLauncher.get(i).itemType);
				oos.writeInt(thisLauncher.get(i).appWidgetId);
				oos.writeInt(thisLauncher.get(i).isShortcut);
				oos.writeInt(thisLauncher.get(i).iconType);
				oos.writeUTF(thisLauncher.get(i).iconPackage);
				oos.writeUTF(thisLauncher.get(i).iconResource);
				oos.writeUTF(thisLauncher.get(i).icon);
				oos.writeUTF(thisLauncher.get(i).uri);
				oos.writeInt(thisLauncher.get(i).displayMode);
			}

			// Push remaining data to output
			oos.flush();
			// Closing first pushes all buffered bytes through the digest stream, so digest() below
			// hashes the complete file.
			oos.close();
			byte[] signature = md5.digest();

			// Appended to the inherited Signatures collection only after a fully written file.
			Signatures.add(signature);

			return true;

		}catch ( Exception e ){
			Log.e("launcherData", "Failed to backup " + e.toString());
		} finally {
			// Always clean up to make sure the stream is closed.
			try {
				// A second close after success is allowed; an IOException here is ignored so the
				// return value decided above stands.
				if (oos != null )
					oos.close();
			} catch (IOException ioe){
				// Silent
			} catch (Exception e) {
				Log.e("launcherData", "Failed to write " + e.toString());
			}
		}

		return false;
	}
	private void resetArrayListFav()
	{
		thisLauncher = new ArrayList<launcherItem>();
	}
	/**
	 * Reads the layout written by writeBackupFav field for field. An item count larger than the
	 * stored items ends in EOFException. Every exception is logged and rethrown, so restore stops
	 * before it changes the provider.
	 */
	private void readRestoreFav(ContextWrapper cfg, String filename ) throws Exception
	{
		ObjectInputStream ois = null;
		Log.d("launcherData", "== Restore app data from "+filename);
		resetArrayListFav();
			try {
				ois = new ObjectInputStream(cfg.openFileInput(filename) );

				if (ois != null )
				{
					@SuppressWarnings("unused")
					int version = 0;
					// Read only to move past the version int.
					version = ois.readInt();
					int numLauncherItems = ois.readInt();
					for ( int n=0;n<numLauncherItems;n++){
						launcherItem isNewLauncher = new launcherItem();
						isNewLauncher._id = ois.readInt();
						isNewLauncher.title = ois.readUTF();
						isNewLauncher.intent = ois.readUTF();
						isNewLauncher.container = ois.readInt();
						isNewLauncher.screen = ois.readInt();
						isNewLauncher.cellX = ois.readInt();
						isNewLauncher.cellY = ois.readInt();
						isNewLauncher.spanX = ois.readInt();
						isNewLauncher.spanY= ois.readInt();
						isNewLauncher.itemType = ois.readInt();
						isNewLauncher.appWidgetId = ois.readInt();
						isNewLauncher.isShortcut = ois.readInt();
						isNewLauncher.iconType = ois.readInt();
						isNewLauncher.iconPackage = ois.readUTF();
						isNewLauncher.iconResource= ois.readUTF();
						isNewLauncher.icon= ois.readUTF();
						isNewLauncher.uri= ois.readUTF();
						isNewLauncher.displayMode = ois.readInt();
						// Widget rows are not restored, because deleteAllLauncherData leaves the
						// provider's widget rows in place.
						if (isNewLauncher.itemType != ITEM_TYPE_APPWIDGET)
							thisLauncher.add(isNewLauncher);
						}
					Log.d("launcherData", "thisLauncher: "+ thisLauncher.toString() );
				}

				ois.close();

			}catch ( EOFException eofe )
			{
				Log.d("launcherData", "readRestoreFav" + filename, eofe);

				if ( ois != null ) ois.close();
				throw eofe;
			}catch ( Exception e ){
				Log.e("launcherData", "readRestoreFav " + filename, e);
				throw e;

			} finally {
				try {
					if ( ois != null ) ois.close();
				} catch ( IOException ioe ){
					throw ioe;
				}
			}

	}
	/**
	 * Resolves the provider from its read permission, then appends one launcherItem per row. Null
	 * title, intent, icon and uri become "" so writeUTF can accept them. Columns read through
	 * getColumnIndex without an index check must exist. A missing one or any other exception sets
	 * favReadFailed; rows already appended stay in the list.
	 */
	public void checkFavData(ContextWrapper cfg) {

		favReadFailed = false;
		this.verifyFavURI(cfg);

		Cursor curLauncher = null;
		try {

		curLauncher = cfg.getContentResolver().query(Uri.parse(FAV_URI_WORKING), null, null, null, null);

		while (curLauncher != null && curLauncher.moveToNext()) {
			launcherItem newLauncher = new launcherItem();
			newLauncher._id = curLauncher.getInt(curLauncher.getColumnIndex("_id"));

			if (curLauncher.getString(curLauncher.getColumnIndex("title")) != null)
				newLauncher.title = curLauncher.getString(curLauncher.getColumnIndex("title"));
			else
				newLauncher.title = "";

			if (curLauncher.getString(curLauncher.getColumnIndex("intent")) != null)
				newLauncher.intent = curLauncher.getString(curLauncher.getColumnIndex("intent"));
			else
				newLauncher.intent = "";

			newLauncher.container = curLauncher.getInt(curLauncher.getColumnIndex("container"));
			newLauncher.screen = curLauncher.getInt(curLauncher.getColumnIndex("screen"));
			newLauncher.cellX = curLauncher.getInt(curLauncher.getColumnIndex("cellX"));
			newLauncher.cellY = curLauncher.getInt(curLauncher.getColumnIndex("cellY"));
			newLauncher.spanX = curLauncher.getInt(curLauncher.getColumnIndex("spanX"));
			newLauncher.spanY = curLauncher.getInt(curLauncher.getColumnIndex("spanY"));

			// Left at the launcherItem default when the column holds NULL; appWidgetId below is
			// treated the same way.
			if ( !curLauncher.isNull(curLauncher.getColumnIndex("itemType")))
				newLauncher.itemType = curLauncher.getInt(curLauncher.getColumnIndex("itemType"));

			if ( !curLauncher.isNull(curLauncher.getColumnIndex("appWidgetId")))
				newLauncher.appWidgetId = curLauncher.getInt(curLauncher.getColumnIndex("appWidgetId"));

			int itemType=newLauncher.itemType;

			// isShortcut, uri and displayMode are checked for an index of at least 0 because
			// getColumnIndex returns -1 when the provider lacks the column.
			int idxShortcut = curLauncher.getColumnIndex("isShortcut");
			if ( idxShortcut >= 0 && !curLauncher.isNull(idxShortcut))
				newLauncher.isShortcut = curLauncher.getInt(idxShortcut);

			newLauncher.iconType = curLauncher.getInt(curLauncher.getColumnIndex("iconType"));

			if ( !curLauncher.isNull(curLauncher.getColumnIndex("iconPackage")))
				newLauncher.iconPackage = curLauncher.getString(curLauncher.getColumnIndex("iconPackage"));

			if ( !curLauncher.isNull(curLauncher.getColumnIndex("iconResource")))
				newLauncher.iconResource = curLauncher.getString(curLauncher.getColumnIndex("iconResource"));

			if ( !curLauncher.isNull(curLauncher.getColumnIndex("icon"))) {
				// The icon blob is kept as a String so it can go through writeUTF. ISO-8859-1 maps
				// each byte to one char, so restore's getBytes("ISO-8859-1") gives the same bytes.
				newLauncher.icon = new String(curLauncher.getBlob(curLauncher.getColumnIndex("icon")), "ISO-8859-1");
			} else
				newLauncher.icon = "";

			int idxUri = curLauncher.getColumnIndex("uri");
			if ( idxUri >= 0 && !curLauncher.isNull(idxUri)) {
				newLauncher.uri = curLauncher.getString(idxUri);
			} else
				newLauncher.uri = "";

			int idxDisplay = curLauncher.getColumnIndex("displayMode");
			if (idxDisplay >= 0)
				newLauncher.displayMode = curLauncher.getInt(idxDisplay);

			thisLauncher.add(newLauncher);

		}

		// Closed here on success; finally closes only a cursor still open after an exception.
		curLauncher.close();

		} catch (Exception e) {
			Log.d("launcherData", "fail to open " + FAV_URI_WORKING + e.toString());
			favReadFailed = true;
		} finally {
			if (curLauncher != null && !curLauncher.isClosed())
				curLauncher.close();
		}
		return;
	}
	@Override
	public boolean restore(ContextWrapper cfg) throws Exception{
		// The backup file is read first, so a file that fails to read leaves the launcher as it is.
		readRestoreFav(cfg,getDataFilename());

		// Stops the process that owns the provider before its table is changed; the same call runs
		// again after the rewrite.
		restartService(cfg);

		// deleteAllLauncherData builds widgetMap, which the SDK 13+ path reads.
		deleteAllLauncherData(cfg);

		try{
			// Below SDK level 13 each item is inserted directly, then the new row's _id is set to
			// the backup's _id. A null insert result is logged and that item is skipped.
			if ( currentVersion < 13  ) {

				for (int i=0;i<thisLauncher.size();i++)
				{
					ContentValues value = new ContentValues();
					value.put("title", thisLauncher.get(i).title);
					value.put("intent", thisLauncher.get(i).intent);
					value.put("container", thisLauncher.get(i).container);
					value.put("screen", thisLauncher.get(i).screen);
					value.put("cellX", thisLauncher.get(i).cellX);
					value.put("cellY", thisLauncher.get(i).cellY);
					value.put("spanX", thisLauncher.get(i).spanX);
					value.put("spanY", thisLauncher.get(i).spanY);
					value.put("itemType", thisLauncher.get(i).itemType);
					value.put("appWidgetId", thisLauncher.get(i).appWidgetId);
					value.put("isShortcut", thisLauncher.get(i).isShortcut);
					value.put("iconType", thisLauncher.get(i).iconType);
					value.put("iconPackage", thisLauncher.get(i).iconPackage);
					value.put("iconResource", thisLauncher.get(i).iconResource);
					value.put("icon", thisLauncher.get(i).icon.getBytes("ISO-8859-1"));
					value.put("uri", thisLauncher.get(i).uri);
					value.put("displayMode", thisLauncher.get(i).displayMode);

					Uri launcherTableUri = cfg.getContentResolver().insert(Uri.parse(FAV_URI_WORKING), value);
					Log.d("launcherData","Inserted row "+launcherTableUri);
					if (launcherTableUri != null) {
						// Cleared so the update changes only _id on the row just inserted.
						value.clear();
						value.put("_id", thisLauncher.get(i)._id);
						int result = cfg.getContentResolver().update(launcherTableUri, value, null, null);
						if (result == 0) {
							Log.e("launcherData","update id failed: " + value.get("_id"));
						}
					} else {
						Log.e("launcherData","Inserted row failed"+launcherTableUri);
					}
				}
				return true;
			}

			// Workspace items (container <= 0) whose cell lies under a kept widget are deferred to
			// poorGuys. Example: a widget at screen 1, cell (0,0), span 2x2 marks
			// (0,0),(0,1),(1,0),(1,1), so an item at screen 1, cellX 1, cellY 0 is deferred. The
			// rest are requested by INSTALL_SHORTCUT broadcasts, and maxID records the highest
			// backup _id.
			ArrayList<launcherItem> poorGuys = new ArrayList<launcherItem>();
			int maxID = 0;
			for (int i=0;i<thisLauncher.size();i++)
			{
				maxID = Math.max(maxID, thisLauncher.get(i)._id);
				if ( thisLauncher.get(i).container <= 0 && widgetMap[thisLauncher.get(i).screen][thisLauncher.get(i).cellX][thisLauncher.get(i).cellY] )
				{
					poorGuys.add(thisLauncher.get(i));
				}
				else
				{
					// A placeholder target. The broadcast only makes the launcher create a row,
					// and the pairing loop below overwrites that row with the backed-up fields.
					Intent shortcutIntent = new Intent();
					shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					shortcutIntent.addCategory(Intent.ACTION_PICK_ACTIVITY);

					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, thisLauncher.get(i).title);
					Log.d("launcherData","Inserted row "+thisLauncher.get(i).title);
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, thisLauncher.get(i).iconResource);

					intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					cfg.getBaseContext().sendBroadcast(intent);
				}
			}
			// thisLauncher now holds only the broadcast items, so its size is the number of rows
			// to wait for.
			thisLauncher.removeAll(poorGuys);
			Uri deleteUri = Uri.parse(FAV_URI_WORKING);
			String selection = "itemType<>?";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = Integer.toString(ITEM_TYPE_APPWIDGET);
			Cursor cur2 = cfg.getContentResolver().query(deleteUri,null,selection,selectionArgs,null);
			// Polls up to 600 times at 100 ms, about 60 seconds, until the count of non-widget
			// rows equals the number of broadcasts sent.
			for (int i=0;i<600 && cur2.getCount() != thisLauncher.size();i++)
			{
				cur2.close();
				Thread.sleep(100);
				cur2 = cfg.getContentResolver().query(deleteUri,null,selection,selectionArgs,null);
			}
			cur2.close();
			// Moves every row's _id up by maxID, highest id first. Each row then lands above every
			// id still in the table, so no update hits an existing id. Example: maxID 40 with rows
			// 3,2,1 gives 43,42,41, which leaves ids 1 to 40 free for the backup values written
			// next.
			Cursor cur = cfg.getContentResolver().query(deleteUri,null,null,null,"_id DESC");
			while ( cur != null && cur.moveToNext() )
			{
				ContentValues value = new ContentValues();
				// Column 0 is taken as the row id.
				String str = cur.getString(0);
				value.put("_id", Integer.parseInt(str) + maxID );
				String uri = FAV_URI_WORKING+"/"+str;
				cfg.getContentResolver().update(Uri.parse(uri), value, null, null);
			}
			cur.close();
			// Pairs non-widget rows in provider order with thisLauncher in list order, overwriting
			// each row with the backup fields including the original _id. cntIn grows by the
			// update count, so an update that changes 0 rows retries the same item on the next
			// row.
			cur2 = cfg.getContentResolver().query(deleteUri,null,selection,selectionArgs,null);
			int cntIn = 0;
			while ( cur2 != null && cur2.moveToNext() && cntIn < thisLauncher.size())
			{
				ContentValues value = new ContentValues();

				value.put("_id", thisLauncher.get(cntIn)._id);
				value.put("title", thisLauncher.get(cntIn).title);
				value.put("intent", thisLauncher.get(cntIn).intent);
				value.put("container", thisLauncher.get(cntIn).container);
				value.put("screen", thisLauncher.get(cntIn).screen);
				value.put("cellX", thisLauncher.get(cntIn).cellX);
				value.put("cellY", thisLauncher.get(cntIn).cellY);
				value.put("spanX", thisLauncher.get(cntIn).spanX);
				value.put("spanY", thisLauncher.get(cntIn).spanY);
				value.put("itemType", thisLauncher.get(cntIn).itemType);
				value.put("appWidgetId", thisLauncher.get(cntIn).appWidgetId);
				value.put("iconType", thisLauncher.get(cntIn).iconType);
				value.put("iconPackage", thisLauncher.get(cntIn).iconPackage);
				value.put("iconResource", thisLauncher.get(cntIn).iconResource);
			    value.put("icon", thisLauncher.get(cntIn).icon.getBytes("ISO-8859-1"));

				// isShortcut, uri and displayMode are written only below SDK level 16.
				if ( android.os.Build.VERSION.SDK_INT < 16 ){
					value.put("isShortcut", thisLauncher.get(cntIn).isShortcut);
					value.put("uri", thisLauncher.get(cntIn).uri);
					value.put("displayMode", thisLauncher.get(cntIn).displayMode);
				}

				String str = cur2.getString(0);
				String uri = FAV_URI_WORKING+"/"+str;
				cntIn += cfg.getContentResolver().update(Uri.parse(uri), value, null, null);

			}
			cur2.close();

			// Deferred items go one at a time. Each is broadcast under the name title+_id, which
			// the lookup below searches for. The loop polls up to 300 times at 100 ms for a row
			// with that title, then overwrites it with the backup fields, which puts back the real
			// title. screen and cell are not written, so the position the launcher chose stays.
			for (launcherItem l :poorGuys)
			{
				Intent shortcutIntent = new Intent();
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				shortcutIntent.addCategory(Intent.ACTION_PICK_ACTIVITY);

				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, l.title+l._id);
				Log.d("launcherData","Inserted row "+l.title);
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, l.iconResource);

				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				cfg.getBaseContext().sendBroadcast(intent);
				cur = cfg.getContentResolver().query(deleteUri,null,"title=?",new String[]{l.title+l._id},null);
				boolean homeFull = false;
				for (int i=0;i<300;i++)
				{
					if (cur.getCount() == 0)
					{
						homeFull = true;
						Thread.sleep(100);
						cur.close();
						cur = cfg.getContentResolver().query(deleteUri,null,"title=?",new String[]{l.title+l._id},null);
					}
					else
					{
						cur.moveToFirst();
						String str = cur.getString(0);
						cur.close();
						homeFull = false;
						ContentValues value = new ContentValues();
						value.put("_id", l._id);
						value.put("title", l.title);
						value.put("intent", l.intent);
						value.put("container", l.container);
						value.put("itemType", l.itemType);
						value.put("appWidgetId", l.appWidgetId);
						value.put("iconType", l.iconType);
						value.put("iconPackage", l.iconPackage);
						value.put("iconResource", l.iconResource);
						value.put("icon", l.icon.getBytes("ISO-8859-1"));

						if ( android.os.Build.VERSION.SDK_INT < 16 ){
							value.put("isShortcut", l.isShortcut);
							value.put("uri", l.uri);
							value.put("displayMode", l.displayMode);
						}

						String uri = FAV_URI_WORKING+"/"+str;
						cfg.getContentResolver().update(Uri.parse(uri), value, null, null);
						break;
					}
				}
				// No row appeared within the polling limit, so the remaining deferred items are
				// not sent.
				if (homeFull) {
					cur.close();
					break;
				}
			}
			restartService(cfg);
		} catch (SQLException e) {
			Log.e("launcherData", "fail to open insert " + FAV_URI_WORKING + e.toString());
			throw e;
	}

		return true;
	}
	/**
	 * Kills the background processes of the package owning the launcher provider. It then checks
	 * the running processes every 100 ms, up to 6000 times (about 600 seconds), killing again
	 * whenever the process is still listed, and returns once it is gone. An interrupt during the
	 * wait is rethrown.
	 */
	private void restartService(ContextWrapper cfg) throws Exception {

		ActivityManager am = (ActivityManager) cfg.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ProviderInfo pi = getProviderInfoFromPermission(cfg, READ_SETTINGS);
		am.killBackgroundProcesses(pi.packageName);

		for ( int i = 0; i < 100 * 60; i++) {
			List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
			boolean foundProcess = false;

			for (ActivityManager.RunningAppProcessInfo info: pids)
			{
				if (info.processName.equals(pi.packageName)) {
					am.killBackgroundProcesses(pi.packageName);
					foundProcess = true;

					break;
				}
			}
			if (foundProcess == false) {
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	/**
	 * No fixed URI; the favorites URI is resolved at run time from the installed provider.
	 */
	@Override
	Uri getContentURI()
	{
			return null;
	}
	@Override
	public String getDataFilename()
	{
		// Private file name used by both writeBackupFav and readRestoreFav.
		return "launcher.data";
	}
	/**
	 * Tries FAV_URI_1, then FAV_URI_2, FAV_URI_3 and FAV_URI_0, moving to the next when a query or
	 * getCount throws. getCount() >= 0 holds for any returned cursor, so the first URI that
	 * answers is kept. On SDK 9 or 10, FAV_URI_3 replaces FAV_URI_1 when it also answers. The last
	 * attempt has no catch, so its exception propagates.
	 */
	public String verifyFavURI_old(ContextWrapper cfg)
	{
		try {
			Cursor cur = cfg.getContentResolver().query(Uri.parse(FAV_URI_1), null, null, null, null);
			if ( cur.getCount() >= 0 ) {
				FAV_URI_WORKING = FAV_URI_1;
				if ( currentVersion == 9 || currentVersion == 10) {
					cur.close();
					cur = cfg.getContentResolver().query(Uri.parse(FAV_URI_3), null, null, null, null);
					if ( cur.getCount() >= 0 ) {
						FAV_URI_WORKING = FAV_URI_3;
					}
				}
			}
			cur.close();
		} catch (Exception e) {
			try {
				Cursor cur = cfg.getContentResolver().query(Uri.parse(FAV_URI_2), null, null, null, null);
				if ( cur.getCount() >= 0 )
					FAV_URI_WORKING = FAV_URI_2;
				cur.close();
			} catch (Exception e1) {
				try {
					Cursor cur = cfg.getContentResolver().query(Uri.parse(FAV_URI_3), null, null, null, null);
					if ( cur.getCount() >= 0 )
						FAV_URI_WORKING = FAV_URI_3;
					cur.close();
				} catch (Exception e2) {
					Cursor cur = cfg.getContentResolver().query(Uri.parse(FAV_URI_0), null, null, null, null);
					if ( cur.getCount() >= 0 )
						FAV_URI_WORKING = FAV_URI_0;
					cur.close();
				}
			}
		}

		return FAV_URI_WORKING;
	}
	/**
	 * Builds a fresh 10x10x10 widgetMap and switches FAV_URI_WORKING to the writable provider. It
	 * then deletes every non-widget row by its id URI, recording the cells of each widget row.
	 * Returns the number of deleted rows; an SQLException is only logged, so restore carries on.
	 */
	private int deleteAllLauncherData(ContextWrapper cfg) {
		int delCount = 0;
		int dim[] = {10, 10, 10};
		widgetMap = (boolean[][][])Array.newInstance(boolean.class, dim);
		for (int i = 0; i < 10; ++i) {
			 for (int j = 0; j < 10; ++j) {
				for (int k = 0; k < 10; ++k) {
					widgetMap[i][j][k] = false;
				}
			}
		}


		try {

			verifyFavWritableURI(cfg);
			Uri deleteUri = Uri.parse(FAV_URI_WORKING);
			Cursor cur = cfg.getContentResolver().query(deleteUri, null, null, null, null);
			// Checked before moveToFirst so an empty table skips the do/while.
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					String str = cur.getString(0);
					if ( cur.getInt(cur.getColumnIndex("itemType")) == ITEM_TYPE_APPWIDGET )
					{
						int screen = cur.getInt(cur.getColumnIndex("screen"));
						int cellX = cur.getInt(cur.getColumnIndex("cellX"));
						int cellY = cur.getInt(cur.getColumnIndex("cellY"));
						int spanX = cur.getInt(cur.getColumnIndex("spanX"));
						int spanY = cur.getInt(cur.getColumnIndex("spanY"));

						// Marks every cell the widget spans. Example: cellX 2 with spanX 3 marks x
						// = 2, 3 and 4.
						for (int x = cellX; x < cellX + spanX; ++x) {
							for (int y = cellY; y < cellY +spanY; ++y) {
								widgetMap[screen][x][y] = true;
							}
						}
						// In a do/while, continue jumps to the moveToNext condition, so widget
						// rows are skipped without stopping the loop.
						continue;
					}
					String uri = FAV_URI_WORKING + "/" + str;
					delCount +=cfg.getContentResolver().delete(Uri.parse(uri), null, null);

				} while (cur.moveToNext());
			}
			cur.close();
		} catch (SQLException e) {
			Log.d("launcherData", "fail to open delete " + FAV_URI_WORKING + e.toString());
		}
		return delCount;
	}
	/**
	 * Builds the favorites URI from the authority of the provider guarded by the read permission.
	 */
	public String verifyFavURI(ContextWrapper cfg)
	{
		ProviderInfo p = getProviderInfoFromPermission(cfg,READ_SETTINGS);

		FAV_URI_WORKING = "content://" + p.authority + "/favorites";
		return FAV_URI_WORKING;
	}
	/**
	 * Same as verifyFavURI, but matches the write permission; deleteAllLauncherData uses it before
	 * deleting.
	 */
	public String verifyFavWritableURI(ContextWrapper cfg)
	{
		ProviderInfo p = getProviderInfoFromPermission(cfg, WRITE_SETTINGS);

		FAV_URI_WORKING = "content://" + p.authority + "/favorites";
		return FAV_URI_WORKING;
	}
	/**
	 * Scans the providers of all installed packages and returns the first whose read or write
	 * permission equals the given string, or null if none does. On one manufacturer's devices a
	 * fixed write-settings permission replaces the argument, even when the read permission was
	 * asked for.
	 */
	static ProviderInfo getProviderInfoFromPermission(Context context, String permission) {
		//HUAWEI Special Case
		if (Build.MANUFACTURER.contains("HUAWEI")) {
			permission = "com.huawei.android.launcher.permission.WRITE_SETTINGS";
		}
		if (permission == null) {
			return null;
		}

		final PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packs != null) {
			for (PackageInfo pack : packs) {
				ProviderInfo[] providers = pack.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
							return provider;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Ignores signaturesDelta: deletes every non-widget favorite, then restarts the launcher,
	 * printing any failure of the restart.
	 */
	@Override
	public void wipeData(ContextWrapper cfg, Vector<DSFileInfo> signaturesDelta)
	{
		deleteAllLauncherData(cfg);
		try {
			restartService(cfg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Permission strings used to find the launcher's provider; reading resolves through
	 * READ_SETTINGS and deleting through WRITE_SETTINGS.
	 */
	private static final String WRITE_SETTINGS = "com.android.launcher.permission.WRITE_SETTINGS";
	private static final String READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";
}
