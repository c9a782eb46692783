/*
 * Lets the user choose how much jbean to withdraw and where to pay it out, then sends the
 * withdrawal request over the CIM connection. Each resume fetches the balance and bound accounts
 * over HTTP. onSuccess stores the accounts, shows the balance, and enables the controls only when
 * the balance is at least 10000. Picking an amount goes through chooseDialog, then hasChoosed,
 * then setText. The next button opens mDialog, whose wayback stores the way in mChooseWay and
 * opens the password dialog. Its pwdback reads mChooseWay and calls ChangeWithDrawal, so wayback
 * must run first.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.JBeanWDChooseValuesDialog;
import com.galdeza.ichat.dialog.JBeanWDPswDialog;
import com.galdeza.ichat.dialog.JBeanWithdrawTypeDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class InputJBeanWithdrawalFragment extends BaseFragment implements
		View.OnClickListener, JBeanWithdrawTypeDialog.WalletWith2Pay,
		JBeanWDPswDialog.Wallet2PaywithPasswordBack,
		HttpAPIResponser, OnMessageSendListener,
		JBeanWDChooseValuesDialog.ValuesChooseBack {

	private TextView next;
	private TextView currentNum;
	private TextView selectedText;
	private TextView selectedNum;
	private TextView price;
	private TextView serverFee;
	private TextView actually;
	private RelativeLayout chooseWDNum;
	private JBeanWithdrawTypeDialog mDialog;
	private JBeanWDPswDialog mPwdDialog;
	private JBeanWithdrawalActivity mActivity;
	private JBeanWDChooseValuesDialog chooseDialog;
	/**
	 * Payout way set by wayback and read by pwdback: 0 is Alipay, 1 is WeChat. It stays -1 until a
	 * choice is made, so pwdback does nothing before then.
	 */
	private int mChooseWay = -1;
	/**
	 * Account details from the last JBEANWITHDRAW response; each stays null when the response
	 * lacks its key, and ChangeWithDrawal sends nothing when the chosen account is empty.
	 */
	private String mAlipay = null;
	private String mWxNick = null;
	private String mWxOpenId = null;
	/**
	 * Jbean amount to withdraw as a string; set to 10000 by isEnoughWD and replaced by each dialog
	 * choice in hasChoosed.
	 */
	private String withdrawalValues;
	private HttpAPIRequester mRequester = HttpAPIRequester.getInstance();
	private User mSelf = UserDBManager.getManager().getCurrentUser();
	/**
	 * Balance text exactly as shown in currentNum, handed to chooseDialog as its title.
	 */
	private String remainJbean;
	/**
	 * Balance format with at most two decimals and trailing zeros dropped, so 12345.5 shows as
	 * 12345.5 and 10000.0 as 10000.
	 */
	DecimalFormat decimalFormat=new DecimalFormat("#.##");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires this fragment to sit in JBeanWithdrawalActivity, whose public message
		// field ChangeWithDrawal fills for reply matching.
		mActivity = (JBeanWithdrawalActivity) getActivity();
		// Each dialog is built once per view and reports back through the callback interfaces this
		// class implements.
		mDialog = new JBeanWithdrawTypeDialog(mActivity);
		mDialog.setWayBack(this);
		mPwdDialog = new JBeanWDPswDialog(mActivity);
		mPwdDialog.setWayBack(this);
		chooseDialog = new JBeanWDChooseValuesDialog(mActivity);
		chooseDialog.setValuesCallBack(this);
		return inflater.inflate(R.layout.fragment_input_jbean_withdrawal,
				container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		next = (TextView) view.findViewById(R.id.tv_next);
		currentNum = (TextView) view.findViewById(R.id.tv_currentNum);
		chooseWDNum = (RelativeLayout) view.findViewById(R.id.rl_chooseWDNum);
		selectedText = (TextView) view.findViewById(R.id.tv_selecttext);
		selectedNum = (TextView) view.findViewById(R.id.tv_selectNum);
		price = (TextView) view.findViewById(R.id.tv_values);
		serverFee = (TextView) view.findViewById(R.id.tv_servicefee);
		actually = (TextView) view.findViewById(R.id.tv_actually);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes balance and accounts, for example after returning
		// from WalletBandActivity.
		setData();
	}

	private void setData() {
		// apiParams is the map getRequestParams returns; clearing it drops fields left over from a
		// withdrawal request.
		apiParams.clear();
		apiParams.put("userId", mSelf.keyId);
		mRequester.execute(null, null, URLConstant.JBEANWITHDRAW, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_chooseWDNum:
			// The listener is only attached by isEnoughWD(true), so these clicks happen only when
			// the balance is at least 10000.
			if (StringUtils.isNotEmpty(remainJbean)) {
				chooseDialog.setRemainTitle(remainJbean);
			}
			chooseDialog.show();
			break;
		case R.id.tv_next:
			mDialog.show();
			break;
		default:
			break;
		}

	}

	@Override
	public void pwdback(String pwd) {
		switch (mChooseWay) {
		case 0:
			// Alipay passes the account and no open id, which makes ChangeWithDrawal send
			// withdrawType 0.
			ChangeWithDrawal(pwd, null, mAlipay, withdrawalValues + "");
			break;
		case 1:
			// WeChat passes the open id, not the nickname shown in the dialog, giving withdrawType
			// 1.
			ChangeWithDrawal(pwd, mWxOpenId, null, withdrawalValues + "");
			break;
		default:
			break;
		}

	}

	@Override
	public void wayback(int i) {
		mChooseWay = i;
		switch (i) {
		case 0:
            // A null flag leaves the tap without effect; the value "2" is treated as no pay
            // password set.
            if (mSelf.getPayPwdEnable() != null) {
                if (mSelf.getPayPwdEnable().equals("2")) {
                    showPaypwdNotSetDialog();
                } else {
                    // The password dialog shows the chosen account and the amount as currently
                    // displayed in selectedNum.
                    mPwdDialog.setWay(mAlipay, null,
                            selectedNum.getText().toString());
                    mPwdDialog.clearPwd();
                    mPwdDialog.show();
                }
            }
			break;
		case 1:
            if (mSelf.getPayPwdEnable() != null) {
                if (mSelf.getPayPwdEnable().equals("2")) {
                    showPaypwdNotSetDialog();
                } else {
                    mPwdDialog.setWay(null, mWxNick,
                            selectedNum.getText().toString());
                    mPwdDialog.clearPwd();
                    mPwdDialog.show();
                }
            }
			break;
		// Way 2 opens the account-binding screen after caching the known accounts; WeChat is
		// cached only when both nickname and open id are present.
		case 2:
			if (mWxNick != null && mWxOpenId != null) {
				GaldezaApplication.cacheMap.put(
						GaldezaApplication.CacheMapKeys.WALLET_WX, mWxNick);
				GaldezaApplication.cacheMap.put(
						GaldezaApplication.CacheMapKeys.WALLET_WXOPENID,
						mWxOpenId);
			}
			if (mAlipay != null) {
				GaldezaApplication.cacheMap.put(
						GaldezaApplication.CacheMapKeys.WALLET_ALIPAY, mAlipay);
			}
			Intent intent = new Intent(mActivity, WalletBandActivity.class);
			mActivity.startActivity(intent);
			break;
		default:
			break;
		}

	}
	
    // Pay password not set: offer to go to the set-payword screen
    private void showPaypwdNotSetDialog() {
        final CustomDialog noPayPwdDialog = new CustomDialog(mActivity);
        noPayPwdDialog.setTitle("提示");
        noPayPwdDialog.setMessage(getString(R.string.dialog_tip_not_set_payword));
        noPayPwdDialog
                .setOperationListener(new CustomDialog.OnOperationListener() {
                    @Override
                    public void onLeftClick() {
                        noPayPwdDialog.dismiss();
                        mActivity.finish();
                    }

                    @Override
                    public void onRightClick() {
                        noPayPwdDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(mActivity, SetPayWordActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    }
                });
        // Not cancelable, so the user must press one of the two buttons, and both of them finish
        // the activity.
        noPayPwdDialog.setCancelable(false);
        noPayPwdDialog.show();
    }

	/**
	 * Recomputes the breakdown for a chosen amount at 100 jbean per yuan with a 3% fee, e.g. 25000
	 * gives ¥250.00, fee ¥7.50, actual ¥242.50.
	 */
	private void setText(String JBean) {
		try {
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// A non-numeric or decimal string throws here, and the labels keep their previous
			// values.
			int jbeanF = Integer.valueOf(JBean);
			double priceF = jbeanF / 100;
			double serverfeeF = priceF * 0.03;
			double actuallyF = priceF - serverfeeF;
			selectedNum.setText(jbeanF + "");
			price.setText("¥" + decimalFormat.format(priceF));
			serverFee.setText("¥" + decimalFormat.format(serverfeeF));
			actually.setText("¥" + decimalFormat.format(actuallyF));

		} catch (Exception e) {

		}

	}

	/**
	 * Default figures match what setText produces for 10000: ¥100.00 price, ¥3.00 fee, ¥97.00 paid
	 * out.
	 */
	private void isEnoughWD(boolean isenough) {
		if (isenough) {
			selectedText.setTextColor(Color.parseColor("#464646"));
			selectedNum.setTextColor(Color.parseColor("#464646"));
			selectedNum.setText("10000");
			price.setText("¥100.00");
			serverFee.setText("¥3.00");
			actually.setText("¥97.00");
			withdrawalValues = "10000";
			chooseWDNum.setOnClickListener(this);
			next.setOnClickListener(this);
			next.setBackgroundResource(R.drawable.icon_wallet_btn_orange);
		} else {
			selectedText.setTextColor(Color.parseColor("#c0c0c0"));
			selectedNum.setTextColor(Color.parseColor("#c0c0c0"));
			selectedNum.setText("0");
			price.setText("¥0.00");
			serverFee.setText("¥0.00");
			actually.setText("¥0.00");
			// Removing the listeners blocks the amount dialog and the next step while the balance
			// is too low.
			chooseWDNum.setOnClickListener(null);
			next.setOnClickListener(null);
			next.setBackgroundResource(R.drawable.icon_wallet_btn_orange_light);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Only a 200 reply with data changes anything; other replies leave the screen as it was.
		if (URLConstant.JBEANWITHDRAW.equals(url)) {
			if ("200".equals(code)) {
				if (data != null) {
					try {
						JSONObject ob = JSONObject.parseObject((String) data);
						if (ob.containsKey("alipay"))
							mAlipay = ob.getString("alipay");
						if (ob.containsKey("wx"))
							mWxNick = ob.getString("wx");
						if (ob.containsKey("wxOpenId"))
							mWxOpenId = ob.getString("wxOpenId");
						if (ob.containsKey("jbean")) {
							Double douJbean = ob.getDouble("jbean");
							String format = decimalFormat.format(douJbean);
							currentNum.setText(format);
							remainJbean=format+"";
							// The threshold compares the raw number, not the formatted text.
							boolean f=douJbean>=10000;
							isEnoughWD(f);
						}
						// Runs even when jbean is missing, so the way dialog gets the latest
						// accounts, with null for any absent key.
						mDialog.setWay(mAlipay, mWxNick);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {

	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	/**
	 * Sends the withdrawal over the CIM connection rather than HTTP, returning silently when the
	 * amount is empty or neither account is given.
	 */
	private void ChangeWithDrawal(String payPassWord, String wxOpenId,
			String alipayAccount, String totalFee) {

		if (StringUtils.isEmpty(totalFee)
				|| (StringUtils.isEmpty(wxOpenId) && StringUtils
						.isEmpty(alipayAccount))) {
			return;
		}

		MsgBody message = new MsgBody();
		apiParams.clear();
		// If both are given, the WeChat type wins; the account values themselves are not put into
		// the request.
		if (StringUtils.isNotEmpty(wxOpenId)) {
			apiParams.put("withdrawType", "1");
		} else if (StringUtils.isNotEmpty(alipayAccount)) {
			apiParams.put("withdrawType", "0");
		}
		apiParams.put("jbeanNum", totalFee);
		// Only the MD5 digest of the password goes into the message.
		apiParams.put("payPassword", MD5Util.getMD5(payPassWord));
		message.setData(apiParams);
		message.setKey(CIMConstant.RequestKey.JBEAN_WITHDRAWAL);
		message.setMsgid(StringUtils.getUUID());
		message.setDate(String.valueOf(System.currentTimeMillis()));
		message.setSen(mSelf.keyId);
		// Stored on the activity so its onReplyReceived can match the reply by message id; the
		// send listener is registered under the same id before sending.
		mActivity.message = message;
		CIMConnectorManager.registerMessageSendListener(this, mActivity,
				message.getMsgid());
		CIMConnectorManager.getManager(context).basesend(message);
	}

	@Override
	public void onSentSucceedbyr(MsgBody body) {

	}

	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {

	}

	@Override
	public void hasChoosed(String values) {
		
		// Keeps the raw choice for pwdback and redraws the price breakdown.
		withdrawalValues=values;
		setText(withdrawalValues);
		
		
	}
}
