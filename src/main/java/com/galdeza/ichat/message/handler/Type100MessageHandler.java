/*
 * Handles a pushed friend request. The body is turned into a Message and its content is parsed as
 * JSON. When the sender's id, icon and name are all present, a Friend is built and announced
 * through three broadcasts. Nothing is stored in the database here.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.MessageUtil;

public class Type100MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {
		
		Message message = MessageUtil.transform(msgBody);

		JSONObject jsonObject = JSONObject.parseObject(message.getContent());

		// All three keys must be present; a partial payload is ignored and no broadcast is sent.
		if (jsonObject.containsKey("userId")
				&& jsonObject.containsKey("userIcon")
				&& jsonObject.containsKey("userName")) {

			Friend friend = new Friend();
			friend.setName(jsonObject.getString("userName"));
			friend.setIcon(jsonObject.getString("userIcon"));
			friend.setKeyId(jsonObject.getString("userId"));
			BroadcastUtil.sendFriendRequest(context, friend);
			BroadcastUtil.sendContactChanged(context);

			// The "friendid" extra carries only the requester's id.
			Bundle mBundle = new Bundle();
			mBundle.putString("friendid", friend.keyId);
			BroadcastReceiverUtils.sendBroadcastReceiver(context,
					"com.galdeza.ichat.Request2addfriends", mBundle);
		}
	}

}
