/*
 * Two static helpers: a short toast, and a compositor that copies a background bitmap into a new
 * ARGB_8888 bitmap and draws a logo scaled to one fifth of the width at its centre.
 */
package com.galdeza.ichat.commen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Toast;

/**
 * 界面上的小工具：提示、二维码加图标
 */
public class AppUtils {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把 logo 缩到二维码宽度的 1/5，画在二维码中央，返回新图
	 */
	public static Bitmap toConformBitmap(Bitmap background, Bitmap logo) {
		// A null background gives null; a null or empty logo gives a plain copy of the background.
		if (background == null) {
			return null;
		}
		int w = background.getWidth();
		int h = background.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, 0, 0, null);
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			int lw = w / 5;
			// The logo keeps its aspect ratio: a 500×500 background with a 120×60 logo gives lw =
			// 100 and lh = 100 × 60 / 120 = 50, drawn at (200, 225).
			int lh = lw * logo.getHeight() / logo.getWidth();
			Bitmap scaled = Bitmap.createScaledBitmap(logo, lw, lh, true);
			canvas.drawBitmap(scaled, (w - lw) / 2f, (h - lh) / 2f, null);
		}
		return result;
	}
}
