package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in server, contacts area: the contact sync (friends by version, friend groups), friend
 * requests (sent on the chat socket, listed, agreed, refused), adding, removing, remarks, friend
 * groups, reports and the blacklist, phone-contact matching, a user's full profile (with its
 * visitors and the previews of its gifts, moments and videos) and the encounter cards. A friendship is one-way: "A has B" is A's row for B
 * (Store.friends); each side has its own remark and friend group. A chat message (type 0) to a
 * user who doesn't have the sender is handed on as a stranger's message (type 4, with the sender's
 * name and icon).
 */
public class ContactsArea {
	private static final String DEFAULT_GROUP = "我的好友";

	private final StandInServer server;
	private final Store store;
	/** userId -> friendId -> the version at which the friend was removed (versions: Store.newId) */
	private final Map<String, Map<String, Long>> removed = new HashMap<String, Map<String, Long>>();
	/** userId -> groupId -> friend group (keyId, friendGroupName, isSysGroup) */
	private final Map<String, Map<String, JSONObject>> friendGroups = new HashMap<String, Map<String, JSONObject>>();
	/** friend requests: fromId, toId, msgid, requestMsg, status (0 waiting, 1 agreed, 2 refused), createTime */
	private final List<JSONObject> requests = new ArrayList<JSONObject>();
	/** userId -> users the user has black-listed (in the store: the profile area lists it and refuses their messages) */
	private final Map<String, Set<String>> blacklists;
	/** reports: reportUserId, reportedUserId, content */
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** userId -> the latest visitors of the user's profile, newest first */
	private final Map<String, LinkedList<JSONObject>> visitors = new HashMap<String, LinkedList<JSONObject>>();

