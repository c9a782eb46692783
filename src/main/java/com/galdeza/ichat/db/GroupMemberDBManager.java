/*
 * Holds member rows of each group in t_ichat_group_member, identified by the pair groupId and
 * userId. Most reads treat status 1 as removed and keep any other status, including null;
 * queryAllMemberList and queryAlexistMemeber return every status. Most writes delete the
 * groupId/userId row and then insert, so repeating a save replaces a member instead of adding one.
 * Icon changes are also pushed to the friend table, and two queries join friends to add their
 * remarks for @-selection and for group search.
 */
package com.galdeza.ichat.db;

import android.database.Cursor;
import android.database.MergeCursor;

import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.RencentContact;
import com.galdeza.ichat.bean.SelectAtUser;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberDBManager extends BaseDBManager<GroupMember> {

    static GroupMemberDBManager manager;

    private GroupMemberDBManager() {
        super(GroupMember.class);
        // Building this manager also creates the GroupDBManager shared instance if it does not
        // exist yet.
        GroupDBManager.getManager();
    }

    public static GroupMemberDBManager getManager() {
        if (manager == null) {
            manager = new GroupMemberDBManager();
        }
        return manager;
    }

    public List<GroupMember> queryAllMemberList(String groupId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        // Filters on groupId alone, so members with status 1 are included.
        return mBeanDao.queryList(map);
    }

    public int queryMemberSize(String groupId) {
        // Counts members not marked removed; rows with a null status are counted.
        String sql = "select count(*) from t_ichat_group_member where groupId = ?"
                + " and (status<> 1 or status is null)";
        return mBeanDao.count(sql, new String[]{groupId});
    }

    public List<GroupMember> queryMemberList(String groupId) {
        String sql = "select * from t_ichat_group_member where groupId = ?"
                + " and (status<> 1 or status is null) order by updateTime asc";
        return mBeanDao.queryList(sql, new String[]{groupId});
    }

    public List<GroupMember> queryMemberForHead(String groupId) {
        // Unlike queryMemberList, != 1 also drops rows whose status is null.
        String sql = "select * from t_ichat_group_member where groupId = ?  and status !=1 order by updateTime asc";
        return mBeanDao.queryList(sql, new String[]{groupId});
    }

    public GroupMember getGroupLeader(String groupId, String userId) {
        String sql = "select * from t_ichat_group_member where groupId = ?"
                + " and (status<> 1 or status is null) and role=0 and userId = ?";
        List<GroupMember> list = mBeanDao.queryList(sql, new String[]{groupId, userId});
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public GroupMember getNewGroupLeader(String groupId, String oldleaderId) {
        // Takes the earliest-updated member with status exactly 0 other than oldleaderId. Example:
        // A(updateTime 10), B(20) and C(5 but status 1) with oldleaderId A gives B; null when no
        // row qualifies.
        String sql = "select * from t_ichat_group_member where groupId = ? and userId != ? and status = 0 order by updateTime asc";
        List<GroupMember> list = mBeanDao.queryList(sql, new String[]{groupId, oldleaderId});
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public long getMinSubmitTime(String groupId) {
        String sql = "select min(updateTime) from t_ichat_group_member where groupId= ?"
                + " and (status<> 1 or status is null)";
        // The SQL computes the smallest updateTime among members not marked removed, and
        // getMaxSubmitTime runs that query.
        return mBeanDao.getMaxSubmitTime(sql, new String[]{groupId});
    }

    public GroupMember queryByminUbpdateTime(String updateTime) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("updateTime", updateTime);
        // Matches on updateTime only, across every group, so a row from any group with that value
        // can be returned.
        return mBeanDao.getbywhere(map);
    }

    public void saveMember(GroupMember member) {
        // Deleting by groupId and userId before the insert makes this an upsert for one member.
        delete(member.getGroupId(), member.getUserId());
        mBeanDao.insert(member);
    }

    public void saveMembers(List<GroupMember> list) {
        // A null or empty list returns before anything is deleted, so existing members stay.
        if (list == null || list.isEmpty()) {
            return;
        }
        // 清除原有的群成员信息
        deleteByGID(list.get(0).getGroupId());
        // The delete above cleared only the first element's groupId, so the list is expected to
        // hold one group's members. Rows of other groups in the list are inserted without
        // clearing.
        for (GroupMember g : list) {
            mBeanDao.insert(g);
        }
    }

    public void saveNewMembers(List<GroupMember> list) {
        // Replaces only the listed members and keeps the rest of the group; a null list throws.
        for (GroupMember g : list) {
            delete(g.getGroupId(), g.getUserId());
            mBeanDao.insert(g);
        }
    }

    public void addMembers(List<GroupMember> list) {
        // Same delete-then-insert per member as saveNewMembers.
        for (GroupMember g : list) {
            delete(g.getGroupId(), g.getUserId());
            mBeanDao.insert(g);
        }
    }

    public void deleteByGID(String groupId) {
        mBeanDao.execute("delete from t_ichat_group_member where groupId =?", new String[]{groupId});
    }

    public void delete(String groupId, String userId) {
        mBeanDao.execute("delete from t_ichat_group_member where  groupId =? and userId=?", new String[]{groupId, userId});
    }

    public void update(GroupMember member) {
        // Members are matched on groupId plus userId instead of a single key.
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("groupId", member.getGroupId());
        where.put("userId", member.getUserId());
        mBeanDao.update(member, where);
    }

    public void updateAllGroupMemberRemove(String groupId) {
        // Marks every member of the group with status "1" without deleting the rows, so queries
        // that filter on status stop returning them.
        String sql = "update t_ichat_group_member set status = ?  where groupId = ? ";
        mBeanDao.execute(sql, new String[]{"1", groupId});
    }

    public void updateGroupMemberStatus(String groupId, String userId, String status) {
        String sql = "update t_ichat_group_member set status = ?  where groupId = ? and userId = ?";
        mBeanDao.execute(sql, new String[]{status, groupId, userId});
    }

    public void updateGroupMemberAlias(String groupId, String userId, String name) {
        String sql = "update t_ichat_group_member set alias = ?  where groupId = ? and userId = ?";
        mBeanDao.execute(sql, new String[]{name, groupId, userId});
    }

    public void updateGroupMemberIcon(String userId, String icon) {
        String sql = "update t_ichat_group_member set icon = ?  where userId = ?";
        // Changes the icon on the user's rows in every group and then in the friend table.
        mBeanDao.execute(sql, new String[]{icon, userId});
        FriendDBManager.getManager().updateIcon(userId, icon);
    }

    public void update(List<GroupMember> members) {
        // Issues one update statement per member.
        for (GroupMember member : members) {
            update(member);
        }
    }

    public GroupMember queryMember(String groupId, String userId) {
        // No group yet (a group being created): SQLite can't bind a null, and no row matches.
        if (groupId == null)
            return null;
        // The status filter means a removed member also yields null.
        String sql = "select * from t_ichat_group_member where groupId = ?"
                + " and (status<> 1 or status is null) and userId = ?";
        List<GroupMember> list = mBeanDao.queryList(sql, new String[]{groupId, userId});
        return list != null && !list.isEmpty() ? list.get(0) : null;

    }

    public GroupMember queryAlexistMemeber(String groupId, String userId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("groupId", groupId);
        // Matches on userId and groupId only, so a member with status 1 is still found.
        List<GroupMember> list = mBeanDao.queryList(map);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    // 获得选择联系人的成员列表
    public List<SelectAtUser> getSelectAtMember(String groupId) {
        StringBuffer sb = new StringBuffer();
        // The LEFT JOIN keeps members who are not friends; for them remark is null. The member's
        // userId is returned under the name keyId.
        sb.append("SELECT a.userId AS keyId, ").append(" b.remark AS remark,").append(" a.alias AS alias,").append(" a.icon AS icon")
                .append(" FROM t_ichat_group_member AS a").append(" LEFT JOIN t_ichat_friend AS b ON a.userId = b.keyId")
                .append(" WHERE (a.status <> 1 or status is null) AND").append(" a.groupId = ?");
        Cursor cursor = mBeanDao.db.rawQuery(sb.toString(), new String[]{groupId});
        List<SelectAtUser> data = new ArrayList<SelectAtUser>();
        while (cursor.moveToNext()) {
            // Columns are read by position and must stay in the order of the SELECT list.
            String keyId = cursor.getString(0);
            String remark = cursor.getString(1);
            String alias = cursor.getString(2);
            String icon = cursor.getString(3);

            SelectAtUser contact = new SelectAtUser();
            contact.setKeyId(keyId);
            contact.setIcon(icon);
            contact.setAlias(alias);
            contact.setRemark(remark);
            data.add(contact);
        }
        cursor.close();
        return data;
    }

    public List<RencentContact> queryGroupMemberBySearch(String searchStr) {
        StringBuffer sb = new StringBuffer();
        // Both queries yield six columns in the same order: group keyId, icon, name, defaultname,
        // friend remark and member alias. The second one puts NULL in the remark column so the
        // rows line up inside the MergeCursor.
        sb.append("SELECT a.keyId,a.icon,a.name,a.defaultname,b.remark,c.alias ").append(" FROM t_ichat_group AS a ")
                .append(" LEFT JOIN t_ichat_friend AS b,t_ichat_group_member AS c ").append(" ON c.userId = b.keyId and a.keyId=c.groupid ")
                .append(" WHERE c.alias LIKE ? ").append(" OR b.remark LIKE ? ");
        // A % or _ inside searchStr acts as a LIKE wildcard. The query above only finds members who
        // are friends, so the second one adds the members who are not.
        Cursor cursor = new MergeCursor(new Cursor[]{
                mBeanDao.db.rawQuery(sb.toString(), new String[]{"%" + searchStr + "%", "%" + searchStr + "%"}),
                mBeanDao.db.rawQuery("SELECT a.keyId,a.icon,a.name,a.defaultname,NULL,c.alias FROM t_ichat_group AS a"
                        + " JOIN t_ichat_group_member AS c ON a.keyId = c.groupId"
                        + " WHERE c.alias LIKE ? AND c.userId NOT IN (SELECT keyId FROM t_ichat_friend)",
                        new String[]{"%" + searchStr + "%"})});
        List<RencentContact> data = new ArrayList<RencentContact>();
        HashMap<String, RencentContact> map = new HashMap<String, RencentContact>();
        // MergeCursor returns all rows of the first query before those of the second, so a group's
        // friend matches come before its other matches.
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(0);
            String icon = cursor.getString(1);
            String name = cursor.getString(2);
            String defaultName = cursor.getString(3);
            String remark = cursor.getString(4);
            String alias = cursor.getString(5);

            // Rows are folded into one contact per group, each later match appended after "、".
            // Example: alias A with remark X and then alias B in the same group give "包含：A（X）、B".
            if (map.containsKey(groupId)) {
                RencentContact contact = map.get(groupId);
                if (StringUtils.isNotEmpty(remark)) {
                    contact.setRemark(contact.getRemark() + "、" + alias + "（" + remark + "）");
                } else {
                    contact.setRemark(contact.getRemark() + "、" + alias);
                }
            } else {
                RencentContact contact = new RencentContact();
                contact.setIcon(icon);
                contact.setName(StringUtils.isNotEmpty(name) ? name : defaultName);
                contact.setKeyId(groupId);
                contact.setType(2);
                if (StringUtils.isNotEmpty(remark)) {
                    contact.setRemark("包含：" + alias + "（" + remark + "）");
                } else {
                    contact.setRemark("包含：" + alias);
                }
                map.put(groupId, contact);
                // data keeps the order in which groups were first seen; the map only serves the
                // lookup.
                data.add(contact);
            }
        }
        // Closing the MergeCursor closes both cursors it wraps.
        cursor.close();
        map.clear();
        return data;

    }

    public void clear() {
        mBeanDao.truncate();
    }

    /**
     * Closes this manager and clears the reference so the next getManager call reopens it.
     */
    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }
}
