/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager. The
 * lazily created singleton holds no state.
 */
package com.galdeza.ichat.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class InputMethodUtil {

	private static InputMethodUtil instance;

	public static synchronized InputMethodUtil getInstance() {
		if (instance == null) {
			instance = new InputMethodUtil();
		}
		return instance;
	}

	public void showInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first because the keyboard is shown for the view that holds input
		// focus. It is requested even when the manager service is missing.
		view.requestFocus();
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
