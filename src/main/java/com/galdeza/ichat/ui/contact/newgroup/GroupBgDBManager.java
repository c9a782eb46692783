/*
 * Stores group background entries in the local database through the mBeanDao of BaseDBManager,
 * using one lazily created instance. saveGroupList inserts only entries whose status is 1, after
 * resetting them to unselected and non-default and tagging them with the group id. The other
 * methods insert, fetch by key, update, list by groupId, and read the highest stampVer for a
 * group.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBgDBManager extends BaseDBManager<GroupBgInfo> {

	static GroupBgDBManager manager;
	private GroupBgDBManager() {
		super(GroupBgInfo.class);
	}

	public static GroupBgDBManager getManager() {
		if (manager == null) {
			manager = new GroupBgDBManager();
		}
		return manager;
	}
	
	public void saveGroupList(List<GroupBgInfo> list,String groupId) {
	    for (GroupBgInfo bgInfo:list) {
	    	if(bgInfo.getStatus() == 1){
	    		bgInfo.setSelected(0);
	    		bgInfo.setDefaultBg(false);
	    		bgInfo.setGroupId(groupId);
	    		mBeanDao.insert(bgInfo);
	    	}
	    }
	}
	
	public void saveGroupBg(GroupBgInfo group){
		mBeanDao.insert(group);
	}
	
	public GroupBgInfo queryById(String keyId){
		return mBeanDao.get(keyId);
	}
	
	public void Update(GroupBgInfo group){
		mBeanDao.update(group);
	}
	
	public List<GroupBgInfo> queryList(String groupId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", groupId);
		return mBeanDao.queryList(map);
	}
	
	/**
	 * Returns the max(stampVer) over the group's rows through getMaxSubmitTime, and can serve as
	 * the latest stored version of that group's backgrounds.
	 */
	public long getMaxStampVer(String groupId) {
		String sql="select max(stampVer) from t_ichat_groupbgInfo where groupId = ?";
		return mBeanDao.getMaxSubmitTime(sql, new String[] { groupId });
	}
	
}
