/*
 * Typed getters and setters over the default SharedPreferences of the given context. Each call
 * looks the preferences up again, and each setter writes one key and commits immediately.
 */
package com.galdeza.ichat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的设置（默认 SharedPreferences）。commen.utils.PreferencesUtils 也存在这里。
 */
public class PreferenceUtils {

	/**
	 * The default preferences file is chosen by the context's package, so any Context of the app
	 * reaches the same store.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread; its success result is discarded, as
		// in every other setter here.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getPrefLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void setSettingLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
