/*
 * Collects a six-character payment password in a dialog 6/7 of the screen wide. It reports the
 * password, or a request to change the pay method, through WalletJcoinPasswordBack. setway() shows
 * either a coin-purchase summary or a change-pay-method row and sets the method's icon and name.
 * The input takes focus at construction, and the soft keyboard is raised 100 ms after the dialog
 * shows. Typing the sixth character cancels the dialog and calls pwdback(), so
 * setPasswordCallback() must run before the user types.
 */
package com.galdeza.ichat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.JscoinBean;
import com.galdeza.ichat.wiget.PasswordInputView;

public class WalletJcoin2payDialog extends Dialog implements
		android.view.View.OnClickListener, TextWatcher {
	private TextView payname;// 支付方式名字
	private RelativeLayout jscoinLayout;
	private RelativeLayout changePayWayLayout;
	private ImageView payimg;
	private TextView wantBuy;
	private TextView needPay;
	private PasswordInputView pswinput;
	private WalletJcoinPasswordBack wjpb;

	/**
	 * context is final because the OnShowListener's runnable reads it; it must be an Activity for
	 * the window-manager cast.
	 */
	public WalletJcoin2payDialog(final Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.inputpswpopupwindow);
		WindowManager activityM = ((Activity) context).getWindowManager();// 获取窗口管理
		Display dis = activityM.getDefaultDisplay();// 获取屏幕大小
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// With integer division, a 1080-pixel display gives 1080/7*6 = 924.
		lp.width = dis.getWidth() / 7 * 6;
		getWindow().setAttributes(lp);
		jscoinLayout = (RelativeLayout) findViewById(R.id.jscoin_layout);
		changePayWayLayout = (RelativeLayout) findViewById(R.id.change_payway_layout);
		changePayWayLayout.setOnClickListener(this);
		wantBuy = (TextView) findViewById(R.id.tv_bug);
		needPay = (TextView) findViewById(R.id.tv_pay);
		findViewById(R.id.iv_inputclose).setOnClickListener(this);
		payimg = (ImageView) findViewById(R.id.iv_payimg);
		payname = (TextView) findViewById(R.id.tv_payname);
		pswinput = (PasswordInputView) findViewById(R.id.et_pswinput);
		pswinput.addTextChangedListener(this);
		pswinput.setFocusable(true);
		pswinput.setFocusableInTouchMode(true);
		pswinput.requestFocus();
		setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				pswinput.postDelayed(new Runnable() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(pswinput, 0);
					}
				}, 100);
			}
		});
	}

	/**
	 * 设置使用的是哪一种支付方式<p>
	 *2.零钱3.聚卡
	 * 
	 * @param i
	 */
	public void setway(int i, JscoinBean jscoinbean) {
		// Without a bean, the purchase summary is hidden and the change-pay-method row is offered.
		// With a bean, buyJscoin() does the opposite, so the row cannot be clicked.
		if (jscoinbean == null) {
			jscoinLayout.setVisibility(View.GONE);
			changePayWayLayout.setVisibility(View.VISIBLE);
		} else {
			buyJscoin(jscoinbean);
		}
		// Only 2 and 3 set the icon and label; any other value leaves them as they were.
		if (i >= 2) {
			switch (i) {
			case 2:
				payimg.setImageResource(R.drawable.paymode_broken);
				payname.setText("零钱支付");
				break;
			case 3:
				payimg.setImageResource(R.drawable.paymode_jcard);
				payname.setText("聚卡支付");
				break;
			}
		}
	}

	public void clearPsw() {
		pswinput.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inputclose:// 关闭密码输入键盘
			cancel();
			break;
		case R.id.change_payway_layout:// 更换支付方式
			cancel();
			// Cancels first, then asks the callback to offer another pay method; wjpb must be set.
			wjpb.clickChangePayWay();
			break;
		}
	}

	/**
	 * 接口
	 * 
	 */
	public interface WalletJcoinPasswordBack {
		/**
		 * 输入完成后密码回调
		 * 
		 * @param pwd
		 */
		public void pwdback(String pwd);

		/**
		 * 更换支付方式
		 */
		public void clickChangePayWay();
	}

	/**
	 * 设置接口回调
	 * 
	 * @param wjpb
	 */
	public void setPasswordCallback(WalletJcoinPasswordBack wjpb) {
		this.wjpb = wjpb;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// There is no confirm button: the sixth character both closes the dialog and delivers the
		// password. clearPsw() runs this with length 0, which is ignored.
		if (s.length() == 6) {
			cancel();
			wjpb.pwdback(s.toString());
		}
	}

	// 购买银币
	private void buyJscoin(JscoinBean jscoinbean) {
		jscoinLayout.setVisibility(View.VISIBLE);
		changePayWayLayout.setVisibility(View.GONE);
		// For example, a bean with jscoin 10 and jcoin 5 reads "购买10个银币" and "需支付5个聚币".
		wantBuy.setText("购买" + jscoinbean.getJscoin() + "个银币");
		needPay.setText("需支付" + jscoinbean.getJcoin() + "个聚币");
	}
}
