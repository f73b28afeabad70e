/*
 * Keeps process-wide client state in static fields (login values, server addresses, the schedule,
 * the open activity log) beside shared numeric codes, and performs every read and write of the
 * client's SQLite database. initialize must run first: it stores the context that openDataBase
 * uses, then builds or upgrades the database. Each database method opens a handle into the shared
 * dataBase field, works inside one transaction and closes the handle in finally. Most of these
 * methods are static synchronized, so they take turns on that field. Per-file history sits in
 * BLOG_, FNAME_, BDIR_ and DELTA_ tables suffixed by DSApiBackupSet.getTableID(), joined on
 * FILE_ID and DIR_ID. Failures mostly become 0, empty or null results.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.welvaza.welvaza13.data.model.DataSelection;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Random;
import com.welvaza.welvaza13.data.model.DSDeltaInfo;
import com.welvaza.welvaza13.utils.DBFile;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;
import com.welvaza.welvaza13.data.model.QuotaInfo;
import ds.api.RestoreReason_List;

/**
 * Global application settings and constants.
 */
public class AppSettings {

	/**
	 * Item ids 0 to 15 are the ITEM_ID keys of BACKUP_ITEMS and BACKUP_SUBITEMS and the indexes
	 * into DATATYPE_NAMES. Several methods below use the bare numbers instead: 4 for the playlist,
	 * 9 for apps, 10 for the SD card, 13 for music, and 7 and 8 for photos and videos. Renumbering
	 * a constant here therefore does not move those queries.
	 */
	public static final int BACKUP_ITEM_ALARM_DATA = 0;
	public static final int BACKUP_ITEM_BROWSER_DATA = 1;
	public static final int BACKUP_ITEM_CALLLOGS = 2;
	public static final int BACKUP_ITEM_CONTACTS = 3;
	public static final int BACKUP_ITEM_PLAYLIST = 4;
	public static final int BACKUP_ITEM_SETTINGS = 5;
	public static final int BACKUP_ITEM_USERDICTIONARY = 6;
	public static final int BACKUP_ITEM_IMAGES = 7;
	public static final int BACKUP_ITEM_VIDEOS = 8;
	public static final int BACKUP_ITEM_USERAPPS = 9;
	public static final int BACKUP_ITEM_SDCARD = 10;
	public static final int BACKUP_ITEM_SMS = 11;
	public static final int BACKUP_ITEM_MMS = 12;
	public static final int BACKUP_ITEM_MUSIC = 13;
	public static final int BACKUP_ITEM_CALENDAR = 14;
	public static final int BACKUP_ITEM_LAUNCHER = 15;
	/**
	 * One past the highest item id, so it equals the item count: ids 0 to 15 give 16.
	 */
	public static final int BACKUP_ITEM_LAST = 16;
	
    public static boolean forceBackup = false;
    
	//activity types
	public static final int ACTIVITY_TYPE_NOACTIVITY = 0;
	public static final int ACTIVITY_TYPE_BACKUP = 101;
	public static final int ACTIVITY_TYPE_RESTORE = 102;
	public static final int ACTIVITY_TYPE_DELETE = 104;
	//sync activity type
	public static final int ACTIVITY_TYPE_SYNC = 110;
	
	//check states
	public final static int STATE_UNCHECKED = 0;
	/**
	 * Each state is one more than the last, giving 0, 1 and 2. The shouldBackup...State methods
	 * return numbers in the same 0 to 2 range, with 0 meaning nothing is selected.
	 */
	public final static int STATE_CHECKED = STATE_UNCHECKED+1;
	public final static int STATE_PARTIALCHECKED = STATE_CHECKED+1;

	/**
	 * Login values kept in memory. updateLoginInfo writes them here and into DST_CONFIG, and
	 * loginSuccessful reloads them from DST_CONFIG. They stay null until one of those runs, and
	 * setDefaultSchedule reads CLIENT_NUM without a check.
	 */
	public static String CLIENT_NUM;
	public static String ACCOUNT_NUM;
	public static String IP_ADDRESS;
	public static int PORT;
	public static String SERVICE_PROVIDER;
	/**
	 * Rebuilt by refreshIPAddressList as a shuffled copy of the ';'-separated IP_ADDRESS.
	 * currentIPIndex goes back to 0 on every rebuild.
	 */
	public static Vector<String> PRIMARY_IP_ADDRESSES = new Vector<String>();
	public static int currentIPIndex = 0;
	
	/**
	 * Passed to DBVersionManager.upgrade when createDbIfNecessary finds an existing database file
	 * that still has its BACKUP_SET table.
	 */
	public final static int DB_VERSION = 3;
	
	public static String PRIVATE_KEY;
	public static String ACCOUNT_KEY;
	public static String LOGIN_STATUS;
	
	/**
	 * The Java literal holds two backslash characters. Used as a regular expression, it matches a
	 * single backslash, the separator inside stored directory names, the same pattern
	 * getSubFileListByDirName splits on.
	 */
	public static final String DBDIR_SEPERATOR="\\\\";
	public static String ALARM_URI_CONTENT = new String("");
	
	public final static int RESTORE_UPDATE_MODE = 0;
	public final static int RESTORE_DELETE_MODE = RESTORE_UPDATE_MODE+1;
	
	/**
	 * getCompressType only ever returns COMP_TYPE_ZLIB (2) or COMP_TYPE_NONE (0).
	 * COMP_TYPE_NOCOMPRESS is a separate value, 255, so it compares unequal to COMP_TYPE_NONE.
	 */
	public static final int COMP_TYPE_ZLIB = 2;
	public static final int COMP_TYPE_NONE = 0;
	public static final int COMP_TYPE_NOCOMPRESS = 0xff;
	public static int CompType = COMP_TYPE_NONE;
	
	//backup item select type
	public static String EXTRA_SELECT_TYPE = "SELECT_TYPE";
	public static int SELECT_MODE_NORMAL = 0;
	public static int SELECT_MODE_ALL = 1;
	public static int SELECT_MODE_NONE = 2;
	
	/**
	 * Set by loginSuccessful to the moment it runs. getActivityLogsTB takes the day of this time
	 * at 00:00:00 as its default range start, and falls back to today while this is still null.
	 */
	public static Date START_TIME;
	
	/**
	 * Holds the text of the latest addErrLogs call. It is written even when no activity log is
	 * open.
	 */
	public static String ERROR_MESSAGE = new String("");
	public static int LOGIN_SUCCESS = 1;
	public static int LOGIN_FAILURE = 0;
	public static String STATUS_DELETE_RESULT_SUCCESS = "delete data successful!!";
	public static String STATUS_DELETE_RESULT_WARN = "delete data finished with errors.";
	public static String STATUS_DELETE_RESULT_ERR = "delete data failed.";
	
	public static int OperateStatus = 0;
	
	public static DSFileInfo[] SelectedPhotoFiles;
	public static DSFileInfo[] SelectedVideoFiles;
	public static Vector<DSFileInfo> SelectedMusicFiles;
	public static Vector<DSFileInfo> SelectedAppsFiles;
	public static final String STATUS_200 = "writing restore data ...";
	public static final String STATUS_BACKUP_INFO_READDATA = "reading backup data ...";
	
	//error code
	public static final String STATUS_BACKUP_RESULT_ERR = "backup failed.";
	public static final String STATUS_RESTORE_RESULT_ERR = "restore data failed.";
	
	//Warning code
	public static final String STATUS_WARNING_100 = "user stoped backup .";
	public static final String STATUS_WARNING_101 = "backup data error occurs .";
	public static final String STATUS_WARNING_200 = "user stoped restore .";
	public static final String STATUS_WARNING_300 = "user stoped delete .";
	
	public static final String STATUS_BACKUP_RESULT_SUCCESS = "backup data successful!!";
	public static final String STATUS_RESTORE_RESULT_SUCCESS = "restore data successful!!";
	public static final String STATUS_BACKUP_RESULT_WARN = "backup data finished with errors.";
	public static final String STATUS_RESTORE_RESULT_WARN = "restore data finished with errors.";
	public static final String STATUS_BACKUP_ERR_NODATA = "no data backed up.";
	
	/**
	 * enableBackup and enableBackupFileExtensions write the literal 3 into the MAX_GEN column
	 * rather than reading these constants.
	 */
	public final static int DEFAULT_MAX_GEN = 3;
	public final static int MAX_GEN = 3;
	
	/**
	 * 32 * 1024 = 32768 bytes of data. MAX_BUFFER_SIZE adds 32 more bytes, giving 32800.
	 */
	public static final int MAX_DATA_BUFFER_SIZE = 32*1024;
	public static final int MAX_BUFFER_SIZE = MAX_DATA_BUFFER_SIZE + 32;
	public static int PRIVATE_KEY_LENGTH = 16;
	public static int ACCOUNT_KEY_LENGTH = 16;
	public static int HARDWARE_COOKIE_LENGTH = 32;
	public static int COMPLETE_LENGTH = 16;
	
	
	public static int IV_LENGTH = 16;

	
	public final static int ACL_STREAM_VERSION = 1;
	public final static int ACL_HEADER_LEN = 24;
	/**
	 * The format flags are separate bits from 0x01 to 0x10. Several can be combined with | in one
	 * int and tested one at a time with &.
	 */
	public final static int FORMAT_FLAG_ACL_HAS_IV = 0x01;
	public final static int FORMAT_FLAG_FLOCAL_CACHE = 0x02; 
	public final static int FORMAT_FLAG_UTF16_LX_NAME = 0x04;
	public final static int FORMAT_FLAG_ACL_ENC_IV = 0x08;
	public final static int FORMAT_FLAG_ACL_ASCII = 0x10;
	
	/**
	 * In-memory list fed by addEventLog(int, String). It is never written to the database and
	 * lasts only as long as the process. currEventLog points at the entry added last.
	 */
	private static Vector<EventLog> eventLogs = new Vector<EventLog>();
	private static EventLog currEventLog = null;
	/**
	 * Session opened by addActivityLogTB. The activity-log setters, updateActivityLogTB and the
	 * private addEventLog read it without a null check, so a session must be opened first. Only
	 * setActivityLogSystemId and addErrLogs(int, String) tolerate null.
	 */
	private static DSActivityLog currActivityLog = null;
	public static DataSelection dataSelection;
	/**
	 * Cached schedule, filled by getScheduleDataTB and updateSchedule. Until then no weekday is
	 * set and the time is 00:00.
	 */
	private static DaysOfWeek schDow = new DaysOfWeek(0);
	private static int schHour = 0;
	private static int schMin = 0;
	public static Activity mainActivity = null;
	//restore reason info
	public static RestoreReasonInfo rrInfo = null;
	/**
	 * Set by initialize. When present, openDataBase goes through DBHelper; otherwise it opens
	 * DB_PATH + DB_NAME directly.
	 */
	private static Context appContext = null; 
	
	/**
	 * The context is stored first, so the database is prepared through it.
	 */
	public static void initialize(Context ctx)
	{
		appContext = ctx;
		createDbIfNecessary(ctx);
	}
	
	/**
	 * Shifting a long keeps bit 31 positive: 1L<<31 is 2147483648, where the same shift on an int
	 * would give a negative number. 1L<<23 is 8388608 and 1L<<29 is 536870912.
	 */
	public static final long BACKUP_FILE_CLOSE = 0x00000001L<<31;
	public static final long BACKUP_FILE_NEW = 0x00000001L<<23;
	public static final long BACKUP_FILE_PRIVATE = 0x00000001L<<29;
	/**
	 * Unlike the bit values above, these are plain numbers (31, 32, 30, 40). getInsertBDIRSQL
	 * writes DIR_TYPE_ANDROID_FILE into every BDIR_ row it creates.
	 */
	public static final long BACKUP_SET_TYPE_ANDROID = 31;
	public static final long BACKUP_FLAG_SKIP_LIBRARY = 32;
	public static final long DIR_TYPE_APPLE_IOS_CONTACT = 30;
	public static final long DIR_TYPE_ANDROID_FILE = 40;
	
	/**
	 * backup options
	 * */
	public static final int BACKUP_OPT_ACCOUNT = 0x00000001;
	public static final int BACKUP_OPT_PUBLIC = 0x1000;
	public static final int BACKUP_OPT_DELTA = 0x4000;
	public static final int BACKUP_OPT_SIGNATURE = 0x2000;
	public static final int BACKUP_OPT_MASTER = 0x8000;
	
