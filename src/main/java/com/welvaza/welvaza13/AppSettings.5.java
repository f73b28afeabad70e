package com.welvaza.welvaza13;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvaza.welvaza13.data.model.DSDeltaInfo;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Static helpers over the backup-set tables. Per-set table names are built as prefix plus
 * DSApiBackupSet.getTableID(), for example BLOG_, FNAME_, BDIR_ and DELTA_. BACKUP_SET rows are
 * always addressed by REQ_ID = 1.
 */
public class AppSettings
{
	/**
	 * Each synchronized read opens this handle and closes it again in its finally block, so no
	 * reference to it should be kept between calls.
	 */
	private static SQLiteDatabase dataBase;
	
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Java starts this at 0. It is the value written to BACKUP_SET.STATUS whenever a sync or
	 * backup is recorded.
	 */
	public static int IN_SYNC;
	
	
	// select num
	public static synchronized int rawQueryNum(String select)
	{    
		Cursor cur;
		int result = 0;
		try
		{
			openDataBase();
			dataBase.beginTransaction();
					
			cur = dataBase.rawQuery(select, null);
			if(cur != null)
			{
				if(cur.moveToNext()){
					result = cur.getInt(0);
				}
			}
			cur.close();
			// Only reached without an exception, so endTransaction below commits here and rolls
			// back otherwise.
			dataBase.setTransactionSuccessful();
		}
		catch (SQLException eSQL) 
		{ 
			 Log.d("AppSettings", "fail to rawQuery " + select + eSQL.toString()); 
		}
		finally
		{
	    	try 
	    	{
	    		if(dataBase != null) { dataBase.endTransaction();
	    		dataBase.close();}
			} 
	    	catch (Exception eCLOSE) 
	    	{
	    		 Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		return result;
	}
	
	/**
	 * Returns an empty string when there is no row or the query fails. It may return null when the
	 * column holds SQL NULL.
	 */
	public static synchronized String rawQueryStr(String select)
	 {
		 Cursor cur;
		 String result = new String();
		try
		{
	    	openDataBase();
	    	dataBase.beginTransaction();
	    	
	    	cur = dataBase.rawQuery(select, null);
	    	if(cur != null)
	    	{
	    		if(cur.moveToNext()){
	    			result = cur.getString(0);
	    		}
	    	}    			
	    	cur.close();
	    	dataBase.setTransactionSuccessful();
    	}
		catch (SQLException eSQL) 
		{ 
			 Log.d("AppSettings", "fail to rawQueryString " + select + eSQL.toString()); 
		}
		finally
		{
	    	try 
	    	{
	    		if(dataBase != null) { dataBase.endTransaction();
	    		dataBase.close();}
			} 
	    	catch (Exception eCLOSE) 
	    	{
	    		 Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		return result;
	 }
	 
	

	public static String getSizeCookie() throws SQLException
	{
		String strSizeCookie = new String();
	    String strSQL = new String();

		try
		{					
			strSQL = "SELECT SYS_COOKIE FROM BACKUP_SET WHERE REQ_ID = 1";
			// rawQueryStr already logs SQL errors and returns an empty string, so empty here means
			// either no row or a failure.
			strSizeCookie = rawQueryStr(strSQL);
		}
		catch (SQLException eSQLSELECTFSCONFIG) 
		{
			Log.d("AppSettings", "ERROR while select sizeCookie");
		}
	  return strSizeCookie;

	}
	
	public static int getSYNCStatus() throws SQLException
	{
		// IN_SYNC is kept only if rawQueryNum throws. A missing row yields 0 instead.
		int status = IN_SYNC;
	    String strSQL = new String();

		try
		{					
			strSQL = "SELECT STATUS FROM BACKUP_SET WHERE REQ_ID = 1";
			status = rawQueryNum(strSQL);
		}
		catch (SQLException ExceptionSQLSTATUS) 
		{
			Log.d("AppSettings", "ERROR while select status");
		}
	  return status;
	}

	public static boolean deleteDirData(long dirID) throws SQLException ,Exception
	{
		boolean blnRet=false;
		String strDeleteData;
		
		String strSQL = new String();
		String strBLOGTable = new String();
		String strFNAMETable = new String();
		String strTableID = new String();
		
		String strBDIRTable = new String();
		String strDELTATable = new String();

		try
		{
			strTableID = DSApiBackupSet.getTableID();
			strBLOGTable = "BLOG_" + strTableID;
			strFNAMETable = "FNAME_" + strTableID;
			
			strBDIRTable = "BDIR_" + strTableID;
			strDELTATable = "DELTA_" + strTableID;

			// BLOG and DELTA rows are found through FNAME, so FNAME must be deleted after them.
			// Otherwise the subqueries would match nothing and those rows would stay.
			strDeleteData = "";
			strSQL = "DELETE FROM " + strBLOGTable + " WHERE FILE_ID IN (SELECT FILE_ID " +
					 " FROM " + strFNAMETable + "  WHERE DIR_ID = " + dirID + ");";
			// Each step runs only if the previous one returned 1. This method does not undo
			// deletes that already succeeded.
			if(execSQL(strSQL) != 1)
			{
				blnRet = false;
			}
			else
			{
				/* Deleting Data from Delta Table */
				strSQL = "DELETE FROM " + strDELTATable + " WHERE FILE_ID IN (SELECT FILE_ID " +
						 " FROM " + strFNAMETable + "  WHERE DIR_ID = " + dirID + ");";
				if(execSQL(strSQL) != 1)
				{
					blnRet = false;
				}
				else
				{
					strDeleteData = "DIR_ID = " + dirID;
					if(deleteData(strFNAMETable, strDeleteData) != 1)
					{
						blnRet = false;	
					}
					else
					{
						if(deleteData(strBDIRTable, strDeleteData) != 1)
						{
							blnRet = false;	
						}
						else
						{
							blnRet = true;
						}
					}
				}
			}
			return blnRet;
		}
		catch(SQLException ExceptionSQL)
		{
			throw ExceptionSQL;
		}
		catch(Exception ExceptionDelete)
		{
			Log.e("DSApi", "DB delete error", ExceptionDelete);
			throw(ExceptionDelete);
		}
	}

	public static boolean deleteDirData() throws SQLException ,Exception
	{
		boolean blnRet=false;
		String strDeleteData;
		
		String strSQL = new String();
		String strBLOGTable = new String();
		String strFNAMETable = new String();
		String strTableID = new String();
		
		String strBDIRTable = new String();

		try
		{
			strTableID = DSApiBackupSet.getTableID();
			strBLOGTable = "BLOG_" + strTableID;
			strFNAMETable = "FNAME_" + strTableID;
			
			strBDIRTable = "BDIR_" + strTableID;

			strDeleteData = "";
			// Same order as the per-directory version: BLOG first, then FNAME, then BDIR. The
			// DELTA table is not touched here.
			strSQL = "DELETE FROM " + strBLOGTable + ";" ;
			if(execSQL(strSQL) != 1)
			{
				blnRet = false;
			}
			else
			{
				if(deleteData(strFNAMETable, strDeleteData) != 1)
				{
					blnRet = false;	
				}
				else
				{
					if(deleteData(strBDIRTable, strDeleteData) != 1)
					{
						blnRet = false;	
					}
					else
					{
						blnRet = true;
					}
				}
			}
			
			return blnRet;
		}
		catch(SQLException ExceptionSQL)
		{
			throw ExceptionSQL;
		}
		catch(Exception ExceptionDelete)
		{
			Log.e("DSApi", "DB delete error", ExceptionDelete);
			throw(ExceptionDelete);
		}
	}
	
	public static void updateDeltaInfo(DSDeltaInfo deltaInfo) 
	{				
		String strTableID = new String();
		String strDELTATable = new String();
		ContentValues contentValues = null;

		strTableID = DSApiBackupSet.getTableID();
		strDELTATable = "DELTA_" + strTableID;

		try
		{
			contentValues = new ContentValues();				
			contentValues.put("FILE_ID", deltaInfo.FileID);
			contentValues.put("BACKUP_TYPE", deltaInfo.BackupType);
			contentValues.put("BACKUP_TIME", deltaInfo.BackupTime);
			contentValues.put("DELTA_LEN", deltaInfo.DeltaLen);
			contentValues.put("PREV_GEN", deltaInfo.PrevLen);
			contentValues.put("LAST_MASTER", deltaInfo.LastMaster);
			contentValues.put("DATA", deltaInfo.Data);
			
			// The existence check and the write are separate calls, so this upsert is not atomic.
			if(isDeltaExists(deltaInfo.FileID) == true)
				updateData(strDELTATable, contentValues, "FILE_ID=" + deltaInfo.FileID);
			else
				insertData(strDELTATable, contentValues);
		}
		catch(Exception ExceptionDelta)
		{
			// failures while storing the delta info are ignored
		}
	}
	
	public static boolean insertBDIRData(long dirId, String dirName) throws SQLException ,Exception
	{
		boolean blnRet=false;
		String strSQL = new String();			
		try
		{				
			strSQL = getInsertBDIRSQL(dirId, dirName);
			execSQL(strSQL);
			// True means only that execSQL did not throw. Its result is not checked.
			blnRet = true;
			return blnRet;
		}
		catch(SQLException ExceptionSQL)
		{
			throw ExceptionSQL;
		}
		catch(Exception ExceptionInsert)
		{
			Log.e("DSApi", "DB insert error", ExceptionInsert);
			throw(ExceptionInsert);
		}
	}


	/**
	 * A null dirName is inserted as the text null. LAST_BACKUP gets a dateFormat string here,
	 * while updateBackupSetDirData writes epoch seconds to the same column.
	 */
	public static String getInsertBDIRSQL(long dirID, String dirName)
	{
		String strSQL = new String();
		String strBDIRTable = new String();
		String strBackupTime = new String();
		
		long dirType = 0;
		
		strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		strBackupTime = dateFormat.format(Calendar.getInstance().getTime());
		dirType = 40;
		// double the single quotes so the name stays one SQL literal
		String strDirName = (dirName != null) ? dirName.replace("'", "''") : dirName;
		strSQL = "INSERT INTO " + strBDIRTable +
				"(DIR_ID,APPL_ID,DIR_NAME,DIR_TYPE,LAST_SEEN,LAST_BACKUP,SCAN_TIME)" +
				" VALUES" + "(" + dirID + ",1" + ",'" + strDirName  + 
				"'," + dirType  + ",NULL,'" + strBackupTime + "',NULL);";
		
		return strSQL; 
	}



	/**
	 * Returns the generations of FILE_ID 1 that are older than its newest BACKUP_TYPE. For
	 * example, types 10, 20 and 30 give 10 and 20. COALESCE makes an empty table give no rows. An
	 * SQL error gives an empty vector.
	 */
	public static synchronized Vector<DSApiGeneration> getDeleteGens() 
	{							
	Vector<DSApiGeneration> vtrGen = new Vector<DSApiGeneration>();		
	DSApiGeneration apiGen = new DSApiGeneration();
	Cursor cur;
					
	String strBLOGTable=new String();
				
    strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();	
			    							    		    
    String select = new String();
	
	try
	{
    	openDataBase();
    	dataBase.beginTransaction();    	
    	// Get the id then generation    	    	
		select = "SELECT FILE_ID,BACKUP_TYPE " + 
		" FROM " + strBLOGTable + " WHERE BACKUP_TYPE < (SELECT COALESCE(MAX(BACKUP_TYPE),0) " +
		" FROM " + strBLOGTable + " WHERE FILE_ID = 1) AND FILE_ID =1;";							    					

		cur = dataBase.rawQuery(select, null);
				
		if(cur != null)
		{
			while(cur.moveToNext())
			{
				apiGen = new DSApiGeneration();
				
				apiGen.fileID = cur.getInt(0);
				apiGen.genID = cur.getLong(1);					    		
				vtrGen.add(apiGen);
			}
		}
		cur.close();
		
		dataBase.setTransactionSuccessful();		    			
    }
	catch (SQLException eSQL) 
	{ 
		 Log.d("AppSettings", "fail to rawQueryString " + select + eSQL.toString()); 
	}
	finally
	{
    	try 
    	{
    		if(dataBase != null) { dataBase.endTransaction();
    		dataBase.close();}
		} 
    	catch (Exception eCLOSE) 
    	{
    		 Log.d("AppSettings", "ERROR while closing database!");
		}
	}	    	
	return vtrGen;
	}
	/**
	 * Returns null when there is no row, when SYNC_TIME is NULL, or when the text does not match
	 * dateFormat. Parse errors are caught and logged.
	 */
	public static synchronized Date getSyncTime()
	 {
		 Date syncTime = null;
		 Cursor cur;
		 String select = new String();
		 String strSyncTime = new String();
		try
		{
	    	openDataBase();
	    	dataBase.beginTransaction();
	    	
	    	select = "SELECT SYNC_TIME " + " FROM BACKUP_SET WHERE REQ_ID = 1;";
	    	cur = dataBase.rawQuery(select, null);
	    	if(cur != null)
	    	{
	    		if(cur.moveToNext()){
	    			strSyncTime = cur.getString(0);
	    			syncTime = dateFormat.parse(strSyncTime); 
                    }
	    	}	         			
	    	cur.close();
	    	dataBase.setTransactionSuccessful();
    	}
		catch (SQLException eSQL) 
		{ 
			 Log.d("AppSettings", "fail to rawQueryString " + select + eSQL.toString()); 
		}
		catch (Exception e)
		{
			Log.d("AppSettings", "fail to transfer the data of db to a datetype" + strSyncTime + e.toString());
		}
		finally
		{
	    	try 
	    	{
	    		if(dataBase != null) { dataBase.endTransaction();
	    		dataBase.close();}
			} 
	    	catch (Exception eCLOSE) 
	    	{
	    		 Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		return syncTime;
	 }
	 public static void updateSyncTime(Date syncTime)
	 {
		 String strSQL = new String();
		 // Written with dateFormat so that getSyncTime can parse it back. The same update also
		 // sets STATUS to IN_SYNC.
		 String strSyncTime = dateFormat.format(syncTime);
		 strSQL = "UPDATE BACKUP_SET " +
	     "SET " +
	     " SYNC_TIME ='" + strSyncTime + "'" + ", STATUS =" + AppSettings.IN_SYNC + 
	     " WHERE REQ_ID =1;";
		 execSQL(strSQL);
	 }
	 
	 public static void updateStoredSize(float storedSize)
	 {
		 String strSQL = new String();
		 // Float concatenation switches to exponent form from 10^7 upward; for example 12345678f
		 // becomes 1.2345678E7, which SQLite still reads as a number.
		 strSQL = "UPDATE BACKUP_SET " +
	     "SET " +
	     " STORED_SIZE =" + storedSize +  
	     " WHERE REQ_ID =1;";
		 execSQL(strSQL);
	 }
	 /**
	  * @return float the total file size of the stored backup set
	  * @throws Exception
	  */
	 public synchronized static float getStoredSize() throws Exception
	 {

	  Cursor cur;
	  float size = 0f;
	  String select = new String("");
	  String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
	  try
	  {
	   openDataBase();
	   dataBase.beginTransaction();
	   select = "SELECT SUM(FILE_SIZE)  FROM " + strBLOGTable + ";";
	   cur = dataBase.rawQuery(select, null);

	   if (cur != null && cur.moveToNext()) 
	   {
	       size = cur.getFloat(0);
	   }               
	   cur.close();
	   dataBase.setTransactionSuccessful();
	  }
	  catch (SQLException eSQL) 
	  { 
	    Log.d("AppSettings", "fail to rawQueryString " + select + eSQL.toString());
	    throw eSQL;    
	  }
	  finally {
	   try 
	   {
	       if (dataBase != null) 
	       {
	     dataBase.endTransaction();
	     dataBase.close();
	       }
	   } catch (Exception eCLOSE) {
	     Log.d("AppSettings", "ERROR while closing database!");
	   }
	  }
	  return size;
	 }
	 
	 public synchronized static float getNativeSize() throws Exception
	 {

	  Cursor cur;
	  float size = 0f;
	  String select = new String("");
	  String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
	  try
	  {
	   openDataBase();
	   dataBase.beginTransaction();
	   // In SQLite a bare column next to MAX() comes from the row holding the maximum. This sums
	   // each file's size at its latest BACKUP_TIME. For example, rows of 100 and then 150 for one
	   // file count as 150.
	   select = "select MAX(BACKUP_TIME), FILE_SIZE from " + strBLOGTable + " group by FILE_ID;";
	   cur = dataBase.rawQuery(select, null);

	   while (cur != null && cur.moveToNext()) 
	   {
	       size += cur.getFloat(1);
	   }               
	   cur.close();
	   dataBase.setTransactionSuccessful();
	  }
	  catch (SQLException eSQL) 
	  { 
	    Log.d("AppSettings", "fail to rawQueryString " + select + eSQL.toString());
	    throw eSQL;    
	  }
	  finally {
	   try 
	   {
	       if (dataBase != null) 
	       {
	     dataBase.endTransaction();
	     dataBase.close();
	       }
	   } catch (Exception eCLOSE) {
	     Log.d("AppSettings", "ERROR while closing database!");
	   }
	  }
	  return size;
	 }
	 
	 public synchronized static long getNumberOfFiles() throws Exception
	 {
	  Cursor cur;
	  long number = 0;
	  String select = new String("");
	  String tableName = "FNAME_" + DSApiBackupSet.getTableID();
	  try
	  {
	   openDataBase();
	   dataBase.beginTransaction();
	   // COUNT(FILE_ID) skips rows whose FILE_ID is NULL. getInt limits the count to int range
	   // before it is widened to long.
	   select = "select COUNT(FILE_ID) from " + tableName + ";";
	   cur = dataBase.rawQuery(select, null);

	   if (cur != null && cur.moveToNext()) 
	   {
	    number = cur.getInt(0);
	   }               
	   cur.close();
	   dataBase.setTransactionSuccessful();
	  }
	  catch (SQLException eSQL) 
	  { 
	    Log.d("AppSettings", "fail to rawQueryString " + select + eSQL.toString());
	    throw eSQL;    
	  }
	  finally {
	   try 
	   {
	       if (dataBase != null) 
	       {
	     dataBase.endTransaction();
	     dataBase.close();
	       }
	   } catch (Exception eCLOSE) {
	     Log.d("AppSettings", "ERROR while closing database!");
	   }
	  }
	  return number;
	 }
	
	 public static synchronized void updateBackupSetDirData(Date backupTime, long dirID, String dirName) throws SQLException
	 {
	  try 
	  {
	   String strTableID = new String();
	   String strBDIRTable = new String();
	   String strBACKUPSETTable = new String();

	   String strSQL = new String();
	   String strBackupTime = new String();
	   long backupType = 0;
	   
	   String strNewLine = new String();
	       
	   strTableID = DSApiBackupSet.getTableID();
	   strBDIRTable = "BDIR_" + strTableID;
	   strBACKUPSETTable = "BACKUP_SET";
	   
	   strNewLine = System.getProperty("line.separator");
	   strBackupTime = Utils.transDateTOStr(backupTime);
	   // Milliseconds to whole seconds, for example 1,234,567 ms gives 1234. This number is stored
	   // in BDIR.LAST_BACKUP.
	   backupType = backupTime.getTime() / 1000;
	   
	   strSQL = "UPDATE " + strBACKUPSETTable +
		     " SET " +
		     " SET_UPDATE ='" + strBackupTime + "'" + 
		     ", LAST_BACKUP ='" + strBackupTime + "'" + 
		     ", LAST_SUCCESS ='" + strBackupTime + "'" + 
		     ", SYNC_TIME ='" + strBackupTime + "'" + 
		     ", STATUS =" + AppSettings.IN_SYNC + " WHERE REQ_ID =1;" + strNewLine;
	   // The BACKUP_SET update and the BDIR write below are separate execSQL calls. If the second
	   // one fails, the first stays applied.
	   execSQL(strSQL);
	       
	   strSQL = new String();
	   if(isBDIRExists(dirID) == true){
	    strSQL +=  "UPDATE " + strBDIRTable + " SET LAST_BACKUP =" + backupType + "," + 
	      " SCAN_TIME = NULL" + " WHERE DIR_ID =" + dirID + ";" + strNewLine;
	   }else{
	    strSQL +=  getInsertBDIRSQL(dirID, dirName);
	   }        
	   execSQL(strSQL);
	  } 
	  catch (SQLException eSQL) 
	  {
	   throw eSQL;
	  }
	 }
	 
	 public static synchronized void updateBackupFileGenData(DSBlogInfo blogInfo) throws SQLException
	 {
	  String strSQL = new String();

	  try 
	  {
	   String strTableID = new String();
	   String strBLOGTable = new String();
	   String strFNAMETable = new String();

	   String strNewLine = new String();
	   String strBackupTime = new String(); 
	   
	   strTableID = DSApiBackupSet.getTableID();
	   strBLOGTable = "BLOG_" + strTableID;
	   strFNAMETable = "FNAME_" + strTableID;
	   
	   strNewLine = System.getProperty("line.separator");
	   strBackupTime = Utils.transDateTOStr(blogInfo.BackupTime);
	
	   strSQL = new String();
	   
	   // An existing FNAME row keeps its FILE_NAME and encrypt_iv. Only BACKUP_TYPE and DIR_ID are
	   // refreshed.
	   if(isFNAMEExists(blogInfo.FileID) == true){
	    strSQL +=  "UPDATE " + strFNAMETable +
	      " SET BACKUP_TYPE =" + blogInfo.BackupType + "," + 
	      " DIR_ID =" + blogInfo.DirID +
	      " WHERE FILE_ID =" + blogInfo.FileID + ";" + strNewLine;
	    execSQL(strSQL);
	   }else
	   {
	    ContentValues contentValues = new ContentValues();
	    contentValues.put("FILE_ID", blogInfo.FileID);
	    contentValues.put("DIR_ID", blogInfo.DirID);
	    contentValues.put("FILE_NAME", blogInfo.FileName);
	    contentValues.put("BACKUP_TYPE", blogInfo.BackupType);
	    contentValues.put("encrypt_iv", blogInfo.EncIV);
	    insertData(strFNAMETable, contentValues);
	   }

	   	   
	   ContentValues contentValues = new ContentValues();
	   contentValues.put("FILE_ID", blogInfo.FileID);
	   contentValues.put("FILE_ATTR", blogInfo.FileAttr);
	   contentValues.put("BACKUP_TYPE", blogInfo.BackupType);
	   contentValues.put("WRITE_TIME", Utils.transDateTOStr(blogInfo.WriteTime));
	   contentValues.put("BACKUP_TIME", strBackupTime);
	   contentValues.put("FILE_SIZE", blogInfo.FileSize);
	   contentValues.put("STREAM_SIZE", blogInfo.StreamSize);
	   contentValues.put("BACKUP_OPTIONS", blogInfo.BackupOptions);
	   contentValues.put("GMT_TIME", blogInfo.GmtTime);
	   contentValues.put("ACL_DATA", blogInfo.AclData);
	   contentValues.put("DATA_SIGNATURE", blogInfo.DataSignature);
	
	   // Always inserts, so every call adds one BLOG generation row for the file.
	   insertData(strBLOGTable, contentValues);
	   }
	   catch (SQLException eSQL) 
	  {
	   throw eSQL;
	  }
	 }

}
