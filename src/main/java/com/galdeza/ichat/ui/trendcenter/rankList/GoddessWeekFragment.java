/*
 * Shows the weekly goddess ranking, inheriting GoddessDayFragment's rank type but replacing its
 * initData so the server is asked only when needed. isNeedUpdate checks the time saved in
 * preferences with DateUtil.isWeekDataNeedUpdate. If no update is needed, it fills data from the
 * SysConfigDBManager cache. onSuccess stores the new fetch time and the sorted list under the
 * shared key, so the next isNeedUpdate call can reuse them.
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

public class GoddessWeekFragment extends GoddessDayFragment {

    @Override
    public void initData() {
        // Without this override the day version would run and refetch every time the fragment is
        // created.
        if (isNeedUpdate()) {
            getServerData();
        }
    }

    @Override
    protected void getServerData() {
        requester.execute(null, new TypeReference<ArrayList<MostAttractiveBean>>() {
        }.getType(), URLConstant.RANK_LIST_GODDESS_WEEK, this);
    }

    private boolean isNeedUpdate() {
        // Stays 0 until a fetch succeeds; with nothing cached, every path then ends in return
        // true.
        long lastUpdateTime = PreferenceUtils.getPrefLong(getActivity(), "goddness_rank_list_week", 0);
        if (!DateUtil.isWeekDataNeedUpdate(lastUpdateTime, 2, 6)) {
            try {
                String jsonData = SysConfigDBManager.getManager().queryValue("goddness_rank_list_week");
                ArrayList<MostAttractiveBean> list = JSONObject.parseObject(jsonData,
                        new TypeReference<ArrayList<MostAttractiveBean>>() {
                        }.getType());
                // An empty list counts as no cache, so the code falls through to return true and
                // refetches.
                if (list != null && !list.isEmpty()) {
                    data.clear();
                    data.addAll(list);
                    setData();
                    setLastUpdateTime(0);
                    return false;
                }
            } catch (Exception e) {

                return true;
            }
        }

        return true;
    }

    @Override
    public void onSuccess(Object tag, List returnList, Page page, String errorCode, String params) {
        // Only a response for the week URL with code 200 is taken; anything else leaves the shown
        // data as it was.
        if (params.equals(URLConstant.RANK_LIST_GODDESS_WEEK) && "200".equals(errorCode)) {
            PreferenceUtils.setSettingLong(getActivity(), "goddness_rank_list_week", System.currentTimeMillis());
            // Cached in rank order, after sorting, since the cached path does not sort.
            UserComparator comparator = new UserComparator();
            Collections.sort(returnList, comparator);
            SysConfigDBManager.getManager().saveConfig("goddness_rank_list_week",
                    JSONObject.toJSONString(returnList));
            data.clear();
            data.addAll(returnList);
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
