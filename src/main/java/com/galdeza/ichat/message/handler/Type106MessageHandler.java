/*
 * Handles an incoming group-member message. It converts the MsgBody to a Message, picks a parser
 * by msgType, decodes the content into a GroupMember and saves it through GroupMemberDBManager.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.message.parser.MessageParser;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.util.MessageUtil;

/**
 * 保存群成员
 */
public class Type106MessageHandler implements CustomMessageHandler
{

	private String TAG = getClass().getSimpleName();

	@Override
	public void handle(Context context, MsgBody msgBody)
	{
		Message message = MessageUtil.transform(msgBody);
		GroupMember groupMember = new GroupMember();
		MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(message.msgType);
		// The cast requires this msgType's parser to return a GroupMember; any other result throws
		// ClassCastException.
		groupMember = (GroupMember) messageParser.decodeContentToDataSet(message);
		GroupMemberDBManager.getManager().saveMember(groupMember);
	}
}
