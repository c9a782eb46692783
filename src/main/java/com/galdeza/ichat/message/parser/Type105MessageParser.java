/*
 * Builds the preview for group invitations from the sourceName and targetGroupName fields of the
 * JSON content, keeping every other behaviour of Type102MessageParser.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.base.BaseMessage;

/**
 * 群聊通知-系统消息type=105。继承Type102MessageParser只是重写解析部分内容，其它沿用
 */
public class Type105MessageParser extends Type102MessageParser{

	@Override
	public String decodeContentToString(BaseMessage msg) {
		com.alibaba.fastjson.JSONObject json = JSON.parseObject(msg.getContent());
		StringBuffer sb = new StringBuffer();
		//"邀请你加入群(企业信息管理群)"
		sb.append(json.getString("sourceName")).append("邀请你加入群(").append(json.getString("targetGroupName")).append(")");
		return sb.toString();
	}
}
