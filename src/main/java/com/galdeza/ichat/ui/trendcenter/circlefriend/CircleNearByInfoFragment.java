/*
 * Shows the nearby circle feed as a pull-to-refresh list backed by a local cache, and keeps that
 * cache in step with the server. A refresh first asks the nearby-list endpoint for article ids
 * newer than the newest cached submit time and stores those ids. It then asks the cached-topic
 * endpoint for the records behind the newest 20 stored ids, and scrolling asks that same endpoint
 * for the next 20 stored ids. Both replies arrive in onSuccess, which merges full records and
 * partial updates into the shared list, the adapter and both cache tables, while onFailed falls
 * back to pages read from the cache.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CircleFriendListViewAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.CircleFriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**周边圈信息列表fragment*/
public class CircleNearByInfoFragment extends BaseFragment implements HttpAPIResponser{
	
	private PullToRefreshListView circleListView;
	private ListView mListView;
	private CircleFriendListViewAdapter mAdapter;
	/**
	 * Set when the view is created and cleared by showData, so the first getNewData runs once per
	 * view and never before the view and requester exist.
	 */
	private boolean isInit;
	private HttpAPIRequester requester;//接口请求
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private User user = UserDBManager.getManager().getCurrentUser();
	private String submitTime;
	/**
	 * Items shown by the adapter; it starts as the first 20 cached items of range 1 and is changed
	 * in place, so each change needs notifyDataSetChanged to reach the screen.
	 */
	private List<CircleListItemInfo> list = CircleFriendDBManager.getManager().queryListByPage("1",0,20,false);
	private List<CircleArticleIds> articleIdsList;//文章列表id列表
	/**
	 * Rebuilt on each load-more as a reversed copy of the stored ids; onFailed compares the shown
	 * count with its size to decide whether more data remains.
	 */
	private List<CircleArticleIds> oppositeIdList;//数据库中存储的文章id列表
	private String[] objectIds;//获取动态的id列表
	private List<CircleListItemInfo> deletelist = new ArrayList<CircleListItemInfo>();//需要删除的列表信息
	private boolean isFirstPage;//是否是第一页
	private boolean isRefresh;//是否是下拉刷新

