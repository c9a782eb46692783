/*
 * A progress bar that draws the text "given/total" over its center. setText turns the pair into a
 * whole percent on a 0–100 scale, sets the progress and redraws.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.galdeza.ichat.util.PixelUtil;

public class CharmLevelProgressBar extends ProgressBar {
	String text = "0/500";
	Paint mPaint;
	private Context context;

	public CharmLevelProgressBar(Context context) {
		super(context);
		initText();
		this.context=context;
	}

	public CharmLevelProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
		this.context=context;
	}

	public CharmLevelProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
		this.context=context;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		// Centers the text's measured bounds. The bounds are relative to the baseline, so
		// subtracting centerY, which is negative for text above the baseline, moves the baseline
		// down by half the glyph height.
		int x = (getWidth() / 2) - rect.centerX();
		int y1 = (getHeight() / 2) - rect.centerY();
		canvas.drawText(this.text, x, y1, this.mPaint);
	}


	private void initText() {
		this.mPaint = new Paint();
		this.mPaint.setColor(Color.parseColor("#9e9e92"));
		mPaint.setTextSize(PixelUtil.dp2px(getContext(),14));
	setMax(100);
	}

	public void setText(int given,int total) {
		this.text = given + "/" + total;
		// Integer division truncates, so 120/500 gives 24. total must not be zero.
		int percent = given*100/total;
		setProgress(percent);
		postInvalidate();
	}

	private void setText(int progress) {
		int i = progress * 100 / getMax();
		this.text = String.valueOf(String.valueOf(i))+"%";
	}

}
