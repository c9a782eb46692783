/*
 * Plays the bundled online sound for the incoming message, then parses its content to read the
 * sourceAccount value. That value is held only in a local variable, and no other state changes.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.util.MessageUtil;

public class Type901MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {

		Message message = MessageUtil.transform(msgBody);
		
		// The sound starts before the content is parsed, so it plays even when the JSON is
		// malformed.
		GlobalMediaPlayer.getPlayer().start(R.raw.online);
		
		JSONObject jsonObject = JSON.parseObject(message.getContent());
		String fromId = jsonObject.getString("sourceAccount");

	}

}
