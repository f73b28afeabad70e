/*
 * Runs a client session against a remote backup server. initialize connects through the configured
 * addresses, and login performs a two-request handshake whose replies supply cookies, a tick count
 * and a system ID. backupFile, restoreFile, deleteFile and syncDir each send their own request
 * sequence and end with sendComplete, which reports event logs and disconnects. Data the server
 * pushes back arrives in onReceiveRequest. That method fills fields shared with the waiting
 * operation and wakes it through syncObj, while a watchdog thread wakes it if the connection dies.
 * Local records of directories, files and generations are kept through AppSettings.
 */
package com.welvaza.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.SQLException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.welvaza.android.process.backup.ProcessBackupData;
import com.welvaza.android.process.restore.ProcessImageRestoreData;
import com.welvaza.android.process.restore.ProcessMusicRestoreData;
import com.welvaza.android.process.restore.ProcessRestoreData;
import com.welvaza.android.process.restore.ProcessSDCardFileRestoreData;
import com.welvaza.android.process.restore.ProcessUserAppsRestoreData;
import com.welvaza.android.process.restore.ProcessVideoRestoreData;
import com.welvaza.android.process.sync.ProcessSyncData;
import com.welvaza.welvaza13.AppPackage;
import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.BackupData;
import com.welvaza.welvaza13.BrowserData;
import com.welvaza.welvaza13.CalendarData;
import com.welvaza.welvaza13.ContactsData;
import com.welvaza.welvaza13.DSActivityLog;
import com.welvaza.welvaza13.DSApiBackupSet;
import com.welvaza.welvaza13.DSApiGeneration;
import com.welvaza.welvaza13.DSBlogInfo;
import com.welvaza.welvaza13.DSCipher;
import com.welvaza.welvaza13.DSEventLog;
import com.welvaza.welvaza13.DSFileInfo;
import com.welvaza.welvaza13.DSSystemGenInfo;
import com.welvaza.welvaza13.DeleteData;
import com.welvaza.welvaza13.MusicFilesData;
import com.welvaza.welvaza13.PlaylistData;
import com.welvaza.welvaza13.RestoreReasonInfo;
import com.welvaza.welvaza13.SDCardFilesData;
import com.welvaza.welvaza13.StatusListerner;
import com.welvaza.welvaza13.UserAppsData;
import com.welvaza.welvaza13.UserInfoActivity;
import com.welvaza.welvaza13.Utils;
import com.welvaza.welvaza13.data.model.DSDeltaInfo;
import com.welvaza.welvaza13.launcherData;

import ds.api.Api_ActivityStatus;
import ds.api.Api_BackupDir;
import ds.api.Api_BackupFileW;
import ds.api.Api_BackupSizeCookie;
import ds.api.Api_BoxGeoLocInfo;
import ds.api.Api_BoxRemoteWipe;
import ds.api.Api_ClientQuota;
import ds.api.Api_Complete;
import ds.api.Api_CustomerQuota;
import ds.api.Api_DSClientContact;
import ds.api.Api_DSClientInfo;
import ds.api.Api_DeleteRequest;
import ds.api.Api_EscrowEncKey;
import ds.api.Api_FileQueue;
import ds.api.Api_LoginW;
import ds.api.Api_RegisterClientCluster;
import ds.api.Api_RestoreCapacity;
import ds.api.Api_RestoreReason;
import ds.api.Api_RestoreReqFiles;
import ds.api.Api_RestoreRequest;
import ds.api.Api_StartBackup;
import ds.api.Api_SyncDir;
import ds.api.Api_Version;
import ds.api.BackupDir_List;
import ds.api.BackupFileW_List;
import ds.api.BoxGeoLocInfo_List;
import ds.api.BoxRemoteWipe_List;
import ds.api.ClientQuota_List;
import ds.api.Complete_List;
import ds.api.CustomerQuota_List;
import ds.api.DSClientContact_List;
import ds.api.DSClientInfo_List;
import ds.api.DeleteRequest_List;
import ds.api.FileQueue_List;
import ds.api.RegisterClientCluster_List;
import ds.api.RestoreReason_List;
import ds.api.RestoreReqFiles_List;
import ds.api.SyncDir_List;
import ds.api.Version_List;
import ds.api.abstractapi.DS_ApiHeader;
import ds.api.abstractapi.DS_ApiManager;
import ds.api.abstractapi.DS_ApiManager_Ver1;
import ds.api.abstractapi.DS_ApiRequest;
import ds.api.abstractapi.DS_ApiResponse;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Connection;
import ds.api.abstractapi.DS_Pending_Msg_List;
import ds.api.abstractapi.DS_RequestListener;
import ds.api.abstractapi.StaticSelectable;
import ds.api.abstractapi.enc.ClnPublicKey;
import ds.api.abstractapi.enc.DSSPublicKey;
import ds.api.apihandlers.KeepAliveHandler;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance holds the state of one connection: the manager, the login cookies and tick counts,
 * and the flags, counters and monitor used by a waiting restore or sync. Two operations run at
 * once on one instance would share syncObj, OperationType and RestoreData.
 */
public class DSApi implements DS_RequestListener {

	/**
	 * Charset of the text fields in the event-log entries built by sendComplete. A UTF-16LE
	 * character takes two bytes, so the single-NUL string written there is two bytes long.
	 */
	private static final String DS_CHARSET = "UTF-16LE";

	/**
	 * Watchdog started by startAliveCheck. A waiter interrupts it once its reply has arrived, and
	 * onReceiveRequest interrupts it when reading a pushed request fails.
	 */
	private Thread aliveCheckThread;

	/**
	 * Remote-wipe states exchanged with the server. needRemoteWipe answers an INITIALIZED state by
	 * reporting IN_PROGRESS, and treats both as a wipe to perform.
	 */
	public static final int WIPE_STATUS_DISABLED=0;
	public static final int WIPE_STATUS_ENABLED=1;
	public static final int WIPE_STATUS_INITIALIZED=2;
	public static final int WIPE_STATUS_IN_PROGRESS=3;
	public static final int WIPE_STATUS_COMPLETED=4;

	/**
	 * Texts passed to the status listener through setStatus at each stage of an operation.
	 */
	private static final String STATUS_1 = "connect to DS_SYSTEM ...";
	private static final String STATUS_1ERR = "fail to connect DS_SYSTEM .";
	private static final String STATUS_21ERR = "fail to check version .";
	private static final String STATUS_2 = "starting backup ...";
	private static final String STATUS_2ERR = "fail to start backup .";
	private static final String STATUS_3 = "backup successful!!";
	private static final String STATUS_3ERR = "backup failed ...";
	private static final String STATUS_4 = "starting restore ...";
	private static final String STATUS_4ERR = "fail to start restore .";
	private static final String STATUS_5 = "restore successful!!";
	private static final String STATUS_5ERR = "restore failed .";
	private static final String STATUS_6 = "backup in sync ...";
	private static final String STATUS_6ERR = "not in sync .";
	/**
	 * These three are not final because setDeleteName rewrites them to say delete or retention
	 * before each delete run.
	 */
	private String STATUS_7 = "delete in progress ...";
	private String STATUS_7ERR = "fail to delete .";
	private String STATUS_8 = "delete successful!!";
	private static final String STATUS_9 = "stop in process";
	private static final String STATUS_9ERR = "fail to stop .";
	private static final String STATUS_10 = "stop now!!";
	private static final String STATUS_11 = "starting sync ...";
	private static final String STATUS_11ERR = "fail to start sync .";
	private static final String STATUS_12 = "sync successful!!";
	private static final String STATUS_12ERR = "fail to sync .";

	/**
	 * Directory-type values of the sync protocol. syncDir asks with NOSYNC, and onReceiveRequest
	 * treats a pushed directory batch of type NOT_FOUND as the last one.
	 */
	private static final int SYNC_DIR_TYPE_NEW = 0x00000000;
	private static final int SYNC_DIR_TYPE_MODIF = 0x00000001;
	private static final int SYNC_DIR_TYPE_NOSYNC = 0x00000002;
	private static final int SYNC_DIR_TYPE_NOT_FOUND = 0x00000003;
	private static final int SYNC_DIR_TYPE_APPL = 0x00000004;
	/**
	 * Bit of respRestoreFlag that marks a restore license. checkRestoreLicense, sendRestoreAmount
	 * and startTreadToSendRestoreAmount all test it.
	 */
	private static final int FLAG_RECOVERY_LICENSE = 1;
	/**
	 * Bit of the TraceDevice value. When it is clear, sendLocationInfo sends no location and
	 * returns 0.
	 */
	private static final int TRACE_OPT_ENABLED = 1;
	private static final int TRACE_OPT_USE_DEFAULT = 2;

	/**
	 * Context used for system services, the app files directory and the backup and restore
	 * helpers.
	 */
	private ContextWrapper cw = null;
	/**
	 * Null until initialize creates it. Every request method goes through getManager, so they all
	 * need a successful initialize first.
	 */
	private DS_ApiManager_Ver1 manager = null;

	private DSSPublicKey DssPkey = new DSSPublicKey();
	private ClnPublicKey ClnPkey = new ClnPublicKey();
	/**
	 * Modulus and exponent of the client public key, read once at construction and passed to the
	 * secure connection in initialize.
	 */
	private BigInteger modulus = ClnPkey.getModulus();
	private BigInteger exponent = ClnPkey.getExponent();
	
	/**
	 * Uptime in milliseconds, truncated to int, sent encrypted in the first login request.
	 * processResponse compares the value the server echoes against it and only logs a mismatch.
	 */
	private int iReqClientTickCount = 0;
	private int iRespClientTickCount = 0;
	private int iBandWidthLimit = 0;
	/**
	 * Server tick count decrypted by processResponse. The second login request carries the byte
	 * form kept in bSystemTickCount, not this int.
	 */
	private int iSystemTickCount = 0;

	private byte[] bRestoreData = null;
	private boolean bEnd = false;

	/**
	 * Cookie encryption types tried in order by the second login request. The next type is used
	 * only when the server rejects the previous one with one specific status.
	 */
	private int[] cookieEncTypes = {AppSettings.ENC_OLD_AES128, AppSettings.ENC_AES128_IV};
	
	/**
	 * Holds 0 when idle, 2 during restoreFile and 4 during syncDir. onReceiveRequest uses it to
	 * route pushed sync data and to decide how to report a parse error.
	 */
	private int OperationType = 0;
	/**
	 * Index of the sync directory whose file data is arriving. onReceiveRequest advances it on
	 * each packet that carries the close bit, and syncDir is woken when it reaches the directory
	 * count.
	 */
	private int SyncDirN = 0;
	/**
	 * Parser for pushed sync data. syncDir replaces it with a new one before each sync.
	 */
	private ProcessSyncData SyncData = new ProcessSyncData();

	/*Used for restore action*/
	private byte[] fileBuffer;
	/**
	 * IV of the file being restored. restoreFile sets it before each request, and it is passed to
	 * every parseFileBuffer call.
	 */
	private byte[] CurEncIV;
	/**
	 * True while restoreFile waits for one file. While it is set, onReceiveRequest sends pushed
	 * file data to RestoreData, and it clears the flag when the file is finished.
	 */
	private boolean bRestoreAction = false;
	/**
	 * Monitor shared between a waiting operation and onReceiveRequest. restoreFile and syncDir
	 * replace it with a new object before each wait, so a notify reaches the waiter only if the
	 * listener locks the object the field holds at that moment.
	 */
	private Object syncObj = new Object();
	/**
	 * Restore processor for the current file. restoreFile chooses it by data type and
	 * onReceiveRequest feeds it.
	 */
	private ProcessRestoreData RestoreData;
	Api_BackupDir backupDir;
	BackupDir_List backupDirList;
	/**
	 * Directory entries pushed by the server during syncDir. syncDir creates the vector before
	 * asking, and onReceiveRequest appends every batch to it.
	 */
	Vector<BackupDir_List> VtrBackupDirList;
	Vector<byte[]> vtrFileBuffer = new Vector<byte[]>();
	/**
	 * Generation records decoded by getSyncFileContext, which replaces the vector on each call.
	 */
	Vector<DSSystemGenInfo> genRecords = new Vector<DSSystemGenInfo>();
	/**
	 * Entries of the last pushed delete list. onReceiveRequest replaces the vector for each such
	 * request.
	 */
	Vector<DeleteRequest_List> deleteList = new Vector<DeleteRequest_List>();

	private StatusListerner sl = null;
	/**
	 * Server-assigned ID read from bytes 12 to 15 of the first login reply. It is written to the
	 * activity log and the restore-reason record.
	 */
	private int systemId = 0;

	/**
	 * Set true when a watchdog starts. It goes false when the watchdog gives up or a pushed
	 * request fails to parse. A woken waiter checks it to tell a real reply from a dead
	 * connection.
	 */
	private boolean isAlive = false;
	/**
	 * Periodic restore-amount sender, or null. sendComplete and an aborted restore interrupt it
	 * and clear the reference.
	 */
	private Thread threadSendRestoreAmount = null;

	static {
		// Loads the native library behind the five native methods below. It runs once, when the
		// class is first used, and a missing library throws at that point.
		System.loadLibrary("ds-jni");
	}

	/**
	 * The native helpers write their result into the caller's destination array. The login code
	 * passes equal-length source and destination arrays to pswEncrypt and pswDecrypt.
	 */
	public native void pswEncrypt(byte[] pSrcBuffer, byte[] pDstBuffer);

	public native void pswDecrypt(byte[] pSrcBuffer, byte[] pDstBuffer);

	public native void aes128Encrypt(byte[] pSrcBuffer, byte[] encKey,
			byte[] ivBuffer, byte[] pDstBuffer);

	public native void aes128Decrypt(byte[] pSrcBuffer, byte[] decKey,
			byte[] ivBuffer, byte[] pDstBuffer);

	/**
	 * Called only from getKeyCookie, which supplies a 16-byte destination that becomes a login
	 * cookie.
	 */
	public native void md5Digest(byte[] pSrcBuffer, byte[] pDstBuffer);
	
	// key material placeholder (128 bytes)
	static byte[] DSK = new byte[128];

	/**
	 * @param cw
	 * @param sl
	 */
	public DSApi(ContextWrapper cw, StatusListerner sl) {
		// Only stores the context and the listener. No connection exists until initialize
		// succeeds.
		super();
		this.cw = cw;
		this.sl = sl;
	}

	/**
	 * 
	 * @param status
	 */
	private void setStatus(String status) {
		// A null listener is allowed, and status texts are then dropped.
		if (sl != null)
			sl.setStatus(status);
	}

	/**
	 * Connects to the DS-System, trying each configured address in turn, then logs in.
	 * 
	 * @param serverIP
	 * @param Port
	 * @param IsSecureConn
	 */
	public boolean initialize(String serverIP, int Port, boolean IsSecureConn) {
		// Tries the configured addresses round-robin from AppSettings.currentIPIndex until one
		// connects or every address has failed once, then runs login. When no address connects it
		// returns false and writes one combined error log.
		setStatus(STATUS_1);
		String errMsg = "";
		
		// Start index, used to stop after one full cycle.
		int oldIPIndex = AppSettings.currentIPIndex;
		
		do {
			try {
				// The serverIP argument is overwritten here, so the address comes only from the
				// configured list. Only Port and IsSecureConn come from the caller.
				serverIP = AppSettings.PRIMARY_IP_ADDRESSES.get(AppSettings.currentIPIndex);
				DS_Communicator comm;

				if (IsSecureConn) {
					comm = DS_Connection.createSecureConnectionInstance(
							serverIP, Port, modulus, this.exponent);
				} else
					comm = DS_Connection.createRegularConnectionInstance(
							serverIP, Port);

				System.out.println("initialize().connection");

				manager = StaticSelectable
						.createManager(comm, 0);
				// Registers this object so the server's pushed requests reach onReceiveRequest. A
				// keep-alive handler is added on the same manager.
				manager.addRequestListener(this);
				manager.addRequestListener(new KeepAliveHandler(manager));
				new KeepAliveHandler(manager);
				
				// Clears errors collected from earlier failed addresses, which ends the loop after
				// this successful attempt.
				errMsg = "";				
			} catch (Exception ex) {
				Log.e("DSApi", "Failed to initialize", ex);
				errMsg = errMsg + "\nFailed to connect to " + serverIP + " because "
						+ ex.toString();
			}
			
			// Advances the index after every attempt, successes included. With three addresses and
			// a start index of 1, repeated failures try 1, 2 and 0, and the loop stops when the
			// index returns to 1. A success at 1 leaves the index at 2.
			AppSettings.currentIPIndex = ++AppSettings.currentIPIndex % AppSettings.PRIMARY_IP_ADDRESSES.size();
		} while (!errMsg.equals("") && oldIPIndex != AppSettings.currentIPIndex);


		// Non-empty text means the last attempt failed too, since a success resets it.
		if (!errMsg.equals("")) {
			setStatus(STATUS_1ERR);
			AppSettings.addErrLogs(DSActivityLog.TYPE_LOGIN, 786497, errMsg);
			return false;
		}

		boolean bResult = login(AppSettings.ACCOUNT_NUM, AppSettings.CLIENT_NUM);
		return bResult;
	}

	
	private byte[] bPrivatecookie = new byte[16];
	private byte[] bAccountcookie = new byte[16];
	private byte[] bHardwarecookie = new byte[32];


