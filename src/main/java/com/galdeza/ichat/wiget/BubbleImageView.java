/*
 * Image view for chat bubbles that loads through WebImageView and clips each draw to a rounded
 * rectangle with a 10 dp radius.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galdeza.ichat.component.WebImageView;

/**
 * 聊天气泡中的图片（视频缩略图）：按 WebImageView 加载，绘制时裁成气泡的圆角矩形。
 */
public class BubbleImageView extends WebImageView {

	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public BubbleImageView(Context context) {
		super(context);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 10 dp radius becomes 20 px at density 2. The clip path is rebuilt on each draw to
		// match the current size.
		float radius = 10 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
