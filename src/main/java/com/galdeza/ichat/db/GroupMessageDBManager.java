package com.galdeza.ichat.db;

import android.database.Cursor;

import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群消息管理数据库类。
 */
public class GroupMessageDBManager extends BaseDBManager<GroupMessage> {

	//  本类实例
	private static volatile GroupMessageDBManager manager;
	/**
	 * In-memory only, keyed by group id, with values only ever true; it is lost when the process
	 * ends and is emptied by close().
	 */
	private HashMap<String, Boolean> atCache = new HashMap<String, Boolean>();

	private GroupMessageDBManager() {
		super(GroupMessage.class);
		// Building this manager also obtains the GroupMemberDBManager instance, whose member table
		// queryChatMessage and queryMessageSearch join.
		GroupMemberDBManager.getManager();
	}

	/**
	 * 获取本类实例
	 *
	 */
	public static GroupMessageDBManager getManager() {
		if (manager == null) {
			synchronized (GroupMessageDBManager.class) {
				if (manager == null) {
					manager = new GroupMessageDBManager();
				}
			}
		}
		return manager;
	}


	/**
	 * 获取所有未读群消息的个数
	 *
	 * @return
	 */
	public int countAllNew() {
		// Status "0" means unread. readByGroupId turns it into "1". This counts unread rows across
		// every group.
		String sql = "SELECT count(keyId)  FROM "
				+ "t_ichat_group_message" + " where  "
				+ "status" + " =? ";
		return mBeanDao.count(sql, new String[]{"0"});
	}

	/**
	 * 保存群消息
	 *
	 * @param msg
	 */
	public void saveMessage(GroupMessage msg) {
		mBeanDao.insert(msg);
	}

	/**
	 * 根据消息的ID，获取消息实体对象
	 *
	 * @param keyId 消息的ID
	 * @return 若获取不到，则返回null。
	 */
	public GroupMessage queryMessageById(String keyId) {
		return mBeanDao.get(keyId);
	}

	/**
	 * 查对应的人的，未读消息
	 *
	 * @param userId
	 * @return
	 */
	public List<GroupMessage> queryNewMessage(String userId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("status", "0");
		return mBeanDao.queryList(map);
	}

