/*
 * Builds a titled message dialog in code with two equal-width buttons. Button clicks go to one of
 * three places, checked in order: the View.OnClickListener from the constructor, then the
 * OnOperationListener, and otherwise a plain dismiss. When either listener is set, the dialog
 * stays open unless that listener closes it.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.util.PixelUtil;

/**
 * 通用提示框：标题、内容，左右两个按钮（或只留右边一个）。
 * <p>
 * 按下的按钮交给 OnOperationListener（左 onLeftClick，右 onRightClick），或交给构造时给的
 * View.OnClickListener（按钮 id 为 R.id.dialogLeftBtn / R.id.dialogRightBtn）；两者都没有时按钮关闭对话框。
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	public interface OnOperationListener {
		void onLeftClick();

		void onRightClick();
	}

	private final TextView titleView;
	private final TextView messageView;
	private final Button leftButton;
	private final Button rightButton;
	private OnOperationListener operationListener;
	private View.OnClickListener clickListener;
	/**
	 * A holder for an object the caller attaches; the dialog itself never reads it.
	 */
	private Object tag;

	public CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
		int pad = PixelUtil.dp2px(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(PixelUtil.dp2px(context, 6));
		root.setBackgroundDrawable(bg);
		// The panel is at least four fifths of PixelUtil.getWidth wide; for a value of 1080 that
		// is 864 px.
		root.setMinimumWidth(PixelUtil.getWidth(context) * 4 / 5);

		titleView = new TextView(context);
		titleView.setId(R.id.dialogTitle);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		titleView.setPadding(pad, pad, pad, 0);
		root.addView(titleView);

		messageView = new TextView(context);
		messageView.setId(R.id.dialogText);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setTextSize(15);
		messageView.setPadding(pad, pad, pad, pad);
		root.addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(pad / 2, 0, pad / 2, pad / 2);
		leftButton = addButton(buttons, R.id.dialogLeftBtn, "取消", Color.rgb(0xAA, 0xAA, 0xAA));
		rightButton = addButton(buttons, R.id.dialogRightBtn, "确定", Color.rgb(0xFF, 0x88, 0x00));
		root.addView(buttons);

		setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 按钮的点击交给 listener（按 R.id.dialogLeftBtn / R.id.dialogRightBtn 区分）
	 */
	public CustomDialog(Context context, View.OnClickListener listener) {
		this(context);
		this.clickListener = listener;
	}

	private Button addButton(LinearLayout parent, int id, String text, int color) {
		Button b = new Button(getContext());
		b.setId(id);
		b.setText(text);
		b.setTextColor(Color.WHITE);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		bg.setCornerRadius(PixelUtil.dp2px(getContext(), 4));
		b.setBackgroundDrawable(bg);
		// Zero width with weight 1 makes the visible buttons share the row equally; once the left
		// one is GONE, the right one takes the full width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		int m = PixelUtil.dp2px(getContext(), 6);
		lp.setMargins(m, m, m, m);
		parent.addView(b, lp);
		// Both buttons route through this dialog's onClick, which picks the handler.
		b.setOnClickListener(this);
		return b;
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public void setButtonsText(String left, String right) {
		leftButton.setText(left);
		rightButton.setText(right);
	}

	/**
	 * 只留一个按钮（右边的）
	 */
	public void setButtonText(String text) {
		// The left button is removed from the layout, not just blanked, so the right button
		// stretches across the row.
		hideLeftButton();
		rightButton.setText(text);
	}

	public void hideLeftButton() {
		leftButton.setVisibility(View.GONE);
	}

	public void setOperationListener(OnOperationListener listener) {
		this.operationListener = listener;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public void onClick(View v) {
		// The constructor listener takes precedence over the operation listener; it receives the
		// button itself and tells the two apart by id.
		if (clickListener != null) {
			clickListener.onClick(v);
		} else if (operationListener != null) {
			if (v == leftButton) {
				operationListener.onLeftClick();
			} else {
				operationListener.onRightClick();
			}
		} else {
			dismiss();
		}
	}
}
