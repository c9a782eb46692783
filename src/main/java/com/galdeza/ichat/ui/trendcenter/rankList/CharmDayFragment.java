/*
 * Daily charm ranking: shows the last saved list at once, then always refetches it from the
 * server. Both the cached JSON and the server reply go through the base class's data list and
 * setData. A successful reply is sorted, saved under the same key and displayed.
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

public class CharmDayFragment extends BaseRankFragment {

	@Override
	protected void initData() {
		try {
			// A missing or unparseable cache throws and is swallowed, so the server fetch below
			// still runs.
			String ar = SysConfigDBManager.getManager().queryValue("chram_rank_list_day");
			ArrayList<MostAttractiveBean> arrayList = (ArrayList<MostAttractiveBean>) JSONObject.parseObject(ar,new TypeReference<ArrayList<MostAttractiveBean>>(){}.getType());
			if(!arrayList.isEmpty()){
				data.clear();
				data.addAll(arrayList);
				setData();
			}
		} catch (Exception e) {
		}
		getServerData();
		// Starts the list's refresh animation for the request. onSuccess stops it through
		// setLastUpdateTime, and onFailed stops it directly.
		pullToRefreshListView.doPullRefreshing(true,500L);
	}



	@Override
	protected void getServerData() {
		requester.execute(null, new TypeReference<ArrayList<MostAttractiveBean>>(){}.getType(), URLConstant.RANK_LIST_CHARM_DAY, this);
	}

	@Override
	public void onSuccess(Object obj, List list, Page page, String code, String url) {
		if(url.equals(URLConstant.RANK_LIST_CHARM_DAY)){
			// Stops the refresh indicator and stamps the current time for any reply code, before
			// the code is checked.
			setLastUpdateTime(0);
			if("200".equals(code)){
				// The list is saved after sorting, since the cached load in initData does not sort.
				UserComparator comparator = new UserComparator();
				
				Collections.sort(list,comparator);
				SysConfigDBManager.getManager().saveConfig("chram_rank_list_day", JSONObject.toJSONString(list));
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
