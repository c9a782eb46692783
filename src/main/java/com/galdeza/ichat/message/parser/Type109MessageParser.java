package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.Message;

import java.util.HashMap;

/**
 * 群中的一个成员退出
 * 
 * 
 * 
 *
 */
public class Type109MessageParser extends MessageParser {

	/**
	 * Reads "userName" and "groupName". Absent keys appear as "null" in the text.
	 */
	@Override
	public String decodeContentToString(Message msg) {
		JSONObject json=JSON.parseObject(msg.content);
		StringBuffer sb=new StringBuffer();
		sb.append(json.getString("userName")).append("已经退出群")
				.append("(").append(json.getString("groupName")).append(")");
		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
		
	}
	
	/**
	 * Only userId, groupId and account are filled.
	 */
	@Override
	public GroupMember decodeContentToDataSet(Message msg) {
		JSONObject json = JSON.parseObject(msg.content);
		GroupMember member=new GroupMember();
		member.userId=json.getString("userId");
		member.groupId=json.getString("groupId");
		member.account=json.getString("account");
		return member;
	}

	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			Message msg) {

		GroupMember groupMember = decodeContentToDataSet(msg);
		holder.headImageView.setBackgroundResource(R.drawable.grouphead_normal);

		// The group icon is resolved from groupId, with the default head as fallback.
		holder.headImageView.load(
				Constant.BuildIconUrl.getGroupIconUrlByID(groupMember.groupId),
				R.drawable.grouphead_normal);
		
		holder.content.setText(decodeContentToString(msg));

	}
	
}
