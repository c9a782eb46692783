/*
 * Hosts a three-tab ranking screen: day, week and total ranking fragments shown in a ViewPager
 * with a TabPageIndicator above it. initView builds the entity list in tab order and wraps it in a
 * TabFragmentPagerAdapter. It then links the indicator to the pager and sets up the back button
 * and title.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.TabFragmentPagerAdapter;
import com.galdeza.ichat.bean.TabFragmentPagerAdapterEntity;
import com.galdeza.ichat.component.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 魅力榜主界面: 日排行 周排行 总排行
 */
public class MostattrActiveActivity extends BaseFragmentActivity
{
	private TabPageIndicator indicator;
	private ViewPager mPager;
	private FragmentManager fragmentManager;
	private TabFragmentPagerAdapter adapter;
	private ImageView mImgLeft;
	private TextView mTitle;

	DayFragment mDayFragment;
	WeekFragment mWeekFragment;
	TotleFragment mTotleFragment;
	/**
	 * The order of entries is the tab order: index 0 is the day ranking, 1 the week ranking and 2
	 * the total ranking. Each entry pairs a tab title with its fragment.
	 */
	ArrayList<TabFragmentPagerAdapterEntity> mFragmentList = new ArrayList<TabFragmentPagerAdapterEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mostattr_active);
		initView();
	}

	@Override
	public void initView()
	{
		fragmentManager = getSupportFragmentManager();
		mDayFragment = new DayFragment();
		TabFragmentPagerAdapterEntity entity = new TabFragmentPagerAdapterEntity("日排行", mDayFragment);
		mFragmentList.add(entity);
		mWeekFragment = new WeekFragment();
		TabFragmentPagerAdapterEntity entity1 = new TabFragmentPagerAdapterEntity("周排行", mWeekFragment);
		mFragmentList.add(entity1);
		mTotleFragment = new TotleFragment();
		TabFragmentPagerAdapterEntity entity2 = new TabFragmentPagerAdapterEntity("总排行", mTotleFragment);
		mFragmentList.add(entity2);
		
		mPager = (ViewPager) findViewById(R.id.content);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The adapter takes the support FragmentManager so the pager can add and restore the three
		// fragments.
		adapter = new TabFragmentPagerAdapter(fragmentManager, mFragmentList);
		mPager.setAdapter(adapter);
		// The pager must have its adapter before this call, because TabPageIndicator reads the
		// adapter to build its tabs and throws if none is set.
		indicator.setViewPager(mPager);
		
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		mTitle.setText("魅力榜");
	}

	@Override
	public void onClick(View v)
	{
		// The base class handles the click first; this method then finishes the activity only for
		// the back button.
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		default:
			break;
		}
	}

}
