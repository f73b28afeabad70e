/*
 * Brings the app's SQLite schema up to a requested version by running numbered raw-resource SQL
 * scripts in order. upgrade reads the stored version through initCurrentVersion. It opens a
 * writable database through DBHelper only when the target is higher, then calls upgradeDB once for
 * each missing version. m_CurrentVersion is shared state: it advances after each script succeeds,
 * and setVersion writes it back to the DB_VERSION config entry, both at the end and when a step
 * fails. Error text for callers is left in AppSettings.ERROR_MESSAGE.
 */
package com.welvaza.welvaza13;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 *	Database version manage class for checking and  performing the schema upgrades
 */ 
public class DBVersionManager {
	/**
	 * Opened only by upgrade, and closed there on each path that ends the upgrade.
	 */
	private SQLiteDatabase m_DB;
	/**
	 * Last version known to be fully applied; this is what setVersion persists.
	 */
	private int m_CurrentVersion = 0;
	private Context m_Context = null;
	
	/**
	 * Resource name of the script that produces version N, e.g. dbpatch3 for version 3.
	 */
	private static final String DB_PATCH_FILE_FORMAT = "dbpatch%d";
	
	/**
	 * 	Creates a new DBVersionManager instance.
	 * @param context the current Context.
	 */
	public DBVersionManager(Context context) {		
		m_Context = context;		
	}

	 /**
	 * 	Upgrades the database to a specific version by running all the upgrading scripts
	 * @param vers the version to be upgraded to
	 */
	public void upgrade(int vers) {
		try {				
			int version = initCurrentVersion();
			m_CurrentVersion = version;
			// Zero means there is no stored version or it could not be parsed, so a backup is
			// forced.
			if (version < 1)
				AppSettings.forceBackup = true;
			
			// Cleared so that callers see only errors from this run.
			AppSettings.ERROR_MESSAGE = new String("");
			// When the target is not above the stored version, nothing is opened or written.
			if (version < vers) {		
				if (null == m_DB) {
					DBHelper Db = new DBHelper(m_Context);
					m_DB = Db.getWritableDatabase();					
				}
				
				Log.w(getClass().getSimpleName(), "Upgrating database from version " + version + " to " + vers);

				// Run each patch script from the current version up to the target version
				for (int i = version; i < vers; i++) {
					// Scripts are numbered by the version they produce: going from version 2 to 4,
					// the loop runs dbpatch3 and then dbpatch4.
					String fileName = String.format(DB_PATCH_FILE_FORMAT,i+1);
					int patchFileID = m_Context.getResources().getIdentifier(fileName, "raw", this.getClass().getPackage().getName());
					// getIdentifier returns 0 when no raw resource has that name.
					if (patchFileID == 0) {
						AppSettings.ERROR_MESSAGE = " Error occurs when database upgrating to version " + (i+1) + ": Database upgrating file " + fileName + " does not exist.";
						Log.e(getClass().getSimpleName(),Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + AppSettings.ERROR_MESSAGE);
						// Stores the last version that completed, so the next upgrade starts again
						// at the step that failed.
						setVersion();
						m_DB.close();
						return;
					}
					if (!upgradeDB(m_Context, m_DB, patchFileID)) {
						AppSettings.ERROR_MESSAGE = " Error occurs when database upgrating to version " + (i+1) + ":" + AppSettings.ERROR_MESSAGE;
						Log.e(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + AppSettings.ERROR_MESSAGE);
						setVersion();
						m_DB.close();
						return;	
					}
					// Advanced only after the whole script has run, so setVersion records only
					// completed steps.
					m_CurrentVersion = (i+1);
				}	
																
				AppSettings.addLogs(DSActivityLog.TYPE_ADMIN, 852033);	
				Log.d(getClass().getSimpleName(), "Database upgrate finish.");
				setVersion();
				m_DB.close();				
			}
		}
		catch (Exception e1) {
			// DB_VERSION is not written on this path.
			Log.e(getClass().getSimpleName(), "Database upgrate failure due to " + e1.toString());	
			if (null != m_DB)
				m_DB.close();
		}
	}
	
	/**
	 * Runs one raw SQL script statement by statement. It returns false if reading or any statement
	 * fails, with the exception text in AppSettings.ERROR_MESSAGE. Lines starting with "--" are
	 * skipped and other lines are joined with spaces. A line starting with ";" sends the gathered
	 * text to execSQL, and its own text is not included; a semicolon at the end of a line does not
	 * end a statement. Example: the lines "CREATE TABLE T (", "A INT)" and ";" run "CREATE TABLE T
	 * ( A INT) ".
	 */
	private boolean upgradeDB(Context context, SQLiteDatabase db, int resourceFile) {
		boolean success = false;
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceFile), "UTF8"));	        					
    		String line;
            StringBuilder sqlStmt = new StringBuilder();
            
	        while ((line = reader.readLine()) != null) {
	        	//skip comment lines beginning with "--"
	        	if (line.startsWith("--")){
	        		continue;
	        	}
	        	
	        	if (!line.startsWith(";")) // Not the end of a statement yet
	        		sqlStmt.append(line + " " );	        	 
	        	
	        	if (line.startsWith(";")) // Statement is finished
	        	{						
					db.execSQL(sqlStmt.toString());
					Log.d(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + sqlStmt.toString());	
					sqlStmt = new StringBuilder("");						
				}
	        }
	        success = true;
		}// end of try 1
		catch (Exception e1) {			
			AppSettings.ERROR_MESSAGE = e1.toString();
			Log.e(getClass().getSimpleName(), e1.getStackTrace()[2].getMethodName() + "() " +  e1.toString());	
		}
		finally {
	        // A close error overwrites ERROR_MESSAGE but does not change the returned result.
	        if (reader != null){
	        	try {
	        		reader.close();
	        	}
	        	catch (Exception e2){
	        		AppSettings.ERROR_MESSAGE = " ERROR while closing the input stream!";
	 				Log.e(getClass().getSimpleName(), e2.getStackTrace()[2].getMethodName() + "() ERROR while closing the input stream!");		 				
	        	}
	        }	        	
		}// end of finally		
		return success;
	}
	
	 /**
	 * 	Returns the current version of the database.
	 * @return the current version of the database
	 */
	public int getVersion(){
		return m_CurrentVersion;
	}
	
	/**
	 * Reads DB_VERSION from config and caches it in m_CurrentVersion; an empty value, a
	 * non-numeric value or any exception gives 0.
	 */
	public int initCurrentVersion(){
		try {
			String strVersion = AppSettings.getConfigInfo("DB_VERSION");
			if (strVersion.length() == 0)
				m_CurrentVersion = 0;
			else
				m_CurrentVersion = Integer.parseInt(strVersion);
		}
		catch(Exception e) {
			Log.e("DBVersionManage", "Current DB Version get error:" + e.toString());
			m_CurrentVersion = 0;
		}
		return m_CurrentVersion;
	}
	
	/**
	 * Writes m_CurrentVersion as decimal text to the DB_VERSION config entry.
	 */
	public void setVersion() {	
		AppSettings.updateConfigInfoByName("DB_VERSION", Integer.toString(m_CurrentVersion));		
	}
}
