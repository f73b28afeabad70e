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
import java.util.Random;
import java.util.Vector;

public class AppSettings {
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static String CLIENT_NUM;

	private static DaysOfWeek schDow;
	private static int schHour;
	private static int schMin;
    private static SQLiteDatabase dataBase;
    private static DSActivityLog currActivityLog;

	public static int getScheduledHour() {
        return schHour;
    }
	
	public static int getScheduledMinute() {
        return schMin;
    }

	public static Calendar getLastScheduledTime() {
		// getScheduleDataTB runs before schDow is read; schDow must be non-null afterwards or the
		// next line throws.
		getScheduleDataTB();
        return schDow.getLastAlarm(schHour, schMin);
    }

    public static Calendar getNextScheduledTime() {
    	getScheduleDataTB();
        return schDow.getNextAlarm(schHour, schMin);
    }
    
    public static void updateSchedule(DaysOfWeek dow, int hour, int min) {
    	// The static fields change before the database write, and updateData logs failures instead
    	// of throwing, so memory and the table can differ after a failed write.
    	schDow = dow;
    	schHour = hour;
    	schMin = min;
    	Calendar cal = Calendar.getInstance();
    	int curYear = cal.get(Calendar.YEAR);
    	int curMonth = cal.get(Calendar.MONTH);
    	int curDay = cal.get(Calendar.DATE);
    	// Today's date is combined with the chosen hour and minute, with seconds at zero, just to
    	// build a BACKUP_TIME string in dateFormat's pattern.
    	cal.set(curYear, curMonth, curDay, hour, min, 0);
    	Date setDate = cal.getTime();
    	String strSQLValue = 
			"WEEK_DAY=" + dow.getCoded() + "," +
			"BACKUP_TIME='" + dateFormat.format(setDate) + "'";
    	// Only the single row SCHEDULE_ID = 1, DETAIL_ID = 1 holds the schedule.
    	String strSQLCon = " SCHEDULE_ID = 1 AND DETAIL_ID = 1";
    	updateData("SCHEDULE_DETAIL", strSQLValue, strSQLCon);
    }
    
    public static void updateSchedule(int hour, int min) {
    	schHour = hour;
    	schMin = min;
    	Calendar cal = Calendar.getInstance();
    	int curYear = cal.get(Calendar.YEAR);
    	int curMonth = cal.get(Calendar.MONTH);
    	int curDay = cal.get(Calendar.DATE);
    	cal.set(curYear, curMonth, curDay, hour, min, 0);
    	Date setDate = cal.getTime();
    	String strSQLValue = 
			"BACKUP_TIME='" + dateFormat.format(setDate) + "'";
    	String strSQLCon = " SCHEDULE_ID = 1 AND DETAIL_ID = 1";
    	updateData("SCHEDULE_DETAIL", strSQLValue, strSQLCon);
    }
    
    public static void setDefaultSchedule() {
    	// The last five characters of CLIENT_NUM seed the generator, so one client always gets the
    	// same default time while different clients are spread out. CLIENT_NUM must have at least
    	// five characters, all digits, or this throws.
    	int seed = Integer.parseInt(CLIENT_NUM.substring(CLIENT_NUM.length()-5, CLIENT_NUM.length()));
    	// nextInt(12 * 60) gives a minute offset from 0 to 719, a twelve-hour window.
    	int pickRandom = (new Random(seed)).nextInt(12 * 60);
    	// Shifting by 20 and wrapping at 24 puts the window from 20:00 to 07:59. For example, 250
    	// gives hour (4 + 20) % 24 = 0 and minute 10, so 00:10.
    	int pickHour = ( pickRandom / 60 + 20 ) % 24;
    	int pickMinute = pickRandom % 60;
    	// Only the time is set here; the stored WEEK_DAY and schDow stay as they are.
    	updateSchedule(pickHour, pickMinute);
    }
    
    public static void updateMaxGens(int maxGens) {
    }
    
    public static void setActivityLogFiles(int filesNum) {
    	// Unlike setActivityLogSystemId, these setters assume currActivityLog is non-null.
    	currActivityLog.Files = filesNum;
    }
    
    public static void setActivityLogStatus(int activityStatus) {
    	// The status only ever rises; a lower value is ignored.
    	if (activityStatus > currActivityLog.Status)
    		currActivityLog.Status = activityStatus;
    }
    