	public static final int BACKUP_OPT_PUBLIB = 0x20000;
	public static final int BACKUP_OPT_BOXLIB = 0x40000;
	public static final int BACKUP_OPT_ACCLIB = 0x80000;
	
	public static final String DS_CHARSET = "UTF-16LE";
	/**
	 * The negative group ids stay apart from the item ids 0 to 15 defined above.
	 */
	public static final int BACKUP_GROUP_ROOT = -1;
	public static final int BACKUP_GROUP_DATA = -2;
	
	/**
	 * getWipeData walks these five ids and looks each one up in DSApiBackupSet.DIR_NAMES, so every
	 * id listed here needs an entry at that index.
	 */
	public final static int[] BACKUP_ITEMS_WIPEABLE = {
		AppSettings.BACKUP_ITEM_CONTACTS,
		AppSettings.BACKUP_ITEM_IMAGES,
		AppSettings.BACKUP_ITEM_VIDEOS,
		AppSettings.BACKUP_ITEM_MUSIC,
		AppSettings.BACKUP_ITEM_SDCARD
	};
	
	/**
	 * Together with the five wipeable ids, these eleven cover 0 to 15, each id exactly once.
	 */
	public final static int[] BACKUP_ITEMS_IGNORE = {
		AppSettings.BACKUP_ITEM_ALARM_DATA,
		AppSettings.BACKUP_ITEM_BROWSER_DATA,
		AppSettings.BACKUP_ITEM_CALLLOGS,
		AppSettings.BACKUP_ITEM_PLAYLIST,
		AppSettings.BACKUP_ITEM_SETTINGS,
		AppSettings.BACKUP_ITEM_USERDICTIONARY,
		AppSettings.BACKUP_ITEM_USERAPPS,
		AppSettings.BACKUP_ITEM_SMS,
		AppSettings.BACKUP_ITEM_MMS,
		AppSettings.BACKUP_ITEM_CALENDAR,
		AppSettings.BACKUP_ITEM_LAUNCHER
	};
    
    // storage quota
    
    public final static int CUSTOMER_QUOTA_ID = 0x02;
    
    /**
     * The customer flags use bits 0x01, 0x04, 0x08, 0x10 and 0x20. The DSClient flags below use
     * 0x80 and 0x100 to 0x800. No bit is shared, so both sets can live in one int without
     * clashing.
     */
    public final static int CUSTOMER_QUOTA_ENABLED = 0x01;
    public final static int CUSTOMER_QUOTA_NOTIFICATION = 0x04;
    public final static int CUSTOMER_QUOTA_WARNING_LEVEL_1 = 0x08;
    public final static int CUSTOMER_QUOTA_WARNING_LEVEL_2 = 0x10;
    public final static int CUSTOMER_QUOTA_WARNING_LEVEL_3 = 0x20;
    
    public final static int DSCLIENT_QUOTA_ID = 0x01;
	
	public final static int DSCLIENT_QUOTA_ENABLED = 0x0100;
    public final static int DSCLIENT_QUOTA_NOTIFICATION = 0x80;
    public final static int DSCLIENT_QUOTA_WARNING_LEVEL_1 = 0x0200;
    public final static int DSCLIENT_QUOTA_WARNING_LEVEL_2 = 0x0400;
    public final static int DSCLIENT_QUOTA_WARNING_LEVEL_3 = 0x0800;
    
    /**
     * Three small enumerations, each counted from 0: which size is meant, the unit it is given in,
     * and the quota level reached.
     */
    public final static int STORAGE_QUOTA_PROTECTED_SIZE = 0;
    public final static int STORAGE_QUOTA_STORED_SIZE = 1;
    public final static int STORAGE_QUOTA_NATIVE_SIZE = 2;
    
    public final static int STORAGE_QUOTA_UNIT_BYTE = 0;
    public final static int STORAGE_QUOTA_UNIT_MB = 1;
    public final static int STORAGE_QUOTA_UNIT_GB = 2;
    
    public final static int STORAGE_QUOTA_LEVLE_NORMAL = 0;
    public final static int STORAGE_QUOTA_LEVEL_WARNING = 1;
    public final static int STORAGE_QUOTA_LEVEL_STOP = 2;
    
    /**
     * Login request flags on bits 0x0001 and 0x0002, which can be ORed together.
     */
    public static int CLNT_LOGIN_NEED_DSCLIENT_INFO = 0x0001;
	public static int CLNT_LOGIN_NEED_CLUSTER_INFO = 0x0002;
	
	public static String CLIENT_INFO_COMPUTER_NAME = "Android Device";
	public static String CLIENT_INFO_OS = "Android";
	public static String CLIENT_INFO_DATABASE_BUILD = new String("3");	// We are using Android sqlite DB for Android DSClient 13.
	public static String CLIENT_INFO_DBMS = "SQLite";
	public static String CLIENT_INFO_DSCLIENT_VERSION = "13.0.0.0";
	public static String CLIENT_INFO_MIN_DSSYSTEM_VERSION = "13.0.0.0";
	public static String CLIENT_INFO_INSTALLATION = "tablet";
	
	/**
	 * Client info ids run from 1 to 12 and then from 14 to 16. The value 13 is not assigned here.
	 */
	public static int CLIENTINFO_ID_COMPUTERNAME = 1;
	public static int CLIENTINFO_ID_DBMS = 2;
	public static int CLIENTINFO_ID_DSCLIENT_BUILD = 3;
	public static int CLIENTINFO_ID_DSCLIENT_VERSION = 4;
	public static int CLIENTINFO_ID_DATABASE_BUILD = 5;
	public static int CLIENTINFO_ID_INSTALLATION_TYPE = 6;
	public static int CLIENTINFO_ID_INSTANCE = 7;
	public static int CLIENTINFO_ID_MIN_SYSTEM_VERSION = 8;
	public static int CLIENTINFO_ID_OPERATING_SYSTEM = 9;
	public static int CLIENTINFO_ID_RECEIVED_AT = 10;
	public static int CLIENTINFO_ID_PLATFORM = 11;
	public static int CLIENTINFO_ID_NODES = 12;
	public static int CLIENTINFO_USERINFO_COUNTRY = 14;
	public static int CLIENTINFO_USERINFO_EMPLOYEES = 15;
	public static int CLIENTINFO_USERINFO_INDUSTRY = 16;
	
	/**
	 * The system escrow options take bits 0x1 to 0x4 and the client options bits 0x8 to 0x20, so
	 * all six can be held in one long.
	 */
	public static long OPT_SYSTEM_ESCROWKEY_ENABLED = 0x0000000000000001;
	public static long OPT_SYSTEM_ESCROWKEY_MANDATORY = 0x0000000000000002;
	public static long OPT_SYSTEM_ESCROWKEY_FORWARD_TO_BLM = 0x0000000000000004;
	
	public static long OPT_CLIENT_ESCROWKEY_ENABLED = 0x0000000000000008;
	public static long OPT_CLIENT_PRIVKEY_ESCROWED = 0x0000000000000010;
	public static long OPT_CLIENT_ACCKEY_ESCROWED = 0x0000000000000020;
	
	public static int ENC_NONE = 1;
	public static int ENC_DES= 2;
	public static int ENC_OLD_AES128 = 3;
	public static int ENC_OLD_AES192 = 4;
	public static int ENC_OLD_AES256 = 5;
	public static int ENC_AES128_IV = 6;
	public static int ENC_AES192_IV = 7;
	public static int ENC_AES256_IV = 8;
	
	public static int RestoreContactMode = 0;
	
	/**
	 * Every timestamp stored in or read from the database passes through this pattern. Its
	 * fixed-width text sorts in the same order as time, which the string comparisons on EV_TIME
	 * and START_SESSION_TIME depend on.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Indexed by item id: position 0 is the alarm entry and 15 the launcher entry, 16 names in
	 * all.
	 */
	public static String[] DATATYPE_NAMES = 
	{
		"Alarm Clock", "Bookmarks", "Call Logs", "Contacts", "Music Playlist", 
		"Sound&Display Settings", "User Dictionary", "Photos", "Videos", "Application", "SD-CARD", "SMS",  "MMS", "Music", "Calendar", "Android Home"
	};

	/**
	 * DB_PATH is only used when openDataBase runs without a stored context.
	 */
	public static String DB_NAME = "DS_tablet.db";
	public static String DB_PATH = "/data/data/com.welvaza.welvaza13/databases/";
	public static boolean DEBUG_MODE = false;
	/**
	 * The database is dropped at startup only when CLEAR_DB_MODE and DEBUG_MODE are both true.
	 */
	public static boolean CLEAR_DB_MODE = false;
	public static boolean LOCAL_BACKUP = false;
	public static boolean DEBUG_DATASERIALIZER = false;
	public static int ACTIVITY_TYPE;
	
	//DSClient in-sync states
	public static int IN_SYNC = 0;
	public static int NOT_IN_SYNC = 1;
	
	/**
	 * Shared handle, replaced by every openDataBase call and closed again in each caller's
	 * finally. The class lock taken by the synchronized methods keeps two of them from replacing
	 * it while the other is using it.
	 */
	private static SQLiteDatabase dataBase = null;
	private static Handler mScheduleHandler = null;
    private static boolean mWipeData = false;
    
    /**
     * Creates the handler on first use, bound to the main looper, so its messages run on the UI
     * thread. The lock makes concurrent first calls share one instance.
     */
    public static synchronized Handler getHandler() {
        if ( mScheduleHandler == null ) {
            mScheduleHandler = new Handler( Looper.getMainLooper() );
        }
        return mScheduleHandler;
    }

    
	public static boolean remoteWipe() {
        return mWipeData;         
    }
    
    public static synchronized void setRemoteWipe(boolean wipe) {
        mWipeData = wipe;     
    }

    //data restore amount
    private static Object objRestoreAmount = new Object();
	
	/**
	 * Runs from initialize after appContext is set, so isTableExists below opens the database
	 * through DBHelper.
	 */
	private static void createDbIfNecessary(Context context)
	{
		// drop the DB in debug clear mode or when its tables are missing
		if ((CLEAR_DB_MODE && DEBUG_MODE) || !isTableExists())
			context.deleteDatabase(DB_NAME);
		// When the file is gone, because it was just deleted or never existed, the schema comes
		// from the raw SQL script. An existing file that still has BACKUP_SET is instead upgraded
		// to DB_VERSION, 3.
		boolean isDbExists = isDbExist(context);
		if (!isDbExists)
		{
			try
			{
				initDataBase(context);
			}
			catch (IOException ioe)
			{
			}
		}
		else
			new DBVersionManager(context).upgrade(DB_VERSION);
	}
	
	/**
	 * Always deletes the file and rebuilds it from the script. It skips the debug and table checks
	 * of createDbIfNecessary and does not call the upgrade.
	 */
	public static void clearDB(Context context)
	{
		context.deleteDatabase(DB_NAME);
		boolean isDbExists = isDbExist(context);
		if (!isDbExists)
		{
			try
			{
				initDataBase(context);
			}
			catch (IOException ioe)
			{
			}
		}
	}

	/**
	 * Logs all rows of a table when debug mode is on.
	 * 
	 * @param table
	 */
	public static void debug(String table) {
		if (DEBUG_MODE) {

			Log.d("DEBUG_MODE", "Table :" + table);
			Vector<String> v_result = new Vector<String>();
			try {
				// queryDataAll opens and closes the database itself, and turns each row into one
				// pipe-separated line.
				v_result = queryDataAll(table, null);
				Iterator<String> iterator = v_result.iterator();
				while (iterator.hasNext()) {
					Log.d("Debug", iterator.next().toString());
				}

			} catch (SQLException sqle) {
				Log.d("D", "Initialize DB SQL error:" + sqle.toString());
			} catch (Exception ex) {
				Log.d("D", "Initialize DB error:" + ex.toString());
			}
		}
	}

