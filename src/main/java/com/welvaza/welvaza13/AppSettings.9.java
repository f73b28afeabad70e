package com.welvaza.welvaza13;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Holds the login settings as static fields and writes the activity, event and config tables. The
 * synchronized log methods share one static database handle and one current activity log.
 */
public class AppSettings {
    public static String ACCOUNT_KEY;
    public static String ACCOUNT_NUM;
    public static String CLIENT_NUM;
    public static String IP_ADDRESS;
    public static String LOGIN_STATUS;
    public static int PORT;
    public static String PRIVATE_KEY;
    public static String SERVICE_PROVIDER;
    public static Date START_TIME;
    public static String ERROR_MESSAGE;
    public static int LOGIN_FAILURE;
    private static DSActivityLog currActivityLog;
    private static SQLiteDatabase dataBase;
    
    public static boolean isFNAMEExists(int fileID)
    {
		boolean rtn = false;
		// Table names carry the backup set's table ID as a suffix. Any error is logged and
		// reported as false.
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String sqlStr = "";
		try {	     			
			sqlStr = "SELECT COUNT(*) FROM " + strFNAMETable + " WHERE FILE_ID=" + fileID + ";";

			if (rawQueryNum(sqlStr) > 0)
				rtn = true;
		} catch (SQLException e) {
			Log.e("AppSettings", "isFNAMEExists error occurs:", e);
		}
		catch (Exception e1) {
			Log.e("AppSettings", "isFNAMEExists error occurs", e1);
		}
		return rtn;
	}
	
	public static boolean isBDIRExists()
	{
		boolean rtn = false;
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		String sqlStr = "";
		try {	     			
			// Checks only for DIR_ID 1.
			sqlStr = "SELECT COUNT(*) FROM " + strBDIRTable + " WHERE DIR_ID=1;";

			if (rawQueryNum(sqlStr) > 0)
				rtn = true;
		} catch (SQLException e) {
			Log.e("AppSettings", "isBDIRExists error occurs:", e);
		}
		catch (Exception e1) {
			Log.e("AppSettings", "isBDIRExists error occurs", e1);
		}
		return rtn;
	}
	
	public static boolean isBDIRExists(long dirID)
	{
		boolean rtn = false;
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		String sqlStr = "";
		try {	     			
			sqlStr = "SELECT COUNT(*) FROM " + strBDIRTable + " WHERE DIR_ID=" + dirID + ";";

			if (rawQueryNum(sqlStr) > 0)
				rtn = true;
		} catch (SQLException e) {
			Log.e("AppSettings", "isBDIRExists error occurs:", e);
		}
		catch (Exception e1) {
			Log.e("AppSettings", "isBDIRExists error occurs", e1);
		}
		return rtn;
	}
	
	//Check whether the BLOG table holds exactly genNums rows
	public static boolean isLastFiles(int genNums)
	{
		boolean rtn = false;
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();		
		String sqlStr = "";
		try {	     			
			// True only on an exact match. A larger or smaller count, or a query error, gives
			// false.
			sqlStr = "SELECT COUNT(*) FROM " + strBLOGTable + ";";
			
			long result = rawQueryNum(sqlStr);
			if (result == genNums)
				rtn = true;
		} catch (SQLException e) {
			Log.e("AppSettings", "isLastFiles error occurs:", e);
		}
		catch (Exception e1) {
			Log.e("AppSettings", "isLastFiles error occurs", e1);
		}
		return rtn;
	}
	
	public static boolean isLastFiles(long dirId, int genNums)
	{
		boolean rtn = false;
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		String sqlStr = "";
		try {	     			
			// Counts BLOG rows whose file, through FNAME, lies in directory dirId. True only when
			// that count equals genNums exactly.
			sqlStr = "SELECT COUNT(*) " 
				 + " FROM " + strBLOGTable + " A, "
				 + strFNAMETable + " B, "
				 + strBDIRTable + " C" 
				 + " WHERE A.FILE_ID=B.FILE_ID AND " 
				 + " \t\tB.DIR_ID=C.DIR_ID AND" 
				 + "        C.DIR_ID=" + dirId +";";
			
			long result = rawQueryNum(sqlStr);
			if (result == genNums)
				rtn = true;
		} catch (SQLException e) {
			Log.e("AppSettings", "isLastFiles error occurs:", e);
		}
		catch (Exception e1) {
			Log.e("AppSettings", "isLastFiles error occurs", e1);
		}
		return rtn;
	}
	
