/*
 * Shows the user's bean balance and its history. The balance arrives as a string extra, and
 * initViews splits it into a whole count and a first-decimal digit drawn on a rating bar. initData
 * then requests the detail data, and onSuccess fills in the last-day income and the list adapter.
 * The top-right button opens the bill detail page.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.JpointAndJbeanInOutAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.JbeanDetailBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.MyRatbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聚豆管理页面
 *
 */
public class WalletGdmanager extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {

	private HttpAPIRequester mRequester;
	private String mJdValue;
	private TextView mTvJdvalue;
	private TextView mTvDdTip;
	private ListView mLv;
	private JpointAndJbeanInOutAdapter mDapter;
	/**
	 * The current user is read once at construction; only its keyId is used, in initData.
	 */
	private User self = GaldezaApplication.getInstance().getCurrentUser();
	private MyRatbar mMRatbar;
	private DecimalFormat format = new DecimalFormat("#.##");
	private TextView mLastDayIncome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jdmanager);
		Intent intent = getIntent();
		// Balance string passed by the caller; if it is missing, the page keeps its default zero
		// text.
		mJdValue=intent.getStringExtra("mWallet_jd");
		mRequester = HttpAPIRequester.getInstance();
		initViews();
		initData();
	}

	private void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.wallet_jdmanager));

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		Button btnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		mLastDayIncome = (TextView) findViewById(R.id.tv_jdmanager_lastdayIncome);
		
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("账单明细");
		btnRight.setOnClickListener(this);
		mTvJdvalue = (TextView) findViewById(R.id.tv_wallet_jd);
		mTvDdTip = (TextView) findViewById(R.id.tv_wallet_jd_tip);
		mMRatbar = (MyRatbar) findViewById(R.id.myRatbar1);
		mLv = (ListView) findViewById(R.id.listView1);
		mDapter=new JpointAndJbeanInOutAdapter(this);
		mLv.setAdapter(mDapter);
		// Default shown when the value is missing, cannot be parsed, or is under one.
		mTvJdvalue.setText("当前聚豆：0");
		if (mJdValue != null) {
			try {
				int c=0;
				// Worked case for "12.5": coinCount is 12 and f becomes 125 - 120 = 5, so the bar
				// selects item 5 and the tip reads 5.
				float f=Float.parseFloat(mJdValue);
				int coinCount = (int) f;
				if (coinCount > 0) {
					mTvJdvalue.setText("当前聚豆：" + StringUtils.NumFormat(coinCount+""));
				}
				// first decimal digit of the value is the number of 豆丁
				f = f * 10 - coinCount * 10;
				
				c=(int) (f);
				// A zero digit leaves the rating bar untouched, while the tip still shows 0.
				if (c > 0) {
					mMRatbar.setSelectItem(c);
				}
				
				mTvDdTip.setText("当前豆丁：" + c +"个");
			} catch (Exception e) {
			}
		}
	}

	private void initData() {
		// apiParams comes from the base class and is returned by getRequestParams, so it is
		// cleared before being refilled.
		apiParams.clear();
		apiParams.put("userId", self.keyId);
		apiParams.put("needSum", "张三智商已欠费，请到移动营业厅充值");
		mRequester.execute(URLConstant.DETAIL_JBEANDETAILS, this);
		
	
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		// Opens the detail page with the "details" extra set to jbeanDetail.
		case R.id.TOP_RIGHT_BUTTON:
			intent=new Intent(this,JCoinDetailActivity.class);
			intent.putExtra("details", "jbeanDetail");
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		if (URLConstant.DETAIL_JBEANDETAILS.equals(url)) {
			if ("200".equals(code)) {
				F.e(data);
				try {
					JSONObject ob=JSONObject.parseObject((String) data);
					if (ob.containsKey("lastdayIncome")) {
					
						// Negative income is formatted from its absolute value with a "-" in
						// front, so -3.5 shows as "-" followed by NumFormat("3.5").
						double dd = ob.getDouble("lastdayIncome");
						String data1 = "";
						if (dd<0) {
							dd=Math.abs(dd);
							data1 = "-"+StringUtils.NumFormat(dd+"");
						}else{
							data1 = StringUtils.NumFormat(dd+"");
						}
						
						mLastDayIncome.setText(data1);
						
					}
					if (ob.containsKey("dataList")) {
						// The dataList array is serialised again and parsed into JbeanDetailBean
						// objects for the adapter; any parse error is swallowed, leaving the list
						// as it was.
						ArrayList<JbeanDetailBean> js=JSON.parseObject(ob.getJSONArray("dataList").toJSONString(), new TypeReference<ArrayList<JbeanDetailBean>>(){}.getType());
						if (js!=null) {
							mDapter.setDataChange(js, true);
							
						}
					}
					
				} catch (Exception e) {
					
				}
				
			}else{
				// Any code other than 200 is shown as a toast.
				ReturnCodeUtil.showToast(code);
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

}
