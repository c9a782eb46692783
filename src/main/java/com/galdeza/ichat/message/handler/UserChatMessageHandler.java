/*
 * Reacts to one-to-one chat messages according to their message type. Type "5" content is checked
 * for gift fields. For type "2" content that has a filePath, the file is fetched from Aliyun OSS
 * on a background thread. Other types pass through without action.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.util.MessageUtil;

public class UserChatMessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody message) {

		Message msg = MessageUtil.transform(message);

		String type = msg.getMsgType();

		if (type.equals("5")) {

			JSONObject jsonObject = JSON.parseObject(msg.content);

			if (jsonObject.containsKey("giftId")
					&& jsonObject.containsKey("num")) {

				String giftId = jsonObject.getString("giftId");
				giftId = jsonObject.getString("num");
			}

		} else if (type.equals("2")) {

			JSONObject jsonObject = JSON.parseObject(msg.content);

			if (jsonObject.containsKey("filePath")) {

				String voiceKey = jsonObject.getString("filePath");

				// The filePath value serves as the key of the object to fetch.
				AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(context)
						.loadFileInThread(voiceKey);
			}

		}

	}

}
