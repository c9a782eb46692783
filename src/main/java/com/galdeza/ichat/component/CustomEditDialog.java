/*
 * Dialog with a title, an optional message line, a text field and two buttons, assembled with the
 * DialogLayout helpers. The buttons call this dialog's onClick. It forwards to a
 * CustomDialog.OnOperationListener when one is set and otherwise dismisses. The second constructor
 * reroutes only the right button to a caller-supplied click handler.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;

/**
 * 带一个输入框的对话框：标题、提示语、输入框和左右两个按钮，按钮回调 CustomDialog.OnOperationListener
 * （左 onLeftClick，右 onRightClick），未设监听时按钮只关闭对话框。tag 由调用方保存任意对象。
 */
public class CustomEditDialog extends Dialog implements View.OnClickListener {

	private final TextView titleView;
	private final TextView messageView;
	private final EditText editText;
	private final Button leftButton;
	private final Button rightButton;
	private CustomDialog.OnOperationListener operationListener;
	private Object tag;

	public CustomEditDialog(Context context) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		titleView = DialogLayout.title(context);
		messageView = DialogLayout.text(context, 15, Color.parseColor("#666666"));
		// Hidden until setMessage receives non-empty text, so a dialog without a message shows no
		// blank line.
		messageView.setVisibility(View.GONE);
		editText = DialogLayout.edit(context);
		leftButton = DialogLayout.button(context, "取消", false);
		rightButton = DialogLayout.button(context, "确定", true);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		panel.addView(titleView);
		panel.addView(messageView);
		panel.addView(editText);
		panel.addView(DialogLayout.buttonRow(context, leftButton, rightButton));
		DialogLayout.install(this, panel);
	}

	/**
	 * 右按钮（id etDialogRightBtn）的点击交给 listener（调用方在自己的 onClick 里按这个 id 处理），
	 * 左按钮关闭对话框。
	 */
	public CustomEditDialog(Context context, View.OnClickListener listener) {
		this(context);
		// Replacing the right button's click listener bypasses this dialog's onClick for that
		// button. The left button still goes through onClick, which dismisses unless an operation
		// listener is set.
		rightButton.setId(R.id.etDialogRightBtn);
		rightButton.setOnClickListener(listener);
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

	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setEditHint(String hint) {
		editText.setHint(hint);
	}

	public void setEditText(String text) {
		editText.setText(text == null ? "" : text);
		// Putting the cursor after the pre-filled text lets the user keep typing at the end.
		editText.setSelection(editText.getText().length());
	}

	/** 输入框中的文字（未去空格）。 */
	public String getEditText() {
		return editText.getText().toString();
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void showAndClearEdit() {
		// Clearing before showing makes a reused dialog open empty instead of showing the last
		// input.
		editText.setText("");
		show();
	}

	@Override
	public void onClick(View v) {
		// Without an operation listener both buttons only dismiss. With one, the dialog stays open
		// until that listener closes it.
		if (operationListener == null) {
			dismiss();
		} else if (v == leftButton) {
			operationListener.onLeftClick();
		} else {
			operationListener.onRightClick();
		}
	}
}
