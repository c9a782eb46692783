/*
 * Holds one message exchanged with a stranger as a row of t_ichat_message_stranger, keyed by
 * keyId, and exposes it through the BaseMessage interface. All fields are public and mirror
 * columns one to one, and the getters and setters read and write them directly. The send direction
 * is the one field converted: it is stored as an int and offered as a boolean.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

/**
 * Index on userId, then createTime descending, which suits reading one user's messages newest
 * first.
 */
@Table(name = StrangerMessage.TABLE_NAME, index = "userId, createTime DESC")
public class StrangerMessage implements BaseMessage{
	private static final long serialVersionUID = 1038767021L;
	public final static String TABLE_NAME = "t_ichat_message_stranger";
	public final static String KEY_ID = "keyId";
	public final static String USER_ID = "userId";
	public final static String IS_SEND = "isSend";
	public final static String MSG_TYPE = "msgType";
	public final static String CONTENT = "content";
	public final static String STATUS = "status";
	public final static String CREATE_TIME = "createTime";
	
	/**
	 * Column name written inline as "type", with no constant like the other columns.
	 */
	@Column(name = "type")
	public String type;

	@Id(name = KEY_ID)
	public String keyId;

	@Column(name = USER_ID)
	public String userId;

	/**
	 * Stored as 0 or 1 and starts at 0; isSend() returns true only for 1, so any other stored
	 * number reads as not sent.
	 */
	@Column(name = IS_SEND)
	public int isSend = 0;

	@Column(name = MSG_TYPE)
	public String msgType;

	@Column(name = CONTENT)
	public String content;

	@Column(name = STATUS)
	public String status;

	@Column(name = CREATE_TIME)
	public String createTime;

	@Override
	public String getMsgType() {
		return msgType;
	}

	@Override
	public String getContent() {
		return content;
	}
	
	@Override
	public String getStatus() {
		return status;
	}
	
	@Override
	public String getCreateTime() {
		return createTime;
	}

	@Override
	public String getKeyId() {
		return keyId;
	}

	@Override
	public boolean isSend() {
		return isSend == 1;
	}

	/**
	 * Writes 1 for true and 0 for false, the only two values this setter produces.
	 */
	@Override
	public void setIsSend(boolean isSend) {
		if (isSend) {
			this.isSend = 1;
		} else {
			this.isSend = 0;
		}
	}
	
	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type){
		this.type = type;
	}
	
	@Override
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return "StrangerMessage [keyId=" + keyId + ", userId=" + userId
				+ ", isSend=" + isSend + ", msgType=" + msgType + ", content="
				+ content + ", type=" + type + ", status=" + status
				+ ", createTime=" + createTime + "]";
	}

}
