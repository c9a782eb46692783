package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Message;

import java.util.HashMap;

/**
 * 
 *群解散
 * 
 * 
 */
public class Type104MessageParser extends MessageParser {

	/**
	 * Reads "groupName". If that key is absent, the text "null" is appended.
	 */
	@Override
	public String decodeContentToString(Message msg) {
		JSONObject json = JSON.parseObject(msg.content);
		StringBuffer sb = new StringBuffer();
		sb.append("群").append("(").append(json.getString("groupName")).append(")").append("已被群主解散");
		return sb.toString();
	}

	/**
	 * Left empty. Content for this type is only decoded here.
	 */
	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
		
	}

	/**
	 * Only keyId and name are filled, from "groupId" and "groupName".
	 */
	@Override
	public Group decodeContentToDataSet(Message msg) {
		Group targetGroup = new Group();
		JSONObject json = JSON.parseObject(msg.content);
		targetGroup.keyId = json.getString("groupId");
		targetGroup.name = json.getString("groupName");
		return targetGroup;

	}

	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			Message message) {

		Group group = decodeContentToDataSet(message);
		holder.content.setText(message.content);
		holder.name.setText(group.name);
		// The icon comes from the group id because the decoded Group carries no icon.
		holder.headImageView.load(
				Constant.BuildIconUrl.getGroupIconUrlByID(group.keyId),
				R.drawable.grouphead_normal);
		holder.content.setText(decodeContentToString(message));
		// Holders are reused across rows, and other parsers attach listeners to content. This
		// drops any listener a reused holder still carries.
		holder.content.setOnClickListener(null);
	}

}
