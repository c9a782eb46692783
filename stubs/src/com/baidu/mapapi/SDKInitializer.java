/*
 * Stand-in for the Baidu map SDK's initializer (the SDK is native code and not served). There is
 * no native library to load; it keeps the application context, which the stand-in geocoder hands
 * to Android's own Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return context;
	}
}