	private ContactsArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
		this.blacklists = store.blacklists;
	}

	/** each server's contacts area, for befriend */
	private static final Map<StandInServer, ContactsArea> areas = new WeakHashMap<StandInServer, ContactsArea>();

	static void register(StandInServer server) {
		ContactsArea area = new ContactsArea(server);
		areas.put(server, area);
		area.register();
	}

	private void register() {
		// a friend request goes out as a chat message (type 8 / content type 100, or type 100):
		// kept as waiting, and handed on as type 8 / 100; any other message goes the chat's way
		final StandInServer.KeyHandler chat = server.socketHandler("7");
		server.socket("7", (session, body) -> {
			boolean request = "100".equals(body.getType()) || ("8".equals(body.getType()) && "100".equals(body.getConTy()));
			String from = StandInServer.userOf(session);
			if (!request || from == null || store.users.get(body.getRec()) == null) {
				if (from != null && "0".equals(body.getType()) && store.users.get(body.getRec()) != null
						&& !friendsOf(store, body.getRec()).containsKey(from)) {
					JSONObject sender = store.users.get(from);
					body.setType("4");
					body.put("name", sender.getString("name"));
					body.put("icon", sender.getString("icon"));
				}
				chat.handle(session, body);
				return;
			}
			String to = body.getRec();
			if (isBlack(to, from)) {
				server.reply(session, body, "403", null);
				return;
			}
			String now = String.valueOf(System.currentTimeMillis());
			JSONObject content = JSON.parseObject(body.getMsg());
			for (JSONObject r : requests) {
				if (r.getString("fromId").equals(from) && r.getString("toId").equals(to) && "0".equals(r.getString("status")))
					r.put("status", "3"); // replaced by the new one
			}
			JSONObject r = new JSONObject(true);
			r.put("fromId", from);
			r.put("toId", to);
			r.put("msgid", body.getMsgid());
			r.put("requestMsg", content == null ? null : content.getString("requestMsg"));
			r.put("status", "0");
			r.put("createTime", now);
			requests.add(r);
			MsgBody out = JSON.parseObject(JSON.toJSONString(body), MsgBody.class);
			out.setSen(from);
			out.setType("8");
			out.setConTy("100");
			out.setDate(now);
			body.setDate(now);
			server.reply(session, body, "200", null);
			server.push(to, out);
		});

		// contacts since the version the app has: friends added or changed, friends removed, groups
		server.http("group_allListNew", form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("2");
			long since = toLong(form.get("friendVer"));
			JSONArray added = new JSONArray();
			for (Map.Entry<String, JSONObject> e : friendsOf(userId).entrySet()) {
				if (e.getValue().getLongValue("ver") > since)
					added.add(friendView(userId, e.getKey()));
			}
			JSONArray gone = new JSONArray();
			for (Map.Entry<String, Long> e : removedOf(userId).entrySet()) {
				if (e.getValue() > since) {
					JSONObject f = new JSONObject();
					f.put("keyId", e.getKey());
					gone.add(f);
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("newFriendList", added);
			data.put("delFriendList", gone);
			data.put("friendVer", version());
			data.put("friendGroupList", new ArrayList<JSONObject>(groupsOf(userId).values()));
			return StandInServer.Reply.ok(data);
		});

		// new friends: requests to the user, the user's own waiting requests, and registered phone
		// contacts who aren't friends yet
		server.http("friend_newFriendlist", form -> {
			String userId = form.get("userId");
			if (store.users.get(userId) == null)
				return StandInServer.Reply.code("2");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			Set<String> listed = new HashSet<String>();
			for (int i = requests.size() - 1; i >= 0; i--) {
				JSONObject r = requests.get(i);
				boolean toMe = r.getString("toId").equals(userId);
				String other = toMe ? r.getString("fromId") : r.getString("toId");
				if (!"0".equals(r.getString("status")) || (!toMe && !r.getString("fromId").equals(userId))
						|| listed.contains(other) || friendsOf(userId).containsKey(other))
					continue;
				listed.add(other);
				rows.add(newFriendRow(userId, other, toMe ? "0" : "2", r));
			}
			for (JSONObject contact : contacts(form.get("contacts"))) {
				JSONObject u = store.user(contact.getString("phone"));
				if (u != null && !listed.contains(u.getString("keyId")) && !u.getString("keyId").equals(userId)
						&& !friendsOf(userId).containsKey(u.getString("keyId"))) {
					listed.add(u.getString("keyId"));
					rows.add(newFriendRow(userId, u.getString("keyId"), "1", null));
				}
			}
			return StandInServer.Reply.code("200").list(rows);
		});

		// agree to a waiting request: both become friends; the requester is told on the socket (101)
		server.http("friend_add", form -> {
			String userId = form.get("userId");
			String friendId = form.get("friendId");
			JSONObject request = waiting(friendId, userId);
			if (request == null || store.users.get(userId) == null)
				return StandInServer.Reply.code("3");
			for (JSONObject r : requests) {
				if (r.getString("fromId").equals(friendId) && r.getString("toId").equals(userId) && "0".equals(r.getString("status")))
					r.put("status", "1");
			}
			String groupId = form.get("friendGroupId");
			if (groupId == null || !groupsOf(userId).containsKey(groupId))
				groupId = defaultGroup(userId);
			addFriend(userId, friendId, groupId, form.get("remark"));
			if (!friendsOf(friendId).containsKey(userId))
				addFriend(friendId, userId, defaultGroup(friendId), null);
			String now = String.valueOf(System.currentTimeMillis());
			JSONObject me = friendView(friendId, userId);
			MsgBody agreed = new MsgBody();
			agreed.setKey("7");
			agreed.setMsgid(store.newId());
			agreed.setSen(userId);
			agreed.setRec(friendId);
			agreed.setType("8");
			agreed.setConTy("101");
			agreed.setMsg(me.toJSONString());
			agreed.setDate(now);
			server.push(friendId, agreed);
			return StandInServer.Reply.ok(now);
		});

		server.http("friend_noadd", form -> {
			boolean found = false;
			for (JSONObject r : requests) {
				if (r.getString("fromId").equals(form.get("friendId")) && r.getString("toId").equals(form.get("userId"))
						&& "0".equals(r.getString("status"))) {
					r.put("status", "2");
					found = true;
				}
			}
			return StandInServer.Reply.code(found ? "200" : "3");
		});

		// add without asking: only someone who already has the user as a friend
		server.http("friend_addToContacts", form -> {
			String userId = form.get("userId");
			String friendId = form.get("friendId");
			if (store.users.get(userId) == null || !friendsOf(friendId).containsKey(userId))
				return StandInServer.Reply.code("3");
			if (!friendsOf(userId).containsKey(friendId))
				addFriend(userId, friendId, defaultGroup(userId), null);
			JSONObject data = friendView(userId, friendId);
			data.put("createTime", String.valueOf(System.currentTimeMillis()));
			return StandInServer.Reply.ok(data);
		});

		// isFriend 1: the stranger has the user as a friend; isAccept 1: the stranger asked the user
		server.http("friend_queryStatus", form -> {
			String userId = form.get("userId");
			String strangerId = form.get("strangerId");
			JSONObject data = new JSONObject(true);
			data.put("isFriend", friendsOf(strangerId).containsKey(userId) ? 1 : 0);
			data.put("isAccept", waiting(strangerId, userId) != null ? 1 : 0);
			return StandInServer.Reply.ok(data);
		});

		server.http("friend_modifyRemark", form -> {
			JSONObject row = friendsOf(form.get("userId")).get(form.get("friendId"));
			if (row == null)
				return StandInServer.Reply.code("3");
			row.put("remark", form.get("remark"));
			touch(form.get("userId"), row);
			return StandInServer.Reply.ok(new JSONObject());
		});

		server.http("friend_deleteNew", form -> {
			String userId = form.get("userId");
			String friendId = form.get("friendId");
			if (friendsOf(userId).remove(friendId) == null)
				return StandInServer.Reply.code("3");
			removedOf(userId).put(friendId, Long.parseLong(store.newId()));
			return StandInServer.Reply.ok(new JSONObject());
		});

		server.http("friend_addReportList", form -> {
			if (store.users.get(form.get("reportedUserId")) == null)
				return StandInServer.Reply.code("3");
			JSONObject report = new JSONObject(true);
			report.put("reportUserId", form.get("reportUserId"));
			report.put("reportedUserId", form.get("reportedUserId"));
			report.put("content", form.get("content"));
			reports.add(report);
			return StandInServer.Reply.code("200");
		});

		server.http("friend_addBlackList", form -> {
			if (store.users.get(form.get("blackId")) == null)
				return StandInServer.Reply.code("3");
			blacklistOf(form.get("userId")).add(form.get("blackId"));
			return StandInServer.Reply.code("200");
		});

		server.http("friend_removeBlackList", form ->
				StandInServer.Reply.code(blacklistOf(form.get("userId")).remove(form.get("blackId")) ? "200" : "3"));

		server.http("friendGroup_create", form -> {
			String userId = form.get("userId");
			String name = form.get("friendGroupName");
			if (store.users.get(userId) == null || name == null || name.trim().isEmpty())
				return StandInServer.Reply.code("2");
			for (JSONObject g : groupsOf(userId).values()) {
				if (g.getString("friendGroupName").equals(name))
					return StandInServer.Reply.code("3");
			}
			return StandInServer.Reply.ok(newGroup(userId, name, "0"));
		});

		server.http("friendGroup_modify", form -> {
			JSONObject group = groupsOf(form.get("userId")).get(form.get("keyId"));
			String name = form.get("friendGroupName");
			if (group == null || "1".equals(group.getString("isSysGroup")) || name == null || name.trim().isEmpty())
				return StandInServer.Reply.code("3");
			group.put("friendGroupName", name);
			return StandInServer.Reply.ok(group);
		});

		// its friends move to the default group
		server.http("friendGroup_delete", form -> {
			String userId = form.get("userId");
			JSONObject group = groupsOf(userId).get(form.get("groupId"));
			if (group == null || "1".equals(group.getString("isSysGroup")))
				return StandInServer.Reply.code("3");
			groupsOf(userId).remove(group.getString("keyId"));
			String to = defaultGroup(userId);
			for (JSONObject row : friendsOf(userId).values()) {
				if (group.getString("keyId").equals(row.getString("friendGroupId"))) {
					row.put("friendGroupId", to);
					touch(userId, row);
				}
			}
			return StandInServer.Reply.ok(new JSONObject());
		});

		server.http("friendGroup_move", form -> {
			String userId = form.get("userId");
			JSONObject row = friendsOf(userId).get(form.get("friendId"));
			if (row == null || !groupsOf(userId).containsKey(form.get("toGroupId")))
				return StandInServer.Reply.code("3");
			row.put("friendGroupId", form.get("toGroupId"));
			touch(userId, row);
			return StandInServer.Reply.ok(new JSONObject());
		});

		// the phone's contacts: state 0 not registered, 1 registered and not a friend, 2 a friend
		server.http("user_matchContacts", form -> {
			String userId = form.get("userId");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject contact : contacts(form.get("contacts"))) {
				JSONObject row = new JSONObject(true);
				row.put("name", contact.getString("name"));
				row.put("phone", contact.getString("phone"));
				JSONObject u = store.user(contact.getString("phone"));
				if (u == null || !contact.getString("phone").equals(u.getString("phone"))) {
					row.put("state", "0");
				} else {
					row.put("userId", u.getString("keyId"));
					row.put("state", friendsOf(userId).containsKey(u.getString("keyId")) || u.getString("keyId").equals(userId) ? "2" : "1");
				}
				rows.add(row);
			}
			return StandInServer.Reply.code("200").list(rows);
		});

		// a user's profile; a visit by someone else is recorded as the user's latest visitor
		server.http("userInfo_queryNewUserInfo", form -> {
			String userId = form.get("userId");
			String viewer = form.get("thisUserId");
			JSONObject user = store.users.get(userId);
			if (user == null)
				return StandInServer.Reply.code("500");
			if (viewer != null && !viewer.equals(userId) && store.users.get(viewer) != null)
				visit(userId, store.users.get(viewer));
			JSONObject info = Store.publicView(user);
			info.remove("userImageList");
			info.put("isthisBacker", viewer != null && isBlack(viewer, userId));
			JSONObject data = new JSONObject(true);
			data.put("userNewInfo", info);
			data.put("isFriend", viewer != null && friendsOf(userId).containsKey(viewer) ? "1" : "0");
			JSONArray images = user.getJSONArray("userImageList");
			data.put("userImageList", images == null ? new JSONArray() : images);
			// the previews: gifts received by kind, the newest moment the viewer may see, approved videos
			JSONArray gifts = new JSONArray();
			for (Object g : server.endpoint("newGift_giftCountList").handle(form).json.getJSONObject("data").getJSONArray("dataList"))
				gifts.add(WalletArea.json("icon", "gift/" + ((JSONObject) g).getString("giftId") + ".png",
						"num", ((JSONObject) g).getIntValue("num")));
			data.put("giftList", gifts);
			StandInServer.Form own = new StandInServer.Form();
			own.fields.put("userId", userId);
			own.fields.put("ownUserId", viewer);
			JSONArray moments = server.endpoint("friendCircle_getFriendOwnTopicList").handle(own).json.getJSONArray("dataList");
			JSONObject circle = WalletArea.json("topicNum", moments.size());
			if (!moments.isEmpty()) {
				own.fields.put("objectIds", moments.getString(0));
				JSONObject topic = server.endpoint("friendCircle_getTopicListNoCached").handle(own).json.getJSONArray("dataList").getJSONObject(0);
				topic.put("images", "[]".equals(topic.getString("images")) ? "" : topic.getString("images"));
				circle.put("newestTopic", topic);
			}
			data.put("circleData", circle);
			JSONArray videos = server.endpoint("video_queryOthersVideoList").handle(form).json.getJSONArray("data");
			if (!videos.isEmpty())
				data.put("videoData", WalletArea.json("img", JSON.parseObject(videos.getJSONObject(0).getString("video")).getString("img"),
						"article", videos.getJSONObject(0).getString("article"), "num", videos.size()));
			data.put("browseUserList", visitors(userId));
			return StandInServer.Reply.ok(data);
		});

		// encounter cards: other users not yet friends, the other sex first when the user's is known
		server.http("coincidence_list", form -> {
			String userId = form.get("userId");
			String sex = form.get("sex");
			List<JSONObject> first = new ArrayList<JSONObject>();
			List<JSONObject> rest = new ArrayList<JSONObject>();
			for (JSONObject u : store.users.values()) {
				String id = u.getString("keyId");
				if (id.equals(userId) || friendsOf(userId).containsKey(id) || isBlack(userId, id))
					continue;
				JSONObject card = new JSONObject(true);
				card.put("userId", id);
				card.put("name", u.getString("name"));
				card.put("icon", u.getString("icon"));
				card.put("sex", toInt(u.getString("sex")));
				card.put("age", toInt(u.getString("age")));
				card.put("constellation", u.getString("constellation"));
				card.put("voiceMotto", u.getString("voiceMotto"));
				(sex != null && !sex.equals(u.getString("sex")) ? first : rest).add(card);
			}
			first.addAll(rest);
			return StandInServer.Reply.code("200").list(first.size() > 20 ? first.subList(0, 20) : first);
		});
	}

	// ---------------------------------------------------------------- friends

	private Map<String, JSONObject> friendsOf(String userId) {
		return friendsOf(store, userId);
	}

	private static Map<String, JSONObject> friendsOf(Store store, String userId) {
		Map<String, JSONObject> map = store.friends.get(userId);
		if (map == null) {
			map = new LinkedHashMap<String, JSONObject>();
			store.friends.put(userId, map);
		}
		return map;
	}

	private Map<String, Long> removedOf(String userId) {
		Map<String, Long> map = removed.get(userId);
		if (map == null) {
			map = new HashMap<String, Long>();
			removed.put(userId, map);
		}
		return map;
	}

	/** The version of every friend list now: ids only grow. */
	private long version() {
		return Long.parseLong(store.newId());
	}

	private void touch(String userId, JSONObject row) {
		row.put("ver", version());
	}

	private void addFriend(String userId, String friendId, String groupId, String remark) {
		JSONObject row = new JSONObject(true);
		row.put("friendGroupId", groupId);
		row.put("remark", remark);
		touch(userId, row);
		friendsOf(userId).put(friendId, row);
	}

	/**
	 * Makes two registered users friends of each other at once, as an agreed request does (for a
	 * run or a test that starts from friends); their apps get them at the next contact sync.
	 */
	public static void befriend(StandInServer server, String a, String b) {
		ContactsArea area = areas.get(server);
		synchronized (server.store) {
			area.addFriend(a, b, area.defaultGroup(a), null);
			area.addFriend(b, a, area.defaultGroup(b), null);
		}
	}

	/** The friend as the user's app keeps it: the friend's public details, the user's remark and group. */
	private JSONObject friendView(String userId, String friendId) {
		JSONObject view = Store.publicView(store.users.get(friendId));
		view.remove("userImageList");
		JSONObject row = friendsOf(userId).get(friendId);
		if (row != null) {
			view.put("remark", row.getString("remark"));
			view.put("friendGroupId", row.getString("friendGroupId"));
		}
		return view;
	}

	/** The waiting request from one user to another, or null. */
	private JSONObject waiting(String fromId, String toId) {
		for (JSONObject r : requests) {
			if (r.getString("fromId").equals(fromId) && r.getString("toId").equals(toId) && "0".equals(r.getString("status")))
				return r;
		}
		return null;
	}

	private JSONObject newFriendRow(String userId, String other, String status, JSONObject request) {
		JSONObject u = store.users.get(other);
		JSONObject row = new JSONObject(true);
		row.put("keyId", request != null ? request.getString("msgid") : other);
		row.put("status", status);
		row.put("createTime", request != null ? request.getString("createTime") : null);
		row.put("toUserId", userId);
		row.put("fromUserId", other);
		row.put("formUserIcon", u.getString("icon"));
		row.put("formUserName", u.getString("name"));
		row.put("formUserAccount", u.getString("account"));
		row.put("addMsg", request != null ? request.getString("requestMsg") : null);
		row.put("msgid", request != null ? request.getString("msgid") : null);
		return row;
	}

	/** The "contacts" field: {"contacts":[{"name","phone"}]}. */
	private static List<JSONObject> contacts(String field) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (field == null)
			return list;
		JSONArray array = JSON.parseObject(field).getJSONArray("contacts");
		if (array != null) {
			for (int i = 0; i < array.size(); i++)
				list.add(array.getJSONObject(i));
		}
		return list;
	}

	// ---------------------------------------------------------------- friend groups

	private Map<String, JSONObject> groupsOf(String userId) {
		Map<String, JSONObject> map = friendGroups.get(userId);
		if (map == null) {
			map = new LinkedHashMap<String, JSONObject>();
			friendGroups.put(userId, map);
			newGroup(userId, DEFAULT_GROUP, "1");
		}
		return map;
	}

	private JSONObject newGroup(String userId, String name, String sys) {
		JSONObject group = new JSONObject(true);
		group.put("keyId", store.newId());
		group.put("friendGroupName", name);
		group.put("isSysGroup", sys);
		friendGroups.get(userId).put(group.getString("keyId"), group);
		return group;
	}

	private String defaultGroup(String userId) {
		for (JSONObject g : groupsOf(userId).values()) {
			if ("1".equals(g.getString("isSysGroup")))
				return g.getString("keyId");
		}
		return null;
	}

	// ---------------------------------------------------------------- blacklist, visitors

	private Set<String> blacklistOf(String userId) {
		Set<String> set = blacklists.get(userId);
		if (set == null) {
			set = new HashSet<String>();
			blacklists.put(userId, set);
		}
		return set;
	}

	/** Whether the user has black-listed the other. */
	private boolean isBlack(String userId, String other) {
		return blacklists.containsKey(userId) && blacklists.get(userId).contains(other);
	}

	private void visit(String userId, JSONObject viewer) {
		LinkedList<JSONObject> list = visitors.get(userId);
		if (list == null) {
			list = new LinkedList<JSONObject>();
			visitors.put(userId, list);
		}
		list.removeIf(v -> v.getString("browserId").equals(viewer.getString("keyId")));
		JSONObject v = new JSONObject(true);
		v.put("browserId", viewer.getString("keyId"));
		v.put("browserIcon", viewer.getString("icon"));
		v.put("browserName", viewer.getString("name"));
		v.put("browseTime", String.valueOf(System.currentTimeMillis()));
		list.addFirst(v);
		while (list.size() > 10)
			list.removeLast();
	}

	private JSONArray visitors(String userId) {
		JSONArray array = new JSONArray();
		if (visitors.containsKey(userId))
			array.addAll(visitors.get(userId));
		return array;
	}

	private static long toLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
