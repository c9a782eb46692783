/*
 * Handles a group-deletion message by parsing the Message content as JSON. It then deletes the
 * group named by the "groupId" field through GroupDBManager.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.util.MessageUtil;

/**
 * 删除群
 */
public class Type107MessageHandler implements CustomMessageHandler
{

	@Override
	public void handle(Context context, MsgBody msgBody)
	{
		Message message = MessageUtil.transform(msgBody);
		JSONObject json = JSON.parseObject(message.content);
		GroupDBManager.getManager().deleteGroup(json.getString("groupId"));
	}

}
