/*
 * Caches gift definitions in t_galdeza_newgift in ichat.db. insert replaces each gift by keyId,
 * and queryMaxTime gives the newest updateTime. The list queries return all gifts or only those of
 * type 1 or type 2, newest updateTime first.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.NewGiftBean;
import com.galdeza.ichat.commen.utils.F;

import java.util.HashMap;
import java.util.List;

/**
 * <br/>
 * 功能简述:礼物dao<br/>
 * 功能详述:<br/>
 */
public class NewGiftDBManager extends BaseDBManager<NewGiftBean> {
    private static NewGiftDBManager manager;

    public NewGiftDBManager() {
        super(NewGiftBean.class);
    }

    public static NewGiftDBManager getManager() {
        if (manager == null) {
            manager = new NewGiftDBManager();
        }
        return manager;
    }

    public NewGiftBean querybyId(String keyId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("keyId", keyId);
        // Looks up by a keyId condition and returns a single bean.
        return mBeanDao.getbywhere(map);
    }

    public List<NewGiftBean> queryList() {
    	mBeanDao.queryList();
        // Returns every gift ordered by updateTime, newest first.
        return mBeanDao.queryList(null, "updateTime desc", null);
    }

    public List<NewGiftBean> queryGBGiftList() {
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("type","1");
        return mBeanDao.queryList(map, "updateTime desc", null);
    }

    public List<NewGiftBean> querySilverGiftList() {
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("type","2");
        return mBeanDao.queryList(map, "updateTime desc", null);
    }

    /**
     * Returns 0 when there is no database name. Otherwise it returns the newest updateTime found
     * in t_galdeza_newgift.
     */
    public long queryMaxTime() {
        long maxTime = 0;
        if (getDatabaseName() != null) {
            String sql = "select max(updateTime) from t_galdeza_newgift";
            maxTime = mBeanDao.getMaxSubmitTime(sql, null);
        } else {
            maxTime = 0;
        }
        return maxTime;
    }

    /**
     * Each gift's keyId row is deleted before the insert, so a refreshed gift replaces its old
     * row. After the loop the whole table is read again and its text passed to F.e.
     */
    public void insert(List<NewGiftBean> list) {

        for (NewGiftBean u : list) {
            mBeanDao.delete(u.getKeyId());
            mBeanDao.insert(u);

        }
        F.e("NewGiftDBManager=================  "+queryList().toString());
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

    @Override
    public String getDatabaseName() {
        return "ichat.db";
    }
}
