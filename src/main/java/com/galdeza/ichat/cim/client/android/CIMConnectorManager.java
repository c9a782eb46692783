/*
 * Keeps one MINA socket session to the chat server for the whole app and turns its events into
 * broadcasts limited to this app's package. connect builds the connector once, opens a session,
 * and when the newest attempt succeeds it posts doLogin to the main thread. Outgoing frames go
 * through write. basesend reports success as soon as the frame is written. send records the msgid
 * in awaitingReply, so the server's reply with that msgid is broadcast as SENT_SUCCESS instead of
 * as a received message. Static collections hold the message, send-result and contact listeners,
 * and pending send listeners are bound to the msgid of the next send call.
 */
package com.galdeza.ichat.cim.client.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.cim.nio.filter.ClientMessageDecoder;
import com.galdeza.ichat.cim.nio.filter.ClientMessageEncoder;
import com.galdeza.ichat.cim.nio.handler.HeartbeatHandler;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 聊天长连接管理：一个到聊天服务器的 MINA 连接。
 * <p>
 * 连接、断开、收到的消息和发送结果都以 com.galdeza.cim.* 广播告知（GaldezaApplication 注册的
 * CustomCIMMessageReceiver 再分发给各监听者；服务器推送的消息在那里按到达顺序先交给
 * MessageReceivedHandler 入库、提醒）。心跳（key 3）由 HeartbeatHandler 处理，不广播。
 * 连接建立后以 GaldezaApplication.doLogin 登录。
 */
public class CIMConnectorManager {
	/**
	 * Actions of the broadcasts sent through broadcast(), which sets this app's package on each
	 * intent.
	 */
	public static final String ACTION_MSGBODY_RECEIVED = "com.galdeza.cim.MSGBODY_RECEIVED";
	public static final String ACTION_SENT_FAILED = "com.galdeza.cim.SENT_FAILED";
	public static final String ACTION_SENT_SUCCESS = "com.galdeza.cim.SENT_SUCCESS";
	public static final String ACTION_CONNECTION_CLOSED = "com.galdeza.cim.CONNECTION_CLOSED";
	public static final String ACTION_CONNECTION_FAILED = "com.galdeza.cim.CONNECTION_FAILED";
	public static final String ACTION_CONNECTION_SUCCESS = "com.galdeza.cim.CONNECTION_SUCCESS";
	public static final String ACTION_UNCAUGHT_EXCEPTION = "com.galdeza.cim.UNCAUGHT_EXCEPTION";

	/** 连接超时（毫秒）与空闲多少秒后发心跳 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * Counts seconds with neither reading nor writing (BOTH_IDLE) before sessionIdle writes a
	 * heartbeat frame.
	 */
	private static final int HEARTBEAT_IDLE = 60;

	/**
	 * Created lazily by getManager; destroy sets it back to null, so the next getManager builds a
	 * new instance with a new connector.
	 */
	private static CIMConnectorManager manager;
	/**
	 * Cleared on every connect, when the current session closes and in destroy; only setUserAuth
	 * sets it to true.
	 */
	private static boolean userAuth = false;
	private static final List<OnCIMMessageListener> cimListeners = new ArrayList<OnCIMMessageListener>();
	/**
	 * Holds at most one listener per msgid; a second, different listener for the same msgid is
	 * chained through a wrapper in registerMessageSendListener.
	 */
	private static final Map<String, OnMessageSendListener> sendListeners = Collections
			.synchronizedMap(new HashMap<String, OnMessageSendListener>());
	/** 已注册、还未随 send() 发出的监听者（不带 msgid 的注册方式） */
	private static final List<OnMessageSendListener> pendingSendListeners = new ArrayList<OnMessageSendListener>();
	private static final List<OnContactChangedListener> contactListeners = new ArrayList<OnContactChangedListener>();

	private final Context context;
	/**
	 * Posts work to the main thread, because MINA calls the handler and future listeners on its
	 * I/O threads.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private NioSocketConnector connector;
	/**
	 * The current session; it is set only by the listener of the latest connect attempt and
	 * cleared by sessionClosed.
	 */
	private volatile IoSession session;
	/**
	 * The latest connect attempt; the completion listener compares against it to drop attempts
	 * that a newer connect call has replaced.
	 */
	private volatile ConnectFuture connecting;
	/**
	 * Address of the last connect call, used to tell whether a new call targets the same server.
	 */
	private String host;
	private int port;
	/** send() 发出、等待服务器以同一 msgid 回复的消息 */
	private final Set<String> awaitingReply = Collections.synchronizedSet(new HashSet<String>());

