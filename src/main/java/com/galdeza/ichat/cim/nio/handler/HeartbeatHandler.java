/*
 * Answers a heartbeat by setting the body's code to "200" and recording the current time in
 * milliseconds in the session's "heartbeat" attribute.
 */
package com.galdeza.ichat.cim.nio.handler;

import com.galdeza.ichat.cim.nio.constant.MsgBody;

import org.apache.mina.core.session.IoSession;

/**
 * 心跳包处理
 * 
 */
public class HeartbeatHandler implements CIMRequestHandler {

	@Override
	public void process(IoSession session, MsgBody body) {
		body.setCode("200");
			session.setAttribute("heartbeat", System.currentTimeMillis());
	}

}
