/*
 * Hosts a tabbed record screen whose pages are fragments supplied by subclasses. onCreate inflates
 * the layout and loads the tab titles from a string array. It then wires the back button, a title
 * that toggles a filter panel, a ViewPager with its adapter and tab indicator, and an HTTP
 * requester that reports back to this activity. The adapter reads the shared fragments list, so
 * subclasses fill it after super.onCreate and then notify the adapter and the indicator. Touching
 * outside the open filter panel, or pressing back, closes the panel first.
 */
package com.galdeza.ichat.ui.wealth.wealthdoor;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 记录详情
 * 
 */
public abstract class RecodeBaseActivity extends BaseFragmentActivity implements View.OnClickListener, HttpAPIResponser {

	protected ViewPager pager;
	protected TabPageIndicator indicator;
	protected FragmentPagerAdapter fragmentAdapter;
	/**
	 * Filled by subclasses after onCreate. The adapter takes its count and items straight from
	 * this list, so the tab order is the order of the adds.
	 */
	protected ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Tab titles, looked up by tab position in getPageTitle.
	 */
	protected String contactDetail[];
	protected TextView tvTitle;
	private Button btnBack;
	protected HttpAPIRequester requester;
	/**
	 * Read once when the activity object is constructed, before onCreate runs; subclasses use it
	 * to build request parameters.
	 */
	protected User self = UserDBManager.getManager().getCurrentUser();
	/**
	 * Filter panel that a tap on the title shows and hides; dispatchTouchEvent and onKeyDown close
	 * it while it is open.
	 */
	protected LinearLayout layoutFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made anew by each subclass, which also refills their lists, so
		// none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_weatherdoor_record);

		contactDetail = getResources().getStringArray(R.array.wealthDoorExchangeRecord);
		initViews();
	}

	/**
	 * 初始化时相关操作
	 */
	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.pager);
		fragmentAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(fragmentAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		layoutFilter = (LinearLayout) findViewById(R.id.layout_record_filter);
		// The activity is its own responder, so getRequestParams supplies apiParams and the
		// callbacks below run for each request.
		requester = new HttpAPIRequester(this);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title array when there are more tabs than
			// titles; with three titles, tab 4 would reuse title 1.
			return contactDetail[position % contactDetail.length];
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onSuccess(Object data, List<?> items, Page page, String applicationStatu, String url) {
		hideProgressDialog();
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("加载失败，请重试");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return this.apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("加载中，请稍候");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press outside the open panel only closes it. Returning true consumes the down event,
		// so the view underneath gets no touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && layoutFilter.getVisibility() == View.VISIBLE) {
			int left = (int) ev.getRawX();
			int top = (int) ev.getRawY();
			Rect frame = new Rect();
			layoutFilter.getGlobalVisibleRect(frame);
			if (!frame.contains(left, top)) {
				layoutFilter.setVisibility(View.GONE);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// While the panel is open, back only hides it, and the default back handling is skipped
		// for this press.
		if (keyCode == KeyEvent.KEYCODE_BACK && layoutFilter.getVisibility() == View.VISIBLE) {
			layoutFilter.setVisibility(View.GONE);
			bool = false;
		}
		else
		{
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

}
