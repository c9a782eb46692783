/*
 * Shows the received-gift screen as a three-page ViewPager, with one NewReceivedGiftRankList per
 * page built from the page index, and three tab layouts above it. A tab tap moves the pager and
 * marks that tab. A swipe reaches onPageSelected, which marks the matching tab, so the tabs and
 * the pages stay in step either way. fragmentPagerCount sets how many pages the adapter reports.
 */
package com.galdeza.ichat.ui.more.newgift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.BaseFragmentActivity;

public class NewGiftManagerActivity extends BaseFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private ViewPager mViewpager;
	private RelativeLayout rankRecent;
	private RelativeLayout rankSend;
	private RelativeLayout rankGiftlib;
	private final int fragmentPagerCount = 3;
	private GiftManagerFragmentPagerAdapter mFragmentAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_gift_manager);
		initUI();
		// Marks the first tab by hand, because ViewPager does not call onPageSelected for the page
		// it starts on.
		setIndicatorState(0);
	}
	private void initUI() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		TextView TITLE = (TextView) findViewById(R.id.TITLE_TEXT);
		Button back = (Button)findViewById(R.id.TOP_BACK_BUTTON);
		back.setOnClickListener(this);
		
		TITLE.setText("收到的礼物");
		rankRecent = (RelativeLayout)findViewById(R.id.rank_recent);
		rankSend = (RelativeLayout)findViewById(R.id.rank_send);
		rankGiftlib = (RelativeLayout)findViewById(R.id.rank_giftlib);
		rankRecent.setOnClickListener(this);
		rankSend.setOnClickListener(this);
		rankGiftlib.setOnClickListener(this);
		
		mViewpager = (ViewPager)findViewById(R.id.giftmanager_viewpager);
		// With three pages, a limit of 3 keeps every page's fragment alive while the user moves
		// between tabs.
		mViewpager.setOffscreenPageLimit(3);
		mFragmentAdapter = new GiftManagerFragmentPagerAdapter(getSupportFragmentManager());
		mViewpager.setAdapter(mFragmentAdapter);
		mViewpager.setOnPageChangeListener(this);
	}
	
	class GiftManagerFragmentPagerAdapter extends FragmentPagerAdapter {

		public GiftManagerFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
			// for that slot, so each position normally gets a new page just once.
			return new NewReceivedGiftRankList(NewGiftManagerActivity.this,position);
		}


		@Override
		public int getCount() {
			return fragmentPagerCount;
		}
		
	}
	/**
	 * Exactly one of the three tabs is selected for any position from 0 to 2; any other value
	 * clears all three.
	 */
	private void setIndicatorState(int position) {
		rankRecent.setSelected(position==0 ? true : false);
		rankSend.setSelected(position==1 ? true : false);
		rankGiftlib.setSelected(position==2 ? true : false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.rank_recent:
			// The tab is marked before the page moves; if the page changes, onPageSelected then
			// marks the same tab again.
			setIndicatorState(0);
			mViewpager.setCurrentItem(0);
			break;
		case R.id.rank_send:
			setIndicatorState(1);
			mViewpager.setCurrentItem(1);
			break;
		case R.id.rank_giftlib:
			setIndicatorState(2);
			mViewpager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// A swipe only reaches the tabs through this callback.
		setIndicatorState(position);
	}
}
