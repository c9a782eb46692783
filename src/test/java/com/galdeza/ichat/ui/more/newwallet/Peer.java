package com.galdeza.ichat.ui.more.newwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.cim.nio.filter.ClientMessageDecoder;
import com.galdeza.ichat.cim.nio.filter.ClientMessageEncoder;
import com.galdeza.ichat.util.MD5Util;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import server.StandInServer;

/** Another user's phone on the chat socket (the app under test is one user): logs in, sends, reads. */
class Peer {
	private final NioSocketConnector connector = new NioSocketConnector();
	private final Queue<MsgBody> received = new ConcurrentLinkedQueue<MsgBody>();
	private final IoSession session;

	Peer(StandInServer server, String account, String password) throws Exception {
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ProtocolCodecFactory() {
			public ProtocolEncoder getEncoder(IoSession s) {
				return new ClientMessageEncoder();
			}

			public ProtocolDecoder getDecoder(IoSession s) {
				return new ClientMessageDecoder();
			}
		}));
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession s, Object message) {
				received.add((MsgBody) message);
			}
		});
		session = connector.connect(new InetSocketAddress("127.0.0.1", server.getCimPort())).awaitUninterruptibly().getSession();
		MsgBody login = body("0");
		login.put("account", account);
		login.put("password", MD5Util.getMD5(password));
		assertEquals("200", send(login).getCode());
	}

	static MsgBody body(String key) {
		MsgBody body = new MsgBody();
		body.setKey(key);
		body.setMsgid(UUID.randomUUID().toString());
		body.setDate(String.valueOf(System.currentTimeMillis()));
		return body;
	}

	/** Sends a request and returns the server's answer to it. */
	MsgBody send(MsgBody body) throws Exception {
		session.write(body);
		return next(b -> b.getOper() == 1 && body.getMsgid().equals(b.getMsgid()));
	}

	/** The first body received that matches, taken off (waits 10 s at most). */
	MsgBody next(Predicate<MsgBody> match) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (MsgBody b : received) {
				if (match.test(b) && received.remove(b))
					return b;
			}
			Thread.sleep(50);
		}
		assertNotNull("nothing received", null);
		return null;
	}

	void close() {
		connector.dispose(true);
	}
}
