/*
 * Combines a group message with the sender's alias, icon and friend remark, for the group chat
 * screen. It implements BaseMessage with the same message fields as GroupMessage but carries no
 * table annotations. Equality and hashing use keyId alone, so copies of one message collapse into
 * a single entry in hash-based collections.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.bean.base.BaseMessage;

/**
 * 群聊界面的一条消息：群消息连同发送者在群里的昵称、头像和好友备注
 */
public class GroupChatBean implements BaseMessage {
	private static final long serialVersionUID = 1L;

	private String keyId;
	private String groupId;
	private String userId;
	private String content;
	private String msgType;
	private String status;
	private String createTime;
	private String type;
	/**
	 * Kept as an int flag; isSend() treats only 1 as sent.
	 */
	private int isSend;
	/**
	 * Sender details shown beside the message; none of them affect equality.
	 */
	private String alias;
	private String icon;
	private String remark;

	public GroupChatBean() {
	}

	/**
	 * Leaves userId, type, alias, icon and remark null until their setters are called.
	 */
	public GroupChatBean(String keyId, String groupId, boolean isSend, String msgType, String status, String createTime,
			String content) {
		this.keyId = keyId;
		this.groupId = groupId;
		setIsSend(isSend);
		this.msgType = msgType;
		this.status = status;
		this.createTime = createTime;
		this.content = content;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String getKeyId() {
		return keyId;
	}

	@Override
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getMsgType() {
		return msgType;
	}

	@Override
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getCreateTime() {
		return createTime;
	}

	@Override
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public boolean isSend() {
		return isSend == 1;
	}

	@Override
	public void setIsSend(boolean isSend) {
		this.isSend = isSend ? 1 : 0;
	}

	/**
	 * Raw overload: the value is stored as given, so 2 or -1 make isSend() return false, just like
	 * 0.
	 */
	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	/**
	 * 同一个 keyId 即同一条消息
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof GroupChatBean) {
			String id = ((GroupChatBean) o).keyId;
			// Two messages whose keyIds are both null compare equal.
			return keyId == null ? id == null : keyId.equals(id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null keyId hashes to 0.
		return keyId == null ? 0 : keyId.hashCode();
	}
}
