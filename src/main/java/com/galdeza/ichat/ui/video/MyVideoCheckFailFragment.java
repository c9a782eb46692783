/*
 * Shows a pull-to-refresh grid of the current user's videos stored under type 2. It is backed by
 * two local tables: one of video ids with update times and one of full video records. Loading is a
 * chain of two requests. QUERYMYVIDEOLIST takes the newest stored update time and returns new ids,
 * which are saved. GETVIDEOLISTCACHED is then sent id|updateTime pairs and answers with full
 * records or count-only patches. Both responses share the apiParams map and the isRefresh flag,
 * which decides whether rows go to the front or the end of myVideoInfoList.
 */
package com.galdeza.ichat.ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.refreshgridview.ILoadingLayout;
import com.galdeza.ichat.refreshgridview.PullToRefreshBase;
import com.galdeza.ichat.refreshgridview.PullToRefreshGridView;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyVideoCheckFailFragment extends BaseFragment implements HttpAPIResponser {
	private TextView nodataTv;
	private PullToRefreshGridView pullToRefreshGridView;
	private VideoInfoGridAdapter infoGridAdapter;
	private HttpAPIRequester requester;
	/**
	 * Builds the pull-to-refresh "last updated" label in month-day hour:minute form.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Set when the view is created or a reload is wanted; showData clears it, so each setting
	 * triggers at most one initial load.
	 */
	private boolean isInit;
	/**
	 * Read once when the fragment is constructed; its keyId goes into every request.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private boolean isEdit;
	/**
	 * True for the initial load and pull-down, false for pull-up; onSuccess and onFailed use it to
	 * choose between prepending and appending rows, and between fallbacks.
	 */
	private boolean isRefresh;
	/**
	 * The adapter holds this same list object, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<MyVideoInfo> myVideoInfoList;
	private long submitTime;
	private List<MyVideoIds> myVideoIdsList;
	private String[] objectIds;
	private final int pageSize = 20;
	/**
	 * start and end form an inclusive index window into oppositeIdList for the next load-more
	 * page.
	 */
	private int start = 0;
	private int end = 0;
	/**
	 * Id rows in reverse of the order the id table returns them; its size is the count of known
	 * ids, which onFailed compares against to detect the end.
	 */
	private List<MyVideoIds> oppositeIdList;
	/**
	 * Quoted, comma-separated ids of the requested page, such as 'a','b', used by the local
	 * queryByIds fallback when the server returns no full records.
	 */
	private String moreIds = "";
	/**
	 * Row limit for the cache queries in onFailed.
	 */
	private int dataEnd = 20;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Marks the fragment for a fresh load, so the next showData after the view is recreated
		// requests data again.
		isInit=true;
		
		return inflater.inflate(R.layout.fragment_nearby_video_hot, container,
				false);
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews();
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		requester = HttpAPIRequester.getInstance();
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_content);
		nodataTv = (TextView) findViewById(R.id.tv_novideo);
		nodataTv.setText("暂时没有审核未通过视频!");
		pullToRefreshGridView.setEmptyView(nodataTv);
		// Fills the grid with the first 20 cached type-2 records so content shows before any
		// network reply.
		myVideoInfoList = MyVideoInfoDBManager.getManager().queryListByPage(0,20,2);
		infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList, getActivity(),isEdit);
		pullToRefreshGridView.setAdapter(infoGridAdapter);
		initIndicator();
		setLastUpdateTime();
		// 设置监听器
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				isRefresh = true;
				// Asks only for ids newer than the newest stored update time; the reply goes to
				// the QUERYMYVIDEOLIST branch of onSuccess.
				submitTime=MyVideoInfoDBManager.getManager().getMaxUpdateTime("2");
				apiParams.clear();
				apiParams.put("userId", user.keyId);
				apiParams.put("submitTime", submitTime+"");
				apiParams.put("type", "2");
				requester.execute(URLConstant.QUERYMYVIDEOLIST,
						MyVideoCheckFailFragment.this);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				isRefresh=false;
				String Ids="";
				moreIds="";
				List<MyVideoIds> ids2 = MyVideoIdsDBManager.getManager().queryListByPage("2");
				oppositeIdList = new ArrayList<MyVideoIds>();
				if (ids2.size()>0) {
					// Reverses the id table order so that position i lines up with the i-th shown
					// row.
					for (int i = ids2.size()-1; i >= 0; i--) {
						oppositeIdList.add(ids2.get(i));
					}
					// Only builds a page while fewer rows are shown than ids are known; otherwise
					// Ids stays empty but the request below is still sent.
					if (myVideoInfoList.size() < oppositeIdList.size()) {
						// Example: 20 shown and 50 ids gives start 20, end 39; 20 shown and 30 ids
						// gives start 20, end 29. The second and third branches produce the same
						// window, capping end at the last id.
						if (myVideoInfoList.size()+pageSize < oppositeIdList.size()) {
							start = myVideoInfoList.size();
							end = myVideoInfoList.size()+pageSize-1;
						}else if (myVideoInfoList.size()+pageSize == oppositeIdList.size()) {
							start = myVideoInfoList.size();
							end = oppositeIdList.size()-1;
						}else {
							start = myVideoInfoList.size();
							end = oppositeIdList.size()-1;
						}
						for (int i = start; i <= end; i++) {
							// Rows with a null or empty id are skipped, so a page can request
							// fewer than pageSize ids.
							if (oppositeIdList.get(i).getObjectId() != null && !"".equals(oppositeIdList.get(i).getObjectId())) {
								Ids +=oppositeIdList.get(i).getObjectId()+"|"+oppositeIdList.get(i).getUpdateTime()+",";
								moreIds += "'" + oppositeIdList.get(i).getObjectId() + "'" + ",";
							}
						}
						// Trims the trailing comma from both strings, which grow together in the
						// loop above.
						if (Ids.length() > 1) {
							Ids = Ids.substring(0, Ids.length()-1);
							moreIds = moreIds.substring(0, moreIds.length() - 1);
						}
					}
				}
				apiParams.clear();
				apiParams.put("videoIds", Ids);
				apiParams.put("userId", user.keyId);
				requester.execute(URLConstant.GETVIDEOLISTCACHED,MyVideoCheckFailFragment.this);
			}

		});

	}
	/**
	 * Does nothing unless isInit is set. Otherwise it shows a progress dialog and starts the same
	 * request chain as pull-down.
	 */
	private void showData() {
		if (isInit) {
			isInit=false;
			isRefresh = true;
			showProgressDialog("获取数据中,请稍等...");
			submitTime=MyVideoInfoDBManager.getManager().getMaxUpdateTime("2");
			apiParams.clear();
			apiParams.put("userId", user.keyId);
			apiParams.put("submitTime", submitTime+"");
			apiParams.put("type", "2");
			requester.execute(URLConstant.QUERYMYVIDEOLIST, this);
		}
	}
	
	//eventBus事件
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(VideoEditEvent event){
		// Both branches rebuild the adapter over the same list, passing the new edit flag, since
		// the adapter receives the flag only through its constructor.
		if (event.isEditMode()) {
			isEdit=true;
			infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList, getActivity(),isEdit);
			pullToRefreshGridView.setAdapter(infoGridAdapter);
		}else {
			isEdit=false;
			infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList, getActivity(),isEdit);
			pullToRefreshGridView.setAdapter(infoGridAdapter);
		}
		// After a delete finishes, isInit is forced so showData reloads the list.
		if (event.isDeleteFinish()) {
			hideProgressDialog();
			isInit=true;
			showData();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On becoming visible, syncs the activity's static delete bar with the edit mode,
		// subscribes to edit events and attempts the first load; on hiding, it unsubscribes.
		if (isVisibleToUser) {
			if (isEdit) {
				MyHotVideoActivity.videoDeleteLayout.setVisibility(View.VISIBLE);
			}else {
				MyHotVideoActivity.videoDeleteLayout.setVisibility(View.GONE);
			}
			EventBus.getDefault().register(this);
			showData();
		}else {
			EventBus.getDefault().unregister(this);
		}
	}
	
	/**
	 * 初始化标签
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = pullToRefreshGridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新"); // 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新..."); // 刷新时
		startLabels.setReleaseLabel("松开后刷新"); // 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = pullToRefreshGridView.getLoadingLayoutProxy( false, true);
		endLabels.setPullLabel("上拉加载更多"); // 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载..."); // 加载时
		endLabels.setReleaseLabel("松开后加载更多"); // 上拉达到一定距离时，显示的提示
	}
	
	/**
	 * 设置上次刷新的时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs only while this page is visible. It copies comment and praise counts for the video
		// id left in the application cache map into the matching shown rows. A "videoFocusChanged"
		// entry forces a full reload.
		if (getUserVisibleHint()) {
			String focusChange=(String) GaldezaApplication.cacheMap.get("videoFocusChanged");
			String objectId=(String) GaldezaApplication.cacheMap.get("videoID");
			if (objectId != null) {
				MyVideoInfo videoInfo= MyVideoInfoDBManager.getManager().queryById(objectId);
				if (videoInfo != null) {
					for (MyVideoInfo v : myVideoInfoList) {
						if (v._id.equals(videoInfo._id)) {
							v.setCommentCount(videoInfo.getCommentCount());
							v.setPraiseCount(videoInfo.getPraiseCount());
						}
					}
					infoGridAdapter.notifyDataSetChanged();
				}
			}
			if (focusChange != null) {
				hideProgressDialog();
				isInit = true;
			}
			showData();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public void onSuccess(Object data,List<?> list, Page page, String code, String url) {
		// Stops the refresh animation for both response types before branching on url.
		pullToRefreshGridView.onRefreshComplete();
		if (url.equals(URLConstant.QUERYMYVIDEOLIST)) {
			if (code.equals("200")) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				String dataList = obj.getString("dataList");
				// dataList is treated as a bracketed list of quoted ids: the outer brackets are
				// cut, the rest is split on commas, and each item loses its first and last
				// character, so ["a","b"] gives a and b. A length of 2 or less, as in [], means no
				// new ids.
				if (StringUtils.isNotEmpty(dataList) && dataList.length() > 2) {
					dataList = dataList.substring(1, dataList.length() - 1);
					objectIds = dataList.split(",");
					myVideoIdsList = new ArrayList<MyVideoIds>();
					if (objectIds.length > 0) {
						for (int i = objectIds.length-1; i >= 0; i--) {
							MyVideoIds myVideoIds = new MyVideoIds();
							myVideoIds.setObjectId(objectIds[i].substring(1, objectIds[i].length() - 1));
							myVideoIds.setType(2);
							// Update time "0" is a placeholder; the GETVIDEOLISTCACHED handler
							// overwrites it with the record's real update time.
							myVideoIds.setUpdateTime("0");
							myVideoIdsList.add(myVideoIds);
						}
						MyVideoIdsDBManager.getManager().save(myVideoIdsList);
					}
					String Ids = "";
					List<MyVideoIds> myVideoIds = MyVideoIdsDBManager.getManager().queryListByPage("2");
					if (myVideoIds.size() > 0) {
						// Sends the last 20 id rows, walking backward; with 45 rows that is
						// indices 44 down to 25.
						if (myVideoIds.size() > 20) {
							for (int i2 = myVideoIds.size()-1; i2 >= myVideoIds.size()-20; i2--) {
								Ids += myVideoIds.get(i2).getObjectId()+"|"+myVideoIds.get(i2).getUpdateTime()+",";
							}
						}else {
							for (int i = myVideoIds.size()-1; i >= 0; i--) {
								Ids += myVideoIds.get(i).getObjectId()+"|"+myVideoIds.get(i).getUpdateTime()+",";
							}
						}
						if (Ids.length() > 0) {
							Ids = Ids.substring(0, Ids.length()-1);
						}
					}
					apiParams.clear();
					apiParams.put("videoIds", Ids);
					apiParams.put("userId", user.keyId);
					requester.execute(URLConstant.GETVIDEOLISTCACHED,MyVideoCheckFailFragment.this);
				}else {
					// No new ids: the first 20 cached records are shown and sent with their update
					// times so the server can return changes. If none are cached, the grid is
					// emptied and the dialog closed.
					isRefresh=true;
					String Ids = "";
					List<MyVideoInfo> myVideoInfos=MyVideoInfoDBManager.getManager().queryListByPage(0,20, 2);
					if (myVideoInfos.size() > 0) {
						myVideoInfoList.clear();
						myVideoInfoList.addAll(myVideoInfos);
						infoGridAdapter.notifyDataSetChanged();
						for (int i = 0; i < myVideoInfos.size(); i++) {
							Ids+=myVideoInfos.get(i)._id+"|"+myVideoInfos.get(i).updateTime+",";
						}
						if (Ids.length() > 0) {
							Ids = Ids.substring(0, Ids.length()-1);
						}
						apiParams.clear();
						apiParams.put("videoIds", Ids);
						apiParams.put("userId", user.keyId);
						requester.execute(URLConstant.GETVIDEOLISTCACHED,MyVideoCheckFailFragment.this);
					}else {
						hideProgressDialog();
						myVideoInfoList.clear();
						infoGridAdapter.notifyDataSetChanged();
					}
				}
			}else {
				hideProgressDialog();
				ReturnCodeUtil.showToast(code);
			}
		}
		// Each returned item either carries "video", meaning a full record collected into mList,
		// or is a patch whose present count fields update the matching shown row and its stored
		// record.
		if (url.equals(URLConstant.GETVIDEOLISTCACHED)) {
			hideProgressDialog();
			if (code.equals("200")) {
				JSONObject obj=JSONObject.parseObject(data.toString());
				JSONArray array=obj.getJSONArray("dataList");
				List<MyVideoInfo> mList=new ArrayList<MyVideoInfo>();
				if (array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject obj2 = JSONObject.parseObject(array.get(i).toString());
						if (obj2.containsKey("video")) {
							MyVideoInfo videoInfo=JSONObject.parseObject(array.get(i).toString(), MyVideoInfo.class);
							mList.add(videoInfo);
						}
						if (!obj2.containsKey("video") && myVideoInfoList.size()>0) {
							for (int j = 0; j < myVideoInfoList.size(); j++) {
								if (myVideoInfoList.get(j)._id.equals(obj2.getString("_id"))) {
									if (obj2.containsKey("commentCount")) {
										myVideoInfoList.get(j).setCommentCount(obj2.getIntValue("commentCount"));
									}
									if (obj2.containsKey("praiseCount")) {
										myVideoInfoList.get(j).setPraiseCount(obj2.getIntValue("praiseCount"));
									}
									if (obj2.containsKey("updateTime")) {
										myVideoInfoList.get(j).setUpdateTime(obj2.getLongValue("updateTime"));
									}
									if (obj2.containsKey("playCount")) {
										myVideoInfoList.get(j).setPlayCount(obj2.getIntValue("playCount"));
									}
									if (obj2.containsKey("totalPoints")) {
										myVideoInfoList.get(j).setTotalPoints(obj2.getIntValue("totalPoints"));
									}
									if (obj2.containsKey("charmTotal")) {
										myVideoInfoList.get(j).setCharmTotal(obj2.getIntValue("charmTotal"));
									}
									MyVideoInfoDBManager.getManager().updateVideoInfo(myVideoInfoList.get(j),2);
								}
							}
						}
					}
					if (mList.size()>0) {
						// On refresh, more than 20 full records replace the list; otherwise new
						// records are prepended on refresh and appended on load-more.
						if (mList.size() > 20 && isRefresh==true) {
							myVideoInfoList.clear();
						}
						if (isRefresh) {
							myVideoInfoList.addAll(0, mList);
						}else {
							myVideoInfoList.addAll(mList);
						}
						infoGridAdapter.notifyDataSetChanged();
						// Stores the records, then copies each record's update time into its id
						// row so that later requests send the current value.
						MyVideoInfoDBManager.getManager().insert(mList,2);
						for (int i=0;i<mList.size();i++) {
							MyVideoIds myVideoIds=MyVideoIdsDBManager.getManager().getById(mList.get(i)._id);
							myVideoIds.setUpdateTime(mList.get(i).updateTime+"");
							myVideoIds.setType(2);
							MyVideoIdsDBManager.getManager().modifyCircleIds(myVideoIds);
						}
					}else {
						// Without full records, refresh reloads the first 20 from the database,
						// picking up the patches saved above; load-more appends the stored records
						// for moreIds.
						if (isRefresh) {
							List<MyVideoInfo> mList2 = MyVideoInfoDBManager.getManager().queryListByPage(0,20,2);
							myVideoInfoList.clear();
							myVideoInfoList.addAll(mList2);
							infoGridAdapter.notifyDataSetChanged();
						}else {
							List<MyVideoInfo> mList3=MyVideoInfoDBManager.getManager().queryByIds(moreIds);
							if (mList3.size()>0) {
								myVideoInfoList.addAll(mList3);
								infoGridAdapter.notifyDataSetChanged();
							}
						}
					}
				}else {
					// An empty or failed reply is silent on refresh and shows a "no more data"
					// toast on load-more.
					if (isRefresh && myVideoInfoList.size()==0) {
						
					}else if (!isRefresh) {
						showToask("没有更多数据了!");
					}
				}
			}else {
				if (isRefresh && myVideoInfoList.size() == 0) {
				}else if (!isRefresh) {
					showToask("没有更多数据了!");
				}
			}
		}
	}
	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		pullToRefreshGridView.onRefreshComplete();
		// Load-more falls back to cached rows past the shown entries. dataEnd stays at 20.
		if (!isRefresh) {
			List<MyVideoInfo> mList=MyVideoInfoDBManager.getManager().queryListByPage(myVideoInfoList.size(), dataEnd,2);
			if (mList.size() > 0) {
				myVideoInfoList.addAll(mList);
			}
			infoGridAdapter.notifyDataSetChanged();
			if (myVideoInfoList.size() >= oppositeIdList.size()) {
				showToask("没有更多数据了!");
			}
		}else {
			showToask("网络连接失败!");
			List<MyVideoInfo> mList=MyVideoInfoDBManager.getManager().queryListByPage(0,dataEnd,2);
			myVideoInfoList.clear();
			if (mList.size() > 0) {
				myVideoInfoList.addAll(mList);
			}
			infoGridAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public Map<String, Object> getRequestParams() {
		// BaseFragment's shared map; each caller clears and refills it just before execute, so the
		// requester reads the parameters of the latest request.
		return apiParams;
	}


}
