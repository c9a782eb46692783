package com.galdeza.ichat.cim.nio.handler;

import com.galdeza.ichat.cim.nio.constant.MsgBody;

import org.apache.mina.core.session.IoSession;

/**
 * 请求的处理类
 * 
 */
public interface CIMRequestHandler {
	/**
	 * 对IoSession请求处理
	 * 
	 * @param session
	 * @param body
	 */
	public void process(IoSession session, MsgBody body);
}
