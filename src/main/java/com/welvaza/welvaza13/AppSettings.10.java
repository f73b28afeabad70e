package com.welvaza.welvaza13;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import com.welvaza.welvaza13.data.model.QuotaInfo;

import ds.api.RestoreReason_List;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Global setting information, including global constants, global variables.
 * Control the database operation. 
 *
 */
public class AppSettings {
	/**
	 * Also the layout of EV_TIME text; see the lexical comparison in getUnsendEventLogs.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static final int[] BACKUP_ITEMS_WIPEABLE = {3, 7, 8, 13, 10};

	public static String CLIENT_INFO_COMPUTER_NAME;

	public static int IN_SYNC;
	public static int NOT_IN_SYNC;
	
	public static String IP_ADDRESS;
	public static Vector<String> PRIMARY_IP_ADDRESSES;
	public static int currentIPIndex;

	/**
	 * get unsent restore reasons
	 *
	 * @return
	 */
	public static Vector<RestoreReason_List> getUnsentRestoreReasons() {
		Vector<RestoreReason_List> vec = new Vector<RestoreReason_List>();
		String select = new String();
		try {
			openDataBase();
			dataBase.beginTransaction();
			select = "select ACT_ID,BACKUP_TYPE,ERRORS,FILES_RESTORED,FILES_TOTAL,FLAGS,LICENSE_TYPE,REASON,RESTORE_TYPE,STATUS,REQ_ID,WARNINGS," +
					"FINISH_TIME,NATIVE_RESTORED,NATIVE_TOTAL,PROTECTED_RESTORED,PROTECTED_TOTAL,START_TIME,STREAM_RESTORED,SET_NAME,SHARE from RESTORE_REASON where STATUS <> 4;";
			Cursor cur = dataBase.rawQuery(select, null);
			RestoreReason_List rr = null;
			// On any exception, the rows added so far are still returned, and the transaction ends
			// without being marked successful.
			while (cur != null && cur.moveToNext()) {
				//insert values.
				rr = new RestoreReason_List();
				rr.ActivityID = cur.getLong(0);
				rr.BackupType = cur.getLong(1);
				rr.Error = cur.getLong(2);
                rr.ProtNumRestored = cur.getLong(3);
                rr.ProtNumTotal = cur.getLong(4);
				rr.Flags = cur.getLong(5);
				rr.LicenseType = cur.getLong(6);
				rr.ReasonID = cur.getLong(7);
				rr.RestoreType = cur.getLong(8);
				rr.Status = cur.getLong(9);
				rr.ReqID = cur.getLong(10);
				rr.Warnings = cur.getLong(11);
				// Stored times are seconds, and Date needs milliseconds, so 90 becomes 90000.
				rr.EndTime = new Date(cur.getLong(12)*1000);
				// These columns are read as float and truncated. Whole numbers above 16,777,216
				// may not come back exact.
				rr.NativeNumRestored = (long)cur.getFloat(13);
				rr.NativeNumTotal = (long)cur.getFloat(14);
				rr.ProtSizeRestored = (long)cur.getFloat(15);
				rr.ProtNumTotal = (long)cur.getFloat(16);
				rr.StartTime = new Date(cur.getLong(17)*1000);
				rr.StreamSizeRestored = (long)cur.getFloat(18);
				rr.BackupSetName = cur.getString(19);
				rr.Share = cur.getString(20);
				vec.add(rr);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to getRestoreReasons " + select + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to getRestoreReasons " + select + e.toString());
		} finally {
			try {
				if (dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			} catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}

		return vec;
	}

	/**
	 * This function get the event logs which is later than the latest send event log time.
	 *
	 * @return
	 */
	public static Vector<DSEventLog> getUnsendEventLogs() {
		String lastTime = getConfigInfo("LAST_EVENT_SENT");
		// When no send time is stored yet, every log newer than this fixed point is selected.
		if (lastTime.length() == 0)
			lastTime = "2012-12-21 12:00:00";
		// only the logs whose connection log has a system id > 0 are selected
		String select = new String();
		Vector<DSEventLog> vtrEventLog = new Vector<DSEventLog>();
		try {
			openDataBase();
			dataBase.beginTransaction();
			// EV_TIME is compared as text. This matches time order only because both sides use the
			// zero-padded yyyy-MM-dd HH:mm:ss layout, so "2013-01-02 00:00:00" sorts after
			// "2012-12-31 23:59:59".
			select = "SELECT e.EV_TIME,e.TYPE,e.CATEGORY,e.ERROR,e.EV_TEXT,e.EX_LONG,e.EX_TEXT,c.SYSTEM_ID "
					+ "FROM EVENT_LOG e INNER JOIN CONNECTION_LOG c ON "
					+ "e.EX_LONG=c.SESSION_ID "
					+ "WHERE  e.EV_TIME > \'"
					+ escapeSQLString(lastTime)
					+ "\' AND c.SYSTEM_ID>0 ORDER BY e.EV_TIME;";
			Cursor cur = dataBase.rawQuery(select, null);
			while (cur != null && cur.moveToNext()) {
				DSEventLog eventLog = new DSEventLog();
				String strTime = cur.getString(0);
				// A row whose time does not fit dateFormat throws ParseException here. The catch
				// below then returns only the logs read before that row.
				eventLog.EVTime = dateFormat.parse(strTime);
				eventLog.EVTimeStr = strTime;
				eventLog.Type = (short) cur.getInt(1);
				eventLog.Category = (short) cur.getInt(2);
				eventLog.Error = cur.getInt(3);
				eventLog.EVText = cur.getString(4);
				eventLog.EXLong = cur.getInt(5);
				eventLog.EXText = cur.getString(6);
				eventLog.SystemId = cur.getInt(7);
				vtrEventLog.add(eventLog);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to getEventLogs " + select + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to getEventLogs " + select + e.toString());
		} finally {
			try {
				if (dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			} catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}

		return vtrEventLog;
	}

	/**
	 * update Configure Info By key name
	 *
	 * @param strName  key name
	 * @param strValue value
	 */
	public static void updateConfigInfoByName(String strName, String strValue) {
		String select = new String();
		select = "SELECT COUNT(*) FROM DST_CONFIG " + " WHERE CFG_NAME='"
				+ escapeSQLString(strName) + "';";
		// Decides between insert and update. Only the count of rows with this exact name is used.
		int ret = rawQueryNum(select);
		ContentValues values = new ContentValues();
		values.put("CFG_VALUE", strValue);

		//select record Num
		if (ret == 0) {//if there is no record, insert value.
			//calculate the max id value
			select = "SELECT COALESCE(MAX(ID),0)  FROM DST_CONFIG; ";
			ret = rawQueryNum(select);
			values.put("ID", ret + 1);
			values.put("CFG_NAME", strName);
			values.put("DESCRIPTION", strName);
			insertData("DST_CONFIG", values);
		} else {// update
			String where = "CFG_NAME='" + escapeSQLString(strName) + "'";
			updateData("DST_CONFIG", values, where);
		}
	}

	/**
	 * get Configure Info By key name
	 *
	 * @param strName key name
	 * @return value
	 */
	public static String getConfigInfo(String strName) {
		String strValue = new String();
		String strSQL = "SELECT CFG_VALUE  FROM DST_CONFIG WHERE CFG_NAME='"
				+ escapeSQLString(strName) + "'";
		strValue = rawQueryStr(strSQL);
		
		return strValue;
	}

	/**
	 * get index video file list by video provider, add the ID,filename, path, write time etc information
	 *
	 * @param cw context
	 * @return the vector includes video file information
	 */
	public static Vector<BackupData> getVideosFileInfo(ContextWrapper cw) {
		Vector<BackupData> vtrVideoInfo = new Vector<BackupData>();
		BackupData videoInfo = null;

		Cursor c = null;
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		String[] projection = new String[]{
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.VideoColumns.MIME_TYPE,
				MediaStore.Video.Media.DATE_TAKEN};

		c = cw.getContentResolver().query(uri, projection, null, null, null);
                
		if (c.getColumnNames() != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				videoInfo = new BackupData();
				videoInfo.type = 8;
				videoInfo.oriID = c.getLong(0);
				videoInfo.localFilePath = c.getString(1);//file path

				//get file Name
				String[] strPathSplit = videoInfo.localFilePath.split("/");
				if (strPathSplit.length > 0)
					videoInfo.fileName = strPathSplit[strPathSplit.length - 1];
				else
					videoInfo.fileName = videoInfo.localFilePath;

				videoInfo.dirName = Utils.getVideosDirName(videoInfo.localFilePath);

				//save file create time
				videoInfo.writeTime = c.getLong(3);
				vtrVideoInfo.add(videoInfo);
			}
		}
        
		c.close();
		return vtrVideoInfo;
	}

	/**
	 * get index image file list by image provider, add the ID,filename, path, write time etc information
	 *
	 * @param cw context
	 * @return the vector includes image file information
	 */
	public static Vector<BackupData> getImagesFileInfo(ContextWrapper cw) {

		Vector<BackupData> vtrImageInfo = new Vector<BackupData>();
		BackupData imageInfo = null;

		Cursor c = null;
		Cursor c2 = null;
		try {
			//uri
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			//projection
			String[] projection = new String[]{
					MediaStore.Images.Media._ID,   //0
					MediaStore.Images.Media.DATA,  //1
					MediaStore.Images.ImageColumns.MIME_TYPE,// 2
					MediaStore.Images.ImageColumns.DATE_TAKEN  //3
			};

			//thumbnail
			Uri uriThumb = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
			//projection
			String[] projectionThumb = new String[]{
					MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.DATA,
					MediaStore.Images.Thumbnails.KIND};

			String selection = new String("");  //select all images
			c = cw.getContentResolver().query(uri, projection, null, null, null);

			if (c.getColumnNames() != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					imageInfo = new BackupData();
					imageInfo.type = 7;
					imageInfo.oriID = c.getLong(0);
					imageInfo.localFilePath = c.getString(1);//file path

					//file name
					String[] strPathSplit = imageInfo.localFilePath.split("/");
					if (strPathSplit.length > 0)
						imageInfo.fileName = strPathSplit[strPathSplit.length - 1];
					else
						imageInfo.fileName = imageInfo.localFilePath;

					imageInfo.dirName = Utils.getImagesDirName(imageInfo.localFilePath);  //save real Directory Name, for ui display

					//file create time
					imageInfo.writeTime = c.getLong(3);

					// Only the first thumbnail of kind 1 for this image is kept. aclFilePath stays
					// unset when none exists.
					String selectionThumb = "kind=1 AND image_id=" + c.getLong(0);
					c2 = cw.getContentResolver().query(uriThumb, projectionThumb, selectionThumb, null, null);
					if (c2.getCount() > 0) {
						c2.moveToNext();
						imageInfo.aclFilePath = c2.getString(1);
					}
					c2.close();

					vtrImageInfo.add(imageInfo);
				}
			}

			c.close();
		} catch (Exception e) {
			Log.e("getImagesFileInfo", e.toString());  //catch error, close cursor;
			if (c != null)
				c.close();
			if (c2 != null)
				c2.close();
		}

		return vtrImageInfo;
	}
    
