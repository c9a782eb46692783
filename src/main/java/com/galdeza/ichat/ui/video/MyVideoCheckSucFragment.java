/*
 * Shows the signed-in user's approved videos (type 1) in a pull-to-refresh grid, drawing first on
 * the local database and then on the server. A refresh asks the server for video ids changed since
 * the newest stored update time and saves them as id records. It then sends up to 20
 * "id|updateTime" pairs to fetch the video details, and merges the reply into the shown list and
 * both local tables. Pulling up pages through the stored id records in windows of 20. On network
 * failure the grid falls back to the cached videos. The shared apiParams map is refilled before
 * every request, and the requester reads it back through getRequestParams.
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

public class MyVideoCheckSucFragment extends BaseFragment implements
		HttpAPIResponser{
	private PullToRefreshGridView pullToRefreshGridView;
	private HttpAPIRequester requester;
	private VideoInfoGridAdapter infoGridAdapter;
	/**
	 * Gates showData so a load runs once. It is set again in onCreateView, after a delete
	 * finishes, and when the video focus flag is cached.
	 */
	private boolean isInit;
	private boolean isEdit;
	/**
	 * True for a refresh and false for a load-more. It decides whether fetched videos are
	 * prepended or appended, and which local fallback is used.
	 */
	private boolean isRefresh;
	private TextView nodataTv;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private long submitTime;
	private User user = UserDBManager.getManager().getCurrentUser();
	private String[] objectIds;
	/**
	 * Id records in the reverse of their query order, rebuilt on each pull-up; onFailed compares
	 * the list size against its size.
	 */
	private List<MyVideoIds> oppositeIdList;
	private final int pageSize = 20;
	private int start = 0;
	private int end = 0;
	/**
	 * Quoted, comma-separated object ids of the last load-more window. Used to read those videos
	 * from the database when the server returns no full records.
	 */
	private String moreIds = "";
	private List<MyVideoInfo> myVideoInfoList;
	private List<MyVideoIds> myVideoIdsList;
	/**
	 * Row count used by the database fallback in onFailed.
	 */
	private int dataEnd = pageSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isInit = true;
		return inflater.inflate(R.layout.fragment_nearby_video_hot, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews();
	}

	/**
	 * Fills the grid with the first 20 cached approved videos right away, so content shows before
	 * any network reply.
	 */
	public void initViews() {
		requester = HttpAPIRequester.getInstance();
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_content);
		nodataTv = (TextView) findViewById(R.id.tv_novideo);
		nodataTv.setText("您目前没有审核通过的视频!");
		pullToRefreshGridView.setEmptyView(nodataTv);
		initIndicator();
		setLastUpdateTime();
		myVideoInfoList = MyVideoInfoDBManager.getManager().queryListByPage(0,
				20, 1);
		infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList,
				getActivity(), isEdit);
		pullToRefreshGridView.setAdapter(infoGridAdapter);
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						isRefresh = true;
						// Sends the newest stored update time, so the server can limit its answer
						// to ids changed since then.
						submitTime = MyVideoInfoDBManager.getManager()
								.getMaxUpdateTime("1");
						// apiParams is shared by every request, so it is cleared first. Otherwise
						// keys such as videoIds from an earlier request would be sent along.
						apiParams.clear();
						apiParams.put("userId", user.keyId);
						apiParams.put("submitTime", submitTime + "");
						apiParams.put("type", "1");
						requester
								.execute(URLConstant.QUERYMYVIDEOLIST,
										MyVideoCheckSucFragment.this);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						isRefresh = false;
						String Ids = "";
						moreIds = "";
						List<MyVideoIds> ids = MyVideoIdsDBManager.getManager()
								.queryListByPage("1");
						// Walks the stored ids from last to first. Window indexes below refer to
						// this reversed order.
						oppositeIdList = new ArrayList<MyVideoIds>();
						if (ids.size() > 0) {
							for (int i = ids.size() - 1; i >= 0; i--) {
								oppositeIdList.add(ids.get(i));
							}
							// The next window starts at the number already shown, and its end is
							// inclusive. With 20 shown of 50 ids this gives indexes 20 through 39,
							// and 20 shown of 30 ids gives 20 through 29. When everything is
							// shown, Ids stays empty and the request still goes out.
							if (myVideoInfoList.size() < oppositeIdList.size()) {
								if (myVideoInfoList.size() + pageSize < oppositeIdList
										.size()) {
									start = myVideoInfoList.size();
									end = myVideoInfoList.size() + pageSize - 1;
								} else if (myVideoInfoList.size() + pageSize == oppositeIdList
										.size()) {
									start = myVideoInfoList.size();
									end = oppositeIdList.size() - 1;
								} else {
									start = myVideoInfoList.size();
									end = oppositeIdList.size() - 1;
								}
								for (int i = start; i <= end; i++) {
									if (oppositeIdList.get(i).getObjectId() != null
											&& !"".equals((oppositeIdList
													.get(i)).getObjectId())) {
										Ids = Ids
												+ (oppositeIdList.get(i))
														.getObjectId() + "|"
												+ (oppositeIdList.get(i))
														.getUpdateTime() + ",";
										moreIds = moreIds + "'"
												+ (oppositeIdList.get(i))
														.getObjectId() + "'"
												+ ",";
									}
								}
								// Drops the trailing comma from both strings. Example: "a|0,b|0,"
								// becomes "a|0,b|0".
								if (Ids.length() > 1) {
									Ids = Ids.substring(0, Ids.length() - 1);
									moreIds = moreIds.substring(0,
											moreIds.length() - 1);
								}
							}
						}
						apiParams.clear();
						apiParams.put("videoIds", Ids);
						apiParams.put("userId", user.keyId);
						requester.execute(URLConstant.GETVIDEOLISTCACHED,
								MyVideoCheckSucFragment.this);
					}
				});
	}

	/**
	 * Starts a full refresh only while isInit is set, and clears the flag so repeated visibility
	 * or resume calls don't send duplicate requests.
	 */
	private void showData() {
		if (isInit) {
			isInit = false;
			showProgressDialog("获取数据中,请稍等...");
			isRefresh = true;
			submitTime = MyVideoInfoDBManager.getManager().getMaxUpdateTime("1");
			apiParams.clear();
			apiParams.put("userId", user.keyId);
			apiParams.put("submitTime", submitTime + "");
			apiParams.put("type", "1");
			requester.execute(URLConstant.QUERYMYVIDEOLIST,
					MyVideoCheckSucFragment.this);
		}
	}

	/**
	 * Rebuilds the adapter so items show or hide their edit state. Once a delete finishes, it
	 * forces a reload from the server.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(VideoEditEvent event) {
		if (event.isEditMode()) {
			isEdit = true;
			infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList,
					getActivity(), isEdit);
			pullToRefreshGridView.setAdapter(infoGridAdapter);
		} else {
			isEdit = false;
			infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList,
					getActivity(), isEdit);
			pullToRefreshGridView.setAdapter(infoGridAdapter);
		}
		if (event.isDeleteFinish()) {
			hideProgressDialog();
			isInit = true;
			showData();
		}
	}

	/**
	 * Registers for edit events only while the page is visible and unregisters when it is hidden.
	 * It also syncs the shared delete bar with the edit mode.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isEdit) {
				MyHotVideoActivity.videoDeleteLayout.setVisibility(View.VISIBLE);
			} else {
				MyHotVideoActivity.videoDeleteLayout.setVisibility(View.GONE);
			}
			EventBus.getDefault().register(this);
			showData();
		} else {
			EventBus.getDefault().unregister(this);
		}
	}

	private void initIndicator() {
		ILoadingLayout startLabels = pullToRefreshGridView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开后刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshGridView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开后加载更多");
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshGridView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label, not the epoch date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Applies the comment and praise counts cached for the video in "videoID" to the matching
	 * shown item. A "videoFocusChanged" entry forces a fresh server load.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			String focusChange = (String) GaldezaApplication.cacheMap
					.get("videoFocusChanged");
			String objectId = (String) GaldezaApplication.cacheMap
					.get("videoID");
			if (objectId != null) {
				MyVideoInfo videoInfo = MyVideoInfoDBManager.getManager()
						.queryById(objectId);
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
	public void onRequest(String url) {

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Ends the pull animation for every reply, whichever request it answers.
		pullToRefreshGridView.onRefreshComplete();
		if (url.equals(URLConstant.QUERYMYVIDEOLIST)) {
			if (code.equals("200")) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				String dataList = obj.getString("dataList");
				// A length above 2 rules out an empty JSON array such as "[]".
				if (StringUtils.isNotEmpty(dataList) && dataList.length() > 2) {
					// The brackets are cut off by hand and the text is split on commas. Example:
					// ["a1","b2"] becomes "a1","b2", and each part then loses its first and last
					// character, giving a1 and b2.
					dataList = dataList.substring(1, dataList.length() - 1);
					objectIds = dataList.split(",");
					myVideoIdsList = new ArrayList<MyVideoIds>();
					if (objectIds.length > 0) {
						for (int i = objectIds.length - 1; i >= 0; i--) {
							MyVideoIds myVideoIds = new MyVideoIds();
							myVideoIds.setObjectId(objectIds[i].substring(1,
									objectIds[i].length() - 1));
							myVideoIds.setType(1);
							// New records carry update time "0", so the follow-up request asks for
							// the full video of each.
							myVideoIds.setUpdateTime("0");
							myVideoIdsList.add(myVideoIds);
						}
						MyVideoIdsDBManager.getManager().save(myVideoIdsList);
					}
					String Ids = "";
					List<MyVideoIds> myVideoIds = MyVideoIdsDBManager
							.getManager().queryListByPage("1");
					if (myVideoIds.size() > 0) {
						// Takes the last 20 records, newest index first. With 25 records this
						// walks indexes 24 down to 5; with 20 or fewer it takes them all.
						if (myVideoIds.size() > pageSize) {
							for (int i = myVideoIds.size() - 1; i >= myVideoIds
									.size() - pageSize; i--) {
								Ids = Ids + myVideoIds.get(i).getObjectId()
										+ "|"
										+ myVideoIds.get(i).getUpdateTime()
										+ ",";
							}
						} else {
							for (int i = myVideoIds.size() - 1; i >= 0; i--) {
								Ids = Ids + myVideoIds.get(i).getObjectId()
										+ "|"
										+ myVideoIds.get(i).getUpdateTime()
										+ ",";
							}
						}
						if (Ids.length() > 0) {
							Ids = Ids.substring(0, Ids.length() - 1);
						}
					}
					apiParams.clear();
					apiParams.put("videoIds", Ids);
					apiParams.put("userId", user.keyId);
					requester
							.execute(URLConstant.GETVIDEOLISTCACHED,
									MyVideoCheckSucFragment.this);
				} else {
					// No changed ids came back. The first 20 cached videos are shown and their
					// stored update times are sent, so the server can report changes to them.
					isRefresh = true;
					String Ids = "";
					List<MyVideoInfo> myVideoInfos = MyVideoInfoDBManager
							.getManager().queryListByPage(0, 20, 1);
					if (myVideoInfos.size() > 0) {
						myVideoInfoList.clear();
						myVideoInfoList.addAll(myVideoInfos);
						infoGridAdapter.notifyDataSetChanged();
						for (int i = 0; i < myVideoInfos.size(); i++) {
							Ids = Ids + myVideoInfos.get(i)._id + "|"
									+ myVideoInfos.get(i).updateTime + ",";
						}
						if (Ids.length() > 0) {
							Ids = Ids.substring(0, Ids.length() - 1);
						}
						apiParams.clear();
						apiParams.put("videoIds", Ids);
						apiParams.put("userId", user.keyId);
						requester.execute(URLConstant.GETVIDEOLISTCACHED,
								MyVideoCheckSucFragment.this);
					} else {
						hideProgressDialog();
						myVideoInfoList.clear();
						infoGridAdapter.notifyDataSetChanged();
					}
				}
			} else {
				hideProgressDialog();
				ReturnCodeUtil.showToast(code);
			}
		}
		// Each item that has a "video" key is a full record. An item without one carries only the
		// counters to patch into an entry already shown.
		if (url.equals(URLConstant.GETVIDEOLISTCACHED)) {
			hideProgressDialog();
			if (code.equals("200")) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				JSONArray array = obj.getJSONArray("dataList");
				List<MyVideoInfo> mList = new ArrayList<MyVideoInfo>();
				if (array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject itemObj = JSONObject.parseObject(array
								.get(i).toString());
						if (itemObj.containsKey("video")) {
							MyVideoInfo videoInfo = JSONObject.parseObject(
									array.get(i).toString(), MyVideoInfo.class);
							mList.add(videoInfo);
						}
						// Partial items update the matching shown entry in place and write it back
						// to the database, keeping the cache in step with the grid.
						if (!itemObj.containsKey("video")&&myVideoInfoList.size()>0) {
							for (int j = 0; j < myVideoInfoList.size(); j++) {
								if(myVideoInfoList.get(j)._id.equals(itemObj.getString("_id"))){
									if(itemObj.containsKey("commentCount")){
										myVideoInfoList.get(j).setCommentCount(itemObj.getIntValue("commentCount"));
									}
									if(itemObj.containsKey("praiseCount")){
										myVideoInfoList.get(j).setPraiseCount(itemObj.getIntValue("praiseCount"));
									}
									if(itemObj.containsKey("updateTime")){
										myVideoInfoList.get(j).setUpdateTime(itemObj.getLongValue("updateTime"));
									}
									if(itemObj.containsKey("playCount")){
										myVideoInfoList.get(j).setPlayCount(itemObj.getIntValue("playCount"));
									}
									if(itemObj.containsKey("totalPoints")){
										myVideoInfoList.get(j).setTotalPoints(itemObj.getIntValue("totalPoints"));
									}
									if(itemObj.containsKey("charmTotal")){
										myVideoInfoList.get(j).setCharmTotal(itemObj.getIntValue("charmTotal"));
									}
									MyVideoInfoDBManager.getManager().updateVideoInfo(myVideoInfoList.get(j),1);
								}
							}
						}
					}
					if (mList.size() > 0) {
						// More than a page of full records on a refresh replaces the list.
						// Otherwise a refresh puts them in front and a load-more adds them at the
						// end.
						if (mList.size() > pageSize && isRefresh) {
							myVideoInfoList.clear();
						}
						if (isRefresh) {
							myVideoInfoList.addAll(0, mList);
						} else {
							myVideoInfoList.addAll(mList);
						}
						infoGridAdapter.notifyDataSetChanged();
						MyVideoInfoDBManager.getManager().insert(mList, 1);
						// Stores each video's update time on its id record, so later requests
						// report the version now cached.
						for (int i = 0; i < mList.size(); i++) {
							MyVideoIds myVideoIds = MyVideoIdsDBManager
									.getManager().getById(mList.get(i)._id);
							myVideoIds.setUpdateTime(mList.get(i).updateTime
									+ "");
							myVideoIds.setType(1);
							MyVideoIdsDBManager.getManager().modifyCircleIds(
									myVideoIds);
						}
					} else {
						// A refresh with no full records reloads the first 20 from the cache. A
						// load-more reads the window's videos by moreIds.
						if (isRefresh) {
							List<MyVideoInfo> refreshList = MyVideoInfoDBManager
									.getManager().queryListByPage(0, 20, 1);
							myVideoInfoList.clear();
							myVideoInfoList.addAll(refreshList);
							infoGridAdapter.notifyDataSetChanged();
						} else {
							List<MyVideoInfo> moreList = MyVideoInfoDBManager
									.getManager().queryByIds(moreIds);
							if (moreList.size() > 0) {
								myVideoInfoList.addAll(moreList);
								infoGridAdapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					// Both sides of the condition need isRefresh, so only a load-more shows the
					// no-more-data toast.
					if (isRefresh && myVideoInfoList.size() != 0 || isRefresh) {

					} else {
						showToask("没有更多数据了!");
					}
				}
			} else {
				if (isRefresh && myVideoInfoList.size() != 0 || isRefresh) {

				} else {
					showToask("没有更多数据了!");
				}
			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		pullToRefreshGridView.onRefreshComplete();
		// A failed load-more falls back to cached videos past the shown entries, and the toast
		// appears once the list reaches the number of stored ids. A failed refresh reloads the
		// first dataEnd cached videos.
		if (!isRefresh) {
			List<MyVideoInfo> mList = MyVideoInfoDBManager.getManager()
					.queryListByPage(myVideoInfoList.size(), dataEnd, 1);
			if (mList.size() > 0) {
				myVideoInfoList.addAll(mList);
			}
			infoGridAdapter.notifyDataSetChanged();
			if (myVideoInfoList.size() >= oppositeIdList.size()) {
				showToask("没有更多数据了!");
			}
		} else {
			showToask("网络连接失败!");
			List<MyVideoInfo> mList = MyVideoInfoDBManager.getManager()
					.queryListByPage(0, dataEnd, 1);
			myVideoInfoList.clear();
			if (mList.size() > 0) {
				myVideoInfoList.addAll(mList);
			}
			infoGridAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The requester reads the parameters of the current request from here.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
