/*
 * Static builders for dialogs laid out in code. panel gives the white, rounded, vertical
 * container; title, text and edit make its children; button and buttonRow make the bottom pair;
 * and install turns a Dialog into a titleless, transparent window that shows this content at five
 * sixths of the screen width. Every size passes through dp, so the same numbers scale with screen
 * density. The class keeps no state, and each call returns new views.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 代码搭建的对话框界面（本组对话框没有布局文件）：白底圆角的竖排面板，标题、正文、输入框和
 * 底部按钮行。
 */
public class DialogLayout {

	/**
	 * Only the static helpers are used, so the class is never instantiated.
	 */
	private DialogLayout() {
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 and then truncating. At density 1.5, 3 dp gives
	 * 4.5 + 0.5, which becomes 5, and 16 dp gives exactly 24.
	 */
	public static int dp(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 白底圆角的竖排面板。 */
	public static LinearLayout panel(Context context) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(context, 16);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(context, 8));
		panel.setBackgroundDrawable(bg);
		return panel;
	}

	public static TextView title(Context context) {
		// Titles inherit the 6 dp top and bottom padding from text, then add bold and centering.
		TextView title = text(context, 18, Color.parseColor("#333333"));
		title.getPaint().setFakeBoldText(true);
		title.setGravity(Gravity.CENTER);
		return title;
	}

	public static TextView text(Context context, int sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		// The padding is vertical only; horizontal spacing comes from the panel's own 16 dp
		// padding.
		tv.setPadding(0, dp(context, 6), 0, dp(context, 6));
		return tv;
	}

	public static EditText edit(Context context) {
		EditText edit = new EditText(context);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		edit.setTextColor(Color.parseColor("#333333"));
		edit.setHintTextColor(Color.parseColor("#999999"));
		return edit;
	}

	/** 按钮：蓝底白字为主按钮，浅灰底深色字为次按钮，按下时颜色加深。 */
	public static Button button(Context context, String text, boolean primary) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setTextColor(primary ? Color.WHITE : Color.parseColor("#333333"));
		android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
		// A StateListDrawable uses the first entry that matches, so the pressed entry must come
		// before the catch-all entry.
		states.addState(new int[] { android.R.attr.state_pressed },
				rounded(context, primary ? Color.parseColor("#1F6FC0") : Color.parseColor("#CCCCCC")));
		// An empty state set matches every state, so this entry is the normal look whenever the
		// button is not pressed.
		states.addState(new int[0], rounded(context, primary ? Color.parseColor("#3399FF") : Color.parseColor("#EEEEEE")));
		button.setBackgroundDrawable(states);
		return button;
	}

	private static GradientDrawable rounded(Context context, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(dp(context, 4));
		return d;
	}

	/** 左右两个等宽按钮。 */
	public static LinearLayout buttonRow(Context context, Button left, Button right) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(0, dp(context, 12), 0, 0);
		// A width of zero with weight 1 on both buttons splits the row into equal halves, and each
		// button gets a 4 dp margin on either side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(dp(context, 4), 0, dp(context, 4), 0);
		row.addView(left, lp);
		// The right button gets its own copy of the params, so the two children do not share one
		// LayoutParams object.
		row.addView(right, new LinearLayout.LayoutParams(lp));
		return row;
	}

	/** 无系统标题、透明底的对话框窗口，宽度为屏幕的 5/6。 */
	public static void install(Dialog dialog, View content) {
		// This has to run before setContentView, because the framework rejects a window feature
		// that is requested after content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent window background lets the panel's rounded white corners show instead
			// of the default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			// Multiplying before dividing keeps more precision in integer math: a 1080 px wide
			// screen gives 1080 * 5 / 6 = 900.
			lp.width = dialog.getContext().getResources().getDisplayMetrics().widthPixels * 5 / 6;
			window.setAttributes(lp);
		}
	}

	/** 窗口宽度按 activity 所在屏幕的宽度取 5/6。 */
	public static void setWidth(Dialog dialog, Activity activity) {
		// This only resets the width; unlike install, it leaves the title and background alone.
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = activity.getResources().getDisplayMetrics().widthPixels * 5 / 6;
			window.setAttributes(lp);
		}
	}
}
