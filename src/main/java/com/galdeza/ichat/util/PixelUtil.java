/*
 * Converts dp to pixels and reads the screen size and status bar height from the context's display
 * metrics and system resources.
 */
package com.galdeza.ichat.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 像素与屏幕尺寸
 */
public class PixelUtil {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 3
		// dp at density 1.5 is 4.5 + 0.5, which gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 状态栏高度（像素），取不到时为 0
	 */
	public static int getStatusHeight(Context context) {
		// getIdentifier returns 0 when the platform has no "status_bar_height" dimen in the
		// "android" package, which gives the 0 fallback.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
