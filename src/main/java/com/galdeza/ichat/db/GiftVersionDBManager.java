/*
 * Stores one version string per keyId in its own table and behaves as an upsert: insert looks the
 * key up and either inserts the whole object or updates only the version column with SQL. Uses the
 * same lazy shared instance and destory reset as the other managers.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.GiftVersion;

import java.util.List;

public class GiftVersionDBManager extends BaseDBManager<GiftVersion> {
    static GiftVersionDBManager manager;

    private GiftVersionDBManager() {
        super(GiftVersion.class);
    }

    public static GiftVersionDBManager getManager() {
        if (manager == null) {
            manager = new GiftVersionDBManager();
        }
        return manager;
    }

    public void insert(GiftVersion obj) {
        // The keyId lookup picks the path. On the update path only gift_version is written, so any
        // other changed fields of obj are not saved.
        if (queryByKeyId(obj.getKeyId()) == null) {
            mBeanDao.insert(obj);
        } else {
            mBeanDao.execute("update t_galdeza_gift_version SET gift_version =  ? where keyId = ?", new String[]{obj.getVersion(), obj.getKeyId()});
        }
    }

    public GiftVersion queryByKeyId(String KeyId) {
        return mBeanDao.get(KeyId);
    }

    public String queryVersionByPhone(String KeyId) {
        // Reads the row twice when it exists and returns its version; returns null when no row has
        // this key.
        return mBeanDao.get(KeyId) != null ? mBeanDao.get(KeyId).getVersion() : null;
    }

    public List<GiftVersion> queryList(){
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

    /**
     * Overrides the inherited database name so this manager opens ichat.db.
     */
    @Override
    public String getDatabaseName() {
        return "ichat.db";
    }
}
