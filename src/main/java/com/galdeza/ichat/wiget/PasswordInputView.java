/*
 * init forces numeric password input capped at LENGTH characters and hides the cursor and
 * background. onDraw replaces the EditText's drawing entirely, so the typed digits are never
 * painted: only a box split into LENGTH cells, with a dot for each character.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字支付密码输入框：画成 6 个格子，每输入一位在对应格子里画一个圆点（不显示数字）。
 */
public class PasswordInputView extends EditText {

	public static final int LENGTH = 6;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public PasswordInputView(Context context) {
		super(context);
		init();
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PasswordInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Replaces any filters from XML, so LENGTH is the only limit.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setCursorVisible(false);
		setBackgroundDrawable(null);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#CCCCCC"));
		borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		dotPaint.setColor(Color.parseColor("#333333"));
		setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = borderPaint.getStrokeWidth();
		// A stroke is centred on its line, so taking off one stroke width keeps the border inside
		// the view, with edges starting at stroke / 2.
		float width = getWidth() - stroke, height = getHeight() - stroke;
		float cell = width / LENGTH;
		canvas.drawColor(Color.WHITE);
		rect.set(stroke / 2, stroke / 2, stroke / 2 + width, stroke / 2 + height);
		canvas.drawRect(rect, borderPaint);
		for (int i = 1; i < LENGTH; i++) {
			float x = stroke / 2 + cell * i;
			canvas.drawLine(x, stroke / 2, x, stroke / 2 + height, borderPaint);
		}
		int count = getText().length();
		// For example, a 601 by 89 px view with a 1 px stroke gives width 600, cell 100 and height
		// 88, so dots of radius 11 centred at x 50.5, 150.5 and so on.
		float radius = Math.min(cell, height) / 8;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(stroke / 2 + cell * i + cell / 2, getHeight() / 2f, radius, dotPaint);
		}
	}
}
