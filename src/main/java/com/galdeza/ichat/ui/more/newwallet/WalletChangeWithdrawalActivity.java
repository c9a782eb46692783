/*
 * Lets the user withdraw wallet change to a bound Alipay or WeChat account. On start it requests
 * the balance and bound accounts over HTTP. A text watcher then keeps the amount to two decimals,
 * shows a 1% fee, and enables the withdraw button only for amounts from 50 to 2000 that the
 * balance covers. Tapping the button opens the way dialog; its wayback callback records the chosen
 * way and opens the password dialog, whose pwdback callback calls ChangeWithDrawal to send the
 * request over the CIM connection. onReplyReceived matches the reply by message id, shows a tip,
 * and closes the page after three seconds.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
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
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.dialog.Wallet2PayTipDialog;
import com.galdeza.ichat.dialog.Wallet2PaywithPassWordDialog;
import com.galdeza.ichat.dialog.WalletWay2WithDrawalDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 零钱提现页面
 *
 */
public class WalletChangeWithdrawalActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser, WalletWay2WithDrawalDialog.WalletWith2Pay,Wallet2PaywithPassWordDialog.Wallet2PaywithPasswordBack,OnMessageSendListener {

	private EditText mEdtWithdrawal;

	private WalletWay2WithDrawalDialog mDialog;
	private Wallet2PaywithPassWordDialog mPwdDialog;
	private Wallet2PayTipDialog mTipDailog;

	/**
	 * The current user is read once, when the activity is constructed; its keyId and payPwdEnable
	 * are used by the requests and the way checks below.
	 */
	private User mSelf = GaldezaApplication.getInstance().getCurrentUser();
	private HttpAPIRequester mApiRequester;
	private String mWxNick = null;
	private String mWxOpenId=null;
	private String mJpetty = null;
	private String mAlipay = null;
	
	/**
	 * Way picked in wayback (0 Alipay, 1 WeChat); pwdback reads it to choose the account, so it
	 * must be set before the password dialog returns.
	 */
	private int mChooseWay;

	private TextView mTvTip;
	private TextView mTvAction;
	/**
	 * Reused for every withdrawal request; its msgid is what onReplyReceived compares incoming
	 * replies against.
	 */
	private MsgBody message=new MsgBody();
	/**
	 * Amount text captured when the withdraw button is tapped, later handed to the password dialog
	 * and to ChangeWithDrawal.
	 */
	private String mWithDrawalValues;
	
