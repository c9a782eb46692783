/*
 * Passes text straight to MD5Util.getMD5 and returns its result.
 */
package com.galdeza.image.util;

import com.galdeza.ichat.util.MD5Util;

/**
 * MD5 摘要（32 位小写十六进制），用于本地缓存文件名
 */
public class MD5 {

	public static String Md5(String text) {
		return MD5Util.getMD5(text);
	}
}
