/*
 * Keeps max and progress in volatile fields written under the object lock and calls
 * postInvalidate, which may be used from any thread. onDraw reads them to draw a full gray ring
 * and, when max is positive, an arc from the top.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按 progress/max 画出蓝色弧。setProgress 可以在任意线程调用。
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int max = 100;
	private volatile int progress = 0;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public synchronized void setMax(int max) {
		this.max = Math.max(0, max);
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max against the max set at this moment.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = 3 * getResources().getDisplayMetrics().density;
		// The radius takes off a whole stroke so the ring stays inside the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawCircle(cx, cy, radius, paint);
		if (max > 0) {
			paint.setColor(Color.parseColor("#3399FF"));
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// Starts at -90 degrees, the top, and sweeps clockwise: progress 25 of max 100 gives
			// 90 degrees. The max > 0 check avoids dividing by zero.
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}
}