    public static int getActivityLogStatus() {
    	return currActivityLog.Status;
    }
    
    public static void setActivityLogCompletion(int completion) {
    	currActivityLog.Completion = completion;
    }
    
    public static void setActivityLogTranmit(float tranmitAmount) {
    	currActivityLog.NetTransmitAmount = tranmitAmount;
    }
    
    public static void AddActivityLogTranmit(float tranmitAmount) {
    	currActivityLog.NetTransmitAmount += tranmitAmount;
    }
    
    public static void setActivityLogSystemId(int systemID) {
    	if (currActivityLog != null)
    	{
	    	currActivityLog.SystemID = systemID;
	    	// Only the system id change is written to the table at once; the other setters change
	    	// memory only.
	    	updateActivityLogTB();
    	}
    }
    
    /** Inserts a record in the table. */ 
	public synchronized static int insertData(String strTable, String strSQLValue) {
		int OK = 0;
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			dataBase.execSQL( "INSERT INTO " + strTable + " VALUES ( " + strSQLValue + " );");
			// commit and end transaction
			dataBase.setTransactionSuccessful();
			OK = 1;
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to insert " + strTable + e.toString());
		} finally {
			try {
				// dataBase stays set after close, so this check matters only if the first open
				// never assigned it.
				if (dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
			} catch (Exception e) {
				Log.d("AppSettings", "ERROR while closing database!");
			}
		}
		return OK;
	}

