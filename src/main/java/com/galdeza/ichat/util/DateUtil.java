/*
 * Formats timestamps as chat or conversation labels and decides whether a weekly or monthly
 * ranking must be fetched again. Everything uses the device's default time zone through Calendar
 * and SimpleDateFormat. The label methods compare midnights from startOfDay to tell today,
 * yesterday and this year apart, in that order.
 */
package com.galdeza.ichat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期显示与排行榜的刷新周期
 */
public class DateUtil {

	public static final SimpleDateFormat DATA_FORMAT_MMDD_HHMM = new SimpleDateFormat("MM-dd HH:mm");

	public static final SimpleDateFormat DATA_FORMAT_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 当天零点的毫秒时间
	 */
	static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * A new formatter per call, unlike the shared constants above.
	 */
	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static boolean isToday(long time) {
		return startOfDay(time) == startOfDay(System.currentTimeMillis());
	}

	private static boolean isYesterday(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startOfDay(System.currentTimeMillis()));
		// Steps back one calendar day rather than 24 hours, so days of 23 or 25 hours still match.
		c.add(Calendar.DAY_OF_MONTH, -1);
		return startOfDay(time) == c.getTimeInMillis();
	}

	private static boolean isThisYear(long time) {
		Calendar c = Calendar.getInstance();
		// The current year is read before the calendar is moved to time.
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR) == year;
	}

	/**
	 * 聊天记录时间：今天 HH:mm，昨天 HH:mm，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
	 */
	public static String getChatDate(long time) {
		if (isToday(time)) {
			return format("HH:mm", time);
		} else if (isYesterday(time)) {
			return "昨天 " + format("HH:mm", time);
		} else if (isThisYear(time)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * 会话列表时间：今天 HH:mm，昨天，今年 MM-dd，更早 yyyy-MM-dd
	 */
	public static String getConversationDate(long time) {
		if (isToday(time)) {
			return format("HH:mm", time);
		} else if (isYesterday(time)) {
			return "昨天";
		} else if (isThisYear(time)) {
			return format("MM-dd", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 日期 yyyy-MM-dd
	 */
	public static String getStrTime(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 毫秒时间的字符串；不是数字的原样返回
	 */
	public static String getStrTime(String time) {
		if (StringUtils.isBlank(time)) {
			return "";
		}
		try {
			// Surrounding spaces are trimmed; "abc" comes back unchanged.
			return getStrTime(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 周榜：每周 dayOfWeek（Calendar.MONDAY 等）的 hour 点换榜。上次更新早于最近一次换榜时要重新取
	 */
	public static boolean isWeekDataNeedUpdate(long lastUpdateTime, int dayOfWeek, int hour) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Setting DAY_OF_WEEK lands inside the calendar's current week, possibly after now. The
		// loops move in whole weeks to the latest switch moment not after now. Example: switch
		// Monday 10:00, now Wednesday, so this week's Monday 10:00 is kept, and a lastUpdateTime
		// before it gives true.
		while (c.getTimeInMillis() > now) {
			c.add(Calendar.DAY_OF_MONTH, -7);
		}
		while (c.getTimeInMillis() + 7L * 86400000L <= now) {
			c.add(Calendar.DAY_OF_MONTH, 7);
		}
		return lastUpdateTime < c.getTimeInMillis();
	}

	/**
	 * 月榜：每月 dayOfMonth 号的 hour 点换榜。上次更新早于最近一次换榜时要重新取
	 */
	public static boolean isMonthDataNeedUpdate(long lastUpdateTime, int dayOfMonth, int hour) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// If this month's switch moment is still ahead, the previous month's is used. Example:
		// with the 1st at 0 o'clock and now the 15th, the switch is this month's 1st 00:00.
		if (c.getTimeInMillis() > now) {
			c.add(Calendar.MONTH, -1);
		}
		return lastUpdateTime < c.getTimeInMillis();
	}
}
