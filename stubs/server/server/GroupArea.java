/*
 * Keeps groups in memory, keyed by id, as Group records whose members stay in the map after
 * leaving (status 1), so in() and has() filter for current members. The HTTP handlers registered
 * on the server read and change that map. The changes are pushed to the other current members as
 * type-3 key-7 notices through notify. Key 7 is wrapped: type-3 bodies fan out through
 * groupMessage, and other types go to whatever handler key 7 had when register ran. Key 26 raises
 * a group's size after checking the pay password and the balance, and books the price through
 * WalletArea.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.session.IoSession;

/**
 * Stand-in server, group area: groups with their members (leader role 0, member status 0 = in,
 * 1 = out; per member alias, mute, issave), the group HTTP endpoints (create, contacts, info,
 * rename, alias, mute, save to contacts, quit, add/remove members, QR join, report, themes, size
 * tiers), the size upgrade on socket key 26 and the fan-out of group messages (type 3 on key 7) to
 * the members. Members learn of changes by the group notices 301-309 (conTy) this area pushes.
 */
public class GroupArea {
	/** groups a user may lead (code 1003 past it) */
	static final int MAX_LED = 50;
	/** a new group's size; tests may lower it to reach code 1004 */
	public int defaultMax = 100;
	/** the size tiers: keyId, max, payType (0 silver, 1 J-coins; booked through WalletArea), payValue */
	static final int[][] SIZES = { { 1, 200, 0, 200 }, { 2, 500, 1, 50 }, { 3, 1000, 1, 100 } };

	static class Member {
		String userId, alias;
		/** issave 0: saved to the member's contacts (the creator's group is; others save it themselves) */
		int role = 1, status = 0, mute = 0, issave = 1;
		long joinTime;
	}

	static class Group {
		String keyId, name, leaderId;
		int max;
		long updateTime;
		final Map<String, Member> members = new LinkedHashMap<String, Member>();

		List<Member> in() {
			List<Member> list = new ArrayList<Member>();
			for (Member m : members.values())
				if (m.status == 0)
					list.add(m);
			return list;
		}

		boolean has(String userId) {
			Member m = members.get(userId);
			return m != null && m.status == 0;
		}
	}

	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** reports: {userId, groupId, content} */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** the background themes: keyId, title, bgicon (a file store key), status, stampVer */
	final List<JSONObject> themes = new ArrayList<JSONObject>();

	private final StandInServer server;
	private final Store store;

	private GroupArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static GroupArea register(final StandInServer server) {
		final GroupArea area = new GroupArea(server);
		area.seedThemes();
		final StandInServer.KeyHandler chat = server.socketHandler("7");
		server.socket("7", (session, body) -> {
			if ("3".equals(body.getType()))
				area.groupMessage(session, body);
			else
				chat.handle(session, body);
		});
		server.socket("26", area::upgrade);
		server.http("group_create", area::create);
		server.http("group_queryContacts", area::contacts);
		server.http("group_queryGroupInfoById", area::info);
		server.http("group_updateGroupName", area::rename);
		server.http("group_aliasOnGroup", f -> area.memberSetting(f, "alias"));
		server.http("group_enableMute", f -> area.memberSetting(f, "mute"));
		server.http("group_addToContacts", f -> area.memberSetting(f, "save"));
		server.http("group_removeFromContacts", f -> area.memberSetting(f, "unsave"));
		server.http("group_quitGroup", area::quit);
		server.http("group_addMembers", area::addMembers);
		server.http("group_removeMember", area::removeMember);
		server.http("group_toAddMemberQR", area::qrInfo);
		server.http("group_addMemberQR", area::qrJoin);
		server.http("group_inform", area::inform);
		server.http("group_queryGroupThemeList", area::themeList);
		server.http("group_queryNewGroupSizeList", f -> {
			JSONArray list = new JSONArray();
			for (int[] s : SIZES)
				list.add(json("keyId", s[0], "max", s[1], "payType", s[2], "payValue", s[3]));
			return StandInServer.Reply.ok(json("dataList", list));
		});
		return area;
	}

