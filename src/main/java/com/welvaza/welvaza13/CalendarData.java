package com.welvaza.welvaza13;

import android.net.Uri;
import android.provider.CalendarContract.Events;

public class CalendarData extends DataSerializer {

	public CalendarData() {
		MAPPING.put(Events._ID, 3);
		MAPPING.put(Events.CALENDAR_ID, 3);
		MAPPING.put(Events.DTSTART, 3);
		MAPPING.put(Events.DTEND, 3);
		MAPPING.put(Events.LAST_DATE, 3);
		MAPPING.put(Events.ALL_DAY, 2);
		MAPPING.put(Events.HAS_ALARM, 2);
		MAPPING.put(Events.TITLE, 0);
		MAPPING.put(Events.DESCRIPTION, 0);
		MAPPING.put(Events.EVENT_LOCATION, 0);
		MAPPING.put(Events.EVENT_TIMEZONE, 0);
		MAPPING.put(Events.DURATION, 0);
		MAPPING.put(Events.RRULE, 0);

		// The row id is mapped like the other columns but excluded from the backup data.
		DO_NOT_BACKUP.add(Events._ID);
	}

	@Override
	public Uri getContentURI() {
		return Events.CONTENT_URI;
	}
	/**
	 * Public because DSApi names this file when it backs up the calendar.
	 */
	@Override
	public String getDataFilename() {
		return "calendar.data";
	}
	@Override
	public int getBackupItem() {
		return 14;
	}
}
