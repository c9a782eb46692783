/*
 * Shows which Alipay and WeChat accounts are bound and opens the binding screen for either. The
 * bound values are read once in onCreate from GaldezaApplication.cacheMap, so changes there appear
 * only when the screen is created again. Choosing a row opens that binding screen and closes this
 * one.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.WXActivity;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

/**
 * 提现账号绑定：支付宝（WalletBandAlipayActivity）和微信（WXActivity）。
 * 已绑定的账号来自钱包界面放进 cacheMap 的值。
 */
public class WalletBandActivity extends CommonBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_band);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("账号绑定");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.lin_band_alipay).setOnClickListener(this);
		findViewById(R.id.lin_band_wx).setOnClickListener(this);
		// Only the Alipay account passes through accountFormat; the WeChat value is shown as
		// stored.
		String alipay = (String) GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY);
		String wx = (String) GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.WALLET_WX);
		((TextView) findViewById(R.id.tv_band_alipay)).setText(StringUtils.isNotEmpty(alipay) ? StringUtils.accountFormat(alipay) : "未绑定");
		((TextView) findViewById(R.id.tv_band_wx)).setText(StringUtils.isNotEmpty(wx) ? wx : "未绑定");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.lin_band_alipay:
			startActivity(WalletBandAlipayActivity.class);
			// Finishing here means that leaving the binding screen does not come back to this one
			// with its old values.
			finish();
			break;
		case R.id.lin_band_wx:
			startActivity(WXActivity.class);
			finish();
			break;
		default:
			break;
		}
	}
}
