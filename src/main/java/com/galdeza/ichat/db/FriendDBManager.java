/*
 * Reads and writes friend rows in t_ichat_friend through the inherited mBeanDao, with an in-memory
 * map keyed by keyId in front. queryFriendByUserId fills the map on demand. Saves, updates and
 * deletes keep it in step, while the raw-SQL updates drop single entries and the group move clears
 * the whole map, so the next lookup rereads the row. The recent-contact and search queries run raw
 * SQL on mBeanDao.db and build RencentContact objects, optionally adding group contacts from
 * GroupDBManager. The instance is created lazily under double-checked locking and released by
 * destory.
 */
package com.galdeza.ichat.db;

import android.database.Cursor;

import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.RencentContact;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title: FriendDBManager.java
 * @Description: 好友DB管理
 */
public class FriendDBManager extends BaseDBManager<Friend> {

    /**
     * Maps keyId to Friend. Only successful lookups are stored, so a missing friend is read from
     * the database again on every call. Callers receive the same object that the map holds.
     */
    private HashMap<String, Friend> cache;

    private FriendDBManager() {
        super(Friend.class);
        cache = new HashMap<String, Friend>();
    }

    /**
     * volatile so the double-checked read in getManager sees a fully built instance.
     */
    static volatile FriendDBManager manager;

    public static FriendDBManager getManager() {
        if (null == manager) {
            synchronized (FriendDBManager.class) {
                if (null == manager) {
                    manager = new FriendDBManager();
                }
            }
        }
        return manager;
    }

    /**
     * 获取好友列表
     */
    public List<Friend> queryFriendList() {
        return mBeanDao.queryList(null);
    }

    /**
     * 通过分组id 查询分组下面的好友
     */
    public List<Friend> queryFriendListByGroupId(String friendGroupId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("friendGroupId", friendGroupId);
        return mBeanDao.queryList(map);
    }

    /**
     * 通过userId,查询普通好友
     */
    public List<Friend> queryFriendListByFriendIds(String ids) {
        // Ids are parsed by splitIds and bound as parameters: "1,'2'" becomes "keyId in (?,?)"
        // with ["1","2"].
        String[] idArgs = splitIds(ids);
        String sql = "select * from t_ichat_friend where keyId in (" + placeholders(idArgs.length) + ")";
        return mBeanDao.queryListByIds(sql, idArgs);
    }

    /**
     * 通过userId,排除普通好友
     */
    public List<Friend> queryFriendExceptIds(String ids) {
        // The same id parsing as queryFriendListByFriendIds, but returns every friend whose keyId
        // is outside the list.
        String[] idArgs = splitIds(ids);
        String sql = "select * from t_ichat_friend where keyId not in (" + placeholders(idArgs.length) + ")";
        return mBeanDao.queryListByIds(sql, idArgs);
    }