	public static boolean isTableExists()
	{
		boolean rtn = false;
		String sqlStr = "";
		try {	     			
			// Looks up BACKUP_SET in SQLITE_MASTER, which lists the database's tables.
			sqlStr = "SELECT COUNT(*) "
				 + " FROM SQLITE_MASTER "
				 + " WHERE TYPE='table' "
				 + " AND NAME='BACKUP_SET';";
			
			long result = rawQueryNum(sqlStr);
			if (result > 0)
				rtn = true;
		} catch (SQLException e) {
			Log.e("AppSettings", "isTableExists error occurs:", e);
		}
		catch (Exception e1) {
			Log.e("AppSettings", "isTableExists error occurs", e1);
		}
		
		return rtn;
	}
	
	public static boolean isDeltaExists(int fileID)
	{
		boolean rtn = false;
		String strTable = "DELTA_" + DSApiBackupSet.getTableID();
		String sqlStr = "";
		try {	     			
			sqlStr = "SELECT COUNT(*) FROM " + strTable + " WHERE FILE_ID=" + fileID + ";";

			if (rawQueryNum(sqlStr) > 0)
				rtn = true;
		} catch (SQLException e) {
			Log.e("AppSettings", "isFNAMEExists error occurs:", e);
		}
		catch (Exception e1) {
			Log.e("AppSettings", "isFNAMEExists error occurs", e1);
		}
		
		return rtn;
	}
	
	/**
	 * Starts a new activity log of the given type, then adds the event log.
	 */
	public static synchronized int addLogs(int type, int id)
	{
		addActivityLogTB(type);
		return addLogs(id);
	}
	
	public static synchronized int addLogs(int id)
	{
		return addLogs(id, "");
	}
	
	/**
	 * Adds the event log and updates the current activity log.
	 */
	public static synchronized int addLogs(int id, String strMsg)	
	{		
		// The event is written before the activity log update, so that update runs after
		// addEventLog's setActivityLogStatus call.
		addEventLogTB(id, strMsg);
		updateActivityLogTB();
		return 0;
	}
	
	/**
	 * Adds the event log and updates the current activity log.
	 */
	public static synchronized int addLogs(int id, String[] arrMsgs)	
	{		
		addEventLogTB(id, arrMsgs);
		updateActivityLogTB();
		return 0;
	}
	
	/**
	 * Starts a new activity log of the given type, then adds the error log.
	 */
	public static synchronized int addErrLogs(int type, int id, String strMsg)
	{
		addActivityLogTB(type);
		return addErrLogs(id, strMsg);
	}
	
	/**
	 * Adds the event log, keeps the message as the last error
	 * and updates the current activity log.
	 */
	public static synchronized int addErrLogs(int id, String strMsg)
	{		
		addEventLogTB(id, strMsg);
		// ERROR_MESSAGE keeps only the latest message; each call replaces it.
		ERROR_MESSAGE = strMsg;
		updateActivityLogTB();
		return 0;
	}
	
