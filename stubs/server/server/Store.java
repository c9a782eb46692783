package server;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import org.apache.mina.core.session.IoSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's in-memory data, shared by the HTTP API and the chat socket (callers hold
 * its lock). Areas add their own maps here.
 */
public class Store {
	/** userId -> user row (keyId, account, password = MD5, name, phone, sex, icon, refereesId ...) */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** phone -> the last check code "sent by SMS" */
	public final Map<String, String> checkCodes = new HashMap<String, String>();
	/** userId -> pushes waiting for the user's next log-in */
	public final Map<String, List<MsgBody>> waiting = new HashMap<String, List<MsgBody>>();
	/** userId -> the user's logged-in chat session */
	public final Map<String, IoSession> online = new HashMap<String, IoSession>();
	/** ids of the chat messages the server has taken (key 7) */
	public final Set<String> taken = new HashSet<String>();
	/** adverts shown by province/city (adPic, linkAdress, adLocation, province, city) */
	public final List<JSONObject> adverts = new ArrayList<JSONObject>();
	/** the released app version (versionCode, versionName, url, needUpdate if required), or null */
	public JSONObject release;
	/** file store key -> bytes (POST/GET /oss/key) */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** userId -> friendId -> the user's row for that friend (friendGroupId, remark, ver); one-way, kept by ContactsArea */
	public final Map<String, Map<String, JSONObject>> friends = new HashMap<String, Map<String, JSONObject>>();
	/** userId -> users the user has black-listed */
	public final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
	/** WeChat accounts the WeChat API stand-in knows: access_token -> {openid, nickname} (a run adds them, as it sets the sign-in stand-in's account) */
	public final Map<String, JSONObject> wxAccounts = new HashMap<String, JSONObject>();
	/** userId -> MD5 of the payment password; a payment checks it with ProfileArea.checkPayPassword */
	public final Map<String, String> payPasswords = new HashMap<String, String>();

	/**
	 * gifts given, oldest first: fromUserId, toUserId, giftId, num, jcoin (gold paid), jscoin
	 * (silver paid), charm (charm the receiver gets), time (ms); the rank lists and the daily gift
	 * tasks count them
	 */
	public final List<JSONObject> gifts = new ArrayList<JSONObject>();
	/**
	 * the wallets' movements, oldest first (WalletArea.book adds them): keyId, userId, purse (the
	 * user row's balance field), totalFee (negative when spent), orderType, remark, tradeTime (ms),
	 * contactsType (1 in, 2 out), fromUserIcon
	 */
	public final List<JSONObject> bills = new ArrayList<JSONObject>();

	private long nextId = 100001;

	public String newId() {
		return String.valueOf(nextId++);
	}

	/** The user whose account, phone or id is the given name, or null. */
	public JSONObject user(String name) {
		if (name == null)
			return null;
		for (JSONObject u : users.values()) {
			if (name.equals(u.getString("account")) || name.equals(u.getString("phone"))
					|| name.equals(u.getString("keyId")))
				return u;
		}
		return null;
	}

	public List<MsgBody> waiting(String userId) {
		List<MsgBody> list = waiting.get(userId);
		if (list == null) {
			list = new ArrayList<MsgBody>();
			waiting.put(userId, list);
		}
		return list;
	}

	/** A user row without its password, as the app reads a User. */
	public static JSONObject publicView(JSONObject user) {
		JSONObject view = new JSONObject(new LinkedHashMap<String, Object>(user));
		view.remove("password");
		return view;
	}
}
