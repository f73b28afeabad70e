/*
 * Holds a RestoreReason_List record that describes one restore run and keeps it in the
 * RESTORE_REASON table. The constructor fills in starting values, reads the totals from
 * AppSettings and inserts a row. saveToDB later updates that row. Both writes use the start time
 * in whole seconds as the key, so StartTime must stay unchanged between them.
 */
package com.welvaza.welvaza13;

import android.content.ContentValues;
import android.util.Log;

import ds.api.RestoreReason_List;

import java.util.Calendar;

public class RestoreReasonInfo {
	
	/**
	 * Values for the record's Status; a new record starts with REASON_STATE_START.
	 */
	public static final int REASON_STATE_START = 0;
	public static final int REASON_STATE_IN_PROGRESS = 1;
	public static final int REASON_STATE_COMPLETE = 2;
	public static final int REASON_STATE_INTERRUPTED = 3;
	public static final int REASON_STATE_SENT = 4;
	
	public static final int REASON_TYPE_REGULAR = 1;
	public static final int REASON_TYPE_BLM = 2;
	public static final int REASON_TYPE_DT = 3;
	public static final int REASON_TYPE_STAT = 4;
	public static final int REASON_TYPE_SELF = 5;
	public static final int REASON_TYPE_LOCAL = 6;
	public static final int REASON_TYPE_NOC = 7;
	public static final int REASON_TYPE_RVDR = 8;
	public static final int REASON_TYPE_DSODOWN = 9;
	
	public static final int LICENSE_TYPE_REGULAR = 1;
	public static final int LICENSE_TYPE_RESTORE = 2;
	
	/**
	 * The record whose fields are written to and updated in RESTORE_REASON.
	 */
	public RestoreReason_List restoreReasonList = new RestoreReason_List();
	
	public RestoreReasonInfo(long activityID, long parentReqID)
	{
		
		restoreReasonList.RestoreType = REASON_TYPE_REGULAR;
		restoreReasonList.StartTime = Calendar.getInstance().getTime();
		restoreReasonList.Share = AppSettings.CLIENT_INFO_OS;
		restoreReasonList.BackupSetName = "DS_TABLET_BACKUP_SET";
		restoreReasonList.Status = REASON_STATE_START;
		restoreReasonList.Error = 0;
		restoreReasonList.Warnings = 0;
		restoreReasonList.Flags = 0;
		restoreReasonList.ProtNumRestored = 0;
		restoreReasonList.ProtSizeRestored = 0;
		restoreReasonList.NativeNumRestored = 0;
		restoreReasonList.StreamSizeRestored = 0;
		restoreReasonList.ActivityID = activityID;
		restoreReasonList.ReqID = parentReqID; 
		// Any exception here is only logged, so the object is still created. If reading a total
		// fails, the insert is skipped and no row exists for saveToDB to update.
		try {
			restoreReasonList.ProtNumTotal = AppSettings.getNumberOfFiles();
			restoreReasonList.ProtSizeTotal = (long) AppSettings.getStoredSize();
			restoreReasonList.NativeNumTotal = (long) AppSettings.getNativeSize();
			
			ContentValues values = new ContentValues();
			values.put("ACT_ID", restoreReasonList.ActivityID);
			values.put("REQ_ID", restoreReasonList.ReqID);
			values.put("RESTORE_TYPE", restoreReasonList.RestoreType);
			// Milliseconds are cut down to seconds; for example, 1700000000123 is stored as
			// 1700000000.
			values.put("START_TIME", restoreReasonList.StartTime.getTime()/1000);
			values.put("SHARE", restoreReasonList.Share);
			values.put("STATUS", restoreReasonList.Status);
			values.put("ERRORS", restoreReasonList.Error);
			values.put("WARNINGS", restoreReasonList.Warnings);
			values.put("FLAGS", restoreReasonList.Flags);
			values.put("FILES_RESTORED", restoreReasonList.ProtNumRestored);
			values.put("FILES_TOTAL", restoreReasonList.ProtNumTotal);
			values.put("PROTECTED_RESTORED", restoreReasonList.ProtSizeRestored);
			values.put("PROTECTED_TOTAL", restoreReasonList.ProtSizeTotal);
			values.put("STREAM_RESTORED", restoreReasonList.StreamSizeRestored);
			values.put("NATIVE_RESTORED", restoreReasonList.NativeNumRestored);
			values.put("NATIVE_TOTAL", restoreReasonList.NativeNumTotal);
			
			AppSettings.insertData("RESTORE_REASON", values);
		
		} catch (Exception e) {
			Log.d("RestoreReasonInfo()", e.getLocalizedMessage());
		}		
	}
	
	/**
	 * Writes every field, including the license type, reason, set name, backup type and finish
	 * time, which the insert leaves out. The target is any row whose START_TIME equals this
	 * record's start second.
	 */
	public int saveToDB() 
	{
		ContentValues values = new ContentValues();
		values.put("ACT_ID", restoreReasonList.ActivityID);
		values.put("REQ_ID", restoreReasonList.ReqID);
		values.put("RESTORE_TYPE", restoreReasonList.RestoreType);
		values.put("START_TIME", restoreReasonList.StartTime.getTime()/1000);
		values.put("SHARE", restoreReasonList.Share);
		values.put("STATUS", restoreReasonList.Status);
		values.put("ERRORS", restoreReasonList.Error);
		values.put("WARNINGS", restoreReasonList.Warnings);
		values.put("FLAGS", restoreReasonList.Flags);
		values.put("FILES_RESTORED", restoreReasonList.ProtNumRestored);
		values.put("FILES_TOTAL", restoreReasonList.ProtNumTotal);
		values.put("PROTECTED_RESTORED", restoreReasonList.ProtSizeRestored);
		values.put("PROTECTED_TOTAL", restoreReasonList.ProtSizeTotal);
		values.put("STREAM_RESTORED", restoreReasonList.StreamSizeRestored);
		values.put("NATIVE_RESTORED", restoreReasonList.NativeNumRestored);
		values.put("NATIVE_TOTAL", restoreReasonList.NativeNumTotal);
		values.put("LICENSE_TYPE", restoreReasonList.LicenseType);
		values.put("REASON", restoreReasonList.ReasonID);
		values.put("SET_NAME",restoreReasonList.BackupSetName);
		values.put("BACKUP_TYPE",restoreReasonList.BackupType);
		// FINISH_TIME is written only once EndTime is set, so an earlier update leaves the column
		// unchanged.
		if(restoreReasonList.EndTime != null)
			values.put("FINISH_TIME",restoreReasonList.EndTime.getTime()/1000);
				
		//Update record
		int retValue = 0;
		try {
			retValue = AppSettings.updateData("RESTORE_REASON", values, "START_TIME=" + restoreReasonList.StartTime.getTime()/1000);
		} catch (Exception e) {
			Log.d("RestoreReasonInfo()", e.getLocalizedMessage());
		}
		return retValue;
	}
}
