package server;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.util.UUID;

/**
 * Stand-in server, chat area: messages from the team. Chat messages themselves (every content type,
 * relayed as sent, kept for an offline receiver and pushed as key 16 at its next log-in) and the
 * file store go through LoginArea and StandInServer.
 */
public class ChatArea {

	/**
	 * A message from the team (sender "1", type 6) to a user: pushed at once, or kept for the
	 * user's next log-in. The app lists it on its team screen.
	 */
	public static void teamMessage(StandInServer server, String userId, String title, String content) {
		JSONObject text = new JSONObject(true);
		text.put("title", title);
		text.put("content", content);
		MsgBody body = new MsgBody();
		body.setKey("7");
		body.setMsgid(UUID.randomUUID().toString().replace("-", ""));
		body.setSen("1");
		body.setRec(userId);
		body.setType("6");
		body.setConTy("0");
		body.setMsg(text.toJSONString());
		body.setDate(String.valueOf(System.currentTimeMillis()));
		synchronized (server.store) {
			server.push(userId, body);
		}
	}
}
