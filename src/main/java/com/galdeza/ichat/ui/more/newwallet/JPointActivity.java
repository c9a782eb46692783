/*
 * Shows the user's point balance, passed in as JSON by the caller, plus a list of point income
 * entries and the previous day's income fetched from the server. onCreate reads the balance before
 * initUI because initUI sets the balance label only once, from mCurrentPoint. Each onResume
 * refills the base-class apiParams map and sends the detail request. The requester reads that map
 * back through getRequestParams and delivers the reply to onSuccess. onSuccess converts the
 * reply's "dataList" with parseNewJpoint and hands it to the adapter that initUI created.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.JpointAndJbeanInOutAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.JbeanDetailBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聚点，具体的收入明细
 */
public class JPointActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {
	private HttpAPIRequester mRequester;
	private int page=1;
	private JpointAndJbeanInOutAdapter mAdapter;
	private TextView lastdayIncome;
	private String mCurrentPoint;
	public JPointActivity() {
		// One requester, taken from getInstance at construction, is used for every request this
		// screen makes.
		this.mRequester = HttpAPIRequester.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_point);	
		String jsondata = getIntent().getStringExtra("jsondata");
		// Without a non-empty "jsondata" extra, mCurrentPoint stays null and that null is what
		// initUI passes to NumFormat.
		if (jsondata!=null&&StringUtils.isNotEmpty(jsondata)) {
			mCurrentPoint =  JSONObject.parseObject(jsondata).getString("jpoint");
		}
		initUI();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting in onResume rather than onCreate refreshes the list each time the screen
		// comes back to the front, for example after returning from the bill detail screen.
		setData();
	}

	private void setData() {
		// apiParams is inherited and reused for every request, so it is cleared first to keep keys
		// from an earlier request out of this one.
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getKeyId());
		apiParams.put("needSum", "true");
		// page starts at 1 and this class never changes it, so each request asks for the first
		// page.
		apiParams.put("page", page+"");
		// The requester pulls its parameters through getRequestParams and reports back to
		// onSuccess or onFailed with this same URL.
		mRequester.execute(URLConstant.NEWGIFT_JPOINTDETAILS, this);	
	}

	private void initUI() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("我的积分");
		Button jpointdetail=(Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		jpointdetail.setOnClickListener(this);
		jpointdetail.setVisibility(View.VISIBLE);
		jpointdetail.setText("账单明细");
		lastdayIncome=(TextView) findViewById(R.id.tv_lastdayincome);
		TextView currentPoint=(TextView)findViewById(R.id.tv_currentpoint);
		currentPoint.setText("当前积分:"+StringUtils.NumFormat(mCurrentPoint));
		ListView mListview=(ListView) findViewById(R.id.listView1);
		mAdapter = new JpointAndJbeanInOutAdapter(this);
		mListview.setAdapter(mAdapter);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			Intent intent = new Intent(this, JCoinDetailActivity.class);
			intent.putExtra("details", "jpointDetail");
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,String url) {
			// Replies for any other URL are ignored, so only the detail request updates the
			// screen.
			if (URLConstant.NEWGIFT_JPOINTDETAILS.equals(url)) {
				if ("200".equals(code) && StringUtils.isNotEmpty(data)) {
					JSONObject ob = JSONObject.parseObject(data.toString());
					String ldayIncome=ob.getString("lastdayIncome");
					// The previous-day income label keeps its layout text when the reply has no
					// "lastdayIncome" value.
					if (ob!=null && StringUtils.isNotEmpty(ldayIncome)) {
					    lastdayIncome.setText(StringUtils.NumFormat(ldayIncome));
					}
					JSONArray jsonArray = ob.getJSONArray("dataList");
					List<JbeanDetailBean> njbList = parseNewJpoint(jsonArray);
					// A null result, from a missing or empty "dataList", leaves the adapter's
					// current rows in place.
					if (njbList!=null) {					
						mAdapter.setDataChange(njbList,true);
					}
				}
			}
	}

	// 数据的封装
	private List<JbeanDetailBean> parseNewJpoint(JSONArray jsonArray) {

		// A null or empty array returns null instead of an empty list, which onSuccess treats as
		// nothing to show.
		if (jsonArray != null && jsonArray.size() > 0) {

			List<JbeanDetailBean> list = new ArrayList<JbeanDetailBean>();

			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject ob = (JSONObject) jsonArray.get(i);
				JbeanDetailBean njb = new JbeanDetailBean();

				njb.setKeyId(ob.getString("keyId"));
				njb.setContactsType(ob.getString("contactsType"));
				njb.setOrderType(ob.getString("orderType"));
				njb.setRemark(ob.getString("remark"));
				njb.setTradeTime(ob.getString("tradeTime"));
				njb.setTotalFee(ob.getString("totalFee"));
				njb.setServiceType(ob.getString("serviceType"));
				list.add(njb);
			}
			if (list.size() <= 0) {
				list = null;
			}
			return list;
		}
		return null;
	}
	
	@Override
	public void onFailed(Exception e, String url) {

	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the map that setData filled just before calling execute.
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	
	}
