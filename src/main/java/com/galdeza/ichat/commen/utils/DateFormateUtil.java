/*
 * Formats dates as "yyyy-MM-dd" in the default time zone, from a Date or from a string of epoch
 * milliseconds.
 */
package com.galdeza.ichat.commen.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化日期的工具类
 *
 */
public class DateFormateUtil {

	/**
	 * 得到指定格式的日期
	 * 
	 * @param date
	 * @return
	 */
	public static String GetFormatTime(Date date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String resultstr = "" + df.format(date);

		return resultstr;

	}

	/**
	 * 
	 * 得到指定格式的日期
	 * 
	 * @param timeStr
	 * @return
	 */
	public static String GetFormatTimebyStr(String timeStr) {
		// 将字符串转换成Long
		long theDate = Long.parseLong(timeStr);
		// 根据Long生成java.sql.Date
		java.sql.Date date = new java.sql.Date(theDate);
		// A new formatter on each call; e.g. "86400000" gives "1970-01-02" in UTC, and a
		// non-numeric string throws NumberFormatException from parseLong.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String resultstr = "" + df.format(date);

		return resultstr;

	}

}
