/*
 * Stand-in for the Yixia video recorder SDK's set-up (a camera device in native code, not
 * served): keeps the folder the recordings go to. There is no native library to load.
 */
package com.yixia.weibo.sdk;

import android.content.Context;

public class VCamera {

	private static String videoCachePath;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void initialize(Context context) {
	}
}
