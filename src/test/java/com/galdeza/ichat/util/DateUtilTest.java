/*
 * Checks DateUtil's cache-expiry tests with timestamps counted back from now, so each case holds
 * at any time of day. isToday is tried on now, two days ago and epoch zero, and the week and month
 * checks use Monday 6:00 and the 1st at 6:00 as turn points.
 */
package com.galdeza.ichat.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Rank lists reuse their cached copy until the day, week (Monday 6:00) or month (1st, 6:00) turns. */
public class DateUtilTest {

	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void cachedListsExpireAtTheirTurn() {
		long now = System.currentTimeMillis();
		assertTrue(DateUtil.isToday(now));
		// Two days back is never today; one day back could still be today shortly after midnight
		// in some cases, so it is avoided.
		assertFalse(DateUtil.isToday(now - 2 * DAY));
		assertFalse(DateUtil.isToday(0));

		assertFalse(DateUtil.isWeekDataNeedUpdate(now, Calendar.MONDAY, 6));
		assertTrue(DateUtil.isWeekDataNeedUpdate(now - 8 * DAY, Calendar.MONDAY, 6));
		assertTrue(DateUtil.isWeekDataNeedUpdate(0, Calendar.MONDAY, 6));

		assertFalse(DateUtil.isMonthDataNeedUpdate(now, 1, 6));
		assertTrue(DateUtil.isMonthDataNeedUpdate(now - 32 * DAY, 1, 6));
	}
}
