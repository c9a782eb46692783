/*
 * Loads the current user's gift sell applications of one type and splits them across status tabs.
 * onCreate reads the type extra, builds one RecordGBGiftFragment per status list, fills the
 * request parameters and then issues the query. onSuccess replaces allData with the returned
 * items, and setData sorts them into the status lists before every fragment is told to refresh.
 * The charm type shows only three tabs and uses its own tab titles.
 */
package com.galdeza.ichat.ui.wealth.wealthdoor;

import android.os.Bundle;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.GiftSellApplicationItem;
import com.galdeza.ichat.bean.Page;

import java.util.ArrayList;
import java.util.List;

public class RecordGiftActivity extends RecodeBaseActivity {

	public static final String TYPE_SELL_GB = "GoldGiftSellApplication";
	public static final String TYPE_SELL_SILVER = "SilverGiftSellApplication";
	public static final String TYPE_SELL_CHARM = "CharismataGiftSellApplication";

	private RecordGBGiftFragment allFragment;
	private RecordGBGiftFragment verifyingFragment;
	private RecordGBGiftFragment passedFragment;
	private RecordGBGiftFragment unpassedFragment;
	private RecordGBGiftFragment canceledFragment;// 已取消

	private String type = "";

	/**
	 * allData holds every returned item, and setData rebuilds the four lists below from it; each
	 * list backs one fragment.
	 */
	private List<GiftSellApplicationItem> allData = new ArrayList<GiftSellApplicationItem>();
	private List<GiftSellApplicationItem> verifyingData = new ArrayList<GiftSellApplicationItem>();// 待处理
	private List<GiftSellApplicationItem> passedData = new ArrayList<GiftSellApplicationItem>();// 审核通过
	private List<GiftSellApplicationItem> unpassedData = new ArrayList<GiftSellApplicationItem>();// 审核未通过
	private List<GiftSellApplicationItem> canceledData = new ArrayList<GiftSellApplicationItem>();// 已取消

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("兑换详情");
		type = getIntent().getStringExtra("type");// 类型 礼物兑换金币 银币 魅力值
		initViews();
		getServerData();
	}

	private void initViews() {
		// Clears the title's click listener, so tapping the title does nothing on this screen.
		tvTitle.setOnClickListener(null);

		allFragment = RecordGBGiftFragment.newInstance(type, allData);
		verifyingFragment = RecordGBGiftFragment.newInstance(type,
				verifyingData);
		passedFragment = RecordGBGiftFragment.newInstance(type, passedData);
		unpassedFragment = RecordGBGiftFragment.newInstance(type, unpassedData);
		canceledFragment = RecordGBGiftFragment.newInstance(type, canceledData);

		// For charm the verifying and canceled fragments are still created and refreshed in
		// setData, but they are never added as tabs.
		if (type.equals(TYPE_SELL_CHARM)) {
			fragments.add(allFragment);
			fragments.add(passedFragment);
			fragments.add(unpassedFragment);
			contactDetail = getResources().getStringArray(
					R.array.wealthDoorExchangeCharmRecord);
		} else {
			fragments.add(allFragment);
			fragments.add(verifyingFragment);
			fragments.add(passedFragment);
			fragments.add(unpassedFragment);
			fragments.add(canceledFragment);
		}

		fragmentAdapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();

		// These parameters are filled before getServerData runs in onCreate.
		apiParams.put("userId", self.getKeyId());
		apiParams.put("type", type);
	}

	private void getServerData() {
		// Null is passed for the single-object type because this query only returns a list of
		// items.
		requester.execute(null,
				new TypeReference<List<GiftSellApplicationItem>>() {
				}.getType(), URLConstant.CONTACTDETAIL_QUERY_SELL_GIFT);
	}

	private void setData() {
		verifyingData.clear();
		passedData.clear();
		unpassedData.clear();
		canceledData.clear();

		// An item whose status falls outside 0 to 3 stays only in allData, so it appears only
		// under the all tab.
		for (GiftSellApplicationItem item : allData) {
			if (item.getApplicationStatus() == 0) {// 待处理
				verifyingData.add(item);
			} else if (item.getApplicationStatus() == 1) {// 审核未通过
				unpassedData.add(item);
			} else if (item.getApplicationStatus() == 2) {// 审核通过
				passedData.add(item);
			} else if (item.getApplicationStatus() == 3) {// 已取消
				canceledData.add(item);
			}
		}

		allFragment.notifyDataSetChanged();
		verifyingFragment.notifyDataSetChanged();
		passedFragment.notifyDataSetChanged();
		unpassedFragment.notifyDataSetChanged();
		canceledFragment.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Only code 200 replaces the data; any other code keeps the previous lists and shows a
		// load-failure toast.
		if ("200".equals(code)) {
			allData.clear();
			allData.addAll(list);
			setData();
		} else {
			showToask("加载失败");
		}
	}
}
