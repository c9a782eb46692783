/*
 * Manages the stranger contact table and builds the stranger conversation list. getRecentMessage
 * joins each stored stranger with the newest message from StrangerMessageDBManager, turns its
 * content into display text with a MessageParser, and adds the unread count. The shared instance
 * is created under double-checked locking and released by destory.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.Stranger;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.message.parser.MessageParser;
import com.galdeza.ichat.message.parser.MessageParserFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrangerDBManager extends BaseDBManager<Stranger> {
	/**
	 * volatile ensures that once the reference is visible, the object it points to is fully
	 * constructed, which the double-checked getManager relies on.
	 */
	static volatile StrangerDBManager manager;
	private StrangerDBManager() {
		super(Stranger.class);
	}
	public static StrangerDBManager getManager() {
		if (manager == null) {
			synchronized (StrangerDBManager.class) {
				if (manager == null) {
					manager = new StrangerDBManager();
				}
			}
		}
		return manager;
	}
	/**
	 *查询所有陌生人
	 *@return
	 */
	public List<Stranger> queryFriendList() {
		return mBeanDao.queryList(null);
	}
	public Stranger queryByUserId(String userId) {
		return mBeanDao.get(userId);
	}
	/**
	 * 更改用户状态
	 * @param userId
	 * @param status
	 */
	public void updateStatus(String userId, int status) {
		String sql = "update t_ichat_stranger set status = ? where keyId = ? ";
		// The int status is bound as a string parameter; keyId holds the stranger's user id.
		mBeanDao.execute(sql, new String[] { status + "", userId });
	}
	/**
	 * 保存陌生人（先删除同标识的旧记录）.
	 *@param user
	 */
	public void saveFriend(Stranger user) {
		// Deleting by keyId before inserting keeps one row per stranger, so saving the same person
		// twice replaces the old record.
		delete(user.getKeyId());
		mBeanDao.insert(user);
	}
	public ArrayList<HashMap<String, Object>> getRecentMessage() {
		List<Stranger> strangers = queryFriendList();
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String,Object>>();
		// Every stored stranger yields one entry, including those with no messages, which then
		// carry only icon, name and userId.
		for(Stranger stranger : strangers){
			StrangerMessage msg = StrangerMessageDBManager.getManager().getRecentMessage(stranger.getKeyId());
			HashMap<String, Object> data = new HashMap<String, Object>();
			if(msg!=null){
				MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(msg.type);
				// The message is attached only when a parser exists for its type; otherwise the
				// entry has no "message" key.
				if(messageParser!=null){
					msg.content = messageParser.decodeContentToString(msg);
					data.put("message",msg);
				}

				// COUNT is filled whenever a message exists, even if the message itself was left
				// out for lack of a parser.
				data.put("COUNT", StrangerMessageDBManager.getManager().countNewByUserId(stranger.getKeyId()));
			}
			data.put("icon", stranger.getIcon());	
			data.put("name", stranger.getName());
			data.put("userId", stranger.getKeyId());
			datas.add(data);
		}
		return datas;
	}
	public void delete(String userId) {
		mBeanDao.delete(userId);
	}
	public static void destory() {
		// Closing and nulling lets the next getManager open a fresh connection.
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
	/**
	 * 清空数据库表.
	 */
	public synchronized void clear() {
		mBeanDao.truncate();
	}

}