	/**
	 * login DS_System
	 * @param userID
	 * @param password
	 * @return
	 */
	public boolean login(String userID, String password) {
		// populate client cookies
		bPrivatecookie = getKeyCookie(AppSettings.PRIVATE_KEY, AppSettings.ENC_OLD_AES128);
		// Login is two requests on one Api_LoginW object. The first carries cookies of the old AES
		// type and a fresh encrypted tick count; the second echoes the server tick count from the
		// first reply. After that come the client-number decrypt, key, contact and client info,
		// the version check, registration, the restore amount and the quota. Of these later steps,
		// only a failing client-number decrypt or version check makes login return false.
		bAccountcookie = getKeyCookie(AppSettings.ACCOUNT_KEY, AppSettings.ENC_OLD_AES128);
		
		Api_LoginW loginW = new Api_LoginW();
		
		try {
			// first request
			byte[] requestData1 = buildFirstAppInfo();
			// fill in request
			loginW.reqAppInfo = requestData1;
			// The application field is nine characters. In the first request it is 0xFFFF followed
			// by eight NULs; the second request puts ACTIVITY_TYPE in the first character.
			char[] application1 = new char[9];
			application1[0] = '\uffff';
			loginW.reqApplication = new String(application1);
			loginW.reqUserID = userID;
			loginW.reqPassword = password;
		
			// The response fields checked below are read from loginW after this call returns.
			getManager().SendRequest(loginW, Api_LoginW.R_REQUEST);
		} catch (Exception ex) {
			Log.e("DSApi", "1st request Failed to login", ex);
			setStatus(STATUS_1ERR);
			AppSettings.addErrLogs(DSActivityLog.TYPE_LOGIN, 786497, ex.toString());
			getManager().Disconnect();
			return false;
		}

		// A reply whose user flags equal 0x10000, or that carries error text, ends the login with
		// a disconnect. Only the error-text case is logged and reported to the listener.
		if (loginW.respUserFlags == 0x10000 || loginW.Response.ErrorText.length() != 0) {
			Log.e("DSApi", "loginW.1st respUserFlags = " + loginW.respUserFlags);
			if (loginW.Response.ErrorText.length() != 0) {
				Log.e("DSApi", "loginW.1st Response.ErrorText = " + loginW.Response.ErrorText);
				setStatus(STATUS_1ERR);
				AppSettings.addErrLogs(DSActivityLog.TYPE_LOGIN, 786497,
						"loginW.1st Response.ErrorText = " + loginW.Response.ErrorText);
			}		
			getManager().Disconnect();
			return false;
		}

		Log.d("DSApi", "loginW.Pass first request");
		// Must run before the second request: it stores the server tick count that
		// buildSecondAppInfo echoes, and it sets systemId. The profile needs at least 16
		// characters, or an index exception escapes from this method.
		processResponse(loginW.respAppProfile);

		// second login, retried with each cookie encryption type
		for (int i = 0; i < cookieEncTypes.length; i++) {

			// Both cookies are rebuilt with this pass's encryption type. The hardware cookie from
			// the first request is reused.
			bPrivatecookie = getKeyCookie(AppSettings.PRIVATE_KEY, cookieEncTypes[i]);
			bAccountcookie = getKeyCookie(AppSettings.ACCOUNT_KEY, cookieEncTypes[i]);

			try {
				byte[] requestData2 = buildSecondAppInfo();
				// fill in request
				loginW.reqAppInfo = requestData2;
				char[] application2 = new char[9];
				application2[0] = (char) AppSettings.ACTIVITY_TYPE;
				loginW.reqApplication = new String(application2);
				loginW.reqUserID = userID;
				loginW.reqPassword = password;

				// second request
				getManager().SendRequest(loginW, Api_LoginW.R_REQUEST);

			} catch (Exception ex) {
				Log.e("DSApi", "2nd request Failed to login", ex);
				setStatus(STATUS_1ERR);
				AppSettings.addErrLogs(DSActivityLog.TYPE_LOGIN, 786497, ex.toString());
				getManager().Disconnect();
				return false;
			}
			
			Log.d("DSApi", "loginW.2nd respUserFlags = " + loginW.respUserFlags);

			if (loginW.respUserFlags == 0x10000 || loginW.Response.ErrorText.length() != 0) {
				Log.e("DSApi", "loginW.2nd respUserFlags = " + loginW.respUserFlags);
				if (loginW.Response.ErrorText.length() != 0) {
					// Only this status retries, and only while another encryption type remains. On
					// the last type it falls through to the error path.
					if (loginW.Response.status == -1072692956 && i < cookieEncTypes.length - 1)
						continue;

					Log.e("DSApi", "loginW.2nd Response.ErrorText = " + loginW.Response.ErrorText);
					setStatus(STATUS_1ERR);
					AppSettings.addErrLogs(DSActivityLog.TYPE_LOGIN, 786497,
							"loginW.2nd Response.ErrorText = " + loginW.Response.ErrorText);
				}
				getManager().Disconnect();
				return false;
			}

			// Accepted: leaves the loop with loginW holding the second reply.
			break;
		}
		

		// get new client number from ds-system
		try {
			String strNewClientNum = new String("");
			// The second reply's profile is passed through pswDecrypt to get the client number.
			// ISO-8859-1 turns each character from 0 to 255 into exactly one byte.
			if (loginW.respAppProfile.length() > 0) {
				byte[] bNewClientNumIn = loginW.respAppProfile.getBytes("ISO-8859-1");
				byte[] bNewClientNumOut = new byte[bNewClientNumIn.length];
				pswDecrypt(bNewClientNumIn, bNewClientNumOut);
				strNewClientNum = new String(bNewClientNumOut);
	
	            // An empty result keeps the stored client number. Otherwise the new number is
	            // saved in the config and used by later requests in this session.
	            if (strNewClientNum.length() > 0) {
	        		AppSettings.updateConfigInfoByName("ClientNum", strNewClientNum);
	                AppSettings.CLIENT_NUM = strNewClientNum;
	            }
			}
		} catch (Exception ex) {
			Log.e("DSApi", "2st request Failed to get new client number", ex);
			setStatus(STATUS_1ERR);
			AppSettings.addErrLogs(DSActivityLog.TYPE_LOGIN, 786497, ex.toString());
			getManager().Disconnect();
			return false;
		}
		Log.d("DSApi", "loginW.Pass 2nd request");
		
		
		// send encryption key to dssystem
		sendEncKey();

		// send contact info to DS system
		sendContactInfo();
		
		// send client info to ds-system
		boolean isSent = Boolean.parseBoolean(AppSettings.getConfigInfo("UserInfoSent"));
		// Client info is sent when the server asks for it or when no earlier send has succeeded.
		// The config flag is set only on success, so a failure is retried at the next login.
		if ((loginW.respUserFlags & AppSettings.CLNT_LOGIN_NEED_DSCLIENT_INFO) != 0 || !isSent) {
			if (sendClientInfo())
				AppSettings.updateConfigInfoByName("UserInfoSent", "true");
		}

		// The only later step whose failure aborts the login. sendEncKey, sendContactInfo and the
		// other steps only log their errors.
		if (!checkVersion()) {
			getManager().Disconnect();
			return false;
		}
		// register client
		if ((loginW.respUserFlags & AppSettings.CLNT_LOGIN_NEED_CLUSTER_INFO) != 0)
			registerClient();
		
		// send restore size
		sendRestoreAmount();
		
		// get client quota
		getClientQuota();
		
		AppSettings.setActivityLogSystemId(systemId);
		return true;
	}
	
	/**
	 * Fills a 32-byte array with the Wi-Fi MAC address text, zero-padded. Any failure, such as no
	 * Wi-Fi service, a null address or text over 32 bytes, leaves all 32 bytes zero. A
	 * 17-character address fills bytes 0 to 16 and leaves 17 to 31 zero.
	 */
	private byte[] getHardwareCookie() {
		byte[] result = new byte[32];		
		try {
			WifiManager wifi = (WifiManager)cw.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String strBssid = info.getMacAddress();
			byte[] bssid = strBssid.getBytes();
			int len = strBssid.getBytes().length;
			System.arraycopy(bssid, 0, result, 0, len);
		} catch (Exception e) {
			Log.d("DSApi", "HardWareHash get error:" + e.toString());
		}
		
		return result;
	}
	
	/**
	 * Check the DS-System and minimum DS-Client versions
	 */
	public boolean checkVersion() {
		// Returns false when a version rule fails or an exception occurs; an exception also
		// disconnects.
		try {
			String errMsg = new String("");
			
			Api_Version ver = new Api_Version();
			getManager().SendRequest(ver, Api_Version.R_LIST);
			if (ver.Response.flags != 0) {

			} else {
				// check dssys.exe version
				ArrayList arrList = ver.ResponseList;
				for (int i = 0; i < arrList.size(); i++) {
					Version_List verList = (Version_List) arrList.get(i);
					
					// The server's own version must not be below the client's configured minimum.
					// A negative compareVersion result fails the check.
					if (verList.Description.equals("dssys.exe")) {
						String strValue = verList.Buffer;
						if (Utils.compareVersion(strValue, AppSettings.CLIENT_INFO_MIN_DSSYSTEM_VERSION) < 0) {
							setStatus(STATUS_21ERR);
							AppSettings.addErrLogs(DSActivityLog.TYPE_CHECKVERSION, 786513, 
									"Require Min. DS-System Version " + AppSettings.CLIENT_INFO_MIN_DSSYSTEM_VERSION);
							return false;
						}
					}
					
					// The reverse rule: this client's version must not be below the minimum the
					// server publishes.
					if (verList.Description.equals("Min. Android DS-Client")) {
						String strValue = verList.Buffer;
						if (Utils.compareVersion(AppSettings.CLIENT_INFO_DSCLIENT_VERSION, strValue) < 0) {
							setStatus(STATUS_21ERR);
							AppSettings.addErrLogs(DSActivityLog.TYPE_CHECKVERSION, 786514, 
									"Require Min. DS-Client Version " + strValue);
							return false;
						}
					}
				}
			}
			
			return true;
		} catch (Exception ex) {
			Log.e("DSApi", "check DS_System version request Failed", ex);
			getManager().Disconnect();
		}
		
		return false;
	}
	

	/**
	 * Send escrow option to DS System
	 */
	
	public boolean sendEncKey() {

		// Reads the escrow option first, and uploads the keys only when the server has escrow
		// enabled and holds neither key. Returns true only when that upload succeeds, so a server
		// that needs nothing also yields false.
		try {
			Api_EscrowEncKey encKeyApi = new Api_EscrowEncKey();
			getManager().SendRequest(encKeyApi, Api_EscrowEncKey.R_REQUEST);
			if (encKeyApi.Response.flags != 0) {
				Log.d("D", "send Enc Key Error:="
						+ encKeyApi.Response.ErrorText);
				AppSettings.addErrLogs(DSActivityLog.TYPE_SENDENCKEY, 786529,
						encKeyApi.Response.ErrorText);
			} else {

				long m_nEscrowStatus = encKeyApi.respEscrowOption;

				if ((AppSettings.OPT_SYSTEM_ESCROWKEY_ENABLED & m_nEscrowStatus) != 0
						&& (AppSettings.OPT_CLIENT_PRIVKEY_ESCROWED & m_nEscrowStatus) == 0
						&& (AppSettings.OPT_CLIENT_ACCKEY_ESCROWED & m_nEscrowStatus) == 0) {
					boolean result = SendEncKeyToSys();

					return result;
				}
			}
		} catch (Exception ex) {
			Log.e("DSApi", "send enc key to DS_System Failed", ex);
			getManager().Disconnect();
		}

		return false;

	}
	
	/**
	 * Send contact info to DS System
	 */
	private boolean sendContactInfo() {
		// Sends one contact entry with an empty e-mail and the device name as description. Returns
		// false on a flagged reply or an exception, which also disconnects.
		try {
			Api_DSClientContact contactApi = new Api_DSClientContact();

			DSClientContact_List list = new DSClientContact_List();
			list.EMail = "";
			list.Description = AppSettings.getDeviceName();
			contactApi.RequestList.add(list);
			getManager().SendRequest(contactApi, Api_DSClientContact.R_UPDATE);			
			if (contactApi.Response.flags != 0) {
				Log.d("D", "send Enc Key Error:=" + contactApi.Response.ErrorText);
				AppSettings.addErrLogs(DSActivityLog.TYPE_SENDENCKEY, 786529,
						contactApi.Response.ErrorText);
				return false;
			}			
			return true;
		} catch (Exception ex) {
			Log.e("DSApi", "send enc key to DS_System Failed", ex);
			getManager().Disconnect();
		}
		return false;
	}
	
	/**
	 * True when either the private key or the account key is not yet escrowed.
	 */
	private boolean NeedSendEncKey(long m_nEscrowStatus) {
		if ((AppSettings.OPT_CLIENT_PRIVKEY_ESCROWED & m_nEscrowStatus) == 0)
			return true;

		if ((AppSettings.OPT_CLIENT_ACCKEY_ESCROWED & m_nEscrowStatus) == 0)
			return true;

		return false;
	}
	
	/**
	 * Uploads both keys as ENC_AES128_IV. getEncryptKey turns each into a length byte plus AES
	 * ciphertext, and bytesToString then makes a string with one char per byte.
	 */
	boolean SendEncKeyToSys() {
		try {

			Api_EscrowEncKey encKeyApi = new Api_EscrowEncKey();
			encKeyApi.reqEscrowOption = 0;
			encKeyApi.reqAccEncType = AppSettings.ENC_AES128_IV;
			encKeyApi.reqPrivEncType = AppSettings.ENC_AES128_IV;

			String accKey = bytesToString(this.getEncryptKey(AppSettings.ACCOUNT_KEY));
			encKeyApi.reqAccKey = accKey;

			String privKey = bytesToString(this.getEncryptKey(AppSettings.PRIVATE_KEY));
			encKeyApi.reqPrivKey = privKey;

			getManager().SendRequest(encKeyApi, Api_EscrowEncKey.R_UPDATE);

			if (encKeyApi.Response.flags != 0) {
				Log.d("D", "send Enc Key Error:="
						+ encKeyApi.Response.ErrorText);
				AppSettings.addErrLogs(DSActivityLog.TYPE_SENDENCKEY, 786529,
						encKeyApi.Response.ErrorText);
			} else {
				return true;
			}
		} catch (Exception ex) {
			Log.e("DSApi", "update enc key to DS_System Failed", ex);
			getManager().Disconnect();
		}

		return false;
	}
	
	/**
	 * Maps each byte to one char. The cast sign-extends, so bytes 0x00 to 0x7F keep their code
	 * while 0x80 to 0xFF become chars 0xFF80 to 0xFFFF.
	 */
	private String bytesToString(byte[] result){
		StringBuilder sb = new StringBuilder(result.length);
		for (int j = 0; j < result.length; j++) {
		    sb.append((char)result[j]); 
		}
		String strResult = sb.toString();

		byte[] byArray = new byte[strResult.length()]; 
		for( int j=0; j < strResult.length(); j++ )
		{
		    byArray[j] = (byte)strResult.charAt(j);
		}
		
		return strResult;
	}

	/**
	 * Request the escrow status from DS System
	 */
	boolean CheckSysEscrowStatus() {
		// Returns true when the escrow request answers without flags. The option value read here
		// is not returned.
		boolean bResult = false;

		try {
			Api_EscrowEncKey encKeyApi = new Api_EscrowEncKey();
			getManager().SendRequest(encKeyApi, Api_EscrowEncKey.R_REQUEST);
			if (encKeyApi.Response.flags != 0) {
				Log.d("D", "CheckSysEscrowStatus send Enc Key request Error:="
						+ encKeyApi.Response.ErrorText);
				AppSettings.addErrLogs(DSActivityLog.TYPE_SENDENCKEY, 786529,
						encKeyApi.Response.ErrorText);
			} else {
				long m_nEscrowStatus = encKeyApi.respEscrowOption;

				if ((AppSettings.OPT_CLIENT_ESCROWKEY_ENABLED & m_nEscrowStatus) != 0)
					m_nEscrowStatus = encKeyApi.respEscrowOption
							| AppSettings.OPT_CLIENT_ESCROWKEY_ENABLED;
				else
					m_nEscrowStatus = encKeyApi.respEscrowOption;

				bResult = true;
			}
		} catch (Exception ex) {
			Log.e("DSApi", "request enc key to DS_System Failed", ex);
			getManager().Disconnect();
		}

		return bResult;
	}

