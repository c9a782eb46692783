/*
 * Shows the emoji store's first tab: a pull-to-refresh list of emoji groups under a header that
 * holds an auto-scrolling advertisement pager. Each pull-down sends the largest stored updateTime
 * of groups and of adverts as versions to QUERYFACESETLIST. onSuccess merges the returned groups
 * and adverts into the local tables and reloads both lists from those tables rather than from the
 * raw response. onResume reloads from the database and restarts a single-thread scheduler; its
 * ScrollTask advances currentItem and posts to a Handler that moves the pager, and onStop shuts
 * the scheduler down. Taps on groups and adverts open EmojiDetailActivity with a groupId extra.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.contact.newgroup.FaceAdver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EmojiFirstFragment extends BaseFragment implements
		HttpAPIResponser {
	private ListView mListView;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Backing list shared with FaceListAdapter; it is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	private List<FaceGroup> mLoadInfos = new ArrayList<FaceGroup>();
	private FaceListAdapter adapter;
	private ViewPager adViewPager;
	private LinearLayout pageLayout;
	private List<FaceAdver> faceAdverList = new ArrayList<FaceAdver>();
	private FaceAdverPageAdapter adverPageAdapter;
	private DisplayMetrics dm;
	private List<LocalFaceGroup> localFaceGroups;
	private ScheduledExecutorService scheduledExecutorService;
	private View headView;
	/**
	 * Index of the advert page to show next; written by ScrollTask on the scheduler thread and
	 * read by the Handler.
	 */
	private int currentItem = 0;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private HttpAPIRequester requester;
	private long faceSetVer;
	private long faceAdvertVer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.emojifirst_framlayout, null);
		requester = HttpAPIRequester.getInstance();
		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.emoji_listview);
		// The pager is created in code, not taken from the header layout, so loadFaceAdver can
		// attach it to pageLayout only when adverts exist.
		adViewPager = new ViewPager(getActivity());
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullRefreshEnabled(true);
		mListView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setListViewDividerGone();
		headView = inflater.inflate(R.layout.faceadver_headview, null);
		pageLayout = (LinearLayout) headView
				.findViewById(R.id.view_faceadverpager_content);
		// The highest stored updateTime values act as versions for the request. They are read
		// here and again before each pull-down refresh.
		faceSetVer = FaceGroupDBManager.getManager().getMaxUpdateTime();
		faceAdvertVer = FaceAdverDBManager.getManager().getMaxUpdateTime();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full screen width and a quarter of screen height, e.g. a 1080x1920 display gives a
		// 1080x480 pixel pager.
		adViewPager.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,
				dm.heightPixels*2/8));
		adapter = new FaceListAdapter(getActivity(), mLoadInfos);
		// Adding the header before setAdapter is required on older Android versions; the header
		// takes list position 0, which the click handler below offsets.
		mListView.addHeaderView(headView);
		mListView.setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				apiParams.clear();
				faceSetVer = FaceGroupDBManager.getManager().getMaxUpdateTime();
				faceAdvertVer = FaceAdverDBManager.getManager().getMaxUpdateTime();
				apiParams.put("gifGroupVer", faceSetVer+"");
				apiParams.put("gifAdvertVer", faceAdvertVer+"");
				requester.execute(URLConstant.QUERYFACESETLIST, EmojiFirstFragment.this);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loading is not used: it only marks the list as having no more data.
				pullToRefreshListView.setHasMoreData(false);
			}
		});
		adverPageAdapter = new FaceAdverPageAdapter();
		adViewPager.setAdapter(adverPageAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				int index = position - 1;
				if (index < 0 || index >= mLoadInfos.size()) {
					return;
				}
				Intent intent = new Intent(mContext, EmojiDetailActivity.class);
				intent.putExtra("groupId", mLoadInfos.get(index).getKeyId() + "");
				getActivity().startActivity(intent);
			}
		});
		setLastUpdateTime();
		// Starts an initial pull-down refresh with a 500 delay, so the first request goes out
		// without a user gesture.
		pullToRefreshListView.doPullRefreshing(true, 500);
		return v;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
			pullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label; the only caller passes the current time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	private void loadFaceAdver(){
		// Views are removed before deciding so the pager is added to pageLayout at most once; with
		// no adverts the header stays empty.
		pageLayout.removeAllViews();
		faceAdverList.clear();
		faceAdverList.addAll(FaceAdverDBManager.getManager().queryList());
		if (faceAdverList.size() == 0) {
			pageLayout.removeAllViews();
		} else {
			pageLayout.addView(adViewPager);
		}
		// Notifying after the list is refilled keeps getCount in step with faceAdverList.
		adverPageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadFaceGroup();
		loadFaceAdver();
		// Shutting down any earlier scheduler before creating a new one keeps a single ScrollTask
		// running across repeated onResume calls.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// First step after 1 second, then one step every 5 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void loadFaceGroup() {
		pullToRefreshListView.setHasMoreData(false);
		mLoadInfos.clear();
		localFaceGroups = LocalFaceDBManager.getManager().queryList();
		// mark groups that exist locally as downloaded
		for (LocalFaceGroup lf : localFaceGroups) {
			// Group ids are looked up as strings; local groups without a row in the FaceGroup
			// table are skipped.
			FaceGroup faceGroup = FaceGroupDBManager.getManager().queryById(
					lf.getGroupId() + "");
			if (faceGroup != null) {
				faceGroup.setDownload(1);
				FaceGroupDBManager.getManager().updateFaceGroup(faceGroup);
			}
		}
		// The list is read from the table after the download flags are written, so the adapter
		// sees them.
		mLoadInfos.addAll(FaceGroupDBManager.getManager().queryList());
		adapter.notifyDataSetChanged();
	}

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (adViewPager) {
				int size = faceAdverList.size();
				if (size == 0) {
					return;
				}
				// The modulo wraps after the last advert, e.g. with 3 adverts currentItem goes 1,
				// 2, 0; an empty list skips the step.
				currentItem = (currentItem + 1) % size;
				// setCurrentItem must run on the UI thread, so the step is posted to the Handler
				// instead of moving the pager here.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(currentItem);
		};
	};

	public class FaceAdverPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return faceAdverList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the inflated views themselves, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			View viewLayout = layoutInflater.inflate(R.layout.viewpager_layout,
					null);
			WebImageView webImageView = (WebImageView) viewLayout
					.findViewById(R.id.img_faceadverpic);
			webImageView.setinitDefaultImg(R.drawable.circle_default_bg);
			// Both calls pass circle_default_bg, and the picture URL is built from the advert's
			// picture key.
			webImageView.load(Constant.BuildIconUrl.getIconUrl(faceAdverList
					.get(position).getPicture()),R.drawable.circle_default_bg);
			container.addView(viewLayout);
			// position is captured as final so each page opens the group of the advert it was
			// built for.
			viewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, EmojiDetailActivity.class);
					intent.putExtra("groupId", faceAdverList.get(position).getFaceSetId() + "");
					getActivity().startActivity(intent);
				}
			});
			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.onPullUpRefreshComplete();
		// The refresh indicators above are reset for every response, but only a 200 answer to
		// QUERYFACESETLIST is processed.
		if (url.equals(URLConstant.QUERYFACESETLIST) && code.equals("200")) {
			JSONObject obj = JSONObject.parseObject(data.toString());
			String faceSetList = obj.getString("gifGroupList");
			String faceAdvertList = obj.getString("gifAdvertList");
			JSONArray array = JSONArray.parseArray(faceSetList);
			if (array != null && !array.isEmpty()) {
				List<FaceGroup> mList = new ArrayList<FaceGroup>();
				for (int i = 0; i < array.size(); i++) {
					JSONObject object = JSONObject.parseObject(array.get(i).toString());
					String summary = object.getString("summary");
					int keyId = object.getIntValue("keyId");
					int status = object.getIntValue("status");
					long updateTime = object.getLongValue("updateTime");
					String icon = object.getString("icon");
					String name = object.getString("name");
					int amount = object.getIntValue("amount");
					int payment = object.getIntValue("payment");
					// A group already stored only has its status updated, even when that status is
					// 2; the response's other fields are ignored for it. Only new groups with a
					// status other than 2 are collected for saving.
					FaceGroup faceGroup = FaceGroupDBManager.getManager().queryById(keyId + "");
					if (faceGroup != null) {
						faceGroup.setStatus(status);
						FaceGroupDBManager.getManager().updateFaceGroup(faceGroup);
					} else {
						if(status != 2){
							faceGroup = new FaceGroup();
							faceGroup.setKeyId(keyId);
							faceGroup.setStatus(status);
							faceGroup.setSummary(summary);
							faceGroup.setUpdateTime(updateTime);
							faceGroup.setIcon(icon);
							faceGroup.setName(name);
							faceGroup.setAmount(amount);
							faceGroup.setPayment(payment);
							mList.add(faceGroup);
						}
					}
				}
				// New groups are saved in one batch, then the list is rebuilt from the table.
				FaceGroupDBManager.getManager().saveGroupList(mList);
				loadFaceGroup();
			}
			JSONArray array2 = JSONArray.parseArray(faceAdvertList);
			if (array2 != null && !array2.isEmpty()) {
				List<FaceAdver> mAdversList = new ArrayList<FaceAdver>();
				for(int i=0;i<array2.size();i++) {
					JSONObject jsonObject = JSONObject.parseObject(array2.get(i).toString());
					String picture = jsonObject.getString("picture");
					int faceSetId = jsonObject.getIntValue("gifGroupId");
					int status = jsonObject.getIntValue("status");
					long updateTime = jsonObject.getLongValue("updateTime");
					int keyId = jsonObject.getIntValue("keyId");
					// Adverts with status 2 are left out of the list that is saved.
					if (status != 2) {
						FaceAdver adver = new FaceAdver();
						adver.setFaceSetId(faceSetId);
						adver.setStatus(status);
						adver.setUpdateTime(updateTime);
						adver.setPicture(picture);
						adver.setKeyId(keyId);
						mAdversList.add(adver);
					}
					FaceAdverDBManager.getManager().saveFaceAdver(mAdversList);
				}
				// The pager is refilled from the table, not from this response.
				loadFaceAdver();
			}
		}
	}

	@Override
	public void onFailed(Exception exception, String url) {
		hideProgressDialog();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.onPullUpRefreshComplete();
		// Failure also ends both refresh states and disables loading more before showing a network
		// toast.
		pullToRefreshListView.setHasMoreData(false);
		showToask("加载失败,请检查网络!");
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
}
