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

/**
 * Global application settings and constants.
 */
public class AppSettings {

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
	 * Count of backup item kinds rather than an item. Valid item ids are 0 to 15, and
	 * DATATYPE_NAMES has exactly this many entries.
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
	 * Check states are 0, 1 and 2 in this order, because each is derived from the previous one.
	 */
	public final static int STATE_CHECKED = STATE_UNCHECKED+1;
	public final static int STATE_PARTIALCHECKED = STATE_CHECKED+1;

	public static String CLIENT_NUM;
	public static String ACCOUNT_NUM;
	public static String IP_ADDRESS;
	public static int PORT;
	public static String SERVICE_PROVIDER;
	public static Vector<String> PRIMARY_IP_ADDRESSES = new Vector<String>();
	public static int currentIPIndex = 0;
	
	/**
	 * This value is passed to DBVersionManager.upgrade whenever the database file already exists.
	 */
	public final static int DB_VERSION = 3;
	
	public static String PRIVATE_KEY;
	public static String ACCOUNT_KEY;
	public static String LOGIN_STATUS;
	
	/**
	 * The Java literal holds two backslash characters. Used as a regular expression, it matches
	 * one backslash.
	 */
	public static final String DBDIR_SEPERATOR="\\\\";
	public static String ALARM_URI_CONTENT = new String("");
	
	public final static int RESTORE_UPDATE_MODE = 0;
	public final static int RESTORE_DELETE_MODE = RESTORE_UPDATE_MODE+1;
	
	public static final int COMP_TYPE_ZLIB = 2;
	public static final int COMP_TYPE_NONE = 0;
	/**
	 * 0xff (255) is a separate value from COMP_TYPE_NONE (0), so the two must not be treated as
	 * equal.
	 */
	public static final int COMP_TYPE_NOCOMPRESS = 0xff;
	public static int CompType = COMP_TYPE_NONE;
	
	//backup item select type
	public static String EXTRA_SELECT_TYPE = "SELECT_TYPE";
	public static int SELECT_MODE_NORMAL = 0;
	public static int SELECT_MODE_ALL = 1;
	public static int SELECT_MODE_NONE = 2;
	
	public static Date START_TIME;
	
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
	
	public final static int DEFAULT_MAX_GEN = 3;
	public final static int MAX_GEN = 3;
	
	public static final int MAX_DATA_BUFFER_SIZE = 32*1024;
	/**
	 * Adds 32 bytes beyond the 32768-byte data payload, giving 32800.
	 */
	public static final int MAX_BUFFER_SIZE = MAX_DATA_BUFFER_SIZE + 32;
	public static int PRIVATE_KEY_LENGTH = 16;
	public static int ACCOUNT_KEY_LENGTH = 16;
	public static int HARDWARE_COOKIE_LENGTH = 32;
	public static int COMPLETE_LENGTH = 16;
	
	
	public static int IV_LENGTH = 16;

	
	public final static int ACL_STREAM_VERSION = 1;
	public final static int ACL_HEADER_LEN = 24;
	/**
	 * The format flags are single bits and can be combined in one value, e.g. ACL_HAS_IV |
	 * ACL_ENC_IV = 0x09.
	 */
	public final static int FORMAT_FLAG_ACL_HAS_IV = 0x01;
	public final static int FORMAT_FLAG_FLOCAL_CACHE = 0x02; 
	public final static int FORMAT_FLAG_UTF16_LX_NAME = 0x04;
	public final static int FORMAT_FLAG_ACL_ENC_IV = 0x08;
	public final static int FORMAT_FLAG_ACL_ASCII = 0x10;
	
	private static Vector<EventLog> eventLogs = new Vector<EventLog>();
	private static EventLog currEventLog = null;
	private static DSActivityLog currActivityLog = null;
	public static DataSelection dataSelection;
	private static DaysOfWeek schDow = new DaysOfWeek(0);
	private static int schHour = 0;
	private static int schMin = 0;
	public static Activity mainActivity = null;
	//restore reason info
	public static RestoreReasonInfo rrInfo = null;
	private static Context appContext = null; 
	
