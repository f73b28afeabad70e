package com.welvaza.welvaza13;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class  AppSettings
{
	/**
	 * WRITE_TIME is stored as text in this pattern; getFilesInfo(int, long) parses it with this
	 * shared instance while holding the class lock.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	/**
	 * Single handle shared by every method below; each opens it and closes it again before
	 * returning, and the methods are static synchronized, so the class lock keeps one call from
	 * swapping the handle under another.
	 */
	private static SQLiteDatabase dataBase = null;
	public  static synchronized DSFileInfo getFileInfoByDataType (int dataTypeID  )
	{
		DSFileInfo 	fileInfo = new DSFileInfo ();
		String		select   = new String ();
		// Each backup set has its own FNAME_, BDIR_ and BLOG_ tables, chosen by the table ID
		// suffix.
		String strFNAMETable = "FNAME_"    + DSApiBackupSet.getTableID ();
		String fileName		 = Utils.getDataFileName   (dataTypeID);
		
		
		try										{
			// The transaction wraps a read only; endTransaction in finally rolls back when
			// setTransactionSuccessful was not reached, which changes nothing here.
			openDataBase 			  			();  	dataBase.beginTransaction ();
			select =    "SELECT FILE_ID,  encrypt_iv,  DIR_ID " +
						 " FROM " + strFNAMETable +
						 " WHERE FILE_NAME=?;";
			
			Cursor cur = dataBase.rawQuery(select, new String[] { String.valueOf(fileName) });
			// Only the first matching row is used. FileID 0 is the "not found" result callers can
			// test for.
			if ( cur != null && cur.moveToNext() == true)	{
				fileInfo.FileID = cur.getInt (0);
				fileInfo.EncIV  = cur.getBlob(1);
				fileInfo.DirID  = cur.getLong(2);
				
			}	else				{   fileInfo.FileID = 0;
										fileInfo.DirID  = 0;
									}
			cur.close					  (); dataBase.setTransactionSuccessful();
		} catch (SQLException  err)  {	Log.d ("AppSettings", "fail to getFileInfoByDataType "  + select  + err.toString());
		} catch (Exception e)        {	Log.d ("AppSettings", "fail to getFileInfoByDataType "  + select  + e.toString()  );
		}	
		finally							{
				// endTransaction has to run before close, since the transaction belongs to this
				// open connection.
				try 		  			{	if (dataBase != null)	   	  {
												dataBase.endTransaction (); dataBase.close ();
										}
				}	catch (Exception e)	 {  Log.d ("AppSettings", "ERROR while closing database!"); }
		}
		return fileInfo;
	}
	public  static synchronized DSFileInfo getFilesInfo (String fileName  )
	{
		DSFileInfo 	fileInfo     = new DSFileInfo   ();
		String		select       = new String       ();
		String strFNAMETable     = "FNAME_" + DSApiBackupSet.getTableID ();
		String strBDIRTable      = "BDIR_"  + DSApiBackupSet.getTableID ();
		
		try						   		{
			openDataBase 	   			  (); dataBase.beginTransaction   ();
			select =    "SELECT A.FILE_ID,  A.encrypt_iv,  A.FILE_NAME,  B.DIR_ID,  B.DIR_NAME  " +

"FROM " + strFNAMETable + " A," + strBDIRTable  + " B WHERE A.DIR_ID=B.DIR_ID AND  \t\tA.FILE_NAME=?;";
			
			Cursor cur = dataBase.rawQuery (select, new String[] { String.valueOf(fileName) });
			if (cur != null && cur.moveToNext ()  == true)	{
				fileInfo.FileID   = cur.getInt    (0);
				fileInfo.EncIV    = cur.getBlob	  (1);
				fileInfo.FileName = cur.getString (2);
				fileInfo.DirID	  = cur.getInt    (3);
				fileInfo.DirName  = cur.getString (4);
			}			else				fileInfo.FileID = 0;
			cur.close (); 
			dataBase.setTransactionSuccessful();
		} catch (SQLException  err)  {	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + err.toString());
		} catch (Exception e)		{	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + e.toString());
		}
		finally							{
			try 		  			{ 	if (dataBase != null) 	  {
				      							dataBase.endTransaction (); dataBase.close ();
				     					}
			}	catch (Exception e)	{ Log.d ("AppSettings", "ERROR while closing database!"); }
		}
		return fileInfo;
	}  
	
	
	
	/**
	 * Matches DIR_NAME and FILE_NAME joined with no separator added, so fileName must equal the
	 * two stored strings end to end, e.g. "ab" + "c.txt" gives "abc.txt".
	 */
	public  static synchronized DSFileInfo getFilesInfoByFullName (String fileName  )
	{
		DSFileInfo 	fileInfo     = new DSFileInfo   ();
		String		select       = new String       ();
		String strFNAMETable     = "FNAME_" + DSApiBackupSet.getTableID ();
		String strBDIRTable      = "BDIR_"  + DSApiBackupSet.getTableID ();
		try						   		{
			openDataBase 	   			  (); dataBase.beginTransaction   ();
			select =    "SELECT A.FILE_ID,  A.encrypt_iv,  A.FILE_NAME,  B.DIR_ID,  B.DIR_NAME  " +

"FROM " + strFNAMETable + " A," + strBDIRTable 
+ " B WHERE A.DIR_ID=B.DIR_ID AND  \t\tB.DIR_NAME || A.FILE_NAME"
+ "=?;";
			
			Cursor cur = dataBase.rawQuery (select, new String[] { String.valueOf(fileName) });
			if (cur != null && cur.moveToNext ()  == true)	{
				fileInfo.FileID   = cur.getInt    (0);
				fileInfo.EncIV    = cur.getBlob	  (1);
				fileInfo.FileName = cur.getString (2);
				fileInfo.DirID	  = cur.getInt    (3);
				fileInfo.DirName  = cur.getString (4);
			}			else				fileInfo.FileID = 0;
			cur.close (); 
			dataBase.setTransactionSuccessful();
		} catch (SQLException  err)  {	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + err.toString());
		} catch (Exception e)		{	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + e.toString());
		}
		finally							{
			try 		  			{ 	if (dataBase != null) 	  {
				      							dataBase.endTransaction (); dataBase.close ();
				     					}
			}	catch (Exception e)	{ Log.d ("AppSettings", "ERROR while closing database!"); }
		}
		return fileInfo;
	}  
	
	
	
	public  static synchronized DSFileInfo getFilesInfo (int fileID )
	{
		DSFileInfo 	fileInfo     = new DSFileInfo   ();
		String		select       = new String       ();
		String strFNAMETable     = "FNAME_" + DSApiBackupSet.getTableID ();
		String strBDIRTable      = "BDIR_"  + DSApiBackupSet.getTableID ();
		
		try						   		{
			openDataBase 	   			  (); dataBase.beginTransaction   ();
			select =    "SELECT A.FILE_ID,  A.encrypt_iv, A.FILE_NAME,  B.DIR_ID,  B.DIR_NAME  " +

"FROM " + strFNAMETable + " A," + strBDIRTable  + " B WHERE A.DIR_ID=B.DIR_ID AND  \t\tA.FILE_ID=" 
				+ fileID + ";";
			
			Cursor cur = dataBase.rawQuery    (select, null);
			if (cur != null && cur.moveToNext ()  == true)	{
				fileInfo.FileID   = cur.getInt    (0);
				fileInfo.EncIV    = cur.getBlob	  (1);
				fileInfo.FileName = cur.getString (2);
				fileInfo.DirID	  = cur.getInt    (3);
				fileInfo.DirName  = cur.getString (4);
			}			else				fileInfo.FileID = 0;
			cur.close (); 
			dataBase.setTransactionSuccessful();
		} catch (SQLException  err)  {	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + err.toString());
		} catch (Exception e)		{	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + e.toString());
		}
		finally							{
			try 		  			{ 	if (dataBase != null) 	  {
				      							dataBase.endTransaction (); dataBase.close ();
				     					}
			}	catch (Exception e)	{ Log.d ("AppSettings", "ERROR while closing database!"); }
		}
		return fileInfo;
	}  
	
	/**
	 * The only lookup here that rethrows database errors instead of returning a default object.
	 */
	public  static synchronized DSFileInfo getFilesInfo (int fileID, long backupType) throws Exception 
	{
		DSFileInfo 	fileInfo     = new DSFileInfo   ();
		String		select       = "";
		String strFNAMETable     = "FNAME_" + DSApiBackupSet.getTableID ();
		String strBDIRTable      = "BDIR_"  + DSApiBackupSet.getTableID ();
		String strBLOGTable		 = "BLOG_"  + DSApiBackupSet.getTableID ();
		
		try {
			openDataBase 	   			  (); dataBase.beginTransaction   ();
			select =    
				"SELECT A.FILE_ID, A.ENCRYPT_IV, A.FILE_NAME, B.DIR_ID, B.DIR_NAME, "
				+ "C.WRITE_TIME, C.DATA_SIGNATURE, C.ACL_DATA "
				+ "FROM " + strFNAMETable + " A," + strBDIRTable  + " B," + strBLOGTable 
				+ " C WHERE A.DIR_ID = B.DIR_ID AND "
				+ "\t\tA.FILE_ID = C.FILE_ID AND "
				+ "\t\tA.FILE_ID = " + fileID + " AND "
				+ "\t\tC.BACKUP_TYPE = " + backupType;
	    
			Cursor cur = dataBase.rawQuery (select, null);
			if (cur != null && cur.moveToNext ()  == true)	{
				fileInfo.FileID   = cur.getInt    (0);
				fileInfo.EncIV    = cur.getBlob (1);
				fileInfo.FileName = cur.getString (2);
				fileInfo.DirID	  = cur.getInt (3);
				fileInfo.DirName  = cur.getString (4);
				String strWriteTime = cur.getString (5);
				// A NULL or unparsable WRITE_TIME leaves WriteTime as DSFileInfo sets it; the
				// other fields are still filled.
				if ( strWriteTime != null ) {
					try {
						fileInfo.WriteTime = dateFormat.parse ( strWriteTime );
					}  catch (Exception ex) { 
						Log.e ("getFilesInfo", ex.toString());
					}
				}
				fileInfo.Signature = cur.getBlob (6);
				fileInfo.AclData = cur.getBlob (7);
			} else {
				fileInfo.FileID = 0;  
			}
			cur.close (); 
			dataBase.setTransactionSuccessful();
		} catch (SQLException  err)  {
			Log.d("AppSettings", "fail to getFileInfoByDataType " + select + err.toString());
			throw err;
		} catch (Exception e)		{	
			Log.d("AppSettings", "fail to getFileInfoByDataType " + select + e.toString());
			throw e;
		} finally {
			try { 	
				if (dataBase != null) {
				      dataBase.endTransaction (); dataBase.close ();
				     }
			} catch (Exception e) { Log.d ("AppSettings", "ERROR while closing database!"); }
		}
		return fileInfo;
	}   
	/**
	 * Reads BACKUP_TYPE from the FNAME table, not BLOG; returns 0 when the file is absent or the
	 * query fails.
	 */
	public  static synchronized int getFileGen (int fileID)
	{
		String		select       = new String       ();  int gen = 0;
		String strFNAMETable     = "FNAME_" + DSApiBackupSet.getTableID ();
		try						   		{
			openDataBase 	   			  (); dataBase.beginTransaction   ();
			select =    "SELECT A.BACKUP_TYPE  " +
"FROM " + strFNAMETable + " A  WHERE A.FILE_ID=" 	+ fileID  +  ";";
			Cursor cur = dataBase.rawQuery           (select, null);
			if (cur != null && cur.moveToNext ()  == true)	{
				gen = cur.getInt (0);
			}			
			cur.close (); 
			dataBase.setTransactionSuccessful();
		} catch (SQLException  err)  {	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + err.toString());
		} catch (Exception e)		{	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + e.toString());
		}
		finally							{
			try 		  			{ 	if (dataBase != null) 	  {
				      							dataBase.endTransaction (); dataBase.close ();
				     					}
			}	catch (Exception e)	{ Log.d ("AppSettings", "ERROR while closing database!"); }
		}
		return gen;

	}  
	/**
	 * Takes the ACL of the highest BACKUP_TYPE row for the file; returns null when there is no row
	 * or the query fails.
	 */
	public  static synchronized byte []  getACLDataByFileID (int fileID)
	{
		String		select       = new String       ();
		String strBLOGTable      = "BLOG_"  + DSApiBackupSet.getTableID ();
		byte[]    aclData        = null;
		try								{
			openDataBase 	   			  (); dataBase.beginTransaction();
			select =    "SELECT ACL_DATA FROM " + strBLOGTable + " WHERE FILE_ID = " + fileID +
					   " ORDER BY BACKUP_TYPE DESC LIMIT 1";		                       
			Cursor cur = dataBase.rawQuery                       (select, null);
			if (cur != null && cur.moveToNext ()  == true)		   {
				aclData = cur.getBlob (0);                  }	 
			if (cur != null) cur.close ();
			dataBase.setTransactionSuccessful ();
		} catch (SQLException  err)  {	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + err.toString());
		} catch (Exception e)		{	Log.d("AppSettings", "fail to getFileInfoByDataType " + select + e.toString());
		}
		finally							{
			try 		  			{ 	if (dataBase != null) 	  {
				      							dataBase.endTransaction (); dataBase.close ();
				     					}
			}	catch (Exception e)	{ Log.d ("AppSettings", "ERROR while closing database!"); }
		}
		return aclData;
	}
	public static synchronized Vector<DSFileInfo> getFilesListByType (int dirType)
	{
		// An out-of-range dirType throws ArrayIndexOutOfBoundsException before the database is
		// opened; nothing here catches it. The nested call re-enters the class lock already held.
		return getFileListByDirName ( DSApiBackupSet.DIR_NAMES [dirType] );

	}
	/**
	 * Returns an empty vector, never null, when nothing matches or the query fails.
	 */
	public static synchronized  Vector<DSFileInfo> getFileListByDirName (String strDirName)
	{
		String		select       	 = new String       ();
		String strFNAMETable     	 = "FNAME_" + DSApiBackupSet.getTableID ();
		String strBLOGTable		 	 = "BLOG_"  + DSApiBackupSet.getTableID ();
		String strBDIRTable    		 = "BDIR_"  + DSApiBackupSet.getTableID ();
		Vector<DSFileInfo> vtrFilesInfo  = new Vector<DSFileInfo>();
		try		{
			openDataBase ();     dataBase.beginTransaction ();
			// latest backup generation of every file under the directory prefix
			select =
			" SELECT B.DIR_ID AS DIR_ID, C.DIR_NAME AS DIR_NAME, B.FILE_ID AS FILE_ID, B.FILE_NAME AS FILE_NAME, MAX(A.BACKUP_TYPE) AS GEN_ID" + 
			" FROM " + strBLOGTable  + " A," + strFNAMETable + " B," + strBDIRTable + " C" +
			" WHERE B.DIR_ID = C.DIR_ID" +
			" AND A.FILE_ID = B.FILE_ID" + 
			" AND C.DIR_NAME LIKE ?"  +
			" GROUP BY B.DIR_ID, B.FILE_ID" +
			" ORDER BY DIR_ID, FILE_ID, GEN_ID";
			
			// The trailing '%' turns the argument into a prefix match; a '%' or '_' inside
			// strDirName also acts as a wildcard, and SQLite LIKE ignores ASCII case by default.
			Cursor cur = dataBase.rawQuery (select, new String[] { strDirName + "%" });
			while (cur!= null && cur.moveToNext () == true)		{
				DSFileInfo dsFileInfo = new DSFileInfo ();
				dsFileInfo.DirID    = cur.getInt     (0);
				dsFileInfo.DirName  = cur.getString  (1);
				dsFileInfo.FileID   = cur.getInt     (2);
				dsFileInfo.FileName = cur.getString  (3);
				// GEN_ID, the newest generation found in BLOG, is stored as BackupType.
				dsFileInfo.BackupType = cur.getInt    (4);
				vtrFilesInfo.add (dsFileInfo);
			}
			cur.close (); dataBase.setTransactionSuccessful();
						
		} catch (SQLException  err)   {	
			Log.d ("AppSettings", "fail to get file list by dir name from DB " + select + err.toString());
		}
		catch (Exception err)         {	
			Log.d ("AppSettings", "fail to get file list by dir name from DB " + select + err.toString());
		}
		finally						   	{
			try 		  			 { 	if (dataBase != null) 	  {
				      							 dataBase.endTransaction (); dataBase.close ();
				     					 }
			}    catch (Exception e)	 { Log.d ("AppSettings", "ERROR while closing database!"); }
		} 
		return  vtrFilesInfo;
	}

}
