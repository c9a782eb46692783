/*
 * Tracks which groups need refreshing as NeedUpdateGroup rows keyed by group keyId, each with an
 * update time. Rows are built from ids, Group objects or ready entries. insertOrUpdate replaces an
 * entry by deleting its keyId before inserting, and deleteByIds and clear remove entries. One
 * shared instance is created on demand and closed by destory.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.NeedUpdateGroup;

import java.util.ArrayList;

public class NeedUpdateGroupDBManager extends BaseDBManager<NeedUpdateGroup> {
    static NeedUpdateGroupDBManager manager;

    private NeedUpdateGroupDBManager() {
        super(NeedUpdateGroup.class);
    }

    public static NeedUpdateGroupDBManager getManager() {
        if (manager == null) {
            manager = new NeedUpdateGroupDBManager();
        }
        return manager;
    }

    public void insert(NeedUpdateGroup obj) {
        mBeanDao.insert(obj);
    }
    /**
     * An entry built from an id alone gets updateTime 0.
     */
    public void insertbyId(String obj) {
        NeedUpdateGroup u=new NeedUpdateGroup();
        u.setKeyId(obj);
        u.setUpdateTime(0l);
        mBeanDao.insert(u);
    }

    public void insert(ArrayList<NeedUpdateGroup> list) {
        for (NeedUpdateGroup obj : list)
            mBeanDao.insert(obj);
    }

    /**
     * Copies only keyId and updateTime from the group, and no existing row is removed first.
     */
    public void insertbyGroup(Group obj) {
        NeedUpdateGroup n = new NeedUpdateGroup();
        n.setKeyId(obj.getKeyId());
        n.setUpdateTime(obj.getUpdateTime());
        insert(n);
    }

    public void insertbyGroup(ArrayList<Group> list) {
        // A null or empty list does nothing.
        if (list == null || list.isEmpty()) {
            return;
        }

        for (Group g : list) {
            NeedUpdateGroup n = new NeedUpdateGroup();
            n.setKeyId(g.getKeyId());
            n.setUpdateTime(g.getUpdateTime());
            insert(n);
        }

    }

    /**
     * 根据 主键id查询
     *
     * @param keyId
     * @return
     */
    public NeedUpdateGroup queryById(String keyId) {
        return mBeanDao.get(keyId);
    }

    public void insertOrUpdate(ArrayList<NeedUpdateGroup> objs) {

        for (NeedUpdateGroup obj : objs) {
            insertOrUpdate(obj);
        }


    }

    public void insertOrUpdate(NeedUpdateGroup obj) {
        // Deleting first means an existing keyId is replaced instead of duplicated.
        delete(obj);
        mBeanDao.insert(obj);

    }

    public void delete(NeedUpdateGroup obj){
        mBeanDao.delete(obj.keyId);
    }

    public void deleteByIds(ArrayList<String> ids){
        for (int i=0;i<ids.size();i++){
            mBeanDao.delete(ids.get(i));
        }
    }

    public ArrayList<NeedUpdateGroup> queryList() {
        // The cast requires the DAO to return an ArrayList; any other List type throws
        // ClassCastException.
        return (ArrayList<NeedUpdateGroup>) mBeanDao.queryList();
    }

 public void clear(){
     mBeanDao.truncate();
 }

    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }
}
