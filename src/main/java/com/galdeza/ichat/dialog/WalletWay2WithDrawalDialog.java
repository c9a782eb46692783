/*
 * Shows an Alipay row and a WeChat row and turns a tap into a code for the WalletWith2Pay
 * callback. The stored account values decide whether a row yields its own code or 2. setWay both
 * updates the row text and stores the values that onClick checks, so it must be called again
 * whenever the bindings change.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.component.DialogLayout;
import com.galdeza.ichat.util.StringUtils;

/**
 * 选择提现到支付宝或微信。已绑定的方式显示账号，点它回调 0（支付宝）或 1（微信）；
 * 未绑定的方式显示 "未绑定"，点它回调 2（去绑定）。选择后关闭。
 */
public class WalletWay2WithDrawalDialog extends Dialog implements View.OnClickListener {

	private final TextView alipayRow;
	private final TextView wxRow;
	private String alipay;
	private String wxNick;
	private WalletWith2Pay wayBack;

	public WalletWay2WithDrawalDialog(Context context) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		TextView title = DialogLayout.title(context);
		title.setText("选择提现方式");
		alipayRow = row(context);
		wxRow = row(context);
		panel.addView(title);
		panel.addView(alipayRow);
		panel.addView(wxRow);
		TextView cancel = DialogLayout.button(context, "取消", false);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		panel.addView(cancel);
		// Starts with both rows showing unbound until the caller supplies accounts.
		setWay(null, null);
		DialogLayout.install(this, panel);
	}

	private TextView row(Context context) {
		TextView row = DialogLayout.text(context, 16, Color.parseColor("#333333"));
		int pad = DialogLayout.dp(context, 12);
		row.setPadding(pad, pad, pad, pad);
		// The dialog handles both rows itself; the cancel button has its own listener, so onClick
		// only ever sees these two rows.
		row.setOnClickListener(this);
		return row;
	}

	public void setWayBack(WalletWith2Pay wayBack) {
		this.wayBack = wayBack;
	}

	/** 已绑定的支付宝账号和微信昵称，未绑定时为空。 */
	public void setWay(String alipay, String wxNick) {
		this.alipay = alipay;
		this.wxNick = wxNick;
		alipayRow.setText("支付宝" + (StringUtils.isNotEmpty(alipay) ? "（" + alipay + "）" : "（未绑定）"));
		wxRow.setText("微信" + (StringUtils.isNotEmpty(wxNick) ? "（" + wxNick + "）" : "（未绑定）"));
	}

	@Override
	public void onClick(View v) {
		int way;
		if (v == alipayRow) {
			// Any view other than alipayRow is treated as the WeChat row. Example: alipay null or
			// "" gives 2, a non-empty account gives 0.
			way = StringUtils.isNotEmpty(alipay) ? 0 : 2;
		} else {
			way = StringUtils.isNotEmpty(wxNick) ? 1 : 2;
		}
		// Closes before the callback, so the callback can open another screen or dialog without
		// this one still showing.
		cancel();
		if (wayBack != null) {
			wayBack.wayback(way);
		}
	}

	public interface WalletWith2Pay {
		/** 0 支付宝，1 微信，2 未绑定（去绑定）。 */
		void wayback(int way);
	}
}
