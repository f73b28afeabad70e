package com.welvaza.welvaza13;

import android.content.ContextWrapper;
import android.util.Log;
import android.util.SparseArray;

import com.welvaza.android.DSApi;

import java.util.Vector;

public class RemoteWiper {
	private ContextWrapper mContextWrapper;

	private static final int CHECK_INTERVAL = 30000; //in milliseconds

	/**
	 * Each instance starts its own polling thread right away.
	 */
	public RemoteWiper(ContextWrapper cw){
		mContextWrapper = cw;
		Thread t = new Thread(wipeChecker);
		t.start();
	}

	private Runnable wipeChecker = new Runnable() {        
		@Override
		public void run() {
			// Polls every 30 seconds until a wipe is requested. After one wipe pass the thread
			// returns, so this instance never checks again.
			while(!AppSettings.remoteWipe()){//not to be wiped --> sleep
				try {Thread.sleep(CHECK_INTERVAL);} catch (InterruptedException e) {e.printStackTrace();}
			}
			//only get here if we have to wipe
			AppSettings.addActivityLogTB(DSActivityLog.TYPE_REMOTEWIPE);
			AppSettings.addLogs(852048);
			SparseArray<Vector<DSFileInfo>> itemArray = AppSettings.getWipeData();
			for(int i = 0; i < itemArray.size(); i++){
				int type = itemArray.keyAt(i);
				Vector<DSFileInfo> filesInfo = itemArray.valueAt(i);
				// Empty lists are skipped, so they get neither a handler nor a log entry.
				if(filesInfo.size() == 0)
					continue;
				Wipeable wipeable = null;
				switch(type){
				case 1:
					wipeable = new BrowserData();
					break;
				case 2:
					wipeable = new CallLogsData();
					break;
				case 3:
					wipeable = new ContactsData();
					break;
				case 4:
					wipeable = new PlaylistData();
					break;
				case 13:
					wipeable = new MusicFilesData();
					break;
				case 7:
					wipeable = new ImagesData();
					break;
				case 8:
					wipeable = new VideosData();
					break;
				case 6:
					wipeable = new UserDictionaryData();
					break;
				case 10:
					wipeable = new SDCardFilesData();
					break;
				case 11:
					wipeable = new SMSData();
					break;
				case 12:
					wipeable = new MMSData();
					break;
				case 14:
					wipeable = new CalendarData();
					break;
				case 0:
					wipeable = new AlarmData();
					break;
				case 15:
					wipeable = new launcherData();
					break;
				// Unlisted type codes are logged and skipped, not wiped.
				default:
					Log.e("wipeData", "Item type (" + type + ") currently not supported");
					AppSettings.addLogs(917553, AppSettings.DATATYPE_NAMES[type]);
					break;
				}
				if (wipeable != null){
					Log.d("wiping", filesInfo.toString());
					AppSettings.addLogs(852050, AppSettings.DATATYPE_NAMES[type]);
					wipeable.wipeData(mContextWrapper, filesInfo);
				}
			}
			AppSettings.addLogs(852049);
			// The flag is cleared only after every type has been handled, even if some types had
			// no handler.
			AppSettings.setRemoteWipe(false);

			// update remote wipe status to server as wiping finished
			DSApi dsApi = new DSApi(mContextWrapper, null);
			// The finished status reaches the server only if initialization succeeds. Nothing here
			// retries it, because the flag is already cleared.
			if(dsApi.initialize(AppSettings.IP_ADDRESS, AppSettings.PORT, false)){
				dsApi.updateRemoteWipeStatus(DSApi.WIPE_STATUS_COMPLETED);
			}
		}
	};
}
