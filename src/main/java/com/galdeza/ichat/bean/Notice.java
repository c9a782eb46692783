/*
 * Stores one notice row: every column, including the uncommented type and status, is a public
 * String mapped by the Column annotations, with keyId as the id. No accessors or validation exist,
 * so callers assign fields directly, and toString prints them all.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name = "t_ichat_notice")
public class Notice implements Serializable {
	public static final long serialVersionUID = 1845362556725768545L;
	@Id(name="keyId")
	public String keyId;
	/* 发送者ID */
	@Column(name="senderId")
	public String senderId;
	/* 接受者ID */
	@Column(name="receiverId")
	public String receiverId;
	/* 消息类型 */
	@Column(name="msgType")
	public String msgType;
	/* 消息 */
	@Column(name="content")
	public String content;
	
	@Column(name="type")
	public String type;
	
	@Column(name="status")
	public String status;
	
	/**
	 * createTime is a String too, so ordering notices by it is textual unless callers parse it.
	 */
	@Column(name="createTime")
	public String createTime;

	@Override
	public String toString() {
		return "Notice [keyId=" + keyId + ", senderId=" + senderId
				+ ", receiverId=" + receiverId + ", msgType=" + msgType
				+ ", content=" + content + ", type=" + type + ", status="
				+ status + ", createTime=" + createTime + "]";
	}

}
