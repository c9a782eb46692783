/*
 * Manages group rows and, through GroupMemberDBManager, their member rows, so saving, deleting and
 * full reads of a group touch both tables. A status of 1 is filtered out by the issave query and
 * by the second recent-contact query. Recent contacts join the group message table to the group
 * table, one entry per group, ordered by message time, showing name or else defaultname.
 * updateGroup fills zero max and updateTime values from the stored row before writing.
 */
package com.galdeza.ichat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.RencentContact;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDBManager extends BaseDBManager<Group> {

    static GroupDBManager manager;

    private GroupDBManager() {
        super(Group.class);
    }

    public static GroupDBManager getManager() {
        if (manager == null) {
            manager = new GroupDBManager();
        }
        return manager;
    }

    public List<Group> queryGroupList() {
        return mBeanDao.queryList(null);
    }

    public List<Group> queryGroupListIsSave() {
        // Selects rows with issave 0 whose status is anything but 1; a null status is kept.
        String sql = "select * from t_ichat_group where issave = 0 and (status<> 1 or status is null)";
        return mBeanDao.queryList(sql, null);
    }

    public void saveGroups(List<Group> list) {
        // The truncate runs before the null or empty check, so passing null or an empty list
        // removes every group row. Member rows are not truncated here; they are replaced group by
        // group through saveMembers.
        clear();
        if (list == null || list.size() == 0) {
            return;
        }
        for (Group g : list) {
            mBeanDao.insert(g);
            // saveMembers clears and rewrites the members of the groupId taken from the first
            // member in each list.
            GroupMemberDBManager.getManager().saveMembers(g.getMembers());
        }
    }

    public void saveGroup(Group g) {
        mBeanDao.insert(g);
        // The group row is always inserted first. Members are written only when the list is
        // non-empty, so an empty list leaves any stored member rows untouched.
        if (g.getMembers() == null || g.getMembers().size() == 0) {
            return;
        }
        // 保存群成员
        GroupMemberDBManager.getManager().saveMembers(g.getMembers());
    }

    public void updateGroup(Group g) {
        // 更新群信息
        Map<String, String> where = new HashMap<String, String>();
        where.put("keyId", g.getId());
        // queryGroup also loads the member list; here the stored row is only needed for its max
        // and updateTime values.
        Group glemp = queryGroup(g.getId());
        if (glemp != null) {
            // The where map matches on keyId, and myupdateGroup fills any zero max or updateTime
            // in g from the stored row before the write.
            mBeanDao.update(myupdateGroup(glemp, g), where);
        } else {
            // 如果不存在则添加，然后再更新
            saveGroup(g);
        }
        // Runs on both branches, writing g once more through the DAO's own update.
        mBeanDao.update(g);

    }

    public void deleteGroup(String groupId) {
        // Member rows are removed by groupId, in a separate statement, after the group row is
        // deleted.
        mBeanDao.delete(groupId);
        // 删除群成员
        GroupMemberDBManager.getManager().deleteByGID(groupId);
    }

    public void updateGroupName(String groupId, String name) {
        String sql = "update t_ichat_group set name = ? where keyId = ?";
        mBeanDao.execute(sql, new String[]{name, groupId});
    }

    /**
     * status and issave are always written together, both as strings.
     */
    public void updateGroupStatus(String groupId, String status, String issave) {
        String sql = "update t_ichat_group set status = ? ,issave = ? where keyId = ?";
        mBeanDao.execute(sql, new String[]{status, issave, groupId});
    }

    public void updateGroupIcon(String groupId, String icon) {
        String sql = "update t_ichat_group set icon = ? where keyId = ?";
        mBeanDao.execute(sql, new String[]{icon, groupId});
    }

    public Group queryGroup(String groupId) {
        Group group = mBeanDao.get(groupId);
        if (group != null) {
            // Every member row of the group is attached, including those with status 1.
            group.setMembers(GroupMemberDBManager.getManager().queryAllMemberList(groupId));
        }
        return group;
    }

    /**
     * Returns only the group row and leaves members unset, which skips the member query.
     */
    public Group queryGroupNotMember(String groupId) {
        return mBeanDao.get(groupId);
    }

    public List<RencentContact> queryRencentContact() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT b.keyId,b.icon,b.name,b.defaultname,a.createTime ");
        sb.append("FROM ");
        sb.append("t_ichat_group_message as a ");
        sb.append("LEFT JOIN ");
        sb.append("t_ichat_group as b ");
        sb.append("ON a.groupId = b.keyId ");
        // GROUP BY yields one row per groupId. createTime is a bare column, so SQLite takes it
        // from one of that group's messages. Because of the LEFT JOIN, messages whose group row is
        // missing still give an entry with null keyId, icon and names.
        sb.append("GROUP BY a.groupId ");
        sb.append("ORDER BY a.createTime DESC");
        Cursor cursor = mBeanDao.db.rawQuery(sb.toString(), null);
        List<RencentContact> data = new ArrayList<RencentContact>();
        while (cursor.moveToNext()) {
            String keyId = cursor.getString(0);
            String icon = cursor.getString(1);
            String name = cursor.getString(2);
            String defaultname = cursor.getString(3);
            long createTime = cursor.getLong(4);

            // The name falls back to defaultname when it is empty. The last argument, 2, is the
            // same type value that group search results are given.
            RencentContact contact = new RencentContact(keyId, StringUtils.isNotEmpty(name) ? name : defaultname, icon, createTime,
                    2);
            data.add(contact);
        }
        cursor.close();
        return data;
    }

    public List<RencentContact> queryRencentContact2() {
        List<RencentContact> data = null;
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT b.keyId,b.icon,b.name,b.defaultname,a.createTime ");
            sb.append("FROM ");
            sb.append("t_ichat_group_message as a ");
            sb.append("LEFT JOIN ");
            sb.append("t_ichat_group as b ");
            sb.append("ON a.groupId = b.keyId ");
            // The != comparison drops rows whose status is null and rows with no matching group,
            // unlike the null-tolerant filter in queryGroupListIsSave.
            sb.append("where b.status != 1 ");
            sb.append("GROUP BY a.groupId ");
            sb.append("ORDER BY a.createTime DESC");
            cursor = mBeanDao.db.rawQuery(sb.toString(), null);
            data = new ArrayList<RencentContact>();
            while (cursor.moveToNext()) {
                String keyId = cursor.getString(0);
                String icon = cursor.getString(1);
                String name = cursor.getString(2);
                String defaultname = cursor.getString(3);
                long createTime = cursor.getLong(4);

                RencentContact contact = new RencentContact(keyId, StringUtils.isNotEmpty(name) ? name : defaultname, icon,
                        createTime, 2);
                data.add(contact);
            }
            // Returning from inside try still runs the finally block, so the cursor is closed on
            // success as well as on error.
            return data;
        } catch (SQLiteException e) {
            // On an SQLiteException the method returns null rather than an empty list, so callers
            // must handle null.
            data = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    public void clear() {
        mBeanDao.truncate();
    }

    /**
     * Resets only this manager; GroupMemberDBManager keeps its own instance until its own destory
     * is called.
     */
    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }

    public Group myupdateGroup(Group old, Group n) {
        // A zero in the new object means the value was not supplied. For example, old max 500 and
        // n max 0 give n max 500, while n max 300 stays 300. The method changes n in place and
        // returns it; old is not modified.
        if (n.getMax() == 0) {
            n.setMax(old.getMax());
        }
        if (0 == n.getUpdateTime()) {
            n.setUpdateTime(old.getUpdateTime());
        }
        return n;
    }
}