    /**
     * update the backup_set unsync status
     */
    public static void updateUnsyncStatus() {
    	String strValue = "STATUS = " + NOT_IN_SYNC;
    	String strCons = "REQ_ID = 1";
    	updateData("BACKUP_SET", strValue, strCons);
    }

	/**
	 * update backup_set sync status when backup finish
	 */
	public static void updateSyncStatus(Date backupTime) {
		String strBackupTime = Utils.transDateTOStr(backupTime);
		// All four time columns get the same value, and only the REQ_ID = 1 row is touched.
		String strValue = " STATUS = " + IN_SYNC + ", SET_UPDATE ='" + strBackupTime + "', LAST_BACKUP ='" + strBackupTime + "'," +
				" LAST_SUCCESS ='" + strBackupTime + "', SYNC_TIME ='" + strBackupTime + "'";
		String strCons = "REQ_ID = 1";
		updateData("BACKUP_SET", strValue, strCons);
	}

	/**
	 * update the backup_set sync status
	 */
	public static void updateSyncStatus() {
		String strValue = "STATUS = " + IN_SYNC;
		String strCons = "REQ_ID = 1";
		updateData("BACKUP_SET", strValue, strCons);
	}

	private static Object objRestoreAmount;
	private static SQLiteDatabase dataBase;
	
