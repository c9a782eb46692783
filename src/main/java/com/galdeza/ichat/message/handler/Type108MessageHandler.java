/*
 * Handles removal of a friend. The friendId is read from the JSON content, the friend row and all
 * messages sent by that id are deleted, and the incoming message's own record is deleted by its
 * key. A contact-changed broadcast then asks views to reload.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.MessageUtil;

/**
 * 删除好友 clear
 * 
 * 
 */
public class Type108MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {

		Message message = MessageUtil.transform(msgBody);

		String userId = JSON.parseObject(message.content)
				.getString("friendId");
		FriendDBManager.getManager().deleteFriend(userId);
		MessageDBManager.getManager().deleteBySenderId(userId);
		// Removes the record of this notification itself, keyed by the incoming message id.
		MessageDBManager.getManager().deleteMessage(message.keyId);
		BroadcastUtil.sendContactChanged(context);

	}
}
