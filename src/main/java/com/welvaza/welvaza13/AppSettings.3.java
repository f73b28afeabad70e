package com.welvaza.welvaza13;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

public class AppSettings {

	public static Date START_TIME = null;
	
	/**
	 * Timestamps are stored as text in this fixed-width, zero-padded form, so the string
	 * comparisons, ORDER BY and MAX in the queries below sort them in time order. Any other
	 * pattern would break that.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static Vector<EventLog> eventLogs = null;
	private static EventLog currEventLog = null;

	private static SQLiteDatabase dataBase;

	/**
	 * Returns the FILE_NAME values stored under ITEM_ID 10. The set is empty when there are no
	 * rows or the query fails, since errors are only logged.
	 */
	public static synchronized Set<String> shouldBackupFiles() {
		Set<String> filesSet = new HashSet<String>();
		String select = new String();
		try {
			openDataBase();
			// endTransaction in the finally block commits only if setTransactionSuccessful was
			// reached. The database is closed after every call, so each call reopens it first.
			dataBase.beginTransaction();
			select = "SELECT FILE_NAME" + " FROM BACKUP_SUBITEMS"
					+ " WHERE ITEM_ID = " + 10 + ";";
			Cursor cur = dataBase.rawQuery(select, null);
			while (cur != null && cur.moveToNext()) {
				filesSet.add(cur.getString(0));
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to shouldBackupApps " + e.toString());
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
		return filesSet;
	}

    /**
     * Enables item 10, then replaces all of its subitems. New rows are inserted only when
     * deleteData returns 1. SUBITEM_ID numbers the names from 1 in vector order, so a vector of
     * three names gives 1, 2, 3.
     */
    public static void enableBackupFiles(Vector<String> filesSet) {
		int intSubItemId = 10;
		String strTable = "BACKUP_SUBITEMS";
		enableBackup(intSubItemId, true);
		String strDeleteData = "ITEM_ID = " + intSubItemId;
		if (deleteData(strTable, strDeleteData) == 1) {
			for (int i = 0; i < filesSet.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("ITEM_ID", intSubItemId);
				values.put("SUBITEM_ID", i + 1);
				values.put("FILE_NAME", filesSet.get(i));
				values.put("DESCRIPTION", "");
				insertData(strTable, values);
			}
		}
	}

	public static synchronized Set<String> shouldBackupMusic() {
		Set<String> filesSet = new HashSet<String>();
		String select = new String();
		try {
			openDataBase();
			dataBase.beginTransaction();

			select = "SELECT FILE_NAME"
					+ " FROM BACKUP_SUBITEMS "
					+ " WHERE ITEM_ID = " + 13 + ";";
			Cursor cur = dataBase.rawQuery(select, null);
			while (cur != null && cur.moveToNext()) {
				filesSet.add(cur.getString(0));
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to shouldBackupApps " + e.toString());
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
		return filesSet;
	}

	public static synchronized Set<String> shouldBackupPlayList() {
		// A LinkedHashSet keeps the playlist entries in the order the query returns them. The
		// HashSet used for files and music keeps no order. In all three, duplicate names collapse
		// to one entry.
		Set<String> filesSet = new LinkedHashSet<String>();
		String select = new String();
		try {
			openDataBase();
			dataBase.beginTransaction();

			select = "SELECT FILE_NAME"
					+ " FROM BACKUP_SUBITEMS "
					+ " WHERE ITEM_ID = " + 4 + ";";
			Cursor cur = dataBase.rawQuery(select, null);
			while (cur != null && cur.moveToNext()) {
				filesSet.add(cur.getString(0));
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to shouldBackupApps " + e.toString());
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
		return filesSet;
	}

	/**
	 * Same replace-all step as enableBackupFiles, but under ITEM_ID 13.
	 */
	public static void enableBackupMusic(Vector<String> filesSet) {
		int intSubItemId = 13;
		String strTable = "BACKUP_SUBITEMS";
		enableBackup(intSubItemId, true);
		String strDeleteData = "ITEM_ID = " + intSubItemId;
		if (deleteData(strTable, strDeleteData) == 1) {
			for (int i = 0; i < filesSet.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("ITEM_ID", intSubItemId);
				values.put("SUBITEM_ID", i + 1);
				values.put("FILE_NAME", filesSet.get(i));
				values.put("DESCRIPTION", "");
				insertData(strTable, values);
			}
		}
	}

	/**
	 * Same replace-all step under ITEM_ID 4. Together with shouldBackupPlayList, this keeps the
	 * stored order.
	 */
	public static void enableBackupPlaylist(Vector<String> filesSet) {
		int intSubItemId = 4;
		String strTable = "BACKUP_SUBITEMS";
		enableBackup(intSubItemId, true);
		String strDeleteData = "ITEM_ID = " + intSubItemId;
		if (deleteData(strTable, strDeleteData) == 1) {
			for (int i = 0; i < filesSet.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("ITEM_ID", intSubItemId);
				values.put("SUBITEM_ID", i + 1);
				values.put("FILE_NAME", filesSet.get(i));
				values.put("DESCRIPTION", "");
				insertData(strTable, values);
			}
		}
	}

	/**
	 * Removes every subitem of the given item. The item's STATUS in BACKUP_ITEMS is set to 0 only
	 * when that delete returns 1.
	 */
	public static void deleteBackupSelection(int intItemId) {
		String strTable = "BACKUP_SUBITEMS";
		enableBackup(9, true);
		String strDeleteData = "ITEM_ID = " + intItemId;
		if (deleteData(strTable, strDeleteData) == 1) {
			String strSQLValue = "STATUS = 0";
			String strSQLCon = "ITEM_ID = " + intItemId;
			updateData("BACKUP_ITEMS", strSQLValue, strSQLCon);
		}
	}

	/**
	 * Replaces the current event log and appends it to the in-memory list returned by
	 * getEventLogs().
	 */
	public static void addEventLog(int TYPE, String description) {
		currEventLog = new EventLog();
		currEventLog.type = TYPE;
		currEventLog.description = description;
		getEventLogs().add(currEventLog);
	}

	public static EventLog getCurrentEventLog() {
		return currEventLog;
	}

	public static Vector getEventLogs() {
		return eventLogs;
	}

	/**
	 * Returns the events whose EX_LONG equals the session id, oldest first. If one EV_TIME fails
	 * to parse, the loop stops and only the events read so far are returned, because the exception
	 * is caught below.
	 */
	public static synchronized Vector<DSEventLog> getEventLogs(DSActivityLog activityLog) {
		String select = new String();
		Vector<DSEventLog> vtrEventLog = new Vector<DSEventLog>();
		try {
			openDataBase();
			dataBase.beginTransaction();
			select = "SELECT EV_TIME,TYPE,CATEGORY,ERROR,EV_TEXT,EX_LONG,EX_TEXT FROM EVENT_LOG " 
					+ " WHERE  EX_LONG = " + activityLog.SessionId 
					+ " ORDER BY EV_TIME ;";
			Cursor cur = dataBase.rawQuery(select, null);
			while (cur != null && cur.moveToNext()) {
				DSEventLog eventLog = new DSEventLog();
				String strTime = cur.getString(0);
				eventLog.EVTime = AppSettings.dateFormat.parse(strTime);
				eventLog.EVTimeStr = strTime;
				eventLog.Type = (short) cur.getInt(1);
				eventLog.Category = (short) cur.getInt(2);
				eventLog.Error = cur.getInt(3);
				eventLog.EVText = cur.getString(4);
				eventLog.EXLong = cur.getInt(5);
				eventLog.EXText = cur.getString(6);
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
	 * MAX over the text timestamps gives the latest one. Returns null when no row matches or the
	 * value cannot be parsed.
	 */
	public static Date getLastEventLogTime(int ContextID) {
		String sql = "select MAX(EV_TIME) from EVENT_LOG where ERROR=" + ContextID + ";";
		String sdate = rawQueryStr(sql);
		Date ret = null;
		if (sdate != null && sdate.length() > 0) {
			try {
				ret = dateFormat.parse(sdate);
			} catch (Exception e) {
				Log.e("AppSettings", "getLastBackupTime: " + e.getMessage());
			}
		}
		return ret;
	}

	// get last backup time
	public static Date getLastBackupTime() {
		// Latest START_SESSION_TIME among sessions with SUBTYPE 1 and COMPLETION 1. Returns null
		// when there are none.
		String sql = "select MAX(START_SESSION_TIME) from CONNECTION_LOG where SUBTYPE=1"
				+ " and COMPLETION=1;";
		String sdate = rawQueryStr(sql);
		Date ret = null;
		if (sdate != null && sdate.length() > 0) {
			try {
				ret = dateFormat.parse(sdate);
			} catch (Exception e) {
				Log.e("AppSettings", "getLastBackupTime: " + e.getMessage());
			}
		}
		return ret;
	}

	public static synchronized Vector<DSActivityLog> getActivityLogsTB(
			Date StartDate, Date EndDate) {
		String strStartTime = new String("");
		String strEndTime = new String("");
		String select = new String();
		Vector<DSActivityLog> vtrActivityLog = new Vector<DSActivityLog>();
		try {
			DateFormat defFormate = new SimpleDateFormat("yyyy-MM-dd");
			// With no start date, the window starts at 00:00:00 on the day of START_TIME, or on
			// today if START_TIME is unset.
			if (StartDate != null) {
				strStartTime = dateFormat.format(StartDate);
			} else {
				Date defStart = START_TIME;
				if (defStart == null) {
					defStart = Calendar.getInstance().getTime();
				}
				String strDefStart = defFormate.format(defStart);
				String strDefStartTime = strDefStart + " 00:00:00";
				strStartTime = strDefStartTime;
			}
			if (EndDate != null) {
				strEndTime = dateFormat.format(EndDate);
			} else {
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.add(Calendar.DATE, 1);
				Date defEnd = endCalendar.getTime();
				String strDefEnd = defFormate.format(defEnd);
				String strDefEndTime = strDefEnd + " 00:00:00";
				strEndTime = strDefEndTime;
			}
			openDataBase();
			dataBase.beginTransaction();

			// LEFT JOINs keep sessions that have no error or warning events. The ERRORS count
			// covers TYPE 2 events and the WARNINGS count covers TYPE 1 events, both limited to
			// the same inclusive window as the sessions.
			select = "SELECT A.rowid,A.SUBTYPE,B.ERRORS,C.WARNINGS,A.STATUS,A.START_SESSION_TIME,A.SESSION_ID"
					+ " FROM CONNECTION_LOG A "
					+ " LEFT JOIN"
					+ " (SELECT EX_LONG,COUNT(*) AS ERRORS FROM EVENT_LOG "
					+ " WHERE TYPE = "
					+ 2
					+ " AND EV_TIME "
					+ " >= '"
					+ strStartTime
					+ "'"
					+ " AND EV_TIME "
					+ " <= '"
					+ strEndTime
					+ "'"
					+ " GROUP BY EX_LONG) B "	//ErrorEventCount table
					+ " ON A.SESSION_ID=B.EX_LONG"
					+ " LEFT JOIN"
					+ " (SELECT EX_LONG,COUNT(*) AS WARNINGS FROM EVENT_LOG "
					+ " WHERE TYPE = "
					+ 1
					+ " AND EV_TIME "
					+ " >= '"
					+ strStartTime
					+ "'"
					+ " AND EV_TIME "
					+ " <= '"
					+ strEndTime
					+ "'"
					+ " GROUP BY EX_LONG) C "
					+ " ON A.SESSION_ID=C.EX_LONG"
					+ " WHERE "
					+ " A.START_SESSION_TIME"
					+ " >='"
					+ strStartTime
					+ "' AND A.START_SESSION_TIME"
					+ " <='"
					+ strEndTime
					+ "' ORDER BY A.START_SESSION_TIME DESC ;";
			Cursor cur = dataBase.rawQuery(select, null);
			while (cur != null && cur.moveToNext()) {
				DSActivityLog activityLog = new DSActivityLog();
				activityLog.rowid = cur.getLong(0);
				activityLog.SubType = cur.getInt(1);
				activityLog.Errors = cur.getInt(2);
				activityLog.Warnings = cur.getInt(3);
				activityLog.Status = cur.getInt(4);
				activityLog.TypeName = activityLog.getTypeName();
				activityLog.StatusDescription = activityLog.getStatusDescription();
				String strTime = cur.getString(5);
				activityLog.StartSessionTimeStr = strTime;
				activityLog.StartSessionTime = dateFormat.parse(strTime);
				activityLog.SessionId = cur.getShort(6);
				vtrActivityLog.add(activityLog);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to getActivityLogsTB " + select + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to getActivityLogsTB " + select + e.toString());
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
		return vtrActivityLog;
	}
	
	/**
	 * The cutoff is 00:00:00 on the date three months before today. EVENT_LOG rows are purged only
	 * when the CONNECTION_LOG delete returns 1.
	 */
	public static boolean deleteLogsTB() {
		boolean rtn = false;
		String strStartTime = new String("");
		String strEndTime = new String("");
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.add(Calendar.MONTH, -3);
		DateFormat defFormate = new SimpleDateFormat("yyyy-MM-dd");
		String strDefEnd = defFormate.format(endCalendar.getTime());
		String strDeleteTime = strDefEnd + " 00:00:00";
		String sql = "DELETE FROM CONNECTION_LOG WHERE START_SESSION_TIME <'" + strDeleteTime + "';";
		if (execSQL(sql) == 1) {
			sql = "DELETE FROM EVENT_LOG WHERE EV_TIME <'" + strDeleteTime + "';";
			execSQL(sql);
		}
		return rtn;
	}
	
	//****** Days of Week scheduler ************************************************	
	private static DaysOfWeek schDow = null;
	private static int schHour = 0;
	private static int schMin = 0;

	public static DaysOfWeek getScheduledDaysOfWeek(){
		return schDow;
	}

	/**
	 * Loads the single schedule row with SCHEDULE_ID 1 and DETAIL_ID 1. Only the hour and minute
	 * of BACKUP_TIME are kept, and its date part is ignored. If there is no row or parsing fails,
	 * the earlier values stay: schDow starts as null, and the hour and minute start at 0.
	 */
	public static synchronized void getScheduleDataTB() {
		String select = new String();
		try {
			new String("");
			new String("");
			select = "SELECT WEEK_DAY,BACKUP_TIME FROM SCHEDULE_DETAIL " +
					" WHERE SCHEDULE_ID=1 AND DETAIL_ID=1;";
			openDataBase();
			dataBase.beginTransaction();
			Cursor cur = dataBase.rawQuery(select, null);
			// Only the first row is read, even if more than one matches.
			if (cur != null && cur.moveToNext()) {
				schDow = new DaysOfWeek(cur.getInt(0));
				String strDate = cur.getString(1);
				Date dateSchedule = dateFormat.parse(strDate);
				Calendar c = Calendar.getInstance();
				c.setTime(dateSchedule);
				schHour = c.get(Calendar.HOUR_OF_DAY);
				schMin = c.get(Calendar.MINUTE);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to Query Schedule data " + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to Query Schedule data " + e.toString());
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
	}
	//****** Days of Week scheduler ^^^ ********************************************
}
