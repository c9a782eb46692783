/*
 * Lists the gold goods that can be recharged, together with the user's usable gold. Goods cached
 * in RechargeGoodsDBManager are shown at once. onCreate then sends a goods query behind a progress
 * dialog and a user-account query. onSuccess routes each response by URL: goods replace both the
 * cache and the list, while the account is saved locally and the balance label refreshed. Tapping
 * a goods row opens GetCoinTypeActivity with that goods under "coins".
 */
package com.galdeza.ichat.ui.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.GoldRechargeOrder;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RechargeGoods;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.RechargeGoodsDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetCoinNumberActivity extends CommonBaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener ,HttpAPIResponser{
	
 	private Button btnBack;
	private TextView tvTitle ,tvMyCoin;
 	private View footView;
 	private ListView listview1;
 	private CoinNumberAdapter adapter;
 	/**
 	 * Shared with the adapter, so it is changed in place and then notified.
 	 */
 	ArrayList<RechargeGoods> mList = new ArrayList<RechargeGoods>();
 	private User self ;
 	private GoldRechargeOrder order;
 	
 	private  HttpAPIRequester requester;
 	
 	
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_coin_number);
		initViews();
		// Dismissed when the goods response arrives or when any request fails.
		showProgressDialog("正在获取商品列表，请稍后......");
		requester = new HttpAPIRequester(this);
		// Both requests use the inherited apiParams, which getRequestParams returns, so it is
		// emptied first.
		apiParams.clear();
		// The result comes back in onSuccess, matched by URLConstant.RECHARGE_GOODS_QUERY.
		requester.execute(null, new TypeReference<List<RechargeGoods>>(){}.getType(), URLConstant.RECHARGE_GOODS_QUERY);
		// The account response updates the stored user and the balance label.
		requester.executeBackground(new TypeReference<User>() {}.getType(), null, URLConstant.GET_USER_ACCOUNT);
	}
	
	private void initViews() {
		
 		mList.clear();
		// Cached goods fill the list before the network answers.
		mList.addAll(RechargeGoodsDBManager.getManager().queryList());
 		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
  		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON); 
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvMyCoin = (TextView) findViewById(R.id.tv_my_coin);
		tvTitle.setText(getString(R.string.get_coin)); 
		btnBack.setVisibility(View.VISIBLE); 
		btnBack.setOnClickListener(this);
 		footView = LayoutInflater.from(this).inflate(R.layout.item_coin_number_footview, null);
		
		adapter = new CoinNumberAdapter(this, mList);
		listview1 = (ListView) findViewById(R.id.listView1);
		// Added before setAdapter, which ListView required on older Android versions.
		listview1.addFooterView(footView);
		listview1.setAdapter(adapter);
		listview1.setOnItemClickListener(this);
		((TextView) findViewById(R.id.tv_my_coin)).setText(String.valueOf(GaldezaApplication.getInstance().getCurrentUser().getUsableGold()));
	}
	

	@Override
	protected void onResume() {
 		super.onResume();
		// Re-read on each resume, so a balance changed on another screen shows on return.
		self = UserDBManager.getManager().getCurrentUser();
		tvMyCoin.setText(String.valueOf(self.getUsableGold()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits at position mList.size(), for example 3 with three goods, so mList.get
		// would throw for it.
		if(!footView.equals(view)){
			// intent is an inherited field.
			intent = new Intent(GetCoinNumberActivity.this , GetCoinTypeActivity.class);
 			intent.putExtra("coins", mList.get(position));
 			startActivity(intent);
		}
		
	}

	/**
	 * 成功回调
	 */
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String statusCode, String url) {
		// Only the goods list response closes the progress dialog.
		if(URLConstant.RECHARGE_GOODS_QUERY.equals(url)){
			hideProgressDialog();
		}
  		
  		if(URLConstant.RECHARGE_GOODS_QUERY.equals(url)){
  			if("200".equals(statusCode)){
  	  			// The cache is cleared and then rewritten with the server's list, so it mirrors
  	  			// the last successful query.
  	  			RechargeGoodsDBManager.getManager().clear();
  	  			// This cast relies on the List<RechargeGoods> TypeReference passed in onCreate.
  	  			List<RechargeGoods> Lists = (List<RechargeGoods>) list;
  	  			RechargeGoodsDBManager.getManager().insert(Lists);
				mList.clear();
				mList.addAll(Lists);
	  	   		adapter.notifyDataSetChanged();
  	  		}else{
  	  			// Any non-"200" status leaves the current list and cache unchanged.
  	  			showToask("请求失败，请重试!");
  	  		}
  	  		
  		}else if(URLConstant.GET_USER_ACCOUNT.equals(url)){
  			if("200".equals(statusCode)){
  				User user = (User) data;
  				// The server's user is given the local keyId before saving, so the stored record
  				// keeps the current user's key.
  				user.keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
  				UserDBManager.getManager().modifyLocation(user);
 				self = UserDBManager.getManager().getCurrentUser();
  				tvMyCoin.setText(String.valueOf(self.getUsableGold()));
  			}
  		}
  		
	}

	@Override
	public void onFailed(Exception exception, String url) {
		hideProgressDialog();
		showToask("请求失败，请重试!");
	}
 
	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Shared by both requests sent in onCreate.
		return apiParams;
	
	}
}