	// ---------------------------------------------------------------- HTTP

	private StandInServer.Reply create(StandInServer.Form f) {
		String userId = f.get("userId");
		if (store.users.get(userId) == null || empty(f.get("userIds")))
			return StandInServer.Reply.code("1000");
		int led = 0;
		for (Group g : groups.values())
			if (userId.equals(g.leaderId) && g.has(userId))
				led++;
		if (led >= MAX_LED)
			return StandInServer.Reply.code("1003");
		List<String> ids = new ArrayList<String>();
		ids.add(userId);
		for (String id : f.get("userIds").split(","))
			if (store.users.get(id) != null && !ids.contains(id))
				ids.add(id);
		if (ids.size() > defaultMax)
			return StandInServer.Reply.code("1004");
		long now = System.currentTimeMillis();
		Group g = new Group();
		g.keyId = store.newId();
		g.leaderId = userId;
		g.max = defaultMax;
		g.updateTime = now;
		JSONArray dataList = new JSONArray();
		for (String id : ids) {
			Member m = new Member();
			m.userId = id;
			m.alias = store.users.get(id).getString("name");
			m.role = id.equals(userId) ? 0 : 1;
			m.issave = m.role;
			m.joinTime = now;
			g.members.put(id, m);
			dataList.add(json("userId", id, "joinTime", String.valueOf(now)));
		}
		groups.put(g.keyId, g);
		JSONObject notice = json("fid", userId, "fName", name(userId), "gName", g.name, "max", g.max, "idList", idList(g.in()));
		notify(g, "301", userId, notice);
		return StandInServer.Reply.ok(json("keyId", g.keyId, "createTime", String.valueOf(now), "max", String.valueOf(g.max), "dataList", dataList));
	}

	/** the user's groups, with whether each is saved to contacts */
	private StandInServer.Reply contacts(StandInServer.Form f) {
		String userId = f.get("userId");
		JSONArray list = new JSONArray();
		for (Group g : groups.values())
			if (g.has(userId))
				list.add(json("keyId", g.keyId, "issave", g.members.get(userId).issave));
		return StandInServer.Reply.ok(json("contactTime", System.currentTimeMillis(), "groupInfoList", list));
	}

	/** groupIds "id|updateTime,...": the groups as the user sees them, members included */
	private StandInServer.Reply info(StandInServer.Form f) {
		String userId = f.get("userId");
		JSONArray list = new JSONArray();
		if (!empty(f.get("groupIds"))) {
			for (String item : f.get("groupIds").split(",")) {
				Group g = groups.get(item.split("\\|")[0]);
				if (g != null && g.members.containsKey(userId))
					list.add(view(g, userId));
			}
		}
		return StandInServer.Reply.ok(json("dataList", list));
	}

	private StandInServer.Reply rename(StandInServer.Form f) {
		String userId = f.get("userId");
		Group g = groups.get(f.get("groupId"));
		String name = f.get("groupName");
		if (g == null || !g.has(userId) || empty(name))
			return StandInServer.Reply.code("1000");
		if (name.equals(g.name))
			return StandInServer.Reply.code("1010");
		g.name = name;
		g.updateTime = System.currentTimeMillis();
		notify(g, "305", userId, json("fid", userId, "fName", alias(g, userId), "gName", name));
		return StandInServer.Reply.ok(String.valueOf(g.updateTime));
	}

	/** one member's own setting: alias, mute, saved to contacts */
	private StandInServer.Reply memberSetting(StandInServer.Form f, String what) {
		Group g = groups.get(f.get("groupId"));
		if (g == null || !g.has(f.get("userId")))
			return StandInServer.Reply.code("1007");
		Member m = g.members.get(f.get("userId"));
		if ("alias".equals(what)) {
			if (empty(f.get("alias")))
				return StandInServer.Reply.code("1000");
			m.alias = f.get("alias");
		} else if ("mute".equals(what)) {
			m.mute = "1".equals(f.get("mute")) ? 1 : 0;
		} else {
			m.issave = "save".equals(what) ? 0 : 1;
		}
		return StandInServer.Reply.code("200");
	}

