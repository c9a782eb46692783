/*
 * A TextView whose text is drawn turned 45 degrees around its center.
 */
package com.galdeza.ichat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜着显示的文字（商品角标），绕中心转 45 度
 */
public class RotateTextView extends TextView {

	private static final float DEGREES = 45;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		// Restoring the canvas keeps the rotation from affecting anything drawn after this view.
		canvas.restore();
	}
}
