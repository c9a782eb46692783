/*
 * Handles an update to a silver-gift sell application by reading the nested
 * "silverGiftSellApplication" object from the JSON content. For status 1 or 3 it starts a
 * MyGiftRequest, then replaces the stored user profile with the "account" object.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.bean.SilverGiftSellApplication;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.MyGiftRequest;
import com.galdeza.ichat.util.MessageUtil;

/**
 * 银币礼物申请提现
 */
public class Type112MessageHandler implements CustomMessageHandler
{

	@Override
	public void handle(Context context, MsgBody msgBody)
	{
		Message message = MessageUtil.transform(msgBody);
		JSONObject json = JSON.parseObject(message.content);
		String dataString = json.getJSONObject("silverGiftSellApplication").toString();
		SilverGiftSellApplication ice = JSON.parseObject(dataString, SilverGiftSellApplication.class);
		// Any other status, such as 2, leaves local data untouched.
		if (ice.getApplicationStatus() == 1 || ice.getApplicationStatus() == 3)
		{
			// An exception in the request or the account parse is printed and swallowed, which
			// skips the profile update. Parsing above this point is not caught.
			try
			{
				new MyGiftRequest().execute();
				
				dataString = json.getJSONObject("account").toString();
				User user = JSON.parseObject(dataString, User.class);
				UserDBManager.getManager().modifyProfile(user);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
