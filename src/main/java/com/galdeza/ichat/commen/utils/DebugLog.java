/*
 * Writes error-level logs under one tag, only in debug builds; String.valueOf turns a null message
 * into the text "null".
 */
package com.galdeza.ichat.commen.utils;

import android.util.Log;

import com.galdeza.ichat.BuildConfig;

/**
 * 调试日志（调试版输出）
 */
public class DebugLog {

	private static final String TAG = "ichat";

	public static void error(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
