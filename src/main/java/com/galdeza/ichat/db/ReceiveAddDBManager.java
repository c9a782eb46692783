/*
 * Stores the receiving-address list in a single shared manager. Each insert replaces the table's
 * contents, queryList reads them back, and destory closes the manager so a later getManager call
 * starts over.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.ReceiveAddress;

import java.util.List;

public class ReceiveAddDBManager extends BaseDBManager<ReceiveAddress>{
	static ReceiveAddDBManager manager;
	private ReceiveAddDBManager(){
		super(ReceiveAddress.class);
	}
	public static ReceiveAddDBManager getManager(){
		if(manager==null){
			manager=new ReceiveAddDBManager();
		}
		return manager;
	}
	public void insert(List<ReceiveAddress> list){
		// The table is cleared first, so passing two addresses leaves exactly those two rows,
		// whatever was stored before.
		clear();
		for (ReceiveAddress goods : list) {
			mBeanDao.insert(goods);
		}
	}
	public List<ReceiveAddress> queryList(){
		return mBeanDao.queryList();
	}
	
	public void clear(){
		mBeanDao.truncate();
	}
	
	public static void destory () {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
