/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, or returns null for
 * null input.
 */
package com.galdeza.ichat.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（32 位小写十六进制）：密码、缓存文件名
 */
public class MD5Util {

	public static String getMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this unchecked wrap only marks a platform
			// that is not expected to occur.
			throw new IllegalStateException(e);
		}
	}
}
