/*
 * Asks for a six-character wallet password in a dialog 6/7 of the screen wide, above a row showing
 * the amount and the bound pay account. Callers fill that row with setWay() or hide it with
 * setWay2(), then register a Wallet2PaywithPasswordBack. When the sixth character is typed, the
 * dialog cancels itself and passes the password to pwdback(). clearPwd() empties the input for
 * another attempt.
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

public class Wallet2PaywithPassWordDialog extends Dialog implements
		View.OnClickListener {

	private TextView mValue;

	private TextView mTvWay;

	private ImageView mImgWay;

	private TextView mTvAccount;

	private PasswordInputView mPwd;

	private Wallet2PaywithPasswordBack mWayBack;

	private View mLinWay;

	private View mType;

	private TextView mTvTitle;

	private TextView mTvTitle2;

	public Wallet2PaywithPassWordDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.wallet2paywithpassword_dialog);
		// The cast requires an Activity context.
		WindowManager activityM = ((Activity) context).getWindowManager();// 获取窗口管理
		Display dis = activityM.getDefaultDisplay();// 获取屏幕大小
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Integer division runs first: a 1080-pixel display gives 1080/7 = 154, times 6 = 924
		// pixels.
		lp.width = dis.getWidth() / 7 * 6;
		getWindow().setAttributes(lp);
		findViewById(R.id.img_dialog_cancel).setOnClickListener(this);
		mTvTitle=(TextView)findViewById(R.id.tv_tip);
		mTvTitle2=(TextView)findViewById(R.id.tv_wallet_password_title2);
		mType=findViewById(R.id.tv_wallet_password_type);
		mValue = (TextView) findViewById(R.id.tv_wallet_paywithpassword_value);
		mImgWay = (ImageView) findViewById(R.id.img_wallet_paywithpassword);
		mTvWay = (TextView) findViewById(R.id.tv_wallet_paywithpassword);
		mTvAccount = (TextView) findViewById(R.id.tv_wallet_paywithpassword_2);
		mLinWay = findViewById(R.id.lin_wallet_password_way);
		mPwd=(PasswordInputView)findViewById(R.id.pwd_wallet_paywithpassword);
		mPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// There is no confirm button; the sixth character submits. mWayBack must be set by
				// then or this throws. Clearing the field runs this watcher with length 0, which
				// does nothing.
				if(s.length()==6){
					cancel();
					mWayBack.pwdback(s.toString());
				}
			}
		});
	}

	/**
	 * Shows only the amount under its own title and hides the account row.
	 */
	public void setWay2(String values,String title){
		mTvTitle2.setText(title);
		mValue.setText(values);
		mLinWay.setVisibility(View.GONE);
	}
	
	/**
	 * 设置微信与支付宝
	 * 
	 * @param values
	 */
	public void setWay(String alipaynick, String wxnick, String values) {
		// With all three values empty, nothing in the dialog changes.
		if (StringUtils.isEmpty(alipaynick) && StringUtils.isEmpty(wxnick)
				&& StringUtils.isEmpty(values)) {
			return;
		}
		mValue.setText(values);
		// Alipay is shown when both nicknames are set. With neither set, the account row is hidden
		// but the amount is still shown.
		if (StringUtils.isNotEmpty(alipaynick)) {
			mImgWay.setImageResource(R.drawable.icon_wallet_dialog_alipay);
			mTvWay.setText("支付宝");
			mTvAccount.setText("(已绑定" + alipaynick + ")");
		} else if (StringUtils.isNotEmpty(wxnick)) {
			mImgWay.setImageResource(R.drawable.icon_wallet_dialog_wx);
			mTvWay.setText("微信");
			mTvAccount.setText("(已绑定" + wxnick + ")");
		} else {
			mLinWay.setVisibility(View.GONE);
		}
	}

	public void clearPwd() {
		mPwd.setText("");
	}

	public void setWayBack(Wallet2PaywithPasswordBack wayBack) {
		this.mWayBack = wayBack;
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
