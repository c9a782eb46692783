/*
 * Models one private or system message as a row of T_ICHAT_MESSAGE and classifies message types by
 * their conTy code. Two fixed sets drive the checks: codes in HANDLER_TYPES mark action messages,
 * and isNoNeedShow adds NO_SHOW_TYPES on top of them for the system message list. The index on
 * userId then createTime descending fits reading one sender's messages newest first.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 单聊及系统消息，存于 T_ICHAT_MESSAGE
 */
@Table(name = "T_ICHAT_MESSAGE", index = "userId, createTime DESC")
public class Message implements BaseMessage {
	private static final long serialVersionUID = 1L;

	/**
	 * 只交给 CustomMessageHandler 处理、不入库也不显示的消息类型(conTy)
	 */
	private static final Set<String> HANDLER_TYPES = new HashSet<String>(Arrays.asList("101", "103", "104", "106", "107", "108",
			"109", "110", "111", "117", "901", "999"));

	/**
	 * 系统消息列表里不显示的消息类型
	 */
	private static final Set<String> NO_SHOW_TYPES = new HashSet<String>(Arrays.asList("100", "108", "110", "117"));

	@Id(name = "keyId")
	public String keyId;

	/**
	 * 发送者
	 */
	@Column(name = "userId")
	public String userId;

	@Column(name = "receiverId")
	public String receiverId;

	@Column(name = "type")
	public String type;

	@Column(name = "msgType")
	public String msgType;

	@Column(name = "content")
	public String content;

	/**
	 * 0 未读，1 已读；自己发的 -2 发送中，-1 未发送
	 */
	@Column(name = "status")
	public String status;

	@Column(name = "createTime")
	public String createTime;

	/**
	 * 1 表示自己发出的
	 */
	@Column(name = "isSend")
	public int isSend;

	/**
	 * 收到时的协议 key，不入库
	 */
	public String key;

	/**
	 * Carries no Column annotation, unlike the stored fields, and only a setter is defined for it.
	 */
	public String senderId;

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	/**
	 * 该消息类型(conTy)是否只做处理、不入库
	 */
	public static boolean isHandlerMsg(String conTy) {
		// Null-safe: null gives false. The lookup is an exact string match against 12 codes, so "
		// 101" or "0101" do not match, and a number 101 must be turned into "101" first.
		return conTy != null && HANDLER_TYPES.contains(conTy);
	}

	/**
	 * 动作消息：只做处理，不存也不在会话里列出
	 */
	public boolean isActionMessage() {
		return isHandlerMsg(msgType);
	}

	/**
	 * 不需要在系统消息里显示
	 */
	public boolean isNoNeedShow() {
		// The two sets overlap on 108, 110 and 117, so only 100 adds a new hidden code. "101" is
		// hidden as an action message, "100" is hidden though it is not an action, and "102" or a
		// null msgType is shown.
		return isActionMessage() || (msgType != null && NO_SHOW_TYPES.contains(msgType));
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

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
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
		// Converts the boolean to the 1 or 0 kept in the column.
		this.isSend = isSend ? 1 : 0;
	}

	@Override
	public String toString() {
		// Prints the column fields only; key and senderId are omitted, and content appears in
		// full.
		return "Message [keyId=" + keyId + ", userId=" + userId + ", receiverId=" + receiverId + ", type=" + type + ", msgType="
				+ msgType + ", content=" + content + ", status=" + status + ", createTime=" + createTime + ", isSend=" + isSend + "]";
	}
}
