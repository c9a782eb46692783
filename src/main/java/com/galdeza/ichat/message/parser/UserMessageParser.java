/*
 * Handles messages from an individual friend. The sender is looked up in the local friend database
 * by the message's userId, the row shows the raw content with the system icon, and the preview
 * text comes from MessageParserFactory.
 */
package com.galdeza.ichat.message.parser;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.db.FriendDBManager;

import java.util.HashMap;

/**
 * 好友消息
 */
public class UserMessageParser extends MessageParser {

	@Override
	public MessageItemSource decodeMessageSource(BaseMessage msg) {
		Friend user = FriendDBManager.getManager().queryFriendByUserId(
				msg.getUserId());
		return user;
	}

	@Override
	public HashMap<String, Object> decodeContentToDataSet(BaseMessage msg) {
		// No key/value form of a friend message is built; callers get null here.
		return null;
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
		holder.content.setText(message.getContent());
		holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {

	}

	@Override
	public String decodeContentToString(BaseMessage message) {
		return MessageParserFactory.getPreviewText(message);
	}

}
