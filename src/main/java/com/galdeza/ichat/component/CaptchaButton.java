/*
 * Countdown button: startCountdown disables the button and shows the seconds left, updating once
 * per second, then restores the saved text and enables it again. Detaching from the window stops a
 * running countdown early in the same way.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：startCountdown 后在 60 秒内不可点击并显示剩余秒数，结束后恢复原文字。
 */
public class CaptchaButton extends Button {

	public static final int COUNTDOWN_SECONDS = 60;

	private CharSequence originalText;
	private CountDownTimer timer;

	public CaptchaButton(Context context) {
		super(context);
	}

	public CaptchaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaptchaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startCountdown() {
		// On a restart, the running timer is cancelled and originalText is kept, so the countdown
		// text is never saved as the original.
		if (timer != null) {
			timer.cancel();
		} else {
			originalText = getText();
		}
		setEnabled(false);
		setText(COUNTDOWN_SECONDS + "秒后重新获取");
		timer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 59 400 ms left shows 60, and 58 999 ms shows 59.
				setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				// Cleared first, so the next startCountdown saves the current text as the original
				// again.
				timer = null;
				setText(originalText);
				setEnabled(true);
			}
		};
		timer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Restores the button so that a later attach shows it enabled with its original text.
		if (timer != null) {
			timer.cancel();
			timer = null;
			setText(originalText);
			setEnabled(true);
		}
	}
}
