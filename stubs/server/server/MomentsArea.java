package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in server, moments area (friendCircle_*, circletag_*, the circle notices, the moments
 * cover): publishing (text, pictures, voice, video; a video with syncFlag 1 is also published as a
 * hot video), the nearby / friends' / one user's lists and their cached-entry refresh, one moment
 * with its praises and comments, praise, comments and replies, deleting, reporting, the friend tags,
 * and the cover themes.
 * <p>
 * Who sees a moment (authType): 0 everyone, 1 the author's friends, 2 only the friends in the chosen
 * tag, 3 the author's friends except those in the tag, 4 only the author; "tags" holds the tag's
 * member ids. The author's friends are the users the author has (Store.friends). Nearby moments are
 * those within {@link #NEAR_KM} of the viewer's point (any distance while the viewer's point is
 * unknown), that have a point of their own.
 * <p>
 * Notices, pushed on the chat socket (key 7, type 9, conTy 8xx, msg {name, icon, content,
 * friendCircleId}) and kept for message_queryCircleMsg: 800 a friend's new moment (to each user who
 * has the author and can see it), 801 a comment on my moment, 802 a reply to me, 803 a praise of my
 * moment.
 */
class MomentsArea {
	static final double NEAR_KM = 100;

	/** momentId -> moment: _id, userId, article, images (keys), size, voice, video, longitude, latitude, authType, tags, submitTime, deleted */
	final Map<String, JSONObject> moments = new LinkedHashMap<String, JSONObject>();
	/** momentId -> praises, oldest first: praiseUserId, praiseTime */
	final Map<String, List<JSONObject>> praises = new LinkedHashMap<String, List<JSONObject>>();
	/** momentId -> comments, newest first (CircleCommenter's fields) */
	final Map<String, List<JSONObject>> comments = new LinkedHashMap<String, List<JSONObject>>();
	/** userId -> the user's friend tags: keyId, tag, ids */
	final Map<String, List<JSONObject>> tags = new LinkedHashMap<String, List<JSONObject>>();
	/** userId -> circle notices 801-803 sent to the user: keyId, friendCircleId, type, name, icon, content, createTime */
	final Map<String, List<JSONObject>> notices = new LinkedHashMap<String, List<JSONObject>>();
	/** reports: friendCircleId, userId */
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** the cover themes: keyId, bgicon (a file store key), isLocal, stampVer, status (1 shown) */
	final List<JSONObject> themes = new ArrayList<JSONObject>();

	private final StandInServer server;
	private final Store store;
	private long lastTime;
	private int nextTagId = 1;

