/*
 * Holds one frame of the chat protocol as plain fields with getters and setters, plus a parameter
 * map created on first put. toString renders the whole object as JSON with fastjson.
 */
package com.galdeza.ichat.cim.nio.constant;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天协议的消息体：客户端与服务器之间往来的一帧（JSON）。
 * key 命令字，type 收信人类型，oper 0 推送 / 1 响应，sen 发送者，rec 接收者，code 返回码，
 * conTy 内容类型，msg 内容，msgid 消息id，date 服务器时间，data 其它参数。
 */
public class MsgBody implements Serializable {
	/**
	 * MsgBody is Serializable because CIMConnectorManager puts it into Intent extras.
	 */
	private static final long serialVersionUID = 1L;

	private String key;
	private String type;
	/**
	 * An int, so a frame that never sets it reads 0, and that is also the value a new heartbeat
	 * frame carries.
	 */
	private int oper;
	private String sen;
	private String rec;
	private String code;
	private String conTy;
	private String msg;
	private String msgid;
	private String date;
	/**
	 * Null until put or setData is called; get returns null in that case.
	 */
	private Map<String, Object> data;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getOper() {
		return oper;
	}

	public void setOper(int oper) {
		this.oper = oper;
	}

	public String getSen() {
		return sen;
	}

	public void setSen(String sen) {
		this.sen = sen;
	}

	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getConTy() {
		return conTy;
	}

	public void setConTy(String conTy) {
		this.conTy = conTy;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/** 放入一个参数（data 为空时新建） */
	public void put(String name, Object value) {
		// Example: on a new body, put("a", 1) creates the map, and get("a") then returns 1.
		if (data == null)
			data = new HashMap<String, Object>();
		data.put(name, value);
	}

	/** 取一个参数，没有 data 时为 null */
	public Object get(String name) {
		return data == null ? null : data.get(name);
	}

	@Override
	public String toString() {
		// Uses fastjson's default serialization of the getters.
		return JSON.toJSONString(this);
	}
}
