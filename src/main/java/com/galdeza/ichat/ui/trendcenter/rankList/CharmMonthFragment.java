/*
 * Monthly charm ranking that avoids refetching while a saved list is still current. The last fetch
 * time is kept in preferences and the list in the config table, both under the same key.
 * isNeedUpdate asks DateUtil whether that time is stale and, if it is not, shows the saved list
 * with its saved time. initData fetches from the server only when that time is stale, or when the
 * saved list is missing or empty. A reply with code 200 is sorted, saved, stamped with the current
 * time and shown.
 */
package com.galdeza.ichat.ui.trendcenter.rankList;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.MostAttractiveBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.db.SysConfigDBManager;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CharmMonthFragment extends BaseRankFragment {

	@Override
	protected void initData() {
		if(isNeedUpdate()){
			getServerData();
			pullToRefreshListView.doPullRefreshing(true,300L);
		}
	}
	
	/**
	 * 判断是否需要更新数据。包含读取缓存。
	 * @return
	 */
	private boolean isNeedUpdate() {
		boolean isNeedUpdate = true;
		// This is 0 when nothing has been saved, and that value is passed to DateUtil as is.
		long lastUpdateTime = PreferenceUtils.getPrefLong(getActivity(),"chram_rank_list_month", 0);
		boolean isNeedUpdateDate = DateUtil.isMonthDataNeedUpdate(lastUpdateTime,1,6);
		if(!isNeedUpdateDate){
			try {
				String ar = SysConfigDBManager.getManager().queryValue("chram_rank_list_month");
				List<MostAttractiveBean> arrayList = (List<MostAttractiveBean>) JSONObject.parseObject(ar,new TypeReference<ArrayList<MostAttractiveBean>>(){}.getType());
				// A null or empty cache, or a parse error, leaves isNeedUpdate true so the caller
				// fetches instead.
				if(arrayList!=null && ! arrayList.isEmpty()){
					data.clear();
					data.addAll(arrayList);
					setData();
					// Labels the list with the saved fetch time rather than now.
					setLastUpdateTime(lastUpdateTime);
					isNeedUpdate = false;
				}
			} catch (Exception e) {
			}
		}
		return isNeedUpdate;
	}

	@Override
	protected void getServerData() {
		requester.execute(null, new TypeReference<ArrayList<MostAttractiveBean>>(){}.getType(), URLConstant.RANK_LIST_CHARM_MONTH, this);
	}

	@Override
	public void onSuccess(Object obj, List list, Page page, String code, String url) {
		if(url.equals(URLConstant.RANK_LIST_CHARM_MONTH)){
			// Only a 200 reply stops the refresh indicator and records the fetch time; other codes
			// change nothing here.
			if("200".equals(code)){
				setLastUpdateTime(0);
				PreferenceUtils.setSettingLong(getActivity(),"chram_rank_list_month", System.currentTimeMillis());
				UserComparator comparator = new UserComparator();
				Collections.sort(list,comparator);
				SysConfigDBManager.getManager().saveConfig("chram_rank_list_month", JSONObject.toJSONString(list));
				data.clear();
				data.addAll(list);
				setData();
			}
			
		}
	}

	@Override
	protected int getRankType() {
		
		return TYPE_CHARM;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		requester.onDestroy();
		adapter = null;
	}
}
