/*
 * Shows the current user's beginner task groups, one ViewPager page per group. onCreate builds the
 * views and the "all done" dialog, then requests the list for the user's key id, with mParams
 * handed back to the requester through getRequestParams. onSuccess makes one
 * IntroductionTaskFragment per list entry, giving each the whole list, its own index and the
 * pager, and installs TabAdapter over them. An empty list shows the dialog instead, and its
 * onLeftClick closes the activity.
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

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.GetStartTaskList;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.BaseFragmentActivity;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntroductionTaskActivity extends BaseFragmentActivity implements
		HttpAPIResponser, CustomDialog.OnOperationListener {
	public ViewPager mViewpage;
	private FragmentManager fragmentManager;
	private Button btnBack;
	private TextView tvTitle;
	private HttpAPIRequester requester;
	/**
	 * Read once, when the activity object is constructed; getTaskInfo sends this user's key id.
	 */
	public User self = UserDBManager.getManager().getCurrentUser();
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ArrayList<GetStartTaskList> getStartTaskList = new ArrayList<GetStartTaskList>();
	private CustomDialog customDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The task pages are made anew from each fetched list, so none is restored from a saved
		// state.
		super.onCreate(null);
		setContentView(R.layout.activity_introduction_task);
		initViews();
		getTaskInfo();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setOnClickListener(this);
		tvTitle = ((TextView) findViewById(R.id.TITLE_TEXT));
		tvTitle.setText("入门任务");
		mViewpage = (ViewPager) findViewById(R.id.task_viewpager);
		fragmentManager = getSupportFragmentManager();
		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setMessage("您本次的入门任务已经全部完成,请关注下一期的新任务!");
		customDialog.setButtonsText("确定", "");
		customDialog.hideLeftButton();
		customDialog.setOperationListener(this);
		requester = HttpAPIRequester.getInstance();
	}

	private void getTaskInfo() {
		// Cleared first so no keys from an earlier request go with this one; getRequestParams
		// returns this same map.
		mParams.clear();
		mParams.put("userId", self.getKeyId());
		// The anonymous subclass keeps the generic type, so the response can be parsed into a list
		// of GetStartTaskList.
		TypeReference<ArrayList<GetStartTaskList>> typeRef = new TypeReference<ArrayList<GetStartTaskList>>() {
		};
		requester.execute(null, typeRef.getType(),
				URLConstant.GETTING_STARTED_TASK, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		if (url.equals(URLConstant.GETTING_STARTED_TASK)) {
			hideProgressDialog();
			getStartTaskList = (ArrayList<GetStartTaskList>) list;
			// Emptied before rebuilding, so a repeated response replaces the pages instead of
			// adding to them.
			mFragmentList.clear();
			if (getStartTaskList.size() > 0) {
				for (int i = 0; i < getStartTaskList.size(); i++) {
					IntroductionTaskFragment mTask = new IntroductionTaskFragment(
							getStartTaskList, i, mViewpage);
					mFragmentList.add(mTask);
				}
				mViewpage.setAdapter(new TabAdapter(fragmentManager));
				// Keeps every page alive, so picks made on one page survive swiping away; with 3
				// groups the limit is 2. With 1 group the limit is 0, which ViewPager raises to
				// its minimum of 1.
				mViewpage.setOffscreenPageLimit(getStartTaskList.size()-1);
			} else {
				customDialog.show();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Shown for a failure on any url, since this activity sends only the one request.
		showToask("加载失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return mParams;
	}

	@Override
	public void onRequest(String url) {
	}

	/**
	 * 自定义viewpager的适配器
	 */
	class TabAdapter extends FragmentPagerAdapter {
		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Pages come straight from mFragmentList by position, so the list must be filled
			// before the adapter is set.
			return mFragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

}
