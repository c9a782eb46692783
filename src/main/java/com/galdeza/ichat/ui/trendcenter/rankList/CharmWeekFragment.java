/*
 * Shows the weekly charm ranking, preferring a locally cached copy until DateUtil reports the week
 * as needing an update. initData asks isNeedUpdate, which either fills data from the
 * SysConfigDBManager cache and returns false, or returns true so that getServerData fetches from
 * RANK_LIST_CHARM_WEEK. onSuccess sorts the result, stores the fetch time in preferences and the
 * list in the cache under the same key, then redraws. The next isNeedUpdate call reads those saved
 * values back.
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

public class CharmWeekFragment extends BaseRankFragment {

    @Override
    protected void initData() {

        if (isNeedUpdate()) {
            getServerData();
        }
    }

    private boolean isNeedUpdate() {
        // Defaults to 0 on first run; with no cache stored either, the method ends in return true
        // whatever DateUtil answers.
        long lastUpdateTime = PreferenceUtils.getPrefLong(getActivity(), "chram_rank_list_week", 0);
        if (DateUtil.isWeekDataNeedUpdate(lastUpdateTime, 2, 6)) {
            return true;
        }
        try {
            String jsonData = SysConfigDBManager.getManager().queryValue("chram_rank_list_week");
            List<MostAttractiveBean> list = JSONObject.parseObject(jsonData,
                    new TypeReference<ArrayList<MostAttractiveBean>>() {
                    }.getType());
            if (list != null && !list.isEmpty()) {
                data.clear();
                data.addAll(list);
                setData();
                // Unlike the goddess and rich fragments, the cached path passes the stored fetch
                // time rather than 0.
                setLastUpdateTime(lastUpdateTime);
                return false;
            }
        } catch (Exception e) {
            return true;
        }

        return true;

    }

    @Override
    protected void getServerData() {
        requester.execute(null, new TypeReference<ArrayList<MostAttractiveBean>>() {
        }.getType(), URLConstant.RANK_LIST_CHARM_WEEK, this);
    }

    @Override
    public void onSuccess(Object tag, List returnList, Page page, String errorCode, String params) {
        // Only a response whose params equal the charm week URL and whose code is 200 is used;
        // anything else leaves data untouched.
        if (params.equals(URLConstant.RANK_LIST_CHARM_WEEK) && "200".equals(errorCode)) {
            setLastUpdateTime(0);
            PreferenceUtils.setSettingLong(getActivity(), "chram_rank_list_week", System.currentTimeMillis());
            // The cache is saved in rank order, because the cached path in isNeedUpdate shows it
            // without sorting.
            UserComparator comparator = new UserComparator();
            Collections.sort(returnList, comparator);
            SysConfigDBManager.getManager().saveConfig("chram_rank_list_week", JSONObject.toJSONString(returnList));
            data.clear();
            data.addAll(returnList);
            setData();
        }
    }

    @Override
    protected int getRankType() {
        // Rank type handed to BaseRankFragment for this list; the goddess day list uses 2 and the
        // rich day list uses 1.
        return 0;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		requester.onDestroy();
		adapter = null;
	}
    
}
