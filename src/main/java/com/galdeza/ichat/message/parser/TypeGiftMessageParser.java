/*
 * Renders gift notices and opens the sender's detail screen on tap. decodeContentToString builds
 * the sentence from "senderName" and "num". It adds the gift name when "giftId" matches a record
 * in the local gift database, then appends any "leaveMsg". displayInItemView loads the icon from
 * "giftIcon", sets fixed titles, and attaches the listener to the whole message layout. Encoding
 * does nothing.
 */
package com.galdeza.ichat.message.parser;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Gift;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.db.GiftDBManager;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;

public class TypeGiftMessageParser extends MessageParser {
	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		StringBuffer sb = new StringBuffer();
		sb.append(json.getString("senderName"))
				.append("赠送您")
				.append(json.getString("num")).append("件礼物");

		// The gift name is added only when "giftId" is present, non-empty and found by
		// GiftDBManager; for example, senderName "A", num "3", no giftId and empty leaveMsg give
		// "A赠送您3件礼物".
		if (json.containsKey("giftId")) {
			String giftId = json.getString("giftId");
			if (StringUtils.isNotEmpty(giftId)) {
				Gift gift = GiftDBManager.getManager().queryById(giftId);
				if (gift != null) {
					sb.append("("+gift.getName()+")");
				}
			}
		}

		// An absent or empty leave message adds nothing, so the sentence ends at the gift count or
		// name.
		if (StringUtils.isNotEmpty(json.getString("leaveMsg"))) {
			sb.append("，并留言："+json.getString("leaveMsg"));
		}

		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
	}

	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			final BaseMessage message) {

		// Parsed once and captured by the listener, so a tap uses the "senderId" of the message
		// bound at this time.
		final JSONObject json = JSON.parseObject(message.getContent());
		holder.name.setText("礼物");
		holder.textMsgType.setText("礼物");
		holder.headImageView.load(
				Constant.BuildIconUrl.getIconUrl(json.getString("giftIcon")),
				R.drawable.ic_default_gift);

		holder.content.setText(decodeContentToString(message));
		// The listener sits on msgLayout rather than on content, so the whole row is tappable.
		holder.msgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The sender id is passed as the "friendId" extra that UserDetailActivity
				// receives.
				intent.putExtra("friendId", json.getString("senderId"));
				intent.setClass(holder.msgLayout.getContext(),
						UserDetailActivity.class);
				holder.msgLayout.getContext().startActivity(intent);
			}
		});

	}

}
