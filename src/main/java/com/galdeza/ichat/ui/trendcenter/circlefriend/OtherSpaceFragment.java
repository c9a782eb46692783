/*
 * Shows another user's circle posts in a pull-to-refresh list, with that user's cover picture and
 * avatar in a header. A pull-down first asks for the owner's full list of article ids, using the
 * friend or stranger endpoint depending on the local friend table. It then saves the returned
 * cover picture and requests the first page of articles by id. A pull-up requests the next slice
 * of ids, starting at the number of posts already loaded. Every response arrives in onSuccess and
 * is told apart by its url, and each request refills the shared apiParams map just before it goes
 * out.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CircleFriendListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.UBGBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UBGDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.view.CornerImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OtherSpaceFragment extends BaseFragment implements HttpAPIResponser {

	private PullToRefreshListView circleListView;
	private CircleFriendListViewAdapter mAdapter;
	private List<CircleListItemInfo> listItemInfos = new ArrayList<CircleListItemInfo>();
	private ListView mListView;
	private HttpAPIRequester requester;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private WebImageView top_bg_image;//朋友圈背景底图

	/**
	 * Stays null until an id-list response has a dataList longer than two characters, so the
	 * pull-up code checks it for null before slicing.
	 */
	private List<String> articleIdsList;//他人微友圈articleid集合
	private String[] objectIds;//由dataList分割而成的objectId数组
	private final int pageSize=20;//微友圈每页加载最大数量
	/**
	 * start and end are inclusive indexes into articleIdsList for the slice that a pull-up
	 * requests.
	 */
	private int start=0;//加载开始位置
	private int end=0;//加载结束位置
	private User user;
	private String otherUserId;//他人userId
	private String headPic;//他人头像

	/**
	 * The current user is read once, here, and its key id goes into every request.
	 */
	public OtherSpaceFragment(String userId,String userIcon) {
		user=UserDBManager.getManager().getCurrentUser();
		otherUserId=userId;
		headPic=userIcon;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.circle_mine, null);
		circleListView = (PullToRefreshListView) v
				.findViewById(R.id.circleListView);
		
		// More posts are loaded by scrolling to the end of the list; the pull-up gesture itself
		// stays disabled.
		circleListView.setPullLoadEnabled(false);
		circleListView.setScrollLoadEnabled(true);
		circleListView.setPullRefreshEnabled(true);
		mListView = circleListView.getRefreshableView();
		requester = HttpAPIRequester.getInstance();
		// A cover picture saved earlier is shown at once; without one, no load is made and the
		// header keeps its layout default.
		UBGBean ubgBean=UBGDBManager.getManager().getBgBykeyid(otherUserId);
		View headView = inflater.inflate(R.layout.layout_circle_listheader, null);
		top_bg_image = (WebImageView) headView.findViewById(R.id.img_top_bg);
		if(ubgBean!=null){
			top_bg_image.load(Constant.BuildIconUrl.getIconUrl(ubgBean.backGroudPic),
					R.drawable.profile_cover_background);
		}
		
		CornerImageView headImage=(CornerImageView)headView.findViewById(R.id.icon);
		headImage.load(Constant.BuildIconUrl.getUserIconUrl(headPic),
				R.drawable.default_avatar);
		headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(mContext,UserDetailActivity.class);
				intent.putExtra("friendId", otherUserId+"");
				getActivity().startActivity(intent);
			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(headView);
		// The adapter shares listItemInfos, so changing that list and calling notifyDataSetChanged
		// is how rows are updated.
		mAdapter = new CircleFriendListViewAdapter(getActivity(), listItemInfos,false,false);
		mListView.setAdapter(mAdapter);
		
		circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 下拉刷新
				apiParams.clear();
				apiParams.put("userId", otherUserId);
				apiParams.put("ownUserId", user.getKeyId());
				if(FriendDBManager.getManager().queryFriendByUserId(otherUserId)!=null){//自己的好友
					requester.execute(URLConstant.CIECLE_FRIENDOWNTOPIC, OtherSpaceFragment.this);
				}else{
					requester.execute(URLConstant.CIRCLE_STRANGEROWNTOPIC, OtherSpaceFragment.this);
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 上拉加载更多
				String Ids="";
				// With 45 ids and 20 posts loaded, 40 < 45 gives start 20 and end 40, and the loop
				// takes indexes 20 through 40. Once all ids are loaded, or none were fetched, Ids
				// stays empty and the request still goes out.
				if (articleIdsList != null && articleIdsList.size() > 0&&listItemInfos.size()<articleIdsList.size()) {
					if (listItemInfos.size()+pageSize < articleIdsList.size()) {
						start=listItemInfos.size();
						end=listItemInfos.size()+pageSize;
					}else if(listItemInfos.size()+pageSize ==articleIdsList.size()){
						start=listItemInfos.size();
						end=articleIdsList.size()-1;
					}else{
						start=listItemInfos.size();
						end=articleIdsList.size()-1;
					}
					
					for(int i=start ;i<=end;i++){
						if(articleIdsList.get(i)!=null){
							Ids=Ids+articleIdsList.get(i)+",";
						}
					}
					// Removes the trailing comma that the loop leaves after the last id.
					if(Ids.length()>1){
						Ids=Ids.substring(0, Ids.length()-1);
					}
					

				}
				apiParams.clear();
				apiParams.put("objectIds", Ids);
				apiParams.put("userId", user.getKeyId());
				requester.execute(URLConstant.CIRCLE_ARTICLENOCACHED, OtherSpaceFragment.this);
			}
		});
		
		// Starts the first load without a user gesture, so the list fills as soon as it is shown.
		circleListView.doPullRefreshing(true, 500);
		setLastUpdateTime();
		return v;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		circleListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
        // Never true here, because the only caller passes the current clock time.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
	

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Ends the pull-up indicator on every successful answer, whatever the url.
		circleListView.onPullUpRefreshComplete();
		if(url.equals(URLConstant.CIECLE_FRIENDOWNTOPIC)&&code.equals("200")){
			// dataList arrives as array text. For example, ["12","34"] loses its brackets, splits
			// into "12" and "34" with quotes, and each element then loses its first and last
			// character, giving 12 and 34.
			JSONObject obj=JSONObject.parseObject(data.toString());
			String objectId=obj.getString("dataList");
			String backGroudPic=obj.getString("backGroudPic");
			if(backGroudPic!=null){
				UBGBean ubgBean=UBGDBManager.getManager().getBgBykeyid(otherUserId);
				if(ubgBean!=null){//如果已经保存有背景图
					// The database is written only when the picture has changed, but the header
					// image is reloaded either way.
					if(!ubgBean.backGroudPic.equals(backGroudPic)){//库里的背景图和服务器返回的不一致
						ubgBean.setBackGroudPic(backGroudPic);
						UBGDBManager.getManager().save(ubgBean);
						
					}
				}else{//如果还未保存背景图
					UBGBean ubgBean2=new UBGBean(otherUserId, backGroudPic);
					UBGDBManager.getManager().save(ubgBean2);
				}
				top_bg_image.load(Constant.BuildIconUrl.getIconUrl(backGroudPic),
						R.drawable.profile_cover_background);
			}
			String Ids="";
			
			// Text of two characters or fewer, such as [], skips parsing, so articleIdsList keeps
			// whatever it held before.
			if(objectId.length()>2){
			objectIds=objectId.substring(1, objectId.length()-1).split(",");
			articleIdsList=new ArrayList<String>();
			
	
			if(objectIds.length>0){
				for(int i=0;i<objectIds.length;i++){
					String str;
					str=objectIds[i].substring(1, objectIds[i].length()-1);
					articleIdsList.add(str);
				}
			}
			if(articleIdsList.size()>0){
				// Only the first page is requested: 45 ids send the first 20, and 7 ids send all
				// 7.
				if(articleIdsList.size()>pageSize){
					for(int i=0;i<pageSize;i++){
						Ids=Ids+articleIdsList.get(i)+",";
					}
				}else{
					for(int j=0;j<articleIdsList.size();j++){
						Ids=Ids+articleIdsList.get(j)+",";
					}
				}
				
				if(Ids.length()>0){
					Ids=Ids.substring(0, Ids.length()-1);
				}
				
			}
				
			}
			// Only a 200 answer leads here. The article request goes out even when Ids is empty.
			// A pull-down reloads from the first article, so the loaded ones are dropped.
			listItemInfos.clear();
			mAdapter.notifyDataSetChanged();
			apiParams.clear();
			apiParams.put("objectIds", Ids);
			apiParams.put("userId", user.getKeyId());
			requester.execute(URLConstant.CIRCLE_ARTICLENOCACHED, OtherSpaceFragment.this);
			
		}
		// Does the same as the friend branch, but handles the answer from the stranger endpoint.
		if(url.equals(URLConstant.CIRCLE_STRANGEROWNTOPIC)&&code.equals("200")){
			JSONObject obj=JSONObject.parseObject(data.toString());
			String objectId=obj.getString("dataList");
			String backGroudPic=obj.getString("backGroudPic");
			if(backGroudPic!=null){
				UBGBean ubgBean=UBGDBManager.getManager().getBgBykeyid(otherUserId);
				if(ubgBean!=null){//如果已经保存有背景图
					if(!ubgBean.backGroudPic.equals(backGroudPic)){//库里的背景图和服务器返回的不一致
						ubgBean.setBackGroudPic(backGroudPic);
						UBGDBManager.getManager().save(ubgBean);
						
					}
				}else{//如果还未保存背景图
					UBGBean ubgBean2=new UBGBean(otherUserId, backGroudPic);
					UBGDBManager.getManager().save(ubgBean2);
				}
				top_bg_image.load(Constant.BuildIconUrl.getIconUrl(backGroudPic),
						R.drawable.profile_cover_background);
			}
			String Ids="";
			
			if(objectId.length()>2){
			objectIds=objectId.substring(1, objectId.length()-1).split(",");
			articleIdsList=new ArrayList<String>();
			
	
			if(objectIds.length>0){
				for(int i=0;i<objectIds.length;i++){
					String str;
					str=objectIds[i].substring(1, objectIds[i].length()-1);
					articleIdsList.add(str);
				}
			}
			if(articleIdsList.size()>0){
				if(articleIdsList.size()>pageSize){
					for(int i=0;i<pageSize;i++){
						Ids=Ids+articleIdsList.get(i)+",";
					}
				}else{
					for(int j=0;j<articleIdsList.size();j++){
						Ids=Ids+articleIdsList.get(j)+",";
					}
				}
				
				if(Ids.length()>0){
					Ids=Ids.substring(0, Ids.length()-1);
				}
				
			}
				
			}
			// Clears the old posts before the first page is requested again.
			listItemInfos.clear();
			mAdapter.notifyDataSetChanged();
			apiParams.clear();
			apiParams.put("objectIds", Ids);
			apiParams.put("userId", user.getKeyId());
			requester.execute(URLConstant.CIRCLE_ARTICLENOCACHED, OtherSpaceFragment.this);
			
		}

		if(url.equals(URLConstant.CIRCLE_ARTICLENOCACHED)){
			// The pull-down indicator is ended only here, so it stays up until the article request
			// that follows the id list has finished.
			circleListView.onPullDownRefreshComplete();

			if(code.equals("200")){
				JSONObject obj=JSONObject.parseObject(data.toString());
				String dataList=obj.getString("dataList");
				List<CircleListItemInfo> mlist=JSONObject.parseArray(dataList, CircleListItemInfo.class);
				// New posts are appended in the order the server sends them; an empty page changes
				// nothing.
				if(mlist.size()>0){
					listItemInfos.addAll(mlist);
					mAdapter.notifyDataSetChanged();

				}
			}else{
				// Any answer other than 200 stops further scroll loading.
				circleListView.setHasMoreData(false);
			}

		}

	}



	@Override
	public void onFailed(Exception e, String errorUrl) {
		// A failure ends both indicators and leaves the loaded posts and ids as they were.
		circleListView.onPullDownRefreshComplete();
		circleListView.onPullUpRefreshComplete();
	}



	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the map that each request path cleared and refilled just before calling execute.
		return apiParams;
	}



	@Override
	public void onRequest(String url) {
		
	}

}
