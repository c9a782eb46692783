/*
 * Renders system messages about the result of a silver gift exchange application and opens the
 * gift record screen on tap. displayInItemView stores the row's Context in a field, and the click
 * listener later reads it, so the field holds the Context of the most recently bound row.
 * decodeContentToString reads the nested "silverGiftSellApplication" object, maps it to a bean,
 * and appends its number and the wording for its status. Encoding does nothing.
 */
package com.galdeza.ichat.message.parser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.bean.SilverGiftSellApplication;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGiftActivity;

import java.util.HashMap;

public class Type112MessageParser extends MessageParser {
	/**
	 * Written on every bind and read inside the click listener when the row is tapped.
	 */
	private Context context;

	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		StringBuffer sb = new StringBuffer();
		sb.append("您的银币礼物兑换申请，单号：");

		try {
			// A missing nested object makes toString throw NullPointerException; it is caught
			// below, so the result is just the prefix ending at the order-number label.
			String dataString = json.getJSONObject(
					"silverGiftSellApplication").toString();
			SilverGiftSellApplication app = JSON.parseObject(dataString,
					SilverGiftSellApplication.class);
			// A null bean also leaves only the prefix.
			if (app != null) {
				sb.append(app.getApplicationNo());
				// Status 2 appends the approved wording, 1 the rejected wording and 3 the
				// withdrawn wording; any other value, for example 0, returns "" rather than the
				// prefix.
				if (app.getApplicationStatus() == 2) {
					// 通过
					sb.append("已通过审核。");
				} else if (app.getApplicationStatus() == 1) {
					// 不通过
					sb.append("审核不通过。");
				} else if (app.getApplicationStatus() == 3) {
					// 撤销
					sb.append("已撤销。");
				} else {
					return "";
				}
			}

		} catch (Exception e) {

		}

		return sb.toString();
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
		context = holder.content.getContext();
		holder.name.setText("银币礼物兑现申请");
		holder.textMsgType.setText("银币兑现礼物申请");
		holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
		holder.content.setText(decodeContentToString(message));
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RecordGiftActivity.class);
				intent.putExtra("type", "SilverGiftSellApplication");
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {

	}

}
