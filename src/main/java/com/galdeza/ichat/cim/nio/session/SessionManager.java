package com.galdeza.ichat.cim.nio.session;

import java.util.Collection;

import org.apache.mina.core.session.IoSession;

/**
 * Session管理器
 * 
 *
 */
public interface SessionManager {
	
	/**
	 * 添加session到管理集群
	 * 
	 * @param account
	 * @param session
	 */
	public void addSession(String account, IoSession session);
	
	/**
	 * 获取account对应的session
	 * @param account
	 * @return IoSession
	 */
	public IoSession getSession(String account);
	
	/**
	 * 获取所有session
	 * @return
	 */
	public Collection<IoSession> getSessions();
	
	/**
	 * 移除session
	 * @param session
	 */
	public void removeSession(IoSession session);

	/**
	 * 移除session 
	 * @param account
	 */
	public void removeSession(String account);
	
	/**
     * 判断session是否存在于管理对象中存在则为true,否则false
	 * @param ios
	 * @return
	 */
	public boolean containsIoSession(IoSession ios);
	
	/**
	 * 获取session 对应的account。如是存在则返回否则为null
	 * @param ios
	 * @return
	 */
	public String getAccount(IoSession ios);
}