	/**
	 * Return the delay between geo location refresh
	 */
	public long sendLocationInfo(BoxGeoLocInfo_List list) {
		// Two requests on one message. A query decides whether tracing is on and gives the refresh
		// interval, then an update carries the caller's location. Returns 0 when the server lists
		// nothing or tracing is off, and the interval after sending. A flagged query or an
		// exception returns -1. The update's own reply is not checked.
		try {

			// Check if update is necessary
			Api_BoxGeoLocInfo locInfo = new Api_BoxGeoLocInfo();
			getManager().SendRequest(locInfo, Api_BoxGeoLocInfo.R_REQUEST);

			if (locInfo.Response.flags == 0) {
				if (locInfo.ResponseList.size() == 0)
					return 0;

				BoxGeoLocInfo_List respList = (BoxGeoLocInfo_List) locInfo.ResponseList
						.get(0);

				if ((respList.TraceDevice & TRACE_OPT_ENABLED) == 0)
					return 0;

				long interval = respList.Interval;
				// The query object is reused, so its request list is cleared to hold only the new
				// location.
				locInfo.RequestList.clear();
				locInfo.RequestList.add(list);

				getManager().SendRequest(locInfo, Api_BoxGeoLocInfo.R_UPDATE);

				return interval;
			}
		} catch (Exception ex) {
			Log.e("DSApi", "send client information to DS_System Failed", ex);
			getManager().Disconnect();
		}
		return -1;
	}

	/**
	 * Send remote wipe status to DS System
	 */
	public void updateRemoteWipeStatus(int status) {
		// Sends a single entry carrying the status. The reply is not checked, and an exception
		// disconnects.
		try {
			Api_BoxRemoteWipe rwMsg = new Api_BoxRemoteWipe();
			BoxRemoteWipe_List rwList = new BoxRemoteWipe_List();
			rwList.Status = status;
			rwMsg.RequestList.add(rwList);
			getManager().SendRequest(rwMsg, Api_BoxRemoteWipe.R_UPDATE);

		} catch (Exception ex) {
			Log.e("DSApi", "Send DS Client remote wipe status to DS-System Failed", ex);
			getManager().Disconnect();
		}
	}

	/**
	 * Check for remote wipe status
	 */
	public boolean needRemoteWipe() {

		// Only the first listed entry counts. INITIALIZED is moved to IN_PROGRESS on the server
		// before returning true, so the next check still sees a wipe in progress. Any other
		// status, or an empty list, gives false.
		boolean retVal = false;

		try {
			Api_BoxRemoteWipe rwMsg = new Api_BoxRemoteWipe();
			getManager().SendRequest(rwMsg, Api_BoxRemoteWipe.R_REQUEST);
			if (rwMsg.ResponseList.size() > 0) {
				BoxRemoteWipe_List respList = (BoxRemoteWipe_List) rwMsg.ResponseList
						.get(0);
				if (respList.Status == WIPE_STATUS_INITIALIZED) {
					updateRemoteWipeStatus(WIPE_STATUS_IN_PROGRESS);
					retVal = true;
				} else if (respList.Status == WIPE_STATUS_IN_PROGRESS) {
					retVal = true;
				}
			}

		} catch (Exception ex) {
			Log.e("DSApi", "Check remote wipe status from DS-System Failed", ex);
			getManager().Disconnect();
		}

		return retVal;
	}	
	
	/**
	 * Send Client Info to DS system
	 */
	public boolean sendClientInfo() {
		// Sends ten name, ID and value triples as one update tagged with the client number.
		// Returns false on a flagged reply or an exception, which also disconnects.
		try {
			Api_DSClientInfo clientInfo = new Api_DSClientInfo();
		
	  		// The three arrays are read by the same index. A new attribute needs its name, ID and
	  		// value at one position in all three, and the loop length comes from lv_items.
	  		String [] lv_items= {"Computer Name", "Operating System","Database Build", "DBMS", "DS-Client Version", "Min.dssys.exe", "Installation", "Country", "Employees", "Industry"};
	  		int [] lv_items_id= {AppSettings.CLIENTINFO_ID_COMPUTERNAME, AppSettings.CLIENTINFO_ID_OPERATING_SYSTEM, AppSettings.CLIENTINFO_ID_DATABASE_BUILD,
	  				AppSettings.CLIENTINFO_ID_DBMS, AppSettings.CLIENTINFO_ID_DSCLIENT_VERSION,  AppSettings.CLIENTINFO_ID_MIN_SYSTEM_VERSION, 
	  				AppSettings.CLIENTINFO_ID_INSTALLATION_TYPE, AppSettings.CLIENTINFO_USERINFO_COUNTRY, AppSettings.CLIENTINFO_USERINFO_EMPLOYEES,
	  				AppSettings.CLIENTINFO_USERINFO_INDUSTRY};
	  		// The last three values are read from the config under UserInfoActivity.DBKEYS 0 to 2.
	  		// They line up with Country, Employees and Industry in lv_items.
	  		String [] lv_items_value = {AppSettings.getDeviceName(), AppSettings.CLIENT_INFO_OS + Build.VERSION.RELEASE, 
	  					AppSettings.CLIENT_INFO_DATABASE_BUILD, AppSettings.CLIENT_INFO_DBMS, 
	  					AppSettings.CLIENT_INFO_DSCLIENT_VERSION,  AppSettings.CLIENT_INFO_MIN_DSSYSTEM_VERSION, 
	  					AppSettings.CLIENT_INFO_INSTALLATION, AppSettings.getConfigInfo(UserInfoActivity.DBKEYS[0]), 
	  					AppSettings.getConfigInfo(UserInfoActivity.DBKEYS[1]), AppSettings.getConfigInfo(UserInfoActivity.DBKEYS[2]) };

			for (int i=0; i < lv_items.length; i++) {
				DSClientInfo_List list = new DSClientInfo_List();
				list.BoxID = 0;
				list.Name = lv_items[i];
				list.AttributeID =  lv_items_id[i];
				list.Value = lv_items_value[i];
				clientInfo.RequestList.add(list);
			}
		
			clientInfo.reqDSBoxNumber = AppSettings.CLIENT_NUM;
			getManager().SendRequest(clientInfo, Api_DSClientInfo.R_UPDATE);
			
			if (clientInfo.Response.flags != 0) {
				Log.d("D", "sendClientInfoError:="
						+ clientInfo.Response.ErrorText);
				return false;
			}
		
			return true;
		} catch (Exception ex) {
			Log.e("DSApi", "send client information to DS_System Failed", ex);
			getManager().Disconnect();
		}
		return false;
	}

	/**
	 * Register a cluster to DS system
	 * 
	 * @return true-success,false-fail;
	 */
	public boolean registerClient() {
		// Registers one cluster with ID 0 under the device name.
		try {
			Api_RegisterClientCluster registerClient = new Api_RegisterClientCluster();
			registerClient.reqDSBoxNumber = AppSettings.CLIENT_NUM;

			RegisterClientCluster_List list = new RegisterClientCluster_List();
			list.ClusterID = 0;

			list.ClusterName = AppSettings.getDeviceName();
			list.HasCookie = true;
			// Uses the hardware cookie filled by buildFirstAppInfo, so this works only after a
			// login. The bytes are decoded with the platform charset, and the zero padding becomes
			// NUL characters.
			list.HwCookie = new String(bHardwarecookie);

			registerClient.RequestList.add(list);

			getManager().SendRequest(registerClient,
					Api_RegisterClientCluster.R_UPDATE);
			if (registerClient.Response.flags != 0) {
				Log.d("D", "registerClientError:="
						+ registerClient.Response.ErrorText);
				return false;
			}

			return true;
		} catch (Exception ex) {
			Log.e("DSApi", "register client to DS_System Failed", ex);
			getManager().Disconnect();
		}
		return false;
	}
	

	/**
	 * Reads the client quota and then the account quota. The first entry of each is written into
	 * the QUOTA table under its own QUOTA_ID with replaceData. A flagged reply stops at that point
	 * with false, and an empty list only skips its write.
	 */
	public boolean getClientQuota() {
		try {
			Api_ClientQuota clientQuota = new Api_ClientQuota();
			clientQuota.reqShowUsedSize = true;
			clientQuota.reqDSBoxNumber = AppSettings.CLIENT_NUM;
			clientQuota.reqAccountName = "";
			clientQuota.reqAccountNum = "";

			getManager().SendRequest(clientQuota, Api_ClientQuota.R_LIST);
			if (clientQuota.Response.flags != 0) {
				Log.d("D", "registerClientError:="
						+ clientQuota.Response.ErrorText);
				return false;
			}
			
			if (clientQuota.ResponseList.size() > 0) {
				ClientQuota_List listClient = (ClientQuota_List) clientQuota.ResponseList.get(0);
				ContentValues values = new ContentValues();
				values.put("QUOTA_ID", AppSettings.DSCLIENT_QUOTA_ID);
				values.put("USAGE", listClient.StorageUsage);
				values.put("TOTAL", listClient.ClientQuota);
				values.put("TOTAL_UNIT", listClient.ClientQuotaUnit);
				values.put("METHOD", listClient.Method);
				values.put("FLAG", listClient.Flag);
				values.put("WARNING_LEVEL1", listClient.WarningLevel1);
				values.put("WARNING_LEVEL2", listClient.WarningLevel2);
				values.put("WARNING_LEVEL3", listClient.WarningLevel3);
				values.put("STOP_LEVEL", listClient.StopBackupLevel);
				
				AppSettings.replaceData("QUOTA", values);
			}
			
			Api_CustomerQuota customerQuota = new Api_CustomerQuota();
			customerQuota.reqShowUsedSize = true;
			customerQuota.reqAccountName = "";
			customerQuota.reqAccountNum = AppSettings.ACCOUNT_NUM;

			getManager().SendRequest(customerQuota, Api_CustomerQuota.R_LIST);
			if (customerQuota.Response.flags != 0) {
				Log.d("D", "registerClientError:="
						+ customerQuota.Response.ErrorText);
				return false;
			}
			
			if (customerQuota.ResponseList.size() > 0) {
				CustomerQuota_List listCustomer = (CustomerQuota_List) customerQuota.ResponseList.get(0);
				ContentValues values = new ContentValues();
				values.put("QUOTA_ID", AppSettings.CUSTOMER_QUOTA_ID);
				values.put("USAGE", listCustomer.StorageUsage);
				values.put("TOTAL", listCustomer.CustomerQuota);
				values.put("TOTAL_UNIT", listCustomer.CustomerQuotaUnit);
				values.put("METHOD", listCustomer.Method);
				values.put("FLAG", listCustomer.Flag);
				values.put("WARNING_LEVEL1", listCustomer.WarningLevel1);
				values.put("WARNING_LEVEL2", listCustomer.WarningLevel2);
				values.put("WARNING_LEVEL3", listCustomer.WarningLevel3);
				values.put("STOP_LEVEL", listCustomer.StopBackupLevel);
				
				AppSettings.replaceData("QUOTA", values);
			}
			
			return true;
		} catch (Exception ex) {
			Log.e("DSApi", "Failed to get DS-Client quota from DS-System.", ex);
			getManager().Disconnect();
		}
		
		return false;
	}
	
	/**
	 * Synchronized like sendRestoreAmount. True only when the capacity reply has the license bit.
	 * A flagged reply or an exception gives false, and the exception also disconnects.
	 */
	public synchronized boolean checkRestoreLicense() {
		try {
			Api_RestoreCapacity capacity = new Api_RestoreCapacity();
			getManager().SendRequest(capacity, Api_RestoreCapacity.R_REQUEST);
			if (capacity.Response.flags != 0) {
				Log.d("D", "request restore capacity error: "
						+ capacity.Response.ErrorText);
			} else {
				return (capacity.respRestoreFlag & FLAG_RECOVERY_LICENSE) != 0;
			}

		} catch (Exception ex) {
			Log.e("DSApi", "Failed to check restore license.", ex);
			getManager().Disconnect();
		}

		return false;
	}
	
	/**
	 * Called from login, from sendComplete and from the periodic restore-amount thread, hence
	 * synchronized. With no stored amount it returns true at once.
	 */
	public synchronized boolean sendRestoreAmount() {
		try {
			long restoreAmount = AppSettings.getRestoreAmount();
			if (restoreAmount > 0) {
				Api_RestoreCapacity capacity = new Api_RestoreCapacity();
				getManager().SendRequest(capacity, Api_RestoreCapacity.R_REQUEST);
				if (capacity.Response.flags != 0) {
					Log.d("D", "request restore capacity error: "
							+ capacity.Response.ErrorText);
					return false;
				}
				
				// Without the license bit nothing is added, but the stored amount is still reset
				// below.
				if ((capacity.respRestoreFlag & FLAG_RECOVERY_LICENSE) != 0) {
					capacity.reqSize = restoreAmount;
					getManager().SendRequest(capacity, Api_RestoreCapacity.R_ADD);
					
					if (capacity.Response.flags != 0) {
						Log.d("D", "add restore capacity error: "
								+ capacity.Response.ErrorText);
						return false;
					}
				}
				// Reset after sending so the same amount is not reported twice.
				AppSettings.setRestoreAmount(0);
			}
		} catch (Exception ex) {
			Log.e("DSApi", "Failed to send restore capacity.", ex);
			getManager().Disconnect();
			return false;
		}
		
		return true;
	}

	/**
	 * Server tick count in the byte order pswDecrypt produced. processResponse writes it and
	 * buildSecondAppInfo echoes it in reverse.
	 */
	private byte[] bSystemTickCount = new byte[4];

	/**
	 * Builds the 80-byte appInfo of the first login request. Bytes 0-3 hold the encrypted tick
	 * count, 4-19 the private cookie and 20-35 the account cookie. Bytes 36-37 are the cluster ID,
	 * 38-39 the client type and 40-71 the hardware cookie; 72-79 stay zero. It also refreshes
	 * bHardwarecookie, which the second request and registerClient reuse.
	 */
	public byte[] buildFirstAppInfo() {

		// Four extra bytes hold a little-endian length prefix of 72, which is dropped when the
		// last 80 bytes are copied out. The two putInt calls also move the buffer to position 8,
		// where the cookies start.
		byte[] result = new byte[80 + 4];
		byte[] bTickCountOut = new byte[4];
		
		// Kept in a field so that processResponse can compare it with the server's echo.
		iReqClientTickCount = (int) SystemClock.uptimeMillis();			
		
		byte[] bTickCountIn = intToByteArray(iReqClientTickCount);

		pswEncrypt(bTickCountIn, bTickCountOut);

		ByteBuffer buf = ByteBuffer.wrap(result);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(72);
		buf.putInt(0);

		// Overwrites the zero int with the encrypted tick count in reversed byte order. These are
		// direct array writes, so the buffer position stays at 8.
		result[4] = bTickCountOut[3];
		result[5] = bTickCountOut[2];
		result[6] = bTickCountOut[1];
		result[7] = bTickCountOut[0];

		// private cookie
		buf.put(bPrivatecookie);
		
		// account cookie
		buf.put(bAccountcookie);
		
		// cluster ID
		byte[] bClusterID = {0,0};
		buf.put(bClusterID);
		
		// client type
		byte[] bClientType = {60,0};
		// The short 60 in little-endian order.
		buf.put(bClientType);
		
		// hardware cookie
		bHardwarecookie = getHardwareCookie();
		buf.put(bHardwarecookie);
	
		byte[] ba = new byte[80];
		// Copies result[4..83] into ba[0..79], leaving the length prefix out.
		for (int i = 0; i < result.length - 4; i++) {
			ba[i] = result[i + 4];
		}
		return ba;
	}

