/*
 * Stores and reads Advert rows through the inherited mBeanDao, behind one lazily created shared
 * instance. Callers get it from getManager, then write adverts with insert, read all of them, one
 * by key, or those for one placement, and empty the table with clear. All placement queries go
 * through queryListByLocation, which turns each AdLocation into a string code stored in the
 * adLocation column. destory closes the instance and forgets it, so the next getManager builds a
 * fresh one.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.Advert;
import com.galdeza.ichat.bean.Advert.AdLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title: AdvertDBManager.java
 * @Description: 广告DB管理
 */
public class AdvertDBManager extends BaseDBManager<Advert> {
    /**
     * Shared instance; null until the first getManager call and again after destory.
     */
    static AdvertDBManager manager;

    private AdvertDBManager() {
        super(Advert.class);
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdvertDBManager getManager() {
        if (null == manager) {
            manager = new AdvertDBManager();
        }
        return manager;
    }

    public void insert(Advert obj) {
        mBeanDao.insert(obj);
    }

    public void insert(List<Advert> list) {
        for (Advert obj : list) {
            mBeanDao.insert(obj);
        }
    }

    public Advert queryById(String keyId) {
        return mBeanDao.get(keyId);
    }

    public List<Advert> queryList() {
        return mBeanDao.queryList();
    }

    /**
     * Each placement maps to a code: CONVERSATION "1", GIFT_SEND "2", GIFT_MANAGER "3",
     * WEALTH_MANAGER "4", PARTNERS "5", INTEGRATIONMALL "6". For example, GIFT_MANAGER returns the
     * rows whose adLocation equals "3". Any other constant falls to default and gets an empty list
     * without a query, and a null location throws NullPointerException at the switch.
     */
    public List<Advert> queryListByLocation(AdLocation location) {
        List<Advert> list;
        HashMap<String, String> map = new HashMap<>();
        switch (location) {
            case CONVERSATION:
                map.put("adLocation", "1");
                list = mBeanDao.queryList(map);
                break;
            case GIFT_SEND:
                map.put("adLocation", "2");
                list = mBeanDao.queryList(map);
                break;
            case GIFT_MANAGER:
                map.put("adLocation", "3");
                list = mBeanDao.queryList(map);
                break;
            case WEALTH_MANAGER:
                map.put("adLocation", "4");
                list = mBeanDao.queryList(map);
                break;
            case PARTNERS:
                map.put("adLocation", "5");
                list = mBeanDao.queryList(map);
                break;
            case INTEGRATIONMALL:
                map.put("adLocation", "6");
                list = mBeanDao.queryList(map);
                break;
            default:
                list = new ArrayList<>();
                break;

        }
        return list;
    }

    public List<Advert> queryConversationAd() {
        return queryListByLocation(AdLocation.CONVERSATION);
    }

    public List<Advert> queryGiftSendAd() {
        return queryListByLocation(AdLocation.GIFT_SEND);
    }

    public List<Advert> queryGiftManagerAd() {
        return queryListByLocation(AdLocation.GIFT_MANAGER);
    }

    public List<Advert> queryWealthManagerAd() {
        return queryListByLocation(AdLocation.WEALTH_MANAGER);
    }

    public void clear() {
        mBeanDao.truncate();
    }

    /**
     * After this, getManager creates a new instance rather than returning the closed one.
     */
    public static void destory() {
        if (null != manager) {
            manager.close();
            manager = null;
        }
    }

    /**
     * Overrides the inherited database name for this manager's table.
     */
    @Override
    public String getDatabaseName() {
        return "ichat.db";
    }
}