	/**
	 * Produces the same output as debug, but is not gated by DEBUG_MODE and uses other log tags. A
	 * failure while logging one row is skipped, so the remaining rows still print.
	 * replaceData(String, String, String) calls it after every write.
	 */
	public static void debugalldata(String table) {

		Log.d("ALLDATA", "Table :" + table);
		String szData = new String();
		Vector<String> v_result = new Vector<String>();
		try {
			v_result = queryDataAll(table, null);
			Iterator<String> iterator = v_result.iterator();
			while (iterator.hasNext()) {
				try {
					Log.d("AllData", iterator.next().toString());
				} catch (Exception e2) {
				}
			}

		} catch (SQLException sqle) {
			Log.d("D", "Initialize DB SQL error:" + sqle.toString());
		} catch (Exception ex) {
			Log.d("D", "Initialize DB error:" + ex.toString());
		}
	}


	
	// Creates the client database by running the SQL script from the raw resources,
	// statement by statement (lines starting with ";" end a statement, "--" lines are comments).
	private static synchronized void initDataBase(Context context) throws IOException {

		// One transaction covers the whole script. If any statement fails, control jumps to the
		// catch before setTransactionSuccessful, and endTransaction then rolls back every
		// statement of this run.
		DBHelper oDs = new DBHelper(context);
		dataBase = null;
		BufferedReader in=null;
		try {
			dataBase = oDs.getWritableDatabase();
			dataBase.beginTransaction();			
		    Resources res = context.getResources(); 
		    InputStream iS=res.openRawResource(R.raw.ds_tablet_ini);
			in = new BufferedReader(new InputStreamReader(iS,"UTF8"));
			String line;
		    StringBuilder sql = new StringBuilder();
			// Example: the lines "CREATE TABLE T (", "A INTEGER)" and ";" execute "CREATE TABLE T
			// ( A INTEGER) ". Anything after the semicolon on a ";" line is dropped, and "--" is
			// recognised only at the start of a line. Text after the last ";" line is never
			// executed.
			while ((line = in.readLine()) != null) {
				if (line.startsWith("--"))
					continue;
				else if (line.startsWith(";")) {
					dataBase.execSQL(sql.toString());
					Log.d("AppSettings", "initDataBase()"+sql.toString());
					sql = new StringBuilder("");
				} else
					sql.append(line).append(" ");
			}
			dataBase.setTransactionSuccessful();
			int level = 5;
			String desc = "Created Client database";
			// Records the creation only in the in-memory eventLogs list, not in EVENT_LOG.
			AppSettings.addEventLog(level, desc);
		}
		
		catch (Exception  e) {
		   Log.d("AppSettings", "initDataBase()"+ e.toString());
		}
		finally
		{
			// The transaction is ended before the database is closed. The reader is closed in its
			// own try, so a failure while closing the database does not leave the stream open.
			try	{
				if (dataBase != null) {
					dataBase.endTransaction();
					dataBase.close();
				}
				if (oDs != null) {
					oDs.close();
				}
			}
			catch (Exception err) {
				Log.d("AppSettings", "initDataBase()ERROR while closing the new database!");
			}
			
			if (in != null)	{
				try	{
					in.close();
				}
				catch (Exception err) 	{
					Log.d("AppSettings", "initDataBase()ERROR while closing the input stream!");
				}
			}
		}
	}

	
	/**
	 * Opens a fresh handle into dataBase on every call. Each caller closes it in its own finally.
	 */
	private static synchronized void openDataBase() throws SQLException {
		if (appContext != null) {
			DBHelper oDs = new DBHelper(appContext);
			dataBase = oDs.getWritableDatabase();
		} else {
			// Without a context, the file is opened at the fixed path. openDatabase throws an
			// SQLiteException, a kind of SQLException, when the file cannot be opened.
			SQLiteDatabase dbTemp = null;
			String dbPathLocal = DB_PATH + DB_NAME;
			dbTemp = SQLiteDatabase.openDatabase(dbPathLocal, null,
					SQLiteDatabase.OPEN_READWRITE);
			dataBase = dbTemp;
		}
	}

