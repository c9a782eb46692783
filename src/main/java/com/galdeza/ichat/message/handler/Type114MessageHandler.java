/*
 * Handles an update to a gold withdrawal application by reading the nested
 * "goldWithdrawApplication" object from the JSON content. When that object's status is 1 or 3, the
 * "account" object replaces the stored user profile through UserDBManager.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.GoldWithdrawApplication;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.util.MessageUtil;

/**
 * 金币申请提现
 */
public class Type114MessageHandler implements CustomMessageHandler
{

	@Override
	public void handle(Context context, MsgBody msgBody)
	{
		Message message = MessageUtil.transform(msgBody);
		JSONObject json = JSON.parseObject(message.content);
		String dataString = json.getJSONObject("goldWithdrawApplication").toString();
		GoldWithdrawApplication ice = JSON.parseObject(dataString, GoldWithdrawApplication.class);
		int status = json.getIntValue("applicationStatus");
		// No exceptions are caught here, so a parse failure reaches the caller. Any status other
		// than 1 or 3 leaves the stored profile unchanged.
		if (ice.getApplicationStatus() == 1 || ice.getApplicationStatus() == 3)
		{
			dataString = json.getJSONObject("account").toString();
			User user = JSON.parseObject(dataString, User.class);
			UserDBManager.getManager().modifyProfile(user);
		}
		
	}

}
