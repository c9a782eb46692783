package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in server, profile area: editing one's profile and photos, QQ/WeChat/Weibo bindings, the
 * account name (changed once), phone and login password, invitations and referrers, the charm
 * level, location privacy, the payment password (set, change, find, on/off; every payment checks
 * it with {@link #checkPayPassword}), feedback and the fixed web pages (feedback, common
 * questions, agreements, the boss assistant, the emoji statement), and WeChat's user-info API for
 * the accounts in Store.wxAccounts. The user's data lives in its
 * Store row: profile fields, userImageList, isModAccount, locationVisibility (1 all, 2 friends,
 * 3 nobody), payPwdEnable (1 on, 0 off, 2 not set), charm and charmFees.
 */
class ProfileArea {
	/** the fields USER_SAVE_INFO may change */
	private static final Set<String> PROFILE_FIELDS = new HashSet<String>(Arrays.asList("name", "motto", "sex",
			"birthday", "age", "constellation", "hobby", "job", "yearly", "cityId", "provinceId", "icon", "bigPic",
			"voiceMotto"));
	/** charm needed for each level: level n needs 10 * n * n */
	private static final int MAX_CHARM_LV = 31;

	private final StandInServer server;
	private final Store store;
	/** feedback sent from the feedback page */
	final List<String> feedback = new ArrayList<String>();

	private ProfileArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static void register(StandInServer server) {
		new ProfileArea(server).register();
	}

	private void register() {
		// a new user has no payment password yet; registration time counts for the invite numbers
		final StandInServer.Endpoint registerNew = server.endpoint("reg_registerNew");
		server.http("reg_registerNew", form -> {
			StandInServer.Reply reply = registerNew.handle(form);
			JSONObject user = store.user(form.get("phone"));
			if (user != null && !user.containsKey("payPwdEnable")) {
				user.put("payPwdEnable", "2");
				user.put("regTime", System.currentTimeMillis());
				if (reply.json.getJSONObject("data") != null)
					reply.json.getJSONObject("data").put("payPwdEnable", "2");
			}
			return reply;
		});

		// check codes for the payment password (3 set, 4 find) go to the user's own phone
		final StandInServer.Endpoint checkCode = server.endpoint("reg_checkCode");
		server.http("reg_checkCode", form -> {
			String type = form.get("checkType");
			if (("3".equals(type) || "4".equals(type)) && form.get("phone") == null) {
				JSONObject user = store.users.get(form.get("userId"));
				if (user == null)
					return StandInServer.Reply.code("8");
				form.fields.put("phone", user.getString("phone"));
			}
			return checkCode.handle(form);
		});

		profile();
		blacklist();
		account();
		invites();
		privacy();
		payword();
		pages();
	}

	// ---------------------------------------------------------------- profile, photos, bindings

	private void profile() {
		server.http("userInfo_save", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			for (String field : form.fields.keySet()) {
				if (PROFILE_FIELDS.contains(field))
					user.put(field, form.get(field));
			}
			return StandInServer.Reply.ok(Store.publicView(user));
		});

		server.http("userImage_addUserImage", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null || form.get("icon") == null)
				return StandInServer.Reply.code("2");
			JSONArray images = images(user);
			JSONObject image = new JSONObject(true);
			image.put("keyId", store.newId());
			image.put("userId", user.getString("keyId"));
			image.put("icon", form.get("icon"));
			image.put("thumbIcon", form.get("thumbIcon") != null ? form.get("thumbIcon") : form.get("icon"));
			image.put("showOrder", String.valueOf(images.size() + 1));
			images.add(image);
			return StandInServer.Reply.ok(image);
		});

		server.http("userImage_deleteUserImage", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			JSONObject image = user == null ? null : image(user, form.get("keyId"));
			if (image == null)
				return StandInServer.Reply.code("7");
			images(user).remove(image);
			renumber(images(user));
			return StandInServer.Reply.code("200");
		});

		// the photo moves to the given place (1 = first, the avatar's photo)
		server.http("userImage_updateImageOrder", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			JSONObject image = user == null ? null : image(user, form.get("keyId"));
			if (image == null)
				return StandInServer.Reply.code("7");
			JSONArray images = images(user);
			int to;
			try {
				to = Math.max(1, Math.min(images.size(), Integer.parseInt(form.get("showOrder"))));
			} catch (NumberFormatException e) {
				return StandInServer.Reply.code("2");
			}
			images.remove(image);
			images.add(to - 1, image);
			renumber(images);
			return StandInServer.Reply.code("200");
		});

		// WeChat's own API (sns/userinfo), which the app asks for the nickname of a signed-in account
		server.http("userinfo", form -> {
			JSONObject account = store.wxAccounts.get(form.get("access_token"));
			StandInServer.Reply reply = new StandInServer.Reply();
			if (account == null || !account.getString("openid").equals(form.get("openid"))) {
				reply.json.put("errcode", 40001);
				reply.json.put("errmsg", "invalid credential");
			} else {
				reply.json.put("openid", account.getString("openid"));
				reply.json.put("nickname", account.getString("nickname"));
			}
			return reply;
		});

		bind("userInfo_saveTencent", "userInfo_deleteTencent", "tencent", "qqOpenId", "405");
		bind("binding_wxChat", "userInfo_deleteWx", "wx", "wxOpenId", "405");
		bind("userInfo_saveSinaweibo", "userInfo_deleteSinaweibo", "sina", "sinaOpenId", "42");

		server.http("userInfo_myCharmLv", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			int charm = user.getIntValue("charm");
			int lv = charmLv(charm);
			JSONObject data = new JSONObject(true);
			data.put("totalFee", charm);
			data.put("charmLv", String.valueOf(lv));
			data.put("charmLvName", "魅力" + lv + "级");
			if (lv < MAX_CHARM_LV) {
				data.put("needTitle", "距离LV" + (lv + 1) + "还需");
				data.put("needUpNum", 10 * (lv + 1) * (lv + 1) - charm);
			} else {
				data.put("needTitle", "已达最高等级");
				data.put("needUpNum", -1);
			}
			JSONArray list = new JSONArray();
			JSONObject fees = user.getJSONObject("charmFees");
			if (fees != null) {
				for (String title : fees.keySet()) {
					JSONObject row = new JSONObject(true);
					row.put("title", title);
					row.put("fee", String.valueOf(fees.get(title)));
					list.add(row);
				}
			}
			data.put("chramFeeList", list);
			return StandInServer.Reply.ok(data);
		});
	}

	/**
	 * Binding a QQ, WeChat or Weibo account to the user (name and open id), and unbinding it; an
	 * account another user has bound is refused with the given code.
	 */
	private void bind(String save, String delete, final String nameField, final String idField, final String taken) {
		server.http(save, form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null || form.get(nameField) == null || form.get(idField) == null)
				return StandInServer.Reply.code("2");
			for (JSONObject other : store.users.values()) {
				if (other != user && form.get(idField).equals(other.getString(idField)))
					return StandInServer.Reply.code(taken);
			}
			user.put(nameField, form.get(nameField));
			user.put(idField, form.get(idField));
			return StandInServer.Reply.code("200");
		});
		server.http(delete, form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			user.remove(nameField);
			user.remove(idField);
			return StandInServer.Reply.code("200");
		});
	}

	private static JSONArray images(JSONObject user) {
		JSONArray images = user.getJSONArray("userImageList");
		if (images == null) {
			images = new JSONArray();
			user.put("userImageList", images);
		}
		return images;
	}

	private static JSONObject image(JSONObject user, String keyId) {
		for (Object o : images(user)) {
			if (((JSONObject) o).getString("keyId").equals(keyId))
				return (JSONObject) o;
		}
		return null;
	}

	private static void renumber(JSONArray images) {
		for (int i = 0; i < images.size(); i++)
			images.getJSONObject(i).put("showOrder", String.valueOf(i + 1));
	}

	/** The level a charm value reaches: level n needs 10 * n * n. */
	static int charmLv(int charm) {
		int lv = 0;
		while (lv < MAX_CHARM_LV && charm >= 10 * (lv + 1) * (lv + 1))
			lv++;
		return lv;
	}

	/** Adds charm to a user (a received gift...), under a title shown in the user's charm details. */
	static void addCharm(Store store, String userId, String title, int fee) {
		JSONObject user = store.users.get(userId);
		if (user == null)
			return;
		int charm = user.getIntValue("charm") + fee;
		user.put("charm", charm);
		user.put("charmLv", String.valueOf(charmLv(charm)));
		JSONObject fees = user.getJSONObject("charmFees");
		if (fees == null) {
			fees = new JSONObject(true);
			user.put("charmFees", fees);
		}
		fees.put(title, fees.getIntValue(title) + fee);
	}

	// ---------------------------------------------------------------- blacklist

	private void blacklist() {
		server.http("friend_queryBlackList", form -> {
			JSONArray rows = new JSONArray();
			Set<String> black = store.blacklists.get(form.get("userId"));
			if (black != null) {
				for (String id : black) {
					JSONObject user = store.users.get(id);
					if (user == null)
						continue;
					JSONObject row = new JSONObject(true);
					row.put("blackId", id);
					row.put("name", user.getString("name"));
					row.put("icon", user.getString("icon"));
					rows.add(row);
				}
			}
			return StandInServer.Reply.code("200").list(rows);
		});

		// a chat message to someone who has black-listed the sender is refused
		final StandInServer.KeyHandler chat = server.socketHandler("7");
		server.socket("7", (session, body) -> {
			String sender = StandInServer.userOf(session);
			Set<String> black = body.getRec() == null ? null : store.blacklists.get(body.getRec());
			if (sender != null && black != null && black.contains(sender))
				server.reply(session, body, "403", null);
			else
				chat.handle(session, body);
		});
	}

	// ---------------------------------------------------------------- account, phone, password

	private void account() {
		// the account name changes once; it starts with a letter, 6 to 20 letters, digits or _
		server.http("user_modifyAccount", form -> {
			JSONObject user = store.users.get(form.get("keyId"));
			String account = form.get("account");
			if (user == null)
				return StandInServer.Reply.code("8");
			if ("1".equals(user.getString("isModAccount")))
				return StandInServer.Reply.code("1");
			if (account == null || !account.matches("[A-Za-z][A-Za-z0-9_]{5,19}"))
				return StandInServer.Reply.code("18");
			if (store.user(account) != null)
				return StandInServer.Reply.code("27");
			user.put("account", account);
			user.put("isModAccount", "1");
			return StandInServer.Reply.code("200");
		});

		// a new phone, proven by the check code sent to it
		server.http("user_modifyPhone", form -> {
			JSONObject user = store.users.get(form.get("keyId"));
			String phone = form.get("phone");
			if (user == null || phone == null)
				return StandInServer.Reply.code("2");
			String code = store.checkCodes.get(phone);
			if (code == null || !code.equals(form.get("checkCode")))
				return StandInServer.Reply.code("4");
			JSONObject owner = store.user(phone);
			if (owner != null && owner != user)
				return StandInServer.Reply.code("3");
			store.checkCodes.remove(phone);
			user.put("phone", phone);
			return StandInServer.Reply.code("200");
		});

		server.http("user_modifyPassword", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			if (form.get("newPassword") == null || !user.getString("password").equalsIgnoreCase(form.get("oldPassword")))
				return StandInServer.Reply.code("20");
			user.put("password", form.get("newPassword"));
			return StandInServer.Reply.code("200");
		});
	}

	// ---------------------------------------------------------------- invitations

	private void invites() {
		// 1: the user has a referrer (remark = the referrer's name); 2: the user already refers
		// others and can't take one; 3: the user may still enter a referrer
		server.http("reg_checkInviteStatus", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			JSONObject data = new JSONObject(true);
			JSONObject referee = store.users.get(user.getString("refereesId"));
			if (referee != null) {
				data.put("type", "1");
				data.put("remark", referee.getString("name"));
				data.put("refereesId", referee.getString("keyId"));
			} else {
				data.put("type", invited(user.getString("keyId")).isEmpty() ? "3" : "2");
			}
			return StandInServer.Reply.ok(data);
		});

		// direct invitees, their invitees, and direct invitees who came yesterday
		server.http("user_queryUserFriendNum", form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			List<JSONObject> direct = invited(userId);
			int relevance = 0, yesterday = 0;
			Calendar day = Calendar.getInstance();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			long today = day.getTimeInMillis();
			day.add(Calendar.DAY_OF_MONTH, -1);
			long yesterdayStart = day.getTimeInMillis();
			for (JSONObject u : direct) {
				relevance += invited(u.getString("keyId")).size();
				long since = u.getLongValue("refereesTime") > 0 ? u.getLongValue("refereesTime") : u.getLongValue("regTime");
				if (since >= yesterdayStart && since < today)
					yesterday++;
			}
			JSONObject data = new JSONObject(true);
			data.put("directFriendNum", direct.size());
			data.put("relevanceFriendNum", relevance);
			data.put("yesAddFriendNum", yesterday);
			return StandInServer.Reply.ok(data);
		});

		// entering a referrer (phone, account or id)
		server.http("user_invite", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			JSONObject referee = store.user(form.get("referees"));
			if (referee == user)
				return StandInServer.Reply.code("50");
			if (user.getString("refereesId") != null)
				return StandInServer.Reply.code("16");
			if (referee == null)
				return StandInServer.Reply.code("17");
			if (!invited(user.getString("keyId")).isEmpty())
				return StandInServer.Reply.code("18");
			user.put("refereesId", referee.getString("keyId"));
			user.put("refereesTime", System.currentTimeMillis());
			return StandInServer.Reply.code("200");
		});
	}

	private List<JSONObject> invited(String userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : store.users.values()) {
			if (userId.equals(u.getString("refereesId")))
				list.add(u);
		}
		return list;
	}

	// ---------------------------------------------------------------- location privacy

	private void privacy() {
		server.http("userPrivacy_getPrivacy", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			JSONObject data = new JSONObject(true);
			data.put("locationVisibility", locationVisibility(user));
			return StandInServer.Reply.ok(data);
		});
		server.http("userPrivacy_setPrivacy", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			String v = form.get("locationVisibility");
			if (user == null || v == null || !v.matches("[123]"))
				return StandInServer.Reply.code("2");
			user.put("locationVisibility", v);
			return StandInServer.Reply.code("200");
		});
	}

	/** 1: everyone may see the user's place (in nearby lists); 2: only friends; 3: nobody */
	static String locationVisibility(JSONObject user) {
		String v = user.getString("locationVisibility");
		return v == null ? "1" : v;
	}

	// ---------------------------------------------------------------- payment password

	private void payword() {
		server.http("user_setPayPWD", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null || form.get("payPassword") == null)
				return StandInServer.Reply.code("2");
			if (!codeOk(user, form.get("code")))
				return StandInServer.Reply.code("1");
			if (form.get("payPassword").equalsIgnoreCase(user.getString("password")))
				return StandInServer.Reply.code("14");
			setPayPassword(user, form.get("payPassword"));
			return StandInServer.Reply.code("200");
		});

		server.http("user_modifyPayPWD", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null || form.get("newPayPWD") == null)
				return StandInServer.Reply.code("2");
			String old = store.payPasswords.get(user.getString("keyId"));
			if (old == null || !old.equalsIgnoreCase(form.get("oldPayPWD")))
				return StandInServer.Reply.code("10");
			store.payPasswords.put(user.getString("keyId"), form.get("newPayPWD"));
			return StandInServer.Reply.code("200");
		});

		server.http("user_forgetpayPWD", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null || form.get("newPayPWD") == null)
				return StandInServer.Reply.code("2");
			if (!codeOk(user, form.get("code")))
				return StandInServer.Reply.code("1");
			setPayPassword(user, form.get("newPayPWD"));
			return StandInServer.Reply.code("200");
		});

		// the requirement on (1) or off (0), confirmed with the payment password
		server.http("user_changePayPWDStatus", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			String status = form.get("status");
			if (user == null || status == null || !status.matches("[01]"))
				return StandInServer.Reply.code("2");
			String pwd = store.payPasswords.get(user.getString("keyId"));
			if (pwd == null)
				return StandInServer.Reply.code("48");
			if (!pwd.equalsIgnoreCase(form.get("payPassword")))
				return StandInServer.Reply.code("10");
			user.put("payPwdEnable", status);
			return StandInServer.Reply.code("200");
		});
	}

	/** The check code last sent to the user's phone; used once. */
	private boolean codeOk(JSONObject user, String code) {
		String phone = user.getString("phone");
		String sent = phone == null ? null : store.checkCodes.get(phone);
		if (sent == null || !sent.equals(code))
			return false;
		store.checkCodes.remove(phone);
		return true;
	}

	private void setPayPassword(JSONObject user, String md5) {
		store.payPasswords.put(user.getString("keyId"), md5);
		user.put("payPwdEnable", "1");
		user.put("payPassword", "1");
	}

	/**
	 * Checks a payment's password (the MD5 the app sends, or null): "200" if it may go ahead,
	 * "48" if the user has set no payment password, "10" if the password is wrong or missing while
	 * the requirement is on. With the requirement off no password is needed.
	 */
	static String checkPayPassword(Store store, String userId, Object payPassword) {
		JSONObject user = store.users.get(userId);
		String pwd = store.payPasswords.get(userId);
		if (user == null || pwd == null)
			return "48";
		if ("0".equals(user.getString("payPwdEnable")))
			return "200";
		return payPassword != null && pwd.equalsIgnoreCase(String.valueOf(payPassword)) ? "200" : "10";
	}

	// ---------------------------------------------------------------- web pages

	private void pages() {
		// the feedback page: a form that posts the text back here
		server.http("Feedback.html", form -> {
			String text = form.get("content");
			if (text != null && !text.trim().isEmpty()) {
				feedback.add(text.trim());
				return StandInServer.Reply.html(page("意见反馈", "<p>谢谢您的反馈！</p>"));
			}
			return StandInServer.Reply.html(page("意见反馈", "<form method=\"post\" action=\"Feedback.html\">"
					+ "<textarea name=\"content\" rows=\"6\" cols=\"30\"></textarea><br>"
					+ "<input type=\"submit\" value=\"提交\"></form>"));
		});
		server.http("faq_show", form -> StandInServer.Reply.html(page("常见问题",
				"<h3>怎样修改资料？</h3><p>更多 → 我的资料 → 编辑。</p>"
						+ "<h3>怎样设置支付密码？</h3><p>设置 → 隐私设置 → 设置支付密码。</p>")));
		server.http("agreement_user", form -> StandInServer.Reply.html(page("用户协议", "<p>用户协议</p>")));
		server.http("agreement_partners", form -> StandInServer.Reply.html(page("合作伙伴协议", "<p>合作伙伴协议</p>")));
		server.http("gif_toStatementPage", form -> StandInServer.Reply.html(page("服务声明", "<p>表情服务声明</p>")));
		server.http("isBoss.php", form -> StandInServer.Reply.html(page("老总助理", "<p>老总助理</p>")));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
				+ title + "</h2>" + body + "</body></html>";
	}
}
