/*
 * Keeps bank card records through the inherited mBeanDao behind one lazily created shared
 * instance. getManager builds it on first use, insert adds one card or many, queryList returns all
 * of them, clear empties the table, and destory closes the instance and forgets it.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.BankCardBean;

import java.util.List;

/**
 * @Title: BankCardDBManager.java
 * @Description: 银行卡DB管理
 */
public class BankCardDBManager extends BaseDBManager<BankCardBean> {
    static BankCardDBManager manager;

    private BankCardDBManager() {
        super(BankCardBean.class);
    }

    public static BankCardDBManager getManager() {
        if (null == manager) {
            manager = new BankCardDBManager();
        }
        return manager;
    }

    public void insert(BankCardBean obj) {
        mBeanDao.insert(obj);
    }

    /**
     * Inserts the elements one at a time in list order; an empty list writes nothing.
     */
    public void insert(List<BankCardBean> list) {
        for (BankCardBean obj : list) {
            mBeanDao.insert(obj);
        }
    }

    public List<BankCardBean> queryList() {
        return mBeanDao.queryList();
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