    /**
     * Splits on commas, trims each part, removes one enclosing pair of matching quotes and skips
     * empty parts; null gives an empty array.
     */
    private static String[] splitIds(String ids) {
        List<String> values = new ArrayList<>();
        if (ids != null) {
            for (String part : ids.split(",")) {
                String value = part.trim();
                if (value.length() >= 2 && ((value.startsWith("'") && value.endsWith("'"))
                        || (value.startsWith("\"") && value.endsWith("\"")))) {
                    value = value.substring(1, value.length() - 1);
                }
                if (!value.isEmpty()) {
                    values.add(value);
                }
            }
        }
        return values.toArray(new String[0]);
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * 通过userId 查询好友
     */
    public Friend queryFriendByUserId(String userId) {
        // Returns the cached object when there is one; otherwise reads by key and caches the
        // result only if it is non-null.
        Friend u;
        if (cache.containsKey(userId)) {
            u = cache.get(userId);
        } else {
            u = mBeanDao.get(userId);
            if (u != null) cache.put(userId, u);
        }
        return u;
    }


    /**
     * Each friend is deleted and then inserted, so an existing row with the same keyId is replaced
     * rather than duplicated, and the cache entry is overwritten. synchronized with clear, so a
     * truncate cannot run in the middle of the loop.
     */
    public synchronized void saveFriends(List<Friend> list) {
        for (Friend u : list) {
            mBeanDao.delete(u.keyId);
            mBeanDao.insert(u);
            cache.put(u.getKeyId(), u);
        }
    }


    /**
     * A plain insert, unlike saveFriends, so an existing row with the same key is not deleted
     * first.
     */
    public void saveFriend(Friend u) {
        mBeanDao.insert(u);
        cache.put(u.getKeyId(), u);
    }


    public void deleteFriend(String friendId) {
        cache.remove(friendId);
        mBeanDao.delete(friendId);
    }


    /**
     * Runs only when a default group id exists; otherwise nothing changes. After the reassignment
     * the whole cache is cleared, because any cached friend may still hold the old group id.
     */
    public void moveGroupFriendToDefault(String groupId) {
        String defaultGroupId = FriendGroupDBManager.getManager().queryDefaultGroupId();
        if (!StringUtils.isEmpty(defaultGroupId)) {
            String sql = "update t_ichat_friend set friendGroupId=? where friendGroupId=?";
            mBeanDao.execute(sql, new String[]{defaultGroupId, groupId});
            cache.clear();
        }
    }

    public void update(Friend friend) {
        cache.put(friend.getKeyId(), friend);
        mBeanDao.update(friend);
    }

    /**
     * Drops the cache entry so the next queryFriendByUserId rereads the new icon from the table.
     */
    public void updateIcon(String friendId, String icon) {
        cache.remove(friendId);
        String sql = "update t_ichat_friend set icon = ? where keyId=?";
        mBeanDao.execute(sql, new String[]{icon, friendId});
    }

    /**
     * Drops the cache entry so the next lookup reads the new name.
     */
    public void updateName(String friendId, String name) {
        cache.remove(friendId);
        String sql = "update t_ichat_friend set name = ? where keyId=?";
        mBeanDao.execute(sql, new String[]{name, friendId});
    }

    /**
     * 查询最近联系人列表，好友和群聊
     */
    public List<RencentContact> queryRencentContact(boolean isQueryGroup) {
        // Produces one row per message userId, ordered by a.createTime descending. The LEFT JOIN
        // means senders with no friend row still appear, with null keyId, icon, name and remark.
        // The display name is the remark when it is non-empty, otherwise the name, and the type is
        // 0. Group contacts are appended after all the friend rows, not merged by time.
        String sql = "SELECT b.keyId as friendId,b.icon,b.name,b.remark,a.createTime FROM t_ichat_message AS a  " +
                "LEFT JOIN t_ichat_friend AS b ON a.userId = b.keyId " +
                "GROUP BY a.userId ORDER BY a.createTime DESC ";
        Cursor cursor = mBeanDao.db.rawQuery(sql, null);
        ArrayList<RencentContact> data = new ArrayList<>();
        RencentContact contact;
        while (cursor.moveToNext()) {
            String keyId = cursor.getString(0);
            String icon = cursor.getString(1);
            String name = cursor.getString(2);
            String remark = cursor.getString(3);
            long createTime = cursor.getLong(4);
            contact = new RencentContact(keyId, StringUtils.isNotEmpty(remark) ? remark : name, icon, createTime, 0);
            data.add(contact);
        }
        cursor.close();
        if (isQueryGroup) {
            data.addAll(GroupDBManager.getManager().queryRencentContact());
        }
        return data;
    }

    /**
     * 查询最近联系人列表，群聊联系人非空时一并加入
     */
    public List<RencentContact> queryRencentContact2(boolean isQueryGroup) {
        // Same query as queryRencentContact, but group contacts come from queryRencentContact2 and
        // are added only when that call returns non-null. It is called twice: once to test the
        // result and once to add it.
        String sql = "SELECT b.keyId as friendId,b.icon,b.name,b.remark,a.createTime FROM t_ichat_message AS a  " +
                "LEFT JOIN t_ichat_friend AS b ON a.userId = b.keyId " +
                "GROUP BY a.userId ORDER BY a.createTime DESC ";
        Cursor cursor = mBeanDao.db.rawQuery(sql, null);
        ArrayList<RencentContact> data = new ArrayList<>();
        RencentContact contact;
        while (cursor.moveToNext()) {
            String keyId = cursor.getString(0);
            String icon = cursor.getString(1);
            String name = cursor.getString(2);
            String remark = cursor.getString(3);
            long createTime = cursor.getLong(4);
            contact = new RencentContact(keyId, StringUtils.isNotEmpty(remark) ? remark : name, icon, createTime, 0);
            data.add(contact);
        }
        cursor.close();
        if (isQueryGroup && GroupDBManager.getManager().queryRencentContact2() != null) {
            data.addAll(GroupDBManager.getManager().queryRencentContact2());
        }
        return data;
    }

    /*
     * 根据关键字查询好友
     */
    public List<RencentContact> queryFriendBySearch(String likeStr) {
        // likeStr is wrapped in % on both sides and bound, so "an" matches any name or remark
        // containing "an". Each match becomes a RencentContact with type 0, keeping name and
        // remark separately.
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT keyId,icon,name,remark ")
                .append(" FROM t_ichat_friend ")
                .append(" WHERE name LIKE ? OR remark LIKE ?");
        Cursor cursor = mBeanDao.db.rawQuery(sb.toString(), new String[]{"%" + likeStr + "%", "%" + likeStr + "%"});
        ArrayList<RencentContact> data = new ArrayList<>();
        RencentContact rencentContact;
        while (cursor.moveToNext()) {
            String friendId = cursor.getString(0);
            String icon = cursor.getString(1);
            String name = cursor.getString(2);
            String remark = cursor.getString(3);

            rencentContact = new RencentContact();
            rencentContact.setKeyId(friendId);
            rencentContact.setIcon(icon);
            rencentContact.setName(name);
            rencentContact.setRemark(remark);
            rencentContact.setType(0);
            data.add(rencentContact);
        }
        cursor.close();
        return data;
    }


    /**
     * Empties the table and the cache together, so no cached friend outlives its row.
     */
    public synchronized void clear() {
        mBeanDao.truncate();
        cache.clear();
    }

    public static void destory() {
        if (null != manager) {
            manager.close();
            manager = null;
        }
    }
}
