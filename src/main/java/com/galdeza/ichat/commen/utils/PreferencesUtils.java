/*
 * Forwards boolean and string settings to PreferenceUtils unchanged. Reads use fixed defaults:
 * false for booleans and null for strings, so callers never pass a default.
 */
package com.galdeza.ichat.commen.utils;

import android.content.Context;

import com.galdeza.ichat.util.PreferenceUtils;

/**
 * 设置的读写，与 util.PreferenceUtils 是同一份存储（本类只转交给它）
 */
public class PreferencesUtils {

	public static void putBooleanToSPMap(Context context, String key, boolean value) {
		PreferenceUtils.setPrefBoolean(context, key, value);
	}

	/**
	 * 没有存过时为 false
	 */
	public static boolean getBooleanFromSPMap(Context context, String key) {
		return PreferenceUtils.getPrefBoolean(context, key, false);
	}

	public static void putValueToSPMap(Context context, String key, String value) {
		PreferenceUtils.setPrefString(context, key, value);
	}

	/**
	 * 没有存过时为 null
	 */
	public static String getValueFromSPMap(Context context, String key) {
		return PreferenceUtils.getPrefString(context, key, null);
	}
}
