/*
 * Turns notices that a group administrator approved the user's join request into a sentence, a
 * Group object and a list row, and builds the outgoing content for them. encodeContentToJson reads
 * a User under "user", a Group under "group" and a Message under "message" from the input map,
 * then writes flattened target* fields as that Message's JSON content. The decode methods read
 * other keys from the content: "name", "keyId", "founderId", "icon" and "memberList".
 * displayInItemView calls decodeContentToDataSet for the row title and icon, then
 * decodeContentToString for the text.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.HashMap;

/**
 * 
 * 群管理员同意用户加入群
 * 
 * 
 */
public class Type103MessageParser extends MessageParser {

	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		// A missing "name" key makes StringBuffer.append(String) add the literal text "null"
		// inside the parentheses.
		StringBuffer sb = new StringBuffer();
		sb.append("群管理员").append("已经同意您加入群(")
				.append(json.getString("name")).append(")");
		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
		HashMap<String, String> contentData = new HashMap<String, String>();
		// Every value here comes from a cast map entry, so a missing "user" or "group" entry
		// throws NullPointerException and a value of another type throws ClassCastException before
		// any content is written.
		contentData.put("targetUserAccount",
				((User) inputData.get("user")).account);
		contentData.put("targetUserName", ((User) inputData.get("user")).name);
		contentData.put("targetGroupId", ((Group) inputData.get("group")).getKeyId());
		contentData.put("targetGroupName",
				((Group) inputData.get("group")).getName());
		contentData.put("targetGroupFounder",
				((Group) inputData.get("group")).getGroupleaderId());
		contentData.put("targetGroupIcon", ((Group) inputData.get("group")).getIcon());
		((Message) inputData.get("message")).content = JSON
				.toJSONString(contentData);
	}

	@Override
	public MessageItemSource decodeContentToDataSet(BaseMessage msg) {
		Group targetGroup = new Group();
		JSONObject json = JSON.parseObject(msg.getContent());
		targetGroup.setKeyId(json.getString("keyId"));
		targetGroup.setName(json.getString("name"));
		targetGroup.setGroupleaderId(json.getString("founderId"));
		targetGroup.setIcon(json.getString("icon"));

		JSONArray.parseArray(json.getString("memberList"));

		// Maps each element of the "memberList" array onto a GroupMember bean, so the returned
		// Group carries its member list along with key, name, founder and icon.
		targetGroup.setMembers(JSONArray.parseArray(
				json.getString("memberList"), GroupMember.class));

		return targetGroup;

	}

	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			BaseMessage message) {

		// The cast holds only because this class's decodeContentToDataSet builds a Group; a
		// subclass whose decode returns another type has to replace this method as well.
		Group group = (Group) decodeContentToDataSet(message);

		// The raw JSON set here is overwritten by the formatted sentence at the end of this
		// method, so the row finally shows the sentence.
		holder.content.setText(message.getContent());
		holder.name.setText(group.getName());
		holder.headImageView.load(
				Constant.BuildIconUrl.getIconUrl(group.getIcon()),
				R.drawable.grouphead_normal);
		holder.content.setText(decodeContentToString(message));
	}

}
