/*
 * Supplies fixed identifiers and path strings for a single backup set, plus static state shared by
 * all callers: a cached sync timestamp and the list of backup generations. getTableID formats
 * APP_ID into the suffix of the BLOG table name. isFirstTimeBackup and isLastGen query that table
 * through AppSettings.rawQueryNum. Both catch their exceptions and return true in that case.
 */
package com.welvaza.welvaza13;

import android.database.SQLException;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * 	Helper class to provide API backup set related constants.
 */
public class DSApiBackupSet {
	public static final String USERNAME = "root"; 
	// structure
	public static final int SET_ID=1;
	public static final int DIR_ID=1;
	public static final int FILE_ID=1;
	public static final int APP_ID=1;

	public static final String DEVICE="ANDROID TABLET";	
	public static final String BACKUPSET_NAME="Android Backup Set";
	
	public static String description() 
	{ 
		// Each "\\" is one backslash, giving ANDROID TABLET\Android Backup Set\root.
		return DEVICE + "\\" + BACKUPSET_NAME + "\\" + USERNAME;	 
	}
	
	public static String deleteDescription() 
	{ 
		// Gives ANDROID TABLET\Android Backup Set(root).
		return DEVICE + "\\" + BACKUPSET_NAME + "(" + USERNAME + ")";	 
	}
	
	public static final String FOLDER_ALARM = "alarm";
	public static final String FOLDER_BOOKMARKS = "bookmarks";
	public static final String FOLDER_CALLLOGS = "calllogs";
	public static final String FOLDER_CONTACTS = "contacts";
	public static final String FOLDER_MUSIC_PLAYLIST = "musicplaylist";
	public static final String FOLDER_SETTINGS = "settings";
	public static final String FOLDER_DICTIONARY = "dictionary";
	public static final String FOLDER_IMAGES = "photos";
	public static final String FOLDER_VIDEOS = "videos";
	public static final String FOLDER_APPS = "apps";
	public static final String FOLDER_SDCARD = "sdcard";
	public static final String FOLDER_SMS = "sms";
	public static final String FOLDER_MMS = "mms";
	public static final String FOLDER_MUSIC = "music";
	public static final String FOLDER_CALENDAR = "calendar";
	public static final String FOLDER_LAUNCHER = "launcher";
			
	/**
	 * Each DIR_NAME_ value below is this root, the folder name and a trailing backslash, e.g.
	 * Android\Backup\alarm\.
	 */
	public static final String DIR_NAME_ROOT = "Android\\Backup\\";
	public static final String DIR_NAME_ALARM = DIR_NAME_ROOT + FOLDER_ALARM+"\\";
	public static final String DIR_NAME_BOOKMARKS = DIR_NAME_ROOT + FOLDER_BOOKMARKS+ "\\";
	public static final String DIR_NAME_CALLLOGS = DIR_NAME_ROOT + FOLDER_CALLLOGS+ "\\";
	public static final String DIR_NAME_CONTACTS = DIR_NAME_ROOT + FOLDER_CONTACTS+ "\\";
	public static final String DIR_NAME_MUSIC_PLAYLIST = DIR_NAME_ROOT + FOLDER_MUSIC_PLAYLIST+ "\\";
	public static final String DIR_NAME_SETTINGS = DIR_NAME_ROOT + FOLDER_SETTINGS+ "\\";
	public static final String DIR_NAME_DICTIONARY = DIR_NAME_ROOT + FOLDER_DICTIONARY+ "\\";
	public static final String DIR_NAME_IMAGES = DIR_NAME_ROOT + FOLDER_IMAGES+ "\\";		
	public static final String DIR_NAME_VIDEOS = DIR_NAME_ROOT + FOLDER_VIDEOS+ "\\";
	public static final String DIR_NAME_APPS = DIR_NAME_ROOT + FOLDER_APPS+ "\\";
	public static final String DIR_NAME_SDCARD = DIR_NAME_ROOT + FOLDER_SDCARD+ "\\";		
	public static final String DIR_NAME_SMS = DIR_NAME_ROOT + FOLDER_SMS+ "\\";
	public static final String DIR_NAME_MMS = DIR_NAME_ROOT + FOLDER_MMS+ "\\";
	public static final String DIR_NAME_MUSIC = DIR_NAME_ROOT + FOLDER_MUSIC+ "\\";
	public static final String DIR_NAME_CALENDAR = DIR_NAME_ROOT + FOLDER_CALENDAR+ "\\";
	public static final String DIR_NAME_LAUNCHER = DIR_NAME_ROOT + FOLDER_LAUNCHER+ "\\";
	