	/**
	 * 查询所有的新的消息
	 *
	 * @return
	 */
	public List<GroupMessage> queryNewMessage() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", "0");
		return mBeanDao.queryList(map);
	}

	/**
	 * Returns the group's rows whose msgType is 1, 8 or 9, with no ORDER BY, so the order is not
	 * fixed.
	 */
	public List<GroupMessage> queryImageMessage(String groupId) {
		String sql = "SELECT * FROM " + "t_ichat_group_message"
				+ " where " + "groupId" + " = ?"
				+ " and " + "msgType" + " in ( ?,?,?)";
		String[] params = new String[]{groupId, "1", "8", "9"};
		return mBeanDao.queryList(sql, params);
	}

	/**
	 * 聊天消息查询
	 *
	 * @param groupId
	 * @param pagenow
	 * @return
	 */
	public List<GroupMessage> queryMessage(String groupId, int pagenow) {
		// Pages start at 1, newest first. With a page size of 20, page 1 reads rows 0 to 19 and
		// page 3 starts at offset 40.
		String sql = "SELECT * FROM "
				+ "t_ichat_group_message"
				+ " where ( " + "groupId"
				+ " = ? ) "
				+ "  order by " + "createTime" + " desc "
				+ "  LIMIT ?,? ";
		String[] params = new String[]{groupId,
				String.valueOf((pagenow - 1) * Constant.MESSAGE_PAGE_SIZE),
				String.valueOf(Constant.MESSAGE_PAGE_SIZE)};
		return mBeanDao.queryList(sql, params);
	}

	/**
	 * Left joins keep messages whose sender has no member row. In that case alias, userId, icon
	 * and remark come back null, because userId is read from the member table, not the message.
	 */
	public List<GroupChatBean> queryChatMessage(String groupId, int pagenow) {
		StringBuffer sb = new StringBuffer();
		sb.append(
				"SELECT a.keyId,a.content,a.status,a.msgType,a.createTime,a.isSend,b.alias,b.userId,b.icon,c.remark,a.groupId")
				.append(" from t_ichat_group_message AS A")
				.append(" LEFT JOIN t_ichat_group_member AS B")
				.append(
						" ON A.userId = B.userId AND A.groupId = b.groupId")
				.append(" LEFT JOIN t_ichat_friend AS c")
				.append(" ON c.keyId = b.userId").append(" WHERE a.groupId = ?")
				.append(" ORDER BY a.createTime DESC").append(" LIMIT ?,?");
		String[] params = new String[]{groupId,
				String.valueOf((pagenow - 1) * Constant.MESSAGE_PAGE_SIZE),
				String.valueOf(Constant.MESSAGE_PAGE_SIZE)};
		Cursor cursor = mBeanDao.db.rawQuery(sb.toString(), params);
		List<GroupChatBean> data = new ArrayList<GroupChatBean>();
		// The getter indexes follow the SELECT list order, so adding or moving a selected column
		// means renumbering these calls.
		while (cursor.moveToNext()) {
			GroupChatBean msg = new GroupChatBean();
			msg.setKeyId(cursor.getString(0));
			msg.setContent(cursor.getString(1));
			msg.setStatus(cursor.getString(2));
			msg.setMsgType(cursor.getString(3));
			msg.setCreateTime(cursor.getString(4));
			msg.setIsSend(cursor.getInt(5));
			msg.setAlias(cursor.getString(6));
			msg.setUserId(cursor.getString(7));
			msg.setIcon(cursor.getString(8));
			msg.setRemark(cursor.getString(9));
			msg.setGroupId(cursor.getString(10));
			data.add(msg);
		}
		cursor.close();
		return data;
	}

	/**
	 * 群消息查询
	 *
	 * @param groupId
	 * @param queryContent
	 * @return
	 */
	public List<GroupChatBean> queryMessageSearch(String groupId,
												  String queryContent) {
		StringBuffer sb = new StringBuffer();
		sb.append(
				"SELECT a.keyId,a.content,a.status,a.msgType,a.createTime,a.isSend,b.alias,b.userId,b.icon,c.remark,a.groupId")
				.append(" from t_ichat_group_message AS A")
				.append(" LEFT JOIN t_ichat_group_member AS B")
				.append(
						" ON A.userId = B.userId AND A.groupId = b.groupId")
				.append(" LEFT JOIN t_ichat_friend AS c")
				.append(" ON c.keyId = b.userId").append(" WHERE a.groupId = ? ")
				.append("  and a.content like ? ").append("  and a.msgType = 0")
				.append(" ORDER BY a.createTime DESC");
		// The text is wrapped in % for a substring match, so % or _ inside it act as wildcards. A
		// null queryContent becomes "%null%". Only msgType 0 rows are searched, with no paging.
		String[] params = new String[]{groupId, "%" + queryContent + "%"};
		Cursor cursor = mBeanDao.db.rawQuery(sb.toString(), params);
		List<GroupChatBean> data = new ArrayList<GroupChatBean>();
		while (cursor.moveToNext()) {
			GroupChatBean msg = new GroupChatBean();
			msg.setKeyId(cursor.getString(0));
			msg.setContent(cursor.getString(1));
			msg.setStatus(cursor.getString(2));
			msg.setMsgType(cursor.getString(3));
			msg.setCreateTime(cursor.getString(4));
			msg.setIsSend(cursor.getInt(5));
			msg.setAlias(cursor.getString(6));
			msg.setUserId(cursor.getString(7));
			msg.setIcon(cursor.getString(8));
			msg.setRemark(cursor.getString(9));
			msg.setGroupId(cursor.getString(10));
			data.add(msg);
		}
		cursor.close();
		return data;
	}

	/**
	 * 查询最新的一条消息
	 *
	 * @return
	 */
	public GroupMessage queryTopOne() {
		String sql = "SELECT * FROM " + "t_ichat_group_message"
				+ " order by " + "createTime" + " desc "
				+ "  LIMIT 1 ";
		List<GroupMessage> list = mBeanDao.queryList(sql, null);
		// Returns null when the table has no rows.
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}

	/**
	 * Only unread rows ("0") of the group are changed to read ("1"). Rows that are already read
	 * are left as they are.
	 */
	public void readByGroupId(String groupId) {
		String sql = "update " + "t_ichat_group_message" + " set " + "status"
				+ " = ? where " + "groupId"
				+ " = ?" + " and " + "status" + " = ?";
		mBeanDao.execute(sql, new String[]{"1",
				groupId, "0"});
	}

	/**
	 * The msgType values 300_2 to 300_10 are left out by text comparison. The query yields one row
	 * per groupId. Groups with no row in the group table are skipped.
	 */
	public ArrayList<HashMap<String, Object>> getRecentMessage() {
		String sql = "SELECT * from " + "t_ichat_group_message"
				+ " where msgType !='300_2' and msgType !='300_3' and msgType !='300_4' and msgType !='300_5'"
				+ " and msgType !='300_6' and msgType !='300_7' and msgType !='300_8' and msgType !='300_9' and msgType !='300_10' "
				+ "GROUP BY " + "groupId" + " ORDER BY "
				+ "createTime" + " DESC";
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		List<GroupMessage> msgs = mBeanDao.queryList(sql, new String[]{});
		for (GroupMessage msg : msgs) {
			Group group = GroupDBManager.getManager().queryGroup(msg.getGroupId());
			if (group != null) {
				// Only the returned object gets the preview text; the stored content is not
				// updated.
				msg.content = MessageParserFactory.getPreviewText(msg);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("SOURCE", group);
				data.put("message", msg);
				data.put("icon", group.getIcon());
				data.put("name", group.getName());
				// Under "userId" this puts the group's keyId, not a user id.
				data.put("userId", group.getKeyId());
				data.put("COUNT", countNewByGroupId(group.getKeyId()));
				datas.add(data);
			}
		}
		return datas;
	}

	public void updateStatusAndDate(String mid, String status, String date) {
		// Status is always written, but createTime is changed only for a non-empty date.
		updateStatus(mid, status);
		if (StringUtils.isNotEmpty(date)) {
			updateDate(mid, date);
		}
	}

	public void updateStatus(String mid, String status) {
		String sql = "update " + "t_ichat_group_message" + " set " + "status"
				+ " = ? where " + "keyId" + " = ? ";
		mBeanDao.execute(sql, new String[]{status,
				mid});

	}

	public void updateContent(String mid, String content) {
		String sql = "update " + "t_ichat_group_message" + " set " + "content"
				+ " = ? where " + "keyId" + " = ? ";

		mBeanDao.execute(sql, new String[]{content,
				mid});

	}

	public void updateDate(String mid, String date) {
		String sql = "update " + "t_ichat_group_message" + " set "
				+ "createTime" + " = ? where " + "keyId"
				+ " = ? ";
		mBeanDao.execute(sql, new String[]{date,
				mid});

	}

	/**
	 * 删除消息
	 *
	 * @param keyId 消息的ID
	 */
	public void deleteMessage(String keyId) {
		mBeanDao.delete(keyId);
	}

	/**
	 * 删除所有该群的聊天记录
	 *
	 * @param groupId
	 */
	public void deleteByGroupId(String groupId) {
		String sql = "delete from " + "t_ichat_group_message"
				+ " where " + "groupId"
				+ " = ?";
		mBeanDao.execute(sql, new String[]{groupId});
	}

	/**
	 * 根据群ID获取该群的新消息个数
	 *
	 * @param groupId
	 * @return
	 */
	public int countNewByGroupId(String groupId) {
		int i = 0;
		// A null groupId returns 0 without running the query.
		if (groupId != null) {
			String sql = "SELECT count(" + "keyId"
					+ ")  FROM " + "t_ichat_group_message"
					+ " where " + "groupId"
					+ " =? and " + "status" + " =? ";
			i = mBeanDao.count(sql, new String[]{groupId, "0"});
		}
		return i;
	}

	/**
	 * 取得消息表中的CreateTime最大的值
	 *
	 * @return
	 */
	public long getMaxTime() {
		String tableName = getDatabaseName();
		long minTime = 0;
		// Returns 0 when getDatabaseName() is null. The table queried is fixed whatever that name
		// is. Despite its name, minTime holds the maximum.
		if (tableName != null) {
			String sql = "select max(" + "createTime" + ") from "
					+ "t_ichat_group_message";
			minTime = mBeanDao.getMaxSubmitTime(sql, null);
		}
		return minTime;
	}

	public void clear() {
		mBeanDao.truncate();
	}

	/**
	 * 当收到@自己的消息的时候，缓存是否有@
	 *
	 * @param groupId
	 */
	public void addAtMessage(String groupId) {
		// The @ flag is not set when this group is the one stored in cacheMap under GROUP_CHAT_ID.
		if (!GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.GROUP_CHAT_ID)
				|| !GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.GROUP_CHAT_ID).equals(groupId)) {
			atCache.put(groupId, true);
		}
	}

	/**
	 * 消息显示之后，删除缓存
	 *
	 * @param groupId
	 */
	public void removeAtMessage(String groupId) {
		if (atCache.containsKey(groupId)) {
			atCache.remove(groupId);
		}
	}

	/**
	 * 查看该群下，是否有@自己的消息
	 *
	 * @param groupId
	 * @return
	 */
	public boolean isHasAtMessage(String groupId) {
		// The containsKey check keeps a missing key from unboxing null into a
		// NullPointerException.
		return atCache.containsKey(groupId) && atCache.get(groupId);
	}


	/**
	 * 关闭数据库连接池
	 */
	@Override
	public void close() {
		super.close();
		// Closing also drops every pending @ flag.
		atCache.clear();
	}

	/**
	 * After this, the next getManager() builds a fresh instance with an empty atCache.
	 */
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
