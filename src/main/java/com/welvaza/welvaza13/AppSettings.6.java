package com.welvaza.welvaza13;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvaza.welvaza13.data.model.DSDeltaInfo;
import java.util.Vector;

/**
 * Read-only queries over the backup catalogue tables, whose names carry the suffix from
 * DSApiBackupSet.getTableID(). Every method opens the shared connection, reads inside a
 * transaction and closes it again in finally, so no call leaves it open for the next one.
 */
public class AppSettings {

	/**
	 * Shared by all methods; the methods are synchronized so one call cannot close it while
	 * another is still reading.
	 */
	private static SQLiteDatabase dataBase = null;

	/*
	 * get all the versions between 2 times
	 */
	public static synchronized Vector<Long> getGenList(long lFileId, long afterTime, long beforeTime) 
	{
		String select = new String();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		Vector<Long> vtrGen = new Vector<Long>(); 
									
		try 
		{
			openDataBase();

			dataBase.beginTransaction();				
			select = "SELECT BACKUP_TYPE  FROM " + strBLOGTable + "  WHERE FILE_ID = " + lFileId;
			
			// A bound of 0 means unbounded on that side. BACKUP_TYPE is scaled by 1000 before
			// comparing, so a BACKUP_TYPE of 5 passes an afterTime of 5000 and fails an afterTime
			// of 5001. Both bounds are inclusive.
			if (afterTime != 0)
				select += " AND BACKUP_TYPE*1000 >=" + afterTime;
			
			if (beforeTime != 0)
				select += " AND BACKUP_TYPE*1000 <=" + beforeTime;
				
			select += ";";
			
			Cursor cur = dataBase.rawQuery(select, null);
			while( cur != null &&  cur.moveToNext())
			{
				vtrGen.add(cur.getLong(0));	
			}
			cur.close();		
			dataBase.setTransactionSuccessful();
		} 
		catch (SQLException e) 
		{
			Log.d("AppSettings", "fail to rawQueryString " + select + e.toString());
		}
		catch (Exception e) 
		{
			Log.d("AppSettings", "fail to transfer the data of db to a datetype" + e.toString());
		}
		finally 
		{
			try 
			{
				if (dataBase != null) 
				{
					// Closing here means the next call must reopen through openDataBase(). On any
					// failure the method still returns, with whatever rows were collected before
					// it.
					dataBase.endTransaction();
					dataBase.close();
				}
			} 
			catch (Exception e) 
			{
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		return vtrGen;
	}
	
	/* Returns the IDs of the backup items whose status is 1 */
	public static synchronized Vector<BackupItemsInfo> getEditSelectionList()
	{
		String select = new String();
		Vector<BackupItemsInfo> vItems = new Vector<BackupItemsInfo>();
		
		try
		{
			openDataBase();
			dataBase.beginTransaction();
			
			// Only ItemID is filled in on each returned item.
			select = "SELECT ITEM_ID  FROM BACKUP_ITEMS  WHERE STATUS = 1";
				
			Cursor cur = dataBase.rawQuery(select, null);
			while( cur != null &&  cur.moveToNext())
			{
				BackupItemsInfo item = new BackupItemsInfo();
				item.ItemID = cur.getInt(0);
				
				vItems.add(item);
			}
			cur.close();		
			dataBase.setTransactionSuccessful();
		} 
		catch (SQLException e) 
		{
			Log.d("AppSettings", "fail to rawQueryString " + select + e.toString());
		}
		catch (Exception e) 
		{
			Log.d("AppSettings", "fail to transfer the data of db to a datetype" + e.toString());
		}
		finally 
		{
			try 
			{
				if (dataBase != null) 
				{
					dataBase.endTransaction();
					dataBase.close();
				}
			} 
			catch (Exception e) 
			{
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		return vItems;
	}
	
	/* Get the signature of the latest backup generation of a file */
	public static synchronized byte[] getFileSignature(String strDirName, String strFileName)
	{
		String select = new String();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		byte[] signature = null;
		
		try {
			openDataBase();

			dataBase.beginTransaction();

			select = "SELECT A.DATA_SIGNATURE "
					+ " FROM " + strBLOGTable  + " A,"
					+ strFNAMETable + " B,"
					+ strBDIRTable + " C WHERE A.FILE_ID = B.FILE_ID " 
					+ " AND B.DIR_ID = C.DIR_ID "
					+ " AND A.DATA_SIGNATURE IS NOT NULL "
					+ " AND B.FILE_NAME=?"
					+ " AND C.DIR_NAME=?"
					+ " ORDER BY A.BACKUP_TYPE DESC ;";

			Cursor cur = dataBase.rawQuery(select,
					new String[] { String.valueOf(strFileName), String.valueOf(strDirName) });
			// Rows are sorted by BACKUP_TYPE descending, so only the first row is read: the newest
			// generation that has a signature. The result is null when no generation has one or
			// the query fails.
			if (cur != null && cur.moveToNext()) {
				signature = cur.getBlob(0);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to rawQueryString " + select + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to transfer the data of db to a datetype"	+ e.toString());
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
		return signature;
	}
	
	/* Get delta info of the latest backup generation of a file */
	public static synchronized DSDeltaInfo getDeltaInfo(int nFileID)
	{
		DSDeltaInfo m_deltaInfo = new DSDeltaInfo();
		
		String select = new String();
		String strDeltaTable = "DELTA_" + DSApiBackupSet.getTableID();
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		
		try {
			openDataBase();

			dataBase.beginTransaction();

			// COALESCE turns "no generations" into 0, so a file with no BLOG rows only matches a
			// DELTA row whose BACKUP_TYPE is 0.
			select = "SELECT A.FILE_ID, " 
					+" A.BACKUP_TYPE," 
					+" A.BACKUP_TIME, " 
					+" A.DELTA_LEN, "
					+" A.PREV_GEN, "
					+" A.LAST_MASTER, "
					+" A.DATA "
					+" FROM " + strDeltaTable + " A,"
					+ strFNAMETable + " B" 
					+ " WHERE A.FILE_ID = B.FILE_ID " 
					+ " \tAND\tA.FILE_ID=" + nFileID 
					+ " \tAND\tA.BACKUP_TYPE=" + "(SELECT COALESCE(MAX(BACKUP_TYPE),0) "
					+ " FROM " + strBLOGTable + " WHERE FILE_ID = "
					+ nFileID + ");";

			Cursor cur = dataBase.rawQuery(select, null);
			if (cur != null && cur.moveToNext()) 
			{
				m_deltaInfo.FileID = cur.getInt(0);
				m_deltaInfo.BackupType = cur.getLong(1);					
				m_deltaInfo.BackupTime = cur.getLong(2);
				m_deltaInfo.DeltaLen = cur.getLong(3);
				m_deltaInfo.PrevLen = cur.getLong(4);
				m_deltaInfo.LastMaster = cur.getLong(5);
				m_deltaInfo.Data = cur.getBlob(6);	
			}
			else
			{
				// FileID 0 tells the caller that no delta row was found. A query failure instead
				// leaves the object as it was constructed.
				m_deltaInfo.FileID = 0;
			}
			
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to getFileInfoByDataType " + select + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to getFileInfoByDataType " + select + e.toString());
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
		return m_deltaInfo;
	}
	
	public static synchronized Vector<DSBlogInfo> getGenList(int dataType) 
	{
		Vector<DSBlogInfo> vtrGen = new Vector<DSBlogInfo>();
		
		// Types 7, 8, 9, 10 and 13 are looked up by backup directory and all others by data file
		// name. The doubled backslashes become single backslashes in the pattern.
		if (dataType == 7) {
			String strDirName = "Android\\Backup\\photos\\";
			vtrGen = getGenListByDirName(strDirName);
		}
		else if (dataType == 8) {
			String strDirName = "Android\\Backup\\videos\\";
			vtrGen = getGenListByDirName(strDirName);
		}
			
		else if (dataType == 9) {
			String strDirName = "Android\\Backup\\apps\\";
			vtrGen = getGenListByDirName(strDirName);
		}			
			
		else if (dataType == 10) {
			String strDirName = "Android\\Backup\\sdcard\\";
			vtrGen = getGenListByDirName(strDirName);
		}
			
		else if (dataType == 13) {
			String strDirName = "Android\\Backup\\music\\";
			vtrGen = getGenListByDirName(strDirName);
		}
			
		else {
			String strFileName = Utils.getDataFileName(dataType);
			vtrGen = getGenListByFileName(strFileName);
		}
		
		return vtrGen;
	}
	
	public static synchronized Vector<DSBlogInfo> getGenListByFileName(String strFileName) 
	{
		String select = new String();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		Vector<DSBlogInfo> vtrGen = new Vector<DSBlogInfo>(); 
									
		try 
		{
			openDataBase();

			dataBase.beginTransaction();

			select = "SELECT A.BACKUP_TYPE FROM " + strBLOGTable  + " A,"
					+ strFNAMETable + " B WHERE A.FILE_ID = B.FILE_ID AND B.FILE_NAME=?";
			
			Cursor cur = dataBase.rawQuery(select, new String[] { String.valueOf(strFileName) });
			while( cur != null &&  cur.moveToNext())
			{
				DSBlogInfo gen = new DSBlogInfo();
				gen.BackupType	= cur.getLong(0);
				vtrGen.add(gen);						
			}
			cur.close();		
			dataBase.setTransactionSuccessful();
		} 
		catch (SQLException e) 
		{
			Log.d("AppSettings", "fail to rawQueryString " + select + e.toString());
		}
		catch (Exception e) 
		{
			Log.d("AppSettings", "fail to transfer the data of db to a datetype" + e.toString());
		}
		finally 
		{
			try 
			{
				if (dataBase != null) 
				{
					dataBase.endTransaction();
					dataBase.close();
				}
			} 
			catch (Exception e) 
			{
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		return vtrGen;
	}
	
	public static synchronized Vector<DSBlogInfo> getGenListByDirName(String strDirName) 
	{
		String select = new String();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		Vector<DSBlogInfo> vtrGen = new Vector<DSBlogInfo>(); 
									
		try 
		{
			openDataBase();

			dataBase.beginTransaction();												
			select = "SELECT A.BACKUP_TYPE  FROM " + strBLOGTable  + " A,"
					 + strFNAMETable + " B,"
					 + strBDIRTable + " C WHERE A.FILE_ID = B.FILE_ID " 
					 + " AND B.DIR_ID = C.DIR_ID "
					 + " AND C.DIR_NAME LIKE ?";
					 
			// The name is wrapped in % so that any directory whose name contains it matches,
			// including subdirectories.
			Cursor cur = dataBase.rawQuery(select, new String[] { "%" + strDirName + "%" });
			while( cur != null &&  cur.moveToNext())
			{
				DSBlogInfo gen = new DSBlogInfo();
				gen.BackupType	= cur.getLong(0);
				vtrGen.add(gen);	
			}
			cur.close();		
			dataBase.setTransactionSuccessful();
		} 
		catch (SQLException e) 
		{
			Log.d("AppSettings", "fail to rawQueryString " + select + e.toString());
		}
		catch (Exception e) 
		{
			Log.d("AppSettings", "fail to transfer the data of db to a datetype" + e.toString());
		}
		finally 
		{
			try 
			{
				if (dataBase != null) 
				{
					dataBase.endTransaction();
					dataBase.close();
				}
			} 
			catch (Exception e) 
			{
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		return vtrGen;
	}
	
	/* Collects, per file, the generations beyond the newest maxGen ones */
	public static synchronized Vector<DeleteData> getDeleteGenList(int dataType, int maxGen)
	{
		String select = new String();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		Vector<DeleteData> vtrDelete = new Vector<DeleteData>();
		String strFileName = new String("");
		String strWhereType = new String("");
		String strDirName = "";
		
		// The filter is built into the SQL text rather than bound, so these directory and file
		// names are spliced in as they are.
		if (dataType == 3)
		{
			strDirName = "Android\\Backup\\contacts\\";
			strWhereType = " AND C.DIR_NAME LIKE '%" + strDirName + "%'";
		}
		else if ((dataType == 14) ||
				 (dataType == 12) ||
				 (dataType == 13) ||
				 (dataType == 4) ||
				 (dataType == 10) ||
				 (dataType == 9))
		{
			// These types take their directory from DIR_NAMES, indexed directly by the type value.
			strWhereType = " AND C.DIR_NAME LIKE '%" + DSApiBackupSet.DIR_NAMES[dataType] + "%'";
		}
		else
		{
			strFileName = Utils.getDataFileName(dataType);
			strWhereType = " AND B.FILE_NAME='" + strFileName + "'";			
		}
		
		try {
			openDataBase();
			dataBase.beginTransaction();
			
			/* files having more than maxGen generations */
			select = "SELECT  B.DIR_ID, A.FILE_ID, COUNT(*) CNT FROM " 
					+ strBLOGTable + " A," + strFNAMETable + " B," + strBDIRTable 
					+ " C WHERE A.FILE_ID = B.FILE_ID  AND B.DIR_ID = C.DIR_ID " + strWhereType 
					+ " GROUP BY C.DIR_ID,B.FILE_ID HAVING CNT >" + maxGen + ";";
			
			Cursor cur = dataBase.rawQuery(select, null);
			// The outer query yields only files with more than maxGen generations, so each inner
			// query below has at least one row to return.
			while ((cur != null) && (cur.moveToNext())) {
				long lDirId = cur.getLong(0);
				long lFileId = cur.getLong(1);

				// get versions that will be deleted
				select = "SELECT  BACKUP_TYPE  FROM " + strBLOGTable
						+ "  WHERE FILE_ID = " + lFileId
						+ " ORDER BY BACKUP_TYPE DESC  LIMIT -1 OFFSET "
						+ maxGen;
				// In SQLite, LIMIT -1 means no limit, and OFFSET skips the newest maxGen
				// generations. For a file with 5 generations and maxGen 3, the 2 oldest
				// BACKUP_TYPE values are returned. If this fails, select now holds the inner query
				// and that is what the error log shows.
				Cursor cur2 = dataBase.rawQuery(select, null);
				if (cur2.getCount() > 0) {
					DeleteData deleteData = new DeleteData();
					deleteData.type = dataType;
					deleteData.dirID = lDirId;
					deleteData.fileID = lFileId;
					int i = 0;
					long[] genIDs = new long[cur2.getCount()];

					cur2.moveToFirst();
					// Safe to read before moving, because getCount() > 0 was checked and
					// moveToFirst() placed the cursor on the first row.
					do {
						genIDs[i++] = cur2.getLong(0);
					} while (cur2.moveToNext());

					deleteData.genIDs = genIDs;
					vtrDelete.add(deleteData);
				}
				cur2.close();
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to rawQueryString " + select + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings",
					"fail to transfer the data of db to a datetype"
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

		return vtrDelete;
	}
	
	public static synchronized int getFileID(int dataType) 
	{
		String select = new String();
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String fileName = Utils.getDataFileName(dataType);
		int fileID = 0;
		
		try
		{
			select = "SELECT FILE_ID  FROM " + strFNAMETable + " WHERE FILE_NAME='" + fileName + "';";
			
			// Only SQLException is caught here. If nothing is found, the result is whatever
			// rawQueryNum returns; fileID stays 0 only when it throws.
			fileID = rawQueryNum(select);									
		}
		catch (SQLException e)
		{
			Log.d("AppSettings", "fail to rawQueryString " + select + e.toString());				
		}								
		return fileID;
	}	
}
