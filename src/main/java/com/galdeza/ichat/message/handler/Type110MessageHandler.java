/*
 * Handles a friend profile update. handle parses the JSON content on the calling thread and passes
 * it to an AsyncTask. The task's background step updates the stored friend and removes the old
 * cached icon file. Its completion step, on the main thread, broadcasts that contacts changed.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;

/**
 * 更新好友
 * 
 *
 */
public class Type110MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {
		Message message = MessageUtil.transform(msgBody);

		JSONObject jsonObjcet = JSONObject.parseObject(message.getContent());

		new Msg110AsyncTask(context, jsonObjcet).execute();

	}

	class Msg110AsyncTask extends AsyncTask<Void, Integer, Integer> {

		JSONObject jsonObjcet;

		Context context;

		public Msg110AsyncTask(Context context, JSONObject jsonObjcet) {
			this.jsonObjcet = jsonObjcet;
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// An update needs both friendId and icon. The name is read without a check and becomes
			// null when it is absent.
			if (jsonObjcet.containsKey("friendId")
					&& jsonObjcet.containsKey("icon")) {

				String username = jsonObjcet.getString("friendId");

				String icon = jsonObjcet.getString("icon");

				String name = jsonObjcet.getString("name");

				Friend friend = FriendDBManager.getManager()
						.queryFriendByUserId(username);

				// Only friends already stored with a non-empty icon are updated; others are left
				// untouched, yet the broadcast still fires.
				if (friend != null
						&& StringUtils.isNotEmpty(friend.getIcon())) {
					// The cache path is derived from the old icon value, so the file has to be
					// deleted before setIcon replaces that value; afterwards it could no longer be
					// located.
					File file = new File(
							Constant.BuildIconUrl.getCacheIconPath(friend
									.getIcon()));
					if (file.exists()) {
						file.delete();
					}
					friend.setIcon(icon);
					friend.setName(name);
					FriendDBManager.getManager().update(friend);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs after every background pass, whether or not a friend was changed.
			BroadcastUtil.sendContactChanged(context);
		}
	}

}
