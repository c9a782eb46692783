/*
 * Weekly variant of the rich ranking tab that reuses RichDayFragment's list, display and
 * requester, changing only where the data comes from. initData calls isNeedUpdate, which either
 * shows the cached weekly list and returns false, or returns true so getServerData fetches it.
 * onSuccess sorts the fetched list, stores it with a timestamp and displays it.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 富豪榜周排行fragment
 */
public class RichWeekFragment extends RichDayFragment
{
	@Override
	public void initData() {
		if (isNeedUpdate()) {
			getServerData();
		}
	}
	
	@Override
	protected void getServerData() {
		Type listType1 = new TypeReference<ArrayList<MostAttractiveBean>>() {}.getType();
		// This fragment is the callback; onSuccess receives the parsed list and casts it to the
		// list type passed here.
		requester.execute(null, listType1, URLConstant.RANK_LIST_RICH_WEEK, this);
	}
	
	private boolean isNeedUpdate()
	{
		// The stored value is the time of the last successful weekly fetch, and a missing value
		// reads as 0.
		long lastTime = PreferenceUtils.getPrefLong(getActivity(), "rich_rank_list_week", 0);
		boolean need = DateUtil.isWeekDataNeedUpdate(lastTime, Calendar.MONDAY, 6);
		if (!need) {
			try {
				String str = SysConfigDBManager.getManager().queryValue("rich_rank_list_week");
				List<MostAttractiveBean> beans = JSONObject.parseObject(str, new TypeReference<ArrayList<MostAttractiveBean>>() {}.getType());
				// An empty, missing or unparseable cache forces a server fetch even when the
				// timestamp is recent.
				if (beans == null || beans.isEmpty()) {
					return true;
				}
				// Showing the cached list is a side effect of this check, so initData needs no
				// extra step when it returns false.
				data.clear();
				data.addAll(beans);
				setData();
				setLastUpdateTime(0);
				return false;
			} catch (Exception e) {
				return true;
			}
		} else {
			return true;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object object, List list, Page page, String result, String url) {
		// Other URLs, or any result other than 200, are ignored and leave the timestamp and cache
		// unchanged.
		if (url.equals(URLConstant.RANK_LIST_RICH_WEEK) && result.equals("200")) {
			// The timestamp and the cached JSON share one key. The cache stores the list in rank
			// order, after the sort below.
			PreferenceUtils.setSettingLong(getActivity(), "rich_rank_list_week", System.currentTimeMillis());
			List<MostAttractiveBean> beans = (List<MostAttractiveBean>) list;
			UserComparator comparator = new UserComparator();
			Collections.sort(beans, comparator);
			SysConfigDBManager.getManager().saveConfig("rich_rank_list_week",JSONObject.toJSONString(list));
			data.clear();
			data.addAll(beans);
			setData();
			setLastUpdateTime(0);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		requester.onDestroy();
		adapter = null;
	}
}
