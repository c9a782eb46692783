/*
 * Builds a fixed confirmation dialog with a title and grey centred message from the shared
 * DialogLayout helpers; it has no buttons or listeners, so closing it is left to the caller.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.component.DialogLayout;

/**
 * 提现申请提交成功的提示（调用方几秒后关闭）。
 */
public class Wallet2PayTipDialog extends Dialog {

	public Wallet2PayTipDialog(Context context) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView title = DialogLayout.title(context);
		title.setText("提现申请已提交");
		TextView message = DialogLayout.text(context, 15, Color.parseColor("#666666"));
		message.setGravity(Gravity.CENTER);
		message.setText("款项将在审核通过后转入你的账户，请留意到账通知");
		panel.addView(title);
		panel.addView(message);
		DialogLayout.install(this, panel);
	}
}