	private CIMConnectorManager(Context context) {
		// Keeps the application context so the long-lived singleton holds no Activity; the given
		// context is used when none is returned.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Synchronized so that concurrent first calls build one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized CIMConnectorManager getManager(Context context) {
		if (manager == null)
			manager = new CIMConnectorManager(context);
		return manager;
	}

	public static boolean isUserAuth() {
		return userAuth;
	}

	public static void setUserAuth(boolean auth) {
		userAuth = auth;
	}

	public static void registerMessageListener(OnCIMMessageListener listener, Context context) {
		// Adding a listener that is already registered has no effect.
		if (!cimListeners.contains(listener))
			cimListeners.add(listener);
	}

	public static void removeMessageListener(OnCIMMessageListener listener) {
		cimListeners.remove(listener);
	}

	public static List<OnCIMMessageListener> getCIMListeners() {
		// Returns the live list rather than a copy, so callers see later registrations.
		return cimListeners;
	}

	/** 监听某条消息（msgid）的发送结果与服务器回复 */
	/** 一条消息可有多个监听者（发送的界面和发送队列）：都会收到结果 */
	public static void registerMessageSendListener(OnMessageSendListener listener, Context context, String msgid) {
		// A null msgid registers nothing.
		if (msgid == null)
			return;
		synchronized (sendListeners) {
			final OnMessageSendListener first = sendListeners.get(msgid);
			final OnMessageSendListener second = listener;
			// Registering the same listener again only overwrites the entry; a different listener
			// is chained after the existing one.
			if (first == null || first == second) {
				sendListeners.put(msgid, second);
			} else {
				// For example, A then B for msgid m gives a wrapper that calls A and then B; a
				// third listener C wraps that wrapper, so results reach A, B and C in registration
				// order.
				sendListeners.put(msgid, new OnMessageSendListener() {
					public void onSentSucceedbyr(MsgBody body) {
						first.onSentSucceedbyr(body);
						second.onSentSucceedbyr(body);
					}

					public void onSentFailedbyr(Exception exception, MsgBody body) {
						first.onSentFailedbyr(exception, body);
						second.onSentFailedbyr(exception, body);
					}
				});
			}
		}
	}

	/** 监听下一条以 send() 发出的消息 */
	public static void registerMessageSendListener(OnMessageSendListener listener, Context context) {
		synchronized (pendingSendListeners) {
			// Queued until the next send with a non-null msgid binds it to that msgid.
			if (!pendingSendListeners.contains(listener))
				pendingSendListeners.add(listener);
		}
	}

	public static void removeMessageSendListener(String msgid) {
		sendListeners.remove(msgid);
	}

	/**
	 * Removes the listener from the pending queue and from each msgid that maps to it directly; a
	 * wrapper that contains it is a different object and stays.
	 */
	public static void removeMessageSendListener(OnMessageSendListener listener) {
		synchronized (pendingSendListeners) {
			pendingSendListeners.remove(listener);
		}
		synchronized (sendListeners) {
			sendListeners.values().removeAll(Collections.singleton(listener));
		}
	}

	/**
	 * Returns the live synchronized map, not a copy.
	 */
	public static Map<String, OnMessageSendListener> getMessageSendListener() {
		return sendListeners;
	}

	public static void registerContactChangedListener(OnContactChangedListener listener) {
		if (!contactListeners.contains(listener))
			contactListeners.add(listener);
	}

	public static void removeContactChangedListener(OnContactChangedListener listener) {
		contactListeners.remove(listener);
	}

	/** 联系人有变化：通知各监听者 */
	public static void OnContactChanged() {
		// Calls the listeners in registration order.
		for (int i = 0; i < contactListeners.size(); i++) {
			contactListeners.get(i).onContactChanged();
		}
	}

