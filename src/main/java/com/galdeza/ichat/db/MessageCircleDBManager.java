/*
 * Persists message circle entries through the inherited mBeanDao. It saves single items or
 * batches, lists them newest first, finds the latest createTime, and deletes by id or all at once.
 * getManager creates one shared instance on first use. destory closes that instance and clears the
 * field, so the next getManager call builds a fresh one.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.MessageCirclebean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息圈表 DAO实现类
 */
public class MessageCircleDBManager extends BaseDBManager<MessageCirclebean> {

    static MessageCircleDBManager manager;

    private MessageCircleDBManager() {
        super(MessageCirclebean.class);
    }

    public static MessageCircleDBManager getManager() {

        if (manager == null)
            manager = new MessageCircleDBManager();
        return manager;
    }

    /**
     * 保存
     *
     * @param circle
     */
    public void save(MessageCirclebean circle) {
        mBeanDao.insert(circle);
    }

    /**
     * 保存
     *
     * @param list
     */
    public void save(List<MessageCirclebean> list) {
        // An item is inserted only when no row with its keyId exists yet, so re-saving a batch
        // skips entries already stored. This costs one lookup per item.
        for (MessageCirclebean circle : list) {
            if (queryById(circle.getKeyId()) == null) {
                save(circle);
            }
        }
    }

    /**
     * 获取列表
     *
     * @return
     */
    public ArrayList<MessageCirclebean> querylist() {
        // Orders rows by createTime descending and casts the returned List to ArrayList.
        return (ArrayList<MessageCirclebean>) mBeanDao.queryList(null, "createTime DESC", null);
    }

    /**
     * 取得消息表中的CreateTime最大的值
     */
    public long queryMaxTime() {
        String tableName = getDatabaseName();
        // Stays 0 when getDatabaseName returns null, so in that case callers get 0 instead of a
        // query result.
        long minTime = 0;
        if (tableName != null) {
            String sql = "select max(" + "createTime" + ") from " + "t_ichat_message2circle";
            minTime = mBeanDao.getMaxSubmitTime(sql, null);
        }
        return minTime;
    }

    /**
     * 清空消息圈历史记录（circleid 未用作条件）
     *
     * @param circleid
     */
    public void deleteBycircleid(String circleid) {
        Map<String, String> where = new HashMap<String, String>();
        mBeanDao.truncate(where);
    }

    /**
     * 清空消息圈历史记录
     */
    public void deleteAll() {
        mBeanDao.truncate();
    }

    /**
     * 根据id，删除消息圈
     *
     * @param keyId
     */
    public void deleteById(String keyId) {
        mBeanDao.delete(keyId);
    }

    /**
     * 根据条目id，获取记录
     *
     * @param keyId
     * @return
     */
    public MessageCirclebean queryById(String keyId) {
        return this.mBeanDao.get(keyId);
    }

    /**
     * 关闭数据库
     */
    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }
}
