/*
 * Fragment for one page of the received-gift screen, whose position picks the request and the
 * layout: 0 and 1 fill a ListView, and 2 fills a GridView with its own item layout. The position
 * travels in the arguments bundle, so onCreateView can read it back even on a rebuilt instance.
 * onViewCreated builds the adapter before onResume sends the request. Each onResume sends that
 * request again, and onSuccess turns the "dataList" array into NewGiftRankBean rows through
 * parseList. The rows replace mData and go to the adapter.
 */
package com.galdeza.ichat.ui.more.newgift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.NewGiftBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.db.NewGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewReceivedGiftRankList extends BaseFragment implements HttpAPIResponser{

	private HttpAPIRequester mRequester = HttpAPIRequester.getInstance();
	private ListView mListview;
	private GridView mGridview;
	private int position;
	private List<NewGiftRankBean> mData = new ArrayList<NewGiftRankBean>();
	private GiftRankListAdapter mAdapter;
	/**
	 * Taken from getActivity() in onCreateView, which replaces the value given to the constructor.
	 */
	private android.content.Context context;
	private DisplayImageOptions option;

	/** The fragment manager rebuilds a restored page with this one; its arguments keep the position. */
	public NewReceivedGiftRankList() {
	}

	public NewReceivedGiftRankList(Context context,int position) {
		this.context = context;
		this.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Image options that cache gift and sender icons in memory and on disc, shared by every
		// row.
		option = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		context = getActivity();
		// The page index comes from the arguments and not from the field, which stays at 0 when
		// the fragment manager rebuilds the page with the no-argument constructor.
		position = getArguments().getInt("position");
		return inflater.inflate(R.layout.fragment_blank, container, false);
	}
	
	private void createListOrGrid(View view,int position) {
		
		// Hides whichever of the two views this page does not use; the adapter must exist before
		// onSuccess calls notifyDataSetChanged on it.
		switch (position) {
		case 0:
			view.findViewById(R.id.gridView1).setVisibility(View.GONE);
			mListview = (ListView)view.findViewById(R.id.listView1);
			mAdapter = new GiftRankListAdapter(context, mData, R.layout.newgiftmanageractivity_listview_item);
			mListview.setAdapter(mAdapter);
			break;
		case 1:
			view.findViewById(R.id.gridView1).setVisibility(View.GONE);
			mListview = (ListView)view.findViewById(R.id.listView1);
			mAdapter = new GiftRankListAdapter(context, mData, R.layout.newgiftmanageractivity_listview_item);
			mListview.setAdapter(mAdapter);
			break;
		case 2:
			view.findViewById(R.id.listView1).setVisibility(View.GONE);
			mGridview = (GridView)view.findViewById(R.id.gridView1);
			mAdapter = new GiftRankListAdapter(context, mData, R.layout.newgiftmanageractivity_pagerfragment_gridviewitem);
			mGridview.setAdapter(mAdapter);
			
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the page resumes, so coming back to the screen fetches the list again.
		setData();
	}
	
	private void setData() {
	
		switch (position) {
		case 0:
			// apiParams is the map that getRequestParams returns, so it is cleared before each
			// fill to drop keys left over from an earlier request.
			apiParams.clear();
			apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
			apiParams.put("currentPage", "1");
			mRequester.execute(URLConstant.NEWGIFT_GIFTRECORDLIST, this);

			break;
		case 1:
			apiParams.clear();
			apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
			apiParams.put("currentPage", "1");
			mRequester.execute(URLConstant.NEWGIFT_GIFTJCOINCTBLIST, this);

			break;
		case 2:
			// The gift-count request sends userId only, with no currentPage.
			apiParams.clear();
			apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
			mRequester.execute(URLConstant.NEWGIFT_GIFTCOUNTLIST, this);
			break;

		default:
			break;
		}
	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		createListOrGrid(view,position);
	}
	
	class GiftRankListAdapter extends CommonAdapter<NewGiftRankBean> {

		private static final long serialVersionUID = 1L;

		public GiftRankListAdapter(Context context, List<NewGiftRankBean> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, NewGiftRankBean item) {
			//礼物图标
			if(item.giftId != null && StringUtils.isNotEmpty(item.giftId)) {
				// The gift's icon and name come from the local gift table, looked up by giftId,
				// and not from the server row.
				NewGiftBean bean = NewGiftDBManager.getManager().querybyId(item.giftId);
				ImageView iv = helper.getView(R.id.iv_giftimg);
				ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(bean.getIcon()), iv, option);
				helper.setText(R.id.tv_name, bean.getName());//礼物名字
			}
			
			//送礼物人的名字
			if(item.fromUserName != null && StringUtils.isNotEmpty(item.fromUserName)) {
				// Written after the gift name into the same tv_name view, so a sender name, when
				// present, wins over the gift name.
				helper.setText(R.id.tv_name, item.fromUserName);
			}
			//贡献的聚币数，否则显示时间
			if(item.jcoin != null && StringUtils.isNotEmpty(item.jcoin)) {
				// A non-empty jcoin takes tv_time; the relative trade time is shown only when
				// jcoin is empty.
				helper.setText(R.id.tv_time, "贡献了"+StringUtils.NumFormat(item.jcoin)+"个聚币");
			}
			else if(item.tradeTime != null && StringUtils.isNotEmpty(item.tradeTime)) {
				helper.setText(R.id.tv_time, StringUtils.dayBefore(item.tradeTime));
			}
			//礼物数目
			if(item.num != null && StringUtils.isNotEmpty(item.num)) {
				helper.setText(R.id.tv_giftnumber, item.num+"个");
			}
			//送礼物人的头像
			if(item.fromUserIcon != null && StringUtils.isNotEmpty(item.fromUserIcon)) {
				ImageView iv = helper.getView(R.id.iv_icon);
				ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(item.fromUserIcon), iv, option );
			}
		}
		
	}
	/**
	 * Holds one server row; every field stays a String exactly as parseList read it, and may be
	 * null when the key is absent.
	 */
	class NewGiftRankBean {
		
		String fromUserIcon;
		String fromUserName;
		String giftId;
		String jcoin;
		String num;
		String tradeTime;
		
	}
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String requestType) {
		
		if(URLConstant.NEWGIFT_GIFTRECORDLIST.equals(requestType)) {
			if("200".equals(code)) {
				// Each branch handles only a "200" reply whose data is not empty; any other reply
				// changes nothing.
				if(StringUtils.isNotEmpty(data)) {
					JSONArray jsonArray = JSONObject.parseObject(data.toString()).getJSONArray("dataList");
					List<NewGiftRankBean> parseList = parseList(jsonArray);
					if(parseList != null) {
						// The old list is emptied, then mData points to the parsed list, which is
						// also handed to the adapter.
						mData.clear();
						mData = parseList;
						mAdapter.notifyDataSetChanged(mData);
					}
				}
			}
		}
		else if (URLConstant.NEWGIFT_GIFTJCOINCTBLIST.equals(requestType)) {
			if("200".equals(code)) {
				if(StringUtils.isNotEmpty(data)) {
					JSONArray jsonArray = JSONObject.parseObject(data.toString()).getJSONArray("dataList");
					List<NewGiftRankBean> parseList = parseList(jsonArray);
					if(parseList != null) {
						mData.clear();
						mData = parseList;
						mAdapter.notifyDataSetChanged(mData);
					}
				}
			}
		}
		else if(URLConstant.NEWGIFT_GIFTCOUNTLIST.equals(requestType)) {
			if("200".equals(code)) {
				if(StringUtils.isNotEmpty(data)) {
					JSONArray jsonArray = JSONObject.parseObject(data.toString()).getJSONArray("dataList");
					List<NewGiftRankBean> parseList = parseList(jsonArray);
					if(parseList != null) {
						mData.clear();
						mData = parseList;
						mAdapter.notifyDataSetChanged(mData);
					}
				}
			}
		}
		
	}
	
	/**
	 * Copies six string fields from each object in the array, in array order.
	 */
	public List<NewGiftRankBean> parseList(JSONArray parseArray) {
		List<NewGiftRankBean> list = new ArrayList<NewGiftRankBean>();
		for (int i = 0; i < parseArray.size(); i++) {
			NewGiftRankBean bean = new NewGiftRankBean();
			JSONObject ob = parseArray.getJSONObject(i);
			bean.fromUserIcon = ob.getString("fromUserIcon");
			bean.fromUserName = ob.getString("fromUserName");
			bean.giftId = ob.getString("giftId");
			bean.jcoin = ob.getString("jcoin");
			bean.num = ob.getString("num");
			bean.tradeTime = ob.getString("tradeTime");
		
			list.add(bean);
		}
		
		// An empty array gives null, so for example a reply with "dataList": [] leaves the rows
		// already on screen in place.
		list = list.size() > 0 ? list : null;
		
		return list;
	}

	@Override
	public void onFailed(Exception e, String requestType) {
		
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String requestType) {
		
	}
}
