package com.welvaza.welvaza13;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.welvaza.welvaza13.data.model.DataSelection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Static helpers over the client SQLite database. Each query method opens the shared handle, reads
 * inside a transaction, closes it in finally, logs any error and returns its default.
 */
public class AppSettings {
	
	public static String DB_PATH;
	
	public static String DB_NAME;
	
	/**
	 * Shared handle that every openDataBase call replaces and every query method closes when it
	 * finishes.
	 */
	private static SQLiteDatabase dataBase = null;
	private static Context appContext = null;
	
	// Creates the client database by running the SQL script from the raw resources,
	// statement by statement (lines starting with ";" end a statement, "--" lines are comments).
	private static synchronized void initDataBase(Context context) throws IOException {

		DBHelper oDs = new DBHelper(context);
		dataBase = null;
		BufferedReader in=null;
		try {
			dataBase = oDs.getWritableDatabase();
			dataBase.beginTransaction();			
		    Resources res = context.getResources(); 
		    InputStream iS=res.openRawResource(R.raw.ds_tablet_ini);
			in = new BufferedReader(new InputStreamReader(iS,"UTF8"));
			String line;
		    StringBuilder sql = new StringBuilder();
			while ((line = in.readLine()) != null) {
				if (line.startsWith("--"))
					continue;
				else if (line.startsWith(";")) {
					// Text after the leading ";" on a terminator line is dropped, and a final
					// statement with no ";" line after it is never executed.
					dataBase.execSQL(sql.toString());
					Log.d("AppSettings", "initDataBase()"+sql.toString());
					sql = new StringBuilder("");
				} else
					sql.append(line).append(" ");
			}
			// Reached only if every statement ran, so any failure makes endTransaction roll back
			// the whole script and leaves no partial schema.
			dataBase.setTransactionSuccessful();
			int level = 5;
			String desc = "Created Client database";
			AppSettings.addEventLog(level, desc);
		}
		
		catch (Exception  e) {
		   // Errors are logged and swallowed, so callers cannot tell a failed creation from a
		   // successful one.
		   Log.d("AppSettings", "initDataBase()"+ e.toString());
		}
		finally
		{
			try	{
				if (dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
				if (oDs != null) {
					oDs.close();
				}
			}
			catch (Exception err) {
				Log.d("AppSettings", "initDataBase()ERROR while closing the new database!");
			}
			
			if (in != null)	{
				try	{
					in.close();
				}
				catch (Exception err) 	{
					Log.d("AppSettings", "initDataBase()ERROR while closing the input stream!");
				}
			}
		}
	}

	
	private static synchronized void openDataBase() throws SQLException {
		// With no application context, falls back to opening DB_PATH + DB_NAME directly, so both
		// must be set first.
		if (appContext != null) {
			DBHelper oDs = new DBHelper(appContext);
			dataBase = oDs.getWritableDatabase();
		} else {
			SQLiteDatabase dbTemp = null;
			String dbPathLocal = DB_PATH + DB_NAME;
			dbTemp = SQLiteDatabase.openDatabase(dbPathLocal, null,
					SQLiteDatabase.OPEN_READWRITE);
			dataBase = dbTemp;
		}
	}

	public static boolean isDbExist(Context context) {
		List<String> dbFilesNames = Arrays.asList(context.databaseList());
		if (dbFilesNames.contains(DB_NAME)) {
			return true;
		}
		return false;
	}

	public static boolean shouldBackup(int item) {
		String strSQLSel = new String();
		int recNum = rawQueryNum("SELECT STATUS FROM BACKUP_ITEMS  WHERE ITEM_ID = "
				+ item + ";");
		return (recNum > 0);
	}

	public static void enableBackup(int item, boolean enable) {
		int status = enable ? 1 : 0;
		String strSQLSel = new String();
		int recNum = rawQueryNum("SELECT COUNT(*) FROM BACKUP_ITEMS  WHERE ITEM_ID = "
				+ item + ";");

		if (recNum == 0) {
			String strTable = "BACKUP_ITEMS";
			String strSQLCols = "ITEM_ID,REQ_ID,APPL_ID,DIR_TYPE,FILE_NAME,SUB_DIR,MAX_GEN,STATUS,KEEP_ONLINE,BACKUP_OPTIONS,DISPLAY_NAME";

			// Builds a new row with fixed defaults, e.g. item 4 enabled gives
			// "4,1,1,0,'',0,3,1,0,0,''".
			String strSQLValue = item + "," + 1 + "," + 1 + "," + 0 + "," + "''"
					+ "," + 0 + "," + 3 + "," + status + "," + 0 + "," + 0 + ","
					+ "''";
			insertData(strTable, strSQLCols,strSQLValue);
		} else {
			String strTable = "BACKUP_ITEMS";
			// An existing row only has STATUS changed, and its other columns are kept.
			String strSQLValue = "STATUS = " + status;
			String strSQLCon = "ITEM_ID = " + item;
			updateData(strTable, strSQLValue, strSQLCon);
		}
		
		Log.d("AppSettings", "enableBackup "+item+"="+enable);
	}

	public synchronized static Set<String> shouldBackupApps() {
		Set<String> appsSet = new HashSet<String>();
		String strTemp = new String();
		try {
			openDataBase();
			dataBase.beginTransaction();
			strTemp = "SELECT FILE_NAME FROM BACKUP_SUBITEMS  WHERE ITEM_ID = 9";
			Cursor cur = dataBase.rawQuery(strTemp, null);
			while (cur != null && cur.moveToNext()) {
				appsSet.add(cur.getString(0));
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupApps " + sqle.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to shouldBackupApps " + e.toString());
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
		return appsSet;
	}

	// Returns 0 when none, 1 when all and 2 when only some of the data items are selected.
	public synchronized static int shouldBackupDataState() {
		int state = 0;
		String strTemp = "";
		try {
			openDataBase();
			dataBase.beginTransaction();

			// With groupDataItemTypes {1,2,3} this builds "... ITEM_ID IN (1,2,3);".
			strTemp = "SELECT FILE_NAME FROM BACKUP_ITEMS  WHERE STATUS=1 AND  ITEM_ID IN (";
			int itemId = 0;
			for (int i=0;i < DataSelection.groupDataItemTypes.length;i++) {
				itemId = DataSelection.groupDataItemTypes[i];
				if (i < DataSelection.groupDataItemTypes.length - 1) {
					strTemp += (itemId + ",");
				} else {
					strTemp += itemId;
				}
			}
			strTemp += ");";
			Cursor cur = dataBase.rawQuery(strTemp, null);
			if(cur.getCount()>0){
				// This compares row counts, so "all" assumes one enabled row per item type.
				if(cur.getCount() == DataSelection.groupDataItemTypes.length)
					state = 1;
				else
					state = 2;
			}else{
				state = 0;
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupApps " + sqle.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to shouldBackupApps " + e.toString());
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
		return state;
	}
	
	// Returns 1 when only the SD card root is selected, 2 for any other selection, 0 for none.
	public synchronized static int shouldBackupFilesState(ContextWrapper cw) {
		int state = 0;
		String strTemp = "";
		String temp = "";
		int subCount = 0;
		try {
			openDataBase();
			dataBase.beginTransaction();

			strTemp = "SELECT FILE_NAME FROM BACKUP_SUBITEMS  WHERE ITEM_ID = 10";
			Cursor cur = dataBase.rawQuery(strTemp, null);
			subCount = cur.getCount();
			if(subCount>0)
			{
				cur.moveToFirst();
				temp = cur.getString(0);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupFilesState " + sqle.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to shouldBackupFilesState " + e.toString());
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
		
		// Runs after the database is closed, so the SD card lookup never holds the handle.
		if (subCount > 0) {
			String dirName = SDCardFile
					.getSDCardRootDir(cw);
			// Only the first row is read. State 1 needs exactly one folder equal to the SD root,
			// ignoring case.
			if(subCount==1&&temp.equalsIgnoreCase(dirName))
			{
				state = 1;
			}else
			{
				state = 2;
			}
		} else {
			state = 0;
		}
		return state;
	}

	public synchronized static int shouldBackupMusicState(ContextWrapper cw) {
		int state = 0;
		String strTemp = "";
		try {
			openDataBase();
			dataBase.beginTransaction();

			strTemp = "SELECT FILE_NAME FROM BACKUP_SUBITEMS  WHERE ITEM_ID = 13";
			
			Cursor cur = dataBase.rawQuery(strTemp, null);
			if(cur.getCount()>0){
				int musicCount = MediaFile.getMusicFilesCount(cw);
				// Compares counts only, not which files are stored, so equal counts of different
				// files still give 1.
				if(musicCount==cur.getCount())
					state = 1;
				else
					state = 2;
			}else{
				state = 0;
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupApps " + sqle.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to shouldBackupApps " + e.toString());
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
		return state;
	}
	
	public synchronized static int shouldBackupAppsState() {
		int state = 0;
		String strTemp = "";
		try {
			openDataBase();
			dataBase.beginTransaction();

			strTemp = "SELECT FILE_NAME FROM BACKUP_SUBITEMS  WHERE ITEM_ID = 9";
			
			Cursor cur = dataBase.rawQuery(strTemp, null);
			if(cur.getCount()>0){
				Vector<AppPackage> apps = AppPackage.getUserInstalledApps();
				// As with music, equal counts give 1 even if the stored names differ from the
				// installed apps.
				if(apps.size()==cur.getCount())
					state = 1;
				else
					state = 2;
			}else{
				state = 0;
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupApps " + sqle.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to shouldBackupApps " + e.toString());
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
		return state;
	}

	public static boolean shouldBackupApp(String packageName) {
		String strSQLSel = new String();
		int recNum = rawQueryNum("SELECT COUNT(*) FROM BACKUP_SUBITEMS WHERE ITEM_ID = 9 AND FILE_NAME = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(packageName)));
		return (recNum > 0);
	}

	public static void enableBackupApps(Vector<String> apps) {
		String strTable = "BACKUP_SUBITEMS";
		// Item 9 is enabled even when the list is empty, which leaves it with no sub-items.
		enableBackup(9, true);
		String strDeleteData = "ITEM_ID = 9";
		// Rows are re-inserted only when deleteData returns 1.
		if (deleteData(strTable, strDeleteData) == 1) {
			ContentValues values;
			for (int i = 0; i < apps.size(); i++) {
				values = new ContentValues();
				values.put("ITEM_ID", 9);
				// Sub-items are numbered from 1 in list order.
				values.put("SUBITEM_ID", i + 1);
				values.put("FILE_NAME", apps.get(i));
				values.put("DESCRIPTION", "");
				insertData(strTable, values);
			}
		}
		
	}

	public synchronized static Vector<String> shouldBackupFileExtensions() {
		Vector<String> fileExtSet = new Vector<String>();
		String strTemp = new String();
		try {
			openDataBase();
			dataBase.beginTransaction();
			strTemp = "SELECT FILE_NAME  FROM BACKUP_ITEMS  WHERE ITEM_ID = 10";
			Cursor cur = dataBase.rawQuery(strTemp, null);
			while (cur != null && cur.moveToNext()) {
				// Extensions are stored comma-joined in one column, e.g. "jpg,png" gives
				// ["jpg","png"]. An empty value yields one empty entry, and a null value throws
				// and is caught below.
				String[] arrFileExts = cur.getString(0).split(",");
				for(int i= 0;i<arrFileExts.length;i++)
				{
					fileExtSet.add(arrFileExts[i]);
				}
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings",
					"fail to rawQueryString " + strTemp + sqle.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to transfer the data of db to a datetype"
					+ e.toString());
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
		return fileExtSet;
	}

	public static void enableBackupFileExtensions(Vector<String> fileExts) {
		int status = 0;
		int item = 10;
		String strFileExts = "";
		
		for (int i=0;i < fileExts.size();i++) {
			String fileExt = fileExts.elementAt(i);
			// Leading empty entries leave the string empty, so they drop out, e.g. {"", "png"}
			// gives "png".
			if(strFileExts.length()==0)
				strFileExts = fileExt;
			else
				strFileExts += ("," + fileExt);
		}

		String strSQLSel = new String();
		int recNum = rawQueryNum("SELECT COUNT(*) FROM BACKUP_ITEMS  WHERE ITEM_ID = "
				+ item + ";");
		if (recNum == 0) {
			String strTable = "BACKUP_ITEMS";
			String strSQLCols = "ITEM_ID,REQ_ID,APPL_ID,DIR_TYPE,FILE_NAME,SUB_DIR,MAX_GEN,STATUS,KEEP_ONLINE,BACKUP_OPTIONS,DISPLAY_NAME";
			// Single quotes are doubled so the joined text stays one SQL literal. A new row is
			// inserted with STATUS 0.
			String strSQLValue = item + "," + 1 + "," + 1 + "," + 0 + ","
								+ "'"+String.valueOf(strFileExts).replace("'", "''")+"',"+ 0 + "," + 3 + "," + status + "," + 0 + ","
								+ 0 + ","+ "''";
			insertData(strTable, strSQLCols,strSQLValue);
		} else {
			String strTable = "BACKUP_ITEMS";
			// Updating rewrites only FILE_NAME, so the row's enabled state stays as it was.
			String strSQLValue = "FILE_NAME = '" + String.valueOf(strFileExts).replace("'", "''")+"'";
			String strSQLCon = "ITEM_ID = " + item;
			updateData(strTable, strSQLValue, strSQLCon);
		}
		
	}	
}
