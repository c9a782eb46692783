/*
 * Formats messages from the 微佰聚团队 sender for the system-message list. The row shows only the
 * content, prefixed with the team label, and hides the request, name, result and button views. The
 * preview text uses a title/content pair from JSON content when both are present. Nothing is
 * encoded for sending, and the item source is a GaldezaTeamMsg built from the message type.
 */
package com.galdeza.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.GaldezaTeamMsg;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.HashMap;

/**
 * 微佰聚团队
 */
public class GaldezaTeamMessageParser extends MessageParser {
	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
		holder.content.setText("微佰聚团队："+message.getContent());
		holder.content.setVisibility(View.VISIBLE);
		holder.requestMsg.setVisibility(View.GONE);
		holder.name.setVisibility(View.GONE);

		holder.result_show.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);

		holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
		holder.textMsgType.setText("微佰聚团队");
		holder.textMsgType.setVisibility(View.VISIBLE);
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {

	}

	@Override
	public String decodeContentToString(BaseMessage message) {
		try {
			// Content that is not JSON throws and is swallowed, so it falls through to the
			// prefixed raw text below; content like {"title":"公告","content":"升级"} yields 公告：升级.
			JSONObject json = JSONObject.parseObject(message.getContent());
			if(json.containsKey("title") && json.containsKey("content"))
				return json.getString("title") + "："+ json.getString("content");
		} catch (Exception e) {
			
		}
		return "微佰聚团队："+message.getContent();
	}

	@Override
	public MessageItemSource decodeMessageSource(BaseMessage message) {
		return new GaldezaTeamMsg(message.getType());
	}
}
