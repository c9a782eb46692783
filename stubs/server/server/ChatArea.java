package server;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.util.UUID;

/**
 * Stand-in server, chat area: messages from the team and notices from the system account (the
 * server's operator sends them). Chat messages themselves (every content type, relayed as sent,
 * kept for an offline receiver and pushed as key 16 at its next log-in) and the file store go
 * through LoginArea and StandInServer.
 */
public class ChatArea {

	/** A body from the system account "1" to a user: pushed at once, or kept for the next log-in. */
	private static void push(StandInServer server, String userId, String type, String conTy, JSONObject content) {
		MsgBody body = new MsgBody();
		body.setKey("7");
		body.setMsgid(UUID.randomUUID().toString().replace("-", ""));
		body.setSen("1");
		body.setRec(userId);
		body.setType(type);
		body.setConTy(conTy);
		body.setMsg(content.toJSONString());
		body.setDate(String.valueOf(System.currentTimeMillis()));
		synchronized (server.store) {
			server.push(userId, body);
		}
	}

	/**
	 * A notice from the system account (sender "1", type 1) of a content type (102 a request to
	 * join the user's group, 115/116 review results ...) to a user: pushed at once, or kept.
	 */
	public static void systemNotice(StandInServer server, String userId, String conTy, JSONObject content) {
		push(server, userId, "1", conTy, content);
	}

	/** A message from the team (sender "1", type 6) to a user; the app lists it on its team screen. */
	public static void teamMessage(StandInServer server, String userId, String title, String content) {
		JSONObject text = new JSONObject(true);
		text.put("title", title);
		text.put("content", content);
		push(server, userId, "6", "0", text);
	}
}
