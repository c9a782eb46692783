/*
 * Shows exchange records in four tabs: all records, plus records filtered by type codes "1", "3"
 * and "2", each read from a local database. initViews first loads the four lists through initData,
 * then hands each list to its own fragment and builds the pager and indicator from those
 * fragments. Last, it sends a network request for records. When that request succeeds with code
 * "200", the records are stored and initData runs again. The second initData call refills the same
 * list objects and notifies each fragment, so it must come after initFragment has created them.
 */
package com.galdeza.ichat.ui.wealth;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.viewpagerindicator.TabPageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.TabFragmentPagerAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.TabFragmentPagerAdapterEntity;
import com.galdeza.ichat.bean.WealthExchangeRecord;
import com.galdeza.ichat.db.WealthExchangeRecordDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 兑换记录Activity
 * 
 */
public class WealthExchangeRecordActivity extends BaseFragmentActivity implements View.OnClickListener,
		HttpAPIResponser {

	private Button btnBack;
	private TextView tvTitle;
	private TabPageIndicator indicator;
	private ViewPager viewpager;
	private TabFragmentPagerAdapter viewpagerAdapter;
	/**
	 * Tab entries in display order; the position in this list is the pager page index.
	 */
	private List<TabFragmentPagerAdapterEntity> viewpagerData = new ArrayList<TabFragmentPagerAdapterEntity>();
	private WealthExchangeRecordFragment allFragment;
	private WealthExchangeRecordFragment silverFragment;
	private WealthExchangeRecordFragment integralFragment;
	private WealthExchangeRecordFragment charmFragment;

	/**
	 * On the first load these are the database query results themselves; later loads reuse these
	 * same objects through reload.
	 */
	private List<WealthExchangeRecord> allData;
	private List<WealthExchangeRecord> silverData;
	private List<WealthExchangeRecord> integralData;
	private List<WealthExchangeRecord> charmData;

	private HttpAPIRequester requester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_exchange_record);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);

		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.wealth_exchange_record));

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewpager = (ViewPager) findViewById(R.id.pager);

		// On this first call every fragment is still null, so initData only loads the lists and
		// notifies nothing; initFragment then receives those lists.
		initData();
		initFragment();
		TabFragmentPagerAdapterEntity entity = new TabFragmentPagerAdapterEntity("全部", allFragment);
		viewpagerData.add(entity);
		entity = new TabFragmentPagerAdapterEntity("银币记录", silverFragment);
		viewpagerData.add(entity);
		entity = new TabFragmentPagerAdapterEntity("积分记录", integralFragment);
		viewpagerData.add(entity);
		entity = new TabFragmentPagerAdapterEntity("魅力值记录", charmFragment);
		viewpagerData.add(entity);
		viewpagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), viewpagerData);
		viewpager.setAdapter(viewpagerAdapter);
		indicator.setViewPager(viewpager);

		// The element type goes in the second argument and the first is null, so onSuccess reads
		// the parsed records from its list parameter rather than from data.
		requester = new HttpAPIRequester(this);
		requester.execute(null, new TypeReference<List<WealthExchangeRecord>>() {
		}.getType(), URLConstant.WEALTH_EXCHANGE_RECORD);
	}

	private void initData() {
		allData = reload(allData, WealthExchangeRecordDBManager.getManager().query());
		if (allFragment != null) {
			allFragment.notifyDataSetChanged();
		}

		// Type codes are paired with tabs here: "1" goes to the silver list, "3" to integral and
		// "2" to charm, not in numeric order.
		silverData = reload(silverData, WealthExchangeRecordDBManager.getManager().queryByType(String.valueOf(1)));
		if (silverFragment != null) {
			silverFragment.notifyDataSetChanged();
		}

		integralData = reload(integralData, WealthExchangeRecordDBManager.getManager().queryByType(String.valueOf(3)));
		if (integralFragment != null) {
			integralFragment.notifyDataSetChanged();
		}

		charmData = reload(charmData, WealthExchangeRecordDBManager.getManager().queryByType(String.valueOf(2)));
		if (charmFragment != null) {
			charmFragment.notifyDataSetChanged();
		}
	}

	/**
	 * With a null target, returns fresh itself; otherwise empties target and copies fresh into it,
	 * keeping the object the fragment was given. Example: target has 5 rows and fresh has 8, so
	 * target is cleared and then holds the 8 rows, still as the same list.
	 */
	private List<WealthExchangeRecord> reload(List<WealthExchangeRecord> target, List<WealthExchangeRecord> fresh) {
		if (target == null) {
			return fresh;
		}
		target.clear();
		target.addAll(fresh);
		return target;
	}

	private void initFragment() {
		allFragment = WealthExchangeRecordFragment.newInstance(allData);
		silverFragment = WealthExchangeRecordFragment.newInstance(silverData);
		integralFragment = WealthExchangeRecordFragment.newInstance(integralData);
		charmFragment = WealthExchangeRecordFragment.newInstance(charmData);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code, String url) {
		hideProgressDialog();
		if (URLConstant.WEALTH_EXCHANGE_RECORD.equals(url) && "200".equals(code)) {
			WealthExchangeRecordDBManager.getManager().insert(list);
			initData();
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Shows a toast and nothing else; the lists keep what was loaded from the database.
		hideProgressDialog();
		showToask("获取失败，请重试");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在获取数据，请稍候...", true);
	}
}