	public static synchronized int addActivityLogTB(int type)
	{		
		Date curTime = java.util.Calendar.getInstance().getTime();
		
		ContentValues values = new ContentValues();		
		values.put("START_SESSION_TIME", Utils.transDateTOStr(curTime));
        values.put("FILES", 0);
        values.put("STATUS", 0);
        values.put("REQ_ID", 1);
        values.put("COMPLETION", 0);
        values.put("NEW_AMOUNT", 0);
        values.put("NEW_FILES", 0);
        values.put("SYSTEM_ID", 0);
        values.put("SUBTYPE", type);
        values.put("NET_TRANSMIT_AMOUNT", 0);
                         
        try {
			String sqlStr = "SELECT MAX(coalesce(SESSION_ID, 0)) FROM CONNECTION_LOG;";
        	// The next session ID is one more than the highest stored, and COALESCE counts a NULL
        	// as 0, so an empty table gives 1. The query runs before openDataBase, so the database
        	// is opened again below.
        	int sessionId = rawQueryNum(sqlStr) + 1;
        	values.put("SESSION_ID", (short)sessionId);
        	
        	openDataBase();
        	dataBase.beginTransaction();
        	long rowid = dataBase.insertOrThrow("CONNECTION_LOG", null, values);              
            // currActivityLog is replaced only after the insert succeeds. If the insert throws,
            // the previous activity log stays current and later updates go to its session.
            currActivityLog = new DSActivityLog();
            currActivityLog.SystemID = 0;
            currActivityLog.ReqID = 1;
            currActivityLog.StartSessionTime = curTime;
            currActivityLog.rowid = rowid;
            currActivityLog.SessionId = sessionId;
            
            dataBase.setTransactionSuccessful();
	    } 
        catch (SQLException e) {
	    	  Log.d("AppSettings", "fail to insert CONNECTION_LOG with values " + values);
	    } finally {
	    	// endTransaction runs on every path; without setTransactionSuccessful it rolls back.
	    	// The database is closed after each call, so every write method reopens it.
	    	try {
	    		if (dataBase != null) {
    				dataBase.endTransaction();
		    		dataBase.close();
		    	}
	    	} catch (Exception e1) {
	    		Log.d("AppSettings", "ERROR while closing database!");
	    	}
	    }
		return 0;
	}
	
	public static synchronized int updateActivityLogTB() {		
		ContentValues values = new ContentValues();
        
        Date curTime = java.util.Calendar.getInstance().getTime();        
        values.put("END_SESSION_TIME", Utils.transDateTOStr(curTime));
        // Precondition: currActivityLog must be set by addActivityLogTB first. A null here throws
        // before the try, and only SQLException is caught.
        values.put("SYSTEM_ID", currActivityLog.SystemID);
        values.put("FILES", currActivityLog.Files);
        values.put("STATUS", currActivityLog.Status);
        values.put("COMPLETION", currActivityLog.Completion);
        values.put("NET_TRANSMIT_AMOUNT", currActivityLog.NetTransmitAmount);
        
        try {
        	openDataBase();
			dataBase.beginTransaction();
			// Every row with this SESSION_ID is updated, not only the row whose rowid was kept.
			dataBase.update("CONNECTION_LOG", values, "SESSION_ID=" + currActivityLog.SessionId, null);
			dataBase.setTransactionSuccessful();           
	    } 
	    catch (SQLException e) {
	    	  Log.d("AppSettings", "fail to update CONNECTION_LOG for " + 
	    			  		"SESSION_ID" + currActivityLog.SessionId + " with values " + values);
	    } finally {
	    	try {
	    		if (dataBase != null) {
    				dataBase.endTransaction();
		    		dataBase.close();
		    	}
	    	} catch (Exception e1) {
	    		Log.d("AppSettings", "ERROR while closing database!");
	    	}
	    }
		return 0;
	}
	
	private static synchronized int addEventLog(int errorID, DSEventLog eventLog) {
		ContentValues values = new ContentValues();
			
		values.put("TYPE", eventLog.Type);
		values.put("EV_TIME", Utils.transDateTOStr(eventLog.EVTime));
		values.put("CATEGORY", eventLog.Category);
		values.put("ERROR", errorID);
		values.put("EV_TEXT", "");
		// EX_LONG ties the event to the current activity log's session, so an activity log must
		// have been started first.
		values.put("EX_LONG", currActivityLog.SessionId);
		values.put("EX_TEXT", eventLog.EXText);
		
		try {
			openDataBase();
			dataBase.beginTransaction();
			dataBase.insertOrThrow("EVENT_LOG", null, values);
			dataBase.setTransactionSuccessful();	
			
			// setActivityLogStatus runs after the insert is marked successful, but an SQLException
			// in the insert skips it.
			if (eventLog.Type == 2)
				setActivityLogStatus(2);
			else if (eventLog.Type == 1)
				setActivityLogStatus(1);
			else 
				setActivityLogStatus(0);
		} catch(SQLException e) {
			Log.e("AppSettings", "fail to insert event log: " + e.toString());
		} finally {
			try {
	    		if (dataBase != null) {
    				dataBase.endTransaction();
		    		dataBase.close();
		    	}
	    	} catch (Exception e1) {
	    		Log.d("AppSettings", "ERROR while closing database!");
	    	}
		}
		
		return 0;
	}
	
