/*
 * Writes debug or error lines to the Android log under one tag, only while DEBUG is true and the
 * object is non-null.
 */
package com.galdeza.ichat.commen.utils;

import android.util.Log;

/**
 * 
 * 应用程序调试工具类
 *
 */
public class F {
	
	//调试标示
	public static boolean DEBUG=false;

	 public static final String TAG_DEBUG = "wbj";
	 
	 
	 public static void out(Object obj){
			if (DEBUG && obj!=null)
				  Log.d(TAG_DEBUG, obj.toString());
		 }

	 public static void e(Object obj){
		 if (DEBUG && obj!=null)
			  Log.e(TAG_DEBUG, obj.toString());
	 }
}
