/*
 * Lazily created single store for the group-size price rows in ichat.db. saveGroupList truncates
 * the table before inserting each given row, so after a save the table holds only the new list.
 * queryList passes null as the DAO condition.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.List;

public class GroupSizeListDBManager extends BaseDBManager<GroupSizeListInfo> {
	
	private GroupSizeListDBManager() {
        super(GroupSizeListInfo.class);
    }

	static GroupSizeListDBManager manager;
	
	
	public static GroupSizeListDBManager getManager(){
		if(manager == null){
			manager = new GroupSizeListDBManager();
		}
		return manager;
	}
	
	public void saveGroupList(List<GroupSizeListInfo> to){
         this.clear();
		 for(GroupSizeListInfo from : to){
			mBeanDao.insert(from);
		}
	}
	
	public List<GroupSizeListInfo> queryList(){
		 return mBeanDao.queryList(null);
	}
	
	public void clear(){
		mBeanDao.truncate();
	}

	@Override
	public String getDatabaseName() {
		return "ichat.db";
	}
	 

}
