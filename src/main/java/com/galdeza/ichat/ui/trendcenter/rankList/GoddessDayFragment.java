/*
 * Shows the daily goddess ranking and serves as the base class of the goddess week and month
 * fragments, which inherit its rank type. initData first shows any cached list from
 * SysConfigDBManager, then always requests RANK_LIST_GODDESS_DAY and starts the pull-to-refresh
 * animation. onSuccess sorts the response, overwrites the cache and redraws.
 */
package com.galdeza.ichat.ui.trendcenter.rankList;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.MostAttractiveBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.db.SysConfigDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoddessDayFragment extends BaseRankFragment {

	@Override
	public void initData() {
		 
		try {
			String jsonData = SysConfigDBManager.getManager().queryValue("goddness_rank_list_day");
			ArrayList<MostAttractiveBean> list = JSONObject.parseObject(jsonData, new TypeReference<ArrayList<MostAttractiveBean>>(){}.getType());
			// A null list or any parse failure ends in the empty catch, so the network fetch below
			// still runs.
			if (!list.isEmpty()) {
				data.clear();
				data.addAll(list);
				setData(); 
				setLastUpdateTime(0);
			}
			
		} catch (Exception e) {
			
		}
		
		// Runs whether or not the cache loaded, so cached rows show first and are replaced when
		// onSuccess arrives.
		getServerData();
		pullToRefreshListView.doPullRefreshing(true, 500);
	}

    @Override
    protected void getServerData() {
        requester.execute(null, new TypeReference<ArrayList<MostAttractiveBean>>() {}.getType() , URLConstant.RANK_LIST_GODDESS_DAY, this);
    }

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onSuccess(Object tag, List returnList, Page page, String errorCode, String params) {
		if (params.equals(URLConstant.RANK_LIST_GODDESS_DAY) && "200".equals(errorCode)) { 
			UserComparator comparator = new UserComparator();
			Collections.sort(returnList, comparator);
			SysConfigDBManager.getManager().saveConfig("goddness_rank_list_day", JSONObject.toJSONString(returnList));
			data.clear();
            data.addAll(returnList);
            setData();  // 添加新数据
            setLastUpdateTime(0);
		}
	}

    @Override 
    protected int getRankType() {
    	return 2;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		requester.onDestroy();
		adapter = null;
	}
}