	private final int pageSize = 20;
	/**
	 * Inclusive bounds of the next page within oppositeIdList; start is set to list.size() before
	 * each load-more request and reused by onFailed as the offset into the cache.
	 */
	private int start = 0;
	private int end = 0;
	/**
	 * Passed with start to the cache's paged query when a load-more fails.
	 */
	private int dataEnd = 20;
	/**
	 * Quoted, comma-separated ids of the current load-more page, used to read those items from the
	 * cache when the server returns no full records.
	 */
	private String moreIds = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isInit = true;
		View v = inflater.inflate(R.layout.circle_nearby, null);
		circleListView = (PullToRefreshListView) v.findViewById(R.id.circlenearby_ListView);
		// Pull-down runs getNewData, and with scroll loading on, onPullUpToRefresh is the
		// load-more path.
		circleListView.setPullLoadEnabled(false);  
		circleListView.setScrollLoadEnabled(true);
        circleListView.setPullRefreshEnabled(true);
		requester = HttpAPIRequester.getInstance();
		mListView = circleListView.getRefreshableView();
		mAdapter = new CircleFriendListViewAdapter(getActivity(), list, true,false);
		mListView.setAdapter(mAdapter);
		circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
                 getNewData();
                 
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks this as a load-more, so the reply appends and never clears the list.
				isRefresh = false;
                isFirstPage = false;
                moreIds = "";
                List<CircleArticleIds> circleArticleIds;
                String Ids = "";
                // The stored ids are copied in reverse, so index list.size() of the copy is the
                // first id past the items already shown.
                circleArticleIds = ArticleIdDBManager.getManager().queryListByPage("1");
                oppositeIdList = new ArrayList<CircleArticleIds>();
                if(circleArticleIds.size() > 0){
                for(int i=circleArticleIds.size()-1;i >= 0;i--){
                	oppositeIdList.add(circleArticleIds.get(i));
                }
                // Picks the ids after the items already shown, with end inclusive. For example,
                // with 20 shown and 50 ids, start=20 and end=39. With 40 shown and 50 ids,
                // start=40 and end=49.
                if(list.size()<oppositeIdList.size()){
                	if(list.size() + pageSize < oppositeIdList.size()){
                    	 start = list.size();
                    	 end = list.size() + pageSize - 1;
                    }else if(list.size() + pageSize == oppositeIdList.size()){
                    	start = list.size();
                    	end = oppositeIdList.size() - 1;
                    }else{
                    	start = list.size();
                    	end = oppositeIdList.size() - 1;
                    }
                   for(int i=start;i<=end;i++){
                	   if(oppositeIdList.get(i).getObjectId() != null&&!"".equals(oppositeIdList.get(i).getObjectId())){
                		   // Each entry has the form objectId|submitTime, the same form the
                		   // refresh path sends.
                		   Ids = Ids + oppositeIdList.get(i).getObjectId() + "|" + oppositeIdList.get(i).getSubmitTime() + ",";
                		   // moreIds holds only this load-more's ids. Each load-more and getNewData
                		   // reset it.
                		   moreIds += "'"+oppositeIdList.get(i).getObjectId().replace("'", "''")+"'"+",";
                	   }
                   }
                   // Drops the trailing comma from both strings; when no id was picked both stay
                   // empty and objectIds is sent empty.
                   if(Ids.length() > 1){
                	   Ids = Ids.substring(0, Ids.length()-1);
                	   moreIds = moreIds.substring(0,moreIds.length()-1);
                   }
                 }
                }
                // Saved for onFailed, which reads the cache from this offset if the request fails.
                start = list.size();
                // apiParams is the shared map that getRequestParams returns, so it is cleared
                // first to drop the previous request's keys.
                apiParams.clear();
                apiParams.put("objectIds", Ids);
                apiParams.put("userId", user.getKeyId());
                requester.execute(URLConstant.CIRCLETOPICLISTCACHED, CircleNearByInfoFragment.this);
				
			}
		});
		
		setLastUpdateTime();
		return v;
	}
	
	/**获取最新的动态*/
	private void getNewData(){
		isFirstPage = true;
        isRefresh = true;
        moreIds = "";
        // Asks only for articles newer than the newest cached submit time; the concatenation turns
        // that value into a string.
        submitTime = CircleFriendDBManager.getManager().getMaxSubmitTime("1")+"";
        apiParams.clear();
        apiParams.put("userId", user.getKeyId());
        apiParams.put("submitTime", submitTime);
        apiParams.put("longitude", user.getLongitude());
        apiParams.put("latitude", user.getLatitude());
        requester.execute(URLConstant.CIRCLENEARBYARTICLELIST_URL, this);
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		circleListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; any other value is formatted as month-day hour:minute.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the visible page reacts: if another screen left an article id under "circleID", its
		// cached comment count, praise count and praise flag are copied onto the matching shown
		// item.
		if(getUserVisibleHint()){
			String objectId = (String) GaldezaApplication.cacheMap.get("circleID");
			if (objectId != null) {
				CircleListItemInfo cInfo = CircleFriendDBManager.getManager().queryById(objectId);
				if(cInfo != null){
					for(CircleListItemInfo itemInfo:list){
						if(itemInfo.getId().equals(cInfo._id)){
							itemInfo.setCommentCount(cInfo.getCommentCount());
							itemInfo.setPraiseCount(cInfo.getPraiseCount());
							itemInfo.setPraiseFlag(cInfo.getPraiseFlag());
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			this.showData();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Can run before onCreateView; showData does nothing then because isInit is still false,
		// so the first load waits for the view to exist.
		if(isVisibleToUser){
			this.showData();
		}
	}
	
	private void showData(){
		if(isInit){
			isInit = false;
			getNewData();	
		}
	}
	
	@Override
	public void onSuccess(Object data, List<?> datalist, Page page,
			String code, String url) {
		// Scroll loading is ended on every reply, while pull-down completion waits for the
		// cached-topic reply or an error code.
		circleListView.onPullUpRefreshComplete();
		if(url.equals(URLConstant.CIRCLENEARBYARTICLELIST_URL)){
			if(code.equals("200")){
				// dataList arrives here as a bracketed string of quoted ids; a length over 2 means
				// it holds more than the empty brackets.
				JSONObject obj =  JSONObject.parseObject(data.toString());
				String objectId = obj.getString("dataList");
				if(objectId.length() > 2){
					// Strips the outer brackets, splits on commas, then strips each entry's first
					// and last character; ids are saved in reverse of server order with submit
					// time "0" and show flag 0 until their full records arrive.
					objectIds = objectId.substring(1, objectId.length()-1).split(",");
					articleIdsList = new ArrayList<CircleArticleIds>();
					if(objectIds.length > 0){
						for(int i=objectIds.length-1;i >= 0;i--){
							CircleArticleIds articleIds = new CircleArticleIds();
							articleIds.setIsShowFlag(0);
							articleIds.setRangeId(1);
							articleIds.setSubmitTime("0");
							articleIds.setObjectId(objectIds[i].substring(1, objectIds[i].length()-1));
							articleIdsList.add(articleIds);
						}
						ArticleIdDBManager.getManager().save(articleIdsList);
					}
					String Ids = "";
					List<CircleArticleIds> articleIds = ArticleIdDBManager.getManager().queryListByPage("1");
					if (articleIds.size() > 0) {
						// Keeps at most 500 stored ids by deleting from the front of the stored
						// order in both tables; with 503 ids the loop deletes three, since after
						// the third 503 - 3 = 500 and it stops.
						if (articleIds.size() > 500) {
							ArrayList<CircleArticleIds> ids = new ArrayList<CircleArticleIds>();
							for (CircleArticleIds circleArticleIds : articleIds) {
								ids.add(circleArticleIds);
								ArticleIdDBManager.getManager().deleteById(circleArticleIds.getObjectId());
								CircleFriendDBManager.getManager().deleteById(circleArticleIds.getObjectId());
								if (articleIds.size() - ids.size() <= 500) {
									break;
								}
							}
							for (CircleArticleIds id : ids) {
								articleIds.remove(id);
							}
						}
						if (articleIds.size() > 20) {
							// Walks backwards over the last 20 stored ids; with 25 ids, i runs
							// from 24 down to 5, which is 20 entries.
							for (int i = articleIds.size() - 1; i >= (articleIds.size() - 20); i--) {
								Ids += articleIds.get(i).getObjectId() + "|" + articleIds.get(i).getSubmitTime() + ",";
							}
						} else {
							for (int i = articleIds.size() - 1; i >= 0; i--) {
								Ids += articleIds.get(i).getObjectId() + "|" + articleIds.get(i).getSubmitTime() + ",";
							}
						}
						if(Ids.length() > 0){
							Ids = Ids.substring(0, Ids.length()-1);
						}
						
					}
					apiParams.clear();
					apiParams.put("objectIds", Ids);
					apiParams.put("userId", user.getKeyId());
					requester.execute(URLConstant.CIRCLETOPICLISTCACHED, this);
				}else{
					// No new ids: the shown list is replaced by the first 20 cached items and
					// their ids are sent so the reply can update them, handled as a refresh.
					isRefresh = true;
					 String Ids = "";
					 List<CircleListItemInfo> list2 = CircleFriendDBManager.getManager().queryListByPage("1",0,20,false);
					 if(list2.size() > 0){
						 list.clear();
						 list.addAll(list2);
						 mAdapter.notifyDataSetChanged();
						 for(int i=0;i<list2.size();i++){
							  Ids += list2.get(i)._id +"|" + list2.get(i).getSubmitTime()+",";
						 }
						 if(Ids.length() > 0){
							 Ids = Ids.substring(0, Ids.length()-1);
						 }
					 }
					 apiParams.clear();
					 apiParams.put("objectIds", Ids);
					 apiParams.put("userId", user.getKeyId());
					 requester.execute(URLConstant.CIRCLETOPICLISTCACHED, this);
				}
				
			}else{
				// An error code on the first stage ends the pull-down state here, since no second
				// request follows.
				circleListView.onPullDownRefreshComplete();
				hideProgressDialog();
				ReturnCodeUtil.showToast(code);
			}
		}
		if(url.equals(URLConstant.CIRCLETOPICLISTCACHED)){
			circleListView.onPullDownRefreshComplete();
			hideProgressDialog();
			if(code.equals("200")){
				deletelist.clear();
				JSONObject obj = JSONObject.parseObject(data.toString());
				JSONArray array = obj.getJSONArray("dataList");
				CircleListItemInfo circleListItemInfo;
				List<CircleListItemInfo> mlist = new ArrayList<CircleListItemInfo>();
				for(int i=0;i<array.size();i++){
					JSONObject obj2 = JSONObject.parseObject(array.get(i).toString());
					// Entries with submitTime are full records and become new items unless their
					// status is 1; entries without it are partial updates matched by _id against
					// the shown items.
					if(obj2.containsKey("submitTime")){
						circleListItemInfo = JSONObject.parseObject(array.get(i).toString(),CircleListItemInfo.class);
						if(circleListItemInfo.status != 1){
							mlist.add(circleListItemInfo);
						}
					}
					if(!obj2.containsKey("submitTime")){
						if(list.size() >0){
							for(int j=0;j<list.size();j++){
								if(list.get(j)._id.equals(obj2.getString("_id"))){
									if(obj2.containsKey("icon")){
										list.get(j).setIcon(obj2.getString("icon"));
									}
									// Status 1 on a partial update marks the shown item for
									// removal.
									if(obj2.containsKey("status") && obj2.getInteger("status") == 1){
										deletelist.add(list.get(j));
									}
									if(obj2.containsKey("timeRange")){
										list.get(j).setTimeRange(obj2.getString("timeRange"));
									}
									if(obj2.containsKey("praiseCount")){
										list.get(j).setPraiseCount(obj2.getIntValue("praiseCount"));
									}
									if(obj2.containsKey("commentCount")){
										list.get(j).setCommentCount(obj2.getIntValue("commentCount"));
									}
									// Each matched item is written back to the cache after its
									// fields change.
									CircleFriendDBManager.getManager().updateCircleListItemInfo(list.get(j));
								}
							}
							//删除数据
							for(int j=0;j<deletelist.size();j++){
								// Removes the marked items from the list and from both cache
								// tables; deletelist is cleared after each partial entry.
								if(list.contains(deletelist.get(j))){
									list.remove(deletelist.get(j));
									CircleFriendDBManager.getManager().deleteById(deletelist.get(j)._id);
									ArticleIdDBManager.getManager().deleteById(deletelist.get(j)._id);
								}
							}
							deletelist.clear();
						}
					}
				}
				if(mlist.size() > 0){
					// On a refresh, 20 or more new records replace what is shown instead of being
					// placed above it.
					if(mlist.size()>= 20 && isFirstPage){
			            		list.clear();
					}
					// A refresh puts new records at the top, while a load-more appends them.
					if(isRefresh){
						list.addAll(0,mlist);
					}else{
						list.addAll(mlist);
					}
					mAdapter.notifyDataSetChanged();
					// The whole list is written to the cache under range 1, then each new record's
					// stored id gets its real submit time and show flag 1.
					CircleFriendDBManager.getManager().insert(list,1);
					for(int i=0;i < mlist.size();i++){
						CircleArticleIds articleIds = ArticleIdDBManager.getManager().getById(mlist.get(i)._id);
						articleIds.setSubmitTime(mlist.get(i).submitTime+"");
						articleIds.setIsShowFlag(1);
						articleIds.setRangeId(1);
						ArticleIdDBManager.getManager().modifyCircleIds(articleIds);
					}
				}else{
					// No full records: a refresh redraws the first 20 cached items, and a
					// load-more reads its page from the cache by moreIds.
					if(isRefresh){
						List<CircleListItemInfo> mlist2 = CircleFriendDBManager.getManager().queryListByPage("1",0,20,false);
						list.clear();
						list.addAll(mlist2);
						mAdapter.notifyDataSetChanged();							
					}else{
						List<CircleListItemInfo> mlist2 = CircleFriendDBManager.getManager().queryIds(moreIds,false);
						if(mlist2.size() > 0){
							list.addAll(mlist2);
							mAdapter.notifyDataSetChanged();
						}
					}
				 }
			}else{
				// An error code from the cached-topic endpoint stops further scroll loading.
				circleListView.setHasMoreData(false);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		circleListView.onPullDownRefreshComplete();
		circleListView.onPullUpRefreshComplete();
		hideProgressDialog();
		// A load-more failure appends the next cached page from offset start, and loading stops
		// once the list is at least as long as the stored id list.
		if(!isRefresh){
			List<CircleListItemInfo> mlist = CircleFriendDBManager.getManager().queryListByPage("1", start, dataEnd,false);
			if(mlist.size() > 0){
				list.addAll(mlist);
			}
			if(list.size()>=oppositeIdList.size()){
				circleListView.setHasMoreData(false);
			}
			mAdapter.notifyDataSetChanged();
		}else{
			// A refresh failure shows the first 20 cached items, stops loading if the cache has
			// none, and shows a network error toast.
			List<CircleListItemInfo> mlist = CircleFriendDBManager.getManager().queryListByPage("1", 0, 20,false);
			list.clear();
			if(mlist.size()>0){
				list.addAll(mlist);
			}else{
				circleListView.setHasMoreData(false);
			}
			mAdapter.notifyDataSetChanged();
			showToask("数据加载失败,请检查网络!");
		}
	}

	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the shared map that each request fills just before calling execute.
		return apiParams;
	}
	
	
}
