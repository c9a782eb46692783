/*
 * Turns a points-goods review notice into one sentence naming the goods, the order number and the
 * review or delivery state, and shows it in a system-message row with a fixed title and the system
 * icon.
 */
package com.galdeza.ichat.message.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.HashMap;

/**
 * 积分商品审核 -系统消息type=116 
 */
public class Type116MessageParser extends MessageParser {

	private Context context;

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
	}

	@Override
	public String decodeContentToString(BaseMessage msg) {
		StringBuffer sb = new StringBuffer();
		// A parse failure is swallowed, and whatever was appended so far is returned, which may be
		// empty.
		try {
			JSONObject json = JSON.parseObject(msg.getContent());
			sb.append("您申请的\"");
			if (json.containsKey("wbjIntegralGoodDetail")) {
				JSONObject ob = json.getJSONObject("wbjIntegralGoodDetail");
				if (ob.containsKey("goodsName")) {
					sb.append(ob.getString("goodsName") + "\"");
				}
			}
			sb.append("，订单号：" + json.getString("orderNo"));

			// Delivery wins over review status: deliveryStatus 1 gives 已发货 whatever status is.
			// Otherwise status 0 means rejected, 2 means approved and any other value means
			// pending. getIntValue yields 0 for an absent key, so a missing status reads as
			// rejected; goodsName X, orderNo 123 and status 2 give 您申请的"X"，订单号：123已审核通过。
			int status = json.getIntValue("status");

			if (json.getIntValue("deliveryStatus") == 1) {
				sb.append("已发货");
			} else if (status == 0) {
				sb.append("审核未通过。");
			} else if (status == 2) {
				sb.append("已审核通过。");
			} else {
				sb.append("未审核。");
			}

		} catch (Exception e) {

		}
		return sb.toString();
	}

	@Override
	public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder,
			final BaseMessage message) {
		context = holder.content.getContext();
		holder.name.setText("积分商品兑换审核结果");

		holder.textMsgType.setText("积分商品兑换审核结果");
		holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);// 系统消息
		holder.content.setText(decodeContentToString(message));
	}
}