	/**
	 * The database is prepared with the given context before the context is stored for later use.
	 */
	public static void initialize(Context ctx)
	{
		createDbIfNecessary(ctx);
		appContext = ctx;
	}
	
	/**
	 * The shift is done on a long, so bit 31 gives 0x80000000 as a positive value. The same shift
	 * on an int would give Integer.MIN_VALUE.
	 */
	public static final long BACKUP_FILE_CLOSE = 0x00000001L<<31;
	/**
	 * 1L<<23 is 0x00800000 and 1L<<29 is 0x20000000. Each flag is a single bit, so they can be
	 * combined with the close flag.
	 */
	public static final long BACKUP_FILE_NEW = 0x00000001L<<23;
	public static final long BACKUP_FILE_PRIVATE = 0x00000001L<<29;
	public static final long BACKUP_SET_TYPE_ANDROID = 31;
	public static final long BACKUP_FLAG_SKIP_LIBRARY = 32;
	public static final long DIR_TYPE_APPLE_IOS_CONTACT = 30;
	public static final long DIR_TYPE_ANDROID_FILE = 40;
	
	/**
	 * backup options
	 * */
	public static final int BACKUP_OPT_ACCOUNT = 0x00000001;
	/**
	 * Each option is a distinct bit, so several options can be ORed together.
	 */
	public static final int BACKUP_OPT_PUBLIC = 0x1000;
	public static final int BACKUP_OPT_DELTA = 0x4000;
	public static final int BACKUP_OPT_SIGNATURE = 0x2000;
	public static final int BACKUP_OPT_MASTER = 0x8000;
	
	public static final int BACKUP_OPT_PUBLIB = 0x20000;
	public static final int BACKUP_OPT_BOXLIB = 0x40000;
	public static final int BACKUP_OPT_ACCLIB = 0x80000;
	
	public static final String DS_CHARSET = "UTF-16LE";
	public static final int BACKUP_GROUP_ROOT = -1;
	public static final int BACKUP_GROUP_DATA = -2;
	
	/**
	 * Together with BACKUP_ITEMS_IGNORE this covers every item id from 0 to 15 exactly once. A new
	 * item id should go into one of the two lists.
	 */
	public final static int[] BACKUP_ITEMS_WIPEABLE = {
		AppSettings.BACKUP_ITEM_CONTACTS,
		AppSettings.BACKUP_ITEM_IMAGES,
		AppSettings.BACKUP_ITEM_VIDEOS,
		AppSettings.BACKUP_ITEM_MUSIC,
		AppSettings.BACKUP_ITEM_SDCARD
	};
	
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
    
    public final static int CUSTOMER_QUOTA_ENABLED = 0x01;
    public final static int CUSTOMER_QUOTA_NOTIFICATION = 0x04;
    public final static int CUSTOMER_QUOTA_WARNING_LEVEL_1 = 0x08;
    public final static int CUSTOMER_QUOTA_WARNING_LEVEL_2 = 0x10;
    public final static int CUSTOMER_QUOTA_WARNING_LEVEL_3 = 0x20;
    
    public final static int DSCLIENT_QUOTA_ID = 0x01;
	
	/**
	 * The client quota flags use 0x80 to 0x800, and none of them overlap the customer flags (0x01
	 * to 0x20). Both sets can be ORed into one int without ambiguity.
	 */
	public final static int DSCLIENT_QUOTA_ENABLED = 0x0100;
    public final static int DSCLIENT_QUOTA_NOTIFICATION = 0x80;
    public final static int DSCLIENT_QUOTA_WARNING_LEVEL_1 = 0x0200;
    public final static int DSCLIENT_QUOTA_WARNING_LEVEL_2 = 0x0400;
    public final static int DSCLIENT_QUOTA_WARNING_LEVEL_3 = 0x0800;
    
    public final static int STORAGE_QUOTA_PROTECTED_SIZE = 0;
    public final static int STORAGE_QUOTA_STORED_SIZE = 1;
    public final static int STORAGE_QUOTA_NATIVE_SIZE = 2;
    
    public final static int STORAGE_QUOTA_UNIT_BYTE = 0;
    public final static int STORAGE_QUOTA_UNIT_MB = 1;
    public final static int STORAGE_QUOTA_UNIT_GB = 2;
    
