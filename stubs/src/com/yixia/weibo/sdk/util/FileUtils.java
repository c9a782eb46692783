/*
 * Stand-in for the Yixia SDK's file helper (not served).
 */
package com.yixia.weibo.sdk.util;

import java.io.File;

public class FileUtils {

	public static boolean checkFile(File f) {
		return f != null && f.exists();
	}
}