	/**
	 * Holds the 16 category paths in the order they are declared above.
	 */
	public static String[] DIR_NAMES = {
		DIR_NAME_ALARM,
		DIR_NAME_BOOKMARKS,
		DIR_NAME_CALLLOGS,
		DIR_NAME_CONTACTS,
		DIR_NAME_MUSIC_PLAYLIST,
		DIR_NAME_SETTINGS,
		DIR_NAME_DICTIONARY,
		DIR_NAME_IMAGES,		
		DIR_NAME_VIDEOS,
		DIR_NAME_APPS,
		DIR_NAME_SDCARD,
		DIR_NAME_SMS,
		DIR_NAME_MMS,
		DIR_NAME_MUSIC,
		DIR_NAME_CALENDAR,
		DIR_NAME_LAUNCHER
	};

	public static String getTableID(){
		String strID = new String();
		// Zero-pads to four digits: APP_ID 1 gives "0001", so the queries below use table
		// BLOG_0001.
		strID = String.format("%04d", APP_ID);
		return strID;
	}

	/**
	 * Cached across calls to getSyncTime and shared by all callers.
	 */
	private static Date syncTime = null;
	
	/** Backup generations of this backup set; the last element is the latest backup. */
	public static Vector generations = new Vector();
	
	/**
	 * Returns the cached time and takes a new one only on the first call or when set is true.
	 * Integer division drops the milliseconds: 12345 ms becomes 12000 ms.
	 */
	public static Date getSyncTime(boolean set) {
		if (syncTime == null || set) {			
			syncTime = new Date((Calendar.getInstance().getTimeInMillis()/1000) * 1000);
		}
		return syncTime;
	} 

	public static int getNumGenerations() {
		return generations.size(); 
	}
	
	public static DSApiGeneration getLastBackup() {
		int m = generations.size();
		// Returns null when generations is empty; otherwise the last element is cast to
		// DSApiGeneration.
		return ( (m > 0) ? (DSApiGeneration)generations.elementAt(m-1) : null );
	}

	public static Date getLastBackupTime() {
		DSApiGeneration gen = getLastBackup();
		// With no generation, this falls back to the current time truncated to whole seconds, the
		// same way getSyncTime does.
		return (gen != null ? gen.id :  new Date((Calendar.getInstance().getTimeInMillis()/1000) * 1000));		
	}

	/**
	* 	Check if it's the first time backup, if there's no backup record in table BLOG_0001, then it's first time backup.
	* 	@return true if backup is for the first time.
	*/
	public static boolean isFirstTimeBackup() {
		long recordNum;		
		
		boolean rtn = true;
		String strBLOGTable = new String();		
		String tableID = DSApiBackupSet.getTableID();
		strBLOGTable = "BLOG" + "_" + tableID;
		
		try {
			String strSelect;
			
			// COALESCE turns the MAX of an empty table into 0, so an empty table counts as a first
			// backup.
			strSelect = "SELECT COALESCE(MAX(FILE_ID),0) FROM " + strBLOGTable +";";
			recordNum = AppSettings.rawQueryNum(strSelect);
			// Any positive FILE_ID means a backup row exists; if the query throws, rtn stays true.
			if(recordNum > 0){
				rtn = false;
			} else {
				rtn = true;					
			}																			
		} 
		catch(SQLException sqle) {
			Log.e("DSApiBackupSet", "isFirstTimeBackup error occurs:",sqle);			
		} 
		catch(Exception e) {
			Log.e("DSApiBackupSet", "isFirstTimeBackup error occurs",e);
		}
		return rtn;
	}
	
	/**
	 * Returns true when no BLOG row has the given FILE_ID and false when at least one does; if the
	 * query throws, the result stays true.
	 */
	public static boolean isLastGen(int fileID) {
		long recordNum;		
		
		boolean rtn = true;
		String strBLOGTable = new String();		
		String tableID = DSApiBackupSet.getTableID();
		strBLOGTable = "BLOG" + "_" + tableID;
		
		try {
			String strSelect;			
			strSelect = "SELECT COUNT(*) FROM " + strBLOGTable + " WHERE FILE_ID=" + fileID+ ";";
			recordNum = AppSettings.rawQueryNum(strSelect);
			if(recordNum > 0){
				rtn = false;
			} else {
				rtn = true;					
			} 		
		} 
		catch(SQLException sqle) {
			Log.e("DSApiBackupSet", "isFirstTimeBackup error occurs:",sqle);			
		} 
		catch(Exception e) {
			Log.e("DSApiBackupSet", "isFirstTimeBackup error occurs",e);
		}
		return rtn;
	}	
}
