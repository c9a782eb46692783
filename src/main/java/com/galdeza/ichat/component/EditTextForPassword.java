/*
 * A password field whose right compound drawable is a text label, and tapping that label switches
 * between masked and plain text. init sets the password input type and then calls
 * applyShowPassword. That method applies the mask for the current showPassword flag and puts in a
 * fresh label, keeping the other three compound drawables. onTouchEvent flips the flag and repeats
 * the same step.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 密码输入框：默认隐藏输入，点击右侧的 "显示/隐藏" 切换明文。
 */
public class EditTextForPassword extends EditText {

	private boolean showPassword = false;

	public EditTextForPassword(Context context) {
		super(context);
		init();
	}

	public EditTextForPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextForPassword(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		applyShowPassword();
	}

	private void applyShowPassword() {
		setTransformationMethod(showPassword ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		android.graphics.drawable.Drawable[] ds = getCompoundDrawables();
		// A new label is built on every toggle so its text matches the state; its width also sets
		// the tap area that onTouchEvent checks.
		setCompoundDrawables(ds[0], ds[1], new LabelDrawable(showPassword ? "隐藏" : "显示", getTextSize()), ds[3]);
		// Puts the cursor after the last character each time the display changes.
		setSelection(getText().length());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the label's width plus the right padding, so only an up
		// event over the label toggles the mask.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			showPassword = !showPassword;
			applyShowPassword();
			// Consuming the up event keeps EditText from also treating this tap as a normal click.
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 右侧的文字按钮。 */
	static class LabelDrawable extends android.graphics.drawable.Drawable {
		private final String label;
		private final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

		LabelDrawable(String label, float textSize) {
			this.label = label;
			// The label text is 80 percent of the field's text size; a 40 px field text gives 32
			// px label text.
			paint.setTextSize(textSize * 0.8f);
			paint.setColor(0xFF3399FF);
			// setCompoundDrawables uses each drawable's existing bounds, so the bounds must be set
			// here or the label would have zero size.
			setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
		}

		@Override
		public void draw(android.graphics.Canvas canvas) {
			// Placing the baseline at minus ascent puts the top of the text at the top of the
			// bounds.
			canvas.drawText(label, 0, -paint.ascent(), paint);
		}

		@Override
		public int getIntrinsicWidth() {
			// Adding 1 covers the fraction lost when the float width is truncated; the same
			// applies to the height below.
			return (int) paint.measureText(label) + 1;
		}

		@Override
		public int getIntrinsicHeight() {
			return (int) (paint.descent() - paint.ascent()) + 1;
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
			return android.graphics.PixelFormat.TRANSLUCENT;
		}
	}
}
