/*
 * Text field that shows a clear icon at its right edge while it has focus and holds text;
 * releasing a touch over the icon empties the field. Focus changes and text changes both call
 * setClearIconVisible, which swaps only the right compound drawable. The touch handler tests
 * whether that drawable is currently set to decide if the icon is on screen.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字且获得焦点时右侧显示 "×"，点它清空输入。
 */
public class ClearEditText extends EditText implements TextWatcher, android.view.View.OnFocusChangeListener {

	private Drawable clearDrawable;
	/**
	 * Tracks focus so that text changes while unfocused, such as a programmatic setText, do not
	 * show the icon.
	 */
	private boolean hasFoucs;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A right drawable given in the layout is used as the clear icon; the drawn cross is used
		// only when none is set.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = new CrossDrawable((int) (18 * getResources().getDisplayMetrics().density));
		}
		// Compound drawables set through setCompoundDrawables need explicit bounds, otherwise they
		// are not drawn.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The region between the total right padding and the plain right padding is the strip
			// that holds the right drawable, so only touches over the icon clear the field.
			// Clearing calls onTextChanged, which hides the icon again.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(android.view.View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		Drawable[] ds = getCompoundDrawables();
		// The other three compound drawables are kept, so only the right slot changes.
		setCompoundDrawables(ds[0], ds[1], right, ds[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/** 清除按钮：灰色圆底上的白色叉。 */
	static class CrossDrawable extends Drawable {
		private final int size;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		CrossDrawable(int size) {
			this.size = size;
		}

		@Override
		public void draw(Canvas canvas) {
			// For an 18 dp icon at density 2 (36 px), the circle has radius 18, the stroke is 4
			// px, and the arms run from 10.8 to 25.2 on each axis.
			float r = size / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#BBBBBB"));
			canvas.drawCircle(r, r, r, paint);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(size / 9f);
			float d = size * 0.3f;
			canvas.drawLine(d, d, size - d, size - d, paint);
			canvas.drawLine(size - d, d, d, size - d, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			return size;
		}

		@Override
		public int getIntrinsicHeight() {
			return size;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(android.graphics.ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
