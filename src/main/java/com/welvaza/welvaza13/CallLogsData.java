package com.welvaza.welvaza13;

import android.net.Uri;
import android.provider.CallLog.Calls;

public class CallLogsData extends DataSerializer {

	public CallLogsData() {
		MAPPING.put(Calls._ID, 3);
		MAPPING.put(Calls.DATE, 3);
		MAPPING.put(Calls.DURATION, 3);
		MAPPING.put(Calls.TYPE, 2);
		MAPPING.put(Calls.NEW, 2);
		MAPPING.put(Calls.CACHED_NUMBER_TYPE, 2);
		MAPPING.put(Calls.NUMBER, 0);
		MAPPING.put(Calls.CACHED_NAME, 0);
		MAPPING.put(Calls.CACHED_NUMBER_LABEL, 0);

		// The row id is mapped like the other columns but excluded from the backup data.
		DO_NOT_BACKUP.add(Calls._ID);
	}

	@Override
	public Uri getContentURI() {
		return Calls.CONTENT_URI;
	}
	@Override
	public String getDataFilename() {
		return "calllogs.data";
	}
	@Override
	public int getBackupItem() {
		return 2;
	}
}
