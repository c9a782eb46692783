/*
 * Shows a grid of nearby videos, filled in two network stages. A near-video query (user id, latest
 * audit time and coordinates) returns an id list, which is saved through VideoIdsDBManager. A
 * second, cached-list request then sends up to 20 "id|updateTime" pairs and gets back full records
 * or count updates for shown items. When the user has no stored coordinates, a Baidu
 * LocationClient gets a fix and onReceiveLocation sends the first query. Every request reads the
 * shared apiParams map through getRequestParams, so each caller fills it right before execute, and
 * isRefresh decides whether replies are prepended or appended.
 */
package com.galdeza.ichat.ui.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NearByVideosFragment extends BaseFragment implements HttpAPIResponser,BDLocationListener {
	
	/**
	 * Used only for the last-updated label on the pull-down header.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Set by onCreateView and by onResume after a focus change; showData clears it, so each time
	 * it is set only one full near-video query runs.
	 */
	private boolean isInit;
	/**
	 * True for the first load and for pull-down, false for pull-up; onSuccess prepends new records
	 * when true and appends them when false, and onFailed picks its local fallback by it.
	 */
	private boolean isRefresh;
	private HttpAPIRequester requester;
	private PullToRefreshGridView pullToRefreshGridView;
	private User user;
	private List<VideoInfo> videoInfoList;
	private VideoGridAdapter gridAdapter;
	private Context mContext;
	private List<NearByVideoIds> nearByVideoIdsList;
	private String[] objectIds;
	/**
	 * Highest audit time among stored ids, sent as "auditTime" with each near-video query.
	 */
	private long audiTime;
	/**
	 * Stored ids in reverse order, rebuilt on each pull-up; onFailed compares the shown count
	 * against its size to tell when everything is shown.
	 */
	private List<NearByVideoIds> oppositeIdList;
	/**
	 * Single-quoted ids of the page just requested, e.g. "'a','b'", passed to queryIds to read
	 * those records from the local database.
	 */
	private String moreIds = "";
	private final int pageSize = 20;
	/**
	 * Inclusive index window into oppositeIdList for the next pull-up page.
	 */
	private int start = 0;
	private int end = 0;
	private TextView nodataTv;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is already set because onAttach runs before onCreate; the map SDK is set up
		// before any view or location client is created.
		SDKInitializer.initialize(mContext.getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Marks the view as new so the next showData sends a full query.
		isInit = true;
		return inflater.inflate(R.layout.fragment_nearby_video_hot, container,
				false);
	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment refreshes through setUserVisibleHint instead.
		if (getUserVisibleHint()) {
			new Thread() {
				@Override
				public void run() {
					String dataId = (String) GaldezaApplication.cacheMap
							.get("videoID");
					String videoFocusChanged = (String) GaldezaApplication.cacheMap
							.get("videoFocusChanged");
					if (dataId != null) {
						final VideoInfo videoInfo = VideoInfoDBManager.getManager()
								.queryById(dataId);
						if (videoInfo != null) {
							// The list belongs to the UI thread, where the replies change it.
							runOnUi(new Runnable() {

								@Override
								public void run() {
									// Matches on id and copies the stored comment, praise and
									// charm counts onto the shown item.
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
					// Posting this before the showData runnable matters: both go to the UI thread
					// in order, so isInit is already true when showData runs and a full query
					// follows.
					if (videoFocusChanged != null) {
						runOnUi(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								isInit = true;
							}
						});
					}
					runOnUi(new Runnable() {

								@Override
								public void run() {
									showData();
								}
							});
				}
			}.start();
		}
	}
	
	public void initViews() {
		// The current user supplies keyId and the coordinates for every request.
		user = UserDBManager.getManager().getCurrentUser();
		requester = HttpAPIRequester.getInstance();
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_content);
		nodataTv = (TextView) findViewById(R.id.tv_novideo);
		initIndicator();
		// The first page comes from the local database, so cached videos show before any reply
		// arrives.
		videoInfoList = VideoInfoDBManager.getManager().queryListNearByVideos(0, pageSize);
		gridAdapter = new VideoGridAdapter(mContext, videoInfoList);
		pullToRefreshGridView.setAdapter(gridAdapter);
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Same request as showData, except that an existing location client is
						// asked for a new fix.
						isRefresh = true;
						audiTime = VideoIdsDBManager.getManager().getMaxAudiTime();
						apiParams.clear();
						apiParams.put("userId", user.keyId);
						apiParams.put("auditTime", audiTime);
						if(!StringUtils.isEmpty(user.longitude) && !StringUtils.isEmpty(user.latitude)){
							apiParams.put("longitude", user.longitude);
							apiParams.put("latitude", user.latitude);
							requester.execute(URLConstant.QUERYNEARVIDEOLIST,
									NearByVideosFragment.this);
						}else{
							apiParams.put("longitude", 0);
							apiParams.put("latitude", 0);
							if(mLocationClient == null){
								mLocationClient = new LocationClient(mContext);
								mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
								mLocationClient.registerLocationListener(NearByVideosFragment.this);
								LocationClientOption option = new LocationClientOption();
								option.setAddrType("all");
								option.setCoorType("bd09ll");
								option.setServiceName("com.baidu.location.service_v2.9");
								option.disableCache(false);
								mLocationClient.setLocOption(option);
							}
							// A running client is asked for a fresh fix; a stopped one (for
							// example after onStop) is started again.
							if(mLocationClient.isStarted()){
								mLocationClient.requestLocation();
							}else{
								mLocationClient.start();
							}
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The id list is read off the UI thread.
						new Thread() {
							@Override
							public void run() {
								isRefresh = false;
								String Ids = "";
								moreIds = "";
								List<NearByVideoIds> nearByVideoIds = VideoIdsDBManager.getManager().queryList();
								oppositeIdList = new ArrayList<NearByVideoIds>();
								if(nearByVideoIds.size() > 0){
									// Reverse the stored id order
									for(int i = nearByVideoIds.size() - 1; i >= 0; i-- ){
										oppositeIdList.add(nearByVideoIds.get(i));
									}
									// If the grid already shows as many items as there are stored
									// ids, Ids stays empty and the request goes out with an empty
									// videoIds value.
									if (videoInfoList.size() < oppositeIdList.size()) {
										// The paging window runs from the shown count to an
										// inclusive end; with 20 shown and 50 ids it covers
										// indexes 20 to 39, and with 30 ids it covers 20 to 29.
										if((videoInfoList.size() + pageSize) < oppositeIdList.size()){
											start = videoInfoList.size();
											end = videoInfoList.size() + pageSize - 1;
										}else if((videoInfoList.size() + pageSize) == oppositeIdList.size()){
											start = videoInfoList.size();
											end = oppositeIdList.size() - 1;
										}else{
											start = videoInfoList.size();
											end = oppositeIdList.size() - 1;
										}
										for(int j = start ; j <= end ; j++){
											// Null or empty ids are skipped; each kept id adds
											// "id|updateTime," to Ids and "'id'," to moreIds, e.g.
											// a at 0 and b at 5 give "a|0,b|5" and "'a','b'" once
											// the trailing commas are cut.
											if(oppositeIdList.get(j).getObjectId() != null && !"".equals(oppositeIdList.get(j).getObjectId()))
											{
												Ids = Ids + oppositeIdList.get(j).getObjectId() + "|" + oppositeIdList.get(j).getUpdateTime() + ",";
												moreIds = moreIds + "'" + oppositeIdList.get(j).getObjectId() + "'"+ ",";
											}
										}
										if (Ids.length() > 1) {
											Ids = Ids.substring(0, Ids.length() - 1);
											moreIds = moreIds.substring(0, moreIds.length()-1);
										}
									}
								}
								// The request is filled and sent on the UI thread, which also fills
								// apiParams for the other requests.
								final String finalIds = Ids;
								runOnUi(new Runnable() {
									@Override
									public void run() {
										apiParams.clear();
										apiParams.put("videoIds", finalIds);
										apiParams.put("userId", user.keyId);
										requester.execute(URLConstant.GETVIDEOLISTCACHED,NearByVideosFragment.this);
									}
								});
							}
						}.start();
					}
				});
		setLastUpdateTime();
	}
	
	/**
	 * The first proxy (start only) sets the pull-down header labels, the second (end only) the
	 * pull-up footer labels.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = pullToRefreshGridView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开后刷新");

		ILoadingLayout endLabels = pullToRefreshGridView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开后加载更多");
	}
	
	/**
	 * Acts only while isInit is set, so repeated visibility changes do not resend the query.
	 */
	private void showData() {
		if(isInit){
			isInit = false;
			isRefresh = true;
			audiTime = VideoIdsDBManager.getManager().getMaxAudiTime();
			apiParams.clear();
			apiParams.put("userId", user.keyId);
			apiParams.put("auditTime", audiTime);
			// With stored coordinates the query goes out now; otherwise zeros are placed and
			// onReceiveLocation overwrites them and sends it, keeping userId and auditTime because
			// it does not clear the map.
			if(!StringUtils.isEmpty(user.longitude) && !StringUtils.isEmpty(user.latitude)){
				apiParams.put("longitude", user.longitude);
				apiParams.put("latitude", user.latitude);
				requester.execute(URLConstant.QUERYNEARVIDEOLIST,NearByVideosFragment.this);
			}else{
				apiParams.put("longitude", 0);
				apiParams.put("latitude", 0);
				// The location client is created once here; a pull-down without coordinates
				// reuses it.
				if(mLocationClient == null){
					mLocationClient = new LocationClient(mContext);
					mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
					mLocationClient.registerLocationListener(this);
					LocationClientOption option = new LocationClientOption();
					option.setAddrType("all");
					option.setCoorType("bd09ll");
					option.setServiceName("com.baidu.location.service_v2.9");
					option.disableCache(false);
					mLocationClient.setLocOption(option);
					// Started only when newly created; an existing client is not asked again here.
					mLocationClient.start();
				}
			}
		}
	}
	
	/**
	 * Called once from initViews, so the label shows the time the view was set up.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero gives an empty label.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);	
		// Becoming visible may send the first query; becoming hidden only closes any progress
		// dialog.
		if(isVisibleToUser){
			showData();
		}else{
			hideProgressDialog();
		}
	}

	/**
	 * Handles both requests by url; the pull-to-refresh spinner is closed first in every case.
	 */
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		pullToRefreshGridView.onRefreshComplete();
		if(url.equals(URLConstant.QUERYNEARVIDEOLIST)){
			if(code.equals("200")){
				// dataList is read as one string; the first and last characters are cut, the rest
				// split on commas, and each piece loses its first and last character, so
				// '["a1","b2"]' yields a1 and b2.
				String dataIds = JSONObject.parseObject(data.toString()).getString(
						"dataList");
				// A length of two or less means nothing lies between the outer characters.
				if(StringUtils.isNotEmpty(dataIds) && dataIds.length() > 2)
				{
					objectIds = dataIds.substring(1, dataIds.length()-1).split(",");
					nearByVideoIdsList = new ArrayList<NearByVideoIds>();
					if(objectIds.length > 0){
						// Pieces are saved in reverse order, each with update time "0" until a
						// full record for it arrives.
						for(int i = objectIds.length - 1; i >= 0; i--)
						{	
							NearByVideoIds nearByVideoIds = new NearByVideoIds();
							nearByVideoIds.setUpdateTime("0");
							nearByVideoIds.setObjectId(objectIds[i].substring(1, objectIds[i].length()-1));
							nearByVideoIdsList.add(nearByVideoIds);
						}
						VideoIdsDBManager.getManager().save(nearByVideoIdsList);
					}
					
					new Thread(){
						@Override
						public void run() {
							String Ids = "";
							// Takes at most pageSize ids from the end of the stored list; with 25
							// stored it uses indexes 24 down to 5.
							List<NearByVideoIds> videoIds = VideoIdsDBManager.getManager().queryList();
							if(videoIds.size() > 0){
								if(videoIds.size() > pageSize){
									for(int i = videoIds.size() - 1; i >= videoIds.size() - pageSize; i-- )
									{
										Ids = Ids + videoIds.get(i).getObjectId() + "|" + videoIds.get(i).getUpdateTime() + ",";
									}
								}else{
									for(int i = videoIds.size() - 1; i >= 0; i-- )
									{
										Ids = Ids + videoIds.get(i).getObjectId() + "|" + videoIds.get(i).getUpdateTime() + ",";
									}
								}
								if(Ids.length() > 0){
									Ids = Ids.substring(0, Ids.length() - 1);
								}
							}
							final String finalIds = Ids;
							runOnUi(new Runnable() {
								@Override
								public void run() {
									apiParams.clear();
									apiParams.put("videoIds", finalIds);
									apiParams.put("userId", user.keyId);
									requester.execute(URLConstant.GETVIDEOLISTCACHED,NearByVideosFragment.this);
								}
							});
						}
					}.start();
				}else{
					// No new ids: the last stored page is shown from the local database, then the
					// server is asked for updates to those records.
					new Thread(){
						@Override
						public void run() {
							isRefresh = true;
							String Ids = "";
							moreIds = "";
							List<NearByVideoIds> videoIds = VideoIdsDBManager.getManager().queryList();
							if(videoIds.size() > 0){
									if(videoIds.size() > pageSize){
										for(int i = videoIds.size() - 1; i >= videoIds.size() - pageSize; i-- )
										{
											moreIds = moreIds + "'" + videoIds.get(i).getObjectId() + "'" + ",";
										}
									}else{
										for(int i = videoIds.size() - 1; i >= 0; i-- )
										{
											moreIds = moreIds + "'" + videoIds.get(i).getObjectId() + "'" + ",";
										}
									}
									if(moreIds.length() > 0){
										moreIds = moreIds.substring(0, moreIds.length() - 1);
									}
							}
							final List<VideoInfo> mList = VideoInfoDBManager.getManager().queryIds(moreIds);
							if(mList.size() > 0){
								for(int i = 0; i < mList.size(); i++ )
								{
									// Here update times come from the local records rather than
									// the id table.
									Ids = Ids + mList.get(i)._id + "|" + mList.get(i).updateTime + ",";
								}
								if(Ids.length() > 0){
									Ids = Ids.substring(0, Ids.length() - 1);
								}
								final String finalIds = Ids;
								runOnUi(new Runnable() {
									
									@Override
									public void run() {
										videoInfoList.clear();
										videoInfoList.addAll(mList);
										nodataTv.setVisibility(View.GONE);
										gridAdapter.notifyDataSetChanged();
										apiParams.clear();
										apiParams.put("videoIds", finalIds);
										apiParams.put("userId", user.keyId);
										requester.execute(URLConstant.GETVIDEOLISTCACHED,NearByVideosFragment.this);
									}
								});
							}else{
								runOnUi(new Runnable() {
									
									@Override
									public void run() {
										hideProgressDialog();
										nodataTv.setText("附近暂时没有视频!");
										nodataTv.setVisibility(View.VISIBLE);
									}
								});
								
							}
							
						}
					}.start();
				}
			}else{
				// Any non-200 near-video reply ends loading and shows the code's message.
				hideProgressDialog();
				ReturnCodeUtil.showToast(code);
			}
		}
		
		// Runs after any cached-list request, from first load, pull-down or pull-up.
		if(url.equals(URLConstant.GETVIDEOLISTCACHED)){
			hideProgressDialog();
			if(code.equals("200")){
				JSONArray array = JSONObject.parseObject(data.toString())
						.getJSONArray("dataList");	
				List<VideoInfo> mList = new ArrayList<VideoInfo>();
				if (array.size() > 0){
					nodataTv.setVisibility(View.GONE);
					VideoInfo videoInfo;
					for (int i= 0; i < array.size(); i++) {
							JSONObject obj = JSONObject.parseObject(array.get(i)
								.toString());
							// An element with a "video" key is a full record; one without it only
							// carries counts for an item already shown, which are applied and
							// written back to the database.
							if(obj.containsKey("video")){
								videoInfo =JSONObject.parseObject(array.get(i)
										.toString(), VideoInfo.class);
								mList.add(videoInfo);
							}
							if(!obj.containsKey("video") && videoInfoList.size() > 0){
								for(int j = 0; j < videoInfoList.size(); j++){
									if(videoInfoList.get(j)._id.equals(obj.getString("_id")))
									{
										if(obj.containsKey("commentCount")){
											videoInfoList.get(j).setCommentCount(obj.getIntValue("commentCount"));
										}
										if(obj.containsKey("praiseCount")){
											videoInfoList.get(j).setPraiseCount(obj.getIntValue("praiseCount"));
										}
										if(obj.containsKey("updateTime")){
											videoInfoList.get(j).setUpdateTime(obj.getLongValue("updateTime"));
										}
										if(obj.containsKey("playCount")){
											videoInfoList.get(j).setPlayCount(obj.getIntValue("playCount"));
										}
										if(obj.containsKey("totalPoints")){
											videoInfoList.get(j).setTotalPoints(obj.getIntValue("totalPoints"));
										}
										if(obj.containsKey("charmTotal")){
											videoInfoList.get(j).setCharmTotal(obj.getIntValue("charmTotal"));
										}
										VideoInfoDBManager.getManager().updateVideoInfo(videoInfoList.get(j));
									}
								}
							}
						}
					// On refresh more than pageSize new records replace the grid, fewer are put in
					// front of it; pull-up adds them at the end.
					if(mList.size() > 0){
						if(mList.size() > pageSize && isRefresh)
							videoInfoList.clear();
						if(isRefresh){
							videoInfoList.addAll(0,mList);
						}
						else
							videoInfoList.addAll(mList);
						gridAdapter.notifyDataSetChanged();
						
						// Each id's stored update time is set from its record, so the next request
						// sends the new time for it.
						VideoInfoDBManager.getManager().insert(mList);
						for(int i = 0; i< mList.size(); i++){
							NearByVideoIds nearByVideoIds = VideoIdsDBManager.getManager().getById(mList.get(i)._id);
							nearByVideoIds.setUpdateTime(new StringBuilder(String.valueOf(mList.get(i).updateTime)).toString());
							VideoIdsDBManager.getManager().modifyCircleIds(nearByVideoIds);
						}
					}else
					{
						// With no full records, a refresh only redraws for the applied counts,
						// while pull-up shows the requested page from the local database.
						if(isRefresh){
							gridAdapter.notifyDataSetChanged();
						}
						else{
							
							List<VideoInfo> moreList = VideoInfoDBManager.getManager().queryIds(moreIds);
							if(moreList.size() > 0){
								videoInfoList.addAll(moreList);
								gridAdapter.notifyDataSetChanged();
							}
						}
					}
				}else{
					// An empty reply shows the no-video text only on refresh with an empty grid,
					// and a no-more-data toast on pull-up.
					if(isRefresh && videoInfoList.size() == 0){
						nodataTv.setText("附近暂时没有视频!");
						nodataTv.setVisibility(View.VISIBLE);
					}else if(!isRefresh){
						showToask("没有更多数据了!");
					}
				}
			}else{
				// A non-200 reply is treated like an empty one.
				if(isRefresh && videoInfoList.size() == 0){
					nodataTv.setText("附近暂时没有视频!");
					nodataTv.setVisibility(View.VISIBLE);
				}else if(!isRefresh){
					showToask("没有更多数据了!");
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		pullToRefreshGridView.onRefreshComplete();
		if(!isRefresh)
		{
			List<VideoInfo> mList = VideoInfoDBManager.getManager().queryIds(moreIds);
			if(mList.size() > 0){
				videoInfoList.addAll(mList);
			}
			if(videoInfoList.size() >= oppositeIdList.size()){
				showToask("没有更多数据了!");
			}
			gridAdapter.notifyDataSetChanged();	
		}
		else{
			showToask("数据请求失败,请检查网络连接!");
			List<VideoInfo> mList = VideoInfoDBManager.getManager().queryListNearByVideos(0, dataEnd);
			videoInfoList.clear();
			if(mList.size() > 0){
				videoInfoList.addAll(mList);
			}else{
				nodataTv.setText("附近暂时没有视频!");
				nodataTv.setVisibility(View.VISIBLE);
			}
				gridAdapter.notifyDataSetChanged();	
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}

	/**
	 * Actions are dropped when the fragment has no activity, so no UI work runs after detach.
	 */
	private void runOnUi(Runnable action) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}
    /**
     * Number of local records reloaded after a failed refresh, equal to pageSize.
     */
    private int dataEnd = pageSize;
	private LocationClient mLocationClient = null;

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS, network, offline and cached fixes count as a location.
		if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation
				|| location.getLocType() == BDLocation.TypeOffLineLocation
				|| location.getLocType() == BDLocation.TypeCacheLocation)) {
			hideProgressDialog();
			showProgressDialog("定位成功,获取数据中...");
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// Coordinates are sent as strings, the same form stored on the user.
			apiParams.put("longitude", longitude + "");
			apiParams.put("latitude", latitude + "");
			// Saving the fix on the user and in the database lets later queries skip the location
			// step.
			user.setLongitude(longitude + "");
			user.setLatitude(latitude + "");
			GaldezaApplication.getInstance().setCurrentUser(user);
			UserDBManager.getManager().modifyLocation(user);
			requester.execute(URLConstant.QUERYNEARVIDEOLIST,this);
		} else {
			// No fix: nothing is sent, so a pull-down waiting for it ends here.
			pullToRefreshGridView.onRefreshComplete();
		}
		
	}

	@Override
	public void onReceivePoi(BDLocation location) {
		
	}

	/**
	 * Stopping the client makes isStarted false, so the next pull-down without coordinates
	 * restarts it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.stop();
		}
	}

}