	/**
	 * get quota information; by quota ID; query FROM QUOTA
	 * @return
	 */
	public static synchronized com.welvaza.welvaza13.data.model.QuotaInfo getQuotaInfo(int quota_id){
				
		com.welvaza.welvaza13.data.model.QuotaInfo quotaInfo = new com.welvaza.welvaza13.data.model.QuotaInfo();
		String sql = "";
		try {
			openDataBase();
			dataBase.beginTransaction();

			sql = "SELECT QUOTA_ID, USAGE, TOTAL, TOTAL_UNIT, METHOD, FLAG, WARNING_LEVEL1, WARNING_LEVEL2, " +
					"WARNING_LEVEL3, STOP_LEVEL FROM QUOTA WHERE QUOTA_ID = " + quota_id;
						
			Cursor cur = dataBase.rawQuery(sql, null);
			
			// With no matching row, the default-constructed QuotaInfo is returned.
			if (cur != null && cur.moveToNext()) {
				quotaInfo.quotaID = cur.getInt(0);
				quotaInfo.usage = cur.getLong(1);
				quotaInfo.total = cur.getLong(2);
				quotaInfo.totalUnit = cur.getInt(3);
				quotaInfo.method = cur.getInt(4);
				quotaInfo.flag = cur.getInt(5);
				quotaInfo.warningLevel1 = cur.getInt(6);
				quotaInfo.warningLevel2 = cur.getInt(7);
				quotaInfo.warningLevel3 = cur.getInt(8);
				quotaInfo.stopLevel = cur.getInt(9);
			} 
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to getQuotaInfo " + sql + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to getQuotaInfo " + sql + e.toString());
		} finally {
			try {
				if (dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			} catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}

		return quotaInfo;
	}
	
