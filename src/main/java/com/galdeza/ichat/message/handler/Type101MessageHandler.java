/*
 * Handles confirmation that a friend was added. The parser registered for the body's content type
 * decodes the content, and the result is re-read as a Friend through JSON. If that friend is new
 * and is not the signed-in user, a local notice message is stored, the friend is saved, and
 * listeners are told through broadcasts.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.message.parser.MessageParser;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.StringUtils;

/**
 * 添加好友
 *
 */
public class Type101MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {

		Message message = MessageUtil.transform(msgBody);

		MessageParser parser = MessageParserFactory.getFactory()
				.getMessageParser(msgBody.getConTy());
		// Any exception ends handling and is logged, and steps that already ran are kept.
		try {

			// Round-trips the decoded data through its string form so that any JSON-shaped result
			// binds to a Friend bean.
			Friend friend = (Friend) JSON.parseObject(
					parser.decodeContentToDataSet(message)
							.toString(), new TypeReference<Friend>() {
					}.getType());

			// Skips empty ids, friends already in the local table, and the signed-in user's own
			// id, so a repeat of the same message adds nothing.
			if (!StringUtils.isEmpty(friend.keyId)
					&& FriendDBManager.getManager().queryFriendByUserId(
							friend.getKeyId()) == null
					&& friend.keyId != null
					&& !friend.keyId.equals(GaldezaApplication.getInstance()
							.getCurrentUser().keyId)) {

				// Builds a local notice with status "0" addressed to the new friend. Its create
				// time reuses the incoming time when one is present; otherwise it is the current
				// epoch milliseconds as a string.
				Message msg = new Message();
				msg.setStatus("0");
				msg.setKeyId(StringUtils.getUUID());
				msg.setUserId(friend.getKeyId());
				msg.setMsgType("0");
				msg.setType("0");
				msg.setCreateTime(StringUtils.isNotEmpty(message.getCreateTime()) ? message
						.getCreateTime() : String.valueOf(System
						.currentTimeMillis()));
				msg.setContent("你已添加" + friend.getName() + "为好友，现在可以开始聊天了");
				MessageDBManager.getManager().saveMessage(msg);

				FriendDBManager.getManager().saveFriend(friend);

				// The broadcasts fire only after both saves have returned, so receivers that
				// reload will find the new friend.
				BroadcastUtil.sendContactChanged(context);
				BroadcastUtil.sendFriendAdd(context, friend);
				Bundle mBundle = new Bundle();
				mBundle.putString("friendid", friend.keyId);
				BroadcastReceiverUtils.sendBroadcastReceiver(context,
						"com.galdeza.ichat.Agree2request", mBundle);
				// The same bundle goes out under a second action so that receivers registered for
				// either action get it.
				BroadcastReceiverUtils.sendBroadcastReceiver(context,
						"com.galdeza.ichat.Agree2request_1", mBundle);
			}
		} catch (Exception e) {
			Log.e("Type101MessageHandler", "Failed to handle add-friend message", e);
		}

	}

}
