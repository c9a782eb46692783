/*
 * Wraps the generic DAO for OtherVideoCache rows behind one lazily created instance, adding
 * inserts that skip existing rows and raw SQL updates of the two flags.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.List;

public class OtherVideoDBManager extends BaseDBManager<OtherVideoCache> {

    /**
     * Created on the first getManager call and reset to null by destory, so the next call opens a
     * new one.
     */
    static OtherVideoDBManager manager;

    private OtherVideoDBManager() {
        super(OtherVideoCache.class);
    }

    public static OtherVideoDBManager getManager() {
        if (manager == null) {
            manager = new OtherVideoDBManager();
        }
        return manager;
    }

    public void save(OtherVideoCache nbvIds) {
        mBeanDao.insert(nbvIds);
    }

    // Inserts only the entries that are not stored yet
    public void save(List<OtherVideoCache> list) {
        if (list.size() > 0) {
            for (OtherVideoCache nbvids : list) {
                // Each id is checked against the table before its insert, so an id repeated within
                // the list is inserted once; an empty list does nothing.
                OtherVideoCache otherVideoCache = getById(nbvids.getObjectId());
                if (otherVideoCache == null) {
                    save(nbvids);
                }
            }
        }
    }

    public OtherVideoCache getById(String objectId) {
        return mBeanDao.get(objectId);
    }

    public void modifyCircleIds(OtherVideoCache videoIds) {
        mBeanDao.update(videoIds);
    }

    public void deleteById(String Id) {
        mBeanDao.delete(Id);
    }

    public void updateIsPraise(OtherVideoCache info, String friendCircleId, String isPraised) {
        // Sets isPraised on the row whose objectId equals friendCircleId, bound as parameters in
        // that order.
        String sql = "update t_ichat_otherVideoInfo set isPraised = ? where objectId = ?";
        mBeanDao.execute(sql, new String[]{isPraised, friendCircleId});
    }

    public void updateIsPlay(OtherVideoCache info, String friendCircleId, String isPlayed) {
        // Same statement shape as updateIsPraise, writing isPlayed instead.
        String sql = "update t_ichat_otherVideoInfo set isPlayed = ? where objectId = ?";
        mBeanDao.execute(sql, new String[]{isPlayed, friendCircleId});
    }

    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }

}
