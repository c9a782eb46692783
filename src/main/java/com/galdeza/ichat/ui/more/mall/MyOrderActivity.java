/*
 * Shows the current user's orders. The list starts with the orders stored by OrderDBManager, so
 * earlier results appear at once, and then one request fetches the user's orders from the server.
 * The adapter holds the same mList object, so onSuccess refreshes the screen by refilling that
 * list, saving it back to the database and notifying the adapter. An empty reply swaps the list
 * for a no-orders message.
 */
package com.galdeza.ichat.ui.more.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.OrderListAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.OrderInfo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.OrderDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.List;
import java.util.Map;

public class MyOrderActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser{
	private User user = UserDBManager.getManager().getCurrentUser();
	private ListView mListView;
	private OrderListAdapter mAdapter;
	/**
	 * Filled from the database when the activity is constructed. It must stay the same object,
	 * because the adapter was given this reference and only sees changes made to it in place.
	 */
	private List<OrderInfo> mList = OrderDBManager.getManager().queryList();
	private HttpAPIRequester requester;
	private Button btnBack;
	private TextView noOrderTv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("我的订单");
		btnBack = (Button)findViewById(R.id.TOP_BACK_BUTTON);
		mListView = (ListView)findViewById(R.id.myorder_listview);
		noOrderTv = (TextView)findViewById(R.id.no_order_tv);
		requester = HttpAPIRequester.getInstance();
		mAdapter = new OrderListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		showProgressDialog("数据加载中...");
		apiParams.put("user.keyId", user.getKeyId());
		// The list type goes in the second argument, and onSuccess reads this reply from its list
		// parameter rather than from data.
		requester.execute(null, new TypeReference<List<OrderInfo>>(){}.getType(), URLConstant.JPOINTGOODORDER_LIST, this);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code,String url) {
		hideProgressDialog();
		if (url.equals(URLConstant.JPOINTGOODORDER_LIST)&&code.equals("200")) {
			// A null or empty reply hides the list view. Rows loaded from the database stay in
			// mList but are not shown.
			if (list!=null&&list.size()>0) {
				mListView.setVisibility(View.VISIBLE);
				noOrderTv.setVisibility(View.GONE);
				mList.clear();
				mList.addAll(list);
				OrderDBManager.getManager().insert(mList);
				mAdapter.notifyDataSetChanged();
			}else {
				mListView.setVisibility(View.GONE);
				noOrderTv.setVisibility(View.VISIBLE);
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
		return apiParams;
	}

}
