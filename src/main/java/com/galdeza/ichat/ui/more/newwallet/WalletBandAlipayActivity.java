/*
 * Binds an Alipay account to the current user. onCreate reads any existing account and real name
 * from the application cacheMap, and initViews then shows either the bound status or the input
 * form. The action button's text doubles as the screen state. A bind request carries the user id,
 * account and name. On success a NewWalletEvent with bandChange set is posted on EventBus and the
 * screen closes.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.NewWalletEvent;
import com.galdeza.ichat.commen.utils.CompileUtil;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class WalletBandAlipayActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	private HttpAPIRequester mRequester;
	/**
	 * Read once when the activity is created; its keyId is sent with the bind request.
	 */
	private User self = GaldezaApplication.getInstance().getCurrentUser();
	private TextView mTvAction;

	private TextView mTvAccount;
	private EditText mEdtAccount;
	private EditText mEdtName;
	private View mLinInputView;
	private View mLinisBandStuts;
	private TextView mTvIsBand;

	private String mAlipay;
	private String mAlipayName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_band_alipay);
		// Values are present only if NewWalletActivity cached them before opening the bind flow;
		// otherwise both stay null and the input form is shown.
		if (GaldezaApplication.cacheMap
				.containsKey(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY)) {
			mAlipay = (String) GaldezaApplication.cacheMap
					.get(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY);
		}
		if (GaldezaApplication.cacheMap
				.containsKey(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY_NAME)) {
			mAlipayName = (String) GaldezaApplication.cacheMap
					.get(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY_NAME);
		}

		mRequester = HttpAPIRequester.getInstance();
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(this
				.getString(R.string.bind_alipay));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		mLinisBandStuts = findViewById(R.id.lin_isbandstuts);
		mLinInputView = findViewById(R.id.lin_input_view);
		mTvIsBand = (TextView) findViewById(R.id.tv_isband);
		mTvAccount = (TextView) findViewById(R.id.tv_account);
		mEdtName = (EditText) findViewById(R.id.edt_wallet_band_name);
		mEdtAccount = (EditText) findViewById(R.id.edt_wallet_band_alipay_account);
		mTvAction = (TextView) findViewById(R.id.tv_action);
		// mAlipayName is formatted only when an account exists, and only one of the status row and
		// the input row is visible at a time.
		if (StringUtils.isNotEmpty(mAlipay)) {
			mTvAccount.setText(StringUtils.accountFormat(mAlipay));
			mTvIsBand.setText(StringUtils.nameFormat(mAlipayName));
			mLinInputView.setVisibility(View.GONE);
			mLinisBandStuts.setVisibility(View.VISIBLE);
			mTvAction.setText("重新绑定");
		} else {
			mTvAction.setText("立即绑定");
			mLinInputView.setVisibility(View.VISIBLE);
			mLinisBandStuts.setVisibility(View.GONE);
		}
		mTvAction.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.tv_action:
			// The label decides the action: "重新绑定" means an account is shown, so the first tap
			// switches to the input form and relabels to "立即绑定"; a tap with that label submits.
			if (mTvAction.getText().equals("重新绑定")) {
				mTvAction.setText("立即绑定");
				mLinInputView.setVisibility(View.VISIBLE);
				mLinisBandStuts.setVisibility(View.GONE);
			} else {
				doBand();
			}
			break;
		default:
			break;
		}
	}

	private void doBand() {
		String name = mEdtName.getText().toString().trim();
		final String account = mEdtAccount.getText().toString().trim();
		// Checks run in order and stop at the first failure. An account of "12345" is rejected by
		// the length check alone, and a six-character account still has to pass either the phone
		// or the email test.
		if (StringUtils.isEmpty(name)) {
			showToask("请填写您的真实姓名");
		} else if (StringUtils.isEmpty(account)) {
			showToask("请填写支付宝账号");
		} else if (account.length() < 6
				|| (!CompileUtil.IsPhone(account) && !CompileUtil
						.IsEmail(account))) {
			showToask("请输入正确的支付宝账号");
		} else {
			showProgressDialog("账号绑定中，请稍等...");
			// Clearing removes anything left from an earlier request, so getRequestParams returns
			// exactly these three entries.
			apiParams.clear();
			apiParams.put("userId", self.keyId);
			apiParams.put("alipayAccount", account);
			apiParams.put("realName", name);
			mRequester.execute(null, null, URLConstant.BINDING_ALIPAY, this);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// The dialog opened in doBand is closed in both the success and the failure callback.
		hideProgressDialog();
		if (URLConstant.BINDING_ALIPAY.equals(url)) {
			if ("200".equals(code)) {
				NewWalletEvent event = new NewWalletEvent();
				event.setBandChange(true);
				// Posted before finishing so subscribers learn that the binding changed.
				EventBus.getDefault().post(event);
				showToask("绑定成功");
				finish();
			} else {
				ReturnCodeUtil.showToast(code);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("网络连接失败，请检查网络！");
	}

	@Override
	public Map<String, Object> getRequestParams() {

		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}
}
