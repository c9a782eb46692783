/*
 * Holds temporary messages in t_ichat_messagetemp, looked up by msgid. saveMessage adds each msgid
 * once, queryTop hands back the oldest row, deleteMessage removes rows by msgid, and updateStatus
 * writes the counts field in between.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.MessageTemp;

import java.util.HashMap;
import java.util.List;

/**
 * 缓存一些临时消息
 *
 */
public class MessageTempDBManager extends BaseDBManager<MessageTemp> {
    static MessageTempDBManager manager;


    private MessageTempDBManager() {
        super(MessageTemp.class);
    }

    public synchronized static MessageTempDBManager getManager() {
        if (manager==null) {
            manager = new MessageTempDBManager();
        }
        return manager;
    }

    public void saveMessage(MessageTemp msg) {
        // If a row with this msgid exists, the new message is dropped and the stored one is kept.
        if (queryBymid(msg.getMsgid()) == null) {
            mBeanDao.insert(msg);
        }
    }

    public MessageTemp queryTop() {
        // Loads every row ordered by date ascending and returns the first, the oldest. Returns
        // null when the query gives null or nothing.
        List<MessageTemp> ts = mBeanDao.queryList(null, "date ASC", null);
        if(ts==null||ts.isEmpty()){
            return null;
        }
        return ts.get(0);
    }

    public MessageTemp queryBymid(String msgid) {
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("msgid", msgid);
        return mBeanDao.getbywhere(where);
    }

    /**
     * 根据消息ID删除临时消息
     *
     * @param msgid
     */
    public void deleteMessage(String msgid) {
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("msgid", msgid);
        // Removes only the rows whose msgid matches.
        mBeanDao.truncate(where);
    }

    /**
     * 查询某个用户未读消息
     *
     * @param receiver
     * @return
     */
    public List<MessageTemp> queryNewMessage(String receiver) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("receiverId", receiver);
        map.put("status", "0");
        return mBeanDao.queryList(map);
    }

    /**
     * 查询全部临时消息
     *
     * @return
     */
    public List<MessageTemp> queryNewMessage() {

        // Unlike the receiver overload, applies no status filter and returns every row.
        return mBeanDao.queryList();
    }

    /**
     * 更新消息的counts字段
     *
     * @param mid
     * @param status
     */
    public void updateStatus(String mid, String status) {

        // The value goes into the counts column, not a status column.
        String sql = "update t_ichat_messagetemp set counts = ? where msgid = ? ";
        String[] params = {status, mid};
        mBeanDao.execute(sql, params);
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

}
