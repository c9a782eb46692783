/*
 * Lets the user pick a withdrawal channel. setWay styles the Alipay and WeChat rows as bound or
 * unbound and attaches click listeners only to bound rows. Each choice reports a code to
 * WalletWith2Pay and closes the dialog: 0 for Alipay, 1 for WeChat, 2 for the bind action. If
 * setWay is never called, neither row responds to taps.
 */
package com.galdeza.ichat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;

/**
 * @ClassName: JBeanWithdrawTypeDialog.java
 */
public class JBeanWithdrawTypeDialog extends Dialog implements android.view.View.OnClickListener {

	private ImageView mImgAlipay;
	private ImageView mImgwx;
	private TextView mTvAlipay;
	private TextView mTvWx;
	private TextView mTvAlipay2;
	private TextView mTvWx2;
	private WalletWith2Pay mWayBack;

	public JBeanWithdrawTypeDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.jbeanwithdraw_type_dialog);
		WindowManager wm = ((Activity) context).getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Same 6/7 screen width as the password dialog, integer-divided first.
		lp.width = d.getWidth() / 7 * 6;
		getWindow().setAttributes(lp);
		findViewById(R.id.img_dialog_cancel).setOnClickListener(this);
		mImgAlipay = (ImageView) findViewById(R.id.img_wallet_withdrawal_alipay);
		mImgwx = (ImageView) findViewById(R.id.img_wallet_withdrawal_wx);
		mTvAlipay = (TextView) findViewById(R.id.tv_wallet_withdrawal_alipay);
		mTvWx = (TextView) findViewById(R.id.tv_wallet_withdrawal_wx);
		mTvAlipay2 = (TextView) findViewById(R.id.tv_wallet_withdrawal_alipay_2);
		mTvWx2 = (TextView) findViewById(R.id.tv_wallet_withdrawal_wx_2);
		findViewById(R.id.tv_wallet_withdrawal_action).setOnClickListener(this);
	}
	public void setWay(String alipaynick, String wxnick) {
			// Only null counts as unbound here, so an empty name still gets the bound style and a
			// click listener.
			if (alipaynick != null) {
				mImgAlipay.setImageResource(R.drawable.icon_wallet_dialog_alipay);
				mTvAlipay.setTextColor(getContext().getResources().getColor(R.color.text_black));
				mTvAlipay2.setTextColor(getContext().getResources().getColor(R.color.text_black));
				mTvAlipay2.setText("(已绑定" + alipaynick + ")");
				// Listeners are only ever added, never removed, so a row made clickable by an
				// earlier call stays clickable after a later call passes null.
				findViewById(R.id.lin_wallet_dialog_alipay).setOnClickListener(this);
			} else {
				mImgAlipay.setImageResource(R.drawable.icon_wallet_dialog_alipay_gray);
				mTvAlipay.setTextColor(getContext().getResources().getColor(R.color.base_color_text_gray));
				mTvAlipay2.setTextColor(getContext().getResources().getColor(R.color.base_color_text_gray));
				mTvAlipay2.setText("(未绑定)");
			}
			if (wxnick != null) {
				mImgwx.setImageResource(R.drawable.icon_wallet_dialog_wx);
				mTvWx.setTextColor(getContext().getResources().getColor(R.color.text_black));
				mTvWx2.setTextColor(getContext().getResources().getColor(R.color.text_black));
				mTvWx2.setText("(已绑定" + wxnick + ")");
				findViewById(R.id.lin_wallet_dialog_wx).setOnClickListener(this);
			} else {
				mImgwx.setImageResource(R.drawable.icon_wallet_dialog_wx_gray);
				mTvWx.setTextColor(getContext().getResources().getColor(R.color.base_color_text_gray));
				mTvWx2.setTextColor(getContext().getResources().getColor(R.color.base_color_text_gray));
				mTvWx2.setText("(未绑定)");
			}
	}
	public void setWayBack(WalletWith2Pay mWayBack) {
		this.mWayBack = mWayBack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_dialog_cancel:
			cancel();
			break;
		case R.id.lin_wallet_dialog_wx://微信
			// The callback is optional; the dialog closes whether or not one is set.
			if (mWayBack != null) {
				mWayBack.wayback(1);
			}
			cancel();
			break;
		case R.id.lin_wallet_dialog_alipay://支付宝
			if (mWayBack != null) {
				mWayBack.wayback(0);
			}
			cancel();
			break;
		case R.id.tv_wallet_withdrawal_action://绑定
			if (mWayBack != null) {
				// Code 2 is sent for the bind button, which is clickable regardless of what setWay
				// was given.
				mWayBack.wayback(2);
			}
			cancel();
			break;
		}
	}
	public interface WalletWith2Pay {
		public void wayback(int way);
	}
}
