/*
 * Input checks built on precompiled regular expressions that must match the whole string; every
 * method returns false for null.
 */
package com.galdeza.ichat.commen.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CompileUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * '.' does not match line terminators, so a string with a newline after the first letter
	 * fails.
	 */
	private static final Pattern START_WITH_LETTER = Pattern.compile("^[A-Za-z].*");

	/**
	 * 11 位手机号（1 开头，第二位 3-9）
	 */
	public static boolean IsPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean IsEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * 以英文字母开头
	 */
	public static boolean IsStartWithLetter(String str) {
		return str != null && START_WITH_LETTER.matcher(str).matches();
	}
}
