package com.galdeza.ichat.loader;

import android.content.Context;

import com.galdeza.ichat.bean.RencentContact;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the local friends (type 0) by name or remark, then the groups (type 2) whose members
 * match, friends first. Call setSearchStr before each load.
 */
public class ContactSearchLoader extends BaseDataLoader<List<RencentContact>> {

	private String searchStr;

	public ContactSearchLoader(Context context) {
		super(context);
	}

	@Override
	public List<RencentContact> loadInBackground() {
		List<RencentContact> data = new ArrayList<RencentContact>();
		if (StringUtils.isEmpty(searchStr)) {
			return data;
		}
		data.addAll(FriendDBManager.getManager().queryFriendBySearch(searchStr));
		data.addAll(GroupMemberDBManager.getManager().queryGroupMemberBySearch(searchStr));
		return data;
	}

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}
}
