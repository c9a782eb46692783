/*
 * Shows a pull-to-refresh grid of hot videos: it fills the grid first from the local video table,
 * then syncs it with the server in two steps. A refresh asks QUERYHOTVIDEOLIST for the current hot
 * ids and stores them as VideoHotIds rows. It then sends up to 20 of those ids, each with its
 * update time, to GETVIDEOLISTCACHED; pulling up sends the next slice of stored ids the same way.
 * Both responses reach onSuccess, which tells them apart by url, and the second merges full
 * records and count-only updates into videoInfoList and both tables. isRefresh, set before each
 * request, decides whether results replace or extend the list.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
import com.galdeza.ichat.ui.video.VideoGridAdapter;
import com.galdeza.ichat.ui.video.VideoHotIds;
import com.galdeza.ichat.ui.video.VideoHotIdsDBManager;
import com.galdeza.ichat.ui.video.VideoInfo;
import com.galdeza.ichat.ui.video.VideoInfoDBManager;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 附近-热拍列表
 */
public class NearbyVideoHotFragment extends BaseFragment implements HttpAPIResponser {

	private Context mContext;
	private PullToRefreshGridView pullToRefreshGridView;
	private TextView nodataTv;
	/**
	 * Backing list of the grid adapter; it is changed in place and followed by
	 * notifyDataSetChanged, so the adapter keeps seeing the same instance.
	 */
	private List<VideoInfo> videoInfoList;
	/**
	 * Hot ids parsed from the latest QUERYHOTVIDEOLIST reply, in reverse of the server order,
	 * ready to be saved.
	 */
	private List<VideoHotIds> nearByVideoIdsList;
	/**
	 * Stored hot ids reversed back, built on each pull-up; its indices line up with positions in
	 * videoInfoList, so the list size marks where the next page starts.
	 */
	private List<VideoHotIds> oppositeIdList;
	private VideoGridAdapter gridAdapter;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private HttpAPIRequester requester;
	private User user = UserDBManager.getManager().getCurrentUser();
	/**
	 * Set true when the view is inflated and cleared by showData, so the fragment fetches once per
	 * view unless onResume sets it again.
	 */
	private boolean isInit;
	/**
	 * Scratch list of shown videos whose status came back as 1; it is emptied after each pass of
	 * the merge loop.
	 */
	private List<VideoInfo> deleteList = new ArrayList<VideoInfo>();
	private String[] objectIds;
	/**
	 * Ids of the last pull-up slice, each in single quotes and joined by commas, for
	 * VideoInfoDBManager.queryIds when the server adds nothing.
	 */
	private String moreIds = "";
	/**
	 * True for a full refresh and false for load-more; GETVIDEOLISTCACHED results and failures
	 * branch on it.
	 */
	private boolean isRefresh;
	private final int pageSize = 20;
	private int start = 0;
	private int end = 0;
	/**
	 * Row count reloaded from the local table when a refresh request fails.
	 */
	private int dataEnd = pageSize;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each new view has an empty grid, so the next showData call must fetch again.
		isInit = true;
		return inflater.inflate(R.layout.fragment_nearby_video_hot, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the visible page re-syncs; this fragment may exist while hidden.
		if (getUserVisibleHint()) {
			new Thread() {
				@Override
				public void run() {
					// Another screen may leave a video id in the shared cache whose counts
					// changed, and a flag asking for a full reload.
					String objectId = (String) GaldezaApplication.cacheMap.get("videoID");
					String focusChange = (String) GaldezaApplication.cacheMap.get("videoFocusChanged");

					if (objectId != null) {
						final VideoInfo videoInfo = VideoInfoDBManager.getManager().queryById(objectId);
						if (videoInfo != null) {

							// Only comment, praise and charm counts are copied onto the matching
							// grid item, so the grid catches up without a network call.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									for (VideoInfo v : videoInfoList) {
										if (v.getId().equals(videoInfo._id)) {
											v.setCommentCount(videoInfo.getCommentCount());
											v.setPraiseCount(videoInfo.getPraiseCount());
											v.setCharmTotal(videoInfo.getCharmTotal());
										}
									}
									gridAdapter.notifyDataSetChanged();
								}
							});
						}
					}
					// Setting isInit here makes the showData posted below fetch again. Both
					// runnables are posted from the same thread, so this one runs first.
					if (focusChange != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								isInit = true;
							}
						});
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showData();
						}
					});
				}
			}.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initIndicator() {

		// The first proxy covers the top (pull-down) header and the second covers the bottom
		// (pull-up) footer.
		ILoadingLayout startLabels = pullToRefreshGridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开后刷新");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshGridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开后加载更多");// 上拉达到一定距离时，显示的提示
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero timestamp gives an empty label instead of a 1970 date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	public void initViews() {

		requester = HttpAPIRequester.getInstance();

		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_content);
		nodataTv = (TextView) findViewById(R.id.tv_novideo);
		initIndicator();
		// Cached rows from earlier syncs fill the grid at once, before any network reply arrives.
		videoInfoList = VideoInfoDBManager.getManager().queryListByPage(0, pageSize);
		gridAdapter = new VideoGridAdapter(mContext, videoInfoList);
		pullToRefreshGridView.setAdapter(gridAdapter);

		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				isRefresh = true;
				apiParams.clear();
				// The refresh started from the gesture sends a numeric 0, while showData sends the
				// string "0".
				apiParams.put("updateTime", 0);
				requester.execute(URLConstant.QUERYHOTVIDEOLIST, NearbyVideoHotFragment.this);
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				isRefresh = false;
				String Ids = "";
				moreIds = "";
				// Rows were saved in reverse of the server order, so reversing them again gives a
				// list that is paged from index 0.
				List<VideoHotIds> hotIds = VideoHotIdsDBManager.getManager().queryList();
				oppositeIdList = new ArrayList<VideoHotIds>();
				if (hotIds.size() > 0) {

					for (int i = hotIds.size() - 1; i >= 0; i--) {

						oppositeIdList.add(hotIds.get(i));
					}
					// Nothing is requested when every stored id is already shown; Ids and moreIds
					// then stay empty, but the request is still sent.
					if (videoInfoList.size() < oppositeIdList.size()) {

						// The range is inclusive of end. With 20 shown and 50 ids: start 20, end
						// 39. With 20 shown and 35 ids: start 20, end 34, the last index.
						if (videoInfoList.size() + pageSize < oppositeIdList.size()) {

							start = videoInfoList.size();
							end = videoInfoList.size() + pageSize - 1;

						} else if (videoInfoList.size() + pageSize == oppositeIdList
								.size()) {

							start = videoInfoList.size();
							end = oppositeIdList.size() - 1;

						} else {

							start = videoInfoList.size();
							end = oppositeIdList.size() - 1;
						}

						for (int i = start; i <= end; i++) {

							// Ids that are null or empty are skipped, so a slice can send fewer
							// than 20 ids.
							if (oppositeIdList.get(i).getObjectId() != null
									&& !"".equals(oppositeIdList.get(i)
											.getObjectId())) {

								Ids += oppositeIdList.get(i).getObjectId()
										+ "|" + oppositeIdList.get(i).getUpdateTime() + ",";

								moreIds += "'"
										+ oppositeIdList.get(i).getObjectId()
										+ "'" + ",";
							}
						}
						// Removes the trailing comma from both strings, turning "a|0,b|0," into
						// "a|0,b|0".
						if (Ids.length() > 1) {
							Ids = Ids.substring(0, Ids.length() - 1);
							moreIds = moreIds.substring(0, moreIds.length() - 1);
						}
					}
				}

				// Results come back to onSuccess with isRefresh false, so they are appended rather
				// than replacing the list.
				apiParams.clear();
				apiParams.put("videoIds", Ids);
				apiParams.put("userId", user.keyId);
				requester.execute(URLConstant.GETVIDEOLISTCACHED, NearbyVideoHotFragment.this);
			}
		});
		setLastUpdateTime();
	}

	private void showData() {

		// Fetches only once per isInit, so repeated visibility changes don't send duplicate
		// requests.
		if (isInit) {

			isInit = false;
			isRefresh = true;
			apiParams.clear();
			apiParams.put("updateTime", "0");
			requester.execute(URLConstant.QUERYHOTVIDEOLIST, this);

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can be called before onCreateView; showData then does nothing because
		// isInit is still false.
		if (isVisibleToUser) {
			showData();
		} else {
			hideProgressDialog();
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {

		// Stops the pull indicator first, whichever request has finished.
		pullToRefreshGridView.onRefreshComplete();
		if (url.equals(URLConstant.QUERYHOTVIDEOLIST)) {

			if (code.equals("200")) {
				
				String dataList = com.alibaba.fastjson.JSONObject.parseObject(data.toString())
						.getString("dataList");
				// A length above 2 means the array text holds more than "[]".
				if (StringUtils.isNotEmpty(dataList) && dataList.length() > 2) {
					
					// Takes the array text apart by hand: for ["a1","b2"], dropping the brackets
					// and splitting on commas gives "a1" and "b2" with their quotes, and the
					// quotes are then cut off below.
					objectIds = dataList.substring(1, (dataList.length() - 1))
							.split(",");
					nearByVideoIdsList = new ArrayList<VideoHotIds>();
					
					if (objectIds.length > 0) {
						
						// Walks the ids backward, so the saved rows are in reverse server order;
						// later readers walk from the end to undo this.
						for (int i = objectIds.length - 1; i >= 0; i--) {
							
							VideoHotIds nearByVideoIds = new VideoHotIds();
							nearByVideoIds.setUpdateTime("0");
							// The update time starts at "0" and is replaced only after a full
							// record for that id comes back.
							nearByVideoIds.setObjectId(objectIds[i].substring(1,
									(objectIds[i].length() - 1)));
							nearByVideoIdsList.add(nearByVideoIds);
						}
						VideoHotIdsDBManager.getManager().save(nearByVideoIdsList);
					}
					// Reads the hot-id table off the main thread, then sends the follow-up request
					// from the UI thread.
					new Thread() {
						@Override
						public void run() {
							String Ids = "";
							List<VideoHotIds> videoIds = VideoHotIdsDBManager
									.getManager()
									.queryList();
							if (videoIds.size() > 0) {
								
								// Takes at most the last 20 stored rows: with 35 rows, indices 34
								// down to 15 are sent.
								if (videoIds.size() > 20) {
									for (int i = videoIds.size() - 1; i >= videoIds.size() - 20; i--) {
										Ids += videoIds.get(i).getObjectId()
												+ "|"
												+ videoIds.get(i)
														.getUpdateTime()
												+ ",";
									}
								} else {
									for (int i = videoIds.size() - 1; i >= 0; i--) {
										Ids += videoIds.get(i).getObjectId()
												+ "|"
												+ videoIds.get(i)
														.getUpdateTime()
												+ ",";
									}
								}
								if (Ids.length() > 0) {
									Ids = Ids.substring(0, Ids.length() - 1);
								}
							}

							final String finalIds = Ids;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									apiParams.clear();
									apiParams.put("videoIds", finalIds);
									apiParams.put("userId", user.keyId);
									requester.execute(URLConstant.GETVIDEOLISTCACHED, NearbyVideoHotFragment.this);
								}
							});

						}
					}.start();
				} else {
					// The server gave no hot ids, so the grid falls back to the first cached page
					// and asks the server to refresh those rows.
					new Thread() {
						public void run() {
							isRefresh = true;
							String Ids = "";
							final List<VideoInfo> mList = VideoInfoDBManager.getManager().queryListByPage(0, pageSize);
							if (mList.size() > 0) {
								for (int i = 0; i < mList.size(); i++) {
									Ids += mList.get(i)._id + "|"
											+ mList.get(i).updateTime + ",";
								}
								if (Ids.length() > 0) {
									Ids = Ids.substring(0, Ids.length() - 1);
								}

								final String finalIds = Ids;
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										nodataTv.setVisibility(View.GONE);
										videoInfoList.clear();
										videoInfoList.addAll(mList);
										gridAdapter.notifyDataSetChanged();
										apiParams.clear();
										apiParams.put("videoIds", finalIds);
										apiParams.put("userId", user.keyId);
										requester.execute(URLConstant.GETVIDEOLISTCACHED, NearbyVideoHotFragment.this);
									}
								});
								// Returns so that the no-data text below appears only when the
								// cache is empty as well.
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideProgressDialog();
									nodataTv.setText("暂时没有热门视频!");
									nodataTv.setVisibility(View.VISIBLE);
								}
							});
						}
					}.start();
				}
			} else {
				hideProgressDialog();
				ReturnCodeUtil.showToast(code);
			}
		}

		// The reply has two kinds of items: items with a "video" key are full records, and items
		// without it carry only changed fields for a video already in the grid.
		if (url.equals(URLConstant.GETVIDEOLISTCACHED)) {
			hideProgressDialog();
			if (code.equals("200")) {
				JSONArray array = com.alibaba.fastjson.JSONObject.parseObject(data.toString())
						.getJSONArray("dataList");
				List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
				if (array.size() > 0) {
					nodataTv.setVisibility(View.GONE);
					for (int i = 0; i < array.size(); i++) {
						com.alibaba.fastjson.JSONObject obj2 = com.alibaba.fastjson.JSONObject.parseObject(array.get(i).toString());
						if (obj2.containsKey("video")) {
							VideoInfo videoInfo = com.alibaba.fastjson.JSONObject.parseObject(array.get(i).toString(), VideoInfo.class);
							// Full records with status 1 are not shown, and their hot id is
							// dropped so later slices skip them.
							if (videoInfo.status != 1) {
								videoInfos.add(videoInfo);
							} else {
								VideoHotIdsDBManager.getManager().deleteById(videoInfo._id);
							}
						}
						// Updates for ids that are not in the grid are ignored.
						if (!obj2.containsKey("video")
								&& videoInfoList.size() > 0) {
							for (int j = 0; j < videoInfoList.size(); j++) {
								if (videoInfoList.get(j)._id.equals(obj2
										.getString("_id"))) {
									if (obj2.containsKey("status")
											&& obj2.getInteger("status") == 1) {
										// Removal waits until the scan of videoInfoList is done,
										// because removing inside the index loop would skip the
										// next item.
										deleteList.add(videoInfoList.get(j));
									}
									if (obj2.containsKey("commentCount")) {
										videoInfoList.get(j).setCommentCount(
												obj2.getIntValue("commentCount"));
									}
									if (obj2.containsKey("praiseCount")) {
										videoInfoList.get(j).setPraiseCount(
												obj2.getIntValue("praiseCount"));
									}
									if (obj2.containsKey("updateTime")) {
										videoInfoList.get(j).setUpdateTime(
												obj2.getLongValue("updateTime"));
									}
									if (obj2.containsKey("playCount")) {
										videoInfoList.get(j).setPlayCount(
												obj2.getIntValue("playCount"));
									}
									if (obj2.containsKey("totalPoints")) {
										videoInfoList.get(j).setTotalPoints(
												obj2.getIntValue("totalPoints"));
									}
									if (obj2.containsKey("charmTotal")) {
										videoInfoList.get(j).setCharmTotal(
												obj2.getIntValue("charmTotal"));
									}
									// Every matched item is written back, so the cache keeps the
									// new counts for the next cold start.
									VideoInfoDBManager.getManager()
											.updateVideoInfo(
													videoInfoList.get(j));
								}
							}
							// Removes the video from the grid, the video table and the hot-id
							// table, so it doesn't come back from the cache.
							for (int j = 0; j < deleteList.size(); j++) {
								if (videoInfoList.contains(deleteList.get(j))) {
									videoInfoList.remove(deleteList.get(j));
									VideoInfoDBManager.getManager()
											.deleteById(deleteList.get(j)._id);
									VideoHotIdsDBManager.getManager()
											.deleteById(deleteList.get(j)._id);
								}
							}
							deleteList.clear();
						}
					}
					if (videoInfos.size() > 0) {
						// A refresh replaces the grid with the new records, while load-more
						// appends them after the shown items.
						if (isRefresh) {
							videoInfoList.clear();
						}
						videoInfoList.addAll(videoInfos);
						gridAdapter.notifyDataSetChanged();
						VideoInfoDBManager.getManager().insert(videoInfos);
						// Stores each video's server update time on its hot-id row; later requests
						// send it, and the server can use it to return only changed fields.
						for (int i = 0; i < videoInfos.size(); i++) {
							VideoHotIds videoHotIds = VideoHotIdsDBManager
									.getManager().getById(videoInfos.get(i)._id);
							videoHotIds
									.setUpdateTime(videoInfos.get(i).updateTime
											+ "");
							VideoHotIdsDBManager.getManager().modifyCircleIds(
									videoHotIds);
						}
					} else {
						if (isRefresh) {
							gridAdapter.notifyDataSetChanged();
						} else {
							// During load-more, a reply with no full records means the slice is
							// already cached locally, so it is read back by moreIds and appended.
							new Thread() {
								public void run() {
									final List<VideoInfo> mList = VideoInfoDBManager
											.getManager().queryIds(moreIds);
									if (mList.size() > 0) {
										getActivity().runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														videoInfoList.addAll(mList);
														gridAdapter
																.notifyDataSetChanged();
													}
												});
									}
								}
							}.start();
						}
					}
				} else {
					// The no-data text appears only if a refresh leaves the grid empty; cached
					// items stay visible otherwise.
					if (isRefresh && videoInfoList.size() == 0) {
						nodataTv.setText("暂时没有热门视频!");
						nodataTv.setVisibility(View.VISIBLE);
					} else if (!isRefresh) {
						showToask("没有更多数据了!");
					}
				}
			} else {
				if (isRefresh && videoInfoList.size() == 0) {
					nodataTv.setText("暂时没有热门视频!");
					nodataTv.setVisibility(View.VISIBLE);
				} else if (!isRefresh) {
					showToask("没有更多数据了!");
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		pullToRefreshGridView.onRefreshComplete();
		// A failed load-more still appends whatever the slice has in the local table. The "no
		// more" toast appears once the grid holds as many items as there are stored ids.
		if (!isRefresh) {
			List<VideoInfo> mList = VideoInfoDBManager.getManager().queryIds(moreIds);
			if (mList.size() > 0) {
				videoInfoList.addAll(mList);
			}
			if (videoInfoList.size() >= oppositeIdList.size()) {
				showToask("没有更多数据了!");
			}
			gridAdapter.notifyDataSetChanged();
		} else {
			showToask("数据请求失败,请检查网络连接!");
			// A failed refresh rebuilds the grid from the first dataEnd cached rows and drops
			// anything appended by earlier pull-ups.
			List<VideoInfo> mList = VideoInfoDBManager.getManager()
					.queryListByPage(0, dataEnd);
			videoInfoList.clear();
			if (mList.size() > 0) {
				videoInfoList.addAll(mList);
			} else {
				nodataTv.setText("暂时没有热门视频!");
				nodataTv.setVisibility(View.VISIBLE);
			}
			gridAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the same apiParams map that each caller clears and fills just before it calls
		// execute.
		return apiParams;
	}
}
