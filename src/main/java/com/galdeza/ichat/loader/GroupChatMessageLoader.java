package com.galdeza.ichat.loader;

import android.content.Context;

import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.db.GroupMessageDBManager;

import java.util.List;

/**
 * Loads one page of a group's messages (page 1 = the newest) and marks the group's messages read.
 */
public class GroupChatMessageLoader extends BaseDataLoader<List<GroupChatBean>> {

	private int currentPage = 1;

	private String groupId;

	public GroupChatMessageLoader(Context context, String groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	public List<GroupChatBean> loadInBackground() {
		List<GroupChatBean> list = GroupMessageDBManager.getManager().queryChatMessage(groupId, currentPage);
		GroupMessageDBManager.getManager().readByGroupId(groupId);
		return list;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
