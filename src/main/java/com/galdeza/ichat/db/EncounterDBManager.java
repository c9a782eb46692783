/*
 * Holds encounter records through the inherited mBeanDao behind one lazily created shared
 * instance. The list form of save replaces the whole table: it truncates first and then inserts
 * each element, so an empty list leaves the table empty.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.EncounterInfo;

import java.util.List;

/**
 * @Title: EncounterDBManager.java
 * @Description: 偶遇信息DB管理
 */
public class EncounterDBManager extends BaseDBManager<EncounterInfo> {
    static EncounterDBManager manager;

    private EncounterDBManager() {
        super(EncounterInfo.class);
    }

    public static EncounterDBManager getManager() {
        if (null == manager) {
            manager = new EncounterDBManager();
        }
        return manager;
    }

    public void save(EncounterInfo userInfo) {
        mBeanDao.insert(userInfo);
    }

    public List<EncounterInfo> queryList() {
        return mBeanDao.queryList();
    }

    /**
     * Clearing must come before the inserts; clearing afterwards would erase the new rows.
     */
    public void save(List<EncounterInfo> list) {
        clear();
        for (EncounterInfo userInfo : list) {
            save(userInfo);
        }
    }

    public void clear() {
        mBeanDao.truncate();
    }

    public static void destory() {
        if (null != manager) {
            manager.close();
            manager = null;
        }
    }
}
