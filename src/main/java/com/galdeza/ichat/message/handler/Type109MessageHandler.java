/*
 * Handles a member-removal message by parsing the Message content as JSON. The "groupId" and
 * "userId" fields together pick the member that GroupMemberDBManager deletes.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.util.MessageUtil;

/**
 * 删除群成员
 */
public class Type109MessageHandler implements CustomMessageHandler
{

	@Override
	public void handle(Context context, MsgBody msgBody)
	{
		Message message = MessageUtil.transform(msgBody);
		JSONObject json = JSON.parseObject(message.content);
		GroupMemberDBManager.getManager().delete(json.getString("groupId"),json.getString("userId"));
	}
}
