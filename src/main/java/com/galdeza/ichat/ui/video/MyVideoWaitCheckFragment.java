/*
 * Shows the current user's videos of type 0 in a pull-to-refresh grid, backed by two local tables:
 * MyVideoIds for the id list and MyVideoInfo for cached details. A refresh (on first show, after a
 * delete or on pull-down) sends the newest cached updateTime to QUERYMYVIDEOLIST; the ids it
 * returns are saved, then up to pageSize id|updateTime pairs go to GETVIDEOLISTCACHED. That reply
 * holds full entries, which are added and cached, and entries without a video field, which patch
 * items already shown. Pull-up sends the next slice of ids the same way, and isRefresh, shared by
 * the request and reply handlers, decides where results go.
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

public class MyVideoWaitCheckFragment extends BaseFragment implements HttpAPIResponser {
	private PullToRefreshGridView pullToRefreshGridView;
	private VideoInfoGridAdapter infoGridAdapter;
	private HttpAPIRequester requester;
	private List<MyVideoInfo> myVideoInfoList;
	/**
	 * Formats the pull header's last-updated label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	/**
	 * Read once when the fragment is built; its keyId goes with every request.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private long submitTime;
	/**
	 * Set on view creation, after a delete finishes and after a focus change; showData only sends
	 * a request while it is set, then clears it.
	 */
	private boolean isInit;
	private List<MyVideoIds> myVideoIdsList;
	private String[] objectIds;
	/**
	 * True on refresh paths and false on load-more; the reply and failure handlers read it to
	 * choose between replacing, prepending or appending.
	 */
	private boolean isRefresh;
	/**
	 * Cached type-0 ids in reversed order, rebuilt on each pull-up and compared with the shown
	 * count in onFailed.
	 */
	private List<MyVideoIds> oppositeIdList;
	private final int pageSize = 20;
	/**
	 * start and end are inclusive indices into oppositeIdList, chosen on pull-up.
	 */
	private int start = 0;
	private int end = 0;
	private TextView nodataTv;
	/**
	 * Quoted, comma-separated ids of the last pull-up slice, with single quotes doubled, used for
	 * a local IN query when the server sends no full entries.
	 */
	private String moreIds = "";
	private boolean isEdit;
	/**
	 * Row count for the cached fallback queries in onFailed.
	 */
	private int dataEnd = 20;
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

	public void initViews() {
		requester = HttpAPIRequester.getInstance();
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_content);
		nodataTv = (TextView)findViewById(R.id.tv_novideo);
		nodataTv.setText("暂时没有待审核视频!");
		pullToRefreshGridView.setEmptyView(nodataTv);
		// This list object is handed to every adapter built here and is changed in place
		// afterwards, so notifyDataSetChanged is enough to redraw.
		myVideoInfoList = MyVideoInfoDBManager.getManager().queryListByPage(0,pageSize,0);
		infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList,	getActivity(),isEdit);
		pullToRefreshGridView.setAdapter(infoGridAdapter);
		initIndicator();
		setLastUpdateTime();
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				isRefresh = true;
				// Asks only for videos newer than the latest cached updateTime of type 0.
				submitTime = MyVideoInfoDBManager.getManager().getMaxUpdateTime("0");
				apiParams.clear();
				apiParams.put("userId", user.keyId);
				apiParams.put("submitTime", submitTime+"");
				apiParams.put("type", "0");
				requester.execute(URLConstant.QUERYMYVIDEOLIST, MyVideoWaitCheckFragment.this);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				isRefresh = false;
				String Ids = "";
				moreIds = "";
				List<MyVideoIds> ids2 = MyVideoIdsDBManager.getManager().queryListByPage("0");
				// The cached ids are copied in reverse, so index 0 of oppositeIdList holds the
				// last row that queryListByPage returned.
				oppositeIdList = new ArrayList<MyVideoIds>();
				if(ids2.size() > 0){
					for(int i = ids2.size()-1 ; i >= 0;i--){
						oppositeIdList.add(ids2.get(i));
					}
					// Load more only when there are more ids than shown entries. The range
					// start..end is inclusive: with 30 shown and 100 ids it covers indices 30 to
					// 49; with 40 ids it covers 30 to 39.
					if(myVideoInfoList.size() < oppositeIdList.size()){
						if (myVideoInfoList.size()+pageSize < oppositeIdList.size()) {
							start = myVideoInfoList.size();
							end = myVideoInfoList.size()+pageSize-1;
						}else if(myVideoInfoList.size()+pageSize == oppositeIdList.size()){
							start = myVideoInfoList.size();
							end = oppositeIdList.size() -1;
						}else{
							start = myVideoInfoList.size();
							end = oppositeIdList.size() -1;
						}
						// Skips null or empty ids; each kept id adds an id|updateTime pair to Ids
						// and a quoted copy to moreIds.
						for(int i = start ; i<=end;i++){
							if(oppositeIdList.get(i).getObjectId() != null && !"".equals(oppositeIdList.get(i).getObjectId())){
								Ids += oppositeIdList.get(i).getObjectId()+"|"+oppositeIdList.get(i).getUpdateTime()+",";
								moreIds += "'"+oppositeIdList.get(i).getObjectId().replace("'", "''") + "'"+",";
							}
						}
						// Trims the trailing comma from both strings.
						if(Ids.length() > 1){
							Ids = Ids.substring(0, Ids.length()-1);
							moreIds = moreIds.substring(0, moreIds.length()-1);
						}
					}
				}
				// The request goes out even when no slice was chosen, with videoIds empty.
				apiParams.clear();
				apiParams.put("videoIds", Ids);
				apiParams.put("userId", user.keyId);
				requester.execute(URLConstant.GETVIDEOLISTCACHED, MyVideoWaitCheckFragment.this);
			}
		});
	}
	
	/**
	 * Runs only while isInit is set: it shows a progress dialog, marks the request as a refresh
	 * and asks for ids newer than the latest cached updateTime; the dialog is hidden in the reply
	 * or failure handlers.
	 */
	private void showData(){
		if(isInit){
			isInit = false;
			isRefresh = true;
			showProgressDialog("获取数据中,请稍等...");
			submitTime = MyVideoInfoDBManager.getManager().getMaxUpdateTime("0");
			apiParams.clear();
			apiParams.put("userId", user.keyId);
			apiParams.put("submitTime", submitTime+"");
			apiParams.put("type", "0");
			requester.execute(URLConstant.QUERYMYVIDEOLIST, MyVideoWaitCheckFragment.this);
		}
	}
	/**
	 * A new adapter is built over the same list so the grid picks up the edit flag; a finished
	 * delete sets isInit so showData refetches from the server.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(VideoEditEvent event) {
		if(event.isEditMode()){
			isEdit = true;
			infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList,	getActivity(),isEdit);
			pullToRefreshGridView.setAdapter(infoGridAdapter);
		}else{
			isEdit = false;
			infoGridAdapter = new VideoInfoGridAdapter(myVideoInfoList,	getActivity(),isEdit);
			pullToRefreshGridView.setAdapter(infoGridAdapter);
		}
		if(event.isDeleteFinish()){
			hideProgressDialog();
			isInit = true;
			showData();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Shows or hides the activity's delete bar to match this tab's edit state, and receives
		// edit events only while visible.
		if(isVisibleToUser){
			if(isEdit){
				MyHotVideoActivity.videoDeleteLayout.setVisibility(View.VISIBLE);
			}else{
				MyHotVideoActivity.videoDeleteLayout.setVisibility(View.GONE);
			}
			EventBus.getDefault().register(this);
			showData();
		}else{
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
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开后加载更多");// 上拉达到一定距离时，显示的提示
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshGridView.setLastUpdatedLabel(text);
	}
	
	/**
	 * Returns an empty string for 0 instead of formatting the epoch.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			String videoID = null;
			String focusChange = (String) GaldezaApplication.cacheMap
					.get("videoFocusChanged");
			String objectId = (String) GaldezaApplication.cacheMap
					.get("videoID");
			// cacheMap's videoID names a video whose cached row may hold newer counts; its comment
			// and praise counts are copied onto any shown entry with the same _id.
			if (objectId != null) {
				videoID = objectId;
				MyVideoInfo videoInfo = MyVideoInfoDBManager.getManager().queryById(videoID);
				if(videoInfo != null){
					for(MyVideoInfo v : myVideoInfoList){
						if(v._id.equals(videoInfo._id)){
							v.setCommentCount(videoInfo.getCommentCount());
							v.setPraiseCount(videoInfo.getPraiseCount());
						}
					}
					infoGridAdapter.notifyDataSetChanged();
				}
			}
			// A videoFocusChanged entry sets isInit so the showData call below refetches.
			if (focusChange != null) {
				hideProgressDialog();
				isInit = true;
			}
			showData();
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// The pull indicator is stopped before either URL is handled.
		pullToRefreshGridView.onRefreshComplete();
		if(url.equals(URLConstant.QUERYMYVIDEOLIST)){
			if (code.equals("200")) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				String dataList = obj.getString("dataList");
				// dataList is treated as text: the outer brackets are cut off, the rest is split
				// on commas and each piece loses its first and last character, so ["a","b"] yields
				// ids a and b; a length of 2 or less, such as [], goes to the else branch.
				if (StringUtils.isNotEmpty(dataList) && dataList.length() > 2) {
					dataList = dataList.substring(1, dataList.length() - 1);
					objectIds = dataList.split(",");
					myVideoIdsList = new ArrayList<MyVideoIds>();
					if (objectIds.length > 0) {
						// Ids are stored in reverse of the received order with type 0 and
						// updateTime "0".
						for (int i = objectIds.length-1 ; i >=0;i--) {
							MyVideoIds myVideoIds = new MyVideoIds();
							myVideoIds.setObjectId(objectIds[i].substring(1, objectIds[i].length() - 1));
							myVideoIds.setType(0);
							myVideoIds.setUpdateTime("0");
							myVideoIdsList.add(myVideoIds);
						}
						MyVideoIdsDBManager.getManager().save(myVideoIdsList);
					}
					String Ids = "";
					List<MyVideoIds> myVideoIds = MyVideoIdsDBManager.getManager().queryListByPage("0");
					if(myVideoIds.size() > 0){
						// Takes the last pageSize stored ids, counting back from the end; with 25
						// ids it sends indices 24 down to 5, which is 20 pairs.
						if(myVideoIds.size() > pageSize){
							for(int i = myVideoIds.size()-1 ; i >= myVideoIds.size() -pageSize;i--){
								Ids += myVideoIds.get(i).getObjectId()+"|"+myVideoIds.get(i).getUpdateTime()+",";
							}
						}else{
							for (int i = myVideoIds.size()-1 ; i >=0;i--) {
								Ids += myVideoIds.get(i).getObjectId()+"|"+myVideoIds.get(i).getUpdateTime()+",";
							}
						}
						if(Ids.length() > 0){
							Ids = Ids.substring(0, Ids.length()-1);
						}
					}
					apiParams.clear();
					apiParams.put("videoIds", Ids);
					apiParams.put("userId", user.keyId);
					requester.execute(URLConstant.GETVIDEOLISTCACHED, MyVideoWaitCheckFragment.this);
				}else{
					// No new ids: the first cached page is shown at once, and its id|updateTime
					// pairs are still sent to GETVIDEOLISTCACHED.
					isRefresh = true;
					String Ids = "";
					List<MyVideoInfo> myVideoInfos = MyVideoInfoDBManager.getManager().queryListByPage(0, pageSize, 0);
					if(myVideoInfos.size() > 0){
						myVideoInfoList.clear();
						myVideoInfoList.addAll(myVideoInfos);
						infoGridAdapter.notifyDataSetChanged();
						for(int i = 0 ; i < myVideoInfos.size();i++){
							Ids+=myVideoInfos.get(i)._id+"|"+myVideoInfos.get(i).updateTime+",";
						}
						if(Ids.length() > 0){
							Ids = Ids.substring(0, Ids.length()-1);
						}
						apiParams.clear();
						apiParams.put("videoIds", Ids);
						apiParams.put("userId", user.keyId);
						requester.execute(URLConstant.GETVIDEOLISTCACHED,MyVideoWaitCheckFragment.this);
					}else{
						// Nothing cached either, so the list is emptied and the empty view shows.
						hideProgressDialog();
						myVideoInfoList.clear();
						infoGridAdapter.notifyDataSetChanged();
					}
				} 
			}else{
				hideProgressDialog();
				ReturnCodeUtil.showToast(code);
			}
		}
		// The progress dialog is hidden here for both refresh and load-more replies.
		if(url.equals(URLConstant.GETVIDEOLISTCACHED)){
			hideProgressDialog();
			if(code.equals("200")){
				JSONObject obj = JSONObject.parseObject(data.toString());
				JSONArray array = obj.getJSONArray("dataList");
				List<MyVideoInfo> mList = new ArrayList<MyVideoInfo>();
				if(array.size() > 0){
					for(int i = 0 ; i < array.size();i++){
						JSONObject obj2 = JSONObject.parseObject(array.get(i).toString());
						// Entries with a video field are parsed as new full records; entries
						// without it carry changed fields for an already shown video, which are
						// copied onto the matching item and written back to the cache.
						if(obj2.containsKey("video")){
							MyVideoInfo videoInfo = JSONObject.parseObject(array.get(i).toString(), MyVideoInfo.class);
							mList.add(videoInfo);
						}
						if(!obj2.containsKey("video") && myVideoInfoList.size() > 0){
							for(int j =0; j<myVideoInfoList.size();j++){
								if(myVideoInfoList.get(j)._id.equals(obj2.getString("_id"))){
									if(obj2.containsKey("commentCount")){
										myVideoInfoList.get(j).setCommentCount(obj2.getIntValue("commentCount"));
									}
									if(obj2.containsKey("praiseCount")){
										myVideoInfoList.get(j).setPraiseCount(obj2.getIntValue("praiseCount"));
									}
									if(obj2.containsKey("updateTime")){
										myVideoInfoList.get(j).setUpdateTime(obj2.getLongValue("updateTime"));
									}
									if(obj2.containsKey("playCount")){
										myVideoInfoList.get(j).setPlayCount(obj2.getIntValue("playCount"));
									}
									if(obj2.containsKey("totalPoints")){
										myVideoInfoList.get(j).setTotalPoints(obj2.getIntValue("totalPoints"));
									}
									if(obj2.containsKey("charmTotal")){
										myVideoInfoList.get(j).setCharmTotal(obj2.getIntValue("charmTotal"));
									}
									MyVideoInfoDBManager.getManager().updateVideoInfo(myVideoInfoList.get(j),0);
								}
							}
						}
					}
					if(mList.size() > 0 ){
						// A refresh bringing more than pageSize full entries replaces the list;
						// otherwise refresh results go in front and load-more results at the end.
						if(mList.size() > pageSize && isRefresh){
							myVideoInfoList.clear();
						}
						if(isRefresh){
							myVideoInfoList.addAll(0,mList);
						}else{
							myVideoInfoList.addAll(mList);
						}
						infoGridAdapter.notifyDataSetChanged();
						// The new entries are cached as type 0, and each matching id row gets the
						// entry's updateTime, which later requests send in place of "0".
						MyVideoInfoDBManager.getManager().insert(mList, 0);
						for(int i = 0 ; i < mList.size() ; i ++){
							MyVideoIds myVideoIds = MyVideoIdsDBManager.getManager().getById(mList.get(i)._id);
							myVideoIds.setUpdateTime(mList.get(i).updateTime+"");
							myVideoIds.setType(0);
							MyVideoIdsDBManager.getManager().modifyCircleIds(myVideoIds);
						}
					}else{
						// No full entries: refresh reloads the first cached page, while load-more
						// reads the requested slice from the cache through moreIds.
						if(isRefresh){
							List<MyVideoInfo> mList2 = MyVideoInfoDBManager.getManager().queryListByPage(0,pageSize,0);
							myVideoInfoList.clear();
							myVideoInfoList.addAll(mList2);
							infoGridAdapter.notifyDataSetChanged();
						}else{
							List<MyVideoInfo> mList3= MyVideoInfoDBManager.getManager().queryByIds(moreIds);
							if(mList3.size() >0){
								myVideoInfoList.addAll(mList3);
								infoGridAdapter.notifyDataSetChanged();
							}
						}
					}
				}else{
					// An empty dataList, like a non-200 code below, only tells the user on
					// load-more.
					if(!isRefresh){
						showToask("没有更多数据了!");
					}
				}
			}else{
				if(!isRefresh){
					showToask("没有更多数据了!");
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		pullToRefreshGridView.onRefreshComplete();
		// On failure, load-more falls back to cached rows past the shown entries, while refresh reloads
		// the first cached page.
		if(!isRefresh){
			List<MyVideoInfo> mList3 = MyVideoInfoDBManager.getManager().queryListByPage(myVideoInfoList.size(), dataEnd, 0);
			if(mList3.size() > 0){
				myVideoInfoList.addAll(mList3);
			}
			// Compares the shown count with the id count from the last pull-up to tell the user
			// when every id is shown.
			if(myVideoInfoList.size() >= oppositeIdList.size()){
				showToask("没有更多数据了!");
			}
		}else{
			showToask("网络连接失败!");
			List<MyVideoInfo> mList2 = MyVideoInfoDBManager.getManager().queryListByPage(0, dataEnd, 0);
			myVideoInfoList.clear();
			if(mList2.size() > 0){
				myVideoInfoList.addAll(mList2);
			}
		}
		infoGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns apiParams, which every request path in this class clears and refills just before
	 * execute.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register done when the fragment becomes visible.
		EventBus.getDefault().unregister(this);
	}
}
