/*
 * Stores notices in T_ICHAT_NOTICE, where status "0" marks unread. queryCircleNotice reads the
 * newest unread 801/802 notices, countNotice counts unread notices of the given types, and
 * batchReadNotice sets those types to status "1".
 */
package com.galdeza.ichat.db;

import android.text.TextUtils;

import com.galdeza.ichat.bean.Notice;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;

import java.util.List;

/**
 * <br/>
 * 功能简述:通知dao<br/>
 * 功能详述:<br/>
 */
public class NoticeDBManager extends BaseDBManager<Notice> {
    static NoticeDBManager manager;

    private NoticeDBManager() {
        super(Notice.class);
    }

    public static NoticeDBManager getManager() {
        if (manager == null)
            manager = new NoticeDBManager();
        return manager;
    }

    public void saveNotice(Notice msg) {
        mBeanDao.insert(msg);
    }


    /**
     * 查询最新的朋友圈消息
     *
     * @return
     */
    public List<Notice> queryCircleNotice(int maxSize) {
        String sql = "SELECT * FROM T_ICHAT_NOTICE where  (type = ? or  type = ?) and status = ?  order by createTime desc LIMIT 0,?";
        // Returns at most maxSize rows, newest first, since maxSize is bound as the LIMIT count.
        String[] params = {CIMConstant.MsgOperType.TYPE_801, CIMConstant.MsgOperType.TYPE_802, "0", String.valueOf(maxSize)};
        return mBeanDao.queryList(sql, params);
    }

    /**
     * 将指定类型的通知设为已读
     *
     * @param types
     */
    public void batchReadNotice(String[] types) {
        // Type values are joined into the SQL text as given, so each must be a valid SQL literal.
        // Every notice of those types is set to "1", whatever its current status.
        String sql = "update T_ICHAT_NOTICE set status = ? where type in(" + TextUtils.join(",", types) + ") ";
        String[] params = {"1"};
        mBeanDao.execute(sql, params);
    }

    /**
     * 查询最新通知个数
     *
     * @return
     */
    public int countNotice(String[] types) {
        // Types follow the same joining rule as batchReadNotice, and only rows at status "0" are
        // counted.
        String sql = "SELECT count(keyId)  FROM T_ICHAT_NOTICE where type in(" + TextUtils.join(",", types) + ") and status =? ";
        String[] params = {"0"};
        return mBeanDao.count(sql, params);
    }

    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }
}
