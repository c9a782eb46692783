/*
 * Keeps the friend-group rows through the inherited mBeanDao, behind a lazily created shared
 * instance. destory closes that instance and clears the reference, so the next getManager call
 * builds a new one. The default group is found by matching its fixed Chinese name, not by a flag
 * column.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.FriendGroup;

import java.util.HashMap;
import java.util.List;

public class FriendGroupDBManager extends BaseDBManager<FriendGroup> {

    /**
     * Shared instance: null until the first getManager call, and null again after destory.
     */
    static FriendGroupDBManager manager;

    public FriendGroupDBManager() {
        super(FriendGroup.class);
    }

    public static FriendGroupDBManager getManager() {
        if (manager == null) {
            manager = new FriendGroupDBManager();
        }
        return manager;
    }

    public List<FriendGroup> queryFriendGroupList() {
        return mBeanDao.queryList(null, null, null);
    }

    /**
     * 判断分组是否存在
     */
    public int countByName(String friendGroupName) {
        // count(keyId) counts rows with a non-null keyId whose name matches exactly, so any result
        // above zero means the name is taken.
        String sql = "SELECT count(keyId)  FROM T_ICHAT_FRIEND_GROUP where friendGroupName =? ";
        return mBeanDao.count(sql, new String[]{friendGroupName});
    }

    public void saveFriendGroups(List<FriendGroup> list) {
        // Each group is deleted by keyId before it is inserted, so saving the same list twice
        // replaces rows instead of duplicating them. Groups missing from the list are left in the
        // table.
        for (FriendGroup u : list) {
            mBeanDao.delete(u.keyId);
            mBeanDao.insert(u);
        }
    }

    public String queryDefaultGroupId() {
        HashMap<String, String> map = new HashMap<String, String>();
        // 默认分组名称
        map.put("friendGroupName", "我的好友");
        List<FriendGroup> list = mBeanDao.queryList(map);
        // When several groups carry the default name the first row returned wins; null when none
        // does.
        return list.size() > 0 ? list.get(0).keyId : null;
    }

    public long saveFriendGroup(FriendGroup group) {
        return mBeanDao.insert(group);
    }

    /**
     * 删除分组
     */
    public void deleteFriendGroup(String groupId) {
        mBeanDao.delete(groupId);
    }

    /**
     * 分组更新
     */
    public void updateFriendGroup(FriendGroup group) {
        mBeanDao.update(group);
    }

    public void clear() {
        mBeanDao.truncate();
    }

    /**
     * Closes the manager before dropping the reference, so later callers of getManager get a
     * freshly opened instance.
     */
    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }
}
