/*
 * Caches the nearby-user list as NearbyInfo rows. Saving a list replaces the whole table, and
 * queryList reads it back.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.NearbyInfo;

import java.util.List;

/**
 * 附近的人dao
 *
 *
 */
public class NearbyUserDBManager extends BaseDBManager<NearbyInfo> {
    static NearbyUserDBManager manager;


    private NearbyUserDBManager() {
        super(NearbyInfo.class);
    }

    public static NearbyUserDBManager getManager() {
        if (manager == null) {
            manager = new NearbyUserDBManager();
        }
        return manager;
    }

    public void save(NearbyInfo userInfo) {
        mBeanDao.insert(userInfo);
    }


    public List<NearbyInfo> queryList() {
        return mBeanDao.queryList();
    }

    public void save(List<NearbyInfo> list) {

        // The table is emptied before inserting, so an empty list leaves it empty and saved lists
        // never pile up.
        clear();
        if (list.size() > 0) {
            for (NearbyInfo o : list) {
                save(o);
            }
        }

    }

    public void clear() {
        mBeanDao.truncate();
    }

    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }
}
