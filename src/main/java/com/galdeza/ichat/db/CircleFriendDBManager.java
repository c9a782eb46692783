/*
 * Caches friend-circle posts in the im_circleArticle table and reads them back by id list or by
 * range page, optionally overlaying the poster's details from FriendDBManager. Insert and both
 * query paths first look in sqlite_master and add a size text column when the table definition
 * lacks it. Counts, max submit time and the praise and comment updates go straight to mBeanDao.
 * splitIds and placeholders turn a comma-separated id string into bound parameters. Like the other
 * managers, it is one lazily created shared instance that destory releases.
 */
package com.galdeza.ichat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 朋友圈DB管理
 */
public class CircleFriendDBManager extends BaseDBManager<CircleListItemInfo> {
    static CircleFriendDBManager manager;

    private CircleFriendDBManager() {
        super(CircleListItemInfo.class);
    }

    public static CircleFriendDBManager getManager() {
        if (null == manager) {
            manager = new CircleFriendDBManager();
        }
        return manager;
    }

    /**
     * Every item is stamped with rangId before it is inserted, so queryListByPage, CountList and
     * getMaxSubmitTime for that range find it later.
     */
    public void insert(List<CircleListItemInfo> list, int rangId) {
        if (!checkColumnExists2(mSQLiteDatabase, "im_circleArticle", "size")) {
            mSQLiteDatabase.execSQL("ALTER TABLE im_circleArticle ADD COLUMN size text");
        }
        for (CircleListItemInfo obj : list) {
            obj.setRangeId(rangId);
            mBeanDao.insert(obj);
        }
    }

    /**
     * ids is comma-separated and may be quoted: "'7', 9" becomes ["7","9"] and the SQL uses "in
     * (?,?)", newest submitTime first. When isFriend is true, each post whose userId matches a
     * friend takes that friend's sex and icon, plus the remark, or the name when the remark is
     * null or empty. Posts with no matching friend are still returned unchanged.
     */
    public List<CircleListItemInfo> queryIds(String ids, boolean isFriend) {
        if (!checkColumnExists2(mSQLiteDatabase, "im_circleArticle", "size")) {
            mSQLiteDatabase.execSQL("ALTER TABLE im_circleArticle ADD COLUMN size text");
        }
        String[] idArgs = splitIds(ids);
        String sql = "select * from im_circleArticle where _id" + " in (" + placeholders(idArgs.length) + ") order by submitTime desc";
        List<CircleListItemInfo> s = mBeanDao.queryListByIds(sql, idArgs);
        if (isFriend) {
            List<CircleListItemInfo> list = new ArrayList<CircleListItemInfo>();
            if (!s.isEmpty()) {
                for (CircleListItemInfo c : s) {
                    Friend f = FriendDBManager.getManager().queryFriendByUserId(c.getUserId() + "");
                    if (f != null) {
                        // Integer.parseInt throws NumberFormatException if the friend's sex is
                        // null or not numeric.
                        c.setSex(Integer.parseInt(f.getSex()));
                        c.setIcon(f.getIcon());
                        if (f.getRemark() != null && !f.getRemark().equals("")) {
                            c.setName(f.getRemark());
                        } else {
                            c.setName(f.getName());
                        }
                    }
                    list.add(c);
                }
            }
            return list;
        }
        return s;
    }