	/**
	 * Uses the same 80-byte layout as buildFirstAppInfo, with two differences. Bytes 0-3 hold the
	 * server tick count from processResponse in reversed order, without re-encryption, and the
	 * hardware cookie is reused rather than read again. processResponse must have run first, or
	 * those four bytes are zero.
	 */
	public byte[] buildSecondAppInfo() {
		byte[] result = new byte[80 + 4];

		ByteBuffer buf = ByteBuffer.wrap(result);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(72);
		buf.putInt(0);
		
		result[4] = this.bSystemTickCount[3];
		result[5] = this.bSystemTickCount[2];
		result[6] = this.bSystemTickCount[1];
		result[7] = this.bSystemTickCount[0];
		
		// private cookie
		buf.put(bPrivatecookie);

		// account cookie
		buf.put(bAccountcookie);
		
		// cluster ID
		byte[] bClusterID = {0,0};
		buf.put(bClusterID);
		
		// client type
		byte[] bClientType = {60,0};
		buf.put(bClientType);
		
		// hardware cookie
		buf.put(this.bHardwarecookie);

	     byte[] ba = new byte[80];
	     for (int i = 0; i < result.length - 4; i++)
	     {
	         ba[i] = result[i + 4];
	     }
		
		return ba;
	}
	
	
	/**
	 * Decodes the first login reply's profile, taking each character's low byte. Each four-byte
	 * field is reversed and then read with byteArrayToInt, which amounts to reading it
	 * little-endian: bytes 12-15 of 05 00 00 00 give systemId 5. Bytes 0-3 are decrypted into the
	 * server tick count, bytes 4-7 are the echoed client tick count, and bytes 8-11 are decrypted
	 * separately.
	 */
	public void processResponse(String respAppProfile) {
		char[] ca = respAppProfile.toCharArray();
		byte[] ba = new byte[ca.length];
		int i;
		for (i = 0; i < ca.length; i++)
			ba[i] = (byte) ca[i];

		// Server Tick Count

		byte[] bSystemTickCountIN = new byte[4];
		byte[] bSystemTickCountOUT = new byte[4];

		bSystemTickCountIN[0] = ba[3];
		bSystemTickCountIN[1] = ba[2];
		bSystemTickCountIN[2] = ba[1];
		bSystemTickCountIN[3] = ba[0];

		pswDecrypt(bSystemTickCountIN, bSystemTickCountOUT);

		iSystemTickCount = byteArrayToInt(bSystemTickCountOUT, 0);
		
		bSystemTickCount[0] = bSystemTickCountOUT[0];
		bSystemTickCount[1] = bSystemTickCountOUT[1];		
		bSystemTickCount[2] = bSystemTickCountOUT[2];	
		bSystemTickCount[3] = bSystemTickCountOUT[3];	

		// Compared only for logging; a mismatch does not stop the login.
		byte[] bClientTickCountIN = {ba[7], ba[6], ba[5], ba[4]};
		int iClientTickCount = byteArrayToInt(bClientTickCountIN, 0);

		if (iClientTickCount == iReqClientTickCount) {
			Log.d("DSApi.processResponse", "ClientTickCount is matched");
		} else {
			Log.e("DSApi.processResponse", "1st req ClientTickCount"
					+ iReqClientTickCount);
			Log.e("DSApi.processResponse", "respond from DS_system ClientTickCount"
					+ iClientTickCount);
		}

		// bandwidth limit
		
		byte[] bwl = { ba[11], ba[10], ba[9], ba[8] };
		byte[] out = new byte[4];

		pswDecrypt(bwl, out);

		 byte[] bSID = {ba[15], ba[14], ba[13], ba[12]};
		 systemId = byteArrayToInt(bSID, 0);
	}
	

	/**
	 * 
	 * @param b
	 * @param offset
	 * @return
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		// Reads four bytes big-endian from offset: {00, 00, 01, 02} gives 258. Masking with 0xFF
		// keeps a negative byte from sign-extending before the shift. A first byte of 0x80 or more
		// gives a negative int.
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift; // b & 0x000000FF :
															// avoid value <<
															// shift > 32
		}

		return value;
	}

	/**
	 * 
	 * @param b
	 * @param offset
	 * @param integer
	 * @param byteLength
	 */
	public static void generateByte(byte[] b, int offset, int integer,
			int byteLength) {
		// Writes the int little-endian into b at offset, the reverse of intToByteArray's order, so
		// 258 becomes 02 01 00 00. Any byteLength other than 4 writes nothing.
		if (byteLength == 4) {
			b[offset + 3] = (byte) ((integer & 0xFF000000) >>> 24);
			b[offset + 2] = (byte) ((integer & 0x00FF0000) >>> 16);
			b[offset + 1] = (byte) ((integer & 0x0000FF00) >>> 8);
			b[offset + 0] = (byte) (integer & 0x000000FF);
		}
	}
	
