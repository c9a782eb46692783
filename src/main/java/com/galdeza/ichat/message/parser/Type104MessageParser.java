/*
 * Handles notices that a group was dissolved by its owner; the content carries "groupId" and
 * "groupName". decodeContentToDataSet fills a Group with only that key and name. The row shows the
 * name, loads the icon by group id, since no icon field is read, and ends with the dissolved-group
 * sentence. Encoding leaves its input untouched.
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
 *群解散
 * 
 * 
 */
public class Type104MessageParser extends MessageParser {

	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		StringBuffer sb = new StringBuffer();
		// A missing "groupName" appends the text "null" between the parentheses.
		sb.append("群").append("(").append(json.getString("groupName")).append(")").append("已被群主解散");
		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
		
	}

	@Override
	public Group decodeContentToDataSet(BaseMessage msg) {
		Group targetGroup = new Group();
		JSONObject json = JSON.parseObject(msg.getContent());
		targetGroup.setKeyId(json.getString("groupId"));
		targetGroup.setName(json.getString("groupName"));
		return targetGroup;

	}

	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			BaseMessage message) {

		// Only key and name are set on this Group, which is why the icon below is built from the
		// id rather than from getIcon.
		Group group = decodeContentToDataSet(message);
		holder.content.setText(message.getContent());
		holder.name.setText(group.getName());
		holder.headImageView.load(
				Constant.BuildIconUrl.getGroupIconUrlByID(group.getKeyId()),
				R.drawable.grouphead_normal);
		holder.content.setText(decodeContentToString(message));
		// Removes any click listener left on the content view, so tapping this row's text does
		// nothing; other parsers such as Type112 set one on the same view.
		holder.content.setOnClickListener(null);
	}

}