    /**
     * page is used directly as the LIMIT offset, so it counts rows, not pages: page 20 with size
     * 10 gives "LIMIT 20,10", which is rows 21 to 30 of the range, newest first. The friend
     * overlay works as in queryIds.
     */
    public List<CircleListItemInfo> queryListByPage(String rangeId, int page, int size, boolean isfriend) {
        if (!checkColumnExists2(mSQLiteDatabase, "im_circleArticle", "size")) {
            mSQLiteDatabase.execSQL("ALTER TABLE im_circleArticle ADD COLUMN size text");
        }
        Map<String, String> map = new HashMap<>();
        map.put("rangeId", rangeId);
        String limit = String.format("LIMIT %s,%s", page, size);
        List<CircleListItemInfo> s = mBeanDao.queryList(map, "submitTime desc", limit);
        if (isfriend) {
            List<CircleListItemInfo> list = new ArrayList<>();
            if (!s.isEmpty()) {
                for (CircleListItemInfo c : s) {
                    Friend f = FriendDBManager.getManager().queryFriendByUserId(c.getUserId() + "");
                    if (f != null) {
                        c.setSex(Integer.parseInt(f.getSex()));
                        c.setIcon(f.getIcon());
                        if (f.getRemark() != null && !f.getRemark().equals("")) {
                            c.setName(f.getRemark());
                        } else {
                            c.setName(f.getName());
                        }
                    }
                    list.add(c);
                }
            }
            return list;
        }
        return s;
    }

    public void updateCircleListItemInfo(CircleListItemInfo circleListItemInfo) {
        mBeanDao.update(circleListItemInfo);
    }

    /**
     * Counts the rows whose showFlag is "1" across the whole table.
     */
    public int CountIsShowed( String[] rangIds) {
        String sql = "select count(_id) from im_circleArticle where showFlag = ?";
        return mBeanDao.count(sql, new String[]{"1"});
    }

    /**
     * rangId is an int concatenated into the SQL, so count is called with no bound arguments.
     */
    public int CountList(int rangId) {
        String sql = "select count(_id) from im_circleArticle where rangeId = " + rangId;
        return mBeanDao.count(sql, null);
    }

    /**
     * Counts the rows whose showFlag is "0" across the whole table.
     */
    public int CountNoShowed( String[] rangIds) {
        String sql = "select count(_id) from im_circleArticle where showFlag = ?";
        return mBeanDao.count(sql, new String[]{"0"});
    }

    public CircleListItemInfo queryById(String keyId) {
        return mBeanDao.get(keyId);
    }

    public void deleteById(String id) {
        mBeanDao.delete(id);
    }

    /**
     * Latest submitTime among the posts stored for the given range.
     */
    public long getMaxSubmitTime( String rangeId) {
        String sql = "select max(submitTime) from im_circleArticle where rangeId=?";
        return mBeanDao.getMaxSubmitTime(sql, new String[]{rangeId});
    }

    /**
     * Sets the flag and total on the passed object before writing it, so the caller's object and
     * the stored row agree. The row is chosen by friendCircleId, not by the object's own key.
     */
    public void updateIsPraise(CircleListItemInfo circleListItemInfo, String friendCircleId, int praiseFlag, int praiseTotal) {
        circleListItemInfo.setPraiseFlag(praiseFlag);
        circleListItemInfo.setPraiseCount(praiseTotal);
        Map<String, String> map = new HashMap<>();
        map.put("_id", friendCircleId);
        mBeanDao.update(circleListItemInfo, map);
    }

    /**
     * Like updateIsPraise: the count is set on the object first, and the row is chosen by
     * friendCircleId.
     */
    public void updateCommentCount(CircleListItemInfo circleListItemInfo, String friendCircleId, int commentCount) {
        circleListItemInfo.setCommentCount(commentCount);
        Map<String, String> map = new HashMap<>();
        map.put("_id", friendCircleId);
        mBeanDao.update(circleListItemInfo, map);
    }

    public static void destory() {
        if (null != manager) {
            manager.close();
            manager = null;
        }
    }

    /**
     * Splits on commas, trims each part, strips one pair of matching single or double quotes and
     * drops blanks: "a, 'b',, \"\"" gives ["a","b"]. Null gives an empty array.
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

    /**
     * count 3 gives "?,?,?"; count 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * True when the CREATE statement for the table in sqlite_master contains columnName anywhere
     * as a substring, for example "size" inside a longer column name. Any exception while querying
     * is logged and reported as false.
     */
    public boolean checkColumnExists2(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%"+columnName+"%"});
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            F.e("checkColumnExists2..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
