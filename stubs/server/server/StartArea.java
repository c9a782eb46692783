package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in server, the start area: what Home asks after log-in (the daily sign-in popup and the
 * sign-in, the account, a sent message's status, the upgrade check, ads, phone contacts matching)
 * and the location report (socket key 4). Sign-ins are kept on the user; adverts and the released
 * version in the store.
 */
class StartArea {
	/** the seven days' sign-in rewards: day n gives n * 10 points (type 1) */
	static final int DAYS = 7;

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String yesterday() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
	}

	/** Consecutive days signed, counting today or yesterday as the last one. */
	static int signedDays(JSONObject user) {
		String last = user.getString("lastSignDay");
		return today().equals(last) || yesterday().equals(last) ? user.getIntValue("signDays") % DAYS : 0;
	}

	static void register(final StandInServer server) {
		final Store store = server.store;

		server.http("everyDayTaskOrder_queryPopup", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			JSONObject data = new JSONObject(true);
			data.put("isSign", today().equals(user.getString("lastSignDay")) ? "1" : "0");
			data.put("dateNum", signedDays(user));
			JSONArray tasks = new JSONArray();
			if (parseLong(form.get("updateTime")) < 1) {
				for (int day = 1; day <= DAYS; day++) {
					JSONObject task = new JSONObject(true);
					task.put("keyId", "sign" + day);
					task.put("dateNum", String.valueOf(day));
					task.put("fee", String.valueOf(day * 10));
					task.put("type", "1");
					task.put("updateTime", 1);
					tasks.add(task);
				}
			}
			data.put("dayTaskList", tasks);
			return StandInServer.Reply.ok(data);
		});

		// signs today: the next day's reward in points; a second sign-in the same day is refused
		server.http("everyDayTaskOrder_sign", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			if (today().equals(user.getString("lastSignDay")))
				return StandInServer.Reply.code("27");
			int day = signedDays(user) + 1;
			user.put("signDays", day);
			user.put("lastSignDay", today());
			user.put("integral", user.getIntValue("integral") + day * 10);
			return StandInServer.Reply.code("200");
		});

		server.http("user_account", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			return user == null ? StandInServer.Reply.code("8") : StandInServer.Reply.ok(Store.publicView(user));
		});

		// 200 once the server has taken the message (key 7), else 404
		server.http("message_queryMsgById", form -> StandInServer.Reply.code(store.taken.contains(form.get("keyId")) ? "200" : "404"));

		// a newer released version: needUpdate "0" (optional) unless the release says "1" (required), its name and download URL
		server.http("version_checkUpdate", form -> {
			JSONObject release = store.release;
			if (release == null || release.getIntValue("versionCode") <= parseLong(form.get("versionCode")))
				return StandInServer.Reply.code("200");
			JSONObject data = new JSONObject(true);
			data.put("needUpdate", release.containsKey("needUpdate") ? release.getString("needUpdate") : "0");
			data.put("versionName", release.getString("versionName"));
			data.put("url", release.getString("url"));
			return StandInServer.Reply.ok(data.toJSONString());
		});

		// the adverts for the user's province and city (or for everywhere); type 1 = replace the cached ones
		server.http("advert_showList", form -> {
			JSONArray list = new JSONArray();
			for (JSONObject ad : store.adverts) {
				if ((ad.get("province") == null || ad.getString("province").equals(form.get("province")))
						&& (ad.get("city") == null || ad.getString("city").equals(form.get("city"))))
					list.add(ad);
			}
			JSONObject data = new JSONObject(true);
			data.put("sysTime", System.currentTimeMillis());
			data.put("type", 1);
			data.put("advertList", list);
			return StandInServer.Reply.ok(data);
		});

		// the phone book's numbers that belong to registered users
		server.http("user_syncContacts", form -> {
			List<String> phones = Arrays.asList(String.valueOf(form.get("phone")).split(","));
			JSONArray found = new JSONArray();
			for (JSONObject user : store.users.values()) {
				if (phones.contains(user.getString("phone")))
					found.add(Store.publicView(user));
			}
			return StandInServer.Reply.code("200").list(found);
		});

		// the location report: kept on the user for nearby searches
		server.socket("4", (session, body) -> {
			JSONObject user = store.users.get(StandInServer.userOf(session));
			if (user == null) {
				server.reply(session, body, "403", null);
				return;
			}
			for (String field : new String[] { "latitude", "longitude", "location" })
				user.put(field, body.get(field));
			server.reply(session, body, "200", null);
		});
	}

	/** The offline notice pushed to a session that another log-in of the same user replaces. */
	static MsgBody kickOff(String userId) {
		MsgBody body = new MsgBody();
		body.setKey("7");
		body.setOper(0);
		body.setType("9");
		body.setConTy("999");
		body.setRec(userId);
		body.setMsgid("kick" + System.nanoTime());
		body.setMsg("您的账号已在其他设备登录");
		body.setDate(String.valueOf(System.currentTimeMillis()));
		return body;
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