	/**
	 * Big-endian, the inverse of byteArrayToInt: 258 becomes 00 00 01 02.
	 */
	public static byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}


	/**
	 * return DS_ApiManage object
	 * 
	 * @return
	 */
	private DS_ApiManager getManager() {
		// Null until initialize succeeds.
		return manager;
	}

	private byte[] applicationParameter() {
		byte[] app = new byte[9];
		app[0] = (byte) 0xFF;
		return app;
	}

	/**
	 * AES in CBC mode without padding, so inputData must be a multiple of 16 bytes and secretKey
	 * must be 16, 24 or 32 bytes long. A null argument returns inputData unchanged. A cipher error
	 * is logged and returns null.
	 */
	private byte[] encrypt(byte[] inputData, byte[] iv, byte[] secretKey) {
		byte[] output = null;
		if (inputData == null) {
			output = inputData;
		} else if (iv == null) {
			output = inputData;
		} else if (secretKey == null) {
			output = inputData;
		} else {
			try {
				// get key
				SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
				// get iv
				IvParameterSpec ivp = new IvParameterSpec(iv);
				// create cipher object
				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
				// initialize cipher
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivp);
				// encryption
				output = cipher.doFinal(inputData);
			} catch (Exception ex) {
				Log.e("encrypte", ex.toString());
			}
		}
		return output;
	}

	/**
	 * Changes the low bit of each of the first iKeyLen bytes in place. n is the XOR of the byte's
	 * bits, inverted, and XORed into bit 0. With a key of eight or more bytes, every byte below
	 * 0x80 ends with an odd number of set bits. For example, 0x03 has two set bits, so n is 1 and
	 * it becomes 0x02; 0x02 already has one set bit and stays.
	 */
	private void DESKeyFix(byte[] Key, int iKeyLen) {
		int i, j, n;
		for (i = 0; i < iKeyLen; i++) {
			n = Key[i] & 1;

			for (j = 1; j < iKeyLen; j++)
				n ^= (Key[i] >> j) & 1;

			n ^= 1;

			Key[i] ^= n;
		}
	}

	/**
	 * 
	 * @param strInputData
	 * @return
	 */
	private byte[] getKeyCookie(String strInputData, int encType) {

		// Builds a 16-byte login cookie. The key string's bytes, zero-padded to 32, are encrypted
		// with those same bytes as the AES key and a zero IV, and md5Digest reduces the 32-byte
		// ciphertext to the cookie. The string must be 16, 24 or 32 bytes for the cipher to accept
		// it as a key, and at most 32 bytes to fit the copy.
		byte[] result = new byte[16];
		byte[] iv = new byte[16];

		byte[] key = strInputData.getBytes();
		byte[] inputData = new byte[32];

		System.arraycopy(key, 0, inputData, 0, key.length);

		// The old AES types and DES run the parity step, and only on the key. inputData was copied
		// before the step, so the plaintext keeps the original bytes. ENC_AES128_IV skips the
		// step, which is why switching types in login yields a different cookie.
		if (encType == AppSettings.ENC_OLD_AES128 || encType == AppSettings.ENC_OLD_AES192
				|| encType == AppSettings.ENC_OLD_AES256 || encType == AppSettings.ENC_DES)
			DESKeyFix(key, key.length);

		byte[] encryptedData = encrypt(inputData, iv, key);
		md5Digest(encryptedData, result);

		return result;
	}

	/**
	 * 
	 * @param strInputData
	 * @return
	 */
	private byte[] getEncryptKey(String strInputData) {

		// Encrypts a key string for escrow. The first 16 bytes of DSK form the AES key, the IV is
		// zero, and the input is zero-padded to a multiple of 16. The result is one length byte
		// followed by the ciphertext: a 20-byte string gives 32 bytes of ciphertext and a 33-byte
		// result starting with 20. Lengths above 127 wrap negative in that byte.
		byte[] iv = new byte[16];

		byte[] inputData = strInputData.getBytes();
		byte[] secretKey = new byte[16];

		System.arraycopy(DSK, 0, secretKey, 0, 16);

		int lenthRequired = AlignAesEncLen(inputData.length);
		byte[] alignedData = new byte[lenthRequired];
		System.arraycopy(inputData, 0, alignedData, 0, inputData.length);

		byte[] dataAfterEncrypt = encrypt(alignedData, iv, secretKey);
		byte bLen = (byte) inputData.length;
		byte[] result = new byte[lenthRequired + 1];

		result[0] = bLen;

		System.arraycopy(dataAfterEncrypt, 0, result, 1, dataAfterEncrypt.length);

		return result;
	}

	/**
	 * Rounds up to a multiple of 16: 20 gives 32, 32 stays 32 and 0 stays 0.
	 */
	int AlignAesEncLen(int nLen) {
		if (nLen % 16 != 0)
			nLen = (nLen + 16) - (nLen % 16);
		return nLen;
	}

	/**
	 * 
	 * @param strInputData
	 * @return
	 */
	private byte[] getDecryptKey(String strInputData) {

		byte[] iv = new byte[16];

		byte[] inputData = strInputData.getBytes();
		byte[] secretKey = new byte[16];

		System.arraycopy(DSK, 0, secretKey, 0, inputData.length);

		byte[] dataAfterDecrypt = decrypt(inputData, iv, secretKey);

		return dataAfterDecrypt;

	}

	/**
	 * 
	 * @param inputData
	 * @param iv
	 * @param secretKey
	 * @return
	 */
	private byte[] decrypt(byte[] inputData, byte[] iv, byte[] secretKey) {
		// Mirrors encrypt in decrypt mode, with the same argument rules. A cipher error returns
		// null without a log.
		byte[] output = null;
		if (inputData == null) {
			output = inputData;
		} else if (iv == null) {
			output = inputData;
		} else if (secretKey == null) {
			output = inputData;
		} else {
			try {
				// get key
				SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
				// get iv
				IvParameterSpec ivp = new IvParameterSpec(iv);
				// create cipher object
				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
				// initialize cipher
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivp);
				// decryption
				output = cipher.doFinal(inputData);
			} catch (Exception ex) {

			}
		}

		return output;
	}

	/**
	 * 
	 * @return
	 */
	private byte[] generateIV() {
		// A fresh random IV of AppSettings.IV_LENGTH bytes, given to each file that receives a new
		// file ID during backup.
		SecureRandom random = new SecureRandom();
		byte[] iv = new byte[AppSettings.IV_LENGTH];
		random.nextBytes(iv);
		return iv;
	}

	/**
	 * 
	 * @param inputData
	 * @return
	 */
	private byte[] completeData(byte[] inputData) {
		// Pads to the next multiple of COMPLETE_LENGTH and stores the pad length in the last byte.
		// An input already on a boundary gets a whole extra block. A length one short of a
		// boundary gets a single byte holding 1. getContextData strips this padding.
		int len = inputData.length;
		int lenLeft = AppSettings.COMPLETE_LENGTH
				- (len % AppSettings.COMPLETE_LENGTH);
		byte[] newValue = null;

		try {
			newValue = new byte[len + lenLeft];
			System.arraycopy(inputData, 0, newValue, 0, len);

			for (int i = 0; i < lenLeft - 1; i++)
				newValue[len + i] = 0;

			newValue[len + lenLeft - 1] = (byte) (lenLeft);
		} catch (Exception ex) {

		}

		return newValue;
	}

	/**
	 * 
	 * @param inputData
	 * @return
	 */
	private byte[] getContextData(byte[] inputData) {
		// Reverses completeData. When the length is a multiple of COMPLETE_LENGTH, the last byte
		// says how many bytes to drop; other lengths are returned as they are. A null input stays
		// null.
		byte[] contextData = null;
		if (inputData == null) {
			contextData = inputData;
		} else {
			try {
				// get total length
				int len = inputData.length;
				// get random length
				if ((len % AppSettings.COMPLETE_LENGTH) > 0) {
					contextData = inputData;
				} else {
					int offset = inputData[len - 1];
					contextData = new byte[len - offset];
					// get content of data
					System.arraycopy(inputData, 0, contextData, 0, len - offset);
				}
			} catch (Exception ex) {

			}
		}
		return contextData;
	}

	/**
	 * Formats bytes as two-digit hex tokens, each followed by a space: {0x0A, 0xFF} gives "0x0a
	 * 0xff ".
	 */
	private String bytesString(byte[] b) {
		String s = "";

		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;

			if (v < 0x10)
				s += "0x0" + Integer.toHexString(v) + " ";
			else
				s += "0x" + Integer.toHexString(v) + " ";
		}

		return s;
	}

	/**
	 * Delete files according to the parameter allData
	 * 
	 * @param allData
	 */
	public void deleteFile(Vector<DeleteData> allData) {
		// Deletes the given generations on the server and then in the local records. Entries are
		// sorted by directory and file, grouped by directory, and counted. When they cover every
		// stored generation, one request drops everything; otherwise each directory gets its own
		// request. A failure in one directory is logged and the loop goes on. Once the delete is
		// activated, the run ends with sendComplete.
		setDeleteName();
		setStatus(STATUS_7);
		boolean bStarted = false;
		try {
			// Orders by dirID and then fileID, ascending, so the entries of one directory become
			// adjacent for the grouping below.
			class compareDeleteData implements Comparator<DeleteData> {
				@Override
				public int compare(DeleteData a, DeleteData b) {
					int rtn;
					if (a.dirID > b.dirID) {
						rtn = 1;
					} else if (a.dirID == b.dirID) {
						rtn = 0;
					} else {
						rtn = -1;
					}

					if (rtn == 0) {
						if (a.fileID > b.fileID) {
							rtn = 1;
						} else if (a.fileID == b.fileID) {
							rtn = 0;
						} else {
							rtn = -1;
						}
					}

					return rtn;
				}
			}
			
			// Sort in asc order
			Collections.sort(allData, new compareDeleteData());

			// Counts the entries as given, before grouping.
			AppSettings.setActivityLogFiles(allData.size());

			// Current time truncated to whole seconds
	  		long timeSecond = Calendar.getInstance().getTimeInMillis() / 1000;
			// Truncated to whole seconds. The same value is sent as the request time and later
			// stored as the new sync time.
			Date curTime = new Date(timeSecond * 1000);

			DSBlogInfo dsBlogInfo = new DSBlogInfo();

			// Activate Delete request
			Api_DeleteRequest deleteRequest = new Api_DeleteRequest();
			
			deleteRequest.reqOnLineAmount = 3;
			deleteRequest.reqReqID = 1;
			deleteRequest.reqBackupTimeReq = curTime;
			deleteRequest.reqSyncTime = AppSettings.getSyncTime();
			deleteRequest.reqCheckSync = true;
			deleteRequest.reqDescription = DSApiBackupSet.deleteDescription();
			getManager().SendRequest(deleteRequest, Api_DeleteRequest.R_ACTIVATE);
			// A refused activation stops before anything is deleted, and no Complete is sent.
			if (deleteRequest.Response.flags != 0) {
				Log.d("A", "DeleteRequestError:="
						+ deleteRequest.Response.ErrorText);
				AppSettings.addErrLogs(786465,
						deleteRequest.Response.ErrorText);
				
				// For this one status, the local sync state is also marked unsynced.
				if (deleteRequest.Response.status == -1073741703) {
					AppSettings.updateUnsyncStatus();
				}
				
				setStatus(STATUS_6ERR);
				return;
			}
			// From here on, a failure must still send the completion, and the catch blocks do
			// this.
			bStarted = true;

			Api_DeleteRequest deleteRequest1 = new Api_DeleteRequest();
			deleteRequest1.reqType = 3;

			int genNums = 0;
			
			long preDirID = 0;
			// Maps a directory ID to its entries. Hashtable enumeration has no defined order, so
			// directories are processed in no particular order.
			Hashtable<Long, Vector<DeleteData>> hashDir = new Hashtable<Long, Vector<DeleteData>>();
			Vector<DeleteData> dirDetail = new Vector<DeleteData>();

			// group the sorted entries by directory
			for (int i = 0; i < allData.size(); i++) {
				DeleteData dd = allData.elementAt(i);
				long dirID = dd.dirID;

				// Because the input is sorted, a change of dirID means the previous directory is
				// complete. For dirIDs 1, 1, 2, entries 0 and 1 join one vector. Entry 2 stores
				// that vector under 1 and starts a new one, and since it is last it is stored
				// under 2.
				if (i == 0 || preDirID == dirID) {
					dirDetail.add(dd);
				} else {
					hashDir.put(preDirID, dirDetail);
					dirDetail = new Vector<DeleteData>();
					dirDetail.add(dd);
				}
				
				if (i == allData.size() - 1) {
					hashDir.put(dirID, dirDetail);
				}
				
				preDirID = dirID;
				
				// Counts every generation of every entry for the all-or-nothing check.
				for (int j = 0; j < dd.genIDs.length; j++) {
					genNums++;
				}
			}
			
			// delete all directories at once when these are the last files
			if (AppSettings.isLastFiles(genNums)) {
				// No directory or list is set, so the request covers everything. On success, all
				// local directory data is removed.
				Api_DeleteRequest deleteRequest2 = new Api_DeleteRequest();
				deleteRequest2.reqType = 3;
				getManager().SendRequest(deleteRequest2, Api_DeleteRequest.R_REQUEST);
				
				if (deleteRequest2.Response.flags == 0) {
					// delete all data
					AppSettings.deleteDirData();
				} else {
					Log.e("deleteFile", "DeleteRequestError:=" + deleteRequest2.Response.ErrorText);
					AppSettings.addErrLogs(917538, 
							"Delete all directories " + deleteRequest2.reqDirID + " error:" +  deleteRequest2.Response.ErrorText);
				}
			} else {	
				Enumeration<Long> en = hashDir.keys();
				while (en.hasMoreElements()){
					long dirID = en.nextElement();
					Vector<DeleteData> vtrDirDel = hashDir.get(dirID);
	
					int gensNum = 0;
					for (int i = 0; i < vtrDirDel.size(); i++) {
						DeleteData dd = vtrDirDel.elementAt(i);					
						for (int j = 0; j < dd.genIDs.length; j++) {
							gensNum++;
						}
					}
					
					// delete the whole directory when these are its last files
					boolean bLastFilesDir = AppSettings.isLastFiles(dirID, gensNum);
					
					Api_DeleteRequest deleteRequest2 = new Api_DeleteRequest();
					deleteRequest2.reqType = 3;
					deleteRequest2.reqApplID = 1;
					deleteRequest2.reqDirID = dirID;
					
					Vector<DSBlogInfo> vtrGen = new Vector<DSBlogInfo>();
					// When these are the directory's last files, the request names only the
					// directory. Otherwise it lists each file and generation pair.
					if (!bLastFilesDir) {
						for (int i = 0; i < vtrDirDel.size(); i++) {
							DeleteData dd = vtrDirDel.elementAt(i);					
							
							long fileID = dd.fileID;
	
							for (int j = 0; j < dd.genIDs.length; j++) {
								DSApiGeneration gen = new DSApiGeneration();
								gen.genID = dd.genIDs[j];
									
								DeleteRequest_List l = new DeleteRequest_List();
								l.FileID = fileID;
								l.GenID = gen.genID;
								
								// The generation ID goes into BackupType because deleteGenData
								// matches it against the BACKUP_TYPE column. backupFile stores the
								// backup time in seconds in that column.
								DSBlogInfo genInfo = new DSBlogInfo();
								genInfo.FileID = (int) l.FileID;
								genInfo.BackupType = l.GenID;
								vtrGen.add(genInfo);
								
								deleteRequest2.RequestList.add(l);		
							}
						}
					}
	
					getManager().SendRequest(deleteRequest2, Api_DeleteRequest.R_REQUEST);
					
					// Local rows change only after the server has accepted this directory's
					// request.
					if (deleteRequest2.Response.flags == 0) {
						if (!bLastFilesDir)
							deleteGenData(vtrGen);
						else {
							AppSettings.deleteDirData(deleteRequest2.reqDirID);
						}
					} else {
						Log.e("deleteFile", "DeleteRequestError:=" + deleteRequest2.Response.ErrorText);
						AppSettings.addErrLogs(917538, 
								"Delete directory id " + deleteRequest2.reqDirID + " error:" +  deleteRequest2.Response.ErrorText);
					}
				}
			}
			
			// The activation time becomes the new sync time even if some directories failed.
			AppSettings.updateSyncTime(curTime);

			AppSettings.setActivityLogCompletion(allData.size());
			
			AppSettings.addLogs(852002);
			
			// sendComplete disconnects, so no requests follow. The steps after it only update
			// local data and the status.
			sendComplete();
			
			setStoredSize();
			
			String status = AppSettings.STATUS_DELETE_RESULT_SUCCESS;
			// Activity status 1 reports a warning and 2 an error; any other value counts as
			// success.
			if (AppSettings.getActivityLogStatus() == 1)
				status = AppSettings.STATUS_DELETE_RESULT_WARN;
			else if (AppSettings.getActivityLogStatus() == 2)
				status = AppSettings.STATUS_DELETE_RESULT_ERR;
			setStatus(status);
		} catch (SQLException ex) {
			Log.e("DSApi", "delete", ex);
			if (bStarted)
				sendComplete();
			AppSettings.addErrLogs(786466, ex.toString());
			setStatus(STATUS_7ERR);
		} catch (Exception ex) {
			Log.e("DSApi", "delete", ex);
			if (bStarted)
				sendComplete();
			AppSettings.addErrLogs(786466, ex.toString());
			setStatus(STATUS_7ERR);
		}
	}
	
	/**
	 * 
	 * @throws Exception
	 */
	private void setStoredSize() throws Exception {
		// Stores the current stored-size total and logs it in readable form. Errors propagate to
		// deleteFile's handlers.
		try {			
			// get stored data amount 
			float storedSize = AppSettings.getStoredSize();
			AppSettings.updateStoredSize(storedSize);
			String strSize = Utils.getSizeString(storedSize);
			AppSettings.addLogs(852113, strSize);			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * 
	 * @param dirID
	 * @return
	 * @throws SQLException
	 */
	private boolean deleteDirData(int dirID) throws SQLException {
		// Removes one directory's rows from the backup set's tables. The generations of its files
		// go first, through a subquery on the file table, then the files, then the directory. Any
		// helper result other than 1 stops and returns false. SQL errors propagate; other errors
		// are logged.
		boolean bResult = false;
		try {
			String strBDIRTable = "", strFNAMETable = "", strBLOGTable = "";
			String strTableID = "";
			String strSQL = "";
			String strDeleteData = "";

			strTableID = DSApiBackupSet.getTableID();
			strBLOGTable = "BLOG_" + strTableID;
			strFNAMETable = "FNAME_" + strTableID;
			strBDIRTable = "BDIR_" + strTableID;
			
			strSQL = "DELETE FROM " + strBLOGTable + " WHERE FILE_ID IN (SELECT FILE_ID  FROM " + strFNAMETable +
					"  WHERE DIR_ID = " + dirID + ");";
			
			if (AppSettings.execSQL(strSQL) != 1)
				return bResult;
			
			strDeleteData = "DIR_ID = " + dirID;
			
			if (AppSettings.deleteData(strFNAMETable, strDeleteData) != 1)
				return bResult;
			
			if (AppSettings.deleteData(strBDIRTable, strDeleteData) != 1)
				return bResult;

			bResult = true;
		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception ex) {
			Log.e("DSApi", "DB delete error", ex);
		}

		return bResult;
	}

	/**
	 * 
	 * @param vtrGen
	 * @return
	 * @throws SQLException
	 */
	private boolean deleteGenData (Vector<DSBlogInfo> vtrGen) throws SQLException {
		// Removes each generation's BLOG row. When DSApiBackupSet.isLastGen reports the file's
		// last generation, its file-name and delta rows go too. Any helper result other than 1
		// returns false at once and leaves earlier deletions in place.
		try {
			String strBDIRTable = "", strFNAMETable = "", strBLOGTable = "", strDELTATable = "";
			String strTableID = "";
			String strDeleteData = "";

			strTableID = DSApiBackupSet.getTableID();
			strBLOGTable = "BLOG_" + strTableID;
			strFNAMETable = "FNAME_" + strTableID;
			strDELTATable = "DELTA_" + strTableID;			

			for (int i=0; i<vtrGen.size(); i++) {
				DSBlogInfo genInfo = vtrGen.elementAt(i);
				// BackupType carries the generation ID set by deleteFile.
				strDeleteData = "FILE_ID = " + genInfo.FileID + " AND BACKUP_TYPE = " + genInfo.BackupType;
				
				if (AppSettings.deleteData(strBLOGTable, strDeleteData) != 1)
					return false;
				
				if (DSApiBackupSet.isLastGen(genInfo.FileID)) {
					strDeleteData = "FILE_ID = " + genInfo.FileID;				
					
					if(AppSettings.deleteData(strFNAMETable, strDeleteData) != 1)
						return false;
					
					if (AppSettings.deleteData(strDELTATable, strDeleteData) != 1)
						return false;
				}				
			}

		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception ex) {
			Log.e("DSApi", "DB delete error", ex);
			return false;
		}

		return true;
	}
	
	/**
	 * 
	 */
	private void setDeleteName( ) {
		// Rewrites this class's delete texts and the shared result texts in AppSettings to say
		// retention during a backup and delete otherwise. replaceAll with plain words swaps them
		// in both directions, so repeated calls stay consistent. A text already saying retention
		// is unchanged by a second backup-mode call.
		String strDeleteName = "delete";
		if (AppSettings.ACTIVITY_TYPE == AppSettings.ACTIVITY_TYPE_BACKUP) {
			strDeleteName = "retention";			
			
			AppSettings.STATUS_DELETE_RESULT_ERR = AppSettings.STATUS_DELETE_RESULT_ERR.replaceAll("delete", "retention");		
			AppSettings.STATUS_DELETE_RESULT_SUCCESS = AppSettings.STATUS_DELETE_RESULT_SUCCESS.replaceAll("delete", "retention");				
			AppSettings.STATUS_DELETE_RESULT_WARN = AppSettings.STATUS_DELETE_RESULT_WARN.replaceAll("delete", "retention");
		} else {
			AppSettings.STATUS_DELETE_RESULT_ERR = AppSettings.STATUS_DELETE_RESULT_ERR.replaceAll("retention", "delete");		
			AppSettings.STATUS_DELETE_RESULT_SUCCESS = AppSettings.STATUS_DELETE_RESULT_SUCCESS.replaceAll("retention", "delete");				
			AppSettings.STATUS_DELETE_RESULT_WARN = AppSettings.STATUS_DELETE_RESULT_WARN.replaceAll("retention", "delete");
		}
		
		STATUS_7 = strDeleteName + " in progress ...";
		STATUS_7ERR = "fail to " + strDeleteName + " .";
		STATUS_8 = strDeleteName +  " successful!!";
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ds.api.abstractapi.DS_RequestListener#getApiNumber()
	 */
	@Override
	public int[] getApiNumber() {
		// Request function numbers this listener takes from the manager. Each has a branch in
		// onReceiveRequest.
		int[] list = { 330, 480, 222, 214 };
		return list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ds.api.abstractapi.DS_RequestListener#onReceiveRequest(ds.api.abstractapi
	 * .DS_ApiHeader, ds.api.abstractapi.DS_ApiRequest,
	 * ds.api.abstractapi.DS_Communicator)
	 */
	@Override
	public void onReceiveRequest(DS_ApiHeader head, DS_ApiRequest request,
			DS_Communicator connection) {
		// Runs for each request pushed by the server: 480 carries restore or sync file data, 222 a
		// delete list, 214 directory entries and 330 a file queue. Branches that hand data to a
		// waiting operation lock syncObj and call notify only once the waiter's condition is
		// reached. If the waiter's thread sends inside that same lock, this method blocks until
		// wait releases it, so the notify cannot come first.
		try {
			if (request.function == 330) {
				Api_FileQueue fileQueue = new Api_FileQueue();
				fileQueue.Request_Header = head;
				fileQueue.Request = request;
				fileQueue.ReceiveRequest(connection);

				FileQueue_List list = new FileQueue_List();
				// The count comes first on the wire, then that many items. The items are read here
				// but not passed on.
				long size = DS_CommunicationApi.receive_long(connection);
				for (long i = 0; i < size; i++) {
					list = new FileQueue_List();
					list.Receive(connection);
					fileQueue.RequestList.add(list);
				}
			} else if (request.function == 480) {
				// The lock is held for the whole read and parse, so a waiter cannot resume while a
				// packet is half processed.
				synchronized (syncObj) {
					Api_BackupFileW backupFileW = new Api_BackupFileW();
					backupFileW.Request_Header = head;
					backupFileW.Request = request;
					backupFileW.ReceiveRequest(connection);
					try {
						if (bRestoreAction) {
							BackupFileW_List bflist;
							// A cancel logs an error, sets OperateStatus to 1 and wakes the
							// restore, but the packet's items are still read below.
							if (request.operation == Api_BackupFileW.R_CANCEL.Operation) {
								AppSettings.addErrLogs(786450,
										"Restore data canceled");
								AppSettings.OperateStatus = 1;
								syncObj.notify();
							} else if (request.operation == Api_BackupFileW.R_REQUEST.Operation) {
								// A first packet resets the restore processor before its data is
								// parsed.
								RestoreData.initRestore();
							}
							int size = DS_CommunicationApi
									.receive_int(connection);

							for (int i = 0; i < size; i++) {
								bflist = new BackupFileW_List();
								bflist.Receive(connection);
								// The current processor handles each item with the file's IV. The
								// restored byte count in the restore-reason record grows by each
								// item's size.
								RestoreData.parseFileBuffer(bflist.FileBuffer,
										request.operation,
										backupFileW.reqBackupType, cw, CurEncIV);

								backupFileW.RequestList.add(bflist);

								AppSettings.rrInfo.restoreReasonList.StreamSizeRestored += bflist
										.getSize();
							}
							// wake the waiting restore when the last packet arrived
							if (RestoreData.isFinished()) {
								// Only after the whole file has arrived are the reasons saved and
								// restoreFile woken. Earlier packets leave it waiting.
								AppSettings.rrInfo.saveToDB();
								bRestoreAction = false;
								syncObj.notify();
							}
						} else {
							// Sync data, OperationType 4, is parsed into the directory at
							// SyncDirN.
							if (OperationType == 4) {
								int size = DS_CommunicationApi
										.receive_int(connection);
								BackupFileW_List bflist;
								for (int i = 0; i < size; i++) {
									bflist = new BackupFileW_List();
									bflist.Receive(connection);

									SyncData.ParseFileBuffer(SyncDirN,
											bflist.FileBuffer);
									backupFileW.RequestList.add(bflist);
								}
								// last packet of the directory
								if ((backupFileW.reqBackupType & AppSettings.BACKUP_FILE_CLOSE) != 0) {
									// A packet with the close bit is answered with a fresh
									// response under the request's sequence number, for REQUEST or
									// CLOSE operations only. SyncDirN then moves to the next
									// directory.
									backupFileW.Response = new DS_ApiResponse();
									if (backupFileW.Request.operation == Api_BackupFileW.R_REQUEST.Operation) {
										getManager().SendResponse(backupFileW,
												Api_BackupFileW.R_REQUEST,
												backupFileW.Request_Header
														.getSequenceNumber());
									} else if (backupFileW.Request.operation == Api_BackupFileW.R_CLOSE.Operation) {
										getManager().SendResponse(backupFileW,
												Api_BackupFileW.R_CLOSE,
												backupFileW.Request_Header
														.getSequenceNumber());
									}
									SyncDirN++;

								}
								// syncDir wakes once every directory has sent its close packet.
								if (SyncDirN == SyncData.getDirNumbers())
									syncObj.notify();
							}
						}
					} catch (Exception ex) {
						// For a restore, a parse error ends the wait with OperateStatus 1. For a
						// sync, it marks the run as failed and sets an error on the response if
						// one was created. Either way the waiter is woken.
						if (OperationType == 2) {
							AppSettings.addErrLogs(786450, ex.toString());
							AppSettings.OperateStatus = 1;
							bRestoreAction = false;
						} else if (OperationType == 4) {
							if (backupFileW.Response != null) {
								backupFileW.Response.flags = 1;
								backupFileW.Response.status = 1;
								backupFileW.Response.ErrorText = ex.getMessage();
							}
							SyncData.ProcessErrorFlg = true;
							AppSettings.addErrLogs(786482, ex.toString());

						}
						ex.printStackTrace();
						Log.e("DSApi", "receive BackupFileW error:"
								+ ex.toString());
						syncObj.notify();
					}
				}
			} else if (request.function == 222) {
				// A delete list replaces deleteList and wakes whoever waits on syncObj.
				Api_DeleteRequest deleteRequest = new Api_DeleteRequest();
				deleteRequest.Request_Header = head;
				deleteRequest.Request = request;
				deleteList = new Vector<DeleteRequest_List>();

				synchronized (syncObj) {
					deleteRequest.ReceiveRequest(connection);
					long size = DS_CommunicationApi.receive_long(connection);
					DeleteRequest_List list;
					for (int i = 0; i < size; i++) {
						list = new DeleteRequest_List();
						list.Receive(connection);
						deleteList.add(list);
					}
					syncObj.notify();
				}

			} else if (request.function == 214) {
				synchronized (syncObj) {

					// Each batch of directory entries is appended to VtrBackupDirList, which
					// syncDir must have created. Only a batch of type NOT_FOUND wakes syncDir,
					// marking the end.
					backupDir = new Api_BackupDir();
					backupDir.Request_Header = head;
					backupDir.Request = request;
					backupDir.ReceiveRequest(connection);

					int size = DS_CommunicationApi.receive_int(connection);

					for (int i = 0; i < size; i++) {
						backupDirList = new BackupDir_List();
						backupDirList.Receive(connection);
						VtrBackupDirList.add(backupDirList);
					}
					if (backupDir.reqDirType == SYNC_DIR_TYPE_NOT_FOUND) {
						syncObj.notify();
					}
				}
			} else if (request.function == 422) {
				synchronized (syncObj) {
					syncObj.notify();
				}
			}
		} catch (Exception e) {
			// wake any waiting operation on receive errors
			synchronized (syncObj) {
				// Any read error, including a missing VtrBackupDirList, counts as a dead
				// connection. isAlive goes false, the watchdog stops, and the waiter wakes to take
				// its failure path.
				isAlive = false;
				if (aliveCheckThread != null)
					aliveCheckThread.interrupt();
				syncObj.notify();
			}
		}
	}

	/**
	 * Send restore reasons to DS System
	 */
	private void sendRestoreReason() {
		// Sends the unsent restore reasons in batches that keep each request within 32800 size
		// units, then marks them sent. An exception is only logged and leaves them unsent for the
		// next call.
		Api_RestoreReason restoreReason = new Api_RestoreReason();
		Vector<RestoreReason_List> rrList = AppSettings.getUnsentRestoreReasons();
		
		restoreReason.reqBoxID = 0;
		int totalSize = restoreReason.getSize();
		try {
			for (RestoreReason_List rr : rrList) {
				
				// Flushes before an entry would overflow. With a header of H and entries r1, r2
				// and r3, where H+r1+r2 fits but H+r1+r2+r3 does not, the first request carries r1
				// and r2 and r3 starts the next.
				if (rr.getSize() + totalSize > 32800) {
					getManager().SendRequest(restoreReason, Api_RestoreReason.R_UPDATEREASONS);
                    restoreReason.RequestList.clear();
                    totalSize = restoreReason.getSize();
				}
				restoreReason.RequestList.add(rr);
				totalSize += rr.getSize();
			}

			// Final batch, sent even when its list is empty.
			getManager().SendRequest(restoreReason, Api_RestoreReason.R_UPDATEREASONS);
			AppSettings.setRestoreReasonSent();
		}catch (Exception e){
			Log.d("SendRestoreReason", e.toString());
		}
	}

	/**
	 * Send Complete request to DS System
	 */
	public void sendComplete() {
		// Ends an operation. It reports the activity status and sends the unsent event logs packed
		// into Complete requests. It then stops the periodic restore-amount thread, sends the
		// restore amount and quota, and disconnects. Errors are only logged.
		try {
			// Send Activity Status
			Api_ActivityStatus activityStatus = new Api_ActivityStatus();
			activityStatus.reqStatus = AppSettings.getActivityLogStatus();
			getManager().SendRequest(activityStatus, Api_ActivityStatus.R_UPDATE);			

			// Send Complete
			Api_Complete complete = new Api_Complete();
			complete.reqStatus = AppSettings.getActivityLogStatus();
			Vector<DSEventLog> logs = AppSettings.getUnsendEventLogs();
			// Number of entries in the current buffer, written to its first two bytes before each
			// send.
			short count = 0;
			Complete_List l = (Complete_List) complete.getNewListItem();
			// Each entry takes 26 bytes plus its text: time, type, category, error and extra
			// value, then a two-byte NUL string and its length, the text and its length, and the
			// system ID. A text of "ab" gives 26 + 4 = 30 bytes.
			l.FileBuffer = new byte[32800];
			ByteBuffer buf = ByteBuffer.wrap(l.FileBuffer);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			buf.putShort(count);
			for (DSEventLog log : logs) {
				// When the next entry would not fit within the list item's size, the full buffer
				// is sent and a new one is started with a zero count.
				if (buf.position() + log.getSize() > l.getSize()) {
					buf.putShort(0, count);
					complete.RequestList.add(l);
					getManager().SendRequest(complete, Api_Complete.R_REQUEST);
					complete.RequestList.clear();
					l = (Complete_List) complete.getNewListItem();
					l.FileBuffer = new byte[32800];
					buf = ByteBuffer.wrap(l.FileBuffer);
					buf.order(ByteOrder.LITTLE_ENDIAN);
					count = 0;
					buf.putShort(count);
				}
				// Event time in whole seconds since the epoch.
				buf.putInt((int) (log.EVTime.getTime() / 1000));
				buf.putShort(log.Type);
				buf.putShort(log.Category);
				buf.putInt(log.Error);
				buf.putInt(log.EXLong);
				buf.putShort((short) "\0".getBytes(DS_CHARSET).length);
				buf.put("\0".getBytes(DS_CHARSET));
				byte[] unicodeEXText = (log.EXText).getBytes(DS_CHARSET);
				buf.putShort((short) unicodeEXText.length);
				buf.put(unicodeEXText);
				buf.putInt(log.SystemId);
				count++;
			}
			// An empty last buffer is not attached, but the request below still goes out, so one
			// Complete request is sent even with no logs.
			if (count > 0) {
				buf.putShort(0, count);
				complete.RequestList.add(l);
			}			
			getManager().SendRequest(complete, Api_Complete.R_REQUEST);
			// Recorded only after the final send has returned.
			AppSettings.updateConfigInfoByName("LAST_EVENT_SENT", AppSettings.dateFormat.format(new Date()));
			
			// Stops the restore-amount thread before the session closes. sendRestoreAmount below
			// reports whatever amount remains.
			if (threadSendRestoreAmount != null) {
				threadSendRestoreAmount.interrupt();
				threadSendRestoreAmount = null;
			}
			
			// send restore amount
			sendRestoreAmount();
			
			// get client quota
			getClientQuota();
			
			// Disconnects, so this is the last network call of the operation.
			getManager().Disconnect();
			Log.d("D", "Operation Completed");
		} catch (Exception ex) {
			Log.e("DSApi", "SendComplete error: "
					+ (ex.getCause() != null ? ex.getCause() : ex).getLocalizedMessage());
		}
	}

	/**
	 * Backup file according to the data from database
	 */
	public int backupFile(Vector<BackupData> allData) {
		// Expands each requested data type into files and skips those unchanged since the last
		// backup. It then starts a backup on the server and sends the remaining files one by one.
		// Returns 0 on success and 1 when the backup finished with errors. Returns -1 on failure,
		// on empty input or on an exception, and -2 when the server refused the start.
		setStatus(STATUS_2);
		
		boolean bStarted = false;
		boolean bBackup = false;
		int iRtn = 0;
		try {
			int filesNum = 0;
			int sameFiles = 0;
			
			// Set from the number of requested types, not from the files they expand into.
			AppSettings.setActivityLogFiles(allData.size());
			
			// An empty list returns -1 without contacting the server.
			if (allData.size() != 0) {
				DSBlogInfo dsBlogInfo = new DSBlogInfo();
				// Highest file ID in the local records. New files get consecutive IDs from here
				// within this call: after 41, two new files get 42 and 43.
				int maxFileID = AppSettings.getMaxFileID();

				String strDirName = "";
				BackupData detailBackupData = new BackupData();

				Vector<BackupData> vtrAllBackupData = new Vector<BackupData>();
				
				for (int i = 0; i < allData.size(); i++) {
					Vector <BackupData> vtrDetailBackupData = new Vector <BackupData>();
					BackupData backupData = allData.elementAt(i);
					
					switch (backupData.type) {
					// The type number selects the source of each group. The fixed-file types go
					// through addBackupItem with their server directory, while types 9, 10, 13, 7
					// and 8 list files found on the device.
					case 1:						
						String[] filesName = new BrowserData().getDataFilesName();
						addBackupItem(backupData, filesName,
								"Android\\Backup\\bookmarks\\",
								vtrDetailBackupData);
						break;
					case 3:
						filesName = new ContactsData().getDataFilesName();
						addBackupItem(backupData, filesName,
								"Android\\Backup\\contacts\\",
								vtrDetailBackupData);
						break;
					case 14:
						CalendarData calendarData = new CalendarData();
						filesName = new String [1];
						filesName[0] = calendarData.getDataFilename();
						addBackupItem(backupData, filesName,
								"Android\\Backup\\calendar\\",
								vtrDetailBackupData);
						break;
					case 4:
						filesName = new PlaylistData().getDataFilesName();
						addBackupItem(backupData, filesName,
								"Android\\Backup\\musicplaylist\\",
								vtrDetailBackupData);
						break;
					case 12:
						filesName = backupData.fileNames;
						addBackupItem(backupData, filesName,
								"Android\\Backup\\mms\\",
								vtrDetailBackupData);
						break;
					case 9:
						UserAppsData userAppsData = new UserAppsData();
						Vector<AppPackage> appPackages =  userAppsData.getAppFilesInfo(cw);
						// One item per installed app. Signatures supplied by the caller are
						// matched by position, and the stored file name keeps only the part after
						// the last slash.
						for (int j=0; j<appPackages.size(); j++) {
							AppPackage ap = appPackages.elementAt(j);
							
							detailBackupData = new BackupData();
							detailBackupData.type = backupData.type;
							detailBackupData.localFilePath = ap.apkPath;
							detailBackupData.fileName = userAppsData.getDataFilename(ap.packageName);
							detailBackupData.packageName = ap.packageName;
							String[] strPathSplit =  detailBackupData.fileName.split("/");
							if (strPathSplit.length > 0)
								detailBackupData.fileName = strPathSplit[strPathSplit.length - 1];							
							
							if (backupData.signatures.size() > j)
								detailBackupData.signature = backupData.signatures.get(j);
							
							detailBackupData.dirName = "Android\\Backup\\apps\\";
							detailBackupData.packageName = ap.packageName;
							
							vtrDetailBackupData.add(detailBackupData);
						}
						break;
					case 13:
					case 10:
						// Music and SD-card files share one path. Each file becomes an item whose
						// server directory is built from the parent name and the file's path.
						Set<String> filesSet = new HashSet<String>();
						
						String parentDirName = "";
						if (backupData.type == 13) {
							parentDirName = "music";
							filesSet = new MusicFilesData().getFilesToBackup();
						} else if (backupData.type == 10) {
							parentDirName = "sdcard";
							filesSet = new SDCardFilesData().getFilesToBackup();
						}
						
						Iterator <String> iter = filesSet.iterator();
						int j= 0;
						while (iter.hasNext()) {
							String pathName = iter.next();
							detailBackupData = new BackupData();
							detailBackupData.type = backupData.type;
							detailBackupData.fileName = Utils.getFileNameFromPath(pathName);
							detailBackupData.localFilePath = pathName;
							
							if (backupData.signatures.size() > j)
								detailBackupData.signature = backupData.signatures.get(j);
							
							j++;
							detailBackupData.dirName = Utils.getDirName(parentDirName,
									pathName);

							vtrDetailBackupData.add(detailBackupData);
						}
						
						break;
					case 7:
						vtrDetailBackupData = AppSettings.getImagesFileInfo(cw);
						break;
					case 8:
						vtrDetailBackupData = AppSettings.getVideosFileInfo(cw);
						break;
					case 15:
						launcherData data = new launcherData();
						filesName = new String [1];
						filesName[0] = data.getDataFilename();
						addBackupItem(backupData, filesName,
								"Android\\Backup\\launcher\\",
								vtrDetailBackupData);
						break;
					// Any other type uses one data file and the directory listed for it in
					// DSApiBackupSet.DIR_NAMES.
					default:
						filesName = new String [1];
						filesName[0] = Utils.getDataFileName(backupData.type);	
						addBackupItem(backupData, filesName,
								DSApiBackupSet.DIR_NAMES[backupData.type],
								vtrDetailBackupData);
						break;
					}
					
					// has files to be backuped
					bBackup = true;
					
					// Decides for each file whether to send it, and assigns its IDs.
					for (int j=0; j<vtrDetailBackupData.size(); j++) {
						detailBackupData = vtrDetailBackupData.elementAt(j);
						String fileName = detailBackupData.fileName;
						
						String dirName = detailBackupData.dirName;

						// get or create file ID
						DSFileInfo fileInfo = AppSettings.getFileInfoByName(
								dirName, fileName);
						// A file or directory ID of 0 means there is no local record yet.
						int fileID = fileInfo.FileID;
						long dirID = fileInfo.DirID;

						filesNum++;
						
						// Device-file types get a signature computed from the local file now. That
						// signature decides below whether a known file has changed.
						if (detailBackupData.type == 7
								|| detailBackupData.type == 8
								|| detailBackupData.type == 13
								|| detailBackupData.type == 10
								|| detailBackupData.type == 9) {
							detailBackupData.signature = Utils.getFileSignature(detailBackupData.localFilePath);
						}
						
						// A new file gets the next ID and a fresh IV; a known file keeps its
						// stored IV.
						if (fileID == 0) {
							fileID = maxFileID + 1;
							detailBackupData.encIV = generateIV();
							maxFileID = fileID;
							
						} else {
							detailBackupData.encIV = fileInfo.EncIV;
							// Device files are skipped when the fresh signature equals the stored
							// one. Other types are skipped when addBackupItem marked their whole
							// group unchanged.
							if (detailBackupData.type == 7 
									|| detailBackupData.type == 8
									|| detailBackupData.type == 13
									|| detailBackupData.type == 10
									|| detailBackupData.type == 9) {
								byte[] sigDB = AppSettings.getFileSignature(detailBackupData.dirName, detailBackupData.fileName);
								if (detailBackupData.signature != null && Arrays.equals(sigDB, detailBackupData.signature)) {
									sameFiles++;
									continue;
								}
							} else {
								if (detailBackupData.isExist) {
									sameFiles++;
									continue;
								}
							}
						}
	
						// A new directory gets the next ID, and its record is inserted right away.
						if (dirID == 0) {
							dirID = AppSettings.getMaxDirID() + 1;						
							AppSettings.insertBDIRData(dirID, dirName);
						}
						detailBackupData.fileID = fileID;
						detailBackupData.dirID = dirID;
						detailBackupData.compType = AppSettings.getCompressType(detailBackupData.type);
										
						vtrAllBackupData.add(detailBackupData);
					}
					vtrDetailBackupData.clear();
				}

				// request backup		
				// Current time truncated to whole seconds
		  		long timeSecond = Calendar.getInstance().getTimeInMillis() / 1000;
				// Truncated to whole seconds, so the Date sent as the last backup and the seconds
				// value later stored as BackupType agree exactly.
				Date curTime = new Date(timeSecond * 1000);				
	  		
				Api_StartBackup startBackup = new Api_StartBackup();
				startBackup.reqReqID = 1;
				startBackup.reqBackupType = 0x1F;
				
				startBackup.reqDescription = DSApiBackupSet.description();
				startBackup.reqLastBackup = curTime;
				startBackup.reqVersion = 50024L;
				startBackup.reqConnectType = 65535;
				startBackup.reqServerType = 8687623L;
				startBackup.reqVerMajor = 5L;
				startBackup.reqVerMinor = 2L;
				startBackup.reqNetProvider = "DS-Client Computer";
				
				// A first backup sends no size cookie and uses the current time as the sync time.
				// Later backups send the stored cookie and sync time, with an extra flag.
				if (DSApiBackupSet.isFirstTimeBackup()) {
					startBackup.reqExtraFlag = 0;
					startBackup.reqSizeCookie = "";
					startBackup.reqSyncTime = curTime;
				} else {
					startBackup.reqExtraFlag = 8L;
					startBackup.reqSizeCookie = AppSettings.getSizeCookie();
					startBackup.reqSyncTime = AppSettings.getSyncTime();
				}

				getManager().SendRequest(startBackup, Api_StartBackup.R_REQUEST);				
				
				if (startBackup.Response.flags != 0) {
					Log.d("A", "BackupRequestError:="
							+ startBackup.Response.ErrorText);
					// For this status, the local data is marked unsynced.
					if (startBackup.Response.status == -1073741703) {
						AppSettings.updateUnsyncStatus();
					}
					
					AppSettings.addErrLogs(786433,
							startBackup.Response.ErrorText);
					setStatus(STATUS_2ERR);
					// Returned before bStarted is set, so no Complete is sent for a refused start.
					return -2;
				}
				bStarted = true;
				int preType = -1;
				for (int i = 0; i < vtrAllBackupData.size(); i++) {
					BackupData backupData = vtrAllBackupData.elementAt(i);
					// The status text changes only when the data type differs from the previous
					// item's.
					if (preType != backupData.type) {
						String strMsg = "starting backup " + AppSettings.DATATYPE_NAMES[backupData.type] + " ...";
						setStatus(strMsg);
					}
					
					dsBlogInfo = backupFile(backupData, startBackup);					
					// A failed file stops the loop and skips the sync-time and size-cookie
					// updates. The logs and the Complete still go out.
					if (dsBlogInfo == null) {
						bBackup = false;
						break;
					} else {
						AppSettings.setActivityLogCompletion(i+1);
						AppSettings.AddActivityLogTranmit(dsBlogInfo.StreamSize);
					}
					
					preType = backupData.type;
				}
				
				if (bBackup) {
					// update last backup time
					AppSettings.updateSyncStatus(startBackup.reqLastBackup);

					// update Size Cookie
					updateSizeCookie(1);
				}
				
				AppSettings.addLogs(851970);
				// The summary log gets the files considered, the current stored size and the
				// unchanged files skipped.
				String [] strArgs = {filesNum +"", getStoredSize(), sameFiles + ""};
				AppSettings.addLogs(852112, strArgs);

				sendComplete();

				String status = "backup data successful!!";
				if (AppSettings.getActivityLogStatus() == 1) {
					status = "backup data finished with errors.";
					iRtn = 1;
				} else if (AppSettings.getActivityLogStatus() == 2) {
					status = "backup failed.";
					iRtn = -1;
				}

				setStatus(status);
				
				System.gc();
			} else {
				Log.d("D", "There is no data to be backup");
				iRtn = -1;
			}
		} catch (SQLException ex) {
			Log.e("DSApi", "backup SQL error", ex);

			AppSettings.addErrLogs(786434, ex.toString());
			if (bStarted)
				sendComplete();
			setStatus(STATUS_3ERR);
			iRtn = -1;
		} catch (Exception ex) {
			Log.e("DSApi", "backup error", ex);
			AppSettings.addErrLogs(786434, ex.toString());
			if (bStarted)
				sendComplete();
			setStatus(STATUS_3ERR);
			iRtn = -1;
		}
		
		return iRtn;
	}

	/**
	 * 
	 * @param backupData
	 * @param filesName
	 * @param serverParentDirName
	 * @param vtrDetailBackupData
	 */
	private void addBackupItem (BackupData backupData, String[] filesName, String serverParentDirName, Vector<BackupData> vtrDetailBackupData) {
		// Turns a fixed list of data-file names into backup items under one server directory. The
		// first pass decides for the whole group: it counts as unchanged only if every file has a
		// supplied, non-null signature equal to the stored one. The second pass builds the items
		// from the app's files directory. So if one of two contact files changed, both are sent.
		boolean bIsExist = true;
		for (int j=0; j<filesName.length; j++) {
			BackupData detailBackupData = new BackupData();
			detailBackupData.fileName = filesName[j];
			detailBackupData.dirName = serverParentDirName;
			// A missing signature at this position marks the group as changed.
			if (backupData.signatures.size() <= j) {
				bIsExist = false;
				continue;
			}
			byte[] sigDB = AppSettings.getFileSignature(detailBackupData.dirName, detailBackupData.fileName);
			detailBackupData.signature = backupData.signatures.get(j);
			if (detailBackupData.signature != null) {
				if (!Arrays.equals(sigDB, detailBackupData.signature)) {
					bIsExist = false;
				}
			} else {
				bIsExist = false;
			}
		}
		
		for (int j=0; j<filesName.length; j++) {
			BackupData detailBackupData = new BackupData();
			detailBackupData.type = backupData.type;
			detailBackupData.fileName = filesName[j];
			detailBackupData.localFilePath = cw.getFilesDir() + "/" + detailBackupData.fileName;
			detailBackupData.dirName = serverParentDirName;
			// isExist is set only where a signature was supplied; items without one keep the
			// default.
			if (backupData.signatures.size() > j) {
				detailBackupData.signature = backupData.signatures.get(j);
				if (bIsExist)
					detailBackupData.isExist = true;
				else
					detailBackupData.isExist = false;
			}
			vtrDetailBackupData.add(detailBackupData);
		}
	}
	
	/**
	 * 
	 * @return
	 * @throws Exception
	 */
	private String getStoredSize() throws Exception {
		// Same as setStoredSize, but returns the formatted size instead of logging it.
		String strSize = "";
		try {	
			// get stored data amount 
			float storedSize = AppSettings.getStoredSize();
			AppSettings.updateStoredSize(storedSize);

			strSize = Utils.getSizeString(storedSize);
		} catch (Exception ex) {
			throw ex;
		}
		
		return strSize;
	}
	
	/**
	 * Backup file
	 * 
	 * @param backupData
	 * @param startBackup
	 */
	public DSBlogInfo backupFile(BackupData backupData, Api_StartBackup startBackup) {
		// Sends one file. When the server accepts it, the file's directory, generation and delta
		// records are written locally. Returns the generation record, or null when the server
		// reports a non-zero status or anything throws; both cases mark the local data unsynced.
		DSBlogInfo dsBlogInfo = null;

		try {
			Date backupTime = startBackup.reqLastBackup;
			long timeSecond = backupTime.getTime() / 1000;
			// The backup start time, in seconds and as a Date, is stamped on every file of this
			// backup.
			backupData.backupTime = timeSecond;
			backupData.backupDate = backupTime;
			
			Api_BackupFileW backupFileW = new Api_BackupFileW();
			backupFileW.reqDirName = backupData.dirName;
			backupFileW.reqDirID = backupData.dirID;
			backupFileW.reqSetID = 1;
			backupFileW.reqBackupType = 40L;
			// Announces the directory first with backup type 40. The type is then reset, so the
			// file request starts from 0, plus the new-backup bit when this is the first backup.
			getManager().SendRequest(backupFileW, Api_BackupFileW.R_REQUESTDIR, false);
			backupFileW.reqBackupType = 0;
			
			if (DSApiBackupSet.isFirstTimeBackup())
				backupFileW.reqBackupType |= AppSettings.BACKUP_FILE_NEW;

			DSCipher dsCipher = new DSCipher();
			DSDeltaInfo deltaInfo = new DSDeltaInfo();
			ProcessBackupData processBackup = new ProcessBackupData();
			// backupFileW.Response and reqStreamSize, read below, are taken from backupFileW after
			// this call.
			processBackup.backup(backupData, deltaInfo, backupFileW, dsCipher, getManager(), cw);
			
			if (backupFileW.Response.status == 0) {
				dsBlogInfo = new DSBlogInfo();
				dsBlogInfo.FileID = backupData.fileID;
				dsBlogInfo.FileAttr = 32;
				dsBlogInfo.WriteTime = new Date (backupData.writeTime);
				dsBlogInfo.FileSize = backupFileW.reqStreamSize;
				// The generation is identified by the backup start time in seconds. deleteFile
				// later sends this same value as a generation ID.
				dsBlogInfo.BackupType = (int)(startBackup.reqLastBackup.getTime() / 1000);
				dsBlogInfo.BackupTime = startBackup.reqLastBackup;
				dsBlogInfo.StreamSize = backupFileW.reqStreamSize;
				dsBlogInfo.BackupOptions = 8192;
	    		dsBlogInfo.GmtTime = dsBlogInfo.BackupType;
	    		dsBlogInfo.FileName = backupData.fileName;
	    		dsBlogInfo.EncIV = new byte[AppSettings.IV_LENGTH];
				dsBlogInfo.DirID = backupData.dirID;
				dsBlogInfo.DirName = backupData.dirName;
				dsBlogInfo.DataSignature = backupData.signature;
				
		    	// Device-file ACL data loses its first 24 bytes, and data of 24 bytes or less
		    	// leaves AclData unset. Other types keep the ACL data whole.
		    	if (backupData.type == 7 || backupData.type == 8 
						|| backupData.type == 9 || backupData.type == 13
						|| backupData.type == 10) {
		    		// skip the 24-byte header of the ACL data
		    		if (backupData.aclData != null && backupData.aclData.length > 24) {
		    			dsBlogInfo.AclData = new byte[backupData.aclData.length - 24];
		    			System.arraycopy(backupData.aclData, 24, dsBlogInfo.AclData, 0, dsBlogInfo.AclData.length);
		        	}
		    	} else {
		    		if (backupData.aclData != null)
		    			dsBlogInfo.AclData = backupData.aclData;
		    	}
		    	
				// encIV must not be longer than IV_LENGTH, or the copy throws.
				System.arraycopy(backupData.encIV, 0, dsBlogInfo.EncIV, 0, backupData.encIV.length);
				
				updateBackupData(dsBlogInfo, startBackup.reqLastBackup, deltaInfo);
			} else {
				Log.d("D", "Backup File Request Error.");
				dsBlogInfo = null;
				AppSettings.updateUnsyncStatus();
				AppSettings.addErrLogs(786434,
						backupFileW.Response.ErrorText);
				setStatus(STATUS_3ERR);		
			}	
		} catch (SQLException ex) {
			Log.e("DSApi", "backup SQL error", ex);

			AppSettings.updateUnsyncStatus();
			AppSettings.addErrLogs(786434, ex.toString());
			setStatus(STATUS_3ERR);				
		} catch (Exception ex) {
			Log.e("DSApi", "backup", ex);
			AppSettings.updateUnsyncStatus();
			AppSettings.addErrLogs(786434, ex.toString());

			setStatus(STATUS_3ERR);	
		}
		
		return dsBlogInfo;
	}
	
	/**
	 * 
	 * @param dsBlogInfo
	 * @throws SQLException
	 * @throws Exception
	 */
	private void updateBackupData (DSBlogInfo dsBlogInfo, Date backupTime, DSDeltaInfo deltaInfo) throws SQLException, Exception {
		// Writes the directory record, then the generation, then the delta record when one is
		// present. Exceptions pass to the caller, which turns them into a null result.
		try {
			// update BDIR data			
			AppSettings.updateBackupSetDirData(backupTime, dsBlogInfo.DirID, dsBlogInfo.DirName);

			// update BLOG data
			AppSettings.updateBackupFileGenData(dsBlogInfo); 
			
			// update DELTA data
			if (deltaInfo != null)
				AppSettings.updateDeltaInfo(deltaInfo);
		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * 
	 * @param reqID
	 * @throws SQLException
	 * @throws Exception
	 */
	private void updateSizeCookie(int reqID) throws SQLException, Exception {	
		// Fetches the size cookie after a backup or sync and stores it in BACKUP_SET for the given
		// request ID. It then appends a generation carrying the cookie to
		// DSApiBackupSet.generations.
		try {
			String strData, strCondition;
			String strSizeCookie = "";

			Api_BackupSizeCookie backupSizeCookie = new Api_BackupSizeCookie();
			backupSizeCookie.reqReqID = 1;
			getManager().SendRequest(backupSizeCookie, Api_BackupSizeCookie.R_REQUEST, true);
			strSizeCookie = backupSizeCookie.respSizeCookie;

			// Doubling single quotes keeps the cookie a valid SQL string literal. A null cookie is
			// stored as the text null.
			strData = "SYS_COOKIE = '"
					+ (strSizeCookie == null ? null : strSizeCookie.replace("'", "''")) + "'";
			strCondition = " REQ_ID =" + reqID;
			AppSettings.updateData("BACKUP_SET", strData, strCondition);

			// update cookie in DSApiBackupSet object
			DSApiGeneration newGen = new DSApiGeneration();
			newGen.id = DSApiBackupSet.getSyncTime(false);
			newGen.sizeCookie = strSizeCookie;
			DSApiBackupSet.generations.add(newGen);
		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception ex) {
			throw ex;
		}
	}	
	
	/**
	 * Restore file according to the database record list: allData
	 * 
	 * @param allData
	 * @return
	 */
	public boolean restoreFile(Vector<BackupData> allData) {
		// Restores the given generations one file at a time, while a restore-reason record tracks
		// progress in the local store. For each file the request is sent, then this thread waits
		// on syncObj. It resumes when onReceiveRequest has written the whole file or the watchdog
		// finds the connection dead, and a dead connection ends the restore with false at once.
		// Files already present with a matching signature are skipped and counted.
		setStatus(STATUS_4);
		boolean bResult = false;
		boolean bStarted = false;
		try {
			AppSettings.setActivityLogFiles(allData.size());
			AppSettings.rrInfo.restoreReasonList.ActivityID = systemId;
			AppSettings.rrInfo.restoreReasonList.ReqID = 1;
			// License type 2 when the server reports a restore license, otherwise 1.
			AppSettings.rrInfo.restoreReasonList.LicenseType = this.checkRestoreLicense() ? 2 : 1;
			AppSettings.rrInfo.restoreReasonList.Status = RestoreReasonInfo.REASON_STATE_IN_PROGRESS;
			AppSettings.rrInfo.saveToDB();
			
			DSFileInfo fileInfo;

  		Api_RestoreRequest restoreRequest = new Api_RestoreRequest();
			restoreRequest.reqReqID = 1;
			restoreRequest.reqDescription = DSApiBackupSet.description();
			restoreRequest.reqSyncTime = AppSettings.getSyncTime();
			restoreRequest.reqApplID = 1;
			restoreRequest.reqUserName = "root";
			restoreRequest.reqCheckSync = true;
			
			getManager().SendRequest(restoreRequest,
					Api_RestoreRequest.R_ACTIVATE);
			// A refused activation marks the reason record interrupted and returns false before
			// any file is requested.
			if (restoreRequest.Response.flags != 0) {
				AppSettings.rrInfo.restoreReasonList.Error += 1;
				AppSettings.rrInfo.restoreReasonList.Status = RestoreReasonInfo.REASON_STATE_INTERRUPTED;
				AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
				AppSettings.rrInfo.saveToDB();
				
				Log.d("C", "RestoreRequestError:="
						+ restoreRequest.Response.ErrorText);
				AppSettings.addErrLogs(786449,
						restoreRequest.Response.ErrorText);
				if (restoreRequest.Response.status == -1073741703) {
					AppSettings.updateUnsyncStatus();
				}
				setStatus(STATUS_4ERR);
				
				// Cleared on every exit path, so a later restore starts a new record.
				AppSettings.rrInfo = null;
				return bResult;
			}

			bStarted = true;
			// Started before files are requested, so restored amounts are reported while the
			// restore runs.
			startTreadToSendRestoreAmount();
			
			Api_RestoreReqFiles restoreReqFiles = new Api_RestoreReqFiles();
			restoreReqFiles.reqReqID = 1;
			restoreReqFiles.reqApplID = 1;
			
			// from time 0
			Date fromTime = new Date (0);
			restoreReqFiles.reqFromTime = fromTime;
			
			// backup time 0
	  		Date backupTimeReq = new Date();
			backupTimeReq.setTime(0);
			restoreReqFiles.reqBackupTimeReq = backupTimeReq;
  		// Tells onReceiveRequest how to report a parse error. Pushed data itself is routed by
  		// bRestoreAction.
  		OperationType = 2;

			int sameFiles = 0;
			BackupData bd = new BackupData();
			for (int i = 0; i < allData.size(); i++) {
				bd = allData.elementAt(i);
				
				// Picks the processor by data type. Types 3 and 12 look up the file without a
				// generation ID.
				switch (bd.type) {
				case 7:
					fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
					RestoreData = new ProcessImageRestoreData(fileInfo);
					
					// Images and videos already on the device with the stored signature are
					// skipped before anything is requested.
					if (new File(RestoreData.curFileInfo.FilePath).exists()) {
						byte[] signature = Utils.getFileSignature(RestoreData.curFileInfo.FilePath);
						if (Arrays.equals(signature, fileInfo.Signature)) {
							sameFiles++;
							continue;
						}
					}
					break;
				case 8:
					fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
					RestoreData = new ProcessVideoRestoreData(fileInfo);
					if (new File(RestoreData.curFileInfo.FilePath).exists()) {
						byte[] signature = Utils.getFileSignature(RestoreData.curFileInfo.FilePath);
						if (Arrays.equals(signature, fileInfo.Signature)) {
							sameFiles++;
							continue;
						}
					}
					break;
				case 3:
				case 12:
					fileInfo = AppSettings.getFilesInfo(bd.fileID);
					RestoreData = new ProcessRestoreData(fileInfo);
					break;
				case 13:
					fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
					RestoreData = new ProcessMusicRestoreData(fileInfo);
					break;
				case 10:
					fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
					RestoreData = new ProcessSDCardFileRestoreData(fileInfo);
					break;
				case 9:
					fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
					RestoreData = new ProcessUserAppsRestoreData(fileInfo, cw);
					break;
				default:
					fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
					RestoreData = new ProcessRestoreData(fileInfo);
					break;
				}

				
				// The same skip for SD-card files, apps and music, but guarded against a null path
				// and recorded in allData as isExist.
				if (bd.type == 10
						|| bd.type == 9
						|| bd.type == 13) {
					
					if (RestoreData.curFileInfo.FilePath != null) {
						File tmpFile = new File(RestoreData.curFileInfo.FilePath);
						if (tmpFile.exists()) {
					   		byte[] signature = Utils.getFileSignature(RestoreData.curFileInfo.FilePath);
							if (Arrays.equals(signature, fileInfo.Signature)) {
								bd.isExist = true;
								allData.setElementAt(bd, i);
								sameFiles++;
								continue;
							}
						}
					}		
				}
				
				// The request names the file's directory, and below, the file and its generation.
				// Entries with file ID 0 or generation 0 are skipped.
				restoreReqFiles.reqDirName = fileInfo.DirName;
				restoreReqFiles.reqDirIDReq = fileInfo.DirID;
				RestoreReqFiles_List list = new RestoreReqFiles_List();
				list.DiskEndNum = 0;
				list.DiskID = 0;
				list.FileID = fileInfo.FileID;

				if (list.FileID == 0) {
					Log.d("A", "There is no file to be restored,dataType"
							+ bd.type);
					continue;
				} else {
					bd.fileID = (int) list.FileID;
					bd.encIV = fileInfo.EncIV;
				
				}
				list.BackupType = bd.genID;

				if (list.BackupType == 0) {
					Log.d("A", "There is no generation to be restored");
					continue;
				}

				// Only this one entry is in the list during the send. It is removed after the file
				// has arrived, so each request asks for one file.
				restoreReqFiles.RequestList.add(list);
				DS_Pending_Msg_List msgList;
				// A fresh monitor per file. onReceiveRequest locks whatever syncObj holds when
				// data arrives, which is this object from here on.
				syncObj = new Object();
				synchronized (syncObj) {
					fileBuffer = null;
					// Set under the lock before sending, so the first pushed packet already sees
					// restore mode and the file's IV.
					bRestoreAction = true;
					CurEncIV = bd.encIV;
					
					// The reply is not awaited and the pending entry is removed. The file data
					// arrives through onReceiveRequest.
					msgList = getManager().SendRequest(restoreReqFiles, Api_RestoreReqFiles.R_ADD, false);
					getManager().removePending(msgList);

					// Started before the wait, so a dead connection still wakes this thread after
					// ten inactive checks.
					startAliveCheck();
					
					// wait until onReceiveRequest has received the file or the connection died
					syncObj.wait();
					
					// isAlive false means the watchdog or a read error woke this thread, not a
					// finished file. Otherwise the watchdog is stopped.
					if (!isAlive) {
						AppSettings.updateUnsyncStatus();
						setStatus(STATUS_4ERR);
						AppSettings.addErrLogs(786568, "");
						AppSettings.rrInfo.restoreReasonList.Error += 1;
						AppSettings.rrInfo.restoreReasonList.Status = RestoreReasonInfo.REASON_STATE_INTERRUPTED;
						AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
						AppSettings.rrInfo.saveToDB();
						
						AppSettings.rrInfo = null;
						if (threadSendRestoreAmount != null) {
							threadSendRestoreAmount.interrupt();
							threadSendRestoreAmount = null;
						}
						return bResult;
					} else 
						aliveCheckThread.interrupt();
				}				

				restoreReqFiles.RequestList.remove(list);
				bd.compType = RestoreData.getCompressType();
				bd.aclVersion = RestoreData.aclHandler.getVersion();
				
				AppSettings.setActivityLogCompletion(i+1);

				// Counts the file as restored, with the size recorded for it.
				AppSettings.rrInfo.restoreReasonList.ProtNumRestored += 1;
				AppSettings.rrInfo.restoreReasonList.ProtSizeRestored += bd.fileSize;
				AppSettings.rrInfo.saveToDB();
			}
			
			// The summary log gets the number of requested files and the number skipped as already
			// present.
			String [] strArgs = { allData.size() + "", sameFiles + ""};

			AppSettings.addLogs(851987, strArgs);		
			AppSettings.addLogs(851986);		

			AppSettings.rrInfo.restoreReasonList.Status = RestoreReasonInfo.REASON_STATE_COMPLETE;
			AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
			AppSettings.rrInfo.saveToDB();
			
			// Reasons are sent before sendComplete because sendComplete disconnects.
			sendRestoreReason();
			sendComplete();
			setStatus(STATUS_5);

			// Back to idle, so later pushed data is not treated as restore data.
			OperationType = 0;
			bRestoreAction = false;
			bResult = true;
			AppSettings.rrInfo = null;
		} catch (SQLException sqle) {
  		Log.e("DSApi", "restore SQL", sqle);
  		AppSettings.addErrLogs(786450, sqle.toString());

  		AppSettings.rrInfo.restoreReasonList.Error += 1;
				AppSettings.rrInfo.restoreReasonList.Status = RestoreReasonInfo.REASON_STATE_INTERRUPTED;
				AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
				AppSettings.rrInfo.saveToDB();
				
				if (bStarted) {
					sendRestoreReason();
					sendComplete();
				}
				setStatus(STATUS_5ERR);
				AppSettings.rrInfo = null;			
		} catch (Exception ex) {
			Log.e("DSApi", "restore", ex);
			AppSettings.addErrLogs(786450, ex.toString());
			
			AppSettings.rrInfo.restoreReasonList.Error += 1;
			AppSettings.rrInfo.restoreReasonList.Status = RestoreReasonInfo.REASON_STATE_INTERRUPTED;
			AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
			AppSettings.rrInfo.saveToDB();
			
			if (bStarted) {
				sendRestoreReason();
				sendComplete();
			}
			setStatus(STATUS_5ERR);
			
			AppSettings.rrInfo = null;
		}
		
		return bResult;
	}

	/**
	 * Sync remote files to the local phone
	 */
	public void syncDir() {
		// Brings the local records in line with the server in up to three steps. It asks for the
		// sync time, fetches the directory list and, when directories need updating, receives
		// their file data. The two fetches wait on syncObj for onReceiveRequest, guarded by the
		// watchdog. Afterwards the sync time and size cookie are stored and the operation is
		// completed.
		setStatus(STATUS_11);				
		boolean bStarted = false;
		try {

			Api_SyncDir syncDirRequest = new Api_SyncDir();
			
			int dirNum = 0;
			
			SyncDir_List syncDirList;
			// Falls back to the current time when the server lists no sync time.
			Date syncTime = Calendar.getInstance().getTime();			

			syncDirRequest.reqReqID = 1;

			// get sync time
			syncDirRequest.reqDirName = DSApiBackupSet.description();
			// The backup set's description is sent as the directory name of this query.
			getManager().SendRequest(syncDirRequest, Api_SyncDir.R_REQUESTSYNCTIME, true);
			if (syncDirRequest.Response.flags != 0) {
				// A flags value of 7 clears all local directory data and resets the sync time to
				// the epoch. This counts as a successful sync and sends no Complete.
				if (syncDirRequest.Response.flags == 7) {
					if (AppSettings.deleteDirData() == false) {
						setStatus(STATUS_11ERR);
						AppSettings.addErrLogs(786481,
								syncDirRequest.Response.ErrorText + " Local DB Delete error");
						return;
					} else {
						Date syncTime1 = new Date (0);
						AppSettings.updateSyncTime(syncTime1);
						setStatus(STATUS_12);
						AppSettings.addLogs(852018);
						return;
					}
				}
				else {
					Log.d("D", "syncRequestError:=" + syncDirRequest.Response.ErrorText);
					AppSettings.addErrLogs(786481,
							syncDirRequest.Response.ErrorText);
					setStatus(STATUS_11ERR);
					return;
				}
			} else {
				if (syncDirRequest.ResponseList.size() > 0) {
					syncDirList = (SyncDir_List) syncDirRequest.ResponseList
							.toArray()[0];
					syncTime = syncDirList.LastSeen;
				}
			}

			// Asks for the directory list as NOSYNC, with an epoch last-backup time and the stored
			// size cookie.
			syncDirRequest.reqDirType = SYNC_DIR_TYPE_NOSYNC;
			syncDirRequest.reqLastBackup = new Date (0);
			syncDirRequest.reqSizeCookie = AppSettings.getSizeCookie();					
			
			// Created before the request so that onReceiveRequest can append the pushed batches.
			VtrBackupDirList = new Vector<BackupDir_List>();
			syncObj = new Object();
			synchronized (syncObj) {
				// Sent while holding the fresh monitor. onReceiveRequest collects the directory
				// batches that follow and wakes this thread at the NOT_FOUND batch.
				getManager().SendRequest(syncDirRequest, Api_SyncDir.R_REQUEST, true);		

				if (syncDirRequest.Response.flags != 0) {
					Log.d("D", "syncRequestError:="
							+ syncDirRequest.Response.ErrorText);
					setStatus(STATUS_12ERR);
					AppSettings.addErrLogs(786481,
							syncDirRequest.Response.ErrorText);
					return;
				}
				startAliveCheck();
				syncObj.wait();
				
				if (!isAlive) {
					setStatus(STATUS_12ERR);
					AppSettings.updateUnsyncStatus();
					AppSettings.addErrLogs(786568, "");
					return;
				} else {
					aliveCheckThread.interrupt();
				}
			}
			// A fresh parser takes the collected entries and runs its deleteDir and updateDirInfo
			// steps. getDirNumbers then gives the number of directories file data is expected for,
			// which onReceiveRequest compares with SyncDirN.
			SyncData = new ProcessSyncData();
			SyncData.ParseDirInfo(VtrBackupDirList);
			SyncData.deleteDir();
			SyncData.updateDirInfo();				
			dirNum = SyncData.getDirNumbers();
			
			if (dirNum > 0) {
				bStarted = true;
				backupDir = new Api_BackupDir();
				// Second request, with reqReqID -1 and an empty list. The answer arrives as pushed
				// 480 packets, routed by OperationType 4.
				syncDirRequest.reqReqID = -1;
				syncDirRequest.RequestList.clear();
				OperationType = 4;

				// Reset before sending, so the first packet lands in directory 0.
				SyncDirN = 0;
				syncObj = new Object();
				synchronized (syncObj) {
					getManager().SendRequest(syncDirRequest, Api_SyncDir.R_REQUEST);

					if (syncDirRequest.Response != null) {
						if (syncDirRequest.Response.flags != 0) {
							Log.d("D", "syncRequestError:="
									+ syncDirRequest.Response.ErrorText);
							AppSettings.addErrLogs(786481,
									syncDirRequest.Response.ErrorText);
							setStatus(STATUS_12ERR);
							OperationType = 0;
							sendComplete();
							return;
						}
					}
					
					startAliveCheck();
					syncObj.wait();
					
					if (!isAlive) {
						setStatus(STATUS_12ERR);
						AppSettings.updateUnsyncStatus();
						AppSettings.addErrLogs(786568, "");
						return;
					} else {
						aliveCheckThread.interrupt();
					}
				}
				// Set by onReceiveRequest on a parse error. The sync time and cookie are then left
				// unchanged.
				if (SyncData.ProcessErrorFlg) {
					sendComplete();
					setStatus(STATUS_12ERR);
					return;
				}
			}
			// update last backup time
			AppSettings.updateSyncTime(syncTime);

			// update Size Cookie
			updateSizeCookie(1);
			
			AppSettings.addLogs(852018);
			// The completion goes out only after the sync time and size cookie are stored.
			sendComplete();
	
			setStatus(STATUS_12);
			OperationType = 0;
		} catch (SQLException ex) {
			Log.e("DSApi", "SQL Sync", ex);
	
			AppSettings.addErrLogs(786482, ex.toString());
			if (bStarted)
				sendComplete();
			setStatus(STATUS_12ERR);
		} catch (Exception ex) {
			Log.e("DSApi", "Sync", ex);
			AppSettings.addErrLogs(786481, ex.toString());
			if (bStarted)
				sendComplete();
			setStatus(STATUS_12ERR);
		}
		
	}
	
	/**
	 * Analyze the Sync data received from DS_System
	 * @param fileBuffer
	 * @return
	 */
	private boolean getSyncFileContext(byte[] fileBuffer) {		
		// Decodes a buffer of fixed 94-byte little-endian records: four ints, three longs, four
		// ints, a 16-byte IV and 22 name bytes, of which the first 20 are kept. A 200-byte buffer
		// holds two records, and its last 12 bytes are ignored. A buffer shorter than one record
		// returns false, and genRecords is replaced only when at least one record fits.
		try {
			int iRecLen = 86 + 8;
			DSSystemGenInfo genInfo;
			int i, j;	
			
			ByteBuffer buf = ByteBuffer.wrap(fileBuffer);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			
			int iRecNum = fileBuffer.length / iRecLen;
			if (iRecNum == 0) {
				Log.d("DSApi", "receive data buffer length not enough to a record");
				return false;
			}
			
			genRecords = new Vector<DSSystemGenInfo> ();
			for (i=0; i<iRecNum; i++) {
				genInfo = new DSSystemGenInfo();
				genInfo.FileID = buf.getInt();   
				genInfo.FileAttr = buf.getInt();   
				genInfo.BackupTime = buf.getInt();  
				genInfo.BackupOptions = buf.getInt();
				genInfo.FileSize = buf.getLong();  
				genInfo.StreamSize = buf.getLong(); 
				genInfo.WriteDate = buf.getLong();   
				genInfo.GenerationID = buf.getInt(); 
				genInfo.AchiveTime = buf.getInt(); 
				genInfo.AchiveID = buf.getInt(); 
				genInfo.FormatFlags = buf.getInt(); 
				genInfo.EncryptionIV = new byte [16];
				buf.get(genInfo.EncryptionIV);
				byte [] fileNameBuf = new byte [22];
				buf.get(fileNameBuf);
				
				genInfo.FileName = new byte [20];
				for (j=0; j<genInfo.FileName.length; j++)
					genInfo.FileName[j] = fileNameBuf[j];
				
				genRecords.addElement(genInfo);
				AppSettings.setActivityLogCompletion(i + 1);
			}
			// The activity counters get the record count and the raw buffer length.
			AppSettings.setActivityLogFiles(iRecNum);
			AppSettings.setActivityLogTranmit(fileBuffer.length);
			return true;
		} catch (Exception e) {
			Log.e("DSApi", "Analyze the Sync data received from ds-system", e);
		}
		return false;
	}
	
	/**
	 * Watchdog for a blocked wait. It polls the manager once a second and counts each check that
	 * finds it inactive. The count is never reset, so after ten inactive checks, consecutive or
	 * not, it sets isAlive false and wakes the waiter. An interrupt ends it without touching
	 * isAlive, which is how a waiter stops it after a normal wake.
	 */
	private void startAliveCheck() {
		// Set before the thread starts, so a waiter woken by onReceiveRequest sees true unless a
		// failure has cleared it.
		isAlive = true;
		aliveCheckThread = new Thread(){  
            @Override
            public void run(){  
            	int deadCounter = 0;
        		while (deadCounter < 10) { 
        			try {
        				Thread.sleep(1000);
        				Log.d("DSApi", "aliveCheck counter:" + deadCounter);
        				if (!getManager().isActive())
        					deadCounter = deadCounter + 1;
        			} catch (InterruptedException e) {
        				Log.d("DSApi", "aliveCheck interrupted");
        				return;
					}
        		}
        		isAlive = false;
        		
        		// Locks the syncObj current at that moment, which is the monitor the waiter
        		// assigned before waiting.
        		synchronized (syncObj) {
        			syncObj.notify();
				}
            }  
        };
        aliveCheckThread.start();
	}
	
	/**
	 * Send restore capacity to dssystem periodically
	 */
	private void startTreadToSendRestoreAmount() {
		// Starts a thread that calls sendRestoreAmount every 300000 ms, which is five minutes. It
		// starts only when the server reports a restore license and no such thread is running. The
		// thread runs until sendComplete or an aborted restore interrupts it.
		try {
			
			Api_RestoreCapacity capacity = new Api_RestoreCapacity();
			getManager().SendRequest(capacity, Api_RestoreCapacity.R_REQUEST);
			if (capacity.Response.flags != 0) {
				Log.d("D", "request restore capacity error: "
						+ capacity.Response.ErrorText);
			} else {
				if ((capacity.respRestoreFlag & FLAG_RECOVERY_LICENSE) != 0x00) {
					if (threadSendRestoreAmount == null) {
						threadSendRestoreAmount = new Thread(){  
				            @Override
				            public void run(){  
				            	while (true) { 
				        			try {
				        				// Sleeps first, so the first report goes out five minutes
				        				// after the thread starts.
				        				Thread.sleep(300000);
				        				sendRestoreAmount();
				        			} catch (InterruptedException e) {
				        				Log.d("DSApi", "startSendRestoreAmountThread interrupted.");
				        				return;
				        			}
				        		}
				            }  
				        };
				        threadSendRestoreAmount.start();
					}
				}
			}

		} catch (Exception ex) {
			Log.e("DSApi", "Failed to start tread to send restore amount.", ex);
			getManager().Disconnect();
		}
	}

}
