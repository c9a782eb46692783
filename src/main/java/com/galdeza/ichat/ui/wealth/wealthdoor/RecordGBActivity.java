/*
 * Lists a user's gold withdrawal applications in five tabs: all, under review, passed, not passed
 * and canceled. After the base activity builds the pager, initViews creates one fragment per list,
 * registers them as tabs and puts the user id into the request parameters. getServerData then asks
 * for the full list. onSuccess replaces the all list, and setData sorts it by status into the
 * other four lists and refreshes every fragment. The filter panel's options jump to the passed tab
 * and narrow what it shows.
 */
package com.galdeza.ichat.ui.wealth.wealthdoor;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.GoldWithdrawApplication;
import com.galdeza.ichat.bean.Page;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecordGBActivity extends RecodeBaseActivity {

	private RecordGBWithdrawFragment allFragment;
	private RecordGBWithdrawFragment verifyingFragment;
	private RecordGBWithdrawFragment passedFragment;
	private RecordGBWithdrawFragment unpassedFragment;
	private RecordGBWithdrawFragment canceledFragment;
	private List<GoldWithdrawApplication> allData = new ArrayList<GoldWithdrawApplication>();
	private List<GoldWithdrawApplication> verifyingData = new ArrayList<GoldWithdrawApplication>();
	private List<GoldWithdrawApplication> passedData = new ArrayList<GoldWithdrawApplication>();
	private List<GoldWithdrawApplication> unpassedData = new ArrayList<GoldWithdrawApplication>();
	private List<GoldWithdrawApplication> canceledData = new ArrayList<GoldWithdrawApplication>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("金币兑现");
		// Must follow super.onCreate, which creates the adapter and indicator that initViews
		// notifies. The request comes last, so userId is already in apiParams when it is sent.
		initViews();
		getServerData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		allFragment = RecordGBWithdrawFragment.newInstance(allData);
		verifyingFragment = RecordGBWithdrawFragment.newInstance(verifyingData);
		passedFragment = RecordGBWithdrawFragment.newInstance(passedData);
		unpassedFragment = RecordGBWithdrawFragment.newInstance(unpassedData);
		canceledFragment = RecordGBWithdrawFragment.newInstance(canceledData);
		fragments.add(allFragment);
		fragments.add(verifyingFragment);
		fragments.add(passedFragment);
		fragments.add(unpassedFragment);
		fragments.add(canceledFragment);
		// Both the adapter and the indicator must be told, or they keep the empty tab set they had
		// when the base class created them.
		fragmentAdapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();

		apiParams.put("userId", self.getKeyId());
		findViewById(R.id.tv_all).setOnClickListener(this);
		findViewById(R.id.tv_pay).setOnClickListener(this);
		findViewById(R.id.tv_no_pay).setOnClickListener(this);
	}

	private void getServerData() {
		Type type = new TypeReference<List<GoldWithdrawApplication>>() {
		}.getType();
		// The list type goes in the second slot, and onSuccess reads the parsed result from items.
		requester.execute(null, type, URLConstant.CONTACTDETAIL_QUERY_GOLDWITHDRAW);
	}

	private void setData() {
		// The lists are cleared and refilled in place, keeping the same objects that initViews
		// passed to the fragments; onSuccess refills allData itself. A record with status 2 goes
		// to passedData, the third tab. A status outside 0 to 3 appears only under all.
		verifyingData.clear();
		passedData.clear();
		unpassedData.clear();
		canceledData.clear();
		for (GoldWithdrawApplication detail : allData) {
			if (detail.getApplicationStatus()==0) {// 未审核
				verifyingData.add(detail);
			} else if (detail.getApplicationStatus()==1) {// 审核未通过
				unpassedData.add(detail);
			} else if (detail.getApplicationStatus()==2) {// 审核已通过
				passedData.add(detail);
			} else if (detail.getApplicationStatus()==3) {// 已取消
				canceledData.add(detail);
			}
		}
		allFragment.notifyDataSetChanged();
		verifyingFragment.notifyDataSetChanged();
		passedFragment.notifyDataSetChanged();
		unpassedFragment.notifyDataSetChanged();
		canceledFragment.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			layoutFilter.setVisibility(View.GONE);
			// Index 2 is the passed tab, given the order in which initViews added the fragments.
			pager.setCurrentItem(2);
			passedFragment.showAll();
			break;
		case R.id.tv_pay:
			layoutFilter.setVisibility(View.GONE);
			pager.setCurrentItem(2);
			passedFragment.showPay();
			break;
		case R.id.tv_no_pay:
			layoutFilter.setVisibility(View.GONE);
			pager.setCurrentItem(2);
			passedFragment.showUnpay();
			break;
		// This override replaces the base onClick, so the back and title cases are repeated here.
		case R.id.TOP_BACK_BUTTON:
			this.finish();
			break;
		case R.id.TITLE_TEXT:
			if (layoutFilter.getVisibility() == View.GONE) {
				layoutFilter.setVisibility(View.VISIBLE);
			} else {
				layoutFilter.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> items, Page page, String response, String url) {
		hideProgressDialog();
		// The response code arrives as a string; anything other than "200" leaves the lists as
		// they were.
		if ("200".equals(response)) {
			allData.clear();
			allData.addAll((List<GoldWithdrawApplication>) items);
			setData();
		} else {
			showToask("加载失败");
		}
	}

}
