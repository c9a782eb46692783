/*
 * Parses the message's JSON content and, when both giftId and num are present, reads each into a
 * local variable. No state is stored and nothing is broadcast, so the message leaves nothing
 * behind.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.util.MessageUtil;

public class Type111MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {
		Message message = MessageUtil.transform(msgBody);

		JSONObject jsonObject = JSON.parseObject(message.getContent());

		if (jsonObject.containsKey("giftId") && jsonObject.containsKey("num")) {

			String giftId = jsonObject.getString("giftId");
			giftId = jsonObject.getString("num");
		}

	}

}
