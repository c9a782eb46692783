/*
 * Renders the result of a gold withdrawal application read from the nested
 * "goldWithdrawApplication" object, and opens RecordGBActivity on tap without extras.
 * displayInItemView stores the row's Context in a field that the click listener reads when tapped.
 * decodeContentToString appends the application number and the wording for its status to a fixed
 * prefix.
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

public class Type114MessageParser  extends MessageParser {
	/**
	 * Set on every bind and read inside the click listener.
	 */
	private Context context;

	
	@Override
	public String decodeContentToString(BaseMessage msg) {
		JSONObject json = JSON.parseObject(msg.getContent());
		StringBuffer sb = new StringBuffer();
		sb.append("您的金币兑现申请，单号：");
		
		try {
			// A missing object or a null bean throws NullPointerException inside the try; it is
			// swallowed, and the text stays at the prefix.
			String dataString=json.getJSONObject("goldWithdrawApplication").toString();
			GoldWithdrawApplication app=JSON.parseObject(dataString, GoldWithdrawApplication.class);
			sb.append(app.getApplicationNo());
			// Only statuses 2, 1 and 3 produce a sentence; for example, status 5 returns "" so the
			// row text is empty.
			if (app.getApplicationStatus()==2) {	//通过
				sb.append("已通过审核。");
			}else if(app.getApplicationStatus()==1){	//不通过
				sb.append("审核不通过。");
			}else if(app.getApplicationStatus()==3){	//撤销
				sb.append("已撤销。");
			}else {
				return "";
			}

		} catch (Exception e) {
			
		}

		return sb.toString();
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, BaseMessage message) {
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