	private StandInServer.Reply quit(StandInServer.Form f) {
		String userId = f.get("userId");
		Group g = groups.get(f.get("groupId"));
		if (g == null || !g.has(userId))
			return StandInServer.Reply.code("1007");
		Member m = g.members.get(userId);
		m.status = 1;
		m.issave = 1;
		if (userId.equals(g.leaderId)) {
			m.role = 1;
			List<Member> in = g.in();
			g.leaderId = in.isEmpty() ? null : in.get(0).userId;
			if (!in.isEmpty())
				in.get(0).role = 0;
		}
		g.updateTime = System.currentTimeMillis();
		notify(g, "306", userId, json("fid", userId, "fName", m.alias));
		return StandInServer.Reply.code("200");
	}

	private StandInServer.Reply addMembers(StandInServer.Form f) {
		String userId = f.get("userId");
		Group g = groups.get(f.get("groupId"));
		if (g == null || !g.has(userId) || empty(f.get("userIds")))
			return StandInServer.Reply.code("1000");
		List<String> fresh = new ArrayList<String>();
		JSONArray exist = new JSONArray();
		for (String id : f.get("userIds").split(",")) {
			if (g.has(id))
				exist.add(Long.valueOf(id));
			else if (store.users.get(id) != null && !fresh.contains(id))
				fresh.add(id);
		}
		if (g.in().size() + fresh.size() > g.max)
			return StandInServer.Reply.code("1004");
		List<Member> old = g.in();
		long now = System.currentTimeMillis();
		List<Member> added = new ArrayList<Member>();
		JSONArray memberList = new JSONArray();
		for (String id : fresh) {
			Member m = join(g, id, now);
			added.add(m);
			memberList.add(json("userId", id, "joinTime", String.valueOf(now)));
		}
		g.updateTime = now;
		if (!added.isEmpty())
			notify(g, "302", userId, json("fid", userId, "fName", alias(g, userId), "idList", idList(added), "oldIdList", idList(old)));
		return StandInServer.Reply.ok(json("existList", exist, "memberList", memberList, "date", String.valueOf(now)));
	}

	private StandInServer.Reply removeMember(StandInServer.Form f) {
		String userId = f.get("userId");
		String removeId = f.get("removeId");
		Group g = groups.get(f.get("groupId"));
		if (g == null || !g.has(removeId))
			return StandInServer.Reply.code("1000");
		if (!userId.equals(g.leaderId) || userId.equals(removeId))
			return StandInServer.Reply.code("1007");
		long now = System.currentTimeMillis();
		JSONObject notice = json("fid", userId, "fName", alias(g, userId), "rid", removeId, "rName", alias(g, removeId));
		notify(g, "303", userId, notice);
		g.members.get(removeId).status = 1;
		g.updateTime = now;
		return StandInServer.Reply.ok(String.valueOf(now));
	}

	/** what a scanned group QR code shows before joining */
	private StandInServer.Reply qrInfo(StandInServer.Form f) {
		Group g = groups.get(f.get("groupId"));
		if (g == null)
			return StandInServer.Reply.code("1006");
		JSONArray icons = new JSONArray();
		for (Member m : g.in())
			icons.add(text(store.users.get(m.userId).getString("icon")));
		String name = g.name;
		if (empty(name)) {
			StringBuilder sb = new StringBuilder();
			for (Member m : g.in())
				sb.append(sb.length() == 0 ? "" : "、").append(m.alias);
			name = sb.toString();
		}
		return StandInServer.Reply.ok(json("groupId", g.keyId, "groupName", name, "count", g.in().size(), "inviterId", f.get("inviterId"), "iconList", icons));
	}

