/*
 * Handles the stranger message table. Status "0" marks unread and "1" read: readByUserId moves one
 * user's messages from 0 to 1, and the count methods tally status 0. Queries return pages by
 * createTime, the newest message overall or per user, and a grouped conversation list that joins
 * each user's newest message with the StrangerDBManager record, parser-decoded text and an unread
 * count.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Stranger;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.message.parser.MessageParser;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息操作
 * 
 */
public class StrangerMessageDBManager extends BaseDBManager<StrangerMessage> {

	/**
	 * volatile makes the double-checked getManager safe to read without locking once the instance
	 * is published.
	 */
	private static volatile StrangerMessageDBManager manager;

	private StrangerMessageDBManager() {
		super(StrangerMessage.class);
	}

	public static StrangerMessageDBManager getManager() {
		if (manager == null) {
			synchronized (StrangerMessageDBManager.class) {
				if (manager == null) {
					manager = new StrangerMessageDBManager();
				}
			}
		}
		return manager;
	}

	/**
	 * 保存消息.
	 * 
	 * @param message
	 */
	public void saveMessage(StrangerMessage message) {
		mBeanDao.insert(message);
	}

	/**
	 * 通过消息id查询消息对象.
	 * 
	 * @param keyId
	 * @return
	 */
	public StrangerMessage queryMessageById(String keyId) {
		return mBeanDao.get(keyId);
	}

	/**
	 * 获取来自某人的未读消息
	 *
	 * @param userId
	 * @return
	 */
	public List<StrangerMessage> queryNewMessage(String userId) {
		final HashMap<String, String> map = new HashMap<String, String>();
		// Both entries form an equality filter: messages from this user that still have status 0.
		map.put("userId", userId);
		map.put("status", 0 + "");
		return mBeanDao.queryList(map);
	}

	/**
	 * 根据消息标识删除消息.
	 * 
	 * @param keyId
	 */
	public void deleteById(String keyId) {
		String sql = "delete from T_ICHAT_MESSAGE where   keyId = ?";
		mBeanDao.execute(sql, new String[] { keyId });
	}

	/**
	 * 获取所有的未读消息.
	 * 
	 * @return
	 */
	public List<StrangerMessage> queryNewMessage() {
		final HashMap<String, String> map = new HashMap<String, String>();
		// Without a userId entry, unread messages from every user are returned.
		map.put("status", 0 + "");
		return mBeanDao.queryList(map);
	}

	/**
	 * 获取所有图片.
	 * @param userId
	 * @return
	 */
	public List<StrangerMessage> queryImageMessage(String userId){
		String sql="SELECT * FROM t_ichat_message_stranger where userId = ? and msgType in ( ?,?,?)";
		// The user id is bound first, and the three fixed msgType codes fill the IN list.
		String[] params={userId,"1","8","9"};
		return mBeanDao.queryList(sql, params);
	}
	/**
	 * 查询消息.
	 * 
	 * @param userId
	 *            用户标识
	 * @param pageNow
	 *            当前页数
	 * @return
	 */
	public List<StrangerMessage> queryMessage(String userId, int pageNow) {
		String sql = "SELECT * FROM t_ichat_message_stranger where ( userId = ? )   order by createTime desc   LIMIT ?,? ";
		// pageNow counts from 1. With a page size of 20, page 1 gives LIMIT 0,20 and page 3 gives
		// LIMIT 40,20, newest first.
		String[] params = { userId, (pageNow - 1) * Constant.MESSAGE_PAGE_SIZE + "", Constant.MESSAGE_PAGE_SIZE + "" };
		return mBeanDao.queryList(sql, params);
	}

	/**
	 * 查询最后一条消息.
	 * 
	 * @return
	 */
	public StrangerMessage queryTopOne() {
		String sql = "SELECT * FROM t_ichat_message_stranger order by createTime desc   LIMIT 1 ";
		List<StrangerMessage> list = mBeanDao.queryList(sql, null);
		// An empty table gives null rather than an exception.
		return (list != null && !list.isEmpty()) ? (list.get(0)) : (null);
	}

	/**
	 * 将某人所有未读消息标记为已读.
	 */
	public void readByUserId(String userId) {
		String sql = "update t_ichat_message_stranger set status = ? where userId = ? and status = ?";
		// The status = 0 condition limits the update to unread rows, so messages already read stay
		// unchanged.
		mBeanDao.execute(sql, new String[] { "1", userId, "0" });
	}

