/*
 * Describes alarm records to DataSerializer: the alarm content URI, the file alarm.data and backup
 * item 0. The _id column is mapped to 3 and excluded from backups.
 */
package com.welvaza.welvaza13;

import android.net.Uri;

public class AlarmData extends DataSerializer {
	public AlarmData() {
		MAPPING.put("_id", 3);
		DO_NOT_BACKUP.add("_id");
	}
    @Override
    public Uri getContentURI() {
    	// A non-empty authority setting replaces the stock alarm clock provider.
    	if (AppSettings.ALARM_URI_CONTENT.length() > 0) {
    		return Uri.parse("content://" + AppSettings.ALARM_URI_CONTENT + "/alarm");
    	} else {
    		return Uri.parse("content://com.android.alarmclock/alarm");
    	}
    }
    @Override
	public String getDataFilename() {
		return "alarm.data";
	}
	@Override
	public int getBackupItem() {
		return 0;
	}
}
