/*
 * Reports that a gold withdrawal application was paid out, using the same
 * "goldWithdrawApplication" object and bean as Type114. The status is never consulted, so any
 * parsed application gets the paid-out sentence. Tapping the row opens RecordGBActivity through
 * the Context field written by displayInItemView.
 */
package com.galdeza.ichat.message.parser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.GoldWithdrawApplication;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGBActivity;

import java.util.HashMap;

public class Type115MessageParser extends MessageParser {
	private Context context;

	
	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		StringBuffer sb = new StringBuffer();
		sb.append("您的金币兑现申请，单号：");
		
		try {
			// A missing object or null bean throws inside the try and is swallowed, so the text is
			// only the prefix.
			String dataString=json.getJSONObject("goldWithdrawApplication").toString();
			GoldWithdrawApplication app=JSON.parseObject(dataString, GoldWithdrawApplication.class);
			sb.append(app.getApplicationNo());
			// The paid-out wording is appended whatever applicationStatus holds.
			sb.append("已成功打款。");
		} catch (Exception e) {
			
		}

		return sb.toString();
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
		// Kept in a field so the click listener can start the activity from the Context of the
		// last bound row.
		context = holder.content.getContext();
		holder.name.setText("金币兑现申请");
		holder.textMsgType.setText("金币兑现申请");
		holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
		holder.content.setText(decodeContentToString(message));
		holder.content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RecordGBActivity.class);
				context.startActivity(intent);
			}
		});
		
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
		
	}

}
