/*
 * Stores one group chat message as a row of t_ichat_group_message, with every field public and
 * annotated as a column. The table annotation declares an index on groupId then createTime
 * descending, which fits reading one group's messages newest first. The isSend flag is kept as an
 * int column and exposed as a boolean through the BaseMessage methods. Unlike GroupChatBean it
 * does not override equals or hashCode, so two instances compare by identity.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

/**
 * 群消息，存于 t_ichat_group_message
 */
@Table(name = "t_ichat_group_message", index = "groupId, createTime DESC")
public class GroupMessage implements BaseMessage {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	public String keyId;

	@Column(name = "groupId")
	public String groupId;

	/**
	 * 发送者
	 */
	@Column(name = "userId")
	public String userId;

	@Column(name = "content")
	public String content;

	@Column(name = "msgType")
	public String msgType;

	@Column(name = "status")
	public String status;

	@Column(name = "createTime")
	public String createTime;

	@Column(name = "type")
	public String type;

	/**
	 * 1 表示自己发出的
	 */
	@Column(name = "isSend")
	public int isSend;

	public GroupMessage() {
	}

	/**
	 * The boolean isSend goes through setIsSend, so this path only ever stores 1 or 0; userId and
	 * type stay null.
	 */
	public GroupMessage(String keyId, String groupId, boolean isSend, String msgType, String status, String createTime,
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
		// Only 1 counts as sent; the public field can be written directly with other values, and
		// those read as false.
		return isSend == 1;
	}

	@Override
	public void setIsSend(boolean isSend) {
		this.isSend = isSend ? 1 : 0;
	}
}
