/*
 * Loads the media messages for one conversation from the database manager chosen by the flags,
 * then sorts them with ChatRecordTimeAscComparator.
 */
package com.galdeza.ichat.loader;

import android.content.Context;

import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.comparator.ChatRecordTimeAscComparator;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 与一个好友、陌生人或群的图片和视频消息，按时间先后排列。
 */
public class ChatImageLoader extends BaseDataLoader<List<BaseMessage>> {

	private String friendId;
	private boolean isStranger;
	private boolean isGroup;

	public ChatImageLoader(Context context, String friendId, boolean isStranger, boolean isGroup) {
		super(context);
		this.friendId = friendId;
		this.isStranger = isStranger;
		this.isGroup = isGroup;
	}

	@Override
	public List<BaseMessage> loadInBackground() {
		// A fresh list, so the sort reorders only this result and not the lists the managers
		// return.
		List<BaseMessage> list = new ArrayList<BaseMessage>();
		// isGroup is checked first, so a group flag wins even if isStranger is also set.
		if (isGroup) {
			list.addAll(GroupMessageDBManager.getManager().queryImageMessage(friendId));
		} else if (isStranger) {
			list.addAll(StrangerMessageDBManager.getManager().queryImageMessage(friendId));
		} else {
			list.addAll(MessageDBManager.getManager().queryImageMessage(friendId));
		}
		Collections.sort(list, new ChatRecordTimeAscComparator());
		return list;
	}
}
