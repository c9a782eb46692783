/*
 * Handles creating or joining a group. The body is turned into a Message, and the parser
 * registered for its message type decodes the content into a Group, which is saved locally. No
 * broadcast is sent, so views pick up the group only on their own next load.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.message.parser.MessageParser;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.util.MessageUtil;

/**
 * 建群 加入群
 * 
 */
public class Type103MessageHandler implements CustomMessageHandler {

	private String TAG = getClass().getSimpleName();

	@Override
	public void handle(Context context, MsgBody msgBody) {

		Message message = MessageUtil.transform(msgBody);

		// The parser is chosen by the content type (103); the decoded data is a Group.
		MessageParser parser = MessageParserFactory.getFactory()
				.getMessageParser(message.msgType);

		Group group = (Group) parser.decodeContentToDataSet(message);
		// A failed parser lookup or decode is not caught here, so the exception propagates to the
		// caller.
		GroupDBManager.getManager().saveGroup(group);
	}

}
