/*
 * Shows one gold withdrawal application, identified by the applicationNo extra in the starting
 * intent. initViews binds the text views and puts that number into apiParams before getServerData
 * sends the request. The activity answers its own requester callbacks. On a "200" response,
 * setData parses the nested application object into the header fields. When a payment has been
 * made, it also fills a payment section, including a receipt image, from the payment bill object.
 */
package com.galdeza.ichat.ui.wealth.wealthdoor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.GoldWithdrawApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.AppTools;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RecordGBDetailActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {

	private TextView tvRMB;
	private TextView tvTime;
	private TextView tvNo;
	private TextView tvStatus;
	private TextView tvPayStatus;
	private TextView tvRemarks;
	private TextView tvBankNo;
	private TextView tvBankName;
	private TextView tvTradeNo;
	private TextView tvTradeBank;
	private TextView tvTradeBankNo;
	private TextView tvTradeRMB;
	private WebImageView ivTrade;

	private TextView tvTitle;
	private Button btnBack;
	/**
	 * Created in initViews with this activity as responder, so getRequestParams hands it
	 * apiParams.
	 */
	private HttpAPIRequester requester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weatherdoor_record_detail_gb);

		initViews();
		getServerData();
	}

	/**
	 * 初始化时相关操作
	 */
	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("兑现详情");
		tvTime = (TextView) findViewById(R.id.tv_record_time);
		tvNo = (TextView) findViewById(R.id.tv_record_no);
		tvRMB = (TextView) findViewById(R.id.tv_record_rmb);
		tvRemarks = (TextView) findViewById(R.id.tv_record_remark);
		tvBankNo = (TextView) findViewById(R.id.tv_record_bank_no);
		tvBankName = (TextView) findViewById(R.id.tv_record_bank_name);
		tvStatus = (TextView) findViewById(R.id.tv_record_status);
		tvPayStatus = (TextView) findViewById(R.id.tv_record_pay_status);
		tvTradeNo = (TextView) findViewById(R.id.tv_record_bank_trade_no);
		tvTradeBank = (TextView) findViewById(R.id.tv_record_trade_bank_name);
		tvTradeBankNo = (TextView) findViewById(R.id.tv_record_trade_bank_no);
		tvTradeRMB = (TextView) findViewById(R.id.tv_record_trade_rmb);
		ivTrade = (WebImageView) findViewById(R.id.iv_record_trade);

		requester = new HttpAPIRequester(this);
		// Put in place before getServerData runs, since the request reads its parameters through
		// getRequestParams.
		apiParams.put("applicationNo", getIntent().getStringExtra("applicationNo"));
	}

	/**
	 * 请求服务器数据
	 */
	private void getServerData() {
		Type type = new TypeReference<JSONObject>() {
		}.getType();
		// Here the response type goes in the first slot, so the whole JSON object comes back as
		// data rather than as items.
		requester.execute(type, null, URLConstant.CONTACTDETAIL_QUERY_GOLDWITHDRAW_DETAIL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 填充数据
	 * 
	 * @param object
	 */
	private void setData(JSONObject object) {
		JSONObject applicationObject = object.getJSONObject("goldWithdrawApplication");
		// The nested object is serialized again and parsed into the bean so that its typed getters
		// can be used.
		GoldWithdrawApplication applicant = JSONObject.parseObject(applicationObject.toJSONString(), GoldWithdrawApplication.class);
		// applicationTime is a string holding a long; it is parsed and passed to
		// AppTools.getDateTimeString for display.
		tvTime.setText(AppTools.getDateTimeString(Long.parseLong(applicant.getApplicationTime())));
		tvNo.setText(applicant.getApplicationNo());
		tvRMB.setText(applicant.getApplicationNum() + "");
		tvRemarks.setText(applicant.getRemark());
		tvBankNo.setText(applicant.getBankCard() + "  (" + applicant.getBankName() + ")");
		tvBankName.setText(applicant.getBankUserName());
		// Both statuses are used directly as indexes into string arrays: an applicationStatus of 2
		// shows the third entry of applicationStatus.
		tvStatus.setText(getResources().getStringArray(R.array.applicationStatus)[applicant.getApplicationStatus()]);
		tvPayStatus.setText(getResources().getStringArray(R.array.applicationPayStatus)[applicant.getPaymentStatus()]);
		// A payment status of 0 hides the payment section. Any other value shows it and reads the
		// payment bill object, which is read only in that case.
		if (applicant.getPaymentStatus() == 0) {
			findViewById(R.id.layout_record_pay_info).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_record_pay_info).setVisibility(View.VISIBLE);
			JSONObject paymentObject = object.getJSONObject("goldWithdrawPaymentBill");
			tvTradeNo.setText(paymentObject.getString("paymentNo"));
			tvTradeBank.setText(paymentObject.getString("payBankName"));
			tvTradeBankNo.setText(paymentObject.getString("payBankCard"));
			tvTradeRMB.setText(paymentObject.getString("paymentFee"));
			// The picture field goes through Constant.BuildIconUrl.getIconUrl to form the address
			// to load; default_pic is the placeholder.
			ivTrade.load(Constant.BuildIconUrl.getIconUrl(paymentObject.getString("payBillPicture")), R.drawable.default_pic);
		}

	}

	@Override
	public void onSuccess(Object data, List<?> items, Page page, String response, String url) {
		hideProgressDialog();
		// Only a "200" code fills the views; any other code leaves the layout as inflated, with no
		// message.
		if ("200".equals(response)) {
			setData((JSONObject) data);
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("加载失败，请重试");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return this.apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("加载中，请稍候");
	}
}
