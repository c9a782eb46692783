/*
 * Shows the rich ranking as three swipeable tabs (day, week and month) backed by RichDayFragment,
 * RichWeekFragment and RichMonthFragment. onCreate inflates the layout and then initView wires the
 * pages, pager, tab indicator and title bar. onClick handles the title bar's back and instructions
 * buttons, and onDestroy releases the shared HTTP requester.
 */
package com.galdeza.ichat.ui.trendcenter.rankList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.TabFragmentPagerAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.TabFragmentPagerAdapterEntity;
import com.galdeza.ichat.component.BaseFragmentActivity;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.ui.more.WebViewActivity;

import java.util.ArrayList;

/**
 * 富豪榜
 */
public class RichRankListActivity extends BaseFragmentActivity {
	/**
	 * Tab pages in display order; the adapter is built from this list, so the order of the add
	 * calls below fixes the tab order.
	 */
	ArrayList<TabFragmentPagerAdapterEntity> mFragmentList = new ArrayList<TabFragmentPagerAdapterEntity>();
	private TabPageIndicator indicator;
	private ViewPager mPager;
	private TabFragmentPagerAdapter adapter;
	private TextView mTitle;
	RichDayFragment mDayFragment;
	RichWeekFragment mWeekFragment;
	RichMonthFragment mMonthFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks up views from this layout, so it must run after setContentView.
		setContentView(R.layout.activity_mostattr_active);
		initView();
	}

	@Override
	public void initView() {
		fragmentManager = getSupportFragmentManager();
		mDayFragment = new RichDayFragment();
		TabFragmentPagerAdapterEntity dayPage = new TabFragmentPagerAdapterEntity("日排行", mDayFragment);
		mFragmentList.add(dayPage);
		mWeekFragment = new RichWeekFragment();
		TabFragmentPagerAdapterEntity weekpage = new TabFragmentPagerAdapterEntity("周排行", mWeekFragment);
		mFragmentList.add(weekpage);
		mMonthFragment = new RichMonthFragment();
		TabFragmentPagerAdapterEntity monthpage = new TabFragmentPagerAdapterEntity("月排行", mMonthFragment);
		mFragmentList.add(monthpage);
		mPager = (ViewPager) findViewById(R.id.content);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		adapter = new TabFragmentPagerAdapter(fragmentManager, mFragmentList);
		// The adapter is set before the indicator is bound, because the indicator reads its tab
		// titles from the pager's adapter.
		mPager.setAdapter(adapter);
		// With three pages, a limit of 3 keeps every page attached while swiping, so switching
		// tabs never tears down a tab's view.
		mPager.setOffscreenPageLimit(3);
		// ViewPagerIndicator绑定到ViewPager
		indicator.setViewPager(mPager);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		// Both title bar buttons route their clicks to this activity's onClick.
		btnBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		mTitle.setText("富豪榜");
		Button rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("说明");
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; the switch then handles only the two title bar
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			Intent intent = new Intent(this, WebViewActivity.class);
			// The instructions page is chosen by the code query parameter appended to the base
			// instructions URL.
			intent.putExtra("url", URLConstant.INSTRUCTIONS_URL + "?code=8");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpAPIRequester.getInstance().onDestroy();
		mParams = null;
		wrActivity = null;
	}

}
