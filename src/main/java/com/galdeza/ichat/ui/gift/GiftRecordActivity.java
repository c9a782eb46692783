/*
 * Shows a user's gift records in three swipeable tabs (all, income and expenditure), each an
 * AllGiftFragment. onCreate builds the tabs first and then issues a single CONTACTDETAIL_QUERY
 * request. On a "200" reply the list replaces the contents of mGifts, and every tab's initData is
 * called again. getData hands out that same mGifts list, so the activity and anyone calling it
 * share one list.
 */
package com.galdeza.ichat.ui.gift;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.viewpagerindicator.TabPageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.TabFragmentPagerAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.GiftContactItem;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.TabFragmentPagerAdapterEntity;
import com.galdeza.ichat.component.BaseFragmentActivity;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.trendcenter.AllGiftFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 礼物记录activity
 * 
 * @type GiftRecordActivity.java
 */
public class GiftRecordActivity extends BaseFragmentActivity implements
		HttpAPIResponser, View.OnClickListener {

	// 组件
	private TextView mTitle;
	private ImageView mImgLeft;

	// view pager和title
	private ViewPager mPager;
	private TabPageIndicator indicator;
	private TabFragmentPagerAdapter adapter;
	/**
	 * List order is tab order: index 0 is all, 1 income, 2 expenditure, and the adapter and
	 * indicator use it as given.
	 */
	ArrayList<TabFragmentPagerAdapterEntity> mFragmentList = new ArrayList<TabFragmentPagerAdapterEntity>();
	private FragmentManager fragmentManager;
	/**
	 * Kept as fields so fragmentsRefresh can reach each tab once the data arrives.
	 */
	AllGiftFragment mGiftFragment, mGiftFragment1, mGiftFragment2;

	// 请求
	private HttpAPIRequester requester;
	// 数据
	private ArrayList<GiftContactItem> mGifts = new ArrayList<GiftContactItem>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gift_record);
		requester = HttpAPIRequester.getInstance();

		// 初始化控件
		initViews();
		// 加载数据
		initData();
	}

	// 初始化控件
	private void initViews() {

		((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.gift_record));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		View imgBack = findViewById(R.id.TOP_BACK_BUTTON);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);
		
		fragmentManager = getSupportFragmentManager();

		// 初始化Fragment
		mGiftFragment = new AllGiftFragment();
		TabFragmentPagerAdapterEntity entity = new TabFragmentPagerAdapterEntity(
				"全部", mGiftFragment);
		// 添加到页面集合之中，根据位置顺序从0-2
		mFragmentList.add(entity);
		// The "1" and "2" arguments separate the income and expenditure tabs; the first tab is
		// built without an argument.
		mGiftFragment1 = AllGiftFragment.newInstance("1");
		TabFragmentPagerAdapterEntity entity1 = new TabFragmentPagerAdapterEntity(
				"收入", mGiftFragment1);
		// 添加到页面集合之中
		mFragmentList.add(entity1);
		mGiftFragment2 = AllGiftFragment.newInstance("2");
		TabFragmentPagerAdapterEntity entity2 = new TabFragmentPagerAdapterEntity(
				"支出", mGiftFragment2);
		// 添加到页面集合之中
		mFragmentList.add(entity2);

		mPager = (ViewPager) findViewById(R.id.content);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		adapter = new TabFragmentPagerAdapter(fragmentManager, mFragmentList);
		mPager.setAdapter(adapter);
		// The indicator is bound only after the pager has its adapter, since the indicator takes
		// its tabs from that adapter.
		indicator.setViewPager(mPager);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.TOP_BACK_BUTTON:
			this.finish();
			break;
		}
	}

	@Override
	public void initData() {
		// The dialog stays up until onSuccess or onFailed hides it.
		showProgressDialog("加载中...", true);
		mParams.clear();
		mParams.put("userId", UserDBManager.getManager().getCurrentUser()
				.getId());
		// getRequestParams returns this map exactly as built here, with userId and type.
		mParams.put("type", "GiftContactItem");
		// The anonymous TypeReference subclass keeps the full generic type
		// ArrayList<GiftContactItem>, which a class literal cannot carry after erasure; it is
		// handed to the requester together with the URL and this responder.
		requester
				.execute(
						null,
						new TypeReference<ArrayList<GiftContactItem>>() {
						}.getType(), URLConstant.CONTACTDETAIL_QUERY, this);
	}

	/**
	 * Returns the live list, not a copy; each successful load clears and refills it in place.
	 */
	public ArrayList<GiftContactItem> getData() {
		return mGifts;
	}

	/**
	 * The null checks cover a call made before initViews has created the fragments.
	 */
	private void fragmentsRefresh() {
		if (mGiftFragment != null) {
			mGiftFragment.initData();
		}
		if (mGiftFragment1 != null) {
			mGiftFragment1.initData();
		}
		if (mGiftFragment2 != null) {
			mGiftFragment2.initData();
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String URL) {
		hideProgressDialog();
		// A reply with a code other than "200" only hides the dialog; the old records and tabs
		// stay as they were.
		if (URL.equals(URLConstant.CONTACTDETAIL_QUERY)) {
			if (code.equals("200")) {
				// Unchecked cast of the list handed back by the requester for this call.
				ArrayList<GiftContactItem> gifts = (ArrayList<GiftContactItem>) list;
				this.mGifts.clear();
				this.mGifts.addAll(gifts);
				fragmentsRefresh();
			}
		}
	}

	@Override
	public void onFailed(Exception error, String URL) {
		// Hides the dialog and shows a toast, leaving mGifts unchanged.
		hideProgressDialog();
		showToask("加载失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return mParams;
	}

	@Override
	public void onRequest(String POST_PATH) {

	}
}
