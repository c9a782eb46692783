/*
 * Stores and reads HistoryUser records through the inherited mBeanDao in the ichat.db database.
 * getManager creates one shared instance on its first call and returns it after that.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.HistoryUser;

import java.util.List;

public class HistoryUserDBManager extends BaseDBManager<HistoryUser> {
    static  HistoryUserDBManager manager;

    private HistoryUserDBManager() {
        super(HistoryUser.class);
    }

    public static HistoryUserDBManager getManager() {
        if (manager == null) {
            manager = new HistoryUserDBManager();
        }
        return manager;
    }

    public void insert(HistoryUser obj) {
        mBeanDao.insert(obj);
    }

    public List<HistoryUser> getHistoryUser() {
        List<HistoryUser> list = mBeanDao.queryList();
        // Returns null rather than an empty list when there are no rows, so callers must check for
        // null.
        return (list == null || list.isEmpty()) ? null : list;
    }

    @Override
    public String getDatabaseName() {
        return "ichat.db";
    }
}
