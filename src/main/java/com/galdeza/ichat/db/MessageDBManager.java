/*
 * Stores chat messages in T_ICHAT_MESSAGE through the inherited mBeanDao and answers the chat
 * screens' questions about them: pages of one sender's history, unread counts, read and send
 * status changes, and edits to content or time. Most queries filter on userId, msgType or type and
 * treat status "0" as unread, so readBySenderId, countNewBySenderId and queryNewMessage must agree
 * on that value. getRecentMessage builds the conversation list by decoding one row per sender with
 * MessageParserFactory. It then appends a stranger entry from StrangerMessageDBManager and the
 * rows from GroupMessageDBManager. One shared instance comes from getManager and lives until
 * destory closes it.
 */
package com.galdeza.ichat.db;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Stranger;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.bean.SystemMsg;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.message.parser.MessageParser;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <br/>
 * 功能简述:消息dao<br/>
 * 功能详述:<br/>
 */
public class MessageDBManager extends BaseDBManager<Message> {
    /**
     * Shared instance; null until getManager first runs, and null again after destory.
     */
    static MessageDBManager manager;

    private MessageDBManager() {
        super(Message.class);
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public synchronized static MessageDBManager getManager() {
        if (manager == null)
            manager = new MessageDBManager();
        return manager;
    }

    /**
     * Action messages are never stored. Otherwise any row with the same keyId is deleted before
     * the insert, so saving a message twice replaces its row instead of adding a duplicate.
     */
    public void saveMessage(Message msg) {
        if (!msg.isActionMessage()) {
            Message message = queryMessageById(msg.getKeyId());
            if (message != null) {
                deleteMessage(msg.getKeyId());
            }
            mBeanDao.insert(msg);
        }
    }

    /**
     * 根据主键删除消息
     *
     * @param keyId
     */
    public void deleteMessage(String keyId) {
        mBeanDao.delete(keyId);
    }

    /**
     * 查询某个用户未读消息
     *
     * @param receiver
     * @return
     */
    public List<Message> queryNewMessage(String receiver) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The map pairs column names with required values: this receiverId and status "0".
        map.put("receiverId", receiver);
        map.put("status", "0");
        return mBeanDao.queryList(map);
    }

