/*
 * Hosts the goddess ranking as day, week and month tabs in a ViewPager, with a title bar holding a
 * back button and an instructions button. initView must run after setContentView because it looks
 * up the pager, indicator and title views in that layout. The three fragments are wrapped with
 * their tab titles in mFragmentList, which TabFragmentPagerAdapter turns into pages and
 * TabPageIndicator mirrors as tabs. The week and month fragments extend the day fragment, so all
 * three share its list handling.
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
 * 女神榜 
 *
 */
public class GoddessRankListActivity extends BaseFragmentActivity {
    
    private FragmentManager fragmentManager;
    GoddessDayFragment mDayFragment;
    GoddessWeekFragment mWeekFragment;
    GoddessMonthFragment mMonthFragment;
    private TabFragmentPagerAdapter adapter;
    private ViewPager mPager;
    private TextView mTitle;
    /**
     * Insertion order is tab order: day at index 0, week at 1, month at 2.
     */
    ArrayList<TabFragmentPagerAdapterEntity> mFragmentList = new ArrayList<TabFragmentPagerAdapterEntity>();
    private TabPageIndicator indicator;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_mostattr_active);
        initView();
    }

    @Override
    public void initView() {
        fragmentManager = getSupportFragmentManager();
        mDayFragment = new GoddessDayFragment();
        TabFragmentPagerAdapterEntity item0 = new TabFragmentPagerAdapterEntity("日排行", mDayFragment);
        mFragmentList.add(item0);
        mWeekFragment = new GoddessWeekFragment();
        TabFragmentPagerAdapterEntity item1 = new TabFragmentPagerAdapterEntity("周排行", mWeekFragment);
        mFragmentList.add(item1);
        mMonthFragment = new GoddessMonthFragment();
        TabFragmentPagerAdapterEntity item2 = new TabFragmentPagerAdapterEntity("月排行", mMonthFragment);
        mFragmentList.add(item2);
        mPager = (ViewPager) findViewById(R.id.content);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        adapter = new TabFragmentPagerAdapter(fragmentManager, mFragmentList);
        mPager.setAdapter(adapter);
        // A limit of 3 covers all three pages, so no tab's fragment view is destroyed when the
        // user swipes two tabs away.
        mPager.setOffscreenPageLimit(3);
        // Comes after setAdapter because TabPageIndicator.setViewPager requires the pager to
        // already have an adapter.
        indicator.setViewPager(mPager); 
        
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.TITLE_TEXT);
        mTitle.setText("女神榜");
        btnBack = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText("说明");
        btnBack.setOnClickListener(this);
    }
    
    

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both title buttons share this activity as their listener, so the view id decides between
        // closing the activity and opening the instructions page.
        switch (v.getId()) {
        case R.id.TOP_BACK_BUTTON:
            finish();
            break;
            
        case R.id.TOP_RIGHT_BUTTON:
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", URLConstant.INSTRUCTIONS_URL + "?code=9");
            startActivity(intent);
            break;

        default:
            break;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared HttpAPIRequester instance and nulls the inherited mParams and
		// wrActivity fields.
		HttpAPIRequester.getInstance().onDestroy();
        mParams = null;
        wrActivity = null;
	}


}
