package com.welvaza.welvaza13.utils;

import java.util.Date;

/**
 * Windows FILETIME: 100-nanosecond ticks since 1601-01-01 00:00 UTC, split into the low and high
 * unsigned 32-bit halves.
 */
public class FileTime {
	// Ticks from 1601-01-01 to 1970-01-01
	private static final long EPOCH_DIFF = 116444736000000000L;
	private long lowDateTime = 0;
	private long highDateTime = 0;

	public FileTime() {
	}

	public void fromDate(Date date) {
		long ticks = date.getTime() * 10000L + EPOCH_DIFF;
		lowDateTime = ticks & 0xFFFFFFFFL;
		highDateTime = ticks >>> 32;
	}

	public long getLowDateTime() {
		return lowDateTime;
	}

	public long getHighDateTime() {
		return highDateTime;
	}

	public Date longToDate(long fileTime) {
		return new Date((fileTime - EPOCH_DIFF) / 10000L);
	}
}
