/*
 * Stores ranking entries as MostAttractiveBean rows in ichat.db through a shared instance created
 * on first use. save appends rows and clear empties the table.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.MostAttractiveBean;

import java.util.List;

/**
 * 魅力排行榜dao
 *
 *
 */
public class MostAttractiveDayDBManager extends BaseDBManager<MostAttractiveBean> {
    static MostAttractiveDayDBManager manager;


    /**
     * Public, so other instances can be built alongside the shared one.
     */
    public MostAttractiveDayDBManager() {
        super(MostAttractiveBean.class);
    }

    public static MostAttractiveDayDBManager getManager() {
        if (manager == null) {
            manager = new MostAttractiveDayDBManager();
        }
        return manager;
    }

    public void save(MostAttractiveBean obj) {
        mBeanDao.insert(obj);
    }


    /**
     * Inserts the entries one by one without clearing first, so a full refresh needs clear
     * beforehand.
     */
    public void save(List<MostAttractiveBean> list) {

        for (MostAttractiveBean o : list)
            save(o);

    }

    public void clear() {
        mBeanDao.truncate();
    }

    @Override
    public String getDatabaseName() {
        return "ichat.db";
    }

}
