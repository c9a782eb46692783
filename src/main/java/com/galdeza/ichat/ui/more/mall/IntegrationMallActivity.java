/*
 * Points-mall screen that lists goods from the local database in a grid and shows the user's point
 * balance. On creation it requests the goods list, sending the stored "maxversion" preference as
 * globalVersion when there is one. The response is inserted into the database, and the grid is
 * then reloaded from the database, so it always shows stored rows rather than the raw response.
 * Each resume requests the wallet for the current user to refresh the balance, both on screen and
 * in the application's current user. Both requests fill the shared apiParams, which is cleared
 * before each one and handed over through getRequestParams.
 */
package com.galdeza.ichat.ui.more.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.MallGridAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.WbjIntegralGood;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.db.WbjIntegralGoodDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.wiget.MyGridView;

import java.util.List;
import java.util.Map;

/**
 * 积分商城
 */
public class IntegrationMallActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser{

	private Button btnBack,myOrderBtn;
	private TextView mypointsTv;
	private MallGridAdapter mAdapter;
	private MyGridView mGridview;
	/**
	 * Loaded when the activity is constructed. The adapter holds this same list instance, so
	 * clear/addAll followed by notifyDataSetChanged refreshes the grid.
	 */
	private List<WbjIntegralGood> mList = WbjIntegralGoodDBManager.getManager().queryListBystus();
	private User user = UserDBManager.getManager().getCurrentUser();
	private HttpAPIRequester requester;
	private String maxGlobalVersion="0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integration_mall);
		initViews();	
	}
	
	private void initViews(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.integral_mall));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		myOrderBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		mGridview = (MyGridView) findViewById(R.id.mall_goods_gridview);
		mypointsTv = (TextView) findViewById(R.id.mall_mypoints_tv);
		requester = HttpAPIRequester.getInstance();
		myOrderBtn.setVisibility(View.VISIBLE);
		myOrderBtn.setText("我的订单");
		myOrderBtn.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		mAdapter = new MallGridAdapter(this, mList);	
		mGridview.setAdapter(mAdapter);
		mypointsTv.setText(user.getJpoint()+"");
		// Replaces the "0" default with the stored value, which may be null or empty.
		maxGlobalVersion = PreferencesUtils.getValueFromSPMap(this, "maxversion");
		apiParams.clear();
		// When there is no stored version, globalVersion is left out of the request entirely.
		if(maxGlobalVersion!=null&&!"".equals(maxGlobalVersion)){
			apiParams.put("globalVersion",maxGlobalVersion);
		}
		requester.execute(URLConstant.New_INTEGRATIONMALL, this);
	}
	@Override
	protected void onResume() {
		super.onResume();	
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		requester.execute(URLConstant.WALLET_WALLET, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			Intent intent = new Intent(this,MyOrderActivity.class);
			startActivity(intent);
			break;
		}		
	}
	@Override
	public void onSuccess(Object data, List list, Page page, String code, String url) {
		hideProgressDialog();
		if (url.equals(URLConstant.New_INTEGRATIONMALL)) {
			if(code.equals("200")){
				String json =data.toString();
				// The response is expected to hold a "dataList" object with a "jpointGoodList"
				// array and a "maxVersion" string.
				JSONObject dataList =(JSONObject) JSON.parseObject(json).get("dataList");
				JSONArray jsonarray =  dataList.getJSONArray("jpointGoodList");
				List<WbjIntegralGood> list2 =  JSONArray.parseArray(jsonarray.toJSONString(),WbjIntegralGood.class);
				maxGlobalVersion = dataList.getString("maxVersion");
	        	// Rows are inserted only when the server returned some, but both branches rebuild
	        	// the list from the database, so the grid shows what is stored.
	        	if(list2.size()>0){
	        		mList.clear();
	        		WbjIntegralGoodDBManager.getManager().insert(list2);
	        		mList.addAll(WbjIntegralGoodDBManager.getManager().queryListBystus());
	        		mAdapter.notifyDataSetChanged();
	        	}else{
	        		mList.clear();
	        		mList.addAll(WbjIntegralGoodDBManager.getManager().queryListBystus());
	        		mAdapter.notifyDataSetChanged();
	        	}
			}
		}else if(url.equals(URLConstant.WALLET_WALLET)) {
			if("200".equals(code)){
				if(data!=null){
					try {
						// data is cast to a String and parsed; any exception from the cast, the
						// parse or a missing "jpoint" leaves the balance unchanged.
						JSONObject ob  = JSONObject.parseObject((String) data);
						user.setJpoint(ob.getInteger("jpoint"));
						mypointsTv.setText(user.getJpoint()+"");
						GaldezaApplication.getInstance().setCurrentUser(user);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("加载失败,请检查网络哦!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// apiParams is the shared map from the base activity, filled just before each execute
		// call.
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}
	
}