	/** 关闭当前会话（退出登录、被踢下线） */
	public static void closeSession() {
		if (manager != null && manager.session != null) {
			// Closes at once without flushing; the handler's sessionClosed then clears pending
			// replies and broadcasts CONNECTION_CLOSED.
			manager.session.closeNow();
		}
	}

	/** 关闭会话并释放连接器 */
	public static synchronized void destroy() {
		// Closes the session before disposing the connector; manager is then nulled so that
		// getManager builds a new one.
		if (manager != null) {
			closeSession();
			if (manager.connector != null)
				manager.connector.dispose();
			manager = null;
		}
		userAuth = false;
	}

	public boolean isConnected() {
		// Reads the volatile field once, so the null check and isConnected see the same session.
		IoSession s = session;
		return s != null && s.isConnected();
	}

	/**
	 * 连接聊天服务器；已连在同一地址时不重连。连上后登录（from 为日志用的来源）。
	 */
	public synchronized void connect(final String host, final int port, final String from) {
		// host must not be null, because equals is called on it.
		boolean sameAddress = host.equals(this.host) && port == this.port;
		// Already connected to the same server: only logs in again.
		if (isConnected() && sameAddress) {
			GaldezaApplication.getInstance().doLogin(from);
			return;
		}
		// An unfinished attempt to the same address is left to finish; a different address starts
		// a new attempt that replaces it.
		if (connecting != null && !connecting.isDone() && sameAddress)
			return;
		// The old session is closed before any new attempt.
		if (session != null)
			session.closeNow();
		// The connector is built once and reused across connects until destroy disposes it.
		if (connector == null) {
			connector = new NioSocketConnector();
			connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
			connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, HEARTBEAT_IDLE);
			// All sessions share one encoder, but each getDecoder call returns a new decoder.
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ProtocolCodecFactory() {
				final ProtocolEncoder encoder = new ClientMessageEncoder();

				public ProtocolEncoder getEncoder(IoSession s) {
					return encoder;
				}

				public ProtocolDecoder getDecoder(IoSession s) {
					return new ClientMessageDecoder();
				}
			}));
			connector.setHandler(new SessionHandler());
		}
		this.host = host;
		this.port = port;
		userAuth = false;
		connecting = connector.connect(new InetSocketAddress(host, port));
		connecting.addListener(new IoFutureListener<ConnectFuture>() {
			public void operationComplete(ConnectFuture future) {
				// An older attempt that completes after a newer connect call closes its own
				// session instead of replacing the current one.
				if (future.isConnected() && future != connecting) {
					future.getSession().closeNow(); // 已被更新的连接取代
				} else if (future.isConnected()) {
					// session is set here rather than in sessionOpened, so only the latest attempt
					// becomes current; doLogin runs on the main thread.
					session = future.getSession();
					mainHandler.post(new Runnable() {
						public void run() {
							GaldezaApplication.getInstance().doLogin(from);
						}
					});
				} else {
					// A cause that is not an Exception is wrapped, and a null cause becomes new
					// Exception("null") through String.valueOf.
					Exception e = future.getException() instanceof Exception ? (Exception) future.getException()
							: new Exception(String.valueOf(future.getException()));
					broadcast(new Intent(ACTION_CONNECTION_FAILED).putExtra("exception", e));
				}
			}
		});
	}

	/** 发出一条消息；写出的结果以 SENT_SUCCESS / SENT_FAILED 广播 */
	public void basesend(final MsgBody body) {
		// With reportSuccess true, SENT_SUCCESS carries the sent body as soon as the write
		// completes.
		write(body, true);
	}

	/**
	 * 发出一条需要服务器答复的消息：写出失败时广播 SENT_FAILED；服务器以同一 msgid 的回复以
	 * SENT_SUCCESS 广播（带回复的 code 与 data），先前以两参数注册的发送监听者随之按 msgid 登记。
	 */
	public void send(MsgBody body) {
		// A frame without a msgid cannot be matched to a reply, so nothing is recorded and pending
		// listeners stay queued.
		if (body.getMsgid() != null) {
			// Recorded before the write so that a reply arriving at any point afterwards is still
			// recognised.
			awaitingReply.add(body.getMsgid());
			synchronized (pendingSendListeners) {
				for (OnMessageSendListener l : pendingSendListeners)
					registerMessageSendListener(l, null, body.getMsgid());
				// Each pending listener is bound to only one send.
				pendingSendListeners.clear();
			}
		}
		// With reportSuccess false, success is reported only when the server's reply reaches
		// received.
		write(body, false);
	}

	private void write(final MsgBody body, final boolean reportSuccess) {
		IoSession s = session;
		// With no live session it fails at once with CIMSessionDisableException and writes
		// nothing.
		if (s == null || !s.isConnected()) {
			sentFailed(new CIMSessionDisableException(), body);
			return;
		}
		s.write(body).addListener(new IoFutureListener<WriteFuture>() {
			public void operationComplete(WriteFuture future) {
				if (!future.isWritten()) {
					Throwable t = future.getException();
					// A failed write whose cause is not an Exception, or is null, is reported as
					// CIMSessionDisableException.
					sentFailed(t instanceof Exception ? (Exception) t : new CIMSessionDisableException(), body);
				} else if (reportSuccess) {
					broadcast(new Intent(ACTION_SENT_SUCCESS).putExtra("msgBody", body));
				}
			}
		});
	}

	private void sentFailed(Exception e, MsgBody body) {
		// Forgets the msgid, so a later frame carrying it is broadcast as an ordinary received
		// message.
		if (body.getMsgid() != null)
			awaitingReply.remove(body.getMsgid());
		broadcast(new Intent(ACTION_SENT_FAILED).putExtra("exception", e).putExtra("msgBody", body));
	}

	private void broadcast(Intent intent) {
		// Setting the package limits delivery to this app's receivers.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** 收到服务器的一帧：在主线程处理 */
	private void received(IoSession s, MsgBody body) {
		// Heartbeats never reach a broadcast; a heartbeat that the server pushes (oper PUSH) is
		// written back to it.
		if (CIMConstant.RequestKey.CLIENT_HEARTBEAT.equals(body.getKey())) {
			new HeartbeatHandler().process(s, body);
			if (body.getOper() == CIMConstant.OperType.PUSH)
				s.write(body);
			return;
		}
		// remove is true only while the msgid awaits a reply, so each reply is reported once; a
		// second frame with the same msgid is broadcast as received.
		if (body.getMsgid() != null && awaitingReply.remove(body.getMsgid())) {
			broadcast(new Intent(ACTION_SENT_SUCCESS).putExtra("msgBody", body));
			return;
		}
		broadcast(new Intent(ACTION_MSGBODY_RECEIVED).putExtra("msgBody", body));
	}

	private class SessionHandler extends IoHandlerAdapter {
		@Override
		public void sessionOpened(IoSession s) {
			// Only announces the connection; the session field is set by the connect listener.
			broadcast(new Intent(ACTION_CONNECTION_SUCCESS));
		}

		@Override
		public void sessionClosed(IoSession s) {
			// Only the close of the current session clears state, so a replaced session that
			// closes late cannot null out the new one.
			if (s == session) {
				session = null;
				userAuth = false;
			}
			// Pending replies are dropped on any close, so a reply that arrives after a reconnect
			// is broadcast as a received message.
			awaitingReply.clear();
			broadcast(new Intent(ACTION_CONNECTION_CLOSED));
		}

		@Override
		public void sessionIdle(IoSession s, IdleStatus status) {
			// The heartbeat carries only its key; oper stays 0 and msgid stays null.
			MsgBody heartbeat = new MsgBody();
			heartbeat.setKey(CIMConstant.RequestKey.CLIENT_HEARTBEAT);
			s.write(heartbeat);
		}

		@Override
		public void messageReceived(final IoSession s, Object message) {
			final MsgBody body = (MsgBody) message;
			// Handled on the main thread; frames keep their arrival order because each one is
			// posted to the same Handler.
			mainHandler.post(new Runnable() {
				public void run() {
					received(s, body);
				}
			});
		}

		@Override
		public void exceptionCaught(IoSession s, Throwable cause) {
			// Only broadcast; the session is not closed here.
			Exception e = cause instanceof Exception ? (Exception) cause : new Exception(cause);
			broadcast(new Intent(ACTION_UNCAUGHT_EXCEPTION).putExtra("exception", e));
		}
	}
}
