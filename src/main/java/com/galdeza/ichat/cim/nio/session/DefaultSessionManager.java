/*
 * Keeps a map from account to session, with the account also written into each session's "account"
 * attribute so lookups work in both directions. Adding under an account that already exists
 * replaces its earlier session.
 */
package com.galdeza.ichat.cim.nio.session;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;

/**
 * 会话管理扩展，主要管理用户和会话信息
 * 
 */
public class DefaultSessionManager implements SessionManager {
	
    /**
     * Static, so every instance of this manager shares one map and one counter.
     */
    private static HashMap<String, IoSession> sessions = new HashMap<String, IoSession>();
	
    private static final AtomicInteger connectionsCounter = new AtomicInteger(0);

	@Override
	public void addSession(String account, IoSession session) {
		if (session != null) {
			//设置session中的用户其它数据
			session.setAttribute("account", account);
			sessions.put(account, session);
			// Counts each non-null add, including one that replaces an account's earlier session;
			// removals leave the count as it is.
			connectionsCounter.incrementAndGet();
		}
	}

	@Override
	public IoSession getSession(String account) {
		return sessions.get(account);
	}

	@Override
	public Collection<IoSession> getSessions() {
		return sessions.values();
	}

	@Override
	public void removeSession(IoSession session) {
		sessions.remove(session.getAttribute("account"));
	}

	@Override
	public void removeSession(String account) {
		sessions.remove(account);
	}

	@Override
	public boolean containsIoSession(IoSession ios) {
		// True when the session's account attribute is a key, or when the session itself is stored
		// under any account.
		return sessions.containsKey(ios.getAttribute("account"))||sessions.containsValue(ios);
	}
	
	@Override
	public String getAccount(IoSession ios){
		
		// Without the attribute, the account is found by scanning for a stored session that is
		// equal or has the same id; null means none matched.
		if(ios.getAttribute("account")==null){
			Iterator<String> iterator = sessions.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				if(sessions.get(key).equals(ios)||sessions.get(key).getId()==ios.getId()){
					return key;
				}
			}
			return null;
		}else{
			return ios.getAttribute("account").toString();
		}
	}
}