	/**
	 * 获取与某人的最后一条消息.
	 * 
	 * @param userId
	 * @return
	 */
	public StrangerMessage getRecentMessage(String userId) {
		String sql = "SELECT * from t_ichat_message_stranger where  userId = ?  ORDER BY createTime DESC limit 0,1";
		List<StrangerMessage> msgs = mBeanDao.queryList(sql, new String[] { userId });
		// Returns null when the user has no messages, which StrangerDBManager.getRecentMessage
		// checks for.
		return (msgs != null && !msgs.isEmpty()) ? (msgs.get(0)) : (null);
	}
	/**
	 * 按用户分组获取最近消息列表.
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getRecentMessage() {
		// One row per userId: SQLite scans the table's (userId, createTime DESC) index and takes
		// each group's first row, the newest; the outer ORDER BY then sorts those rows by createTime.
		String sql = "SELECT * from t_ichat_message_stranger GROUP BY userId ORDER BY createTime DESC";
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		final List<StrangerMessage> msgs = mBeanDao.queryList(sql, new String[] {});
		for (StrangerMessage msg : msgs) {
			// Messages from users no longer in the stranger table are dropped from the list.
			Stranger stranger = StrangerDBManager.getManager().queryByUserId(msg.getUserId());
			if (stranger != null) {
				MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(msg.type);
				// A message whose type has no parser is skipped, so the list shows only content
				// that could be turned into text.
				if (messageParser != null) {
					msg.content = messageParser.decodeContentToString(msg);
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("message", msg);
					data.put("icon", stranger.getIcon());
					data.put("name", stranger.getName());
					data.put("userId", stranger.getKeyId());
					// The unread count is queried separately for each user, adding one count query
					// per conversation.
					data.put("COUNT", countNewByUserId(msg.getUserId()));
					System.out.println("未读消息："+ data.get("COUNT"));
					datas.add(data);
				}
			}
		}
		return datas;
	}

	/**
	 * 更新消息内容
	 * 
	 * @param mid
	 * @param content
	 */
	public void updateContent(String mid, String content) {
		String sql = "update t_ichat_message_stranger set content = ? where keyId = ? ";
		mBeanDao.execute(sql, new String[] { content, mid });
	}

	/**
	 * 更新状态及时间.
	 * 
	 * @param mid
	 * @param status
	 * @param date
	 */
	public void updateStatusAndDate(String mid, String status, String date) {
		updateStatus(mid, status);
		// The status is always written, and createTime changes only when a non-empty date is
		// given.
		if (StringUtils.isNotEmpty(date)) {
			updateDate(mid, date);
		}
	}

	/**
	 * 更新状态.
	 * 
	 * @param mid
	 * @param status
	 */
	public void updateStatus(String mid, String status) {
		String sql = "update t_ichat_message_stranger set status = ? where keyId = ? ";
		mBeanDao.execute(sql, new String[] { status, mid });
	}

	/**
	 * 更新时间.
	 * 
	 * @param mid
	 * @param date
	 */
	public void updateDate(String mid, String date) {
		String sql = "update t_ichat_message_stranger set createTime = ? where keyId = ? ";
		mBeanDao.execute(sql, new String[] { date, mid });
	}

	/**
	 * 根据消息标识删除消息.
	 * 
	 * @param keyId
	 */
	public void deleteMessage(String keyId) {
		mBeanDao.delete(keyId);
	}

	/**
	 * 删除与某人的所有消息.
	 * 
	 * @param userId
	 */
	public void deleteByUserId(String userId) {
		String sql = "delete from t_ichat_message_stranger where userId = ?";
		mBeanDao.execute(sql, new String[] { userId });
	}

	/**
	 * 某人的未读消息条数.
	 * 
	 * @param userId
	 */
	public int countNewByUserId(String userId) {
		int i = 0;
		// A null userId returns 0 without querying.
		if (userId != null) {
			String sql = "SELECT count(keyId)  FROM t_ichat_message_stranger where userId =? and status =? ";
			i = mBeanDao.count(sql, new String[] { userId, 0 + "" });
		}
		return i;
	}

	/**
	 * 所有未读消息条数.
	 * 
	 * @return
	 */
	public int countAllNew() {
		String sql = "SELECT count(keyId)  FROM t_ichat_message_stranger where  status =? ";
		// Counts status 0 rows across all users, with no user filter.
		return mBeanDao.count(sql, new String[] { 0 + "" });
	}

	/**
	 * 所有消息最新的消息时间.
	 * 
	 * @return
	 */
	public long getMaxTime() {
		long maxSubmitTime = 0;
		// Returns 0 without querying when getDatabaseName() gives null.
		if (getDatabaseName() != null) {
			String sql = "select max(createTime) from T_ICHAT_MESSAGE";
			maxSubmitTime = mBeanDao.getMaxSubmitTime(sql, null);
		}
		return maxSubmitTime;
	}

	/**
	 * 清空数据库表.
	 */
	public void clear() {
		mBeanDao.truncate();
	}

	/**
	 * 释放此类持有的资源.
	 */
	public static void destory() {
		if (manager != null) {
			// Closing and clearing the static reference makes the next getManager create a new
			// instance.
			manager.close();
			manager = null;
		}
	}

}
