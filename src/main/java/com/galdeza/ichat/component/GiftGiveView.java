/*
 * Shows a gift picker. Gifts from NewGiftDBManager are split by category into three lists, each
 * list becomes an AllGiftViewpager, and those child pagers are the pages of an outer ViewPager.
 * Three tab layouts jump the outer pager to pages 0 to 2. Each outer page change highlights the
 * matching tab and rebuilds the dot indicator for that child's page count, while page changes
 * inside a child only move the selected dot. onFinishInflate must run initList before initUI,
 * because initUI hands the filled list to the adapter and reads its first entry.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.NewGiftBean;
import com.galdeza.ichat.db.NewGiftDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the tabs and the page-change listener for the outer pager.
 */
public class GiftGiveView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private Context context;

	private ViewPager mViewpager;
	private ViewGroup indicator;
	private RelativeLayout allGift, jcoinGift, jscoinGift;
	private ParentPagerAdapter mAdapter;

	/**
	 * Holds one child pager per category, in the order "0", "1", "2". The index is both the outer
	 * page position and the tab position used by setSelected.
	 */
	private List<ViewPager> mViewpagerList = new ArrayList<ViewPager>();

	public GiftGiveView(Context context) {
		super(context);
		this.context = context;
	}

	public GiftGiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public GiftGiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Forwards the callback to every child pager. The list is only filled in onFinishInflate, so a
	 * call before inflation finishes reaches no child.
	 */
	public void setBack(ChatNewGiftBack giftBack) {
		for (int i = 0; i < mViewpagerList.size(); i++) {
			AllGiftViewpager childAt = (AllGiftViewpager) mViewpagerList.get(i);
			childAt.setBack(giftBack);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children must exist before initUI builds the adapter and the first indicator from them.
		initList();
		initUI();
		// Highlights the first tab to match the outer pager's starting page 0.
		setSelected(0);
	}

	/**
	 * 按三种礼品类别分别创建子ViewPager，装载到类型选择页卡中
	 */
	private void initList() {
		NewGiftDBManager manager = NewGiftDBManager.getManager();
		List<NewGiftBean> queryList = manager.queryList();

		List<NewGiftBean> generalList = new ArrayList<NewGiftBean>();
		List<NewGiftBean> tyrantsList = new ArrayList<NewGiftBean>();
		List<NewGiftBean> festivalList = new ArrayList<NewGiftBean>();

		// A gift whose category is not exactly "0", "1" or "2", including null, lands in no list
		// and is not shown.
		for (int i = 0; i < queryList.size(); i++) {
			NewGiftBean newGiftBean = queryList.get(i);
			String category = newGiftBean.getCategory();
			if ("0".equals(category)) {
				generalList.add(newGiftBean);
			} else if ("1".equals(category)) {
				tyrantsList.add(newGiftBean);
			} else if ("2".equals(category)) {
				festivalList.add(newGiftBean);
			}
		}
		// The call order fixes page indices: general gifts become page 0, category "1" page 1,
		// category "2" page 2. All three pagers are added even if a list is empty.
		initViewpagerList(generalList);
		initViewpagerList(tyrantsList);
		initViewpagerList(festivalList);
	}
	

	private void initViewpagerList(List<NewGiftBean> giftList) {
		// A child's page change moves the dot only. For example, swiping a child to its third page
		// selects dot 2.
		AllGiftViewpager viewpager = new AllGiftViewpager(context, giftList, new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				indicatorScroll(position);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mViewpagerList.add(viewpager);
	}

	private void initUI() {
		allGift = (RelativeLayout) findViewById(R.id.tv_all);
		jcoinGift = (RelativeLayout) findViewById(R.id.tv_jcoin);
		jscoinGift = (RelativeLayout) findViewById(R.id.tv_jscoin);
		mViewpager = (ViewPager) findViewById(R.id.giftgive_viewpager);
		indicator = (ViewGroup) findViewById(R.id.indicator_group);

		findViewById(R.id.tv_recharge).setOnClickListener(this);
		allGift.setOnClickListener(this);
		jcoinGift.setOnClickListener(this);
		jscoinGift.setOnClickListener(this);

		mAdapter = new ParentPagerAdapter(mViewpagerList);
		mViewpager.setAdapter(mAdapter);
		mViewpager.setOnPageChangeListener(this);

		// initList always adds three pagers, so index 0 exists, and its page count sizes the first
		// set of dots.
		AllGiftViewpager childAt = (AllGiftViewpager) mViewpagerList.get(0);
		if (childAt != null) {
			initIndicator(childAt.pagecount);
		}
	}

	/**
	 * 初始化送礼品 viewpager 指示器
	 */
	private void initIndicator(int PagerCount) {
		// Clearing first makes a category switch replace the dots rather than append. A child with
		// 3 pages yields 3 dots, each with a 10 px left margin, and dot 0 selected.
		indicator.removeAllViews();
		for (int i = 0; i < PagerCount; i++) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			margin.setMargins(10, 0, 0, 0);
			ImageView imageview = new ImageView(context);
			imageview.setImageResource(R.drawable.giftgive_viewpager_indicator_selector);
			if (i == 0)
				imageview.setSelected(true);
			indicator.addView(imageview, margin);
		}
	}

	/**
	 * Deselects every other dot, then selects the given one. position must be below the dot count,
	 * since getChildAt returns null otherwise.
	 */
	private void indicatorScroll(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			if (i != position) {
				indicator.getChildAt(i).setSelected(false);
			}
		}
		indicator.getChildAt(position).setSelected(true);
	}

	/**
	 * For 0 to 2 exactly one tab is highlighted; any other value clears all three.
	 */
	private void setSelected(int position) {
		allGift.setSelected(position == 0);
		jcoinGift.setSelected(position == 1);
		jscoinGift.setSelected(position == 2);
	}

	/**
	 * Tab clicks only move the outer pager; the tab highlight and dots follow through
	 * onPageSelected.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			mViewpager.setCurrentItem(0);
			break;
		case R.id.tv_jcoin:
			mViewpager.setCurrentItem(1);
			break;
		case R.id.tv_jscoin:
			mViewpager.setCurrentItem(2);
			break;
		}
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * 上方主ViewPager选卡时，重设底部指示器的数量，并根据所选页卡中子ViewPager的当前页调整指示位置
	 */
	public void onPageSelected(int position) {
		setSelected(position);
		// Reads the child's current page so that returning to a category keeps its place. For
		// example, a child on page 2 of 4 gives 4 dots: initIndicator first selects dot 0, then
		// indicatorScroll moves the selection to dot 2.
		AllGiftViewpager childAt = (AllGiftViewpager) mViewpagerList.get(position);
		int childAtcurrenItem = childAt.getCurrentItem();
		initIndicator(childAt.pagecount);
		indicatorScroll(childAtcurrenItem);
	}

	/**
	 * Each page is the child ViewPager itself, so the page key returned by instantiateItem is that
	 * view, and isViewFromObject compares by identity.
	 */
	class ParentPagerAdapter extends PagerAdapter {
		private List<ViewPager> viewpager;

		public ParentPagerAdapter(List<ViewPager> viewpager) {
			this.viewpager = viewpager;
		}

		@Override
		public int getCount() {
			return viewpager.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removal errors are swallowed, so a failed remove leaves the child attached without
			// any report.
			try {
				((ViewPager) container).removeView(viewpager.get(position));
			} catch (Exception e) {

			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewpager.get(position));
			return viewpager.get(position);
		}
	}

}