	private StandInServer.Reply qrJoin(StandInServer.Form f) {
		if (!"wbjsignqr".equals(f.get("signQR")))
			return StandInServer.Reply.code("1015");
		Group g = groups.get(f.get("groupId"));
		if (g == null)
			return StandInServer.Reply.code("1006");
		String inviterId = f.get("inviterId"), userId = f.get("userId");
		if (store.users.get(inviterId) == null)
			return StandInServer.Reply.code("1016");
		if (!g.has(inviterId))
			return StandInServer.Reply.code("1017");
		if (store.users.get(userId) == null)
			return StandInServer.Reply.code("45");
		if (!g.has(userId)) {
			if (g.in().size() >= g.max)
				return StandInServer.Reply.code("1004");
			long now = System.currentTimeMillis();
			Member m = join(g, userId, now);
			g.updateTime = now;
			notify(g, "309", userId, json("joinTime", now, "userId", Long.valueOf(userId), "userIcon", store.users.get(userId).getString("icon"),
					"userName", m.alias, "inviterId", Long.valueOf(inviterId)));
		}
		return StandInServer.Reply.ok(json("group", view(g, userId)));
	}

	private StandInServer.Reply inform(StandInServer.Form f) {
		if (groups.get(f.get("groupId")) == null || empty(f.get("content")))
			return StandInServer.Reply.code("1000");
		reports.add(json("userId", f.get("userId"), "groupId", f.get("groupId"), "content", f.get("content")));
		return StandInServer.Reply.code("200");
	}

	/** themes newer than the client's stampVer */
	private StandInServer.Reply themeList(StandInServer.Form f) {
		long since = number(f.get("stampVer"));
		JSONArray list = new JSONArray();
		for (JSONObject t : themes)
			if (t.getLongValue("stampVer") > since)
				list.add(t);
		return StandInServer.Reply.ok(json("dataList", list));
	}

	// ---------------------------------------------------------------- socket

	/** a group message: acknowledged, then pushed to every other member (atme for the mentioned) */
	void groupMessage(IoSession session, MsgBody body) {
		String sender = StandInServer.userOf(session);
		Group g = groups.get(body.getData() == null ? null : String.valueOf(body.get("gId")));
		if (sender == null || g == null || !g.has(sender)) {
			server.reply(session, body, sender == null ? "403" : "404", null);
			return;
		}
		String date = String.valueOf(System.currentTimeMillis());
		body.setDate(date);
		server.reply(session, body, "200", null);
		List<String> at = new ArrayList<String>();
		if (body.get("gatlist") != null)
			for (Object id : JSON.parseArray(String.valueOf(body.get("gatlist"))))
				at.add(String.valueOf(id));
		for (Member m : g.in()) {
			if (m.userId.equals(sender))
				continue;
			MsgBody out = JSON.parseObject(JSON.toJSONString(body), MsgBody.class);
			out.setKey("7");
			out.setSen(sender);
			out.setRec(m.userId);
			out.setDate(date);
			out.getData().remove("gatlist");
			out.put("userInfo", json("name", alias(g, sender), "icon", store.users.get(sender).getString("icon")));
			if (at.contains(m.userId))
				out.put("atme", "1");
			server.push(m.userId, out);
		}
	}

	/** the size upgrade, paid with the pay password (MD5) from the user's balance */
	void upgrade(IoSession session, MsgBody body) {
		String userId = StandInServer.userOf(session);
		JSONObject user = store.users.get(userId);
		Group g = groups.get(String.valueOf(body.get("groupId")));
		int[] size = null;
		for (int[] s : SIZES)
			if (String.valueOf(s[0]).equals(String.valueOf(body.get("groupSizeId"))))
				size = s;
		if (user == null || g == null || size == null || !g.has(userId)) {
			server.reply(session, body, "1000", null);
			return;
		}
		if (g.max >= size[1]) {
			server.reply(session, body, "1013", null);
			return;
		}
		String paid = ProfileArea.checkPayPassword(store, userId, body.get("payPassword"));
		if (!"200".equals(paid)) {
			server.reply(session, body, paid, null);
			return;
		}
		String purse = size[2] == 0 ? WalletArea.SILVER : WalletArea.JCOIN;
		if (user.getDoubleValue(purse) < size[3]) {
			server.reply(session, body, "12", null);
			return;
		}
		WalletArea.book(store, userId, purse, -size[3], "2601", "群升级为" + size[1] + "人群", null);
		g.max = size[1];
		g.updateTime = System.currentTimeMillis();
		server.reply(session, body, "200", null);
		notify(g, "307", userId, json("fid", userId, "fName", alias(g, userId), "max", String.valueOf(g.max)));
	}

