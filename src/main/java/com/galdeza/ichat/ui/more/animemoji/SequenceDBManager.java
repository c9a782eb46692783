/*
 * Stores SequenceList rows through BaseDBManager's mBeanDao as the sort screen's working table. A
 * single instance is created on the first getManager call and reused after that. saveList
 * truncates the table first, so afterwards it holds exactly the passed list.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.List;

public class SequenceDBManager extends BaseDBManager<SequenceList>{
	
	static SequenceDBManager manager;
	
	private SequenceDBManager(){
		super(SequenceList.class);
	}
	
	public static SequenceDBManager getManager(){
		if(manager == null){
			manager = new SequenceDBManager();
		}
		return manager;
	}
	
	public void saveLocalFace(SequenceList sequenceList){
		mBeanDao.insert(sequenceList);
	}
	public void saveList(List<SequenceList> list){
		clear();
		for(SequenceList sequenceList:list){
			saveLocalFace(sequenceList);
		}
	}
	
	/**
	 * The group id string is passed as the key for mBeanDao.get.
	 */
	public SequenceList queryById(String GroupId){
		return mBeanDao.get(GroupId);
	}
	
	/**
	 * 按 insertNum 升序查询全部排序记录
	 */
	public List<SequenceList> queryList(){
		String sql = "select * from t_ichat_sequencelist order by insertNum asc";
		return mBeanDao.queryList(sql, null);
	}
	
	public void updateSequence(SequenceList sequenceList){
		mBeanDao.update(sequenceList);
	}
	
	public void clear() {
		mBeanDao.truncate();
	}
}
