/*
 * A payment-password dialog built in code from DialogLayout pieces: a header with a title and a
 * close mark, an amount line and a password field. A watcher submits the text once its length
 * equals PasswordInputView.LENGTH. The close mark cancels without calling back.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.component.DialogLayout;
import com.galdeza.ichat.wiget.PasswordInputView;

/**
 * 送礼、发红包时输入支付密码：显示要付的金额（setWay：类型 "1" 聚币、"2" 银币），输满 6 位后关闭并把
 * 密码交给 IChatPwdBack.pwdback。
 */
public class ChatPwdDialog extends Dialog {

	private final TextView valueView;
	private final PasswordInputView pwdView;
	private IChatPwdBack wayBack;

	public ChatPwdDialog(Context context) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		FrameLayout header = new FrameLayout(context);
		TextView title = DialogLayout.title(context);
		title.setText("请输入支付密码");
		// The title spans the header, and the close mark sits over its right end, centered
		// vertically.
		header.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		TextView close = DialogLayout.text(context, 20, Color.parseColor("#999999"));
		close.setText("×");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		header.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		valueView = DialogLayout.text(context, 24, Color.parseColor("#333333"));
		valueView.setGravity(Gravity.CENTER);
		pwdView = new PasswordInputView(context);
		pwdView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an exact match of LENGTH submits.
				if (s.length() == PasswordInputView.LENGTH) {
					// The dialog is cancelled before the callback runs, so any cancel listener
					// fires too. The entered text stays in the field until clearPwd.
					cancel();
					if (wayBack != null) {
						// With no wayBack set, the password is dropped.
						wayBack.pwdback(s.toString());
					}
				}
			}
		});
		panel.addView(header);
		panel.addView(valueView);
		panel.addView(pwdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DialogLayout.dp(context, 48)));
		DialogLayout.install(this, panel);
	}

	public void setWayBack(IChatPwdBack wayBack) {
		this.wayBack = wayBack;
	}

	/** type 为 "2" 时按银币，否则按聚币显示 price。 */
	public void setWay(String type, String price) {
		// Any type other than "2", null included, shows 聚币; a null price is shown as "null".
		valueView.setText(price + ("2".equals(type) ? "银币" : "聚币"));
	}

	/** 清空已输入的密码（清空不会提交）。 */
	public void clearPwd() {
		pwdView.setText("");
	}

	public interface IChatPwdBack {
		void pwdback(String pwd);
	}
}
