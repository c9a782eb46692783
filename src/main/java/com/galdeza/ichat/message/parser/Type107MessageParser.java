/*
 * Handles notices that an administrator removed the user from a group. encodeContentToJson copies
 * "groupId", "groupName" and "groupIcon" from the input map into the content of the Message under
 * "message", and decodeContentToDataSet reads those same three keys back into a Group.
 * displayInItemView decodes the group for the title, loads the icon by group id and finishes with
 * the sentence from decodeContentToString.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.HashMap;

/**
 * 
 * 管理员将成员请出群聊
 * 
 *
 */

public class Type107MessageParser extends MessageParser {

	@Override
	public String decodeContentToString(BaseMessage msg) {
		// A null message, or any exception while parsing or building the sentence, yields an empty
		// string instead of propagating to the adapter.
		if (msg != null) {
			try {
				JSONObject json = JSON.parseObject(msg.getContent());
				StringBuffer sb = new StringBuffer();
				sb.append("你已经被管理员请出群").append("(")
						.append(json.getString("groupName")).append(")");
				return sb.toString();
			} catch (Exception e) {
			}
		}
		return "";
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
		HashMap<String, String> contentData = new HashMap<String, String>();
		// Each toString throws NullPointerException if its entry is missing, before the message
		// content is assigned.
		contentData.put("groupId", inputData.get("groupId").toString());
		contentData.put("groupName",
				inputData.get("groupName").toString());
		contentData.put("groupIcon", inputData.get("groupIcon").toString());
		((Message) inputData.get("message")).content = JSON
				.toJSONString(contentData);
	}

	@Override
	public Group decodeContentToDataSet(BaseMessage msg) {
		Group targetGroup = new Group();
		JSONObject json = JSON.parseObject(msg.getContent());
		targetGroup.setKeyId(json.getString("groupId"));
		targetGroup.setName(json.getString("groupName"));
		targetGroup.setIcon(json.getString("groupIcon"));
		return targetGroup;

	}

	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			BaseMessage message) {

		// This decode has no try block, so malformed content throws here even though
		// decodeContentToString would have returned "" for it.
		Group group = decodeContentToDataSet(message);

		holder.content.setText(message.getContent());
		holder.name.setText(group.getName());
		holder.headImageView.load(
				Constant.BuildIconUrl.getGroupIconUrlByID(group.getKeyId()),
				R.drawable.grouphead_normal);
		holder.content.setText(decodeContentToString(message));
	}

}
