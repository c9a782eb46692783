/*
 * Builds on Type103 for notices that a user agreed to join a group, but overrides all four
 * methods, so none of the parent's logic runs. Encoding takes the user from "user" and the group
 * id, name and icon as separate map entries converted with toString. Decoding reads "groupId" and
 * "userId" into a GroupMember. Display reads "groupId" straight from the content for the icon and
 * then sets the sentence built from "userName" and "groupName".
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
import com.galdeza.ichat.bean.User;

import java.util.HashMap;

/**
 * 
 * 用户同意加入群
 * 
 * 
 */
public class Type106MessageParser extends Type103MessageParser {


	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		StringBuffer sb = new StringBuffer();
		// Absent "userName" or "groupName" keys each append the text "null".
		sb.append(json.getString("userName")).append("已经同意您加入群(")
				.append(json.getString("groupName")).append(")");
		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
		HashMap<String, String> contentData = new HashMap<String, String>();
		contentData.put("targetUserAccount",
				((User) inputData.get("user")).account);
		contentData.put("targetUserName", ((User) inputData.get("user")).name);
		// toString on an absent entry throws NullPointerException, so callers must supply
		// "targetGroupId", "targetGroupName" and "targetGroupIcon" as well as "user" and
		// "message".
		contentData.put("targetGroupId", inputData.get("targetGroupId").toString());
		contentData.put("targetGroupName",
				inputData.get("targetGroupName").toString());
		contentData.put("targetGroupIcon", inputData.get("targetGroupIcon").toString());
		((Message) inputData.get("message")).content = JSON
				.toJSONString(contentData);
	}

	@Override
	public GroupMember decodeContentToDataSet(BaseMessage msg) {
		GroupMember member = new GroupMember();
		JSONObject json = JSON.parseObject(msg.getContent());
		// The member key is the current time in milliseconds, so decoding the same message twice
		// yields two different keys, and two decodes within one millisecond share one.
		member.setKeyId(String.valueOf(System.currentTimeMillis()));
		member.setGroupId(json.getString("groupId"));
		member.setUserId(json.getString("userId"));

		return member;

	}

	/**
	 * This override keeps Type103's Group cast from being applied to the GroupMember decoded here.
	 * The icon is looked up from the "groupId" key.
	 */
	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			BaseMessage message) {
		JSONObject json = JSON.parseObject(message.getContent());
		holder.headImageView.load(
				Constant.BuildIconUrl.getGroupIconUrlByID(json
						.getString("groupId")), R.drawable.grouphead_normal);
		holder.content.setText(decodeContentToString(message));
	}
}
