package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.cim.nio.filter.ClientMessageDecoder;
import com.galdeza.ichat.cim.nio.filter.ClientMessageEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stand-in for the app's own server, which can't be had: one process with the HTTP API (multipart
 * POSTs to /cgi/&lt;module&gt;_&lt;action&gt;.api answering {"code","data","dataList","page"}), a file
 * store (POST/GET /oss/&lt;key&gt;) and the chat socket (the app's own 4-byte-length + zlib + 3DES
 * framing, through its ClientMessageEncoder/Decoder), over one in-memory {@link Store}.
 * <p>
 * Each area registers its endpoints and socket keys in its own file; {@link #registerAreas} lists
 * the areas. Tests: {@code StandInServer s = new StandInServer().start(0, 0); s.pointApp(); ...
 * s.stop();}
 */
public class StandInServer {

	/** An HTTP endpoint: the posted form in, the JSON answer out. */
	public interface Endpoint {
		Reply handle(Form form) throws Exception;
	}

	/** A socket key: a body read from a session; answers with {@link #reply}, {@link #push}. */
	public interface KeyHandler {
		void handle(IoSession session, MsgBody body) throws Exception;
	}

	/** The areas: each adds its endpoints and keys. One line per area. */
	static void registerAreas(StandInServer server) {
		LoginArea.register(server);
		StartArea.register(server);
		ProfileArea.register(server);
		GiftArea.register(server);
		MallArea.register(server);
		ContactsArea.register(server);
		VideoArea.register(server);
		server.groups = GroupArea.register(server);
		NearbyArea.register(server);
		MomentsArea.register(server);
		server.wallet = WalletArea.register(server);
		EmojiArea.register(server);
	}

	/** endpoint name ("reg_registerNew", the URL's file name without .api/.do) -> handler */
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** socket key ("7") -> handler */
	private final Map<String, KeyHandler> keys = new HashMap<String, KeyHandler>();
	public final Store store = new Store();
	/** the group area's data (groups, members, size limit) */
	public GroupArea groups;
	/** the wallet area's data (top-up orders, withdrawals, red packets) */
	public WalletArea wallet;

	private HttpServer http;
	private NioSocketAcceptor acceptor;

	public StandInServer() {
		registerAreas(this);
	}

	public void http(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	public void socket(String key, KeyHandler handler) {
		keys.put(key, handler);
	}

	/** The handler registered so far for a socket key (an area may pass on what it doesn't take). */
	public KeyHandler socketHandler(String key) {
		return keys.get(key);
	}

	/** Starts both listeners on 127.0.0.1 (port 0 = a free port). */
	public StandInServer start(int httpPort, int cimPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::serve);
		http.start();
		acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ProtocolCodecFactory() {
			public ProtocolEncoder getEncoder(IoSession s) {
				return new ClientMessageEncoder();
			}

			public ProtocolDecoder getDecoder(IoSession s) {
				return new ClientMessageDecoder();
			}
		}));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) throws Exception {
				received(session, (MsgBody) message);
			}

			@Override
			public void sessionClosed(IoSession session) {
				synchronized (store) {
					store.online.values().remove(session);
				}
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				System.out.println("[cim] " + cause);
			}
		});
		acceptor.bind(new InetSocketAddress("127.0.0.1", cimPort));
		return this;
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getCimPort() {
		return acceptor.getLocalAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getHttpPort();
	}

	/** The endpoint registered so far under a name (an area may pass on what it doesn't take). */
	public Endpoint endpoint(String name) {
		return endpoints.get(name);
	}

	/** Points the app's settings (Constant, URLConstant) at this server. */
	public void pointApp() {
		Constant.SERVER_URL = getUrl();
		Constant.CIM_SERVER_HOST = "127.0.0.1";
		Constant.CIM_SERVER_PORT = getCimPort();
		Constant.reSetSERVER_URL();
		URLConstant.reSet();
	}

	public void stop() {
		if (acceptor != null)
			acceptor.dispose(true);
		if (http != null)
			http.stop(0);
	}

	// ---------------------------------------------------------------- socket

	private void received(IoSession session, MsgBody body) throws Exception {
		KeyHandler handler = keys.get(body.getKey());
		synchronized (store) {
			if (handler != null) {
				handler.handle(session, body);
			} else {
				System.out.println("[cim] no handler for key " + body.getKey());
				reply(session, body, "5", null);
			}
		}
	}

	/** Answers a request (oper 1) with the same key and msgid. */
	public void reply(IoSession session, MsgBody request, String code, Map<String, Object> data) {
		MsgBody answer = new MsgBody();
		answer.setKey(request.getKey());
		answer.setOper(1);
		answer.setMsgid(request.getMsgid());
		answer.setCode(code);
		answer.setData(data);
		answer.setDate(request.getDate());
		session.write(answer);
	}

	/** Pushes a body (oper 0) to a user: at once if online, else kept for its next log-in. */
	public void push(String userId, MsgBody body) {
		body.setOper(0);
		IoSession target = store.online.get(userId);
		if (target != null && target.isConnected()) {
			target.write(body);
		} else {
			store.waiting(userId).add(body);
		}
	}

	/** The user logged in on a session, or null. */
	public static String userOf(IoSession session) {
		return (String) session.getAttribute("userId");
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/oss/")) {
				serveFile(ex, URLDecoder.decode(path.substring(5), "UTF-8"));
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.(api|do)$", "");
			Endpoint endpoint = endpoints.get(name);
			if (endpoint == null) {
				System.out.println("[http] no endpoint " + path);
				send(ex, 404, new byte[0]);
				return;
			}
			Form form = Form.read(ex);
			Reply reply;
			synchronized (store) {
				reply = endpoint.handle(form);
			}
			if (reply.html != null)
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			send(ex, 200, (reply.html != null ? reply.html : reply.toJson()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0]);
		}
	}

	private void serveFile(HttpExchange ex, String key) throws IOException {
		if ("POST".equals(ex.getRequestMethod())) {
			byte[] bytes = readAll(ex.getRequestBody());
			synchronized (store) {
				store.files.put(key, bytes);
			}
			send(ex, 200, new byte[0]);
		} else {
			byte[] bytes;
			synchronized (store) {
				bytes = store.files.get(key);
			}
			send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** The posted form: text fields, file parts and the host the client reached. */
	public static class Form {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public String host;

		public String get(String name) {
			return fields.get(name);
		}

		static Form read(HttpExchange ex) throws IOException {
			Form form = new Form();
			String h = ex.getRequestHeaders().getFirst("Host");
			form.host = h == null ? "127.0.0.1" : h.replaceAll(":\\d+$", "");
			form.readPairs(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				form.readPairs(new String(body, StandardCharsets.ISO_8859_1));
			} else if (type != null && type.contains("boundary=")) {
				String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
				form.parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
			}
			return form;
		}

		/** name=value pairs of a query or a posted form */
		private void readPairs(String pairs) throws IOException {
			if (pairs == null || pairs.isEmpty())
				return;
			for (String pair : pairs.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}

		private void parseMultipart(byte[] body, byte[] boundary) {
			int at = indexOf(body, boundary, 0);
			while (at >= 0) {
				int start = at + boundary.length + 2; // past the boundary and its CRLF
				int next = indexOf(body, boundary, start);
				if (next < 0 || start > body.length)
					break;
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
				String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
				if (headers.contains("filename=")) {
					files.put(name, content);
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
				at = next;
			}
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j])
						continue outer;
				}
				return i;
			}
			return -1;
		}
	}

	/** A JSON answer as HttpAPIRequester parses it. */
	public static class Reply {
		final JSONObject json = new JSONObject(true);
		/** A web page instead of JSON (pages the app shows in a WebView) */
		String html;

		public static Reply html(String page) {
			Reply r = new Reply();
			r.html = page;
			return r;
		}

		public static Reply ok(Object data) {
			return code("200").data(data);
		}

		public static Reply code(String code) {
			Reply r = new Reply();
			r.json.put("code", code);
			return r;
		}

		public Reply data(Object data) {
			if (data != null)
				json.put("data", data);
			return this;
		}

		public Reply list(List<?> dataList) {
			json.put("dataList", dataList);
			return this;
		}

		public Reply page(Object page) {
			json.put("page", page);
			return this;
		}

		String toJson() {
			return JSON.toJSONString(json);
		}
	}

	/** Command line: [httpPort [cimPort]], or -Dichat.http.port / -Dichat.cim.port (defaults 8080, 23456). */
	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ichat.http.port", 8080);
		int cimPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("ichat.cim.port", 23456);
		StandInServer server = new StandInServer().start(httpPort, cimPort);
		System.out.println("stand-in server: HTTP " + server.getUrl() + ", chat socket 127.0.0.1:" + server.getCimPort());
		Thread.currentThread().join();
	}
}
