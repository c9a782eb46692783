/*
 * Paints a gray canvas and fits the largest square centred in it. The first bitmaps are drawn into
 * that square at the size and offsets PuzzleLayout gives for their count, each cropped to its
 * central square.
 */
package com.galdeza.ichat.wiget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * 把至多 9 张图按 PuzzleLayout 的九宫格排布拼成一张（群头像），底色为浅灰。
 */
public class PuzzleBitmaps {

	private PuzzleBitmaps() {
	}

	/**
	 * 返回 width x height 的新图；bitmaps 为空时返回 null。多于 PuzzleLayout.max() 张时只取前面的。
	 */
	public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
		if (bitmaps == null || bitmaps.isEmpty() || width <= 0 || height <= 0) {
			return null;
		}
		int count = Math.min(bitmaps.size(), PuzzleLayout.max());
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.parseColor("#DDDDDD"));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		float side = Math.min(width, height);
		// For example, 200 by 100 gives side 100, dx 50 and dy 0.
		float dx = (width - side) / 2, dy = (height - side) / 2;
		float ratio = PuzzleLayout.size(count);
		// The tile side is side times the fraction PuzzleLayout.size returns for count.
		float tile = side * ratio;
		for (int i = 0; i < count; i++) {
			Bitmap bmp = bitmaps.get(i);
			// A null or recycled bitmap leaves its slot gray, while the others keep the positions
			// worked out for the full count.
			if (bmp == null || bmp.isRecycled()) {
				continue;
			}
			float[] offset = PuzzleLayout.offset(count, i, side, ratio);
			RectF dst = new RectF(dx + offset[0], dy + offset[1], dx + offset[0] + tile, dy + offset[1] + tile);
			canvas.drawBitmap(bmp, centerSquare(bmp), dst, paint);
		}
		return result;
	}

	/** 取图片中间的正方形部分，拼图时不变形。 */
	private static Rect centerSquare(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int s = Math.min(w, h);
		// For example, 300 by 200 gives s 200 and the source rect (50, 0, 250, 200).
		return new Rect((w - s) / 2, (h - s) / 2, (w - s) / 2 + s, (h - s) / 2 + s);
	}
}
