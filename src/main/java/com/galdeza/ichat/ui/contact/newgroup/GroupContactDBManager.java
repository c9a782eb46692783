/*
 * Keeps one stored contact version row per user, found by userId, through a lazily created shared
 * instance.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.Map;

public class GroupContactDBManager extends BaseDBManager<GroupContactVersion>{

	static GroupContactDBManager manager;

	private GroupContactDBManager() {
		super(GroupContactVersion.class);
	}

	public static GroupContactDBManager getManager() {
		if (manager == null) {
			manager = new GroupContactDBManager();
		}
		return manager;
	}
	
	public void saveGroupVersion(GroupContactVersion contactVersion,String userId){
		// The lookup by userId only decides between update and insert; the row written is always
		// the one passed in.
		GroupContactVersion version = this.queryByUserId(userId);
		if(version != null){
			this.mBeanDao.update(contactVersion);
		}else {
			this.mBeanDao.insert(contactVersion);
		}
	}

	public GroupContactVersion queryByUserId(String userId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		return this.mBeanDao.getbywhere(map);
	}
	
	
}
