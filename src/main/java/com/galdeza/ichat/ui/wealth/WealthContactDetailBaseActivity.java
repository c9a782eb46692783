/*
 * Shows one user's transaction history for a single wealth category as three swipeable tabs: all
 * entries, income and expense. onCreate loads tab titles, then initViews wires the title, back
 * button, adapters and fragments and starts the request. The requester calls back through
 * onRequest(String) and getRequestParams, then onSuccess or onFailed. onSuccess refills the shared
 * lists the adapters display. Subclasses supply the item type, row binding, title, type token and
 * "type" parameter.
 */
package com.galdeza.ichat.ui.wealth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.viewpagerindicator.TabPageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.BaseContactItem;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * T must be a BaseContactItem subtype, because onSuccess casts every result to it to read the
 * contact type.
 */
public class WealthContactDetailBaseActivity<T> extends BaseFragmentActivity
		implements View.OnClickListener, HttpAPIResponser {

	private Button btnBack;
	protected TextView tvTitle;

	protected HttpAPIRequester requester;

	protected CommonAdapter<T> allAdapter, expendAdapter, earnAdapter;
	/**
	 * Each list feeds the adapter of the same name; onSuccess changes them in place, so the
	 * adapters never need rebinding.
	 */
	protected List<T> allData = new ArrayList<T>();
	protected List<T> expendData = new ArrayList<T>();
	protected List<T> earnData = new ArrayList<T>();

	private String[] contactDetail;
	private FragmentPagerAdapter fragmentAdapter;

	WealthContactDetailFragment allFragment;
	WealthContactDetailFragment expendFragment;
	WealthContactDetailFragment earnFragment;
	private List<Fragment> list = new ArrayList<Fragment>();

	protected TabPageIndicator indicator;
	protected ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wealth_contact_detail);

		contactDetail = getResources().getStringArray(R.array.contactDetail);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) this.findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) this.findViewById(R.id.TITLE_TEXT);
		// setTitle runs only after tvTitle is found, since overrides write into it.
		setTitle();

		// 初始化数据
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser()
				.getKeyId());

		// The userId put into apiParams above is reused by getRequestParams. Adapters are built
		// before fragments because each fragment receives its adapter at creation.
		allAdapter = initAdapter(allData);
		expendAdapter = initAdapter(expendData);
		earnAdapter = initAdapter(earnData);

		allFragment = WealthContactDetailFragment.newInstance(allAdapter);
		expendFragment = WealthContactDetailFragment.newInstance(expendAdapter);
		earnFragment = WealthContactDetailFragment.newInstance(earnAdapter);
		// Tab order is all, income, expense; getPageTitle reads contactDetail by the same
		// position.
		list.add(allFragment);
		list.add(earnFragment);
		list.add(expendFragment);

		pager = (ViewPager) findViewById(R.id.pager);
		fragmentAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(fragmentAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// Created last, so the response always finds the adapters and fragments it updates.
		requester = new HttpAPIRequester(this);
		onRequest();
	}

	protected void setTitle() {
	}

	protected void onRequest() {
		requester.execute(null, new TypeReference<List<T>>() {
		}.getType(), URLConstant.CONTACTDETAIL_QUERY);
	}

	protected CommonAdapter initAdapter(List<T> data) {
		return null;
	}

	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// With two titles, position 2 wraps to the first title.
			return contactDetail[position % contactDetail.length];
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	@Override
	public void onSuccess(Object data, List results, Page page, String msg,
			String apiCode) {
		hideProgressDialog();
		// Other API codes or a message other than "200" leave the lists unchanged.
		if (URLConstant.CONTACTDETAIL_QUERY.equals(apiCode)
				&& "200".equals(msg)) {
			allData.clear();
			allData.addAll(results);
			earnData.clear();
			expendData.clear();
			// Contact type 1 goes to income, any other to expense: types [1, 2, 1] give two income
			// rows, one expense row and three in all.
			for (int i = 0; i < allData.size(); i++) {
				BaseContactItem item = (BaseContactItem) allData.get(i);
				if (item.getContactType() == 1) {
					earnData.add(allData.get(i));
				} else {
					expendData.add(allData.get(i));
				}
			}

			allAdapter.notifyDataSetChanged();
			earnAdapter.notifyDataSetChanged();
			expendAdapter.notifyDataSetChanged();
			// Each tab gets its own empty flag, so income can show its notice while all has rows.
			allFragment.setNoData(allData.isEmpty());
			expendFragment.setNoData(expendData.isEmpty());
			earnFragment.setNoData(earnData.isEmpty());
		}
	}

	@Override
	public void onFailed(Exception ex, String apiCode) {
		hideProgressDialog();
		showToask("加载失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("type", "UsableGoldContactItem");
		return apiParams;
	}

	@Override
	public void onRequest(String apiCode) {
		showProgressDialog("加载数据中...");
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
}
