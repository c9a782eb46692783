/*
 * Shows an order summary for the RechargeGoods passed in the launching Intent under
 * "RechargeGoods". The summary is an order number made from the current user's keyId plus the
 * current time, and the goods' toString text. Only the back button has handling in onClick, where
 * it finishes the activity.
 */
package com.galdeza.ichat.ui.wealth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.RechargeGoods;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoinOrderActivity extends CommonBaseActivity implements View.OnClickListener{
	private User self;
	private Button btnBack;
	private RechargeGoods goods;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_order);
		// Must be set before initViews, because getOutTradeNo reads self.keyId.
		self = GaldezaApplication.getInstance().getCurrentUser();
		initViews();
	}

	private void initViews() {
		// The extra must be present, or goods.toString() below throws NullPointerException.
		goods = (RechargeGoods) getIntent().getSerializableExtra("RechargeGoods");
		((TextView) findViewById(R.id.tv_order_no)).setText(getOutTradeNo());//outTradeNo
		((TextView) findViewById(R.id.tv_order_desc)).setText(goods.toString());
 		findViewById(R.id.btn_submit).setOnClickListener(this);
  		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}
	private String getOutTradeNo() {
		// The keyId is followed by a 14-digit local-time stamp, so keyId 42 gives "42" plus
		// yyyyMMddHHmmss; two calls within the same second return the same number.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String key = sdf.format(date);
		return String.valueOf(self.keyId) + key;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}
	}

}