	/**
	 * Characters the amount field accepts; the text watcher drops the dot from this set once the
	 * text already holds one.
	 */
	private String mDigits="0123456789.";
	/**
	 * Fee display with at most two decimals, so 1.234 shows as 1.23.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("#.##");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_change_withdrawal);
		mApiRequester=HttpAPIRequester.getInstance();
		// Both dialogs call back into this activity: the way dialog through wayback, the password
		// dialog through pwdback.
		mDialog = new WalletWay2WithDrawalDialog(this);
		mDialog.setWayBack(this);
		mPwdDialog = new Wallet2PaywithPassWordDialog(this);
		mPwdDialog.setWayBack(this);
		initViews();
		initData();
	}
	

	/**
	 * 初始化控件
	 */
	private void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.wallet_change_withdrawal));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		
		mEdtWithdrawal = (EditText) findViewById(R.id.edt_wallet_withdrawal_changevalue);
		// The phone input type brings up a numeric keypad, and the digits key listener then limits
		// input to the characters in mDigits.
		mEdtWithdrawal.setInputType(InputType.TYPE_CLASS_PHONE);
		mEdtWithdrawal.setKeyListener(DigitsKeyListener.getInstance(mDigits));
		mTvTip = (TextView) findViewById(R.id.tv_wallet_withdrawalchange_poundage);
		mTvAction = (TextView) findViewById(R.id.tv_wallet_withdrawal);
		
		mEdtWithdrawal.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is disarmed on every edit, and only afterTextChanged arms it again
				// once the amount passes its checks.
				mTvAction.setOnClickListener(null);
				if(s.toString().contains(".")){
					// Cuts anything past two decimals: "12.345" has three digits after the dot, so
					// it is reset to "12.34" with the cursor at the end.
					if(s.length() - 1 - s.toString().indexOf(".") > 2){
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						mEdtWithdrawal.setText(s);
						mEdtWithdrawal.setSelection(s.length());
					}
				}

				// A lone "." is turned into "0." with the cursor placed after the dot.
				if(s.toString().trim().substring(0).equals(".")){
					s = "0" + s;
					mEdtWithdrawal.setText(s);
					mEdtWithdrawal.setSelection(2);
				}

				// A leading zero may only be followed by a dot, so typing "05" resets the text to
				// "0".
				if(s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")){
					mEdtWithdrawal.setText(s.subSequence(0, 1));
					mEdtWithdrawal.setSelection(1);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Swapping the listener keeps a second dot out: once the text holds a ".", only
				// digits are accepted.
				if(s.toString().contains(".")){
					mDigits="0123456789";
				}else{
					mDigits=".0123456789";
				}
				mEdtWithdrawal.setKeyListener(DigitsKeyListener.getInstance(mDigits));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(mEdtWithdrawal.getText().toString().contains(".")){
					mDigits="0123456789";
				}else{
					mDigits=".0123456789";
				}
				mEdtWithdrawal.setKeyListener(DigitsKeyListener.getInstance(mDigits));
				try {
					if (mEdtWithdrawal.getText().length() > 0) {
						// The fee is 1% of the amount, so 100 shows a fee of 1, while a small
						// amount such as 0.5 gives 0.005, which is under 0.01 and shows 0.
						float inputValue = Float.parseFloat(mEdtWithdrawal.getText().toString());
						float poundage =  (float) (inputValue * 0.01);
						if(poundage >= 0.01){
							mTvTip.setText(decimalFormat.format(poundage));
						} else {
							mTvTip.setText("0");
						}	
						
						boolean canWithdraw = false;
						// Withdrawal is allowed only between 50 and 2000 inclusive, and only when
						// the loaded balance covers amount plus fee: withdrawing 100 needs a
						// balance of at least 101. Until the balance arrives mJpetty is null, so
						// nothing is allowed.
						if(inputValue >= 50 && inputValue <= 2000 && mJpetty != null){
							float mJpettyValue = Float.parseFloat(mJpetty);
							if(mJpettyValue >= (inputValue + inputValue * 0.01)){
								canWithdraw = true;
							}
						}

						if(canWithdraw){
							mEdtWithdrawal.setTextColor(getResources().getColor(R.color.TextColorBlack));
							mTvAction.setOnClickListener(WalletChangeWithdrawalActivity.this);
							mTvAction.setBackgroundResource(R.drawable.icon_wallet_btn_orange);
						} else {
							mTvAction.setOnClickListener(null);
							mTvAction.setBackgroundResource(R.drawable.icon_wallet_btn_orange_light);
							mEdtWithdrawal.setTextColor(getResources().getColor(R.color.red_tip));
						}
					} else {
						mTvTip.setText("0");
					}
					
				} catch (Exception e) {
				}
			}
		});
	
		
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// apiParams is also filled by ChangeWithDrawal and handed out by getRequestParams, so it
		// is cleared before each request.
		apiParams.clear();
		apiParams.put("userId", mSelf.keyId);
		mApiRequester.execute(null, null, URLConstant.JPETTY_WITHDRAW, this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.tv_wallet_withdrawal:	
			// The amount is captured here; the dialogs and ChangeWithDrawal use this copy, not the
			// live field.
			mWithDrawalValues = mEdtWithdrawal.getText().toString();
			mDialog.show();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 初始化页面需要获取数据返回之后进行页面内容设置
	 * **/
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Only the balance request is handled. The JSON may carry any of the wx, wxOpenId, jpetty
		// and alipay keys, and absent keys keep their previous values.
		if (URLConstant.JPETTY_WITHDRAW.equals(url)) {
			if("200".equals(code)) {
				if (data != null) {
					try {
						JSONObject ob=JSONObject.parseObject((String) data);
						if (ob.containsKey("wx")) {
							 mWxNick = ob.getString("wx");
						}
						if (ob.containsKey("wxOpenId")) {
							 mWxOpenId = ob.getString("wxOpenId");
						}
						if (ob.containsKey("jpetty")) {
							 mJpetty = ob.getString("jpetty");
							 // Clearing the field makes the user enter the amount again against
							 // the new balance, which the hint now shows.
							 mEdtWithdrawal.setText("");
							 mEdtWithdrawal.setHint("当前零钱余额"+StringUtils.NumFormat(mJpetty)+"元");
						}

						if (ob.containsKey("alipay")) {
							 mAlipay = ob.getString("alipay");
						}
						// The way dialog gets the bound Alipay account and the WeChat nick, either
						// of which may still be null.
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

	/**
	 * Returns the same apiParams map that initData and ChangeWithDrawal fill.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}
	@Override
	public void wayback(int way) {
		mChooseWay = way;
		switch (way) {
		case 0://支付宝
			// A payPwdEnable of "2" leads to the not-set dialog instead of the password dialog,
			// and a null value does nothing at all.
			if (mSelf.getPayPwdEnable() != null) {
				if (mSelf.getPayPwdEnable().equals("2")) {
					showPaypwdNotSetDialog();
				}else{
					mPwdDialog.setWay(mAlipay, null,mWithDrawalValues);
					// The password dialog gets the chosen account and the captured amount;
					// clearPwd is called before each show because the dialog instance is reused.
					mPwdDialog.clearPwd();
					mPwdDialog.show();
				}
			}
			
			break;
		case 1://微信
			if (mSelf.getPayPwdEnable() != null) {
				if (mSelf.getPayPwdEnable().equals("2")) {
					showPaypwdNotSetDialog();
				}else{
					mPwdDialog.setWay(null, mWxNick,mWithDrawalValues);
					mPwdDialog.clearPwd();
					mPwdDialog.show();
				}
			}
			
			break;
		case 2://未绑定
			// Known accounts are put in the application cache before WalletBandActivity opens;
			// WeChat is cached only when both the nick and the open id are known.
			if (mWxNick!=null && mWxOpenId!=null) {
				GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.WALLET_WX,
						mWxNick);
				GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.WALLET_WXOPENID,
						mWxOpenId);
			}
			if (mAlipay!=null) {
				GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY,
						mAlipay);
			}
			startActivity(WalletBandActivity.class);
			break;

		default:
			break;
		}
		
	}
	@Override
	public void pwdback(String pwd) {
		 F.e("密码................");
		 // Uses the way stored by wayback; any other value sends nothing.
		 switch (mChooseWay) {
		 case 0:
			 ChangeWithDrawal(pwd, null, mAlipay, mWithDrawalValues);
			 break;
		 case 1:
			 ChangeWithDrawal(pwd,mWxOpenId,null, mWithDrawalValues);
			 break;
		 }
	}
	
	private void ChangeWithDrawal(String payPassWord,String wxOpenId,String alipayAccount,String totalFee){
		// Nothing is sent without an amount or without at least one account.
		if(StringUtils.isEmpty(totalFee) || (StringUtils.isEmpty(wxOpenId) && StringUtils.isEmpty(alipayAccount))) return;
		apiParams.clear();
		// An open id takes precedence if both are given, though pwdback always passes only one of
		// them.
		if(StringUtils.isNotEmpty(wxOpenId)){
			apiParams.put("withdrawType", "1");
		} else if(StringUtils.isNotEmpty(alipayAccount)){
			apiParams.put("withdrawType", "0");
		}
		float totalValue;
		try {
			// The 1% fee is added to the total, so "100" becomes 101 and is sent as "101.00"; if
			// parsing fails, the typed text is sent unchanged.
			totalValue = Float.parseFloat(totalFee) * 1.01f;
			// Rounded to the cent with a "." whatever the device's language, as the server reads it.
			totalFee = String.format(Locale.US, "%.2f", totalValue);
		} catch (Exception e) {
		}
		apiParams.put("totalFee",totalFee);
		// The pay password is sent only as its MD5 hash.
		apiParams.put("payPassword", MD5Util.getMD5(payPassWord));
		message.setData(apiParams);
		// The message carries the params plus a fresh UUID msgid, the send time in milliseconds,
		// and the user id as sender.
		message.setKey(CIMConstant.RequestKey.WALLET_WITHDRAWAL);
		message.setMsgid(StringUtils.getUUID());
		message.setDate(String.valueOf(System.currentTimeMillis()));
		message.setSen(mSelf.keyId);
		
		// The listener is registered under the msgid before sending, so the reply for this id can
		// reach onReplyReceived.
		CIMConnectorManager.registerMessageSendListener(this, this,
				message.getMsgid());
		CIMConnectorManager.getManager(this).basesend(message);
	}
	@Override
	public void onReplyReceived(MsgBody body) {
		super.onReplyReceived(body);
		F.e("onReplyReceived======"+ body);
		// Replies for other messages are ignored. A 200 shows the tip dialog, which is created
		// once and then reused; any other code is shown as a toast.
		if(body.getMsgid() != null && message.getMsgid().equals(body.getMsgid())){
			if("200".equals(body.getCode())){
				if (mTipDailog==null) {
					mTipDailog=new Wallet2PayTipDialog(WalletChangeWithdrawalActivity.this);
				}
				mTipDailog.show();
				// After 3000 ms the tip is cancelled and the page finishes.
				mEdtWithdrawal.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mTipDailog.cancel();
						finish();
					}
				}, 3000);
				
			} else{
				ReturnCodeUtil.showToast(body);
			}
			
		}
	}
	@Override
	public void onSentSucceedbyr(MsgBody body) {
		
	}
	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {
		
	}
	
    /**
     * Shows a dialog that cannot be cancelled. The left button just closes the page; the right
     * button opens SetPayWordActivity and then closes this page.
     */
    private void showPaypwdNotSetDialog() {
        final CustomDialog noPayPwdDialog = new CustomDialog(
                WalletChangeWithdrawalActivity.this);
        noPayPwdDialog.setTitle("提示");
        noPayPwdDialog.setMessage(getString(R.string.dialog_tip_not_set_payword));
        noPayPwdDialog.setOperationListener(new CustomDialog.OnOperationListener() {
            @Override
            public void onLeftClick() {
                noPayPwdDialog.dismiss();
                finish();
            }

            @Override
            public void onRightClick() {
                noPayPwdDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(WalletChangeWithdrawalActivity.this,
                        SetPayWordActivity.class);
                startActivity(intent);
                finish();
            }
        });
        noPayPwdDialog.setCancelable(false);
        noPayPwdDialog.show();
    }


}
