/*
 * Keeps one row per key in t_ichat_maxtime holding the latest one-to-one and group message times
 * in ichat.db. saveTime writes them and queryValue reads them back through a shared instance
 * created on first use.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.MessageMaxTimeBean;

/**
 * <br/>
 * 功能简述:消息时间缓存dao<br/>
 * 功能详述:<br/>
 */
public class MessageMaxTimeDBManager extends BaseDBManager<MessageMaxTimeBean> {

    static MessageMaxTimeDBManager manager;

    private MessageMaxTimeDBManager() {
        super(MessageMaxTimeBean.class);
    }

    public static MessageMaxTimeDBManager getManager() {
        if (manager == null)
            manager = new MessageMaxTimeDBManager();
        return manager;
    }

    /**
     * 保存消息最新时间
     *
     * @param key         键
     * @param userMsgId   个人消息  （一对一）
     * @param groupMsgId  群消息
     */
    public void saveTime(String key, String userMsgId, String groupMsgId) {
        // A null key is ignored. A new key gets a row with both values as given. For an existing
        // key, each non-null value is updated separately, so passing null leaves that column as
        // stored.
        if (key != null) {
            boolean exist = false;
            if (queryValue(key) != null) {
                exist = true;
            }
            if (!exist) {
                mBeanDao.insert(new MessageMaxTimeBean(key, userMsgId, groupMsgId));
            } else {
                if (userMsgId != null) {
                    mBeanDao.execute("UPDATE t_ichat_maxtime SET userMaxTime  =  ?  where key = ?", new String[]{userMsgId, key});
                }
                if (groupMsgId != null) {
                    mBeanDao.execute("UPDATE t_ichat_maxtime SET groupMaxTime  =  ?  where key = ?", new String[]{groupMsgId, key});
                }
            }
        }
    }

    /**
     * 以key 为键 查询
     *
     * @param key
     * @return MessageMaxTimeBean
     */
    public MessageMaxTimeBean queryValue(String key) {
        return mBeanDao.get(key);
    }

    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }

    }



    /**
     * Puts this table in ichat.db.
     */
    @Override
    public String getDatabaseName() {
        return "ichat.db";
    }
}