	private MomentsArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static void register(final StandInServer server) {
		final MomentsArea area = new MomentsArea(server);
		area.seedThemes();
		server.http("friendCircle_publish", area::publish);
		server.http("friendCircle_getNearTopicList", area::nearList);
		server.http("friendCircle_getFriendTopicList", area::friendList);
		server.http("friendCircle_getTopicListCached", area::cachedList);
		server.http("friendCircle_getTopicListNoCached", area::entries);
		server.http("friendCircle_getOwnTopicList", f -> area.ownList(f.get("userId"), f.get("userId")));
		server.http("friendCircle_getFriendOwnTopicList", f -> area.ownList(f.get("userId"), f.get("ownUserId")));
		server.http("friendCircle_getStrangerOwnTopicList", f -> area.ownList(f.get("userId"), f.get("ownUserId")));
		server.http("friendCircle_getTopicDetail", area::detail);
		server.http("friendCircle_praise", area::praise);
		server.http("friendCircle_praiseCancel", area::praiseCancel);
		server.http("friendCircle_comment", area::comment);
		server.http("friendCircle_commentCancel", area::commentCancel);
		server.http("friendCircle_publishCancel", f -> {
			JSONObject m = area.live(f.get("friendCircleId"));
			if (m == null)
				return StandInServer.Reply.code("500");
			m.put("deleted", true);
			return StandInServer.Reply.code("200");
		});
		server.http("friendCircle_reportFriendCircle", f -> {
			if (area.live(f.get("friendCircleId")) == null)
				return StandInServer.Reply.code("500");
			JSONObject r = new JSONObject(true);
			r.put("friendCircleId", f.get("friendCircleId"));
			r.put("userId", f.get("userId"));
			area.reports.add(r);
			return StandInServer.Reply.code("200");
		});
		server.http("message_queryCircleMsg", area::noticeList);
		server.http("circletag_queryTag", f -> StandInServer.Reply.code("200").list(area.tagsOf(f.get("userId"))));
		server.http("circletag_saveTag", area::saveTag);
		server.http("circletag_updateTag", f -> {
			JSONObject t = area.tag(f.get("userId"), f.get("keyId"));
			if (t == null || empty(f.get("ids")))
				return StandInServer.Reply.code("500");
			t.put("tag", f.get("tag"));
			t.put("ids", f.get("ids"));
			return StandInServer.Reply.code("200");
		});
		server.http("circletag_deleteTag", f -> {
			JSONObject t = area.tag(f.get("userId"), f.get("keyId"));
			if (t == null)
				return StandInServer.Reply.code("500");
			area.tagsOf(f.get("userId")).remove(t);
			return StandInServer.Reply.code("200");
		});
		server.http("userImage_findThemeList", f -> {
			long since = (long) VideoArea.number(f.get("stampVer"));
			JSONArray list = new JSONArray();
			for (JSONObject t : area.themes)
				if (t.getLongValue("stampVer") > since)
					list.add(t);
			return StandInServer.Reply.code("200").list(list);
		});
		server.http("userInfo_saveBackGroudPic", f -> {
			JSONObject u = server.store.users.get(f.get("userId"));
			if (u == null || empty(f.get("backGroudPic")))
				return StandInServer.Reply.code("1000");
			u.put("backGroudPic", f.get("backGroudPic"));
			return StandInServer.Reply.code("200");
		});
	}

	// ---------------------------------------------------------------- publishing

	private StandInServer.Reply publish(StandInServer.Form f) throws Exception {
		String userId = f.get("userId");
		JSONObject author = store.users.get(userId);
		if (author == null || empty(f.get("article")) && empty(f.get("images")) && empty(f.get("voice")) && empty(f.get("video")))
			return StandInServer.Reply.code("1000");
		int authType = (int) VideoArea.number(f.get("authType"));
		if ((authType == 2 || authType == 3) && empty(f.get("tags")))
			return StandInServer.Reply.code("1000");
		JSONObject m = new JSONObject(true);
		String id = UUID.randomUUID().toString().replace("-", "");
		m.put("_id", id);
		m.put("userId", userId);
		m.put("article", f.get("article"));
		JSONArray images = new JSONArray();
		if (!empty(f.get("images")))
			images.addAll(Arrays.asList(f.get("images").split(",")));
		m.put("images", images);
		m.put("size", f.get("size"));
		m.put("voice", f.get("voice"));
		m.put("video", f.get("video"));
		m.put("longitude", f.get("longitude"));
		m.put("latitude", f.get("latitude"));
		m.put("authType", authType);
		m.put("tags", empty(f.get("tags")) ? "" : f.get("tags"));
		m.put("submitTime", now());
		moments.put(id, m);
		if (!empty(f.get("video")) && "1".equals(f.get("syncFlag")) && authType == 0)
			server.endpoint("video_publish").handle(f);
		for (Map.Entry<String, Map<String, JSONObject>> e : store.friends.entrySet()) {
			if (!e.getKey().equals(userId) && e.getValue().containsKey(userId) && canSee(m, e.getKey()))
				notify(e.getKey(), userId, "800", id, m.getString("article"), false);
		}
		return StandInServer.Reply.code("200");
	}

	// ---------------------------------------------------------------- lists

