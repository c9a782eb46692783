/*
 * Builds a grid image from member bitmaps through PuzzleBitmaps and sets it as the drawable; then
 * on each onDraw the canvas is clipped to the largest circle centred in the view before ImageView
 * paints.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

/**
 * 圆形的群头像：setImageBitmaps 把成员头像拼成九宫格显示，绘制时裁成圆形。
 */
public class CircularImageView extends ImageView {

	private final Path clip = new Path();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 尚未布局（宽高为 0）时按 100dp 见方拼图。
	 */
	public void setImageBitmaps(List<Bitmap> bitmaps) {
		// For example, at density 3 the fallback is 300 px; width and height fall back separately.
		int fallback = (int) (100 * getResources().getDisplayMetrics().density);
		int w = getWidth() > 0 ? getWidth() : fallback;
		int h = getHeight() > 0 ? getHeight() : fallback;
		Bitmap puzzle = PuzzleBitmaps.createBitmap(w, h, bitmaps);
		// A null puzzle, from an empty or null list, keeps whatever image is already shown.
		if (puzzle != null) {
			setImageBitmap(puzzle);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		clip.reset();
		clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// Save and restore stop the clip from applying to anything drawn after this view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
