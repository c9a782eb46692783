/*
 * Reads the current display's pixel width and height once, at construction; a later rotation shows
 * up only in a new instance.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素），取自当前显示的 DisplayMetrics。
 */
public class ScreenInfo {

	private final int width;
	private final int height;

	public ScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