	/** ids of the moments with a point near the viewer's, published after submitTime, newest first */
	private StandInServer.Reply nearList(StandInServer.Form f) {
		String viewer = f.get("userId");
		double lng = VideoArea.number(f.get("longitude")), lat = VideoArea.number(f.get("latitude"));
		long after = (long) VideoArea.number(f.get("submitTime"));
		List<String> ids = new ArrayList<String>();
		for (JSONObject m : newestFirst()) {
			double mLng = VideoArea.number(m.getString("longitude")), mLat = VideoArea.number(m.getString("latitude"));
			if (m.getLongValue("submitTime") <= after || !canSee(m, viewer) || mLng == 0 && mLat == 0)
				continue;
			if ((lng != 0 || lat != 0) && VideoArea.distance(lng, lat, mLng, mLat) > NEAR_KM * 1000)
				continue;
			ids.add(m.getString("_id"));
		}
		return StandInServer.Reply.code("200").list(ids);
	}

	/** ids of the moments of the viewer's friends that the viewer can see, published after submitTime, newest first */
	private StandInServer.Reply friendList(StandInServer.Form f) {
		String viewer = f.get("userId");
		long after = (long) VideoArea.number(f.get("submitTime"));
		Map<String, JSONObject> friends = store.friends.get(viewer);
		List<String> ids = new ArrayList<String>();
		for (JSONObject m : newestFirst()) {
			if (m.getLongValue("submitTime") > after && friends != null && friends.containsKey(m.getString("userId"))
					&& canSee(m, viewer))
				ids.add(m.getString("_id"));
		}
		return StandInServer.Reply.code("200").list(ids);
	}

	/**
	 * "id|submitTime,…": the whole moment when the caller's time is not the moment's, else its
	 * counts; status 1 for one deleted or no longer visible
	 */
	private StandInServer.Reply cachedList(StandInServer.Form f) {
		String viewer = f.get("userId");
		JSONArray list = new JSONArray();
		for (String pair : split(f.get("objectIds"))) {
			String[] p = pair.split("\\|");
			JSONObject m = moments.get(p[0]);
			if (m == null)
				continue;
			if (m.getBooleanValue("deleted") || !canSee(m, viewer)) {
				JSONObject gone = new JSONObject(true);
				gone.put("_id", p[0]);
				gone.put("status", 1);
				list.add(gone);
			} else if (p.length > 1 && p[1].equals(m.getString("submitTime"))) {
				JSONObject counts = new JSONObject(true);
				counts.put("_id", p[0]);
				counts.put("icon", store.users.get(m.getString("userId")).getString("icon"));
				counts.put("timeRange", ago(m.getLongValue("submitTime")));
				counts.put("praiseCount", praisesOf(p[0]).size());
				counts.put("commentCount", commentsOf(p[0]).size());
				list.add(counts);
			} else {
				list.add(entry(m, viewer));
			}
		}
		return StandInServer.Reply.code("200").list(list);
	}

	/** the moments "id,id,…" that the viewer can see, whole, in the order asked */
	private StandInServer.Reply entries(StandInServer.Form f) {
		JSONArray list = new JSONArray();
		for (String id : split(f.get("objectIds"))) {
			JSONObject m = live(id);
			if (m != null && canSee(m, f.get("userId")))
				list.add(entry(m, f.get("userId")));
		}
		return StandInServer.Reply.code("200").list(list);
	}

	/** ids of the owner's moments that the viewer can see, newest first, and the owner's cover */
	private StandInServer.Reply ownList(String owner, String viewer) {
		JSONObject u = store.users.get(owner);
		if (u == null)
			return StandInServer.Reply.code("1000");
		List<String> ids = new ArrayList<String>();
		for (JSONObject m : newestFirst()) {
			if (m.getString("userId").equals(owner) && canSee(m, viewer))
				ids.add(m.getString("_id"));
		}
		StandInServer.Reply reply = StandInServer.Reply.code("200").list(ids);
		if (u.getString("backGroudPic") != null)
			reply.json.put("backGroudPic", u.getString("backGroudPic"));
		return reply;
	}

