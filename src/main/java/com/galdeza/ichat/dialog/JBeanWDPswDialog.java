/*
 * Confirms a withdrawal and collects a six-digit password. setWay fills in the amount, service
 * fee, payout and the bound payout account. When the password field reaches six characters, the
 * dialog cancels and passes the text to the Wallet2PaywithPasswordBack from setWayBack, which must
 * be set before input starts. clearPwd empties the field for a retry.
 */
package com.galdeza.ichat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.PasswordInputView;

import java.text.DecimalFormat;

public class JBeanWDPswDialog extends Dialog implements android.view.View.OnClickListener {

	private ImageView mImgWay;
	private TextView mTvWay;
	private TextView mTvAccount;
	private TextView jbeanNum;
	private TextView serverFee;
	private TextView mValue;
	private View mLinWay;
	private PasswordInputView mPwd;
	private Wallet2PaywithPasswordBack mWayBack;

	public JBeanWDPswDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.jbeanwd_pswinput_dialog_detail);
		WindowManager wm = ((Activity) context).getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is 6/7 of the screen, with the integer division done first; for a 1080 px
		// screen that is 1080 / 7 = 154, then 154 * 6 = 924.
		lp.width = d.getWidth() / 7 * 6;
		getWindow().setAttributes(lp);
		findViewById(R.id.img_dialog_cancel).setOnClickListener(this);
		jbeanNum=(TextView) findViewById(R.id.tv_jbeanNum);
		serverFee=(TextView) findViewById(R.id.tv_serverFee);
		mValue=(TextView) findViewById(R.id.tv_actually);
		mImgWay = (ImageView) findViewById(R.id.img_wallet_paywithpassword);
		mTvWay = (TextView) findViewById(R.id.tv_wallet_paywithpassword);
		mTvAccount = (TextView) findViewById(R.id.tv_wallet_paywithpassword_2);
		mLinWay = findViewById(R.id.lin_wallet_password_way);
		mPwd = (PasswordInputView) findViewById(R.id.pwd_wallet_paywithpassword);
		mPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The submit fires when the text length reaches exactly 6; mWayBack is not
				// null-checked.
				if (s.length() == 6) {
					cancel();
					mWayBack.pwdback(s.toString());
				}
			}
		});
	}
	public void setWay(String alipaynick, String wxnick,String values) {
		// The block runs when at least one of the three arguments is non-empty.
		if (!StringUtils.isEmpty(alipaynick)||!StringUtils.isEmpty(wxnick)||!StringUtils.isEmpty(values)) {
			DecimalFormat d=new DecimalFormat("0.00");
			// A bad or empty values string throws in the parse and is swallowed, so the three
			// amount labels keep their old text while the account section below still updates.
			try {
				//服务费
				float valuesF=Float.valueOf(values);
				// values is divided by 100 and split 3% fee / 97% payout; for "10000" the base is
				// 100, the fee is ¥3.00 and the payout ¥97.00.
				double serverFeenum =(valuesF/100)*0.03;
				double actual =(valuesF/100)*0.97;
				jbeanNum.setText(values);
				serverFee.setText("¥"+d.format(serverFeenum));
				mValue.setText("¥"+d.format(actual));
			} catch (Exception e) {
			}
			// Alipay wins when both names are given; when neither is, the whole account row is
			// hidden.
			if (StringUtils.isNotEmpty(alipaynick)) {
				mImgWay.setImageResource(R.drawable.icon_wallet_dialog_alipay);
				mTvWay.setText("支付宝");
				mTvAccount.setText("(已绑定" + alipaynick + ")");
			} else if (StringUtils.isNotEmpty(wxnick)) {
				mImgWay.setImageResource(R.drawable.icon_wallet_dialog_wx);
				mTvWay.setText("微信");
				mTvAccount.setText("(已绑定" + wxnick + ")");
			} else {
				//选择提现方式
				mLinWay.setVisibility(View.GONE);
			}
		}
	}
	public void clearPwd(){
		mPwd.setText("");
	}

	public void setWayBack(Wallet2PaywithPasswordBack mWayBack) {
		this.mWayBack = mWayBack;
	}

	public interface Wallet2PaywithPasswordBack {
		public void pwdback(String pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_dialog_cancel:
			cancel();
			break;
		}
	}
}
