/*
 * Searches one group's stored chat messages for the text given to setQueryContent, with the query
 * running in the loader's background load. The group is fixed at construction, while the query
 * text can change between loads.
 */
package com.galdeza.ichat.loader;

import android.content.Context;

import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageSearchLoader extends
		BaseDataLoader<List<GroupChatBean>> {

	private String queryContent;

	private String groupId;

	public GroupMessageSearchLoader(Context context, String groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	public List<GroupChatBean> loadInBackground() {
		// Empty query text returns a fresh empty list without touching the database.
		return StringUtils.isEmpty(queryContent) ? new ArrayList<GroupChatBean>()
				: GroupMessageDBManager.getManager().queryMessageSearch(groupId,
						queryContent);

	}

	public void setQueryContent(String queryContent) {
		this.queryContent = queryContent;
	}

}