	/**
	 * get all the wipeable backup data, grouped by item type
	 * @return
	 */
	public static synchronized SparseArray<Vector<DSFileInfo>> getWipeData() 
	{
		SparseArray<Vector<DSFileInfo>> wData = new SparseArray<>();

		// One entry per id in BACKUP_ITEMS_WIPEABLE. SparseArray keeps the entries ordered by key,
		// not by the order of that array.
		for (int itemID : AppSettings.BACKUP_ITEMS_WIPEABLE) {
			wData.put(itemID, getFilesListByType(itemID));
		}

		return wData;
	}

	public static void setDeviceName(String deviceName) 
	{
		// Null or empty names are ignored, and the stored name stays as it is.
		if (deviceName != null && deviceName.length() > 0)
		{
			// Clears the table first so only one name row remains.
			deleteData("SERVERS", null);
			// Embedded double quotes are doubled before the value is wrapped in double quotes.
			replaceData("SERVERS", "NET_NODE", "\"" + deviceName.replace("\"", "\"\"") + "\"");
		}
	}

	/**
	 * return device name for backup
	 * @return
	 */
	public static String getDeviceName() 
	{
		String deviceName = rawQueryStr("SELECT NET_NODE FROM SERVERS");
		
		// A stored literal "NULL" counts as unset, as does an empty result.
		if (deviceName.length() == 0 || deviceName.compareTo("NULL") == 0)
			deviceName = CLIENT_INFO_COMPUTER_NAME;

		return deviceName;
	}
	
	// types listed here are stored without compression
	public static int getCompressType(int type)
	{
		int compress = 2;
		
		switch (type) {
		
		case 7:
		case 8:
		case 9:
		case 12:
		case 13:
			compress = 0;
		break;			
		}

		return compress;
	}

	/**
	 * get the restore amount
	 * @return
	 */
	public static long getRestoreAmount() 
	{
		// All reads and writes of restore_amount lock the same object, so an append is not
		// interleaved with a set or a read.
		synchronized (objRestoreAmount) {
			
			long restoreAmount = rawQueryNum("SELECT restore_amount FROM backup_set");
			
			return restoreAmount;
		}
	}
	
	public static void setRestoreAmount(int amount)
	{
		// Negative amounts are ignored. Zero is allowed and resets the total.
		if (amount >= 0)
		{
			synchronized (objRestoreAmount) {
				updateData("BACKUP_SET", "RESTORE_AMOUNT = " + amount, null);
			}
		}
	}
	
	public static void appendRestoreAmount(int amount)
	{
		// Zero and negative amounts are ignored.
		if (amount > 0)
		{
			synchronized (objRestoreAmount) {
				// COALESCE treats a NULL amount as 0, so NULL plus 5 stores 5. With a null
				// condition, every BACKUP_SET row is changed.
				updateData("backup_set", "restore_amount = COALESCE(restore_amount, 0) + " + amount, null);
			}
		}
	}
	
	/**
	 * function for dealing with ' within the backup data 
	 * @param org
	 * @return
	 */
	public static String escapeSQLString(String org)
	{				
		// Doubles single quotes so the value can sit inside a '...' SQL literal: it's becomes
		// it''s. A null argument throws NullPointerException.
		return org.replaceAll("'", "''");
	}
	

	// rebuilds the address list from IP_ADDRESS in a random order
	public static void refreshIPAddressList() {
		// A null IP_ADDRESS throws here. Trailing separators add no entries, but an empty
		// IP_ADDRESS still yields one empty token.
		PRIMARY_IP_ADDRESSES = new Vector<>();
		Random rand = new Random();
		for(String token: IP_ADDRESS.split(";")) {
			// Picks a slot from 0 to size inclusive, so a token can also go at the end. Inserting
			// each token at a random slot yields a random ordering of all tokens. For example,
			// with "a;b", b goes before or after a with equal chance.
			int idx = rand.nextInt(PRIMARY_IP_ADDRESSES.size() + 1);
			PRIMARY_IP_ADDRESSES.add(idx, token);
		}
		// Restarts iteration at the head of the newly shuffled list.
		currentIPIndex = 0;
	}
}
