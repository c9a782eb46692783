/*
 * Reuses the one-to-one chat screen for a group conversation. The parent's onCreate builds the
 * screen first. This subclass then switches the message type, puts itself in the application cache
 * under the group-chat key, swaps the header icon and hides the gift icon. Incoming messages are
 * filtered down to this group before they are shown.
 */
package com.galdeza.ichat.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.util.MessageUtil;

public class GroupChatActivity extends FriendChatActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate, so anything the parent's onCreate reads from messageType
		// still sees the parent's value.
		messageType = "2";
		GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.GROUPCHAT, this);
		((ImageButton) findViewById(R.id.TOP_RIGHT_IMAGEBUTTON))
				.setImageResource(R.drawable.skin_header_icon_group);
		smallGiftIcon.setVisibility(View.GONE);
		setGroup();
	}

	@Override
	public void onMessageReceived(MsgBody message) {
		// Group messages carry the group's id as senderId, so othersId here is a group id. The new
		// row is appended, scrolled into view and marked status "1".
		Message msg = MessageUtil.transform(message);
		// Only show type "3" messages that belong to this group
		if ("3".equals(msg.type) && msg.senderId.equals(othersId)) {
			list.add(msg);
			adapter.notifyDataSetChanged();
			chatListView.setSelection(chatListView.getCount() - 1);
			MessageDBManager.getManager().updateStatus(msg.keyId, "1");
		}
	}

	@Override
	public Object getOthers() {
		return GroupDBManager.getManager().queryGroup(othersId);
	}
}