	/** one moment with its praises and comments; 500 when deleted or not visible to thisUserId */
	private StandInServer.Reply detail(StandInServer.Form f) {
		JSONObject m = live(f.get("circleId"));
		String viewer = f.get("thisUserId");
		if (m == null || !canSee(m, viewer))
			return StandInServer.Reply.code("500");
		JSONObject e = entry(m, viewer);
		JSONArray praisers = new JSONArray();
		for (JSONObject p : praisesOf(m.getString("_id"))) {
			JSONObject row = new JSONObject(true);
			row.put("praiseUserId", p.getIntValue("praiseUserId"));
			row.put("praiseIcon", store.users.get(p.getString("praiseUserId")).getString("icon"));
			row.put("praiseTime", p.getLongValue("praiseTime"));
			row.put("praiseStatus", 0);
			praisers.add(row);
		}
		e.put("praises", praisers.toJSONString());
		JSONArray list = new JSONArray();
		for (JSONObject c : commentsOf(m.getString("_id"))) {
			JSONObject row = new JSONObject(c);
			row.put("timeRange", ago(c.getLongValue("createTime")));
			list.add(row);
		}
		e.put("comments", list.toJSONString());
		return StandInServer.Reply.ok(e);
	}

	// ---------------------------------------------------------------- praise, comments

	private StandInServer.Reply praise(StandInServer.Form f) {
		JSONObject m = live(f.get("friendCircleId"));
		String from = f.get("fromUserId");
		if (m == null || store.users.get(from) == null || !canSee(m, from))
			return StandInServer.Reply.code("500");
		for (JSONObject p : praisesOf(m.getString("_id")))
			if (p.getString("praiseUserId").equals(from))
				return StandInServer.Reply.code("200");
		JSONObject p = new JSONObject(true);
		p.put("praiseUserId", from);
		p.put("praiseTime", System.currentTimeMillis());
		praisesOf(m.getString("_id")).add(p);
		notify(m.getString("userId"), from, "803", m.getString("_id"), "赞了你", true);
		return StandInServer.Reply.code("200");
	}

	private StandInServer.Reply praiseCancel(StandInServer.Form f) {
		JSONObject m = live(f.get("friendCircleId"));
		if (m == null)
			return StandInServer.Reply.code("500");
		for (JSONObject p : praisesOf(m.getString("_id"))) {
			if (p.getString("praiseUserId").equals(f.get("userId"))) {
				praisesOf(m.getString("_id")).remove(p);
				return StandInServer.Reply.code("200");
			}
		}
		return StandInServer.Reply.code("500");
	}

	/** a comment (commentType 0) or a reply to toUserId (1); answers the comment as CircleCommenter */
	private StandInServer.Reply comment(StandInServer.Form f) {
		JSONObject m = live(f.get("friendCircleId"));
		String from = f.get("fromUserId");
		JSONObject fromUser = store.users.get(from);
		if (m == null || fromUser == null || empty(f.get("commentContent")) || !canSee(m, from))
			return StandInServer.Reply.code("500");
		boolean reply = "1".equals(f.get("commentType"));
		String author = m.getString("userId");
		String to = reply && store.users.get(f.get("toUserId")) != null ? f.get("toUserId") : author;
		JSONObject c = new JSONObject(true);
		c.put("commentUUID", UUID.randomUUID().toString());
		c.put("fromUserId", Integer.parseInt(from));
		c.put("fromName", fromUser.getString("name"));
		c.put("fromIcon", fromUser.getString("icon"));
		c.put("toUserId", Integer.parseInt(to));
		c.put("toName", store.users.get(to).getString("name"));
		c.put("commentContent", f.get("commentContent"));
		c.put("commentType", reply ? "1" : "0");
		c.put("createTime", System.currentTimeMillis());
		commentsOf(m.getString("_id")).add(0, c);
		if (reply)
			notify(to, from, "802", m.getString("_id"), f.get("commentContent"), true);
		if (!reply || !to.equals(author))
			notify(author, from, "801", m.getString("_id"), f.get("commentContent"), true);
		return StandInServer.Reply.ok(c);
	}

