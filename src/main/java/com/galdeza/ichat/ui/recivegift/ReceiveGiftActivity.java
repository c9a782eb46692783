/*
 * Shows the received-gift screen as three swipeable tabs: recent gifts, a contribution ranking and
 * a gift store. Each fragment is wrapped with its tab title in an entity, the entities go to a
 * pager adapter, and a tab indicator is bound to the pager so that tab taps and swipes stay in
 * sync. onCreate sets the layout before initView runs, because initView looks up views from that
 * layout. The top-bar back button closes the activity.
 */
package com.galdeza.ichat.ui.recivegift;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.TabFragmentPagerAdapter;
import com.galdeza.ichat.bean.TabFragmentPagerAdapterEntity;
import com.galdeza.ichat.component.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 
 * 收礼物界面
 * 
 */
public class ReceiveGiftActivity extends BaseFragmentActivity {
	private ViewPager mPager;// 页卡内容
	private FragmentManager fragmentManager;
	private TabFragmentPagerAdapter adapter;
	private ReceiveContributionFragment receiveContributionFragment;
	private RecentlyGiftFragment recentlyGiftFragment;// 最近礼物
	private ReceiveStoreFragment storeFragment;// 礼物库
	private TabPageIndicator indicator;
	private TextView mTitle;

	/**
	 * The order in which entries are added sets the tab order: index 0 is recent, 1 is
	 * contribution and 2 is the store.
	 */
	ArrayList<TabFragmentPagerAdapterEntity> mFragmentList = new ArrayList<TabFragmentPagerAdapterEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_gift);
		initView();
	}

	@Override
	public void initView() {
		fragmentManager = getSupportFragmentManager();
		recentlyGiftFragment = new RecentlyGiftFragment();
		receiveContributionFragment = new ReceiveContributionFragment();
		storeFragment = new ReceiveStoreFragment();
		TabFragmentPagerAdapterEntity adapterEntity = new TabFragmentPagerAdapterEntity("最近的",
				recentlyGiftFragment);
		mFragmentList.add(adapterEntity);

		TabFragmentPagerAdapterEntity contributionadapterEntity = new TabFragmentPagerAdapterEntity(
				"贡献榜", receiveContributionFragment);
		mFragmentList.add(contributionadapterEntity);

		TabFragmentPagerAdapterEntity storeadapterEntity = new TabFragmentPagerAdapterEntity("礼物库", storeFragment);
		mFragmentList.add(storeadapterEntity);

		mPager = (ViewPager) findViewById(R.id.content);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		adapter = new TabFragmentPagerAdapter(fragmentManager, mFragmentList);
		// 设置每页最多缓存的页面数量
		mPager.setOffscreenPageLimit(3);
		// With a limit of 3 and only three pages, all three fragments stay alive while swiping.
		// The adapter must be set before the indicator is bound, since the indicator reads its
		// tabs from the pager's adapter.
		mPager.setAdapter(adapter);
		indicator.setViewPager(mPager);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button mBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		mBtn.setVisibility(View.VISIBLE);
		// The activity itself is the listener; onClick finishes it for this button's id.
		mBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		mTitle.setText("收到的礼物");
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; only the back button is handled here.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		}
	}
}
