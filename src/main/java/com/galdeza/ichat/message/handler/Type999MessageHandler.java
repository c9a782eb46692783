/*
 * Signs the user out when this message arrives, ignoring the body. doLogout clears the login flags
 * and records the departing user's name, id and icon in system config. It then clears user data
 * and the database, closes the push session, and reopens the welcome screen as a new task.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;
import android.content.Intent;

import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.db.SysConfigDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.WelcomeActivity;

public class Type999MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {

		doLogout(context);
	}

	private void doLogout(Context context) {

		GaldezaApplication.isLogin = false;

		GaldezaApplication.isKickOff = true;

		PreferencesUtils.putBooleanToSPMap(context, "UserLogin", false);

		// The current user must be read before UserDBManager is cleared and the database torn
		// down; afterwards the last-user settings would have nothing to copy from.
		User lastUser = UserDBManager.getManager().getCurrentUser();

		SysConfigDBManager.getManager().saveConfig("lastUser",
				lastUser.getLoginUserName());

		SysConfigDBManager.getManager().saveConfig("lastUserId", lastUser.keyId);

		SysConfigDBManager.getManager().saveConfig("lastUserIcon",
				lastUser.getIcon());

		UserDBManager.getManager().clear();

		GaldezaApplication.onDBDestory();

		CIMConnectorManager.closeSession();

		CIMConnectorManager.setUserAuth(false);

		GaldezaApplication.getInstance().setCurrentUser(null);

		Intent intent = new Intent(context, WelcomeActivity.class);
		// Starting an activity from a context that may not be an activity needs this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
