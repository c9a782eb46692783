/*
 * Maps each character of a string to one letter and joins them. ASCII is lowercased; other
 * characters are encoded to GB2312 and, when the two-byte code lies in the level-1 range, replaced
 * by the letter of the range holding it. getInstance hands out one lazily created shared instance.
 */
package com.galdeza.ichat.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母（联系人排序和搜索用）。
 * <p>
 * GB2312 的一级汉字（3755 个常用字）按拼音排序，所以一个字的 GB2312 编码落在哪个区间，就知道它的拼音首字母。
 * 二级汉字和其他字符原样保留，英文字母转小写。
 */
public class CharacterParser {

	/** 各首字母在 GB2312 一级汉字中的起始编码（i、u、v 没有汉字） */
	private static final int[] LETTER_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4,
			0xD1B9, 0xD4D1 };

	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/** 一级汉字的结束编码 */
	private static final int LEVEL1_END = 0xD7F9;

	private static final Charset GB2312 = Charset.forName("GB2312");

	private static CharacterParser instance;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 一个字的拼音首字母（小写）；不是一级汉字时原样返回（英文字母转小写）
	 */
	private char firstLetter(char ch) {
		if (ch < 0x80) {
			return Character.toLowerCase(ch);
		}
		byte[] b = String.valueOf(ch).getBytes(GB2312);
		if (b.length != 2) {
			return ch;
		}
		// Masked with 0xff because Java bytes are signed. Bytes 0xB0 and 0xC5 give 0xB0C5, which
		// equals LETTER_START[1], so the letter is 'b'.
		int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		if (code < LETTER_START[0] || code > LEVEL1_END) {
			return ch;
		}
		// Scans from the last start downward, so the first start not above the code picks the
		// letter at the same index. LETTERS and LETTER_START must keep the same length and order.
		for (int i = LETTER_START.length - 1; i >= 0; i--) {
			if (code >= LETTER_START[i]) {
				return LETTERS[i];
			}
		}
		return ch;
	}

	/**
	 * 整个字符串的首字母串，如 "张三" → "zs"，"Tom李" → "toml"；null 返回 ""
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(chs.length());
		for (int i = 0; i < chs.length(); i++) {
			sb.append(firstLetter(chs.charAt(i)));
		}
		return sb.toString();
	}
}
