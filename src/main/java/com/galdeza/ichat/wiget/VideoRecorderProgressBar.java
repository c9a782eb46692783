/*
 * Draws a 2 dp orange vertical marker on top of a standard progress bar, at the point where
 * progress equals 2000. Calling setMax recomputes the marker's place, and onDraw paints the marker
 * over the normal bar.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.galdeza.ichat.util.PixelUtil;

public class VideoRecorderProgressBar extends ProgressBar {

	private float ratio = 0f;

	/**
	 * Marker width in pixels, equal to 2 dp.
	 */
	private int size;

	public VideoRecorderProgressBar(Context context) {
		super(context);
		size = PixelUtil.dp2px(context, 2);
	}

	public VideoRecorderProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		size = PixelUtil.dp2px(context, 2);
	}

    public VideoRecorderProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		size = PixelUtil.dp2px(context, 2);
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max);
		// Fraction of the width that corresponds to a progress of 2000. For example, with max
		// 10000 the ratio is 0.2, so on a 500-pixel-wide bar the marker starts at x = 100.
		ratio = (float) (2000.0 / max);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The marker is skipped while ratio is 0.
		if (ratio != 0) {
			// Marker at the 2000 position of the progress range
			float x = getWidth() * ratio;
			Paint p = new Paint();
			p.setColor(Color.parseColor("#F57F00"));
			canvas.drawRect(x, 0, x + size, getHeight(), p);
		}
	}
}
