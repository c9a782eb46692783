/*
 * Lists the current user's receiving addresses and acts on the selected one. The list starts with
 * rows stored by ReceiveAddDBManager. It is refetched from the server on create, after a delete,
 * and on resume when another screen has flagged a change. The "isfromdetail" extra picks the mode:
 * when opened from a detail screen, the two buttons edit and delete. Otherwise they confirm the
 * address, which places a one-item order for the passed goods, and edit. onSuccess tells the three
 * replies apart by URL, and every request reuses the inherited apiParams map, cleared before each
 * fill.
 */
package com.galdeza.ichat.ui.more.mall;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ReceiveAddListAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.OrderDetail;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.ReceiveAddress;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.WbjIntegralGoodDetail;
import com.galdeza.ichat.db.ReceiveAddDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.List;
import java.util.Map;

public class ReceiveAddActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser{
	private RelativeLayout addReceiveAddLayout;
	private User user = UserDBManager.getManager().getCurrentUser();
	private ListView mListView;
	private ReceiveAddListAdapter mAdapter;
	private List<ReceiveAddress> mList = ReceiveAddDBManager.getManager().queryList();
	private HttpAPIRequester requester;
	private TextView confirmAddTv,updateAddTv;
	/**
	 * Static, so it is shared by all instances and outlives this screen. Every action uses it as
	 * the index into mList, so it must stay below mList.size().
	 */
	public static int position = 0;
	public static String addId;
	private Button btnBack;
	private DisplayMetrics dm;
	private LinearLayout.LayoutParams layoutParams;
	private Intent intent;
	private WbjIntegralGoodDetail goodsDetail;
	private OrderDetail orderDetail;
	private boolean isfromDetail = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_add);
		initView();
	}
	
	private void initView(){
		requester = HttpAPIRequester.getInstance();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		mListView = (ListView)findViewById(R.id.myaddress_listview);
		addReceiveAddLayout = (RelativeLayout)findViewById(R.id.btn_add_address);
		confirmAddTv = (TextView)findViewById(R.id.confirm_receiveadd_tv);
		updateAddTv = (TextView)findViewById(R.id.update_receiveadd_tv);
		btnBack = (Button)findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		addReceiveAddLayout.setOnClickListener(this);
		confirmAddTv.setOnClickListener(this);
		updateAddTv.setOnClickListener(this);
		intent = getIntent();
		isfromDetail = intent.getBooleanExtra("isfromdetail", false);
		// Only the confirm action reads this, and that label is set only outside detail mode. The
		// key is "goodsDetail" with a capital D.
		goodsDetail = (WbjIntegralGoodDetail) intent.getSerializableExtra("goodsDetail");
		if (isfromDetail) {
			((TextView)findViewById(R.id.TITLE_TEXT)).setText("收货地址");
			confirmAddTv.setText("修改地址");
			updateAddTv.setText("删除地址");
		}else {
			((TextView)findViewById(R.id.TITLE_TEXT)).setText("选择地址");
			confirmAddTv.setText("确认地址");
			updateAddTv.setText("修改地址");
		}
		dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is the full screen and the height is two sevenths of it. Multiplying before
		// dividing keeps integer precision: for example, 1920 px gives 3840/7 = 548.
		layoutParams = new LinearLayout.LayoutParams(dm.widthPixels,dm.heightPixels*2/7);
		mAdapter = new ReceiveAddListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setLayoutParams(layoutParams);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		showProgressDialog("数据加载中...");
		// Cleared because the shared map may still hold fields from an order or delete request.
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		requester.execute(null, new TypeReference<List<ReceiveAddress>>(){}.getType(), URLConstant.MYRECEIVEADDLIST, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches only when another screen has set "isAddChange". The flag is reset so the next
		// resume does not refetch. apiParams is cleared and refilled with userId for this request.
		if (GaldezaApplication.cacheBooleanMap.get("isAddChange")!=null
				&&GaldezaApplication.cacheBooleanMap.get("isAddChange")) {
			showProgressDialog("数据加载中...");
			apiParams.clear();
			apiParams.put("userId", user.getKeyId());
			requester.execute(null, new TypeReference<List<ReceiveAddress>>(){}.getType(), URLConstant.MYRECEIVEADDLIST, this);
			GaldezaApplication.cacheBooleanMap.put("isAddChange", false);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_address:
			startActivity(ReceiveEditActivity.class);
			break;
		case R.id.confirm_receiveadd_tv:
			// Actions are chosen by the button's current label, so these strings must match the
			// ones set in initView.
			if (confirmAddTv.getText().equals("确认地址")) {
				if (mList.size()>0) {
					showProgressDialog("提交订单中...");
					apiParams.clear();
					apiParams.put("user.keyId", user.getKeyId());
					apiParams.put("jpointGoodDetail.keyId", goodsDetail.getKeyId());
					// The quantity is always one here. The address fields come from the row at
					// position.
					apiParams.put("num", "1");
					apiParams.put("address", mList.get(position).address);
					apiParams.put("phone", mList.get(position).phone);
					apiParams.put("zipCode", mList.get(position).zipCode);
					apiParams.put("recPerson", mList.get(position).recPerson);
					// The String type goes in the first argument, and onSuccess reads this reply
					// from data.
					requester.execute(new TypeReference<String>(){}.getType(), null,
							URLConstant.JPOINTGOODORDER_ADDORDER, this);
				}else {
					showToask("您目前还没有收货地址哦,去添加吧!");
				}
			}else if (confirmAddTv.getText().equals("修改地址")) {
				if (mList.size()>0) {
					Intent intent = new Intent(this, ReceiveEditActivity.class);
					intent.putExtra("receiveAdd", mList.get(position));
					startActivity(intent);
				}else {
					showToask("您目前还没有收货地址哦,去添加吧!");
				}
			}
			break;
		case R.id.update_receiveadd_tv:
			// In the default mode this button edits the selected address; in detail mode it
			// deletes it.
			if (updateAddTv.getText().equals("修改地址")) {
				if (mList.size()>0) {
					Intent intent = new Intent(this, ReceiveEditActivity.class);
					intent.putExtra("receiveAdd", mList.get(position));
					startActivity(intent);
				}else {
					showToask("您目前还没有收货地址哦,去添加吧!");
				}
			}else if (updateAddTv.getText().equals("删除地址")) {
				if (mList.size()>0) {
					showProgressDialog("删除中...");
					apiParams.clear();
					apiParams.put("keyId", mList.get(position).keyId);
					requester.execute(new TypeReference<String>(){}.getType(), null,
							URLConstant.DELETERECEIVEADD, this);
				}else {
					showToask("您目前还没有收货地址哦,去添加吧!");
				}
			}
			
			break;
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
		// mList is replaced even by an empty reply, which clears rows loaded from the database.
		// The new contents are stored back so the next visit starts from them.
		if (url.equals(URLConstant.MYRECEIVEADDLIST)&&code.equals("200")) {
			if (list.size()>0) {
				findViewById(R.id.tv_no).setVisibility(View.GONE);
			}else {
				findViewById(R.id.tv_no).setVisibility(View.VISIBLE);
			}
			mList.clear();
			mList.addAll(list);
			ReceiveAddDBManager.getManager().insert(mList);
			mAdapter.notifyDataSetChanged();
		}
		// On success, the reply is parsed as an OrderDetail and shown together with the goods and
		// the success flag. The goods detail screen is closed if its static reference is set, and
		// so is this one. Codes 52, 35 and 37 map to purchase-limit, missing or delisted goods,
		// and out-of-stock messages.
		if (url.equals(URLConstant.JPOINTGOODORDER_ADDORDER)) {
			if (code.equals("200")) {
				orderDetail = JSONObject.parseObject(data.toString(), OrderDetail.class);
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("orderdetail", orderDetail);
				intent.putExtra("goodsdetail", goodsDetail);
				intent.putExtra("ordersuc", true);
				startActivity(intent);
				if (GoodsDetailActivity.mActivity != null) {
					GoodsDetailActivity.mActivity.finish();
				}
				finish();
			}else if (code.equals("52")) {
				showToask("您购买数量不能超过该商品的限购数量!");
			}else if (code.equals("35")) {
				showToask("商品不存在或已经下架!");
			}else if (code.equals("37")) {
				showToask("商品库存不足!");
			}else {
				showToask("提交订单失败,请重试!");
			}
		}if (url.equals(URLConstant.DELETERECEIVEADD)) {
			if (code.equals("200")) {
				showToask("删除成功!");
				apiParams.clear();
				apiParams.put("userId", user.getKeyId());
				requester.execute(null, new TypeReference<List<ReceiveAddress>>(){}.getType(), URLConstant.MYRECEIVEADDLIST, this);
				ReceiveAddListAdapter.cur_pos = 0;
			}else {
				ReturnCodeUtil.showToast(500);
			}
		}
	}

	/**
	 * One message covers failures of all three requests.
	 */
	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("数据加载失败,请检查网络!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
}
