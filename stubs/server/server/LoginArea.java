package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * Stand-in server, start and log-in area: the server path lookup, check codes, registration, user
 * details and password reset over HTTP; log-in (0), log-out (1), heartbeat (3), chat messages (7)
 * and the max-time receipt (17) on the chat socket.
 */
class LoginArea {
	private static final SecureRandom random = new SecureRandom();
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	static void register(final StandInServer server) {
		final Store store = server.store;

		// host, port and timestamp of the chat socket
		StandInServer.Endpoint path = form -> {
			JSONObject data = new JSONObject(true);
			data.put("isOK", true);
			data.put("host", form.host);
			data.put("port", server.getCimPort());
			data.put("timestamp", String.valueOf(System.currentTimeMillis()));
			return StandInServer.Reply.ok(data);
		};
		server.http("server_path", path);
		server.http("server_pathBak", path);

		// a check code "sent by SMS": checkType 0 registers (phone must be new), 2 resets (phone must exist)
		server.http("reg_checkCode", form -> {
			String phone = form.get("phone");
			String checkType = form.get("checkType");
			if (phone == null || phone.isEmpty())
				return StandInServer.Reply.code("2");
			if ("0".equals(checkType) && store.user(phone) != null)
				return StandInServer.Reply.code("3");
			if ("2".equals(checkType) && store.user(phone) == null)
				return StandInServer.Reply.code("40");
			String code = String.format("%06d", random.nextInt(1000000));
			store.checkCodes.put(phone, code);
			System.out.println("[SMS to " + phone + "] check code: " + code);
			return StandInServer.Reply.code("200");
		});

		server.http("reg_registerNew", form -> {
			String phone = form.get("phone");
			if (phone == null || form.get("password") == null || form.get("name") == null)
				return StandInServer.Reply.code("2");
			if (store.user(phone) != null)
				return StandInServer.Reply.code("3");
			String code = store.checkCodes.get(phone);
			if (code == null || !code.equals(form.get("checkCode")))
				return StandInServer.Reply.code("4");
			store.checkCodes.remove(phone);
			JSONObject user = new JSONObject(true);
			String id = store.newId();
			user.put("keyId", id);
			user.put("account", id);
			user.put("password", form.get("password"));
			user.put("name", form.get("name"));
			user.put("phone", phone);
			user.put("sex", form.get("sex"));
			user.put("icon", form.get("icon"));
			JSONObject referee = store.user(form.get("refereesPhone"));
			if (referee != null)
				user.put("refereesId", referee.getString("keyId"));
			store.users.put(id, user);
			return StandInServer.Reply.ok(Store.publicView(user));
		});

		server.http("reg_detailed", form -> {
			JSONObject user = store.user(form.get("account") != null ? form.get("account") : form.get("userId"));
			return user == null ? StandInServer.Reply.code("8") : StandInServer.Reply.ok(Store.publicView(user));
		});

		server.http("reg_forgetPassword", form -> {
			String phone = form.get("phone");
			JSONObject user = store.user(phone);
			String code = store.checkCodes.get(phone);
			if (user == null || code == null)
				return StandInServer.Reply.code("2");
			if (!code.equals(form.get("code")))
				return StandInServer.Reply.code("1");
			store.checkCodes.remove(phone);
			user.put("password", form.get("newPassword"));
			return StandInServer.Reply.code("200");
		});

		// log-in: account (or phone) and MD5 password; 200 carries the session key m and the user
		server.socket("0", (session, body) -> {
			JSONObject user = store.user((String) body.get("account"));
			if (user == null || !user.getString("password").equalsIgnoreCase(String.valueOf(body.get("password")))) {
				server.reply(session, body, "6", null);
				return;
			}
			String userId = user.getString("keyId");
			Map<String, Object> data = new HashMap<String, Object>();
			StringBuilder m = new StringBuilder();
			for (int i = 0; i < 24; i++)
				m.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
			data.put("m", m.toString());
			data.put("userId", userId);
			for (String field : new String[] { "account", "icon", "phone", "name", "refereesId", "backGroudPic" })
				data.put(field, user.getString(field));
			data.put("changeDevice", false);
			IoSession old = store.online.put(userId, session);
			if (old != null && old != session) {
				old.write(StartArea.kickOff(userId));
				old.closeOnFlush();
			}
			session.setAttribute("userId", userId);
			server.reply(session, body, "200", data);
			// the answer went out under the old key; what follows uses the new one
			session.setAttribute("secretKey", m.toString());
			long seen = time(body.get("userMaxTime"));
			for (Iterator<MsgBody> it = store.waiting(userId).iterator(); it.hasNext();) {
				MsgBody kept = it.next();
				if (time(kept.getDate()) <= seen) {
					it.remove();
				} else {
					MsgBody offline = JSON.parseObject(JSON.toJSONString(kept), MsgBody.class);
					offline.setKey("16");
					session.write(offline);
				}
			}
		});

		server.socket("1", (session, body) -> {
			String userId = StandInServer.userOf(session);
			if (userId != null)
				store.online.remove(userId, session);
			session.removeAttribute("userId");
			server.reply(session, body, "200", null);
		});

		server.socket("3", (session, body) -> server.reply(session, body, "200", null));

		// a chat message: stamped, acknowledged to the sender, pushed to the receiver (or kept)
		server.socket("7", (session, body) -> {
			String sender = StandInServer.userOf(session);
			if (sender == null) {
				server.reply(session, body, "403", null);
				return;
			}
			if (store.users.get(body.getRec()) == null) {
				server.reply(session, body, "404", null);
				return;
			}
			MsgBody out = JSON.parseObject(JSON.toJSONString(body), MsgBody.class);
			out.setSen(sender);
			out.setDate(String.valueOf(System.currentTimeMillis()));
			body.setDate(out.getDate());
			store.taken.add(body.getMsgid());
			server.reply(session, body, "200", null);
			server.push(body.getRec(), out);
		});

		// the receiver has everything up to userMaxTime: kept pushes up to it are dropped
		server.socket("17", (session, body) -> {
			String userId = StandInServer.userOf(session);
			if (userId == null)
				return;
			long seen = time(body.get("userMaxTime"));
			store.waiting(userId).removeIf(kept -> time(kept.getDate()) <= seen);
		});
	}

	private static long time(Object value) {
		try {
			return Long.parseLong(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
