package com.galdeza.ichat.ui.chat;

import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.cim.nio.filter.ClientMessageDecoder;
import com.galdeza.ichat.cim.nio.filter.ClientMessageEncoder;
import com.galdeza.ichat.util.MD5Util;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/** The other user's app on the chat socket, made of the app's own frame codec: logs in, sends, keeps what it receives. */
public class Peer {
	public final String userId;
	public final List<MsgBody> received = new CopyOnWriteArrayList<MsgBody>();
	private final NioSocketConnector connector = new NioSocketConnector();
	private final IoSession session;

	public Peer(int port, String account, String password) throws Exception {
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
				MsgBody body = (MsgBody) message;
				// the log-in answer hands over the session key for what follows
				if ("0".equals(body.getKey()) && body.get("m") != null)
					s.setAttribute("secretKey", body.get("m"));
				received.add(body);
			}
		});
		session = connector.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getSession();
		MsgBody login = new MsgBody();
		login.setKey("0");
		login.put("account", account);
		login.put("password", MD5Util.getMD5(password));
		session.write(login);
		userId = first("0", 1).get("userId").toString();
	}

	/** Sends a chat message (key 7) of a content type to a user; returns its id. */
	public String send(String to, String conTy, String content) {
		return send(to, "0", conTy, content);
	}

	/** Sends a message (key 7) of a type (a friend request: 8) and content type to a user; returns its id. */
	public String send(String to, String type, String conTy, String content) {
		MsgBody body = new MsgBody();
		body.setKey("7");
		body.setMsgid(UUID.randomUUID().toString().replace("-", "").toUpperCase());
		body.setSen(userId);
		body.setRec(to);
		body.setType(type);
		body.setConTy(conTy);
		body.setMsg(content);
		body.setDate(String.valueOf(System.currentTimeMillis()));
		session.write(body);
		return body.getMsgid();
	}

	/** The first chat message pushed from a user so far, or null. */
	MsgBody from(String user) {
		for (MsgBody b : received)
			if (b.getOper() == 0 && user.equals(b.getSen()))
				return b;
		return null;
	}

	/** The first chat message pushed from a user. */
	public MsgBody await(String from) throws InterruptedException {
		return next(b -> b.getOper() == 0 && from.equals(b.getSen()), "nothing from " + from);
	}

	/** The server's answer to the last chat message sent. */
	public MsgBody awaitReply() throws InterruptedException {
		return first("7", 1);
	}

	private MsgBody first(String key, int oper) throws InterruptedException {
		return next(b -> key.equals(b.getKey()) && b.getOper() == oper, "no answer " + key);
	}

	/** A socket request of a key, its data to be put by the caller. */
	public static MsgBody body(String key) {
		MsgBody body = new MsgBody();
		body.setKey(key);
		body.setDate(String.valueOf(System.currentTimeMillis()));
		return body;
	}

	/** Sends a socket request (its key and data set by the caller) and returns the server's answer to it. */
	public MsgBody request(MsgBody body) throws InterruptedException {
		body.setMsgid(UUID.randomUUID().toString());
		body.setSen(userId);
		session.write(body);
		return next(b -> b.getOper() == 1 && body.getMsgid().equals(b.getMsgid()), "no answer " + body.getKey());
	}

	/** The first body received that matches (30 s at most, as a loaded machine answers late). */
	public MsgBody next(Predicate<MsgBody> match, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		do {
			for (MsgBody b : received)
				if (match.test(b))
					return b;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError(what);
	}

	public void close() {
		session.closeNow().awaitUninterruptibly();
		connector.dispose();
	}
}
