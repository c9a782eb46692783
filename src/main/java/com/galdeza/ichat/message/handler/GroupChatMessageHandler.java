/*
 * Reads the group id from a group chat message body and returns early when it is empty. No further
 * action follows in either case.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.util.StringUtils;

public class GroupChatMessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody message) {

		String gId = (String) message.get("gId");

		if (StringUtils.isEmpty(gId))
			return;

	}

}