	private StandInServer.Reply commentCancel(StandInServer.Form f) {
		JSONObject m = live(f.get("friendCircleId"));
		if (m == null)
			return StandInServer.Reply.code("500");
		for (JSONObject c : commentsOf(m.getString("_id"))) {
			if (c.getString("commentUUID").equals(f.get("commentUUID"))) {
				commentsOf(m.getString("_id")).remove(c);
				return StandInServer.Reply.code("200");
			}
		}
		return StandInServer.Reply.code("500");
	}

	// ---------------------------------------------------------------- notices

	/**
	 * Pushes a circle notice from one user to another (not to oneself); kept for the notice list
	 * when keep is set (801-803).
	 */
	private void notify(String to, String from, String conTy, String momentId, String content, boolean keep) {
		if (to.equals(from) || store.users.get(to) == null)
			return;
		JSONObject sender = store.users.get(from);
		long time = System.currentTimeMillis();
		String msgid = UUID.randomUUID().toString();
		JSONObject msg = new JSONObject(true);
		msg.put("name", sender.getString("name"));
		msg.put("icon", sender.getString("icon"));
		msg.put("content", content);
		msg.put("friendCircleId", momentId);
		if (keep) {
			JSONObject n = new JSONObject(true);
			n.put("keyId", msgid);
			n.put("friendCircleId", momentId);
			n.put("type", conTy);
			n.put("name", sender.getString("name"));
			n.put("icon", sender.getString("icon"));
			n.put("content", content);
			n.put("createTime", String.valueOf(time));
			List<JSONObject> list = notices.get(to);
			if (list == null)
				notices.put(to, list = new ArrayList<JSONObject>());
			list.add(0, n);
		}
		MsgBody body = new MsgBody();
		body.setKey("7");
		body.setType("9");
		body.setConTy(conTy);
		body.setSen(from);
		body.setRec(to);
		body.setMsg(msg.toJSONString());
		body.setMsgid(msgid);
		body.setDate(String.valueOf(time));
		server.push(to, body);
	}

	/** the user's notices after createTime ("yyyy-MM-dd HH:mm:ss"; all without it), newest first */
	private StandInServer.Reply noticeList(StandInServer.Form f) throws ParseException {
		long after = empty(f.get("createTime")) ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(f.get("createTime")).getTime();
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<JSONObject> all = notices.get(f.get("userId"));
		if (all != null) {
			for (JSONObject n : all)
				if (Long.parseLong(n.getString("createTime")) / 1000 * 1000 > after)
					list.add(n);
		}
		return StandInServer.Reply.code("200").list(list);
	}

	// ---------------------------------------------------------------- tags

	private StandInServer.Reply saveTag(StandInServer.Form f) {
		if (store.users.get(f.get("userId")) == null || empty(f.get("tag")) || empty(f.get("ids")))
			return StandInServer.Reply.code("1000");
		JSONObject t = new JSONObject(true);
		t.put("keyId", nextTagId++);
		t.put("tag", f.get("tag"));
		t.put("ids", f.get("ids"));
		tagsOf(f.get("userId")).add(t);
		return StandInServer.Reply.ok(t);
	}

	List<JSONObject> tagsOf(String userId) {
		List<JSONObject> list = tags.get(userId);
		if (list == null)
			tags.put(userId, list = new ArrayList<JSONObject>());
		return list;
	}

	private JSONObject tag(String userId, String keyId) {
		for (JSONObject t : tagsOf(userId))
			if (t.getString("keyId").equals(keyId))
				return t;
		return null;
	}

	// ---------------------------------------------------------------- helpers

