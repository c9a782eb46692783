/*
 * Handles notices that a member left a group. decodeContentToDataSet reads "userId" and "groupId"
 * into a GroupMember, and displayInItemView uses that group id to pick the icon.
 * decodeContentToString builds the sentence from "userName" and "groupName". Encoding does
 * nothing.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.HashMap;

/**
 * 群中的一个成员退出
 * 
 * 
 * 
 *
 */
public class Type109MessageParser extends MessageParser {

	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json=JSON.parseObject(msg.getContent());
		StringBuffer sb=new StringBuffer();
		// If "userName" or "groupName" is absent, the text "null" is appended in its place.
		sb.append(json.getString("userName")).append("已经退出群")
				.append("(").append(json.getString("groupName")).append(")");
		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
		
	}
	
	@Override
	public GroupMember decodeContentToDataSet(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		GroupMember member=new GroupMember();
		member.setUserId(json.getString("userId"));
		member.setGroupId(json.getString("groupId"));
		return member;
	}

	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			BaseMessage msg) {

		GroupMember groupMember = decodeContentToDataSet(msg);
		// The default group head is set as the background first, and the same drawable is passed
		// to load as its fallback for the group icon.
		holder.headImageView.setBackgroundResource(R.drawable.grouphead_normal);

		holder.headImageView.load(
				Constant.BuildIconUrl.getGroupIconUrlByID(groupMember.getGroupId()),
				R.drawable.grouphead_normal);
		
		// Only the icon and content are set; the name view is not written by this parser.
		holder.content.setText(decodeContentToString(msg));

	}
	
}