	public static synchronized int addEventLogTB(int errorID, String strMsg) {
		DSEventLog eventLog = new DSEventLog();
		
		eventLog = getEventLogInfo(errorID, strMsg);
		return addEventLog(errorID, eventLog);
	}
	
	public static synchronized int addEventLogTB(int errorID, String[] arrMsgs) {
		DSEventLog eventLog = new DSEventLog();
		
		eventLog = getEventLogInfo(errorID, arrMsgs);
		return addEventLog(errorID, eventLog);
	}
	
	private static DSEventLog getEventLogInfo(int errID, String strExMsg) {
		DSEventLog eventLog = new DSEventLog();
			
		eventLog.Category = 1;
		// The error ID range sets the event type: 786433..825753 gives 2, 851969..891289 gives 0,
		// anything else 1. For example, 800000 gives type 2, and addEventLog then passes 2 to
		// setActivityLogStatus.
		if (errID >= 786433 && errID <= 825753)
			eventLog.Type = 2;
		else if (errID >= 851969 && errID <= 891289)
			eventLog.Type = 0;
		else
			eventLog.Type = 1;
			
		eventLog.EVTime = java.util.Calendar.getInstance().getTime();
		eventLog.EXText = DSEventLog.getMessage(errID, strExMsg);
			
		return eventLog;
	}
	
	private static DSEventLog getEventLogInfo(int errID, String[] arrExMsgs) {
		DSEventLog eventLog = new DSEventLog();
			
		eventLog.Category = 1;
		// Same ranges as the single-message overload; change both together.
		if (errID >= 786433 && errID <= 825753)
			eventLog.Type = 2;
		else if (errID >= 851969 && errID <= 891289)
			eventLog.Type = 0;
		else
			eventLog.Type = 1;
			
		eventLog.EVTime = java.util.Calendar.getInstance().getTime();
		eventLog.EXText = DSEventLog.getMessage(errID, arrExMsgs);
			
		return eventLog;
	}

	public static void updateLoginInfo(String serviceProvider, String ipAddress, String port, String accountNum, String clientNum, String accountKey, String privateKey, String loginStatus)
	{
		// The two vectors are filled in pairs; the name and value at each index must stay aligned.
		Vector<String> vtrName = new Vector<String>();
		Vector<String> vtrValue = new Vector<String>();
		
		vtrName.add("ServiceProvider");
		vtrValue.add(serviceProvider);
		SERVICE_PROVIDER = serviceProvider;
		
		vtrName.add("IPAddress");
		vtrValue.add(ipAddress);
		IP_ADDRESS = ipAddress;
		// The IP address might be added to IPAddressList
		refreshIPAddressList();
		
		try {
			// A port that cannot be parsed falls back to 4401 in both the field and the stored
			// value, so they agree. For example, "abc" stores "4401".
			PORT = Integer.parseInt(port);
		} catch (Exception e)
		{
			PORT = 4401;
			port = "4401";
		}
		vtrName.add("Port");
		vtrValue.add(port);
		
		vtrName.add("AccountNum");
		vtrValue.add(accountNum);
		ACCOUNT_NUM = accountNum;
		
		vtrName.add("ClientNum");
		vtrValue.add(clientNum);
		CLIENT_NUM = clientNum;
		
		vtrName.add("AccountKey");
		vtrValue.add(accountKey);
		ACCOUNT_KEY = accountKey;
		
		vtrName.add("PrivateKey");
		vtrValue.add(privateKey);
		PRIVATE_KEY = privateKey;
		
		vtrName.add("LoginStatus");
		vtrValue.add(loginStatus);
		LOGIN_STATUS = loginStatus;
		
		for (int i=0; i< vtrName.size(); i++)
		{
			updateConfigInfoByName(vtrName.elementAt(i), vtrValue.elementAt(i));
		}
	}
	
