/*
 * Keeps a goods list that is replaced as a whole: insert truncates the table and then inserts each
 * item, so the table holds only the last list given. Uses the same lazy shared instance and
 * destory reset as the other managers.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.GoodsDetail;

import java.util.List;

public class GoodsDBManager extends BaseDBManager<GoodsDetail> {
    static GoodsDBManager manager;

    private GoodsDBManager() {
        super(GoodsDetail.class);
    }

    public static GoodsDBManager getManager() {
        if (manager == null) {
            manager = new GoodsDBManager();
        }
        return manager;
    }

    public void insert(List<GoodsDetail> list) {
        // The truncate runs before the loop, so an empty list leaves the table empty. A null list
        // throws only after the table has been cleared.
        clear();
        for (GoodsDetail obj : list) {
            mBeanDao.insert(obj);
        }
    }

    public List<GoodsDetail> queryList(){
        return mBeanDao.queryList();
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