	/** Whether the viewer may see the moment (authType, tag members, the author's friends). */
	boolean canSee(JSONObject m, String viewer) {
		String author = m.getString("userId");
		if (author.equals(viewer))
			return true;
		Map<String, JSONObject> friends = store.friends.get(author);
		boolean friend = friends != null && friends.containsKey(viewer);
		Set<String> tagged = new HashSet<String>(split(m.getString("tags")));
		switch (m.getIntValue("authType")) {
		case 0:
			return true;
		case 1:
			return friend;
		case 2:
			return friend && tagged.contains(viewer);
		case 3:
			return friend && !tagged.contains(viewer);
		default:
			return false;
		}
	}

	/** A moment as CircleListItemInfo reads it, for the viewer (praiseFlag). */
	private JSONObject entry(JSONObject m, String viewer) {
		JSONObject u = store.users.get(m.getString("userId"));
		String id = m.getString("_id");
		JSONObject e = new JSONObject(true);
		e.put("_id", id);
		e.put("userId", m.getIntValue("userId"));
		e.put("name", u.getString("name"));
		e.put("icon", u.getString("icon"));
		e.put("sex", (int) VideoArea.number(u.getString("sex")));
		e.put("age", VideoArea.age(u.getString("birthday")));
		e.put("article", m.getString("article"));
		e.put("images", m.getJSONArray("images").toJSONString());
		e.put("size", m.getString("size"));
		e.put("voice", m.getString("voice"));
		e.put("video", m.getString("video"));
		e.put("coordinates", "[" + (empty(m.getString("longitude")) ? "0" : m.getString("longitude")) + ","
				+ (empty(m.getString("latitude")) ? "0" : m.getString("latitude")) + "]");
		e.put("praiseCount", praisesOf(id).size());
		e.put("commentCount", commentsOf(id).size());
		int flag = 0;
		for (JSONObject p : praisesOf(id))
			if (p.getString("praiseUserId").equals(viewer))
				flag = 1;
		e.put("praiseFlag", flag);
		e.put("status", 0);
		e.put("submitTime", m.getLongValue("submitTime"));
		e.put("timeRange", ago(m.getLongValue("submitTime")));
		return e;
	}

	private JSONObject live(String id) {
		JSONObject m = id == null ? null : moments.get(id);
		return m == null || m.getBooleanValue("deleted") ? null : m;
	}

	private List<JSONObject> newestFirst() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : moments.values())
			if (!m.getBooleanValue("deleted"))
				list.add(0, m);
		return list;
	}

	private List<JSONObject> praisesOf(String id) {
		List<JSONObject> list = praises.get(id);
		if (list == null)
			praises.put(id, list = new ArrayList<JSONObject>());
		return list;
	}

	private List<JSONObject> commentsOf(String id) {
		List<JSONObject> list = comments.get(id);
		if (list == null)
			comments.put(id, list = new ArrayList<JSONObject>());
		return list;
	}

	/** Publishing times in ms, each later than the one before (the app's caches ask for "after"). */
	private long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/** "5分钟", "3小时", "2天" since the time */
	private static String ago(long time) {
		long min = Math.max(1, (System.currentTimeMillis() - time) / 60000);
		return min < 60 ? min + "分钟" : min < 1440 ? (min / 60) + "小时" : (min / 1440) + "天";
	}

	private static List<String> split(String list) {
		Set<String> parts = new LinkedHashSet<String>();
		if (list != null)
			for (String s : list.split(","))
				if (!s.trim().isEmpty())
					parts.add(s.trim());
		return new ArrayList<String>(parts);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** two plain cover pictures (solid colours) in the file store */
	private void seedThemes() {
		int[] colours = { 0xFFD69E2E, 0xFF805AD5 };
		for (int i = 0; i < colours.length; i++) {
			String key = "theme/circle_bg_" + (i + 1) + ".png";
			store.files.put(key, GroupArea.png(colours[i]));
			JSONObject t = new JSONObject(true);
			t.put("keyId", i + 1);
			t.put("bgicon", key);
			t.put("isLocal", 0);
			t.put("stampVer", i + 1);
			t.put("status", 1);
			themes.add(t);
		}
	}
}