	public static boolean loginSuccessful()
	{
		boolean ret = true;
		// START_TIME is set even when the check fails.
		START_TIME = java.util.Calendar.getInstance().getTime();
		Vector<String> vtrName = new Vector<String>();
		vtrName.add("ServiceProvider");
		vtrName.add("IPAddress");
		vtrName.add("Port");
		vtrName.add("AccountNum");
		vtrName.add("ClientNum");
		vtrName.add("AccountKey");
		vtrName.add("PrivateKey");
		vtrName.add("LoginStatus");
		
		for (int i=0; i< vtrName.size(); i++)
		{
			String strValue = getConfigInfo(vtrName.elementAt(i));
			// The case numbers follow the order of vtrName; reordering the list requires changing
			// the switch.
			switch(i)
			{
			case 0:
				SERVICE_PROVIDER = strValue;
				break;
			case 1:
				IP_ADDRESS = strValue;
				// The IP address might be added to IPAddressList
				refreshIPAddressList();
				break;
			case 2:
				PORT = Integer.parseInt(strValue);
				break;
			case 3:
				ACCOUNT_NUM = strValue;
				break;
			case 4: 
				CLIENT_NUM = strValue;
				break;
			case 5:
				ACCOUNT_KEY = strValue;
				break;
			case 6:
				PRIVATE_KEY = strValue;
				break;
			case 7:
				LOGIN_STATUS = strValue;
			}
			
			// An empty ServiceProvider (index 0) is allowed; any other empty value fails. The loop
			// stops at the first failure, so fields after it keep their old values.
			if (strValue.equals(""))
			{
				if (i > 0)
				{
					ret = false;
					break;
				}
			}
			else if (i == 7 && Integer.parseInt(strValue) == LOGIN_FAILURE)
			{
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	public static boolean onlyViaWiFi()
	{
		boolean rez = true;
		String strValue = getConfigInfo("Wifi");
		
		// With no stored value the default is true. Any nonzero number is true, and 0 is false.
		if (!strValue.equals(""))
		{
			if (Integer.parseInt(strValue) != 0)
			{
				rez = true;
			}
			else
			{
				rez = false;
			}
		}
		
		return rez;
	}
	
	public static boolean checkBranding(String brandName)
	{
		boolean rez = true;
		String oldBrandName = getConfigInfo("Brand");
		
		// The first brand seen is stored; later calls compare against it, ignoring case.
		if (oldBrandName.equals("")) // No brand stored yet: store this one
		{
			updateConfigInfoByName("Brand", brandName);
		}
		else
		{
			rez = brandName.equalsIgnoreCase(oldBrandName);
		}
		
		return rez;
	}
	
	// Reads the value of "key=value" from the raw brand resource
	private static String getBrandValue(String key, Context context) {
		String value = "";
		String s = key + "=";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					                         context.getResources().openRawResource(R.raw.brand),
					                         "UTF8"));
			
			String line;
			while ((line = br.readLine()) != null) {
				// The first line that starts with "key=" wins. The value is the rest of the line,
				// so "Website=a=b" gives "a=b". A missing key or read error gives "".
				if (line.startsWith(s)) {
					value = line.substring(s.length(), line.length());
					break;
				}
			}
		} catch (Exception e) {
			Log.d("AppSettings", "getBrandValue()" + e.toString());
		}
		return value;
	}
	
	public static String getBrandName(Context context) {
		String brandName = getBrandValue("Brand", context);
		// An empty brand value falls back to the default name.
		if (brandName.length() == 0)
			brandName = "Sample Vendor Corp.";
			
		return brandName;
	}
	
	public static String getBrandURL(Context context) {
		String brandURL = getBrandValue("Website", context);
		if (brandURL.length() == 0)
			brandURL = "http://www.vendor.example";
			
		return brandURL;
	}
	// The EULA is skipped when the brand resource sets SkipEULA=yes
		public static boolean skipEULA(Context context) {
			String value = getBrandValue("SkipEULA", context);
			// Only "yes" in any case skips; a missing key gives "", which does not.
			return value.equalsIgnoreCase("yes");
		}
		
		/*
		 * Sets every restore reason whose status is not 4 to status 4
		 */
		public static int setRestoreReasonSent() {
			int rez = 0;
			try {
				// Returns 0 if updateData throws.
				rez = updateData("RESTORE_REASON", "STATUS = 4", "STATUS <> 4");
			}
			catch (Exception e) {
				Log.d("setRestoreReasonSent", e.toString());
			}
			return rez;
		}
}
