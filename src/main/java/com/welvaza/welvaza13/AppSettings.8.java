package com.welvaza.welvaza13;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.welvaza.welvaza13.utils.DBFile;
import java.util.Vector;

public class AppSettings {

	private static SQLiteDatabase dataBase ;

	/*
	 * Gets info about the files in the Android\Backup\ directory from the local database.
	 */
	public static synchronized Vector<DSFileInfo> getOldStyleData(){
		Cursor cur = null;
		String select = new String();


		// Table names carry the current table ID, so each query reads the tables of the backup set
		// selected in DSApiBackupSet.
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		//List of files info
		Vector<DSFileInfo> vtrFilesInfo = new Vector<DSFileInfo>();
		try{
			AppSettings.openDataBase();
			// Every method opens the shared handle and closes it in finally. The methods are
			// synchronized so one call cannot close the database under another.
			dataBase.beginTransaction();
			select = " SELECT B.DIR_ID, B.FILE_ID FROM " +
						strFNAMETable + " B," +
						strBDIRTable + " C "+
						"WHERE B.DIR_ID = C.DIR_ID " +
						"AND C.DIR_NAME = 'Android\\Backup\\'";
			cur = dataBase.rawQuery(select, null);
			while(cur != null && cur.moveToNext()) {
				DSFileInfo fileInfo = new DSFileInfo();
				fileInfo.DirID = cur.getInt(0);
				fileInfo.FileID = cur.getInt(1);
				vtrFilesInfo.add(fileInfo);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		}
		catch (SQLException sqlex) {
			Log.d("AppSettings", "fail to get file list by dir name from DB "+select + sqlex.toString());
		}
		catch(Exception ex){
			Log.d("AppSettings", "fail to get file list by dir name from DB "+select + ex.toString());
		}
		finally {
			try {
				if(dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			}
			catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}

		return vtrFilesInfo;
	}

	/*
	 * Gets an info about files from local database with specified directory name.
	 */
	public static synchronized DSFileInfo[] getFileArrayByDirName(String strDirName){
		Cursor cur = null;
		String select = new String();
		
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		//Array of files info
		DSFileInfo filesInfoTemp[] = null;
		try{
			AppSettings.openDataBase();
			dataBase.beginTransaction();
			// The inner query keeps, per file, the highest BACKUP_TYPE found in the log. The outer
			// join back to the log then returns the log rows of that generation, so a file yields
			// one row per log entry that shares its maximum type.
			select = "SELECT V_FILE.DIR_ID AS DIR_ID, V_FILE.FILE_ID AS FILE_ID, "+
					" V_FILE.FILE_NAME AS FILE_NAME, "+
					" V_GEN.BACKUP_TYPE AS BACKUP_TYPE FROM "+
					strBLOGTable +" AS V_GEN, "+
					"( SELECT B.DIR_ID AS DIR_ID, B.FILE_ID AS FILE_ID, "+
					" B.FILE_NAME AS FILE_NAME, "+
					" MAX(A.BACKUP_TYPE) AS BACKUP_TYPE "+
					" FROM "+
					strBLOGTable +" A," +
					strFNAMETable +" B," +
					strBDIRTable +" C WHERE "+
					"B.DIR_ID=C.DIR_ID AND A.FILE_ID=B.FILE_ID AND "+
					"C.DIR_NAME LIKE '%' || ? || '%' "+
					"GROUP BY B.DIR_ID, "+
					"B.FILE_ID, "+
					" B.FILE_NAME ) "+
					"AS V_FILE "+
					" WHERE V_GEN.BACKUP_TYPE=V_FILE.BACKUP_TYPE "+
					" AND V_GEN.FILE_ID=V_FILE.FILE_ID";
			// String.valueOf on a null String binds the text "null" rather than SQL NULL.
			String para[] = {String.valueOf(strDirName)};
			cur = dataBase.rawQuery(select, para);
			if(cur != null) {
				// The array is sized from the row count before iterating, so every slot is filled.
				// The method returns null if opening or querying fails.
				filesInfoTemp = new DSFileInfo[cur.getCount()];
				int i = 0;
				while(cur.moveToNext()) {
					DSFileInfo fileInfo = new DSFileInfo();
					fileInfo.DirID = cur.getInt(0);
					fileInfo.FileID = cur.getInt(1);
					fileInfo.FileName = cur.getString(2);
					fileInfo.BackupType = cur.getInt(3);
					filesInfoTemp[i] = fileInfo;
					i++;
				}
				cur.close();
			}
			dataBase.setTransactionSuccessful();
		}
		catch (SQLException sqlex) {
			Log.d("AppSettings", "fail to getAppsFromDB "+select + sqlex.toString());
		}
		catch(Exception ex){
			Log.d("AppSettings", "fail to getAppsFromDB "+select + ex.toString());
		}
		finally {
			try {
				if(dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			}
			catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		
		return filesInfoTemp;
	}
		
	/*
	 * Gets the files of directory strDirName and its immediate sub directories as DBFile entries.
	 */
	public static synchronized DBFile[] getSubFileListByDirName(String strDirName){
		Cursor cur = null;
		String select = new String();
		
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		DBFile dirFilesTemp[] = null;
		
		//List of files info
		Vector<DSFileInfo> vtrFilesInfo = new Vector<DSFileInfo>();
		try{
			AppSettings.openDataBase();
			dataBase.beginTransaction();

			select = "SELECT V_FILE.DIR_ID AS DIR_ID, V_FILE.DIR_NAME AS DIR_NAME, "+
					 " V_FILE.FILE_ID AS FILE_ID, "+
		             " V_FILE.FILE_NAME AS FILE_NAME, "+
		             " V_GEN.BACKUP_TYPE AS BACKUP_TYPE FROM "+
		             strBLOGTable +" AS V_GEN, "+
		             "( SELECT B.DIR_ID AS DIR_ID, C.DIR_NAME AS DIR_NAME, "+
		             " B.FILE_ID AS FILE_ID, "+
		             " B.FILE_NAME AS FILE_NAME, "+
		             " MAX(A.BACKUP_TYPE) AS BACKUP_TYPE "+
		             " FROM "+
		             strBLOGTable +" A," +
		             strFNAMETable +" B," +
		             strBDIRTable +" C WHERE "+
		             "B.DIR_ID=C.DIR_ID AND A.FILE_ID=B.FILE_ID AND "+
		             "C.DIR_NAME =? "+
		             " GROUP BY B.DIR_ID, C.DIR_NAME, "+
		             " B.FILE_ID, "+
		             " B.FILE_NAME ) "+
		             "AS V_FILE "+
		             " WHERE V_GEN.BACKUP_TYPE=V_FILE.BACKUP_TYPE "+
		             " AND V_GEN.FILE_ID=V_FILE.FILE_ID ORDER BY V_FILE.FILE_NAME";

			Vector<DBFile> dbFiles = new Vector<DBFile>();

			String para[] = {String.valueOf(strDirName)};
			cur = dataBase.rawQuery(select, para);
			while(cur != null && cur.moveToNext()) {

				DSFileInfo fileInfo = new DSFileInfo();

				fileInfo.DirID = (int) cur.getInt(0);
				fileInfo.DirName = cur.getString(1);

				fileInfo.FileID = (int) cur.getInt(2);
				fileInfo.FileName = cur.getString(3);
				fileInfo.BackupType = cur.getInt(4);

				// The entry path is the directory name followed by the file name, so stored
				// directory names are expected to end with a backslash.
				DBFile dbitem = new DBFile(fileInfo.DirName + fileInfo.FileName);

				dbFiles.add(dbitem);

				vtrFilesInfo.add(fileInfo);
			}

			cur.close();


			// This matches directories that start with strDirName and are strictly longer, i.e.
			// everything below it at any depth. The ordering keeps entries with the same first
			// component adjacent, which the preSubDir check relies on.
			select = "SELECT DIR_ID AS DIR_ID, DIR_NAME AS DIR_NAME "+
				 	 " FROM "+ strBDIRTable +
				 	 " WHERE DIR_NAME LIKE ? || '%' "+
				 	 " AND LENGTH(DIR_NAME)>LENGTH(?) "+
				 	 "ORDER BY DIR_NAME";

			// The same value is bound twice because the query has two placeholders.
			String para2[] = {String.valueOf(strDirName), String.valueOf(strDirName)};
			cur = dataBase.rawQuery(select, para2);
			String preSubDir = "";
			while(cur != null && cur.moveToNext())
			{
				DSFileInfo fileInfo = new DSFileInfo();
				fileInfo.DirID = cur.getInt(0);
				fileInfo.DirName = cur.getString(1);
				// Given strDirName "A\" and rows "A\B\", "A\B\C\", "A\D\", the remainders are
				// "B\", "B\C\", "D\". These give sub directories "A\B\", "A\B\" (skipped as
				// repeated) and "A\D\".
				String tem = fileInfo.DirName.substring(strDirName.length());
				// The regex "\\\\" matches a single backslash.
				String[] ss = tem.split("\\\\");

				// Only the first path component below strDirName forms the sub directory entry
				String subDir = strDirName + ss[0] + "\\";

				if(!preSubDir.equals(subDir))
				{
					DBFile dbitem = new DBFile(subDir);
					dbFiles.add(dbitem);
				}

				preSubDir = subDir;
				vtrFilesInfo.add(fileInfo);
			}
			cur.close();

			// Files come first in name order, followed by sub directories in name order.
			dirFilesTemp = new DBFile[dbFiles.size()];

			for(int i = 0; i < dbFiles.size(); i++) {
					dirFilesTemp[i] = dbFiles.elementAt(i);
			}

			dataBase.setTransactionSuccessful();
		}
		catch (SQLException sqlex) {
			Log.d("AppSettings", "fail to getAppsFromDB "+select + sqlex.toString());
		}
		catch(Exception ex){
			Log.d("AppSettings", "fail to getAppsFromDB "+select + ex.toString());
		}
		finally {
			try {
				if(dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			}
			catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		
		return dirFilesTemp;
	}

	/*
	 * Gets an info about files from local database whose directory name contains the specified name.
	 * Also returns ACL data.
	 */
	public static synchronized Vector<DSFileInfo> getFileListByDirNameIncludeAcl(String strDirName){
		Cursor cur = null;
		String select = new String();
		
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		//List of files info
		Vector<DSFileInfo> vtrFilesInfo = new Vector<DSFileInfo>();
		try{
			AppSettings.openDataBase();
			dataBase.beginTransaction();
			select = "SELECT V_FILE.DIR_ID AS DIR_ID, V_FILE.FILE_ID AS FILE_ID, "+
					" V_FILE.FILE_NAME AS FILE_NAME, "+
					" V_GEN.BACKUP_TYPE AS BACKUP_TYPE, V_GEN.ACL_DATA AS ACL_DATA FROM "+
					strBLOGTable +" AS V_GEN, "+
					"( SELECT B.DIR_ID AS DIR_ID, B.FILE_ID AS FILE_ID, "+
					" B.FILE_NAME AS FILE_NAME, "+
					" MAX(A.BACKUP_TYPE) AS BACKUP_TYPE "+
					" FROM "+
					strBLOGTable +" A," +
					strFNAMETable +" B," +
					strBDIRTable +" C WHERE "+
					"B.DIR_ID=C.DIR_ID AND A.FILE_ID=B.FILE_ID AND "+
					"C.DIR_NAME LIKE '%' || ? || '%' "+
					"GROUP BY B.DIR_ID, "+
					"B.FILE_ID, "+
					" B.FILE_NAME ) "+
					"AS V_FILE "+
					" WHERE V_GEN.BACKUP_TYPE=V_FILE.BACKUP_TYPE "+
					" AND V_GEN.FILE_ID=V_FILE.FILE_ID";
			String para[] = {String.valueOf(strDirName)};
			cur = dataBase.rawQuery(select, para);
			while(cur != null && cur.moveToNext()) {
				DSFileInfo fileInfo = new DSFileInfo();
				fileInfo.DirID = cur.getInt(0);
				fileInfo.FileID = cur.getInt(1);
				fileInfo.FileName = cur.getString(2);
				fileInfo.BackupType = cur.getInt(3);
				// The ACL blob comes from the log row of the file's highest backup type, not from
				// an arbitrary generation.
				fileInfo.AclData = cur.getBlob(4);
				vtrFilesInfo.add(fileInfo);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		}
		catch (SQLException sqlex) {
			Log.d("AppSettings", "fail to getAppsFromDB "+select + sqlex.toString());
		}
		catch(Exception ex){
			Log.d("AppSettings", "fail to getAppsFromDB "+select + ex.toString());
		}
		finally {
			try {
				if(dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			}
			catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		
		return vtrFilesInfo;
	}

	/*
	 * Gets a file info (EncIV field is the encryption IV if the file has been encrypted) based on file name and directory name
	 */
	public static synchronized DSFileInfo getFileInfoByName(String dirName, String fileName) {
		DSFileInfo fileInfo = new DSFileInfo();
		Cursor cur = null;
		String select = new String();

		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		try{
			AppSettings.openDataBase();
			dataBase.beginTransaction();
			select = "SELECT A.FILE_ID, "+
					 " A.encrypt_iv, "+
					 " B.DIR_ID, "+
					 " B.DIR_NAME "+
					 " FROM "+ strFNAMETable +" A," +
					 strBDIRTable +" B"+
					 " WHERE A.DIR_ID=B.DIR_ID AND "+
					 "       A.FILE_NAME=? AND "+
					 " \t\tB.DIR_NAME=?;";
			String para[] = {fileName, dirName};
			cur = dataBase.rawQuery(select, para);
			if(cur != null && cur.moveToNext()) {
				fileInfo.FileID = cur.getInt(0);
				fileInfo.EncIV = cur.getBlob(1);
				fileInfo.DirID = cur.getInt(2);
				fileInfo.DirName =  cur.getString(3);
				cur.close();
			}else {
				if(cur != null){	//Avoid leaking the cursor
					cur.close();
				}
				
				// A FileID of 0 tells the caller the file was not found. The directory is still
				// looked up so its DirID can be returned.
				fileInfo.FileID = 0;

				select = "SELECT\tDIR_ID, "+
						"\t\tDIR_NAME "+
						" FROM "+ strBDIRTable +
						" WHERE DIR_NAME=?";
				String para2[] = {dirName};
				cur = dataBase.rawQuery(select, para2);

				if(cur != null && cur.moveToNext()) {
					fileInfo.DirID = cur.getInt(0);
					fileInfo.DirName =  cur.getString(1);
				}else
					fileInfo.DirID = 0L;

				cur.close();
			}
			dataBase.setTransactionSuccessful();
		}
		catch (SQLException sqlex) {
			Log.d("AppSettings", "fail to getFileInfoByDataType "+select + sqlex.toString());
		}
		catch(Exception ex){
			Log.d("AppSettings", "fail to getFileInfoByDataType "+select + ex.toString());
		}
		finally {
			try {
				if(dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			}
			catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		
		return fileInfo;
	}
	
	/*
	 * Gets maximum file_ID from the local database
	 */
	public static synchronized int getMaxFileID(){
		String select = new String();
		int count = 0;		
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		try{
			// COALESCE turns the NULL that MAX gives on an empty table into 0.
			select = "SELECT COALESCE(MAX(FILE_ID),0) "+
					 " FROM "+ strFNAMETable +";";
			count = rawQueryNum(select);
		}
		catch (SQLException sqlex) {
			Log.d("AppSettings", "fail to rawQueryString "+select + sqlex.toString());
		}
		return count;
	}
	
	/*
	 * Gets maximum Dir_ID from the local database
	 */
	public static synchronized int getMaxDirID(){

		String select = new String();
		int count = 0;
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		try {

			select = "SELECT COALESCE(MAX(DIR_ID),0) "+
					 " FROM "+ strBDIRTable +";";
			count = rawQueryNum(select);
		}
		catch (SQLException sqlex) {
			Log.d("AppSettings", "fail to rawQueryString "+select + sqlex.toString());
		}
		
		return count;
	}

	/*
	 * Gets the highest backup generation for the specified file in the local database
	 */
	public static long getLastBackupGen(long fileID)
	{
		String select = new String();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		// fileID is a long, so concatenating it into the SQL needs no quoting.
		select = "SELECT MAX(BACKUP_TYPE) FROM "+ strBLOGTable+" WHERE FILE_ID="+fileID+";";
		return rawQueryNum(select);
	}
	
}
