/*
 * Shows a full-screen popup for choosing a payment method. Once initViews has found the views,
 * setdata writes the two balances. When a JcoinBean is given, it also compares the bean's rmb
 * amount with each balance and greys out and disables any row whose balance can't cover it.
 * Tapping a row dismisses the popup and then reports a code to the WalletWay2Pay listener: 0 for
 * rlayout_zhifubao, 1 for rlayout_weixin, 2 for the broken row and 3 for the jcard row. The close
 * icon only dismisses.
 */
package com.galdeza.ichat.component;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.JcoinBean;

import java.text.DecimalFormat;

public class PayModePopWindow extends BasePopupWindow implements View.OnClickListener {
	private TextView brokenpay;// 钱包支付
	private TextView brokenremain;// 钱包余额
	private TextView nobrokenMoney;//钱包余额不足
	private RelativeLayout brokenClick2pay;//钱包可以支付时，才能点击支付

	private TextView jcardpay;// 文化卡支付
	private TextView jcardremain;// 文化卡余额
	private TextView jcardNoMoney;//文化卡余额不足
	private RelativeLayout jcardClick2pay;//文化卡可以支付时，才能点击支付
	/**
	 * Optional; when null, row taps still dismiss the popup but report nothing.
	 */
	private WalletWay2Pay mWayBack;

	public PayModePopWindow(View contentview) {
		super(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Both balance strings must parse as numbers, and so must the bean's rmb when a bean is given,
	 * because Double.valueOf throws otherwise.
	 */
	public void setdata(JcoinBean mBean, String brokenRemainMoney, String jcardRemainMoney) {
		// 显示文化币剩余
		brokenremain.setText("(剩余" + parseNumber(brokenRemainMoney) + ")");
		// 显示文化卡剩余
		jcardremain.setText("(剩余" + parseNumber(jcardRemainMoney) + ")");
		
		// Without a bean only the balance texts change; both rows keep whatever enabled state they
		// had before.
		if(mBean!=null){
			String rmb = mBean.getRmb();
			setViewState(brokenpay, brokenremain, nobrokenMoney, brokenClick2pay, isEnough2pay(rmb, brokenRemainMoney));
			setViewState(jcardpay, jcardremain, jcardNoMoney, jcardClick2pay, isEnough2pay(rmb, jcardRemainMoney));
		}
	}

	private String parseNumber(String numberstr) {
		double number = Double.valueOf(numberstr);
		int number2 = (int) number;
		DecimalFormat decimalFormat = new DecimalFormat("#.##"); // 最多保留2位小数
		// A fractional part exists only when the double is above its truncated int, so "8.0"
		// yields "8" while "3.456" is formatted to "3.46".
		if (number > number2) {
			return decimalFormat.format(number);
		}
		return number2 + "";
	}

	@Override
	public void initViews() {
		brokenpay = (TextView) findViewById(R.id.tv_brokenpay);
		brokenremain = (TextView) findViewById(R.id.tv_brokenremain);
		nobrokenMoney = (TextView) findViewById(R.id.tv_nobrokenmoney);
		
		jcardpay = (TextView) findViewById(R.id.tv_jcardpay);
		jcardremain = (TextView) findViewById(R.id.tv_jcardremain);
		jcardNoMoney = (TextView) findViewById(R.id.tv_jcardnomoney);
		
		brokenClick2pay = (RelativeLayout) findViewById(R.id.rlayout_brokenmoney);
		jcardClick2pay = (RelativeLayout) findViewById(R.id.rlayout_jcard);

		findViewById(R.id.iv_close).setOnClickListener(this);
		brokenClick2pay.setOnClickListener(this);
		jcardClick2pay.setOnClickListener(this);
		findViewById(R.id.rlayout_zhifubao).setOnClickListener(this);
		findViewById(R.id.rlayout_weixin).setOnClickListener(this);
	}

	/**
	 * Enabled rows get black text and a hidden shortfall label. Disabled rows turn #999999 grey,
	 * show the label and stop taking clicks, because setClickable(false) is applied after
	 * initViews has set their listener.
	 */
	public void setViewState(TextView payname,TextView remain,TextView nomoney,RelativeLayout pay,boolean isEnough){
		if (isEnough) {
			payname.setTextColor(Color.BLACK);
			remain.setTextColor(Color.BLACK);
			nomoney.setVisibility(View.GONE);
			pay.setClickable(true);
		} else {
			payname.setTextColor(Color.parseColor("#999999"));
			remain.setTextColor(Color.parseColor("#999999"));
			nomoney.setVisibility(View.VISIBLE);
			pay.setClickable(false);
		}
	}
	
	@Override
	public void initEvents() {

	}

	@Override
	public void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.rlayout_brokenmoney:
			// Each row dismisses before reporting, so the listener runs after the popup has been
			// closed.
			dismiss();

			if (mWayBack != null) {
				mWayBack.wayback(2);
			}
			break;
		case R.id.rlayout_jcard:
			dismiss();

			if (mWayBack != null) {
				mWayBack.wayback(3);
			}
			break;
		case R.id.rlayout_zhifubao:
			dismiss();

			if (mWayBack != null) {
				mWayBack.wayback(0);
			}
			break;
		case R.id.rlayout_weixin:
			dismiss();
			if (mWayBack != null) {
				mWayBack.wayback(1);
			}
			break;
		}

	}

	public interface WalletWay2Pay {
		public void wayback(int type);
	}

	public void setWayBack(WalletWay2Pay mWayBack) {
		this.mWayBack = mWayBack;

	}
	/**
	 *
	 * @param Need 金额
	 * @param remain 余额
     */
	private boolean isEnough2pay(String Need,String remain){
		// Equal amounts count as enough: need "10" against remain "10" returns true.
		double need = Double.valueOf(Need);
		double remain2 = Double.valueOf(remain);
		if(remain2>=need){
			return true;
		}
		return false;
	}
}
