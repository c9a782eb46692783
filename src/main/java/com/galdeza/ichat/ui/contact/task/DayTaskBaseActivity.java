/*
 * Hosts the daily-task pages in a swipeable pager with a dot indicator. G_DayTaskFragment sits at
 * page 0 and S_DayTaskFragment at page 1, in the order they are added to mFragmentList. The public
 * self field exposes the current user, and the fragments read it for their requests.
 */
package com.galdeza.ichat.ui.contact.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.BaseFragmentActivity;
import com.galdeza.ichat.db.UserDBManager;

import java.util.ArrayList;

public class DayTaskBaseActivity extends BaseFragmentActivity {
	private Button btnBack;
	private TextView tvTitle;
	private ViewPager mViewpage;
	public User self = UserDBManager.getManager().getCurrentUser();
	private FragmentManager fragmentManager;
	private S_DayTaskFragment mDay2;
	private G_DayTaskFragment mDay3;
	private CirclePageIndicator indicator;
	ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Holds the last position passed to getItem. FragmentPagerAdapter calls getItem only when it
	 * must create a page's fragment, so this reflects the most recently created page, not
	 * necessarily the one on screen.
	 */
	public int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_task_base);
		mType = 0;
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = ((Button) findViewById(R.id.TOP_BACK_BUTTON));
		btnBack.setOnClickListener(this);
		tvTitle = ((TextView) findViewById(R.id.TITLE_TEXT));
		tvTitle.setText(OtherContants.TASKS[0]);
		mViewpage = (ViewPager) findViewById(R.id.viewpager);
		fragmentManager = getSupportFragmentManager();
		mDay2 = new S_DayTaskFragment();
		mDay3 = new G_DayTaskFragment();
		// The order of adding sets the page order: index 0 is G_DayTaskFragment and index 1 is
		// S_DayTaskFragment.
		mFragmentList.add(mDay3);
		mFragmentList.add(mDay2);
		mViewpage.setAdapter(new TabAdapter(fragmentManager));
		// With only two pages, a limit of 2 keeps both fragments attached, so swiping never tears
		// down either page's views.
		mViewpage.setOffscreenPageLimit(2);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewpage);
	}

	class TabAdapter extends FragmentPagerAdapter {
		public TabAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			mType = position;
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; only the back button is added here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		default:
			break;
		}
	}
}