	/**
	 * True when DB_NAME is among the names Context.databaseList reports for this app.
	 */
	public static boolean isDbExist(Context context) {
		List<String> dbFilesNames = Arrays.asList(context.databaseList());
		if (dbFilesNames.contains(DB_NAME)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads STATUS from the first row for the item, so STATUS 1 gives true. An item with no row,
	 * or a failed query, yields 0 and therefore false.
	 */
	public static boolean shouldBackup(int item) {
		String strSQLSel = new String();
		int recNum = rawQueryNum("SELECT STATUS FROM BACKUP_ITEMS  WHERE ITEM_ID = "
				+ item + ";");
		return (recNum > 0);
	}

	/**
	 * Upserts the item's row. A new row gets the defaults below; an existing row only has STATUS
	 * changed.
	 */
	public static void enableBackup(int item, boolean enable) {
		int status = enable ? 1 : 0;
		String strSQLSel = new String();
		int recNum = rawQueryNum("SELECT COUNT(*) FROM BACKUP_ITEMS  WHERE ITEM_ID = "
				+ item + ";");

		if (recNum == 0) {
			String strTable = "BACKUP_ITEMS";
			String strSQLCols = "ITEM_ID,REQ_ID,APPL_ID,DIR_TYPE,FILE_NAME,SUB_DIR,MAX_GEN,STATUS,KEEP_ONLINE,BACKUP_OPTIONS,DISPLAY_NAME";

			// The column order matches strSQLCols: REQ_ID 1, APPL_ID 1, DIR_TYPE 0, an empty
			// FILE_NAME, SUB_DIR 0, MAX_GEN 3, the new STATUS, KEEP_ONLINE 0, BACKUP_OPTIONS 0 and
			// an empty DISPLAY_NAME.
			String strSQLValue = item + "," + 1 + "," + 1 + "," + 0 + "," + "''"
					+ "," + 0 + "," + 3 + "," + status + "," + 0 + "," + 0 + ","
					+ "''";
			insertData(strTable, strSQLCols,strSQLValue);
		} else {
			String strTable = "BACKUP_ITEMS";
			String strSQLValue = "STATUS = " + status;
			String strSQLCon = "ITEM_ID = " + item;
			updateData(strTable, strSQLValue, strSQLCon);
		}
		
		Log.d("AppSettings", "enableBackup "+item+"="+enable);
	}

	/**
	 * Returns the package names stored as subitems of item 9, the user apps item. An empty set
	 * means either none are selected or the query failed.
	 */
	public synchronized static Set<String> shouldBackupApps() {
		Set<String> appsSet = new HashSet<String>();
		String strTemp = new String();
		try {
			openDataBase();
			dataBase.beginTransaction();
			strTemp = "SELECT FILE_NAME FROM BACKUP_SUBITEMS  WHERE ITEM_ID = 9";
			Cursor cur = dataBase.rawQuery(strTemp, null);
			while (cur != null && cur.moveToNext()) {
				appsSet.add(cur.getString(0));
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupApps " + sqle.toString());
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
		return appsSet;
	}

	// Returns 0 when none, 1 when all and 2 when only some of the data items are selected.
	public synchronized static int shouldBackupDataState() {
		int state = 0;
		String strTemp = "";
		try {
			openDataBase();
			dataBase.beginTransaction();

			// Builds the IN list from DataSelection.groupDataItemTypes. For types {1, 2, 5} the
			// text ends "ITEM_ID IN (1,2,5);", because the comma is left off after the last id.
			strTemp = "SELECT FILE_NAME FROM BACKUP_ITEMS  WHERE STATUS=1 AND  ITEM_ID IN (";
			int itemId = 0;
			for (int i=0;i < DataSelection.groupDataItemTypes.length;i++) {
				itemId = DataSelection.groupDataItemTypes[i];
				if (i < DataSelection.groupDataItemTypes.length - 1) {
					strTemp += (itemId + ",");
				} else {
					strTemp += itemId;
				}
			}
			strTemp += ");";
			Cursor cur = dataBase.rawQuery(strTemp, null);
			// Counts checked rows, not distinct ids. With three group types and two rows at STATUS
			// 1 the state is 2; with three such rows it is 1. A duplicate row for one id would
			// count twice.
			if(cur.getCount()>0){
				if(cur.getCount() == DataSelection.groupDataItemTypes.length)
					state = 1;
				else
					state = 2;
			}else{
				state = 0;
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupApps " + sqle.toString());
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
		return state;
	}
	
	// Returns 1 when only the SD card root is selected, 2 for any other selection, 0 for none.
	public synchronized static int shouldBackupFilesState(ContextWrapper cw) {
		int state = 0;
		String strTemp = "";
		String temp = "";
		int subCount = 0;
		try {
			openDataBase();
			dataBase.beginTransaction();

			// Only the first subitem's name is kept. It matters only when it is the single
			// subitem.
			strTemp = "SELECT FILE_NAME FROM BACKUP_SUBITEMS  WHERE ITEM_ID = 10";
			Cursor cur = dataBase.rawQuery(strTemp, null);
			subCount = cur.getCount();
			if(subCount>0)
			{
				cur.moveToFirst();
				temp = cur.getString(0);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupFilesState " + sqle.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to shouldBackupFilesState " + e.toString());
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
		
		// The comparison with the SD card root runs after the database is closed. Example: a
		// single subitem equal to the root, ignoring case, gives 1; the root plus one folder gives
		// 2; no subitems give 0.
		if (subCount > 0) {
			String dirName = SDCardFile
					.getSDCardRootDir(cw);
			if(subCount==1&&temp.equalsIgnoreCase(dirName))
			{
				state = 1;
			}else
			{
				state = 2;
			}
		} else {
			state = 0;
		}
		return state;
	}

	/**
	 * Compares only counts. When the number of music subitems equals MediaFile.getMusicFilesCount
	 * the state is 1; otherwise it is 2 if any are stored and 0 if none are. The stored names are
	 * not matched against the files.
	 */
	public synchronized static int shouldBackupMusicState(ContextWrapper cw) {
		int state = 0;
		String strTemp = "";
		try {
			openDataBase();
			dataBase.beginTransaction();

			strTemp = "SELECT FILE_NAME FROM BACKUP_SUBITEMS  WHERE ITEM_ID = 13";
			
			Cursor cur = dataBase.rawQuery(strTemp, null);
			if(cur.getCount()>0){
				int musicCount = MediaFile.getMusicFilesCount(cw);
				if(musicCount==cur.getCount())
					state = 1;
				else
					state = 2;
			}else{
				state = 0;
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupApps " + sqle.toString());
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
		return state;
	}
	
	/**
	 * Applies the same count rule as shouldBackupMusicState, against the size of
	 * AppPackage.getUserInstalledApps.
	 */
	public synchronized static int shouldBackupAppsState() {
		int state = 0;
		String strTemp = "";
		try {
			openDataBase();
			dataBase.beginTransaction();

			strTemp = "SELECT FILE_NAME FROM BACKUP_SUBITEMS  WHERE ITEM_ID = 9";
			
			Cursor cur = dataBase.rawQuery(strTemp, null);
			if(cur.getCount()>0){
				Vector<AppPackage> apps = AppPackage.getUserInstalledApps();
				if(apps.size()==cur.getCount())
					state = 1;
				else
					state = 2;
			}else{
				state = 0;
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings", "fail to shouldBackupApps " + sqle.toString());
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
		return state;
	}

	/**
	 * sqlEscapeString wraps the name in single quotes and doubles any quotes inside it.
	 * String.valueOf turns a null name into the text "null" before escaping.
	 */
	public static boolean shouldBackupApp(String packageName) {
		String strSQLSel = new String();
		int recNum = rawQueryNum("SELECT COUNT(*) FROM BACKUP_SUBITEMS WHERE ITEM_ID = 9 AND FILE_NAME = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(packageName)));
		return (recNum > 0);
	}

	/**
	 * Replaces the whole app selection. Item 9 is enabled, its old subitems are deleted, and each
	 * package is inserted with SUBITEM_ID counting from 1 in list order. New rows are written only
	 * when the delete succeeded, and an empty list leaves item 9 enabled with no subitems.
	 */
	public static void enableBackupApps(Vector<String> apps) {
		String strTable = "BACKUP_SUBITEMS";
		enableBackup(9, true);
		String strDeleteData = "ITEM_ID = 9";
		if (deleteData(strTable, strDeleteData) == 1) {
			ContentValues values;
			for (int i = 0; i < apps.size(); i++) {
				values = new ContentValues();
				values.put("ITEM_ID", 9);
				values.put("SUBITEM_ID", i + 1);
				values.put("FILE_NAME", apps.get(i));
				values.put("DESCRIPTION", "");
				insertData(strTable, values);
			}
		}
		
	}

	/**
	 * Item 10 keeps its extensions as one comma-joined FILE_NAME in BACKUP_ITEMS, not as subitems.
	 * An empty FILE_NAME splits into one empty string, so the result then holds a single "" entry.
	 */
	public synchronized static Vector<String> shouldBackupFileExtensions() {
		Vector<String> fileExtSet = new Vector<String>();
		String strTemp = new String();
		try {
			openDataBase();
			dataBase.beginTransaction();
			strTemp = "SELECT FILE_NAME  FROM BACKUP_ITEMS  WHERE ITEM_ID = 10";
			Cursor cur = dataBase.rawQuery(strTemp, null);
			while (cur != null && cur.moveToNext()) {
				String[] arrFileExts = cur.getString(0).split(",");
				for(int i= 0;i<arrFileExts.length;i++)
				{
					fileExtSet.add(arrFileExts[i]);
				}
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.d("AppSettings",
					"fail to rawQueryString " + strTemp + sqle.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to transfer the data of db to a datetype"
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
		return fileExtSet;
	}

	/**
	 * Joins the extensions with commas, so ["jpg", "png"] becomes "jpg,png", the form
	 * shouldBackupFileExtensions splits again. A new row is inserted with STATUS 0; an existing
	 * row only gets FILE_NAME replaced and keeps its STATUS.
	 */
	public static void enableBackupFileExtensions(Vector<String> fileExts) {
		int status = 0;
		int item = 10;
		String strFileExts = "";
		
		for (int i=0;i < fileExts.size();i++) {
			String fileExt = fileExts.elementAt(i);
			if(strFileExts.length()==0)
				strFileExts = fileExt;
			else
				strFileExts += ("," + fileExt);
		}

		String strSQLSel = new String();
		int recNum = rawQueryNum("SELECT COUNT(*) FROM BACKUP_ITEMS  WHERE ITEM_ID = "
				+ item + ";");
		if (recNum == 0) {
			String strTable = "BACKUP_ITEMS";
			String strSQLCols = "ITEM_ID,REQ_ID,APPL_ID,DIR_TYPE,FILE_NAME,SUB_DIR,MAX_GEN,STATUS,KEEP_ONLINE,BACKUP_OPTIONS,DISPLAY_NAME";
			// Single quotes in the joined text are doubled, so the value stays one SQL literal.
			String strSQLValue = item + "," + 1 + "," + 1 + "," + 0 + ","
								+ "'"+String.valueOf(strFileExts).replace("'", "''")+"',"+ 0 + "," + 3 + "," + status + "," + 0 + ","
								+ 0 + ","+ "''";
			insertData(strTable, strSQLCols,strSQLValue);
		} else {
			String strTable = "BACKUP_ITEMS";
			String strSQLValue = "FILE_NAME = '" + String.valueOf(strFileExts).replace("'", "''")+"'";
			String strSQLCon = "ITEM_ID = " + item;
			updateData(strTable, strSQLValue, strSQLCon);
		}
		
	}


	/**
	 * Paths selected for SD card item 10, read from BACKUP_SUBITEMS. Duplicate names collapse into
	 * one entry in the set.
	 */
	public static synchronized Set<String> shouldBackupFiles() {
		Set<String> filesSet = new HashSet<String>();
		String select = new String();
		try {
			openDataBase();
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
     * Uses the same replace-all pattern as enableBackupApps, for SD card item 10.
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

	/**
	 * Music subitems of item 13, returned as an unordered set.
	 */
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

	/**
	 * A LinkedHashSet keeps the order in which rows come back. The query has no ORDER BY, so that
	 * is whatever order SQLite returns them in.
	 */
	public static synchronized Set<String> shouldBackupPlayList() {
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
	 * Uses the same replace-all pattern as enableBackupApps, for music item 13.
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
	 * Uses the same replace-all pattern as enableBackupApps, for playlist item 4.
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
	 * Clears the item's subitems. Only if that delete succeeded is its BACKUP_ITEMS STATUS set to
	 * 0, after which shouldBackup reports false.
	 */
	public static void deleteBackupSelection(int intItemId) {
		String strTable = "BACKUP_SUBITEMS";
		String strDeleteData = "ITEM_ID = " + intItemId;
		if (deleteData(strTable, strDeleteData) == 1) {
			String strSQLValue = "STATUS = 0";
			String strSQLCon = "ITEM_ID = " + intItemId;
			updateData("BACKUP_ITEMS", strSQLValue, strSQLCon);
		}
	}

	/**
	 * Keeps the entry in memory and makes it the current one. Nothing is stored in EVENT_LOG.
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

	/**
	 * Returns the live list, not a copy, so callers see later additions and can change it.
	 */
	public static Vector getEventLogs() {
		return eventLogs;
	}

	/**
	 * Loads the EVENT_LOG rows tied to one session through EX_LONG, oldest first. A null
	 * activityLog or an unparsable EV_TIME is caught, and the rows read up to that point are
	 * returned.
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
	 * Latest EV_TIME among events whose ERROR column equals the given id. Returns null when there
	 * is none or the text does not parse.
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

	/**
	 * Lists sessions started inside a time window, newest first. Each session carries its count of
	 * error events (TYPE 2) and warning events (TYPE 1) within the same window. Example: with both
	 * dates null and START_TIME at 14:30 on some day, the window runs from that day at 00:00:00 to
	 * tomorrow at 00:00:00.
	 */
	public static synchronized Vector<DSActivityLog> getActivityLogsTB(
			Date StartDate, Date EndDate) {
		String strStartTime = new String("");
		String strEndTime = new String("");
		String select = new String();
		Vector<DSActivityLog> vtrActivityLog = new Vector<DSActivityLog>();
		try {
			// defFormate drops the time of day, so " 00:00:00" can be appended to get midnight.
			DateFormat defFormate = new SimpleDateFormat("yyyy-MM-dd");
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
				// One day is added, so sessions from all of today fall before the end bound.
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.add(Calendar.DATE, 1);
				Date defEnd = endCalendar.getTime();
				String strDefEnd = defFormate.format(defEnd);
				String strDefEndTime = strDefEnd + " 00:00:00";
				strEndTime = strDefEndTime;
			}
			openDataBase();
			dataBase.beginTransaction();

			// The two LEFT JOIN subqueries count events per session (EX_LONG) and attach them by
			// SESSION_ID. A session with no such events still appears, with a NULL count.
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
				// TypeName and StatusDescription are derived right away from SubType and Status,
				// so those two fields must already be set.
				activityLog.TypeName = activityLog.getTypeName();
				activityLog.StatusDescription = activityLog.getStatusDescription();
				String strTime = cur.getString(5);
				activityLog.StartSessionTimeStr = strTime;
				// A row whose START_SESSION_TIME does not parse ends the loop through the catch,
				// and the sessions read up to then are returned.
				activityLog.StartSessionTime = dateFormat.parse(strTime);
				// SessionId is read with getShort, matching the short value that addActivityLogTB
				// stores.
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
	 * Deletes sessions that started before midnight three months ago, then the events before the
	 * same cutoff. Events are deleted only if the session delete succeeded. Example: run on the
	 * 15th of a month, the cutoff is the 15th three months earlier at 00:00:00.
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

	public static DaysOfWeek getScheduledDaysOfWeek(){
		// Returns the cached weekdays without reading the database. They are current only after
		// getScheduleDataTB or updateSchedule has run.
		return schDow;
	}

	/**
	 * Loads the single schedule row with SCHEDULE_ID 1 and DETAIL_ID 1. Only the hour and minute
	 * of BACKUP_TIME are kept, and its date part is ignored. If there is no row or parsing fails,
	 * the earlier values stay: schDow starts with no day set, and the hour and minute start at 0.
	 */
	public static synchronized void getScheduleDataTB() {
		String select = new String();
		try {
			new String("");
			new String("");
			// Reads only the row with SCHEDULE_ID 1 and DETAIL_ID 1, the same row updateSchedule
			// writes.
			select = "SELECT WEEK_DAY,BACKUP_TIME FROM SCHEDULE_DETAIL " +
					" WHERE SCHEDULE_ID=1 AND DETAIL_ID=1;";
			openDataBase();
			dataBase.beginTransaction();
			Cursor cur = dataBase.rawQuery(select, null);
			if (cur != null && cur.moveToNext()) {
				schDow = new DaysOfWeek(cur.getInt(0));
				String strDate = cur.getString(1);
				Date dateSchedule = dateFormat.parse(strDate);
				Calendar c = Calendar.getInstance();
				c.setTime(dateSchedule);
				// HOUR_OF_DAY gives 0 to 23, so an evening time such as 21:05 is kept as hour 21,
				// not 9.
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


	public static int getScheduledHour() {
        return schHour;
    }
	
	public static int getScheduledMinute() {
        return schMin;
    }

	/**
	 * Reloads the schedule from the database on every call, so a value written elsewhere is seen.
	 * The alarm time itself is worked out by DaysOfWeek.
	 */
	public static Calendar getLastScheduledTime() {
		getScheduleDataTB();
        return schDow.getLastAlarm(schHour, schMin);
    }

    /**
     * Does the same reload as getLastScheduledTime before asking for the next alarm.
     */
    public static Calendar getNextScheduledTime() {
    	getScheduleDataTB();
        return schDow.getNextAlarm(schHour, schMin);
    }
    
    /**
     * Updates the cache first and then SCHEDULE_DETAIL, so the fields change even if the database
     * update fails. BACKUP_TIME stores today's date with the chosen hour and minute and seconds at
     * 0; only the hour and minute are read back. Example: hour 21 and minute 5 store today at
     * 21:05:00.
     */
    public static void updateSchedule(DaysOfWeek dow, int hour, int min) {
    	schDow = dow;
    	schHour = hour;
    	schMin = min;
    	Calendar cal = Calendar.getInstance();
    	int curYear = cal.get(Calendar.YEAR);
    	int curMonth = cal.get(Calendar.MONTH);
    	int curDay = cal.get(Calendar.DATE);
    	cal.set(curYear, curMonth, curDay, hour, min, 0);
    	Date setDate = cal.getTime();
    	String strSQLValue = 
			"WEEK_DAY=" + dow.getCoded() + "," +
			"BACKUP_TIME='" + dateFormat.format(setDate) + "'";
    	// Targets the single schedule row that getScheduleDataTB reads.
    	String strSQLCon = " SCHEDULE_ID = 1 AND DETAIL_ID = 1";
    	updateData("SCHEDULE_DETAIL", strSQLValue, strSQLCon);
    }
    
    /**
     * Works like the three-argument version, but leaves WEEK_DAY and the cached weekdays
     * unchanged.
     */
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
    
    /**
     * Derives a time from the client number. The last five characters of CLIENT_NUM seed Random,
     * so the same number always yields the same draw, and nextInt(720) gives 0 to 719 minutes.
     * Adding 20 hours and wrapping at 24 puts the hour in 20..23 or 0..7. Example: a draw of 250
     * gives hour (4 + 20) % 24 = 0 and minute 10, so 00:10.
     */
    public static void setDefaultSchedule() {
    	// A CLIENT_NUM shorter than five characters throws StringIndexOutOfBoundsException, and
    	// non-digit characters throw NumberFormatException. Both reach the caller.
    	int seed = Integer.parseInt(CLIENT_NUM.substring(CLIENT_NUM.length()-5, CLIENT_NUM.length()));
    	int pickRandom = (new Random(seed)).nextInt(12 * 60);
    	int pickHour = ( pickRandom / 60 + 20 ) % 24;
    	int pickMinute = pickRandom % 60;
    	updateSchedule(pickHour, pickMinute);
    }
    
    public static void updateMaxGens(int maxGens) {
    }
    
    /**
     * These setters change only the in-memory session. updateActivityLogTB copies the values to
     * CONNECTION_LOG.
     */
    public static void setActivityLogFiles(int filesNum) {
    	currActivityLog.Files = filesNum;
    }
    
    public static void setActivityLogStatus(int activityStatus) {
    	// Status only rises. Starting at 0, a warning makes it 1 and an error makes it 2; a later
    	// info (0) or warning (1) leaves 2 in place.
    	if (activityStatus > currActivityLog.Status)
    		currActivityLog.Status = activityStatus;
    }
    
    public static int getActivityLogStatus() {
    	return currActivityLog.Status;
    }
    
    public static void setActivityLogCompletion(int completion) {
    	currActivityLog.Completion = completion;
    }
    
    /**
     * This setter replaces the transmitted amount, while AddActivityLogTranmit below adds to it.
     */
    public static void setActivityLogTranmit(float tranmitAmount) {
    	currActivityLog.NetTransmitAmount = tranmitAmount;
    }
    
    public static void AddActivityLogTranmit(float tranmitAmount) {
    	currActivityLog.NetTransmitAmount += tranmitAmount;
    }
    
    /**
     * Unlike the other setters, it skips a null session and writes the row at once through
     * updateActivityLogTB.
     */
    public static void setActivityLogSystemId(int systemID) {
    	if (currActivityLog != null)
    	{
	    	currActivityLog.SystemID = systemID;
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
			if (where != null && !where.trim().equals("")) {
				strSQL += " WHERE " + where;
			}
			openDataBase();
			// begin transaction
			dataBase.beginTransaction();
			dataBase.execSQL(strSQL);
			// commit and end transaction
			dataBase.setTransactionSuccessful();
			OK = 1;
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
			Cursor cur = dataBase.query(strTable, null, null, null, null, null, null);
			
			int i = 0;
			while ( cur != null && cur.moveToNext()) {
				String result_set_per_row = new String("");
				for (int j = 0; j < cur.getColumnCount(); j ++) {
					try {
						result_set_per_row += cur.getString(j) + "|";
					} catch (Exception e) {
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


	
	
	// select num
	public static synchronized int rawQueryNum(String select)
	{    
		// Returns the first column of the first row as an int, or 0 when there is no row or an
		// SQLException occurs, so "no data" and "a count of zero" look the same. The existence
		// checks and COUNT(*) queries in this class rely on it.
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
	 * Returns the first column of the first row as text, or "" when there is no row or the query
	 * fails.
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
	 
	

	/**
	 * SYS_COOKIE of the BACKUP_SET row with REQ_ID 1, or "" when it is missing. rawQueryStr
	 * handles SQL errors itself.
	 */
	public static String getSizeCookie() throws SQLException
	{
		String strSizeCookie = new String();
	    String strSQL = new String();

		try
		{					
			strSQL = "SELECT SYS_COOKIE FROM BACKUP_SET WHERE REQ_ID = 1";
			strSizeCookie = rawQueryStr(strSQL);
		}
		catch (SQLException eSQLSELECTFSCONFIG) 
		{
			Log.d("AppSettings", "ERROR while select sizeCookie");
		}
	  return strSizeCookie;

	}
	
	/**
	 * Reads STATUS from BACKUP_SET row 1. A missing row reads as 0, which equals IN_SYNC.
	 */
	public static int getSYNCStatus() throws SQLException
	{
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

	/**
	 * Removes one directory and its files in four steps: the BLOG_ rows of its files, then their
	 * DELTA_ rows, then their FNAME_ rows, then the BDIR_ row. The first two steps find the files
	 * through FNAME_, so FNAME_ must be cleared after them. Each step commits on its own, so a
	 * failing step stops the chain, returns false and leaves the earlier steps done.
	 */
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

			strDeleteData = "";
			strSQL = "DELETE FROM " + strBLOGTable + " WHERE FILE_ID IN (SELECT FILE_ID " +
					 " FROM " + strFNAMETable + "  WHERE DIR_ID = " + dirID + ");";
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

	/**
	 * Empties BLOG_, FNAME_ and BDIR_ in that order, each in its own transaction, and leaves
	 * DELTA_ untouched. The empty strDeleteData makes deleteData run without a WHERE clause.
	 */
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
	
	/**
	 * Upserts the delta row for deltaInfo.FileID: it is updated when isDeltaExists finds one and
	 * inserted otherwise. The existence check and the write run as separate transactions.
	 */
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
			// The PrevLen field is stored in the PREV_GEN column, and getDeltaInfo reads that
			// column back into PrevLen.
			contentValues.put("PREV_GEN", deltaInfo.PrevLen);
			contentValues.put("LAST_MASTER", deltaInfo.LastMaster);
			contentValues.put("DATA", deltaInfo.Data);
			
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
	 * Builds the insert for a new BDIR_ row: APPL_ID 1, DIR_TYPE set to DIR_TYPE_ANDROID_FILE
	 * (40), LAST_BACKUP set to the current time through dateFormat, and LAST_SEEN and SCAN_TIME
	 * left NULL.
	 */
	public static String getInsertBDIRSQL(long dirID, String dirName)
	{
		String strSQL = new String();
		String strBDIRTable = new String();
		String strBackupTime = new String();
		
		long dirType = 0;
		
		strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		strBackupTime = dateFormat.format(Calendar.getInstance().getTime());
		dirType = DIR_TYPE_ANDROID_FILE;
		// double the single quotes so the name stays one SQL literal
		String strDirName = (dirName != null) ? dirName.replace("'", "''") : dirName;
		// Example: a dirName of "it's\" becomes the literal 'it''s\'. A null name stays null, and
		// concatenation then writes the text null inside the quotes.
		strSQL = "INSERT INTO " + strBDIRTable +
				"(DIR_ID,APPL_ID,DIR_NAME,DIR_TYPE,LAST_SEEN,LAST_BACKUP,SCAN_TIME)" +
				" VALUES" + "(" + dirID + ",1" + ",'" + strDirName  + 
				"'," + dirType  + ",NULL,'" + strBackupTime + "',NULL);";
		
		return strSQL; 
	}



	/**
	 * Lists the generations of file 1 that are older than its newest one. With BACKUP_TYPE values
	 * 100, 200 and 300 it returns 100 and 200. When file 1 has no rows, COALESCE turns the limit
	 * into 0 and nothing is returned.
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
	 * Parses SYNC_TIME from BACKUP_SET row 1. Returns null when there is no row or the text does
	 * not parse.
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
	 /**
	  * Writes the sync time and marks the set IN_SYNC in the same statement.
	  */
	 public static void updateSyncTime(Date syncTime)
	 {
		 String strSQL = new String();
		 String strSyncTime = dateFormat.format(syncTime);
		 strSQL = "UPDATE BACKUP_SET " +
	     "SET " +
	     " SYNC_TIME ='" + strSyncTime + "'" + ", STATUS =" + AppSettings.IN_SYNC + 
	     " WHERE REQ_ID =1;";
		 execSQL(strSQL);
	 }
	 
	 /**
	  * storedSize is written as Java float text. Very large values use E notation, such as 1.0E10,
	  * which SQLite also reads as a number.
	  */
	 public static void updateStoredSize(float storedSize)
	 {
		 String strSQL = new String();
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
	   // Sums FILE_SIZE over every generation row, so a file backed up three times counts three
	   // times. An SQLException is rethrown after the finally block has closed the database.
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
	   // Relies on SQLite's rule that, alongside MAX(), a bare column is taken from the row
	   // holding the maximum. FILE_SIZE is therefore the size at each file's newest backup time:
	   // sizes 10 and then 12 for one file add 12.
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
	   // Counts FNAME_ rows, one per known file, however many generations each file has.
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
	
	 /**
	  * Marks the backup set up to date with backupTime, then updates or creates the BDIR_ row for
	  * the directory. The two writes are separate transactions.
	  */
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
	   // The directory's LAST_BACKUP gets whole seconds, so 5,500 ms becomes 5.
	   backupType = backupTime.getTime() / 1000;
	   
	   strSQL = "UPDATE " + strBACKUPSETTable +
		     " SET " +
		     " SET_UPDATE ='" + strBackupTime + "'" + 
		     ", LAST_BACKUP ='" + strBackupTime + "'" + 
		     ", LAST_SUCCESS ='" + strBackupTime + "'" + 
		     ", SYNC_TIME ='" + strBackupTime + "'" + 
		     ", STATUS =" + AppSettings.IN_SYNC + " WHERE REQ_ID =1;" + strNewLine;
	   execSQL(strSQL);
	       
	   strSQL = new String();
	   // An existing directory gets the new LAST_BACKUP and a cleared SCAN_TIME. A missing one is
	   // inserted through getInsertBDIRSQL.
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
	 
	 /**
	  * Records one backed-up generation. The FNAME_ row is updated, or inserted with name and IV
	  * if new, and then a BLOG_ row is always added. Each call thus adds one generation row, and
	  * FNAME_.BACKUP_TYPE ends up as the latest value written.
	  */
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
	   
	   // An existing file keeps its FILE_NAME and encrypt_iv; only BACKUP_TYPE and DIR_ID change.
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
	
	   insertData(strBLOGTable, contentValues);
	   }
	   catch (SQLException eSQL) 
	  {
	   throw eSQL;
	  }
	 }



	/*
	 * get all the versions between 2 times
	 */
	public static synchronized Vector<Long> getGenList(long lFileId, long afterTime, long beforeTime) 
	{
		// Returns the generations of one file whose BACKUP_TYPE, in seconds, times 1000 lies
		// within the millisecond bounds. A bound of 0 is left out. Example: afterTime 5000 keeps
		// BACKUP_TYPE 5 and above. The query has no ORDER BY.
		String select = new String();
		String strBLOGTable = "BLOG_" + DSApiBackupSet.getTableID();
		Vector<Long> vtrGen = new Vector<Long>(); 
									
		try 
		{
			openDataBase();

			dataBase.beginTransaction();				
			select = "SELECT BACKUP_TYPE  FROM " + strBLOGTable + "  WHERE FILE_ID = " + lFileId;
			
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

			// Bind values follow the placeholder order, file name first and directory second. Rows
			// come newest first, so the first row is the latest generation that has a signature.
			Cursor cur = dataBase.rawQuery(select,
					new String[] { String.valueOf(strFileName), String.valueOf(strDirName) });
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

			// Picks the DELTA_ row whose BACKUP_TYPE equals the file's newest BLOG_ generation. If
			// the newest generation has no delta row, nothing is found, even when older ones do.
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
				// FileID 0 tells the caller that no delta exists. The other fields keep
				// DSDeltaInfo's defaults.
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
	
	/**
	 * Types 7, 8, 9, 10 and 13 (photos, videos, apps, SD card and music) are matched by directory
	 * name. Every other type has one data file, found by the name Utils.getDataFileName gives.
	 */
	public static synchronized Vector<DSBlogInfo> getGenList(int dataType) 
	{
		Vector<DSBlogInfo> vtrGen = new Vector<DSBlogInfo>();
		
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

			// Returns one entry per BLOG_ row for that file name, with only BackupType set. A name
			// present in several directories yields the generations of all of them.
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
	
	/**
	 * The name is wrapped in % on both sides, so any BDIR_ name containing it matches,
	 * subdirectories included, and SQLite's LIKE also ignores ASCII case. The backslashes are
	 * plain characters, since no ESCAPE clause is given.
	 */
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
		
		// Contacts match their backup directory, the listed types match
		// DSApiBackupSet.DIR_NAMES[dataType], and every other type matches its single data file's
		// name.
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
			
			// Runs the grouping query. The second cursor below is opened while this one is still
			// being walked.
			Cursor cur = dataBase.rawQuery(select, null);
			while ((cur != null) && (cur.moveToNext())) {
				long lDirId = cur.getLong(0);
				long lFileId = cur.getLong(1);

				// get versions that will be deleted
				select = "SELECT  BACKUP_TYPE  FROM " + strBLOGTable
						+ "  WHERE FILE_ID = " + lFileId
						+ " ORDER BY BACKUP_TYPE DESC  LIMIT -1 OFFSET "
						+ maxGen;
				// Ordering newest first with OFFSET maxGen and LIMIT -1, which SQLite treats as no
				// limit, skips the maxGen newest. Example: maxGen 3 with generations 50, 40, 30,
				// 20 and 10 returns 20 and 10.
				Cursor cur2 = dataBase.rawQuery(select, null);
				if (cur2.getCount() > 0) {
					DeleteData deleteData = new DeleteData();
					deleteData.type = dataType;
					deleteData.dirID = lDirId;
					deleteData.fileID = lFileId;
					int i = 0;
					long[] genIDs = new long[cur2.getCount()];

					// cur2 has at least one row here, so moveToFirst succeeds and the do-while
					// reads each row once into genIDs.
					cur2.moveToFirst();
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
	
	/**
	 * FILE_ID of the FNAME_ row named after the data type's file. Returns 0 when the file is
	 * absent or the query fails.
	 */
	public static synchronized int getFileID(int dataType) 
	{
		String select = new String();
		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String fileName = Utils.getDataFileName(dataType);
		int fileID = 0;
		
		try
		{
			select = "SELECT FILE_ID  FROM " + strFNAMETable + " WHERE FILE_NAME='" + fileName + "';";
			
			fileID = rawQueryNum(select);									
		}
		catch (SQLException e)
		{
			Log.d("AppSettings", "fail to rawQueryString " + select + e.toString());				
		}								
		return fileID;
	}

	/**
	 * Finds the data type's file by name. When it is not found, FileID and DirID are 0 and EncIV
	 * stays unset.
	 */
	public  static synchronized DSFileInfo getFileInfoByDataType (int dataTypeID  )
	{
		DSFileInfo 	fileInfo = new DSFileInfo ();
		String		select   = new String ();
		String strFNAMETable = "FNAME_"    + DSApiBackupSet.getTableID ();
		String fileName		 = Utils.getDataFileName   (dataTypeID);
		
		
		try										{
			openDataBase 			  			();  	dataBase.beginTransaction ();
			select =    "SELECT FILE_ID,  encrypt_iv,  DIR_ID " +
						 " FROM " + strFNAMETable +
						 " WHERE FILE_NAME=?;";
			
			Cursor cur = dataBase.rawQuery(select, new String[] { String.valueOf(fileName) });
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
				try 		  			{	if (dataBase != null)	   	  {
												dataBase.endTransaction (); dataBase.close ();
										}
				}	catch (Exception e)	 {  Log.d ("AppSettings", "ERROR while closing database!"); }
		}
		return fileInfo;
	}
	/**
	 * Looks up a file by bare name across all directories. With several matches, the first row
	 * returned wins. FileID 0 means not found.
	 */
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
	 * Matches the directory and file name joined, for example "Android\Backup\photos\" followed by
	 * "a.jpg", so the argument is the full path in its stored form.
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
	
	
	
	/**
	 * Same lookup by FILE_ID. FileID 0 in the result means no FNAME_ row with a matching BDIR_ row
	 * was found.
	 */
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
	 * Loads one generation of a file with its write time, signature and ACL data. Unlike the other
	 * lookups, it logs and rethrows errors after the finally block has closed the database. An
	 * unparsable WRITE_TIME is only logged and leaves WriteTime unset.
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
	 * Reads FNAME_.BACKUP_TYPE, the generation stored with the file, as an int. Returns 0 when the
	 * file is missing.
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
	 * ACL data of the newest generation: rows are ordered newest first with LIMIT 1. Returns null
	 * when the file has none.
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
	/**
	 * dirType indexes DSApiBackupSet.DIR_NAMES, and the name found there is used as a prefix.
	 */
	public static synchronized Vector<DSFileInfo> getFilesListByType (int dirType)
	{
		return getFileListByDirName ( DSApiBackupSet.DIR_NAMES [dirType] );

	}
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
			
			// Only a trailing % is added, so strDirName acts as a prefix and subdirectories match
			// too. GEN_ID is each file's highest BACKUP_TYPE, and rows come out ordered by DIR_ID,
			// then FILE_ID.
			Cursor cur = dataBase.rawQuery (select, new String[] { strDirName + "%" });
			while (cur!= null && cur.moveToNext () == true)		{
				DSFileInfo dsFileInfo = new DSFileInfo ();
				dsFileInfo.DirID    = cur.getInt     (0);
				dsFileInfo.DirName  = cur.getString  (1);
				dsFileInfo.FileID   = cur.getInt     (2);
				dsFileInfo.FileName = cur.getString  (3);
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


	/*
	 * Gets info about the files in the Android\Backup\ directory from the local database.
	 */
	public static synchronized Vector<DSFileInfo> getOldStyleData(){
		Cursor cur = null;
		String select = new String();


		String strFNAMETable = "FNAME_" + DSApiBackupSet.getTableID();
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		//List of files info
		Vector<DSFileInfo> vtrFilesInfo = new Vector<DSFileInfo>();
		try{
			AppSettings.openDataBase();
			dataBase.beginTransaction();
			// Lists only files lying directly in the directory named exactly Android\Backup\, not
			// those in its subdirectories. Only DirID and FileID are filled.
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
			// The inner query finds each file's highest BACKUP_TYPE within directories whose names
			// contain strDirName. Joining BLOG_ again on FILE_ID and that value brings back the
			// row of the latest generation.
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
			String para[] = {String.valueOf(strDirName)};
			cur = dataBase.rawQuery(select, para);
			if(cur != null) {
				// The array is sized from getCount before the rows are read, so it holds one entry
				// per row. null is returned when an error happens before this point.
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

			// First query: the files lying directly in strDirName, matched exactly, each at its
			// latest generation, in file-name order.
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

				fileInfo.DirID = cur.getInt(0);
				fileInfo.DirName = cur.getString(1);

				fileInfo.FileID = cur.getInt(2);
				fileInfo.FileName = cur.getString(3);
				fileInfo.BackupType = cur.getInt(4);

				// Each file entry is the directory name followed by the file name, which is the
				// full stored path.
				DBFile dbitem = new DBFile(fileInfo.DirName + fileInfo.FileName);

				dbFiles.add(dbitem);

				vtrFilesInfo.add(fileInfo);
			}

			cur.close();


			// Second query: every directory below strDirName, found by prefix and longer than
			// strDirName itself. Sorting by name places all directories under the same child next
			// to each other.
			select = "SELECT DIR_ID AS DIR_ID, DIR_NAME AS DIR_NAME "+
				 	 " FROM "+ strBDIRTable +
				 	 " WHERE DIR_NAME LIKE ? || '%' "+
				 	 " AND LENGTH(DIR_NAME)>LENGTH(?) "+
				 	 "ORDER BY DIR_NAME";

			String para2[] = {String.valueOf(strDirName), String.valueOf(strDirName)};
			cur = dataBase.rawQuery(select, para2);
			String preSubDir = "";
			while(cur != null && cur.moveToNext())
			{
				DSFileInfo fileInfo = new DSFileInfo();
				fileInfo.DirID = cur.getInt(0);
				fileInfo.DirName = cur.getString(1);
				// Example: with strDirName "A\", the rows "A\x\", "A\x\y\" and "A\z\" leave the
				// remainders "x\", "x\y\" and "z\". Splitting on one backslash keeps "x", "x" and
				// "z", so the entries become "A\x\" and "A\z\".
				String tem = fileInfo.DirName.substring(strDirName.length());
				String[] ss = tem.split("\\\\");

				// Only the first path component below strDirName forms the sub directory entry
				String subDir = strDirName + ss[0] + "\\";

				// Because of the sort, repeats of one child come one after another, so comparing
				// with the previous entry keeps each child once.
				if(!preSubDir.equals(subDir))
				{
					DBFile dbitem = new DBFile(subDir);
					dbFiles.add(dbitem);
				}

				preSubDir = subDir;
				vtrFilesInfo.add(fileInfo);
			}
			cur.close();

			// Files come first in the array, then subdirectories. null is returned if an exception
			// occurs before this copy.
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
			// Uses the same latest-generation selection as getFileArrayByDirName, adding the ACL
			// data of that generation.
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
			// On a hit, the file's id, IV and directory are filled in.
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
				
				// When the file is missing, FileID is 0 and a second lookup of the directory alone
				// tells the caller whether the directory exists. DirID is then the directory's id,
				// or 0 when it does not exist.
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
			// COALESCE turns an empty table's NULL maximum into 0.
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
		// Newest generation of one file. rawQueryNum reads it as an int, which is then widened to
		// long.
		select = "SELECT MAX(BACKUP_TYPE) FROM "+ strBLOGTable+" WHERE FILE_ID="+fileID+";";
		return rawQueryNum(select);
	}


    
    /**
     * The existence checks below count matching rows with rawQueryNum. A failed query counts as 0
     * and so returns false.
     */
    public static boolean isFNAMEExists(int fileID)
    {
		boolean rtn = false;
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
	
	/**
	 * Checks only for the directory with DIR_ID 1.
	 */
	public static boolean isBDIRExists()
	{
		boolean rtn = false;
		String strBDIRTable = "BDIR_" + DSApiBackupSet.getTableID();
		String sqlStr = "";
		try {	     			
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
			// True when the BLOG_ table holds exactly genNums rows across all files.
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
			// Counts the generation rows of every file in directory dirId and compares the total
			// with genNums.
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
	
	/**
	 * Looks for BACKUP_SET in sqlite_master, SQLite's schema table. createDbIfNecessary drops the
	 * database when this returns false.
	 */
	public static boolean isTableExists()
	{
		boolean rtn = false;
		String sqlStr = "";
		try {	     			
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
	
	/**
	 * Existence check by FILE_ID in the DELTA_ table, which updateDeltaInfo uses to choose between
	 * update and insert.
	 */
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
		// addActivityLogTB replaces currActivityLog, so the event below is attached to the new
		// session.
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
		// The event is written first and the session row refreshed afterwards, so the row carries
		// any status raise the event caused.
		addEventLogTB(id, strMsg);
		updateActivityLogTB();
		return 0;
	}
	
	/**
	 * Adds the event log and updates the current activity log.
	 */
	public static synchronized int addLogs(int id, String[] arrMsgs)	
	{		
		// Follows the same order as addLogs(int, String), with the message built from several
		// parts.
		addEventLogTB(id, arrMsgs);
		updateActivityLogTB();
		return 0;
	}
	
	/**
	 * Starts a new activity log of the given type, then adds the error log.
	 */
	public static synchronized int addErrLogs(int type, int id, String strMsg)
	{
		// Opens the session first, so the null check in addErrLogs(int, String) passes and the
		// event is stored.
		addActivityLogTB(type);
		return addErrLogs(id, strMsg);
	}
	
	/**
	 * Adds the event log, keeps the message as the last error
	 * and updates the current activity log.
	 */
	public static synchronized int addErrLogs(int id, String strMsg)
	{		
		// The connection's reader reports a server's error text here also when no activity log is
		// open (a login from Login or ShowLogin): then only the message is kept.
		if (currActivityLog == null) {
			ERROR_MESSAGE = strMsg;
			return 0;
		}
		// With a session open, the event is stored before the message is kept and the session row
		// refreshed.
		addEventLogTB(id, strMsg);
		ERROR_MESSAGE = strMsg;
		updateActivityLogTB();
		return 0;
	}
	
	/**
	 * Opens a new CONNECTION_LOG session with zeroed counters and makes it currActivityLog. The
	 * method always returns 0. On an SQLException, currActivityLog keeps its previous value.
	 */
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
			// The new session id is the highest stored one plus 1. rawQueryNum opens and closes
			// its own database handle before this method opens another.
			String sqlStr = "SELECT MAX(coalesce(SESSION_ID, 0)) FROM CONNECTION_LOG;";
        	int sessionId = rawQueryNum(sqlStr) + 1;
        	// The column receives the id cast to short, so 32768 is stored as -32768, while
        	// currActivityLog.SessionId keeps the int value.
        	values.put("SESSION_ID", (short)sessionId);
        	
        	openDataBase();
        	dataBase.beginTransaction();
        	// insertOrThrow raises an SQLException on failure, so currActivityLog is replaced only
        	// after the row exists.
        	long rowid = dataBase.insertOrThrow("CONNECTION_LOG", null, values);              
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
	
	/**
	 * Copies the session's counters, with the current time as END_SESSION_TIME, to its
	 * CONNECTION_LOG row, matched by SESSION_ID. With no session open, the first currActivityLog
	 * access throws NullPointerException to the caller.
	 */
	public static synchronized int updateActivityLogTB() {		
		ContentValues values = new ContentValues();
        
        Date curTime = java.util.Calendar.getInstance().getTime();        
        values.put("END_SESSION_TIME", Utils.transDateTOStr(curTime));
        values.put("SYSTEM_ID", currActivityLog.SystemID);
        values.put("FILES", currActivityLog.Files);
        values.put("STATUS", currActivityLog.Status);
        values.put("COMPLETION", currActivityLog.Completion);
        values.put("NET_TRANSMIT_AMOUNT", currActivityLog.NetTransmitAmount);
        
        try {
        	openDataBase();
			dataBase.beginTransaction();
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
	
	/**
	 * Stores one event tied to the current session through EX_LONG, then raises the session
	 * status: an error to 2, a warning to 1, and info leaves it as it is. The status changes only
	 * after the insert worked, because insertOrThrow throws first. A null currActivityLog throws
	 * NullPointerException before the try.
	 */
	private static synchronized int addEventLog(int errorID, DSEventLog eventLog) {
		ContentValues values = new ContentValues();
			
		values.put("TYPE", eventLog.Type);
		values.put("EV_TIME", Utils.transDateTOStr(eventLog.EVTime));
		values.put("CATEGORY", eventLog.Category);
		values.put("ERROR", errorID);
		// EV_TEXT is stored empty; the message text goes into EX_TEXT.
		values.put("EV_TEXT", "");
		values.put("EX_LONG", currActivityLog.SessionId);
		values.put("EX_TEXT", eventLog.EXText);
		
		try {
			openDataBase();
			dataBase.beginTransaction();
			dataBase.insertOrThrow("EVENT_LOG", null, values);
			dataBase.setTransactionSuccessful();	
			
			if (eventLog.Type == DSEventLog.TYPE_ERROR)
				setActivityLogStatus(2);
			else if (eventLog.Type == DSEventLog.TYPE_WARNING)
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
			
		eventLog.Category = DSEventLog.CATEGORY_APP;
		// Classifies the event by id range: ids from 786433 to 825753 inclusive are errors, ids
		// from 851969 to 891289 are info, and every other id is a warning. Example: 825753 is an
		// error and 825754 a warning.
		if (errID >= 786433 && errID <= 825753)
			eventLog.Type = DSEventLog.TYPE_ERROR;
		else if (errID >= 851969 && errID <= 891289)
			eventLog.Type = DSEventLog.TYPE_INFO;
		else
			eventLog.Type = DSEventLog.TYPE_WARNING;
			
		eventLog.EVTime = java.util.Calendar.getInstance().getTime();
		eventLog.EXText = DSEventLog.getMessage(errID, strExMsg);
			
		return eventLog;
	}
	
	/**
	 * Uses the same classification and timestamp as the single-message version, and only the
	 * message building differs.
	 */
	private static DSEventLog getEventLogInfo(int errID, String[] arrExMsgs) {
		DSEventLog eventLog = new DSEventLog();
			
		eventLog.Category = DSEventLog.CATEGORY_APP;
		if (errID >= 786433 && errID <= 825753)
			eventLog.Type = DSEventLog.TYPE_ERROR;
		else if (errID >= 851969 && errID <= 891289)
			eventLog.Type = DSEventLog.TYPE_INFO;
		else
			eventLog.Type = DSEventLog.TYPE_WARNING;
			
		eventLog.EVTime = java.util.Calendar.getInstance().getTime();
		eventLog.EXText = DSEventLog.getMessage(errID, arrExMsgs);
			
		return eventLog;
	}

	/**
	 * Saves each login value into both the static fields and DST_CONFIG under a fixed name, one
	 * config write per value. The address list is rebuilt right after IP_ADDRESS changes, so a
	 * null ipAddress throws there.
	 */
	public static void updateLoginInfo(String serviceProvider, String ipAddress, String port, String accountNum, String clientNum, String accountKey, String privateKey, String loginStatus)
	{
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
			// An unparsable port falls back to 4401, and that text is stored in place of the bad
			// input.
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
	
	/**
	 * Reloads the login values saved by updateLoginInfo and reports whether a usable login exists.
	 * START_TIME is set to now even when the result is false.
	 */
	public static boolean loginSuccessful()
	{
		boolean ret = true;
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
			// The case index follows the order of vtrName above, so reordering the names means
			// reordering the cases as well.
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
				// A stored port that is empty or not a number throws NumberFormatException here,
				// before the empty check below runs.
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
			
			// An empty ServiceProvider (index 0) is accepted. Any other empty value returns false
			// and stops the loop, leaving the later fields as they were.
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
				// A stored LoginStatus equal to LOGIN_FAILURE, 0, also makes the login unusable.
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Defaults to true when no "Wifi" entry exists. "0" gives false and any other integer gives
	 * true. A non-numeric value throws NumberFormatException.
	 */
	public static boolean onlyViaWiFi()
	{
		boolean rez = true;
		String strValue = getConfigInfo("Wifi");
		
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
	
	/**
	 * The first brand seen is stored and accepted. Later calls accept only a name equal to it,
	 * ignoring case.
	 */
	public static boolean checkBranding(String brandName)
	{
		boolean rez = true;
		String oldBrandName = getConfigInfo("Brand");
		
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
		// Returns the text after "key=" on the first line that starts with it, so the line
		// "SkipEULA=yes" gives "yes" for key SkipEULA. Returns "" when no line matches or reading
		// fails.
		String value = "";
		String s = key + "=";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					                         context.getResources().openRawResource(R.raw.brand),
					                         "UTF8"));
			
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith(s)) {
					value = line.substring(s.length(), line.length());
					break;
				}
			}
		} catch (Exception e) {
			Log.d("AppSettings", "getBrandValue()" + e.toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return value;
	}
	
	/**
	 * Falls back to a fixed name when the brand resource has no Brand line.
	 */
	public static String getBrandName(Context context) {
		String brandName = getBrandValue("Brand", context);
		if (brandName.length() == 0)
			brandName = "Sample Vendor Corp.";
			
		return brandName;
	}
	
	/**
	 * Falls back to a fixed address when the brand resource has no Website line.
	 */
	public static String getBrandURL(Context context) {
		String brandURL = getBrandValue("Website", context);
		if (brandURL.length() == 0)
			brandURL = "http://www.vendor.example";
			
		return brandURL;
	}
	// The EULA is skipped when the brand resource sets SkipEULA=yes
		public static boolean skipEULA(Context context) {
			// Only "yes", in any letter case, skips it; a missing key gives "" and so false.
			String value = getBrandValue("SkipEULA", context);
			return value.equalsIgnoreCase("yes");
		}
		
		/*
		 * Sets every restore reason whose status is not 4 to status 4
		 */
		public static int setRestoreReasonSent() {
			int rez = 0;
			try {
				// Returns updateData's 1 or 0, not the number of rows changed.
				rez = updateData("RESTORE_REASON", "STATUS = 4", "STATUS <> 4");
			}
			catch (Exception e) {
				Log.d("setRestoreReasonSent", e.toString());
			}
			return rez;
		}


	/**
	 * Global setting information, including global constants, global variables.
	 * Control the database operation. 
	 *
	 */

	/**
	 * get unsent restore reasons
	 *
	 * @return
	 */
	public static Vector<RestoreReason_List> getUnsentRestoreReasons() {
		Vector<RestoreReason_List> vec = new Vector<RestoreReason_List>();
		String select = new String();
		try {
			openDataBase();
			dataBase.beginTransaction();
			// Selects every restore reason not yet sent, meaning any STATUS other than 4.
			select = "select ACT_ID,BACKUP_TYPE,ERRORS,FILES_RESTORED,FILES_TOTAL,FLAGS,LICENSE_TYPE,REASON,RESTORE_TYPE,STATUS,REQ_ID,WARNINGS," +
					"FINISH_TIME,NATIVE_RESTORED,NATIVE_TOTAL,PROTECTED_RESTORED,PROTECTED_TOTAL,START_TIME,STREAM_RESTORED,SET_NAME,SHARE from RESTORE_REASON where STATUS <> 4;";
			Cursor cur = dataBase.rawQuery(select, null);
			RestoreReason_List rr = null;
			while (cur != null && cur.moveToNext()) {
				//insert values.
				rr = new RestoreReason_List();
				rr.ActivityID = cur.getLong(0);
				rr.BackupType = cur.getLong(1);
				rr.Error = cur.getLong(2);
                // FILES_RESTORED and FILES_TOTAL go into the ProtNum fields, and NATIVE_RESTORED
                // and NATIVE_TOTAL into the NativeNum fields, following the column order of the
                // SELECT.
                rr.ProtNumRestored = cur.getLong(3);
                rr.ProtNumTotal = cur.getLong(4);
				rr.Flags = cur.getLong(5);
				rr.LicenseType = cur.getLong(6);
				rr.ReasonID = cur.getLong(7);
				rr.RestoreType = cur.getLong(8);
				rr.Status = cur.getLong(9);
				rr.ReqID = cur.getLong(10);
				rr.Warnings = cur.getLong(11);
				// FINISH_TIME and START_TIME hold seconds. Multiplying by 1000 gives the
				// milliseconds Date expects, so 5 becomes 5000.
				rr.EndTime = new Date(cur.getLong(12)*1000);
				// Size columns are read as float and truncated to long, so any fraction is
				// dropped: 2.9 becomes 2.
				rr.NativeNumRestored = (long)cur.getFloat(13);
				rr.NativeNumTotal = (long)cur.getFloat(14);
				rr.ProtSizeRestored = (long)cur.getFloat(15);
				rr.ProtSizeTotal = (long)cur.getFloat(16);
				rr.StartTime = new Date(cur.getLong(17)*1000);
				rr.StreamSizeRestored = (long)cur.getFloat(18);
				rr.BackupSetName = cur.getString(19);
				rr.Share = cur.getString(20);
				vec.add(rr);
			}
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to getRestoreReasons " + select + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to getRestoreReasons " + select + e.toString());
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

		return vec;
	}

	/**
	 * This function get the event logs which is later than the latest send event log time.
	 *
	 * @return
	 */
	public static Vector<DSEventLog> getUnsendEventLogs() {
		// LAST_EVENT_SENT holds the time after which events count as unsent. When it is missing, a
		// fixed time is used instead.
		String lastTime = getConfigInfo("LAST_EVENT_SENT");
		if (lastTime.length() == 0)
			lastTime = "2012-12-21 12:00:00";
		// only the logs whose connection log has a system id > 0 are selected
		String select = new String();
		Vector<DSEventLog> vtrEventLog = new Vector<DSEventLog>();
		try {
			openDataBase();
			dataBase.beginTransaction();
			// The inner join keeps only events whose session has a SYSTEM_ID above 0. EV_TIME is
			// compared as text, which the dateFormat layout keeps in time order.
			select = "SELECT e.EV_TIME,e.TYPE,e.CATEGORY,e.ERROR,e.EV_TEXT,e.EX_LONG,e.EX_TEXT,c.SYSTEM_ID "
					+ "FROM EVENT_LOG e INNER JOIN CONNECTION_LOG c ON "
					+ "e.EX_LONG=c.SESSION_ID "
					+ "WHERE  e.EV_TIME > \'"
					+ escapeSQLString(lastTime)
					+ "\' AND c.SYSTEM_ID>0 ORDER BY e.EV_TIME;";
			Cursor cur = dataBase.rawQuery(select, null);
			while (cur != null && cur.moveToNext()) {
				DSEventLog eventLog = new DSEventLog();
				String strTime = cur.getString(0);
				eventLog.EVTime = dateFormat.parse(strTime);
				eventLog.EVTimeStr = strTime;
				eventLog.Type = (short) cur.getInt(1);
				eventLog.Category = (short) cur.getInt(2);
				eventLog.Error = cur.getInt(3);
				eventLog.EVText = cur.getString(4);
				eventLog.EXLong = cur.getInt(5);
				eventLog.EXText = cur.getString(6);
				eventLog.SystemId = cur.getInt(7);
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
	 * update Configure Info By key name
	 *
	 * @param strName  key name
	 * @param strValue value
	 */
	public static void updateConfigInfoByName(String strName, String strValue) {
		String select = new String();
		// Inserts when no row has the name, with ID one above the current maximum (1 in an empty
		// table) and DESCRIPTION equal to the name; otherwise updates CFG_VALUE. The count and the
		// write are separate transactions.
		select = "SELECT COUNT(*) FROM DST_CONFIG " + " WHERE CFG_NAME='"
				+ escapeSQLString(strName) + "';";
		int ret = rawQueryNum(select);
		ContentValues values = new ContentValues();
		values.put("CFG_VALUE", strValue);

		//select record Num
		if (ret == 0) {//if there is no record, insert value.
			//calculate the max id value
			select = "SELECT COALESCE(MAX(ID),0)  FROM DST_CONFIG; ";
			ret = rawQueryNum(select);
			values.put("ID", ret + 1);
			values.put("CFG_NAME", strName);
			values.put("DESCRIPTION", strName);
			insertData("DST_CONFIG", values);
		} else {// update
			String where = "CFG_NAME='" + escapeSQLString(strName) + "'";
			updateData("DST_CONFIG", values, where);
		}
	}

	/**
	 * get Configure Info By key name
	 *
	 * @param strName key name
	 * @return value
	 */
	public static String getConfigInfo(String strName) {
		String strValue = new String();
		String strSQL = "SELECT CFG_VALUE  FROM DST_CONFIG WHERE CFG_NAME='"
				+ escapeSQLString(strName) + "'";
		// Returns "" when the name is not stored, which onlyViaWiFi and checkBranding treat as
		// unset.
		strValue = rawQueryStr(strSQL);
		
		return strValue;
	}

	/**
	 * get index video file list by video provider, add the ID,filename, path, write time etc information
	 *
	 * @param cw context
	 * @return the vector includes video file information
	 */
	public static Vector<BackupData> getVideosFileInfo(ContextWrapper cw) {
		Vector<BackupData> vtrVideoInfo = new Vector<BackupData>();
		BackupData videoInfo = null;

		Cursor c = null;
		// Reads every video on external storage through MediaStore.
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		String[] projection = new String[]{
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.VideoColumns.MIME_TYPE,
				MediaStore.Video.Media.DATE_TAKEN};
		try {

		// Columns follow the projection order: 0 is the id, 1 the file path and 3 DATE_TAKEN,
		// which becomes writeTime.
		c = cw.getContentResolver().query(uri, projection, null, null, null);
                
		if (c.getColumnNames() != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				videoInfo = new BackupData();
				videoInfo.type = 8;
				videoInfo.oriID = c.getLong(0);
				videoInfo.localFilePath = c.getString(1);//file path

				//get file Name
				String[] strPathSplit = videoInfo.localFilePath.split("/");
				// The file name is the last "/"-separated part, so "/sdcard/DCIM/a.mp4" gives
				// "a.mp4".
				if (strPathSplit.length > 0)
					videoInfo.fileName = strPathSplit[strPathSplit.length - 1];
				else
					videoInfo.fileName = videoInfo.localFilePath;

				videoInfo.dirName = Utils.getVideosDirName(videoInfo.localFilePath);

				//save file create time
				videoInfo.writeTime = c.getLong(3);
				vtrVideoInfo.add(videoInfo);
			}
		}
        
		} finally {
			if (c != null)
				c.close();
		}
		return vtrVideoInfo;
	}

	/**
	 * get index image file list by image provider, add the ID,filename, path, write time etc information
	 *
	 * @param cw context
	 * @return the vector includes image file information
	 */
	public static Vector<BackupData> getImagesFileInfo(ContextWrapper cw) {

		Vector<BackupData> vtrImageInfo = new Vector<BackupData>();
		BackupData imageInfo = null;

		Cursor c = null;
		Cursor c2 = null;
		try {
			//uri
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			//projection
			String[] projection = new String[]{
					MediaStore.Images.Media._ID,   //0
					MediaStore.Images.Media.DATA,  //1
					MediaStore.Images.ImageColumns.MIME_TYPE,// 2
					MediaStore.Images.ImageColumns.DATE_TAKEN  //3
			};

			//thumbnail
			Uri uriThumb = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
			//projection
			String[] projectionThumb = new String[]{
					MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.DATA,
					MediaStore.Images.Thumbnails.KIND};

			String selection = new String("");  //select all images
			// Reads all images on external storage; a thumbnail lookup follows for each one.
			c = cw.getContentResolver().query(uri, projection, null, null, null);

			if (c.getColumnNames() != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					imageInfo = new BackupData();
					imageInfo.type = 7;
					imageInfo.oriID = c.getLong(0);
					imageInfo.localFilePath = c.getString(1);//file path

					//file name
					String[] strPathSplit = imageInfo.localFilePath.split("/");
					if (strPathSplit.length > 0)
						imageInfo.fileName = strPathSplit[strPathSplit.length - 1];
					else
						imageInfo.fileName = imageInfo.localFilePath;

					imageInfo.dirName = Utils.getImagesDirName(imageInfo.localFilePath);  //save real Directory Name, for ui display

					//file create time
					imageInfo.writeTime = c.getLong(3);

					// Looks for this image's thumbnail of kind 1. When one exists, its path is
					// stored in aclFilePath.
					String selectionThumb = "kind=1 AND image_id=" + c.getLong(0);
					c2 = cw.getContentResolver().query(uriThumb, projectionThumb, selectionThumb, null, null);
					if (c2.getCount() > 0) {
						c2.moveToNext();
						imageInfo.aclFilePath = c2.getString(1);
					}
					c2.close();

					vtrImageInfo.add(imageInfo);
				}
			}

			c.close();
		} catch (Exception e) {
			// Any error ends the walk, and the images read so far are still returned.
			Log.e("getImagesFileInfo", e.toString());  //catch error, close cursor;
			if (c != null)
				c.close();
			if (c2 != null)
				c2.close();
		}

		return vtrImageInfo;
	}
    
    /**
     * update the backup_set unsync status
     */
    public static void updateUnsyncStatus() {
    	// Marks the BACKUP_SET row with REQ_ID 1 as NOT_IN_SYNC.
    	String strValue = "STATUS = " + NOT_IN_SYNC;
    	String strCons = "REQ_ID = 1";
    	updateData("BACKUP_SET", strValue, strCons);
    }

	/**
	 * update backup_set sync status when backup finish
	 */
	public static void updateSyncStatus(Date backupTime) {
		// Sets STATUS to IN_SYNC and writes the same time into SET_UPDATE, LAST_BACKUP,
		// LAST_SUCCESS and SYNC_TIME.
		String strBackupTime = Utils.transDateTOStr(backupTime);
		String strValue = " STATUS = " + IN_SYNC + ", SET_UPDATE ='" + strBackupTime + "', LAST_BACKUP ='" + strBackupTime + "'," +
				" LAST_SUCCESS ='" + strBackupTime + "', SYNC_TIME ='" + strBackupTime + "'";
		String strCons = "REQ_ID = 1";
		updateData("BACKUP_SET", strValue, strCons);
	}

	/**
	 * update the backup_set sync status
	 */
	public static void updateSyncStatus() {
		String strValue = "STATUS = " + IN_SYNC;
		String strCons = "REQ_ID = 1";
		updateData("BACKUP_SET", strValue, strCons);
	}
	
	/**
	 * get quota information; by quota ID; query FROM QUOTA
	 * @return
	 */
	public static synchronized com.welvaza.welvaza13.data.model.QuotaInfo getQuotaInfo(int quota_id){
				
		// A missing QUOTA_ID leaves QuotaInfo with its default field values.
		com.welvaza.welvaza13.data.model.QuotaInfo quotaInfo = new com.welvaza.welvaza13.data.model.QuotaInfo();
		String sql = "";
		try {
			openDataBase();
			dataBase.beginTransaction();

			sql = "SELECT QUOTA_ID, USAGE, TOTAL, TOTAL_UNIT, METHOD, FLAG, WARNING_LEVEL1, WARNING_LEVEL2, " +
					"WARNING_LEVEL3, STOP_LEVEL FROM QUOTA WHERE QUOTA_ID = " + quota_id;
						
			Cursor cur = dataBase.rawQuery(sql, null);
			
			if (cur != null && cur.moveToNext()) {
				quotaInfo.quotaID = cur.getInt(0);
				quotaInfo.usage = cur.getLong(1);
				quotaInfo.total = cur.getLong(2);
				quotaInfo.totalUnit = cur.getInt(3);
				quotaInfo.method = cur.getInt(4);
				quotaInfo.flag = cur.getInt(5);
				quotaInfo.warningLevel1 = cur.getInt(6);
				quotaInfo.warningLevel2 = cur.getInt(7);
				quotaInfo.warningLevel3 = cur.getInt(8);
				quotaInfo.stopLevel = cur.getInt(9);
			} 
			cur.close();
			dataBase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("AppSettings", "fail to getQuotaInfo " + sql + e.toString());
		} catch (Exception e) {
			Log.d("AppSettings", "fail to getQuotaInfo " + sql + e.toString());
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

		return quotaInfo;
	}
	
	/**
	 * get all the wipeable backup data, grouped by item type
	 * @return
	 */
	public static synchronized SparseArray<Vector<DSFileInfo>> getWipeData() 
	{
		// Keyed by item id; each value is the file list that getFilesListByType returns for that
		// id.
		SparseArray<Vector<DSFileInfo>> wData = new SparseArray<>();

		for (int itemID : AppSettings.BACKUP_ITEMS_WIPEABLE) {
			wData.put(itemID, getFilesListByType(itemID));
		}

		return wData;
	}

	/**
	 * Keeps exactly one SERVERS row, since every row is deleted before the new name is written. An
	 * empty or null name changes nothing.
	 */
	public static void setDeviceName(String deviceName) 
	{
		if (deviceName != null && deviceName.length() > 0)
		{
			deleteData("SERVERS", null);
			// The name is written as a double-quoted SQL value with inner double quotes doubled,
			// so My "Tab" becomes "My ""Tab""".
			replaceData("SERVERS", "NET_NODE", "\"" + deviceName.replace("\"", "\"\"") + "\"");
		}
	}

	/**
	 * return device name for backup
	 * @return
	 */
	public static String getDeviceName() 
	{
		String deviceName = rawQueryStr("SELECT NET_NODE FROM SERVERS");
		
		// An empty result, or the text "NULL", falls back to CLIENT_INFO_COMPUTER_NAME.
		if (deviceName.length() == 0 || deviceName.compareTo("NULL") == 0)
			deviceName = CLIENT_INFO_COMPUTER_NAME;

		return deviceName;
	}
	
	// types listed here are stored without compression
	public static int getCompressType(int type)
	{
		int compress = COMP_TYPE_ZLIB;
		
		// Items 7, 8, 9, 12 and 13 (photos, videos, apps, MMS and music) are stored uncompressed.
		// Every other type uses zlib.
		switch (type) {
		
		case 7:
		case 8:
		case 9:
		case 12:
		case 13:
			compress = COMP_TYPE_NONE;
		break;			
		}

		return compress;
	}

	/**
	 * get the restore amount
	 * @return
	 */
	public static long getRestoreAmount() 
	{
		// The lock orders this read against setRestoreAmount and appendRestoreAmount. The first
		// BACKUP_SET row is read as an int and widened to long.
		synchronized (objRestoreAmount) {
			
			long restoreAmount = rawQueryNum("SELECT restore_amount FROM backup_set");
			
			return restoreAmount;
		}
	}
	
	public static void setRestoreAmount(int amount)
	{
		// Negative amounts are ignored. The update has no WHERE clause, so every BACKUP_SET row
		// gets the amount.
		if (amount >= 0)
		{
			synchronized (objRestoreAmount) {
				updateData("BACKUP_SET", "RESTORE_AMOUNT = " + amount, null);
			}
		}
	}
	
	public static void appendRestoreAmount(int amount)
	{
		if (amount > 0)
		{
			synchronized (objRestoreAmount) {
				// The addition happens in SQL, with NULL treated as 0, so a NULL amount plus 5
				// gives 5. Amounts of 0 or below are ignored.
				updateData("backup_set", "restore_amount = COALESCE(restore_amount, 0) + " + amount, null);
			}
		}
	}
	
	/**
	 * function for dealing with ' within the backup data 
	 * @param org
	 * @return
	 */
	public static String escapeSQLString(String org)
	{				
		// Doubles each single quote, so the text fits inside a '...' SQL literal: it's becomes
		// it''s. A null argument throws NullPointerException.
		return org.replaceAll("'", "''");
	}
	

	// rebuilds the address list from IP_ADDRESS in a random order
	public static void refreshIPAddressList() {
		// A new list is built, so anyone still holding the old one keeps it unchanged.
		PRIMARY_IP_ADDRESSES = new Vector<>();
		Random rand = new Random();
		for(String token: IP_ADDRESS.split(";")) {
			// Inserting each address at a random position from 0 to the current size shuffles the
			// list, so "a;b" gives [a, b] or [b, a]. An empty IP_ADDRESS yields one empty entry.
			int idx = rand.nextInt(PRIMARY_IP_ADDRESSES.size() + 1);
			PRIMARY_IP_ADDRESSES.add(idx, token);
		}
		currentIPIndex = 0;
	}
}
