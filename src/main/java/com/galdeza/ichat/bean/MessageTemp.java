/*
 * Wraps a MsgBody as a row of the outgoing queue table. The MsgBody constructor copies the id,
 * date, type and receiver into their own columns and serializes the whole body to JSON with
 * fastjson, and getMsgBody parses that JSON back.
 */
package com.galdeza.ichat.bean;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 待发送的消息（发送队列），按 date 先后发送；消息体以 JSON 存在 body 列
 */
@Table(name = "t_ichat_messagetemp")
public class MessageTemp implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "msgid")
	private String msgid;

	@Column(name = "date")
	private String date;

	/**
	 * 已发出的次数，大于 0 表示发过但还没有回执
	 */
	@Column(name = "counts")
	private int counts;

	@Column(name = "type")
	private String type;

	@Column(name = "receiverId")
	private String receiverId;

	@Column(name = "status")
	private String status;

	@Column(name = "body")
	private String body;

	public MessageTemp() {
	}

	public MessageTemp(MsgBody msgBody) {
		msgid = msgBody.getMsgid();
		date = msgBody.getDate();
		type = msgBody.getType();
		receiverId = msgBody.getRec();
		// A new entry starts with status "0" and no send attempts.
		status = "0";
		counts = 0;
		// The copied columns duplicate fields inside this JSON. getMsgBody builds a fresh MsgBody
		// from it on each call, so changes to a returned object do not reach this row.
		body = JSON.toJSONString(msgBody);
	}

	public MsgBody getMsgBody() {
		return JSON.parseObject(body, MsgBody.class);
	}

	public String getMsgid() {
		return msgid;
	}

	public int getCounts() {
		return counts;
	}

	public String getType() {
		return type;
	}
}
