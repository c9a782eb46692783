/*
 * Shows one gift sell application in detail, picked out by the type and application number in the
 * intent. initViews binds the views and stores both values in apiParams, which getRequestParams
 * hands to the requester when getServerData runs. The response carries the application plus a list
 * of JSON gift entries. onSuccess stores the application, and setData fills the header fields, the
 * reward text and one row per gift. onRequest shows a progress dialog, and both onSuccess and
 * onFailed hide it.
 */
package com.galdeza.ichat.ui.wealth.wealthdoor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.GiftSellApplicationItem;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.AppTools;

import java.util.List;
import java.util.Map;

public class RecordGiftDetailActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {

	private TextView tvTitle;
	private Button btnBack;
	private HttpAPIRequester requester;

	private TextView tvTime;
	private TextView tvNo;
	private TextView tvStatus;
	private TextView tvGiftTotalCount;
	private LinearLayout layoutGift;
	private TextView tvRemark;
	private TextView tvObtain;

	private GiftSellApplicationItem application;
	private String type = "";
	private String applicationNo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weatherdoor_record_detail_gift);
		type = getIntent().getStringExtra("type");// 类型 礼物兑换金币 银币 魅力值
		applicationNo = getIntent().getStringExtra("applicationNo");
		initViews();
		getServerData();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("兑现详情");

		tvTime = (TextView) findViewById(R.id.tv_record_time);
		tvNo = (TextView) findViewById(R.id.tv_record_no);
		tvStatus = (TextView) findViewById(R.id.tv_record_status);
		tvGiftTotalCount = (TextView) findViewById(R.id.tv_record_gift_count);
		tvRemark = (TextView) findViewById(R.id.tv_record_remark);
		tvObtain = (TextView) findViewById(R.id.tv_record_obtain);
		layoutGift = (LinearLayout) findViewById(R.id.layout_record_gift);

		// The requester calls back into this activity for its parameters and its results.
		requester = new HttpAPIRequester(this);

		apiParams.put("type", type);
		apiParams.put("applicationNo", applicationNo);
	}

	private void getServerData() {
		// The first type shapes the single application object and the second shapes the gift list;
		// both arrive together in onSuccess.
		requester.execute(
				new TypeReference<GiftSellApplicationItem>() {
				}.getType(), new TypeReference<List<JSONObject>>() {
				}.getType(), URLConstant.CONTACTDETAIL_QUERY_SELL_GIFT_DETAIL);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	private void setData(List<JSONObject> giftList) {
		// This relies on application being set first, which onSuccess does just before the call.
		// The time field is a string of epoch milliseconds.
		tvTime.setText(AppTools.getDateTimeString(Long.parseLong(application
				.getApplicationTime())));
		tvNo.setText(application.getApplicationNo());
		// The status code indexes the same applicationStatus array that the list rows use, so it
		// must lie within that array's range.
		tvStatus.setText(getResources().getStringArray(R.array.applicationStatus)[application.getApplicationStatus()]);
		tvGiftTotalCount.setText(application.getTotalNum() + "");
		tvRemark.setText(application.getVerifyRemark());
		String obtain = "";
		// The reward text depends on the type. The gold type shows gold and charm, the silver type
		// shows silver and charm, the charm type shows charm alone, and any other type leaves the
		// field empty. For example, gold 50 and charm 10 on the gold type show as two lines: 50
		// 金币, then 10 魅力值.
		if (RecordGiftActivity.TYPE_SELL_GB.equals(type)) {
			obtain = application.getGoldFee() + " 金币\n"
					+ application.getCharismataFee() + " 魅力值";
		} else if (RecordGiftActivity.TYPE_SELL_SILVER.equals(type)) {
			obtain = application.getSilverFee() + " 银币\n"
					+ application.getCharismataFee() + " 魅力值";
		} else if (RecordGiftActivity.TYPE_SELL_CHARM.equals(type)) {
			obtain = application.getCharismataFee() + " 魅力值";
		}
		tvObtain.setText(obtain);

		// Each gift entry becomes its own inflated row showing its giftName and num fields,
		// appended to layoutGift in response order.
		for (JSONObject json : giftList) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_wealth_door_exchange_record_gift_detail,
					null);
			((TextView) view.findViewById(R.id.tv_gift_name))
					.setText(json.getString("giftName"));
			((TextView) view.findViewById(R.id.tv_gift_count)).setText(json
					.getIntValue("num") + "");
			layoutGift.addView(view);
		}
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Any code other than 200 leaves the fields unfilled and shows the generic HTTP failure
		// toast.
		if ("200".equals(code)) {
			application = (GiftSellApplicationItem) data;
			setData(list);
		} else {
			showToask(getString(R.string.http_fail_tip));
		}
	}

	@Override
	public void onFailed(Exception exceptionMsg, String url) {
		hideProgressDialog();
		showToask(getString(R.string.http_fail_tip));
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String requestURL) {
		showProgressDialog(getString(R.string.http_onloading_tip));
	}

}
