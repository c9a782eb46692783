package com.galdeza.ichat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 裁剪后的图片读取
 */
public class ImageUtils {

	/** 最长边不超过 800 */
	private static final int MAX_SIDE = 800;

	/**
	 * 读本地图片，最长边采样到 800 左右；读不了时为 null
	 */
	public static Bitmap getBitMap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