    /**
     * 查询全部未读消息
     *
     * @return
     */
    public List<Message> queryNewMessage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("status", "0");
        return mBeanDao.queryList(map);
    }

    /**
     * 获取所有图片类型消息
     *
     * @param sender
     * @return
     */
    public List<Message> queryImageMessage(String sender) {
        // Only msgType values 1, 8 and 9 for this userId are returned, with no ordering clause.
        String sql = "SELECT * FROM T_ICHAT_MESSAGE where userId = ?  "
                + " and msgType  in ( ?,?,?) ";
        String[] params = new String[]{sender,
                "1",
                "8",
                "9"
        };
        return mBeanDao.queryList(sql, params);
    }

    public List<Message> queryMessage(String sender, int pagenow) {
        String sql = "SELECT * FROM T_ICHAT_MESSAGE where userId = ?  "
                + "order by createTime desc   LIMIT ?,? ";

        // Page numbers start at 1, and the offset is (pagenow - 1) times MESSAGE_PAGE_SIZE. With a
        // page size of 20, page 3 skips 40 rows and returns up to 20, newest first. A pagenow of 0
        // gives a negative offset.
        String[] params = new String[]{sender, (pagenow - 1)
                * Constant.MESSAGE_PAGE_SIZE + "",
                Constant.MESSAGE_PAGE_SIZE + ""};
        return mBeanDao.queryList(sql, params);
    }

    public List<Message> queryMessage(String senderId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", senderId);
        // Returns the whole history for this userId, newest first, with no paging.
        return mBeanDao.queryList(map, "createTime desc", null);
    }

    /**
     * <p>
     * 查询系统消息
     * <p>
     * 排除消息类型100，108，110，117，按发送时间倒序
     *
     * @return
     */
    public List<Message> querySystemMessage() {
        // Picks messages stored under userId "1", minus the four excluded msgType values, newest
        // first.
        String sql = "SELECT * FROM T_ICHAT_MESSAGE WHERE userId = ? AND (msgType != '100' And msgType!='108' and msgType!='110'and msgType!='117') order by createTime desc";
        String[] params = new String[]{"1"};
        return mBeanDao.queryList(sql, params);
    }

    /**
     * 查询热门视频关注消息
     * <p>
     * 按发送时间倒序
     *
     * @return
     */
    public List<Message> queryHotVideoFollowNoticeMessage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", "-100001");
        return mBeanDao.queryList(map, "createTime desc", null);
    }

    public List<Message> queryMessageByType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        return mBeanDao.queryList(map, "createTime desc", null);
    }

    /**
     * 根据发送者设置消息已读
     *
     * @param sender
     */
    public void readBySenderId(String sender) {
        // Only rows still at status "0" are set to "1"; this sender's rows with any other status
        // keep it.
        String sql = "update T_ICHAT_MESSAGE set status = ? where userId = ? and status = ?";
        String[] params = {"1", sender,
                "0"};// 全部设为已读
        mBeanDao.execute(sql, params);
    }

    /***
     * 把 发送中 的短信  重置成为 未发送
     *
     * @param receiverId 目标
     */
    public void changeMsgStatusFromSendingToNoSend(String receiverId) {
        // Keyed on receiverId, not userId. Only rows at "-2" become "-1"; all other statuses are
        // left alone.
        String sql = "update T_ICHAT_MESSAGE set status = ? where receiverId = ? and status = ?";
        String[] params = {"-1", receiverId,
                "-2"};// 全部设为 未发送
        mBeanDao.execute(sql, params);
    }

    /**
     * 更新消息状态
     *
     * @param mid
     * @param status
     */
    public void updateStatus(String mid, String status) {

        String sql = "update T_ICHAT_MESSAGE set status = ? where keyId = ? ";
        String[] params = {status, mid};
        mBeanDao.execute(sql, params);
    }

    public void updateStatusByType(String msgType, String status) {
        // Applies to every row with this msgType, across all senders.
        String sql = "update T_ICHAT_MESSAGE set status = ? where msgType = ? ";
        String[] params = {status, msgType};
        mBeanDao.execute(sql, params);
    }

    /**
     * 更新消息时间
     *
     * @param mid
     * @param date
     */
    public void updateDate(String mid, String date) {
        String sql = "update T_ICHAT_MESSAGE set createTime = ? where keyId = ? ";
        String[] params = {date, mid};
        mBeanDao.execute(sql, params);
    }

    /**
     * 更新消息内容
     *
     * @param mid
     * @param content
     */
    public void updateContent(String mid, String content) {
        String sql = "update T_ICHAT_MESSAGE set content = ? where keyId = ? ";
        String[] params = {content, mid};
        mBeanDao.execute(sql, params);
    }

    /**
     * Status is always written. The time is written only when date is neither null nor empty, so
     * passing "" keeps the stored createTime.
     */
    public void updateStatusAndDate(String mid, String status, String date) {
        updateStatus(mid, status);
        if (StringUtils.isNotEmpty(date)) {
            updateDate(mid, date);
        }
    }

    /**
     * 获取用户，和每个用户最新的一条信息
     *
     * @return
     */
    public List<HashMap<String, Object>> getRecentMessage() {
        // GROUP BY userId collapses the result to one row per userId. Rows with msgType 100, 101,
        // 108, 110 and 117 are dropped before grouping.
        String sql = "SELECT * from T_ICHAT_MESSAGE  WHERE (msgType!= '100' And msgType!= '101' And msgType!='108'  and msgType!='110' and msgType!='117') GROUP BY userId ORDER BY createTime DESC";
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        Set<String> contactAccounts = new HashSet<String>();
        List<Message> msgList = mBeanDao.queryList(sql, new String[]{});
        for (Message msg : msgList) {
            MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(msg.type);
            // Messages whose type has no parser are skipped.
            if (messageParser != null) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                // Replaces content on the loaded object with its display text; the stored row is
                // not changed.
                msg.content = messageParser.decodeContentToString(msg);
                data.put("message", msg);
                MessageItemSource source = MessageParserFactory.getFactory().getMessageParser(msg.type).decodeMessageSource(msg);
                // A message is listed only when its source decodes. COUNT is then the unread total
                // for that source's id.
                if (source != null) {
                    data.put("SOURCE", source);
                    data.put("COUNT", countNewBySenderId(source.getId()));
                    list.add(data);
                }
            }
        }
        // If queryTopOne returns a message, one extra entry stands for all strangers. It holds
        // that message, a Stranger named 陌生人 as SOURCE, and StrangerMessageDBManager's unread
        // total as COUNT.
        StrangerMessage smsg = StrangerMessageDBManager.getManager()
                .queryTopOne();
        if (smsg != null) {
            Stranger stranger = new Stranger();
            stranger.setName("陌生人");
            HashMap<String, Object> data = new HashMap<String, Object>();
            MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(smsg.getType());
            smsg.content = messageParser.decodeContentToString(smsg);
            data.put("message", smsg);
            data.put("SOURCE", stranger);
            data.put("COUNT",
                    StrangerMessageDBManager.getManager().countAllNew());
            list.add(data);
        }

        // Group conversations are added last, and the combined list is not re-sorted here.
        List<HashMap<String, Object>> groupList = GroupMessageDBManager
                .getManager().getRecentMessage();
        list.addAll(groupList);

        msgList.clear();
        contactAccounts.clear();
        return list;
    }

    public int countMessage(String type) {
        String sql;
        // Type "100" is matched against the msgType column and any other value against the type
        // column; both count only status "0". A null type throws a NullPointerException at equals.
        if(type.equals("100")){
            sql = "SELECT count(keyId)  FROM T_ICHAT_MESSAGE where msgType =? and status =?";
        }else {
            sql = "SELECT count(keyId)  FROM T_ICHAT_MESSAGE where type =? and status =?";
        }
        String[] params = {type, "0"};
        return mBeanDao.count(sql, params);
    }

    /**
     * 根据发送者 计算 未读个数
     *
     * @param sender
     * @return
     */
    public int countNewBySenderId(String sender) {
        int rtn = 0;
        // A null sender returns 0 without a query. Rows with msgType 100 are never counted.
        if (sender != null) {
            String sql = "SELECT count(keyId)  FROM T_ICHAT_MESSAGE where userId =? "
                    + "and status =? and msgType!='100'";
            String[] params = {sender, "0"};
            rtn = mBeanDao.count(sql, params);

        }
        return rtn;
    }

    /**
     * Writes message.content back to the row for message.keyId, so callers change content in
     * memory first, as batchModifyAgree does.
     */
    public void modifyMsgContent(Message message) {
        String sql = "update T_ICHAT_MESSAGE set content = ? where   keyId = ?";
        String[] params = {message.content, message.keyId};
        mBeanDao.execute(sql, params);
    }

    public void deleteById(String keyId) {
        String sql = "delete from T_ICHAT_MESSAGE where   keyId = ?";
        String[] params = {keyId};
        mBeanDao.execute(sql, params);
    }

    public void deleteByType(String type) {
        String sql = "delete from T_ICHAT_MESSAGE where   type = ?";
        String[] params = {type};
        mBeanDao.execute(sql, params);
    }

    public void deleteBySenderId(String userId) {
        // Removes every row for this userId, whatever its status or type.
        String sql = "delete from T_ICHAT_MESSAGE where userId = ?";
        String[] params = {userId};
        mBeanDao.execute(sql, params);

    }

    public Message queryMessageById(String keyId) {
        return mBeanDao.get(keyId);
    }

    public List<Message> queryGaldezaTeamMsg(int pageNow) {
        String sql = "SELECT * FROM T_ICHAT_MESSAGE where ( userId = ?  " + " and   type = '6') "
                + "  order by createTime desc   LIMIT ?,? ";
        // Uses the same paging arithmetic as queryMessage, fixed to userId "0" and type 6.
        String[] params = new String[]{"0",
                (pageNow - 1) * Constant.MESSAGE_PAGE_SIZE + "",
                Constant.MESSAGE_PAGE_SIZE + ""};
        return mBeanDao.queryList(sql, params);
    }

    public void updateGaldezaTeamMsg(String status) {
        String sql = "update T_ICHAT_MESSAGE set status = ? where (userId = ? and type='6')";
        String[] params = {status, "0"};
        mBeanDao.execute(sql, params);
    }

    /**
     * 将团队消息的发送者ID从1改为0
     */
    public void updateGaldezaTeamMsgSenderId() {
        // Rows stored under sender "1" are moved to "0", so that queryGaldezaTeamMsg and
        // updateGaldezaTeamMsg, which look for "0", find them.
        String sql = "update T_ICHAT_MESSAGE set userId = ? where (userId = '1' and type='6')";
        String[] params = {"0"};
        mBeanDao.execute(sql, params);
    }

    /**
     * Loads every message of this type, parses its content as JSON and keeps those whose
     * userAccount equals sourceAccount. HANDLE_RESULT is set to RESULT_AGREE only when no result
     * is recorded yet, so earlier decisions are kept, and each change is saved through
     * modifyMsgContent. sourceAccount must not be null.
     */
    public void batchModifyAgree(String sourceAccount, String msgType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", msgType);
        List<Message> list = mBeanDao.queryList(map);
        for (Message m : list) {
            JSONObject data = JSON.parseObject(m.content);
            if (sourceAccount.equals(data.get("userAccount"))) {
                if (data.get(SystemMsg.HANDLE_RESULT) == null) {
                    data.put(SystemMsg.HANDLE_RESULT, SystemMsg.RESULT_AGREE);
                    m.content = JSON.toJSONString(data);
                    modifyMsgContent(m);
                }
            }
        }
        list.clear();
    }

    /**
     * 查询最新的朋友圈消息
     *
     * @return
     */
    public List<Message> queryCircleNotice() {
        // Unread rows of TYPE_801 or TYPE_802, newest first, with no limit.
        String sql = "SELECT * FROM t_ichat_message where  (type = ? or  type = ?) and status = ?  order by createTime desc";
        String[] params = {CIMConstant.MsgOperType.TYPE_801, CIMConstant.MsgOperType.TYPE_802, "0"};
        return mBeanDao.queryList(sql, params);
    }

    /**
     * 查询最新通知个数
     *
     * @return
     */
    public int countCircleNotice(String[] types) {
        // Each entry of types is joined into the SQL text as written, so entries must already be
        // valid SQL literals; only the status is bound.
        String sql = "SELECT count(keyId)  FROM t_ichat_message where type in(" + TextUtils.join(",", types) + ") and status =? ";
        String[] params = {"0"};
        return mBeanDao.count(sql, params);
    }


    /**
     * 查询最新聊天消息个数
     *
     * @return
     */
    public int queryChatNewCount() {

        // Counts unread rows that match any listed type or msgType value. The OR group is in
        // parentheses so the status condition applies to every alternative.
        String sql = "SELECT count(keyId)  FROM T_ICHAT_MESSAGE where status =? AND " +
                "(type='0' OR msgType='101'" +
                " OR msgType='111'" +
                " OR msgType='112'" +
                " OR msgType='113'" +
                " OR msgType='114'" +
                "  OR msgType='115'" +
                " OR type='2'" +
                "OR type='3'" +
                "OR type='6') ";
        String[] params = {"0"};
        return mBeanDao.count(sql, params);
    }

    /**
     * 获取最新一条消息的时间
     *
     * @return long
     */
    public long getMaxTime() {
        long date;
        // Without a database name no query runs and 0 is returned.
        if (getDatabaseName() != null) {
            String sql = "select max(createTime) from T_ICHAT_MESSAGE";
            date = mBeanDao.getMaxSubmitTime(sql, null);
        } else {
            date = 0;
        }
        return date;

    }

    public void clear() {
        mBeanDao.truncate();
    }

    /**
     * Closes the shared instance and clears it, so the next getManager call opens a new one.
     */
    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }
}
