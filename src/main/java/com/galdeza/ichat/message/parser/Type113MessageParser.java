/*
 * Renders the result of a gold gift exchange application, read from the nested
 * "goldGiftSellApplication" object, and opens RecordGiftActivity on tap. displayInItemView writes
 * the row's Context into a field that the click listener reads later. decodeContentToString builds
 * a prefix, then appends the application number and status wording.
 */
package com.galdeza.ichat.message.parser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.GoldGiftSellApplication;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGiftActivity;

import java.util.HashMap;

public class Type113MessageParser extends MessageParser {

	private Context context;

	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		StringBuffer sb = new StringBuffer();
		sb.append("您的金币礼物兑换申请，单号：");

		try {
			// A missing nested object throws NullPointerException, which is caught below, so the
			// text stops at the prefix.
			String dataString = json.getJSONObject("goldGiftSellApplication")
					.toString();
			GoldGiftSellApplication app = JSON.parseObject(dataString,
					GoldGiftSellApplication.class);
			// There is no null check on the bean; a null result throws here, is caught, and leaves
			// only the prefix.
			sb.append(app.getApplicationNo());
			// Status 2 means approved, 1 rejected and 3 withdrawn; any other status returns an
			// empty string.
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

		} catch (Exception e) {
		}

		return sb.toString();
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
		context = holder.content.getContext();
		holder.name.setText("金币礼物兑现申请");
		holder.textMsgType.setText("金币兑现礼物申请");
		holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
		holder.content.setText(decodeContentToString(message));
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RecordGiftActivity.class);
				// Passes the application kind to the shared record screen, alongside Type112's
				// "SilverGiftSellApplication".
				intent.putExtra("type", "GoldGiftSellApplication");
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
	}
}
