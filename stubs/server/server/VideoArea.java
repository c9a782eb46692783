package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Stand-in server, short videos area: publishing, the nearby / hot / followed lists and their
 * cached-entry refresh, a user's own videos by review state, one video with its counts, comments,
 * praise, plays, follows, guards (from the gifts it received), reports, shares and deletion; follow
 * notices pushed on the chat socket.
 * <p>
 * The review rule: a published video waits ({@code type} 0) for {@code ichat.video.reviewMillis}
 * ms (default 10000; {@link #reviewMillis}), then is approved (1) when its video file ("sight") is
 * in the file store and is an MP4 (an "ftyp" box), and its cover ("img") is there too; else it is
 * rejected (2). A review sets the video's audit time ({@code updateTime}); on approval each
 * follower of the publisher gets a follow notice (chat type 7 from the system account 1).
 */
public class VideoArea {
	/** videoId -> video: _id, userId, article, video (JSON), longitude, latitude, type, deleted, submitTime, updateTime, counts */
	public final Map<String, JSONObject> videos = new LinkedHashMap<String, JSONObject>();
	/** videoId -> comments, newest first */
	public final Map<String, List<JSONObject>> comments = new LinkedHashMap<String, List<JSONObject>>();
	/** videoId -> users who praised it */
	public final Map<String, Set<String>> praises = new LinkedHashMap<String, Set<String>>();
	/** follower -> users followed */
	public final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
	/** gifts given to videos, oldest first: videoId, fromUserId, giftName, num, charm */
	public final List<JSONObject> gifts = new ArrayList<JSONObject>();
	/** reports: videoId, userId, report */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** how long a published video waits for review */
	public long reviewMillis = Long.getLong("ichat.video.reviewMillis", 10000L);

	private static final Map<StandInServer, VideoArea> areas = new WeakHashMap<StandInServer, VideoArea>();
	private final StandInServer server;
	private final Store store;
	private final Timer reviewer = new Timer("video-review", true);

	private VideoArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static void register(final StandInServer server) {
		final VideoArea area = new VideoArea(server);
		areas.put(server, area);
		final Store store = server.store;

		// video JSON {img, sight, byte, w, h, t}, article, coordinates; waits for review
		server.http("video_publish", form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null || form.get("video") == null)
				return StandInServer.Reply.code("1000");
			JSONObject v = new JSONObject(true);
			String id = UUID.randomUUID().toString().replace("-", "");
			long now = System.currentTimeMillis();
			v.put("_id", id);
			v.put("userId", Integer.parseInt(userId));
			v.put("article", form.get("article"));
			v.put("video", JSON.parseObject(form.get("video")));
			v.put("longitude", form.get("longitude"));
			v.put("latitude", form.get("latitude"));
			v.put("type", 0);
			v.put("submitTime", now);
			v.put("updateTime", now);
			v.put("playCount", 0);
			area.videos.put(id, v);
			area.reviewLater(id, area.reviewMillis);
			return StandInServer.Reply.ok(null);
		});

		// ids of approved videos audited after auditTime, nearest to the given point first
		server.http("video_queryNearVideoList", form -> {
			final double lng = number(form.get("longitude")), lat = number(form.get("latitude"));
			List<JSONObject> list = area.approvedAfter(number(form.get("auditTime")));
			List<JSONObject> located = new ArrayList<JSONObject>();
			for (JSONObject v : list) {
				if (v.getString("longitude") != null && v.getString("latitude") != null)
					located.add(v);
			}
			Collections.sort(located, Comparator.comparingDouble(v -> distance(lng, lat,
					number(v.getString("longitude")), number(v.getString("latitude")))));
			return StandInServer.Reply.code("200").list(ids(located));
		});

		// ids of all approved videos, most watched, praised, commented and given first
		server.http("video_queryHotVideoList", form -> {
			List<JSONObject> list = area.approvedAfter(0);
			Collections.sort(list, Comparator.comparingInt((JSONObject v) -> -area.heat(v)));
			return StandInServer.Reply.code("200").list(ids(list));
		});

		// ids of approved videos of the users userId follows, audited after auditTime, newest first
		server.http("video_queryFocusVideoList", form -> {
			Set<String> followed = area.followed(form.get("userId"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject v : area.approvedAfter(number(form.get("auditTime")))) {
				if (followed.contains(v.getString("userId")))
					list.add(v);
			}
			Collections.sort(list, Comparator.comparingLong((JSONObject v) -> -v.getLongValue("updateTime")));
			return StandInServer.Reply.code("200").list(ids(list));
		});

		// the user's own videos of one review state, audited after submitTime, newest first
		server.http("video_queryMyVideoList", form -> {
			String userId = form.get("userId");
			int type = (int) number(form.get("type"));
			long after = (long) number(form.get("submitTime"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject v : area.videos.values()) {
				if (!v.getBooleanValue("deleted") && v.getString("userId").equals(userId)
						&& v.getIntValue("type") == type && v.getLongValue("updateTime") > after)
					list.add(v);
			}
			Collections.sort(list, Comparator.comparingLong((JSONObject v) -> -v.getLongValue("updateTime")));
			return StandInServer.Reply.code("200").list(ids(list));
		});

		// "id|updateTime,…": a whole entry when the caller's time is not the video's, else its counts
		server.http("video_getVideoListCached", form -> {
			String userId = form.get("userId");
			JSONArray list = new JSONArray();
			String videoIds = form.get("videoIds");
			if (videoIds != null) {
				for (String pair : videoIds.split(",")) {
					String[] p = pair.split("\\|");
					JSONObject v = area.videos.get(p[0]);
					if (v == null || v.getBooleanValue("deleted"))
						continue;
					if (p.length > 1 && p[1].equals(v.getString("updateTime"))) {
						JSONObject counts = new JSONObject(true);
						counts.put("_id", v.getString("_id"));
						area.putCounts(counts, v);
						list.add(counts);
					} else {
						list.add(area.entry(v, userId));
					}
				}
			}
			return StandInServer.Reply.code("200").list(list);
		});

		// one video as the viewer sees it, with comments, guards and gifts; status 1 when deleted
		server.http("video_getHotVideo", form -> {
			JSONObject v = area.videos.get(form.get("videoId"));
			if (v == null)
				return StandInServer.Reply.code("1019");
			if (v.getBooleanValue("deleted")) {
				JSONObject gone = new JSONObject(true);
				gone.put("_id", v.getString("_id"));
				gone.put("status", 1);
				return StandInServer.Reply.ok(gone);
			}
			JSONObject e = area.entry(v, form.get("userId"));
			List<JSONObject> guards = area.guards(v.getString("_id"));
			e.put("watchCount", guards.size());
			e.put("watchList", JSON.toJSONString(guards.subList(0, Math.min(5, guards.size()))));
			e.put("comments", JSON.toJSONString(area.comments(v.getString("_id"))));
			JSONArray given = new JSONArray();
			for (JSONObject g : area.gifts) {
				if (g.getString("videoId").equals(v.getString("_id"))) {
					JSONObject item = new JSONObject(true);
					item.put("giftName", g.getString("giftName"));
					item.put("giveUserName", area.user(g.getString("fromUserId")).getString("name"));
					item.put("num", g.getIntValue("num"));
					given.add(item);
				}
			}
			e.put("giftList", given.toJSONString());
			return StandInServer.Reply.ok(e);
		});

		server.http("video_play", form -> {
			JSONObject v = area.live(form.get("videoId"));
			if (v == null)
				return StandInServer.Reply.code("1019");
			v.put("playCount", v.getIntValue("playCount") + 1);
			return StandInServer.Reply.code("200");
		});

		// once per user; one's own video can't be praised
		server.http("video_praise", form -> {
			JSONObject v = area.live(form.get("videoId"));
			String userId = form.get("userId");
			if (v == null)
				return StandInServer.Reply.code("1019");
			if (store.users.get(userId) == null || v.getString("userId").equals(userId))
				return StandInServer.Reply.code("1000");
			area.praisers(v.getString("_id")).add(userId);
			return StandInServer.Reply.code("200");
		});

		// a comment (commentType 0) or a reply to toUserId (1); answers the comment
		server.http("video_comment", form -> {
			JSONObject v = area.live(form.get("videoId"));
			if (v == null)
				return StandInServer.Reply.code("1019");
			JSONObject from = store.users.get(form.get("fromUserId"));
			String content = form.get("commentContent");
			if (from == null || content == null || content.isEmpty())
				return StandInServer.Reply.code("1000");
			JSONObject c = new JSONObject(true);
			c.put("commentUUID", UUID.randomUUID().toString());
			c.put("fromUserId", from.getIntValue("keyId"));
			c.put("fromName", from.getString("name"));
			c.put("fromIcon", from.getString("icon"));
			String commentType = "1".equals(form.get("commentType")) ? "1" : "0";
			c.put("commentType", commentType);
			JSONObject to = store.users.get(form.get("toUserId"));
			if (to != null) {
				c.put("toUserId", to.getIntValue("keyId"));
				if ("1".equals(commentType))
					c.put("toName", to.getString("name"));
			}
			c.put("commentContent", content);
			c.put("createTime", System.currentTimeMillis());
			area.comments(v.getString("_id")).add(0, c);
			return StandInServer.Reply.ok(c);
		});

		server.http("video_commentCancel", form -> {
			List<JSONObject> list = area.comments.get(form.get("videoId"));
			String uuid = form.get("commentUUID");
			if (list == null || uuid == null || !list.removeIf(c -> uuid.equals(c.getString("commentUUID"))))
				return StandInServer.Reply.code("1000");
			return StandInServer.Reply.code("200");
		});

		// focuserId follows (status 1) or stops following (0) userId
		server.http("video_changeFocus", form -> {
			String focuser = form.get("focuserId");
			String userId = form.get("userId");
			if (store.users.get(focuser) == null || store.users.get(userId) == null || focuser.equals(userId))
				return StandInServer.Reply.code("1000");
			if ("1".equals(form.get("status")))
				area.followed(focuser).add(userId);
			else
				area.followed(focuser).remove(userId);
			return StandInServer.Reply.code("200");
		});

		server.http("video_deleteVideo", form -> {
			JSONObject v = area.live(form.get("videoId"));
			if (v == null || !v.getString("userId").equals(form.get("userId")))
				return StandInServer.Reply.code("1000");
			v.put("deleted", true);
			return StandInServer.Reply.code("200");
		});

		// the caller's own videos among videoIds ("a,b,…") are deleted
		server.http("video_deleteVideoBatch", form -> {
			String userId = form.get("userId");
			String videoIds = form.get("videoIds");
			if (videoIds == null || userId == null)
				return StandInServer.Reply.code("1000");
			for (String id : videoIds.split(",")) {
				JSONObject v = area.live(id.trim());
				if (v != null && v.getString("userId").equals(userId))
					v.put("deleted", true);
			}
			return StandInServer.Reply.code("200");
		});

		server.http("video_report", form -> {
			if (area.live(form.get("videoId")) == null || store.users.get(form.get("userId")) == null
					|| form.get("report") == null)
				return StandInServer.Reply.code("1000");
			JSONObject r = new JSONObject(true);
			r.put("videoId", form.get("videoId"));
			r.put("userId", form.get("userId"));
			r.put("report", form.get("report"));
			area.reports.add(r);
			return StandInServer.Reply.code("200");
		});

		// the guards of a video, most charm given first, 20 a page (pageNum from 1)
		server.http("video_queryWatchMenList", form -> {
			List<JSONObject> guards = area.guards(form.get("videoId"));
			int page = Math.max(1, (int) number(form.get("pageNum")));
			int from = Math.min(guards.size(), (page - 1) * 20);
			return StandInServer.Reply.code("200").list(guards.subList(from, Math.min(guards.size(), from + 20)));
		});

		// a user's approved videos, newest first
		server.http("video_queryOthersVideoList", form -> {
			String userId = form.get("userId");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject v : area.approvedAfter(0)) {
				if (v.getString("userId").equals(userId))
					list.add(v);
			}
			Collections.sort(list, Comparator.comparingLong((JSONObject v) -> -v.getLongValue("updateTime")));
			JSONArray data = new JSONArray();
			for (JSONObject v : list)
				data.add(area.entry(v, null));
			return StandInServer.Reply.ok(data);
		});

		// the shared link: the video as anyone sees it
		server.http("video_shareVideo", form -> {
			JSONObject v = area.live(form.get("videoId"));
			return v == null ? StandInServer.Reply.code("1019") : StandInServer.Reply.ok(area.entry(v, null));
		});
	}

	/** The server's video area (its data). */
	public static VideoArea of(StandInServer server) {
		return areas.get(server);
	}

	// ---------------------------------------------------------------- review

	private void reviewLater(final String id, long delay) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				synchronized (store) {
					review(id);
				}
			}
		};
		if (delay <= 0)
			review(id);
		else
			reviewer.schedule(task, delay);
	}

	/** Approves the video when its files are in the store, else rejects it; approval notifies followers. */
	public void review(String id) {
		JSONObject v = videos.get(id);
		if (v == null || v.getBooleanValue("deleted") || v.getIntValue("type") != 0)
			return;
		JSONObject video = v.getJSONObject("video");
		byte[] sight = store.files.get(video.getString("sight"));
		boolean mp4 = sight != null && sight.length > 8 && sight[4] == 'f' && sight[5] == 't' && sight[6] == 'y' && sight[7] == 'p';
		boolean ok = mp4 && video.getString("img") != null && store.files.containsKey(video.getString("img"));
		v.put("type", ok ? 1 : 2);
		v.put("updateTime", Math.max(System.currentTimeMillis(), v.getLongValue("updateTime") + 1));
		if (!ok)
			return;
		JSONObject publisher = user(v.getString("userId"));
		for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
			if (!e.getValue().contains(v.getString("userId")))
				continue;
			JSONObject notice = new JSONObject(true);
			notice.put("userId", v.getString("userId"));
			notice.put("name", publisher.getString("name"));
			notice.put("icon", publisher.getString("icon"));
			notice.put("videoId", id);
			MsgBody body = new MsgBody();
			body.setKey("7");
			body.setType("7");
			body.setConTy("0");
			body.setSen("1");
			body.setRec(e.getKey());
			body.setMsg(notice.toJSONString());
			body.setMsgid(UUID.randomUUID().toString());
			body.setDate(String.valueOf(System.currentTimeMillis()));
			server.push(e.getKey(), body);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The video if it exists and is not deleted. */
	JSONObject live(String id) {
		JSONObject v = id == null ? null : videos.get(id);
		return v == null || v.getBooleanValue("deleted") ? null : v;
	}

	List<JSONObject> approvedAfter(double auditTime) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject v : videos.values()) {
			if (!v.getBooleanValue("deleted") && v.getIntValue("type") == 1 && v.getLongValue("updateTime") > auditTime)
				list.add(v);
		}
		return list;
	}

	public Set<String> followed(String follower) {
		Set<String> set = follows.get(follower);
		if (set == null) {
			set = new HashSet<String>();
			follows.put(follower, set);
		}
		return set;
	}

	Set<String> praisers(String videoId) {
		Set<String> set = praises.get(videoId);
		if (set == null) {
			set = new HashSet<String>();
			praises.put(videoId, set);
		}
		return set;
	}

	List<JSONObject> comments(String videoId) {
		List<JSONObject> list = comments.get(videoId);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			comments.put(videoId, list);
		}
		return list;
	}

	/** The charm the video received: the sum of its gifts' charm. */
	int charm(String videoId) {
		int sum = 0;
		for (JSONObject g : gifts) {
			if (g.getString("videoId").equals(videoId))
				sum += g.getIntValue("charm");
		}
		return sum;
	}

	int heat(JSONObject v) {
		String id = v.getString("_id");
		return v.getIntValue("playCount") + praisers(id).size() + comments(id).size() + charm(id);
	}

	void putCounts(JSONObject out, JSONObject v) {
		String id = v.getString("_id");
		out.put("playCount", v.getIntValue("playCount"));
		out.put("praiseCount", praisers(id).size());
		out.put("commentCount", comments(id).size());
		out.put("charmTotal", charm(id));
		out.put("updateTime", v.getLongValue("updateTime"));
	}

	/** A whole entry as VideoInfo reads it; focus and praise flags are the viewer's. */
	JSONObject entry(JSONObject v, String viewer) {
		JSONObject e = new JSONObject(true);
		String userId = v.getString("userId");
		JSONObject u = user(userId);
		e.put("_id", v.getString("_id"));
		e.put("userId", v.getIntValue("userId"));
		e.put("name", u.getString("name"));
		e.put("icon", u.getString("icon"));
		e.put("sex", (int) number(u.getString("sex")));
		e.put("age", age(u.getString("birthday")));
		e.put("article", v.getString("article"));
		e.put("video", v.getJSONObject("video").toJSONString());
		e.put("status", 0);
		putCounts(e, v);
		if (viewer != null) {
			e.put("focusStatus", followed(viewer).contains(userId) ? 1 : 0);
			if (praisers(v.getString("_id")).contains(viewer))
				e.put("isPraised", "1");
		}
		return e;
	}

	/** The givers of gifts to the video as WatcherInfo, most charm given first. */
	List<JSONObject> guards(String videoId) {
		final Map<String, Integer> given = new LinkedHashMap<String, Integer>();
		for (JSONObject g : gifts) {
			if (g.getString("videoId").equals(videoId))
				given.merge(g.getString("fromUserId"), g.getIntValue("charm"), Integer::sum);
		}
		List<String> ids = new ArrayList<String>(given.keySet());
		Collections.sort(ids, Comparator.comparingInt((String id) -> -given.get(id)));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : ids) {
			JSONObject u = user(id);
			JSONObject w = new JSONObject(true);
			w.put("userId", u.getIntValue("keyId"));
			for (String field : new String[] { "name", "icon", "birthday", "constellation", "motto", "voiceMotto" })
				w.put(field, u.getString(field));
			w.put("sex", (int) number(u.getString("sex")));
			list.add(w);
		}
		return list;
	}

	/** The user row, or an empty one for an unknown id. */
	JSONObject user(String id) {
		JSONObject u = store.users.get(id);
		return u != null ? u : new JSONObject();
	}

	static List<String> ids(List<JSONObject> videos) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject v : videos)
			ids.add(v.getString("_id"));
		return ids;
	}

	static int age(String birthday) {
		if (birthday == null || !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*"))
			return 0;
		String[] p = birthday.substring(0, 10).split("-");
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(p[0]);
		int month = now.get(Calendar.MONTH) + 1;
		if (month < Integer.parseInt(p[1]) || month == Integer.parseInt(p[1]) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(p[2].replaceAll("\\D.*", "")))
			age--;
		return Math.max(age, 0);
	}

	static double number(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
