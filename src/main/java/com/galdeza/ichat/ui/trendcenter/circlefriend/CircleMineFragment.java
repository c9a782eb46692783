package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CircleFriendListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.UBGBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.UBGDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.view.CornerImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的微友圈（微友圈第三页；OthersSpaceActivity 看自己时也用它）：先取我的帖子 id 和背景图
 * （GETOWNTOPICLIST_URL），再按 id 每次最多取 20 条帖子（CIRCLE_ARTICLENOCACHED）。
 * 头部显示未读的评论、回复、赞（801-803）条数，点开消息列表。发布或删除帖子后（isPublish）回到这里时刷新。
 */
public class CircleMineFragment extends BaseFragment implements HttpAPIResponser {

	private static final int PAGE_SIZE = 20;

	private PullToRefreshListView circleListView;
	private CircleFriendListViewAdapter mAdapter;
	private List<CircleListItemInfo> listItemInfos = new ArrayList<CircleListItemInfo>();
	private List<String> articleIdsList = new ArrayList<String>();
	private HttpAPIRequester requester;
	private WebImageView topBgImage;
	private TextView noticeTv;
	private User user;
	/** 下拉刷新时，下一次取回的帖子替换列表 */
	private boolean isRefresh;

	public CircleMineFragment() {
		user = UserDBManager.getManager().getCurrentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.circle_mine, null);
		circleListView = (PullToRefreshListView) v.findViewById(R.id.circleListView);
		circleListView.setPullLoadEnabled(false);
		circleListView.setScrollLoadEnabled(true);
		circleListView.setPullRefreshEnabled(true);
		ListView listView = circleListView.getRefreshableView();
		requester = HttpAPIRequester.getInstance();

		View headView = inflater.inflate(R.layout.layout_circle_listheader, null);
		topBgImage = (WebImageView) headView.findViewById(R.id.img_top_bg);
		UBGBean ubgBean = UBGDBManager.getManager().getBgBykeyid(user.getKeyId());
		if (ubgBean != null) {
			topBgImage.load(Constant.BuildIconUrl.getIconUrl(ubgBean.backGroudPic), R.drawable.profile_cover_background);
		}
		CornerImageView headImage = (CornerImageView) headView.findViewById(R.id.icon);
		headImage.load(Constant.BuildIconUrl.getUserIconUrl(user.icon), R.drawable.default_avatar);
		noticeTv = (TextView) headView.findViewById(R.id.tv_circle_notice);
		noticeTv.setOnClickListener(this);
		listView.addHeaderView(headView);
		mAdapter = new CircleFriendListViewAdapter(getActivity(), listItemInfos, false, true);
		listView.setAdapter(mAdapter);

		circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getNewData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				loadArticles(listItemInfos.size());
			}
		});
		getNewData();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		showNoticeCount();
		Boolean isPublish = GaldezaApplication.cacheBooleanMap.get("isPublish");
		if (isPublish != null && isPublish) {
			GaldezaApplication.cacheBooleanMap.put("isPublish", false);
			getNewData();
		}
	}

	/** 未读的评论、回复、赞的条数 */
	private void showNoticeCount() {
		int count = CircleNoticeDBManager.getManager().countNotice(new String[] { CIMConstant.MsgOperType.TYPE_801,
				CIMConstant.MsgOperType.TYPE_802, CIMConstant.MsgOperType.TYPE_803 });
		if (count > 0) {
			noticeTv.setText(count + "条新消息");
		} else {
			noticeTv.setText("消息列表");
		}
	}

	private void getNewData() {
		isRefresh = true;
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		requester.execute(URLConstant.GETOWNTOPICLIST_URL, this);
	}

	/** 从第 start 个 id 起取一页帖子 */
	private void loadArticles(int start) {
		String ids = "";
		for (int i = start; i < articleIdsList.size() && i < start + PAGE_SIZE; i++) {
			ids += articleIdsList.get(i) + ",";
		}
		if (ids.length() == 0) {
			circleListView.onPullUpRefreshComplete();
			circleListView.onPullDownRefreshComplete();
			if (isRefresh) {
				listItemInfos.clear();
				mAdapter.notifyDataSetChanged();
			}
			circleListView.setHasMoreData(false);
			return;
		}
		apiParams.clear();
		apiParams.put("objectIds", ids.substring(0, ids.length() - 1));
		apiParams.put("userId", user.getKeyId());
		requester.execute(URLConstant.CIRCLE_ARTICLENOCACHED, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_circle_notice) {
			CircleNoticeDBManager.getManager().batchReadNotice(new String[] { CIMConstant.MsgOperType.TYPE_801,
					CIMConstant.MsgOperType.TYPE_802, CIMConstant.MsgOperType.TYPE_803 });
			showNoticeCount();
			Intent intent = new Intent(getActivity(), CircleNoticeListActivity.class);
			intent.putExtra("from", "mine");
			startActivity(intent);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		if (url.equals(URLConstant.GETOWNTOPICLIST_URL)) {
			if ("200".equals(code)) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				String backGroudPic = obj.getString("backGroudPic");
				if (backGroudPic != null) {
					UBGDBManager.getManager().save(new UBGBean(user.getKeyId(), backGroudPic));
					topBgImage.load(Constant.BuildIconUrl.getIconUrl(backGroudPic), R.drawable.profile_cover_background);
				}
				articleIdsList.clear();
				JSONArray ids = obj.getJSONArray("dataList");
				if (ids != null) {
					for (int i = 0; i < ids.size(); i++) {
						articleIdsList.add(ids.getString(i));
					}
				}
				circleListView.setHasMoreData(true);
				loadArticles(0);
			} else {
				circleListView.onPullDownRefreshComplete();
			}
		}
		if (url.equals(URLConstant.CIRCLE_ARTICLENOCACHED)) {
			circleListView.onPullDownRefreshComplete();
			circleListView.onPullUpRefreshComplete();
			if ("200".equals(code)) {
				String dataList = JSONObject.parseObject(data.toString()).getString("dataList");
				List<CircleListItemInfo> mlist = JSONObject.parseArray(dataList, CircleListItemInfo.class);
				if (isRefresh) {
					listItemInfos.clear();
				}
				if (mlist != null) {
					listItemInfos.addAll(mlist);
				}
				mAdapter.notifyDataSetChanged();
				if (listItemInfos.size() >= articleIdsList.size()) {
					circleListView.setHasMoreData(false);
				}
			} else {
				circleListView.setHasMoreData(false);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		circleListView.onPullDownRefreshComplete();
		circleListView.onPullUpRefreshComplete();
		showToask("数据加载失败,请检查网络!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}
}