	// ---------------------------------------------------------------- helpers

	/** pushes a group notice (type 3, conTy) to the members in the group but the actor */
	private void notify(Group g, String conTy, String actor, JSONObject content) {
		String date = String.valueOf(System.currentTimeMillis());
		List<String> to = new ArrayList<String>();
		for (Member m : g.in())
			if (!m.userId.equals(actor))
				to.add(m.userId);
		for (String userId : to) {
			MsgBody out = new MsgBody();
			out.setKey("7");
			out.setType("3");
			out.setConTy(conTy);
			out.setMsgid(UUID.randomUUID().toString().toUpperCase());
			out.setSen(actor);
			out.setRec(userId);
			out.setDate(date);
			out.setMsg(content.toJSONString());
			out.put("gId", g.keyId);
			server.push(userId, out);
		}
	}

	private Member join(Group g, String userId, long now) {
		Member m = g.members.get(userId);
		if (m == null) {
			m = new Member();
			m.userId = userId;
			g.members.put(userId, m);
		}
		m.alias = store.users.get(userId).getString("name");
		m.status = 0;
		m.role = 1;
		m.issave = 1;
		m.joinTime = now;
		return m;
	}

	/** the group as one member sees it (issave, mute, status are that member's) */
	private JSONObject view(Group g, String userId) {
		Member me = g.members.get(userId);
		JSONArray members = new JSONArray();
		for (Member m : g.members.values())
			members.add(json("userId", m.userId, "alias", m.alias, "icon", store.users.get(m.userId).getString("icon"), "role", String.valueOf(m.role),
					"status", String.valueOf(m.status), "joinTime", m.joinTime));
		return json("keyId", g.keyId, "name", g.name, "GroupleaderId", g.leaderId, "updateTime", g.updateTime, "max", g.max,
				"issave", String.valueOf(me.issave), "mute", String.valueOf(me.mute), "status", String.valueOf(me.status), "memberList", members);
	}

	private JSONArray idList(List<Member> members) {
		JSONArray list = new JSONArray();
		for (Member m : members)
			list.add(json("n", m.alias, "id", m.userId, "i", store.users.get(m.userId).getString("icon"), "t", m.joinTime));
		return list;
	}

	private String alias(Group g, String userId) {
		Member m = g.members.get(userId);
		return m != null ? m.alias : name(userId);
	}

	private String name(String userId) {
		JSONObject u = store.users.get(userId);
		return u == null ? null : u.getString("name");
	}

	/** two plain theme pictures (solid colours) in the file store */
	private void seedThemes() {
		String[] titles = { "蓝", "绿" };
		int[] colours = { 0xFF3C78D8, 0xFF38A169 };
		for (int i = 0; i < titles.length; i++) {
			String key = "theme/group_bg_" + (i + 1) + ".png";
			store.files.put(key, png(colours[i]));
			themes.add(json("keyId", i + 1, "title", titles[i], "bgicon", key, "status", 0, "stampVer", i + 1));
		}
	}

	static byte[] png(int argb) {
		try {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < 96; y++)
				for (int x = 0; x < 64; x++)
					image.setRGB(x, y, argb);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject json(Object... pairs) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2)
			o.put((String) pairs[i], pairs[i + 1]);
		return o;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