	/** Inserts a record in the table. */ 
	public synchronized static int insertData(String strTable, String strSQLCols, String strSQLValue) {
		int OK = 0;
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			String strSQL = "INSERT INTO " + strTable + " (" + strSQLCols + ") VALUES ( " + strSQLValue + " );";
			dataBase.execSQL(strSQL);
			// commit and end transaction
			dataBase.setTransactionSuccessful();
			OK = 1;
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to insert " + strTable + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to insert " + strTable + e.toString());	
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
		return OK;
	}
	
	/** Inserts a record in the table. */ 
	public synchronized static int insertData(String table, ContentValues color) {
		int OK = 0;
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			// Here we could look for a row with the same key as the one we want to insert, update or delete there if necessary instead.
			dataBase.insert(table, null, color);
			// commit and end transaction
			dataBase.setTransactionSuccessful();
			OK = 1;
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to insert " + table + e.toString());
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
		return OK;
	}
	
	//////////////////////////////////////////////////////////
	//update record in the table. 
	/////////////////////////////////////////////////////////
	public synchronized static int updateData(String table, String set, String where ) {
		int OK = 0;
		try {
			String strSQL = "UPDATE " + table + " SET " + set;
			// A null or blank condition leaves out WHERE, so the update hits every row.
			if (where != null && !where.trim().equals("")) {
				strSQL += " WHERE " + where;
			}
			openDataBase();
			// begin transaction
			dataBase.beginTransaction();
			dataBase.execSQL(strSQL);
			// commit and end transaction
			dataBase.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("AppSettings", "fail to update " + table);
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
		debug(table);
		return OK;
	}
	
	//////////////////////////////////////////////////////////
	//update record in the table. Table name, value, condition.
	/////////////////////////////////////////////////////////
	public synchronized static int updateData(String strTable, ContentValues vales, String whereClause) {
		int OK = 0;
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			// UPDATE with whereClause
			dataBase.update(strTable, vales, whereClause,  null);
			//commit and end transaction
			dataBase.setTransactionSuccessful();
			
			OK = 1;
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to insert " + strTable + e.toString());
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
		return OK;
	}
	
	/** Deletes records from the table. */
	public synchronized static int deleteData(String table, String where) {
		int OK = 0;
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			
			// As with updates, a blank condition deletes every row in the table.
			String whereClause = (where != null && where.trim().length() > 0) ? (" WHERE " + where) : "";
			dataBase.execSQL("DELETE FROM " + table + whereClause);
			
			//commit and end transaction
			dataBase.setTransactionSuccessful();

			OK = 1;
		} catch (SQLException e) {
			e.printStackTrace();			
			Log.d("AppSettings", "fail to delete " + table + e.toString());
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
		debug(table);
		return OK;
	}

	/** Deletes from the table and returns the number of deleted rows. */
	public synchronized static int deleteData(String strTable, String whereClause,  String[] whereArgs) {
		int OK = 0;
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			// The count of deleted rows is returned. It stays 0 when an SQLException is thrown.
			OK = dataBase.delete(strTable, whereClause, whereArgs);
			//commit and end transaction
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();			
			Log.d("AppSettings", "fail to delete from " + strTable + e.toString());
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
		debug(strTable);
		return OK;	
	}
	
	/** Replace data the table. */ 
	public synchronized static long replaceData(String strTable, ContentValues values) {
		// Stays 0 if an exception is thrown before replace returns.
		long rowId = 0;
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			// Here we could look for a row with the same key as the one we want to insert, update or delete there if necessary instead.
			rowId = dataBase.replace(strTable, null, values);
			// commit and end transaction
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to insert " + strTable + e.toString());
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
		return rowId;
	}
	
	/** Replace data to the table. */ 
	public synchronized static int replaceData(String strTable, String strSQLCols, String strSQLValue) {
	int OK = 0;
	try {
		openDataBase();
		//begin transaction
		dataBase.beginTransaction();
		// INSERT OR REPLACE removes any row that conflicts on a unique key before inserting the
		// new one.
		String strSQL = "INSERT OR REPLACE INTO " + strTable + " (" + strSQLCols + ") VALUES ( " + strSQLValue + " );";
		dataBase.execSQL(strSQL);
		// commit and end transaction
		dataBase.setTransactionSuccessful();
		OK = 1;
	} catch (SQLException e) {
		Log.d("AppSettings", "fail to insert or replace " + strTable + e.toString());
	} catch (Exception e) {
		Log.d("AppSettings", "fail to insert or replace " + strTable + e.toString());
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
		debugalldata(strTable);
		return OK;

	}
	
	/** Queries data in the table and returns the result. */ 
	public synchronized static Vector<String> queryData(String strTable, String strSQLCon) {
		Vector<String> result = new Vector<String>();
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			// The whole table is read, and only the first column of each row goes into the result.
			Cursor cur = dataBase.query(strTable, null, null, null, null, null, null);
			
			int i = 0;
			while ( cur != null && cur.moveToNext())
				result.add(i++, cur.getString(0));
			cur.close();
			// commit and end transaction
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to query " + strTable + e.toString());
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
		return result;
	}

	/** Queries all data in the table and returns the result sets. */ 
	//The items in each result set are separated by |
	public synchronized static Vector<String> queryDataAll(String strTable, String strSQLCon) {
		Vector<String> result = new Vector<String>();
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			// The whole table is read, and every row becomes a single string.
			Cursor cur = dataBase.query(strTable, null, null, null, null, null, null);
			
			int i = 0;
			while ( cur != null && cur.moveToNext()) {
				String result_set_per_row = new String("");
				for (int j = 0; j < cur.getColumnCount(); j ++) {
					try {
						// Each column is followed by "|", so a row (1, "a") becomes "1|a|". A null
						// column is added as the text "null".
						result_set_per_row += cur.getString(j) + "|";
					} catch (Exception e) {
						// A column that cannot be read as a string is added as "error", so the row
						// keeps its column count.
						result_set_per_row += "error" + "|";	
					}
				}
				result.add(i++, result_set_per_row);
			}
			cur.close();
			
			// commit and end transaction
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to query " + strTable + e.toString());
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
		return result;
	}
	
	/** Select data with rawquery statement and returns the result. */ 
	public synchronized static Vector<String> rawQueryData(String strSelect, String strSQLValue) {
		Vector<String> result = new Vector<String>();
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			// strSelect is run as given, with no bind arguments, and the first column of each row
			// is collected.
			Cursor cur = dataBase.rawQuery(strSelect, null);
			
			int i = 0;
			while ( cur != null && cur.moveToNext())
				result.add(i++, cur.getString(0));
			cur.close();
			// commit and end transaction
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to rawQuery " + strSelect + e.toString());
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
		return result;
	}
	
	/** execSQL statement and returns the result. */ 
	public synchronized static int execSQL(String strSQL) {
		int OK = 0;
		try {
			openDataBase();
			//begin transaction
			dataBase.beginTransaction();
			dataBase.execSQL(strSQL);
			// commit and end transaction
			dataBase.setTransactionSuccessful();
			OK = 1;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AppSettings", "fail to exec SQL " + e.toString());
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
		return OK;

	}

}
