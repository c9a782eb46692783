/*
 * String helpers for emptiness checks, number and date display, masking of accounts and names,
 * UUIDs, and delegation to Constant and UriUtils for URLs and paths.
 */
package com.galdeza.ichat.util;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.galdeza.ichat.app.Constant;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/**
	 * 其他对象：文本控件看其文字，其余看 toString()
	 */
	public static boolean isEmpty(Object obj) {
		// A String argument binds to the CharSequence overload at compile time. This Object
		// overload serves other types: TextViews are judged by their text, and everything else by
		// toString().
		if (obj instanceof TextView) {
			return isEmpty(((TextView) obj).getText());
		}
		return obj == null || isEmpty(obj.toString());
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 空、或只有空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 32 位无横线的 UUID，用作文件名和上传的 key
	 */
	public static String getUUID() {
		// A random UUID has 36 characters with four dashes; removing them leaves 32 hex
		// characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 数字显示：最多两位小数，去掉多余的 0（"12.0" → "12"，"3.456" → "3.46"）；不是数字的原样返回
	 */
	public static String NumFormat(String num) {
		if (isBlank(num)) {
			return "0";
		}
		try {
			// BigDecimal reads the exact decimal. DecimalFormat then rounds half-even, so "2.345"
			// gives "2.34" and "2.355" gives "2.36", using the default locale's separator. Text
			// that is not a number raises NumberFormatException and is returned unchanged.
			return new DecimalFormat("0.##").format(new BigDecimal(num.trim()));
		} catch (NumberFormatException e) {
			return num;
		}
	}

	/**
	 * 价格保留至多两位小数
	 */
	public static String max2bit(String price) {
		return NumFormat(price);
	}

	/**
	 * 文件存储上的 key 转为完整地址
	 */
	public static String getOSSFileURI(String key) {
		return Constant.BuildIconUrl.getIconUrl(key);
	}

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String transformDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public static String transformDateTime(Long time) {
		return time == null ? "" : transformDateTime(time.longValue());
	}

	/**
	 * 两个时间之差：N秒 / N分钟 / N小时 / N天（调用处加"前"）
	 */
	public static String timeRange(Date from, Date to) {
		// Negative gaps clamp to 0, and each unit truncates. For example, 90 s gives "1分钟", 7200 s
		// gives "2小时", and 90000 s gives "1天".
		long s = Math.max(0, (to.getTime() - from.getTime()) / 1000);
		if (s < 60) {
			return s + "秒";
		} else if (s < 3600) {
			return s / 60 + "分钟";
		} else if (s < 86400) {
			return s / 3600 + "小时";
		}
		return s / 86400 + "天";
	}

	/**
	 * 毫秒时间（字符串）距今：今天、N天前
	 */
	public static String dayBefore(String time) {
		try {
			long t = Long.parseLong(time.trim());
			// Both times go through DateUtil.startOfDay and are divided by 86400000 ms per day,
			// and the day numbers are subtracted. Zero or a negative result, for a future time,
			// shows "今天". Text that is not a number is returned as given.
			long days = DateUtil.startOfDay(System.currentTimeMillis()) / 86400000L - DateUtil.startOfDay(t) / 86400000L;
			return days <= 0 ? "今天" : days + "天前";
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 账号打码：保留前三位和后四位（短账号保留首尾各一位）
	 */
	public static String accountFormat(String account) {
		if (isEmpty(account)) {
			return account;
		}
		// Accounts longer than 7 characters keep 3 leading and 4 trailing characters, so
		// "13812345678" becomes "138****5678". Shorter ones keep 1 at each end, so "abcde" becomes
		// "a***e". Length 2 or less is returned unchanged.
		int head = account.length() > 7 ? 3 : 1;
		int tail = account.length() > 7 ? 4 : 1;
		if (account.length() <= head + tail) {
			return account;
		}
		StringBuilder sb = new StringBuilder(account.substring(0, head));
		for (int i = head; i < account.length() - tail; i++) {
			sb.append('*');
		}
		return sb.append(account.substring(account.length() - tail)).toString();
	}

	/**
	 * 姓名打码：只留最后一个字
	 */
	public static String nameFormat(String name) {
		if (isEmpty(name) || name.length() == 1) {
			return name;
		}
		StringBuilder sb = new StringBuilder();
		// One '*' stands for each character except the last, so a three-character name becomes
		// "**" plus its last character.
		for (int i = 0; i < name.length() - 1; i++) {
			sb.append('*');
		}
		return sb.append(name.charAt(name.length() - 1)).toString();
	}

	/**
	 * Uri 转文件路径，见 UriUtils.getPath
	 */
	public static String getPath(Uri uri, Context context) {
		return UriUtils.getPath(context, uri);
	}
}
