/*
 * Builds a waiting dialog entirely in code: a dark, rounded, horizontal box with a spinner and one
 * line of white text. The text is filled in later through setMessage, which writes into the same
 * TextView the constructor created.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.util.PixelUtil;

/**
 * 等待框：转圈加一行文字
 */
public class CustomProgressDialog extends Dialog {

	private final TextView messageView;

	public CustomProgressDialog(Context context) {
		super(context, R.style.custom_dialog);
		int pad = PixelUtil.dp2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// An alpha of 0xCC is 204 of 255, so the box is about 80 percent opaque black.
		bg.setColor(Color.argb(0xCC, 0, 0, 0));
		bg.setCornerRadius(PixelUtil.dp2px(context, 6));
		root.setBackgroundDrawable(bg);
		root.addView(new ProgressBar(context));
		messageView = new TextView(context);
		// The id lets code holding only the dialog find the text view through findViewById.
		messageView.setId(R.id.dialogText);
		messageView.setTextColor(Color.WHITE);
		messageView.setPadding(pad, 0, 0, 0);
		root.addView(messageView);
		setContentView(root);
		// Only taps outside the box are ignored; the dialog stays cancelable, so the back key can
		// still close it.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}
}