    public final static int STORAGE_QUOTA_LEVLE_NORMAL = 0;
    public final static int STORAGE_QUOTA_LEVEL_WARNING = 1;
    public final static int STORAGE_QUOTA_LEVEL_STOP = 2;
    
    public static int CLNT_LOGIN_NEED_DSCLIENT_INFO = 0x0001;
	public static int CLNT_LOGIN_NEED_CLUSTER_INFO = 0x0002;
	
	public static String CLIENT_INFO_COMPUTER_NAME = "Android Device";
	public static String CLIENT_INFO_OS = "Android";
	public static String CLIENT_INFO_DATABASE_BUILD = new String("3");	// We are using Android sqlite DB for Android DSClient 13.
	public static String CLIENT_INFO_DBMS = "SQLite";
	public static String CLIENT_INFO_DSCLIENT_VERSION = "13.0.0.0";
	public static String CLIENT_INFO_MIN_DSSYSTEM_VERSION = "13.0.0.0";
	public static String CLIENT_INFO_INSTALLATION = "tablet";
	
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
	 * System escrow options use the low three bits and client options the next three. Each value
	 * is one distinct bit of a single long mask.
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
	
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Display names indexed by the BACKUP_ITEM_* ids, so the order must follow those values. For
	 * example, index 3 is "Contacts" for BACKUP_ITEM_CONTACTS. Adding an item needs a name here
	 * and a larger BACKUP_ITEM_LAST.
	 */
	public static String[] DATATYPE_NAMES = 
	{
		"Alarm Clock", "Bookmarks", "Call Logs", "Contacts", "Music Playlist", 
		"Sound&Display Settings", "User Dictionary", "Photos", "Videos", "Application", "SD-CARD", "SMS",  "MMS", "Music", "Calendar", "Android Home"
	};

	public static String DB_NAME = "DS_tablet.db";
	public static String DB_PATH = "/data/data/com.welvaza.welvaza13/databases/";
	public static boolean DEBUG_MODE = false;
	public static boolean CLEAR_DB_MODE = false;
	public static boolean LOCAL_BACKUP = false;
	public static boolean DEBUG_DATASERIALIZER = false;
	public static int ACTIVITY_TYPE;
	
	//DSClient in-sync states
	public static int IN_SYNC = 0;
	public static int NOT_IN_SYNC = 1;
	
	private static SQLiteDatabase dataBase = null;
	private static Handler mScheduleHandler = null;
    private static boolean mWipeData = false;
    
    /**
     * Created lazily under the class lock, so concurrent callers share one handler. It is bound to
     * the main looper, so posted work always runs on the main thread whatever thread calls this.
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
	 * The existence check must come after the optional delete. A dropped database is then rebuilt
	 * from scratch instead of being upgraded. An IOException from initDataBase is swallowed, so
	 * startup continues even if the build fails.
	 */
	private static void createDbIfNecessary(Context context)
	{
		// drop the DB in debug clear mode or when its tables are missing
		if ((CLEAR_DB_MODE && DEBUG_MODE) || !isTableExists())
			context.deleteDatabase(DB_NAME);
		boolean isDbExists = isDbExist(context);
		// Only an existing database goes through the version upgrade. A newly built one is assumed
		// to be current.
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
	 * Deletes the database file and then builds a new one. No upgrade step runs here because the
	 * file was just removed. An IOException from initDataBase is swallowed.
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
		// Nothing is queried or logged unless DEBUG_MODE is set. SQL and other errors are logged
		// instead of being thrown to the caller.
		if (DEBUG_MODE) {

			Log.d("DEBUG_MODE", "Table :" + table);
			Vector<String> v_result = new Vector<String>();
			try {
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
	 * Unlike debug, this logs regardless of DEBUG_MODE.
	 */
	public static void debugalldata(String table) {

		Log.d("ALLDATA", "Table :" + table);
		String szData = new String();
		Vector<String> v_result = new Vector<String>();
		try {
			v_result = queryDataAll(table, null);
			Iterator<String> iterator = v_result.iterator();
			while (iterator.hasNext()) {
				// A failure while logging one row is ignored, so the remaining rows are still
				// logged.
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

}
