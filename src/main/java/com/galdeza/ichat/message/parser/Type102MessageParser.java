/*
 * Turns a group-join request system message into display text and fills a system-message list row.
 * It reads sourceName, targetGroupId and targetGroupName from the message's JSON content.
 */
package com.galdeza.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.db.GroupDBManager;

import java.util.HashMap;

/**
 * 入群申请-系统消息type=102：sourceName 请求加入群 targetGroupId。Type105（群邀请）沿用其显示，只改文字。
 */
public class Type102MessageParser extends MessageParser {

	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		Group group = GroupDBManager.getManager().queryGroup(json.getString("targetGroupId"));
		// Prefers the group name stored locally, falling back to the name carried in the message
		// when the group is not in the database.
		String groupName = group != null ? group.getName() : json.getString("targetGroupName");
		return json.getString("sourceName") + "请求加入您的群(" + groupName + ")";
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
		JSONObject json = JSON.parseObject(message.getContent());
		holder.name.setText(json.getString("sourceName"));
		holder.name.setVisibility(View.VISIBLE);
		holder.content.setText(decodeContentToString(message));
		holder.content.setVisibility(View.VISIBLE);
		// Hides the request text, result label and action button, so the row shows only the name,
		// the text and the group avatar.
		holder.requestMsg.setVisibility(View.GONE);
		holder.result_show.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);
		holder.headImageView.load(Constant.BuildIconUrl.getGroupIconUrlByID(json.getString("targetGroupId")),
				R.drawable.grouphead_normal);
	}
}
