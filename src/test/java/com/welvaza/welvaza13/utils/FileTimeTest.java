package com.welvaza.welvaza13.utils;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class FileTimeTest {

	@Test
	public void fileTimeBothWays() {
		// 2013-05-17 08:30:15 UTC is 130132530150000000 ticks since 1601: 0x01CE52D8 C1504580
		Date date = new Date(1368779415000L);
		FileTime fileTime = new FileTime();
		fileTime.fromDate(date);
		assertEquals(0xC1504580L, fileTime.getLowDateTime());
		assertEquals(0x01CE52D8L, fileTime.getHighDateTime());
		assertEquals(date, fileTime.longToDate(130132530150000000L));
	}
}
