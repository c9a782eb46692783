/*
 * Caches one manager for the order table. getManager creates it on first use, and destory closes
 * it and clears the reference so the next getManager opens a new one.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.OrderInfo;

import java.util.List;

public class OrderDBManager extends BaseDBManager<OrderInfo>{
	static OrderDBManager manager;
	private OrderDBManager(){
		super(OrderInfo.class);
	}
	public static OrderDBManager getManager(){
		if(manager==null){
			manager=new OrderDBManager();
		}
		return manager;
	}
	public void insert(List<OrderInfo> list){
		// Truncating before inserting makes the table hold exactly the given list; an empty list
		// leaves it empty.
		clear();
		for (OrderInfo goods : list) {
			mBeanDao.insert(goods);
		}
	}
	public List<OrderInfo> queryList(){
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
