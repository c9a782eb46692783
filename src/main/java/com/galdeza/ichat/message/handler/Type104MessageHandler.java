/*
 * Handles removal of a group. The groupId is read from the JSON content, the group row is deleted,
 * and every stored message whose sender id equals that group id is removed. No broadcast is sent.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.util.MessageUtil;

/**
 * 删除群 clear
 * 
 */
public class Type104MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {

		Message message = MessageUtil.transform(msgBody);

		String groupId = JSON.parseObject(message.content).getString("groupId");
		GroupDBManager.getManager().deleteGroup(groupId);
		MessageDBManager.getManager().deleteBySenderId(groupId);
	}

}
