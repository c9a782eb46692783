/*
 * Input dialog with a title row, an optional close mark, a hidden single-line field and a
 * multi-line main field. The close mark and the single-line field appear only when showclose and
 * setInputVisiable are called. All clicks reach onClick, where the close mark always dismisses and
 * the buttons go to the operation listener when one is set.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入对话框（新样式）：标题、可选的第二个输入框（setInputVisiable）、主输入框和左右两个按钮，
 * showclose 后右上角多一个关闭 "×"。按钮回调 CustomDialog.OnOperationListener，未设监听时只关闭。
 */
public class CustomEditDialog_New extends Dialog implements View.OnClickListener {

	private final TextView titleView;
	private final TextView closeView;
	private final EditText inputText;
	private final EditText editText;
	private final Button leftButton;
	private final Button rightButton;
	private CustomDialog.OnOperationListener operationListener;

	public CustomEditDialog_New(Context context) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		// The title and close mark share a FrameLayout, so the mark overlays the title's right end
		// instead of taking a separate line.
		FrameLayout header = new FrameLayout(context);
		titleView = DialogLayout.title(context);
		header.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		closeView = DialogLayout.text(context, 20, Color.parseColor("#999999"));
		closeView.setText("×");
		closeView.setVisibility(View.GONE);
		closeView.setOnClickListener(this);
		header.addView(closeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		inputText = DialogLayout.edit(context);
		// The second field is kept to one line and hidden by default; callers that need it turn it
		// on with setInputVisiable.
		inputText.setSingleLine(true);
		inputText.setVisibility(View.GONE);
		editText = DialogLayout.edit(context);
		// The main field shows at least three lines with text starting at the top-left, as in a
		// multi-line input box.
		editText.setMinLines(3);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		leftButton = DialogLayout.button(context, "取消", false);
		rightButton = DialogLayout.button(context, "确定", true);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		panel.addView(header);
		panel.addView(inputText);
		panel.addView(editText);
		panel.addView(DialogLayout.buttonRow(context, leftButton, rightButton));
		DialogLayout.install(this, panel);
	}

	public void setOperationListener(CustomDialog.OnOperationListener listener) {
		this.operationListener = listener;
	}

	public void setButtonsText(String left, String right) {
		leftButton.setText(left);
		rightButton.setText(right);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void showclose() {
		closeView.setVisibility(View.VISIBLE);
	}

	public void setEditHint(String hint) {
		editText.setHint(hint);
	}

	public void setEditText(String text) {
		editText.setText(text == null ? "" : text);
	}

	public String getEditText() {
		return editText.getText().toString();
	}

	/** 第二个输入框的可见性（View.VISIBLE / GONE 等）。 */
	public void setInputVisiable(int visibility) {
		inputText.setVisibility(visibility);
	}

	public void setInputHite(String hint) {
		inputText.setHint(hint);
	}

	public String getInputText() {
		// Returns whatever the second field holds even while it is hidden, so callers should read
		// it only when they have shown it.
		return inputText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// The close mark is checked first, so it dismisses even when an operation listener is set;
		// the buttons dismiss only when no listener is set.
		if (v == closeView || operationListener == null) {
			dismiss();
		} else if (v == leftButton) {
			operationListener.onLeftClick();
		} else {
			operationListener.onRightClick();
		}
	}
}
