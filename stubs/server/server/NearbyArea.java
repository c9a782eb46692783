package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server, nearby area: nearby people (from each user's last location report, socket key
 * 4, kept on the user row with its time, locateTime), shake matching (users who shake within a few
 * seconds of each other), the charm, rich and goddess rank lists (from {@link Store#gifts}),
 * partners (status, overview, applications) and the reward tasks (task list, daily gift tasks,
 * beginner quiz, shares, video share, complete profile, bindings, first recharge). Rewards are
 * booked to the user's jcoin balance (WalletArea.book). A user is a partner when its row has
 * cooperate "1" (an approved application; the audit is the operator's) or when its phone or
 * account is in the setting ichat.partners (comma-separated), for a first partner. The
 * first-recharge task reads the user row's rechargeTotal, which only a paid top-up would raise
 * (top-ups stay unpaid here, so that reward is refused).
 */
public class NearbyArea {
	/** nearby users a page */
	private static final int PAGE = 20;
	/** timeRange 1..4: 15 minutes, an hour, a day, three days */
	private static final long[] TIME_RANGES = { 15 * 60000L, 3600000L, 86400000L, 3 * 86400000L };
	/** shakes this close together match */
	private static final long SHAKE_WINDOW = 5000;
	/** rank list length */
	private static final int RANK_SIZE = 50;
	/** partner applications allowed per partner's whole network */
	private static final int MAX_NETWORK = 50000;

	/** task codes (RewardTaskActivity's rows) -> reward in jcoin */
	private static final int[] TASK_REWARDS = { 0, 5, 0, 5, 5, 5, 10, 20, 10, 10, 10, 50 };
	/** the daily gift tasks' rewards by consecutive days (1..7 and more) */
	private static final int[] DAY_REWARDS = { 1, 2, 3, 4, 5, 6, 8 };

	/** the beginner quiz: taskId, name, reward, then per question: content, option A, option B, right option (0/1) */
	private static final String[][] QUIZ = {
			{ "1", "认识附近", "5", "在哪里能找到附近的人？", "首页附近", "设置", "0", "摇一摇要怎么做？", "摇动手机", "点击头像", "0" },
			{ "2", "认识任务", "5", "完成任务的奖励放在哪里？", "钱包", "相册", "0" } };

	private final StandInServer server;
	private final Store store;
	/** userId -> time of the last shake */
	private final Map<String, Long> shakes = new LinkedHashMap<String, Long>();
	/** partner applications: createUserId, applyUserId, applyRname, cardNo, cardFicon, cardBicon, auditStatus, createTime */
	final List<JSONObject> applies = new ArrayList<JSONObject>();
	/** userId -> task key -> time done (claimed, shared, answered) */
	private final Map<String, Map<String, Long>> done = new HashMap<String, Map<String, Long>>();

	private NearbyArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	private static final Map<StandInServer, NearbyArea> areas = new java.util.WeakHashMap<StandInServer, NearbyArea>();

	static void register(StandInServer server) {
		NearbyArea area = new NearbyArea(server);
		areas.put(server, area);
		area.register();
	}

	/** The server's nearby area (its data). */
	public static NearbyArea of(StandInServer server) {
		return areas.get(server);
	}

	/** The operator's audit: approves the user's waiting application, and the user becomes a partner. */
	public void approve(String applyUserId) {
		waitingApply(applyUserId).put("auditStatus", "1");
		store.users.get(applyUserId).put("cooperate", "1");
	}

	private void register() {
		nearby();
		shake();
		ranks();
		partners();
		tasks();
	}

	// ---------------------------------------------------------------- nearby people

	private void nearby() {
		// the location report: kept on the user (as the area before this one does), with its time
		// (locateTime, ms)
		final StandInServer.KeyHandler before = server.socketHandler("4");
		server.socket("4", (session, body) -> {
			String userId = StandInServer.userOf(session);
			JSONObject user = store.users.get(userId);
			if (before != null) {
				before.handle(session, body);
			} else if (user != null) {
				for (String field : new String[] { "latitude", "longitude", "location" })
					user.put(field, body.get(field));
				server.reply(session, body, "200", null);
			}
			if (user != null)
				user.put("locateTime", System.currentTimeMillis());
		});

		// users seen within timeRange, of the sex asked ("" all), with an icon if hasIcon is 1,
		// nearest first, 20 a page (thepage from 1)
		server.http("user_queryAroundUserList", form -> {
			JSONObject self = store.users.get(form.get("userId"));
			if (self == null)
				return StandInServer.Reply.code("8");
			JSONObject data = new JSONObject(true);
			JSONArray rows = new JSONArray();
			data.put("userList", rows);
			if (!self.containsKey("locateTime"))
				return StandInServer.Reply.ok(data);
			int range = Math.max(1, Math.min(4, toInt(form.get("timeRange"), 4)));
			long now = System.currentTimeMillis();
			String sex = form.get("sex");
			boolean withIcon = "1".equals(form.get("hasIcon"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject u : store.users.values()) {
				long seen = u.getLongValue("locateTime");
				if (!u.containsKey("locateTime") || now - seen > TIME_RANGES[range - 1] || !visibleTo(u, self))
					continue;
				if (sex != null && !sex.isEmpty() && !sex.equals(u.getString("sex")))
					continue;
				if (withIcon && (u.getString("icon") == null || u.getString("icon").isEmpty()))
					continue;
				JSONObject row = new JSONObject(true);
				for (String f : new String[] { "name", "icon", "sex", "birthday", "constellation", "charmLv", "motto", "voiceMotto" })
					row.put(f, u.get(f));
				row.put("userId", u.getString("keyId"));
				row.put("distance", km(self, u));
				row.put("timeRange", ago(now - seen));
				found.add(row);
			}
			Collections.sort(found, Comparator.comparingDouble(r -> r.getDoubleValue("distance")));
			int page = Math.max(1, toInt(form.get("thepage"), 1));
			for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++)
				rows.add(found.get(i));
			return StandInServer.Reply.ok(data);
		});
	}

	/** Whether the user shows to another by its location privacy (1 all, 2 friends, 3 nobody). */
	private boolean visibleTo(JSONObject user, JSONObject other) {
		if (user == null || user == other)
			return user != null;
		String v = user.getString("locationVisibility");
		if ("3".equals(v))
			return false;
		return !"2".equals(v) || friendIds(user.getString("keyId")).contains(other.getString("keyId"));
	}

	/** Distance in km between two users' last reported points (rounded to metres). */
	private static double km(JSONObject a, JSONObject b) {
		double m = VideoArea.distance(VideoArea.number(a.getString("longitude")), VideoArea.number(a.getString("latitude")),
				VideoArea.number(b.getString("longitude")), VideoArea.number(b.getString("latitude")));
		return Math.round(m) / 1000.0;
	}

	/** "5分钟", "3小时", "2天" */
	private static String ago(long ms) {
		long min = Math.max(1, ms / 60000);
		return min < 60 ? min + "分钟" : min < 1440 ? (min / 60) + "小时" : (min / 1440) + "天";
	}

	// ---------------------------------------------------------------- shake

	private void shake() {
		// a shake matches the other user whose last shake is nearest in time, within the window
		server.http("rocks_rocks", form -> {
			String userId = form.get("userId");
			JSONObject self = store.users.get(userId);
			if (self == null)
				return StandInServer.Reply.code("8");
			long now = System.currentTimeMillis();
			shakes.put(userId, now);
			String other = partnerOf(userId, now);
			if (other == null)
				return StandInServer.Reply.code("200");
			JSONObject u = store.users.get(other);
			JSONObject rocks = new JSONObject(true);
			rocks.put("userId", other);
			for (String f : new String[] { "name", "icon", "sex" })
				rocks.put(f, u.get(f));
			rocks.put("distance", self.containsKey("locateTime") && u.containsKey("locateTime") ? km(self, u) : 0);
			return StandInServer.Reply.ok(rocks);
		});
	}

	/** The other user whose latest shake is closest in time to the given one, within the window. */
	private String partnerOf(String userId, long time) {
		String best = null;
		long gap = SHAKE_WINDOW + 1;
		for (Map.Entry<String, Long> e : shakes.entrySet()) {
			long g = Math.abs(e.getValue() - time);
			if (!e.getKey().equals(userId) && g <= SHAKE_WINDOW && g < gap && store.users.containsKey(e.getKey())) {
				best = e.getKey();
				gap = g;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- rank lists

	private void ranks() {
		String[] periods = { "Day", "Week", "Month" };
		for (int p = 0; p < 3; p++) {
			final int period = p;
			// charm received, gold spent, gold received by women
			server.http("rank_charmRank" + periods[p], form -> rank(period, "toUserId", "charm", false));
			server.http("rank_spendjcRank" + periods[p], form -> rank(period, "fromUserId", "jcoin", false));
			server.http("rank_incomejcRank" + periods[p], form -> rank(period, "toUserId", "jcoin", true));
		}
		// the rank lists' rules and other fixed pages, by code
		server.http("config_describePage", form -> StandInServer.Reply.html("<html><body><h3>说明</h3><p>"
				+ ("7".equals(form.get("code")) ? "魅力榜按收到礼物的魅力值排名"
						: "9".equals(form.get("code")) ? "女神榜按女士收到礼物的聚币排名" : "排行榜按礼物的聚币排名")
				+ "，日榜、周榜、月榜分别统计今天、本周、本月。</p></body></html>"));
	}

	/** The users by the sum of a gift field since the period's start, highest first. */
	private StandInServer.Reply rank(int period, String who, String field, boolean womenOnly) {
		long since = periodStart(period);
		Map<String, Double> sums = new HashMap<String, Double>();
		Map<String, Double> in = new HashMap<String, Double>(), out = new HashMap<String, Double>();
		for (JSONObject g : store.gifts) {
			if (g.getLongValue("time") < since)
				continue;
			sums.merge(g.getString(who), g.getDoubleValue(field), Double::sum);
			in.merge(g.getString("toUserId"), g.getDoubleValue("jcoin"), Double::sum);
			out.merge(g.getString("fromUserId"), g.getDoubleValue("jcoin"), Double::sum);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, Double> e : sums.entrySet()) {
			JSONObject u = store.users.get(e.getKey());
			if (u == null || e.getValue() <= 0 || (womenOnly && !"0".equals(u.getString("sex"))))
				continue;
			JSONObject row = new JSONObject(true);
			row.put("userId", e.getKey());
			for (String f : new String[] { "name", "icon", "sex", "age" })
				row.put(f, u.getString(f));
			row.put("totalFee", plain(e.getValue()));
			row.put("totalIn", plain(in.getOrDefault(e.getKey(), 0.0)));
			row.put("totalOut", plain(out.getOrDefault(e.getKey(), 0.0)));
			rows.add(row);
		}
		Collections.sort(rows, Comparator.comparingDouble((JSONObject r) -> -r.getDoubleValue("totalFee")));
		return StandInServer.Reply.code("200").list(rows.subList(0, Math.min(RANK_SIZE, rows.size())));
	}

	/** The start of today (0), this week from Monday (1) or this month (2). */
	static long periodStart(int period) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (period == 1)
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		else if (period == 2)
			c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	private static String plain(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	// ---------------------------------------------------------------- partners

	private void partners() {
		server.http("cooperate_isCooperate", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			JSONObject data = new JSONObject();
			data.put("cooperate", isPartner(user) ? "1" : "0");
			return StandInServer.Reply.ok(data);
		});

		server.http("partners_agreementPartners", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			user.put("agreementStatus", form.get("agreementStatus"));
			return StandInServer.Reply.code("200");
		});

		// the partner's level, members and direct partners (the partners it brought in)
		server.http("cooperate_cooperateInfo", form -> {
			JSONObject user = store.users.get(form.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			if (!isPartner(user))
				return StandInServer.Reply.code("1034");
			String id = user.getString("keyId");
			List<JSONObject> sons = directPartners(id);
			JSONObject data = new JSONObject(true);
			data.put("name", user.getString("name"));
			data.put("sex", user.getString("sex"));
			data.put("lv", level(sons.size()));
			data.put("lvName", LEVELS[level(sons.size())]);
			data.put("sonNum", String.valueOf(sons.size()));
			data.put("childNum", String.valueOf(members(id, 0)));
			data.put("yesChildNum", String.valueOf(members(id, periodStart(0) - 86400000L) - members(id, periodStart(0))));
			// no operation of the app pays partners a share, so their income stays 0
			data.put("yesIn", "0");
			data.put("profitTotle", "0");
			JSONArray list = new JSONArray();
			for (JSONObject s : sons) {
				String sid = s.getString("keyId");
				JSONObject p = new JSONObject(true);
				p.put("keyId", sid);
				for (String f : new String[] { "name", "icon", "sex", "birthday" })
					p.put(f, s.getString(f));
				int n = directPartners(sid).size();
				p.put("lv", level(n));
				p.put("lvName", LEVELS[level(n)]);
				p.put("isCooSonNum", String.valueOf(n));
				p.put("fourChildNum", String.valueOf(members(sid, 0)));
				list.add(p);
			}
			data.put("isCooSonList", list);
			return StandInServer.Reply.ok(data);
		});

		// the friends a partner may apply for: not partners, no application waiting
		server.http("cooperate_canJoinFriends", form -> {
			String userId = form.get("userId");
			JSONObject user = store.users.get(userId);
			if (user == null)
				return StandInServer.Reply.code("8");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object o : friends(userId)) {
				JSONObject f = (JSONObject) o;
				JSONObject u = store.users.get(f.getString("keyId"));
				if (u != null && !isPartner(u) && waitingApply(u.getString("keyId")) == null)
					rows.add(f);
			}
			return StandInServer.Reply.code("200").list(rows);
		});

		// what the applied-for user lacks: the stand-in asks no purchase, so a free user can apply
		server.http("cooperate_applyInfo", form -> {
			JSONObject u = store.users.get(form.get("applyUserId"));
			if (u == null)
				return StandInServer.Reply.code("8");
			if (isPartner(u))
				return StandInServer.Reply.code("1000");
			if (waitingApply(u.getString("keyId")) != null)
				return StandInServer.Reply.code("1030");
			if (members(u.getString("keyId"), 0) > MAX_NETWORK)
				return StandInServer.Reply.code("1037");
			JSONObject data = new JSONObject(true);
			data.put("phone", u.getString("phone"));
			data.put("childNum", String.valueOf(members(u.getString("keyId"), 0)));
			data.put("isCanApply", "1");
			data.put("needBuyJcardNum", 0);
			data.put("needBuyJcionNum", 0);
			return StandInServer.Reply.ok(data);
		});

		// a partner applies for a friend, with the real name, ID number and ID photo keys
		server.http("cooperate_apply", form -> {
			JSONObject creator = store.users.get(form.get("createUserId"));
			JSONObject u = store.users.get(form.get("applyUserId"));
			if (creator == null || u == null || blank(form.get("realName")) || blank(form.get("cardNo")) || blank(form.get("cardFicon")))
				return StandInServer.Reply.code("1000");
			if (!isPartner(creator))
				return StandInServer.Reply.code("1033");
			if (isPartner(u))
				return StandInServer.Reply.code("1030");
			if (waitingApply(u.getString("keyId")) != null)
				return StandInServer.Reply.code("1032");
			JSONObject apply = new JSONObject(true);
			apply.put("createUserId", creator.getString("keyId"));
			apply.put("applyUserId", u.getString("keyId"));
			apply.put("applyRname", form.get("realName"));
			apply.put("cardNo", form.get("cardNo"));
			apply.put("cardFicon", form.get("cardFicon"));
			apply.put("cardBicon", form.get("cardBicon"));
			apply.put("auditStatus", "0");
			apply.put("createTime", String.valueOf(System.currentTimeMillis()));
			applies.add(apply);
			return StandInServer.Reply.code("200");
		});

		// the applications the user made, newest first
		server.http("cooperate_myCreateApply", form -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = applies.size() - 1; i >= 0; i--) {
				if (applies.get(i).getString("createUserId").equals(form.get("userId")))
					rows.add(applies.get(i));
			}
			return StandInServer.Reply.code("200").list(rows);
		});
	}

	private static final String[] LEVELS = { "", "普通", "银牌", "金牌" };

	/** 1 to 3 by the number of direct partners (0-9, 10-49, 50 and more). */
	private static int level(int sons) {
		return sons >= 50 ? 3 : sons >= 10 ? 2 : 1;
	}

	private boolean isPartner(JSONObject user) {
		if ("1".equals(user.getString("cooperate")))
			return true;
		Set<String> listed = new HashSet<String>(Arrays.asList(System.getProperty("ichat.partners", "").split(",")));
		return listed.contains(user.getString("phone")) || listed.contains(user.getString("account"));
	}

	/** The partners whose approved application this partner made. */
	private List<JSONObject> directPartners(String userId) {
		List<JSONObject> sons = new ArrayList<JSONObject>();
		for (JSONObject a : applies) {
			JSONObject u = store.users.get(a.getString("applyUserId"));
			if (a.getString("createUserId").equals(userId) && "1".equals(a.getString("auditStatus")) && u != null && isPartner(u))
				sons.add(u);
		}
		return sons;
	}

	/** The members a user brought in (by referrer, at any depth), registered before the given time (0 = all). */
	private int members(String userId, long before) {
		int n = 0;
		for (JSONObject u : store.users.values()) {
			if (!userId.equals(u.getString("refereesId")))
				continue;
			if (before == 0 || u.getLongValue("regTime") < before)
				n++;
			n += members(u.getString("keyId"), before);
		}
		return n;
	}

	private JSONObject waitingApply(String userId) {
		for (JSONObject a : applies) {
			if (a.getString("applyUserId").equals(userId) && "0".equals(a.getString("auditStatus")))
				return a;
		}
		return null;
	}

	/** The user's friends as the contacts area lists them. */
	private JSONArray friends(String userId) throws Exception {
		StandInServer.Form form = new StandInServer.Form();
		form.fields.put("userId", userId);
		form.fields.put("friendVer", "0");
		JSONObject data = server.endpoint("group_allListNew").handle(form).json.getJSONObject("data");
		return data == null ? new JSONArray() : data.getJSONArray("newFriendList");
	}

	private Set<String> friendIds(String userId) {
		Set<String> ids = new HashSet<String>();
		try {
			for (Object o : friends(userId))
				ids.add(((JSONObject) o).getString("keyId"));
		} catch (Exception e) {
			// no contacts area: no friends
		}
		return ids;
	}

	// ---------------------------------------------------------------- reward tasks

	private void tasks() {
		// the task list: each row's reward and whether it can still be done
		server.http("systemTask_sysTaskData", form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int code = 1; code <= 11; code++) {
				JSONObject t = new JSONObject(true);
				t.put("taskCode", String.valueOf(code));
				t.put("rewardTitle", code == 1 ? "每组奖励5聚币" : code == 2 ? "连续完成奖励更多" : "奖励" + TASK_REWARDS[code] + "聚币");
				t.put("enable", enabled(userId, code));
				rows.add(t);
			}
			return StandInServer.Reply.code("200").list(rows);
		});

		dayTask("systemTask_everydayJcoin", "systemTask_everydayJcoinReward", "jcoin", "金币礼物");
		dayTask("systemTask_everydayJscoin", "systemTask_everydayJscoinReward", "jscoin", "银币礼物");

		// the quiz groups the user hasn't answered today
		server.http("systemTask_todayThrAnswer", form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String[] q : QUIZ) {
				if (!doneToday(userId, "quiz" + q[0]))
					rows.add(quizGroup(q));
			}
			return StandInServer.Reply.code("200").list(rows);
		});
		server.http("systemTask_thrAnswerTaskReward", form -> {
			String userId = form.get("userId");
			String[] q = null;
			for (String[] g : QUIZ)
				q = g[0].equals(form.get("taskId")) ? g : q;
			if (store.users.get(userId) == null || q == null)
				return StandInServer.Reply.code("2");
			if (doneToday(userId, "quiz" + q[0]))
				return StandInServer.Reply.code("27");
			reward(userId, "quiz" + q[0], Integer.parseInt(q[2]));
			return StandInServer.Reply.code("200");
		});

		// shares: rewarded once a day each
		share("systemTask_wxShare", 3);
		share("systemTask_qqShare", 4);
		share("systemTask_sinaShare", 5);

		// the video share: open once the user shared a video today (the video detail's share order)
		statusTask("systemTask_videoShare", "systemTask_videoShareReward", 6, true,
				userId -> doneToday(userId, "videoShared"), "分享一个热门视频到朋友圈");
		server.http("systemTask_videoShareOrder", form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			if (doneToday(userId, "task6"))
				return StandInServer.Reply.code("32");
			mark(userId, "videoShared");
			return StandInServer.Reply.code("200");
		});

		// the profile: done when every item is filled in
		statusTask("systemTask_userPerfect", "systemTask_userPerfectReward", 7, false,
				userId -> missing(store.users.get(userId)).isEmpty(), "完善头像、生日、签名、爱好、职业和相册");
		final StandInServer.Endpoint perfect = server.endpoint("systemTask_userPerfect");
		server.http("systemTask_userPerfect", form -> {
			StandInServer.Reply reply = perfect.handle(form);
			JSONObject data = reply.json.getJSONObject("data");
			if (data != null && "1".equals(data.getString("isCanGiveReward"))) {
				JSONArray items = new JSONArray();
				List<String> missing = missing(store.users.get(form.get("userId")));
				for (String[] item : PROFILE_ITEMS) {
					JSONObject c = new JSONObject(true);
					c.put("content", item[1]);
					c.put("status", missing.contains(item[0]) ? "0" : "1");
					items.add(c);
				}
				data.put("checkDetailList", items);
			}
			return reply;
		});

		// the bindings (the profile area keeps the accounts on the user)
		statusTask("systemTask_bdwx", "systemTask_bdwxReward", 8, false, userId -> bound(userId, "wxOpenId"), "绑定微信账号");
		statusTask("systemTask_bdqq", "systemTask_bdqqReward", 9, false, userId -> bound(userId, "qqOpenId"), "绑定腾讯QQ账号");
		statusTask("systemTask_bdsina", "systemTask_bdsinaReward", 10, false, userId -> bound(userId, "sinaOpenId"), "绑定新浪微博账号");

		// the first top-up
		statusTask("systemTask_firstRecharge", "systemTask_firstRechargeReward", 11, false,
				userId -> store.users.get(userId).getDoubleValue("rechargeTotal") > 0, "首次充值任意金额");
	}

	/** Whether a task row can still be done: not yet rewarded (today, for the daily ones). */
	private boolean enabled(String userId, int code) {
		switch (code) {
		case 1:
			for (String[] q : QUIZ) {
				if (!doneToday(userId, "quiz" + q[0]))
					return true;
			}
			return false;
		case 2:
			return !doneToday(userId, "jcoin") || !doneToday(userId, "jscoin");
		case 3:
		case 4:
		case 5:
		case 6:
			return !doneToday(userId, "task" + code);
		default:
			return !done(userId).containsKey("task" + code);
		}
	}

	/** A daily gift task: done today when the user gave a gift paid in the currency; the reward grows with consecutive days. */
	private void dayTask(String status, String reward, final String currency, final String giftName) {
		server.http(status, form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			int days = streak(userId, currency);
			JSONObject day = new JSONObject(true);
			day.put("taskName", "每天送出一个" + giftName);
			day.put("remind", days > 0 ? "今天已送出" + giftName : "今天还没有送出" + giftName);
			day.put("taskDays", String.valueOf(days));
			day.put("isCanGiveReward", doneToday(userId, currency) ? "3" : days > 0 ? "2" : "1");
			JSONArray table = new JSONArray();
			for (int i = 0; i < DAY_REWARDS.length; i++) {
				JSONObject r = new JSONObject(true);
				r.put("dayTitle", i == DAY_REWARDS.length - 1 ? "连续" + (i + 1) + "天及以上" : "连续" + (i + 1) + "天");
				r.put("rewardTitle", DAY_REWARDS[i] + "聚币");
				r.put("number", String.valueOf(DAY_REWARDS[i]));
				table.add(r);
			}
			day.put("rewardDescription", table.toJSONString());
			return StandInServer.Reply.ok(day);
		});
		server.http(reward, form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			int days = streak(userId, currency);
			if (days == 0 || doneToday(userId, currency))
				return StandInServer.Reply.code("1");
			reward(userId, currency, DAY_REWARDS[Math.min(days, DAY_REWARDS.length) - 1]);
			return StandInServer.Reply.code("200");
		});
	}

	/** Days in a row, up to today, on which the user gave a gift paid in the currency (0 if not today). */
	private int streak(String userId, String currency) {
		Set<Long> days = new HashSet<Long>();
		for (JSONObject g : store.gifts) {
			if (userId.equals(g.getString("fromUserId")) && g.getDoubleValue(currency) > 0)
				days.add(dayOf(g.getLongValue("time")));
		}
		int n = 0;
		for (long d = periodStart(0); days.contains(d); d = dayOf(d - 1))
			n++;
		return n;
	}

	private static long dayOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static JSONObject quizGroup(String[] q) {
		JSONArray subjects = new JSONArray();
		for (int i = 3; i + 3 < q.length; i += 4) {
			String subjectId = q[0] + "_" + (i / 4);
			JSONArray options = new JSONArray();
			for (int o = 0; o < 2; o++) {
				JSONObject option = new JSONObject(true);
				option.put("optionValue", q[i + 1 + o]);
				option.put("subjectId", subjectId);
				option.put("optionId", subjectId + "_" + o);
				options.add(option);
			}
			JSONObject subject = new JSONObject(true);
			subject.put("content", q[i]);
			subject.put("subjectOptionList", options.toJSONString());
			subject.put("optionId", subjectId + "_" + q[i + 3]);
			subjects.add(subject);
		}
		JSONObject group = new JSONObject(true);
		group.put("taskId", q[0]);
		group.put("name", q[1]);
		group.put("subjectList", subjects.toJSONString());
		group.put("rewardStr", "回答正确奖励" + q[2] + "聚币");
		return group;
	}

	/** A share task: the reward once a day. */
	private void share(String name, final int code) {
		server.http(name, form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			if (doneToday(userId, "task" + code))
				return StandInServer.Reply.code("27");
			reward(userId, "task" + code, TASK_REWARDS[code]);
			return StandInServer.Reply.code("200");
		});
	}

	interface Condition {
		boolean met(String userId);
	}

	/**
	 * A task with a status (remind, isCanGiveReward: 1 to do, 2 done and claimable, 3 claimed) and
	 * a reward claimed once (once a day if daily).
	 */
	private void statusTask(String status, String reward, final int code, final boolean daily, final Condition condition, final String remind) {
		final String key = "task" + code;
		server.http(status, form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			boolean claimed = daily ? doneToday(userId, key) : done(userId).containsKey(key);
			JSONObject data = new JSONObject(true);
			data.put("remind", remind + "，奖励" + TASK_REWARDS[code] + "聚币");
			data.put("isCanGiveReward", claimed ? "3" : condition.met(userId) ? "2" : "1");
			return StandInServer.Reply.ok(data);
		});
		server.http(reward, form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("8");
			if (daily ? doneToday(userId, key) : done(userId).containsKey(key))
				return StandInServer.Reply.code("27");
			if (!condition.met(userId))
				return StandInServer.Reply.code("1");
			reward(userId, key, TASK_REWARDS[code]);
			return StandInServer.Reply.code("200");
		});
	}

	/** the profile items the complete-profile task checks: user field, label */
	private static final String[][] PROFILE_ITEMS = { { "icon", "上传头像" }, { "birthday", "填写生日" },
			{ "motto", "填写个性签名" }, { "hobby", "选择爱好" }, { "job", "填写职业" }, { "userImageList", "上传相册照片" } };

	private static List<String> missing(JSONObject user) {
		List<String> missing = new ArrayList<String>();
		for (String[] item : PROFILE_ITEMS) {
			Object v = user.get(item[0]);
			if (v == null || v.toString().isEmpty() || "[]".equals(v.toString()))
				missing.add(item[0]);
		}
		return missing;
	}

	private boolean bound(String userId, String idField) {
		return !blank(store.users.get(userId).getString(idField));
	}

	/** Books a reward to the user's jcoin balance (a bill of type 7001) and marks the task done now. */
	private void reward(String userId, String key, int jcoin) {
		WalletArea.book(store, userId, WalletArea.JCOIN, jcoin, "7001", "任务奖励", null);
		mark(userId, key);
	}

	private void mark(String userId, String key) {
		done(userId).put(key, System.currentTimeMillis());
	}

	private Map<String, Long> done(String userId) {
		Map<String, Long> d = done.get(userId);
		if (d == null) {
			d = new HashMap<String, Long>();
			done.put(userId, d);
		}
		return d;
	}

	private boolean doneToday(String userId, String key) {
		Long t = done(userId).get(key);
		return t != null && t >= periodStart(0);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}
}
