/*
 * Writes debug and info logs under the tag "ichat", only when BuildConfig.DEBUG is set.
 * String.valueOf turns a null message into "null".
 */
package com.galdeza.ichat.util;

import android.util.Log;

import com.galdeza.ichat.BuildConfig;

/**
 * 日志（调试版输出）
 */
public class LogUtils {

	private static final String TAG = "ichat";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
