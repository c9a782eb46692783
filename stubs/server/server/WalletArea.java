package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.util.MD5Util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.session.IoSession;

/**
 * Stand-in server, wallet area. Balances live in the user row: jpetty (change, yuan), jcard,
 * jbean, jcoin, usableSilver (silver coins, answered as jscoin) and integral (points, answered as
 * jpoint); every movement goes through {@link #book}, which lists it in {@link Store#bills}.
 * Top-ups with money only make orders: the payment services answer unpaid, so they stay unpaid and
 * no balance moves. Balances move by the app's own operations: J-coins bought with change or
 * J-cards (socket keys 21, 22), silver with J-coins (24), withdrawals of change (23) and J-beans
 * (25) to the bound Alipay or WeChat account (applications the operator pays out), red packets in
 * groups (28 pays, 31 opens: the split is fixed when paid and sums to the amount; one share each;
 * after a day the rest goes back to the sender). Every payment checks the payment password
 * (ProfileArea.checkPayPassword). The price lists are the app's (OtherContants).
 */
public class WalletArea {
	static final String JPETTY = "jpetty", JCARD = "jcard", JBEAN = "jbean", JCOIN = "jcoin", SILVER = "usableSilver",
			POINTS = "integral";
	/** J-coin packages: keyId, jcoin, price in yuan (paid in yuan, change or J-cards) */
	static final int[][] JCOINS = { { 1, 600, 6 }, { 2, 1200, 12 }, { 3, 2500, 25 }, { 4, 5000, 50 }, { 5, 9800, 98 },
			{ 6, 19800, 198 }, { 7, 29800, 298 }, { 8, 51800, 518 }, { 9, 99800, 998 }, { 10, 199800, 1998 } };
	/** J-card packages: keyId, jcard, price in yuan */
	static final int[][] JCARDS = { { 1, 10, 10 }, { 2, 20, 20 }, { 3, 50, 50 }, { 4, 100, 100 }, { 5, 200, 200 },
			{ 6, 500, 500 }, { 7, 1000, 1000 }, { 8, 1500, 1500 }, { 9, 2000, 2000 } };
	/** silver packages: keyId, silver, price in J-coins */
	static final int[][] JSCOINS = { { 1, 100, 10 }, { 2, 1000, 100 }, { 3, 10000, 1000 }, { 4, 100000, 10000 },
			{ 5, 1000000, 100000 } };
	/** a red packet's life; then its rest goes back */
	static final long PACKET_LIFE = 86400000L;
	static final int PAGE = 20;

	public static class Packet {
		String keyId, groupId, userId, leaveMsg;
		int total;
		int[] shares;
		long time;
		boolean settled;
		/** the openings: userId, fee, time */
		public final List<JSONObject> robs = new ArrayList<JSONObject>();

		int robFee() {
			int fee = 0;
			for (JSONObject r : robs)
				fee += r.getIntValue("fee");
			return fee;
		}

		boolean openedBy(String userId) {
			for (JSONObject r : robs)
				if (r.getString("userId").equals(userId))
					return true;
			return false;
		}
	}

	private final StandInServer server;
	private final Store store;
	private final SecureRandom random = new SecureRandom();
	/** top-up orders: outTradeNo, userId, product (jcard/jcoin), productId, amount, totalFee, way, status (0 unpaid), createTime */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** withdrawal applications: orderNo, userId, purse, totalFee (yuan), actualFee, withdrawType, account, createTime, paymentStatus (0 waiting) */
	public final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
	/** red packet orders (not yet paid) by keyId */
	final Map<String, JSONObject> packetOrders = new LinkedHashMap<String, JSONObject>();
	/** paid red packets by packageId */
	public final Map<String, Packet> packets = new LinkedHashMap<String, Packet>();

	private WalletArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static WalletArea register(StandInServer server) {
		WalletArea area = new WalletArea(server);
		area.register();
		return area;
	}

	private void register() {
		server.http("wallet_wallet", f -> {
			JSONObject user = store.users.get(f.get("userId"));
			if (user == null)
				return StandInServer.Reply.code("8");
			JSONObject data = json("jpetty", num(user, JPETTY), "jcard", num(user, JCARD), "jbean", num(user, JBEAN),
					"jcoin", num(user, JCOIN), "jscoin", num(user, SILVER), "jpoint", num(user, POINTS));
			if (!blank(user.getString("alipayAccount"))) {
				data.put("alipayAccount", user.getString("alipayAccount"));
				data.put("realName", user.getString("realName"));
			}
			if (!blank(user.getString("wx"))) {
				data.put("wx", user.getString("wx"));
				data.put("wxOpenId", user.getString("wxOpenId"));
			}
			return StandInServer.Reply.ok(data);
		});
		server.http("jpetty_withdraw", f -> withdrawInfo(f, JPETTY));
		server.http("jbean_withdraw", f -> withdrawInfo(f, JBEAN));
		server.http("binding_aliPay", f -> {
			JSONObject user = store.users.get(f.get("userId"));
			String account = f.get("alipayAccount");
			if (user == null || blank(account) || blank(f.get("realName")))
				return StandInServer.Reply.code("2");
			for (JSONObject other : store.users.values())
				if (other != user && account.equals(other.getString("alipayAccount")))
					return StandInServer.Reply.code("405");
			user.put("alipayAccount", account.trim());
			user.put("realName", f.get("realName").trim());
			return StandInServer.Reply.code("200");
		});
		server.http("jcardAliPay_order", f -> order(f, JCARD, "jcardId", JCARDS, "0"));
		server.http("jcardWeChat_order", f -> order(f, JCARD, "jcardId", JCARDS, "1"));
		server.http("jcoinAliPay_order", f -> order(f, JCOIN, "jcoinId", JCOINS, "0"));
		server.http("jcoinWeChat_order", f -> order(f, JCOIN, "jcoinId", JCOINS, "1"));
		server.http("detail_jpettyDetails", f -> details(f, JPETTY));
		server.http("detail_jcardDetails", f -> details(f, JCARD));
		server.http("detail_jbeanDetails", f -> details(f, JBEAN));
		server.http("detail_jcoinDetails", f -> details(f, JCOIN));
		server.http("detail_jscoinDetails", f -> details(f, SILVER));
		server.http("detail_jpointDetails", f -> details(f, POINTS));
		server.http("jbean_drawRecord", this::drawRecord);
		server.socket("21", (s, b) -> buy(s, b, "jcoinKeyId", JCOINS, JPETTY, JCOIN, "零钱"));
		server.socket("22", (s, b) -> buy(s, b, "jcoinKeyId", JCOINS, JCARD, JCOIN, "聚卡"));
		server.socket("24", (s, b) -> buy(s, b, "jscoinKeyId", JSCOINS, JCOIN, SILVER, "聚币"));
		server.socket("23", this::withdrawChange);
		server.socket("25", this::withdrawJbean);
		server.http("jcoinPackage_order", this::packetOrder);
		server.socket("28", this::payPacket);
		server.http("jcoinPackage_robStatus", f -> {
			Packet p = packets.get(f.get("packageId"));
			return StandInServer.Reply.code(p == null ? "404" : openStatus(p, f.get("userId")));
		});
		server.socket("31", this::openPacket);
		server.http("jcoinPackage_packageDetail", this::packetDetail);
		server.http("jcoinPackage_sendRecordList", f -> records(f, true));
		server.http("jcoinPackage_receiveRecordList", f -> records(f, false));
	}

	/**
	 * Moves a purse of the user by amount (negative: spent) and lists the movement in the user's
	 * bills (orderType 6xxx red packets, 8xxx gifts; fromUserId's icon shows beside it, or null).
	 */
	public static JSONObject book(Store store, String userId, String purse, double amount, String orderType, String remark,
			String fromUserId) {
		JSONObject user = store.users.get(userId);
		user.put(purse, Math.round((user.getDoubleValue(purse) + amount) * 100) / 100.0);
		JSONObject bill = json("keyId", store.newId(), "userId", userId, "purse", purse, "totalFee", amount, "orderType",
				orderType, "remark", remark, "tradeTime", String.valueOf(System.currentTimeMillis()), "contactsType",
				amount > 0 ? "1" : "2");
		JSONObject from = fromUserId == null ? null : store.users.get(fromUserId);
		if (from != null)
			bill.put("fromUserIcon", from.getString("icon"));
		store.bills.add(bill);
		return bill;
	}

	// ---------------------------------------------------------------- balances, top-ups, bills

	/** the withdrawal screens' balance and bound accounts (only those bound) */
	private StandInServer.Reply withdrawInfo(StandInServer.Form f, String purse) {
		JSONObject user = store.users.get(f.get("userId"));
		if (user == null)
			return StandInServer.Reply.code("8");
		JSONObject data = json(purse, num(user, purse));
		if (!blank(user.getString("alipayAccount")))
			data.put("alipay", user.getString("alipayAccount"));
		if (!blank(user.getString("wx"))) {
			data.put("wx", user.getString("wx"));
			data.put("wxOpenId", user.getString("wxOpenId"));
		}
		return StandInServer.Reply.ok(data);
	}

	/** a top-up order (way 0 Alipay, 1 WeChat), left unpaid; answered as the payment app needs it */
	private StandInServer.Reply order(StandInServer.Form f, String product, String idField, int[][] list, String way) {
		JSONObject user = store.users.get(f.get("userId"));
		int[] item = find(list, f.get(idField));
		if (user == null || item == null)
			return StandInServer.Reply.code("2");
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.newId();
		String name = item[1] + (JCARD.equals(product) ? "个聚卡" : "个聚币");
		String fee = String.format("%.2f", (double) item[2]);
		orders.add(json("outTradeNo", no, "userId", user.getString("keyId"), "product", product, "productId", item[0],
				"amount", item[1], "totalFee", fee, "way", way, "status", "0", "createTime", System.currentTimeMillis()));
		if ("0".equals(way)) {
			JSONObject o = json("partner", "stand-in", "sellerId", "pay@stand-in", "outTradeNo", no, "subject", name,
					"body", name, "totalFee", fee);
			o.put("sign", MD5Util.getMD5(o.toJSONString()));
			return StandInServer.Reply.ok(o);
		}
		JSONObject o = json("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "wx" + no, "package",
				"Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp",
				String.valueOf(System.currentTimeMillis() / 1000));
		o.put("sign", MD5Util.getMD5(o.toJSONString()));
		return StandInServer.Reply.ok(o);
	}

	/**
	 * A purse's bills, newest first: of the month date (yyyyMM) if given, page by page; with the
	 * month's income and pay and yesterday's income.
	 */
	private StandInServer.Reply details(StandInServer.Form f, String purse) {
		String userId = f.get("userId");
		if (store.users.get(userId) == null)
			return StandInServer.Reply.code("8");
		String month = f.get("date");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long today = c.getTimeInMillis(), yesterday = today - 86400000L;
		SimpleDateFormat ym = new SimpleDateFormat("yyyyMM");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		double income = 0, pay = 0, lastday = 0;
		for (int i = store.bills.size() - 1; i >= 0; i--) {
			JSONObject b = store.bills.get(i);
			if (!userId.equals(b.getString("userId")) || !purse.equals(b.getString("purse")))
				continue;
			long t = b.getLongValue("tradeTime");
			double fee = b.getDoubleValue("totalFee");
			if (t >= yesterday && t < today && fee > 0)
				lastday += fee;
			if (!blank(month) && !month.equals(ym.format(new Date(t))))
				continue;
			rows.add(b);
			if (fee > 0)
				income += fee;
			else
				pay += fee;
		}
		return StandInServer.Reply.ok(json("dataList", page(rows, f.get("page")), "income", income, "pay", pay,
				"lastdayIncome", lastday));
	}

	private StandInServer.Reply drawRecord(StandInServer.Form f) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = withdrawals.size() - 1; i >= 0; i--) {
			JSONObject w = withdrawals.get(i);
			if (w.getString("userId").equals(f.get("userId")) && JBEAN.equals(w.getString("purse")))
				rows.add(w);
		}
		return StandInServer.Reply.ok(json("dataList", page(rows, f.get("currentPage"))));
	}

	// ---------------------------------------------------------------- paying from balances

	/** buys a package of list (by idField) from purse `from` into purse `to` (keys 21, 22, 24) */
	private void buy(IoSession session, MsgBody body, String idField, int[][] list, String from, String to,
			String fromName) {
		String userId = StandInServer.userOf(session);
		int[] item = find(list, body.get(idField));
		if (userId == null || item == null) {
			server.reply(session, body, userId == null ? "403" : "2", null);
			return;
		}
		String code = ProfileArea.checkPayPassword(store, userId, body.get("payPassword"));
		if ("200".equals(code) && store.users.get(userId).getDoubleValue(from) < item[2])
			code = "25";
		if ("200".equals(code)) {
			String what = item[1] + (SILVER.equals(to) ? "银币" : "聚币");
			book(store, userId, from, -item[2], "1" + body.getKey(), "购买" + what, null);
			book(store, userId, to, item[1], "1" + body.getKey(), fromName + "购买" + what, null);
		}
		server.reply(session, body, code, null);
	}

	/** key 23: change (totalFee, the 1% fee included) to the bound account of withdrawType (0 Alipay, 1 WeChat) */
	private void withdrawChange(IoSession session, MsgBody body) {
		double total = number(body.get("totalFee"));
		withdraw(session, body, JPETTY, total, Math.round(total / 1.01 * 100) / 100.0, total, "零钱提现");
	}

	/** key 25: jbeanNum J-beans (100 a yuan, 10000 at least) less a 3% fee */
	private void withdrawJbean(IoSession session, MsgBody body) {
		double beans = number(body.get("jbeanNum"));
		withdraw(session, body, JBEAN, beans < 10000 ? 0 : beans, beans / 100 * 0.97, beans / 100, "聚豆提现");
	}

	private void withdraw(IoSession session, MsgBody body, String purse, double amount, double actual, double yuan,
			String what) {
		String userId = StandInServer.userOf(session);
		JSONObject user = store.users.get(userId);
		if (user == null) {
			server.reply(session, body, "403", null);
			return;
		}
		String way = String.valueOf(body.get("withdrawType"));
		String account = user.getString("0".equals(way) ? "alipayAccount" : "1".equals(way) ? "wxOpenId" : "none");
		String code = ProfileArea.checkPayPassword(store, userId, body.get("payPassword"));
		if (blank(account) || amount <= 0)
			code = "2";
		else if ("200".equals(code) && user.getDoubleValue(purse) < amount)
			code = "25";
		if ("200".equals(code)) {
			book(store, userId, purse, -amount, "0".equals(way) ? "2301" : "2302", what + ("0".equals(way) ? "到支付宝" : "到微信"), null);
			withdrawals.add(json("orderNo", store.newId(), "userId", userId, "purse", purse, "totalFee", yuan,
					"actualFee", Math.round(actual * 100) / 100.0, "withdrawType", way, "account", account, "createTime",
					String.valueOf(System.currentTimeMillis()), "paymentStatus", "0"));
		}
		server.reply(session, body, code, null);
	}

	// ---------------------------------------------------------------- red packets

	/** a red packet order in a group the sender is in: totalFee J-coins in splitNum shares */
	private StandInServer.Reply packetOrder(StandInServer.Form f) {
		String userId = f.get("userId");
		JSONObject user = store.users.get(userId);
		GroupArea.Group g = server.groups.groups.get(f.get("sendId"));
		int total = (int) number(f.get("totalFee")), split = (int) number(f.get("splitNum"));
		if (user == null || g == null || !g.has(userId))
			return StandInServer.Reply.code("404");
		if (split < 1 || split > 200 || total < split)
			return StandInServer.Reply.code("2");
		if (user.getDoubleValue(JCOIN) < total)
			return StandInServer.Reply.code("25");
		JSONObject order = json("keyId", store.newId(), "sendId", g.keyId, "totalFee", total, "splitNum", split,
				"leaveMsg", f.get("leaveMsg"), "userId", userId, "userName", user.getString("name"), "userIcon",
				user.getString("icon"), "createTime", System.currentTimeMillis());
		packetOrders.put(order.getString("keyId"), order);
		return StandInServer.Reply.ok(order);
	}

	/** key 28: pays an order (orderId) and sends the packet to the group's other members (conTy 11) */
	private void payPacket(IoSession session, MsgBody body) {
		String userId = StandInServer.userOf(session);
		JSONObject order = packetOrders.get(String.valueOf(body.get("orderId")));
		if (userId == null || order == null || !userId.equals(order.getString("userId"))) {
			server.reply(session, body, userId == null ? "403" : "2", null);
			return;
		}
		GroupArea.Group g = server.groups.groups.get(order.getString("sendId"));
		int total = order.getIntValue("totalFee");
		String code = ProfileArea.checkPayPassword(store, userId, body.get("payPassword"));
		if (g == null || !g.has(userId))
			code = "404";
		else if ("200".equals(code) && store.users.get(userId).getDoubleValue(JCOIN) < total)
			code = "25";
		if (!"200".equals(code)) {
			server.reply(session, body, code, null);
			return;
		}
		packetOrders.remove(order.getString("keyId"));
		book(store, userId, JCOIN, -total, "6001", "发出聚币礼包", null);
		Packet p = new Packet();
		p.keyId = store.newId();
		p.groupId = g.keyId;
		p.userId = userId;
		p.leaveMsg = order.getString("leaveMsg");
		p.total = total;
		p.shares = split(total, order.getIntValue("splitNum"));
		p.time = System.currentTimeMillis();
		packets.put(p.keyId, p);
		String msgId = UUID.randomUUID().toString().toUpperCase();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("packageId", p.keyId);
		data.put("msgId", msgId);
		server.reply(session, body, "200", data);
		JSONObject sender = store.users.get(userId);
		JSONObject content = json("leaveMsg", p.leaveMsg, "packageId", p.keyId, "userIcon", sender.getString("icon"),
				"userName", sender.getString("name"));
		for (GroupArea.Member m : g.in()) {
			if (m.userId.equals(userId))
				continue;
			MsgBody out = groupBody(g, userId, m.userId, "11", content);
			out.setMsgid(msgId);
			out.put("userInfo", json("name", sender.getString("name"), "icon", sender.getString("icon")));
			server.push(m.userId, out);
		}
	}

	/** shares of total for n, each 1 at least, summing to total, in random sizes (at most twice the mean left) */
	int[] split(int total, int n) {
		int[] shares = new int[n];
		int left = total;
		for (int i = 0; i < n - 1; i++) {
			int rest = n - i;
			int max = Math.max(1, Math.min(left - (rest - 1), 2 * left / rest));
			shares[i] = 1 + random.nextInt(max);
			left -= shares[i];
		}
		shares[n - 1] = left;
		return shares;
	}

	/** 200 may open; 1042 opened by the user; 1041 all opened; 1040 expired; 404 not in the group */
	private String openStatus(Packet p, String userId) {
		settle(p);
		GroupArea.Group g = server.groups.groups.get(p.groupId);
		if (g == null || !g.has(userId))
			return "404";
		if (p.openedBy(userId))
			return "1042";
		if (p.robs.size() >= p.shares.length)
			return "1041";
		return p.settled ? "1040" : "200";
	}

	/** an expired packet's rest goes back to the sender, once */
	private void settle(Packet p) {
		if (!p.settled && System.currentTimeMillis() - p.time > PACKET_LIFE) {
			p.settled = true;
			int rest = p.total - p.robFee();
			if (rest > 0)
				book(store, p.userId, JCOIN, rest, "6103", "聚币礼包过期退回", null);
		}
	}

	/** key 31: opens a share of packageId; the sender hears of it (conTy 310) */
	private void openPacket(IoSession session, MsgBody body) {
		String userId = StandInServer.userOf(session);
		Packet p = packets.get(String.valueOf(body.get("packageId")));
		String code = userId == null ? "403" : p == null ? "404" : openStatus(p, userId);
		if (!"200".equals(code)) {
			server.reply(session, body, code, null);
			return;
		}
		int fee = p.shares[p.robs.size()];
		JSONObject sender = store.users.get(p.userId), me = store.users.get(userId);
		book(store, userId, JCOIN, fee, "6102", "领取" + sender.getString("name") + "的聚币礼包", p.userId);
		p.robs.add(json("userId", userId, "fee", fee, "time", System.currentTimeMillis()));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("changeComment", "抢到" + fee + "聚币");
		data.put("dataList", robList(p, 0));
		data.put("jcoinPackage", packageView(p));
		MsgBody answer = new MsgBody();
		answer.setKey(body.getKey());
		answer.setOper(1);
		answer.setMsgid(body.getMsgid());
		answer.setCode("200");
		answer.setData(data);
		answer.setMsg(fee + "聚币");
		answer.setDate(body.getDate());
		session.write(answer);
		GroupArea.Group g = server.groups.groups.get(p.groupId);
		server.push(p.userId, groupBody(g, userId, p.userId, "310", json("isLastOne",
				p.robs.size() == p.shares.length ? "1" : "0", "userName", me.getString("name"), "userId", userId)));
	}

	private StandInServer.Reply packetDetail(StandInServer.Form f) {
		Packet p = packets.get(f.get("packageId"));
		if (p == null)
			return StandInServer.Reply.code("404");
		settle(p);
		return StandInServer.Reply.ok(json("jcoinPackage", packageView(p), "dataList", robList(p, (long) number(f.get("timestamp")))));
	}

	private JSONObject packageView(Packet p) {
		return json("totalFee", p.total, "robNum", p.robs.size(), "robFee", p.robFee(), "splitNum", p.shares.length,
				"userId", p.userId);
	}

	/** the openings, newest first, before the time `before` (0: from the newest), a page */
	private JSONArray robList(Packet p, long before) {
		JSONArray list = new JSONArray();
		for (int i = p.robs.size() - 1; i >= 0 && list.size() < PAGE; i--) {
			JSONObject r = p.robs.get(i);
			if (before > 0 && r.getLongValue("time") >= before)
				continue;
			JSONObject u = store.users.get(r.getString("userId"));
			list.add(json("userName", u.getString("name"), "userIcon", u.getString("icon"), "remark",
					r.getIntValue("fee") + "聚币", "totalFee", String.valueOf(r.getIntValue("fee")), "createTime",
					r.getLongValue("time")));
		}
		return list;
	}

	/** the user's packets sent (sum: J-coins sent) or opened (sum: realFee, charm, jpoint) in the year date */
	private StandInServer.Reply records(StandInServer.Form f, boolean sent) {
		String userId = f.get("userId");
		if (store.users.get(userId) == null)
			return StandInServer.Reply.code("8");
		SimpleDateFormat y = new SimpleDateFormat("yyyy");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		int sum = 0;
		List<Packet> all = new ArrayList<Packet>(packets.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Packet p = all.get(i);
			settle(p);
			if (sent && p.userId.equals(userId) && y.format(new Date(p.time)).equals(f.get("date"))) {
				rows.add(json("totalFee", String.valueOf(p.total), "robNum", p.robs.size(), "splitNum", p.shares.length,
						"createTime", p.time));
				sum += p.total;
			}
			for (int j = 0; !sent && j < p.robs.size(); j++) {
				JSONObject r = p.robs.get(j);
				if (r.getString("userId").equals(userId) && y.format(new Date(r.getLongValue("time"))).equals(f.get("date"))) {
					rows.add(json("senderName", store.users.get(p.userId).getString("name"), "remark",
							"抢到" + r.getIntValue("fee") + "聚币", "totalFee", String.valueOf(r.getIntValue("fee")),
							"createTime", r.getLongValue("time")));
					sum += r.getIntValue("fee");
				}
			}
		}
		Object total = sent ? String.valueOf(sum) : json("realFee", sum, "charm", 0, "jpoint", 0);
		return StandInServer.Reply.ok(json("count", rows.size(), "sum", total, "dataList", page(rows, f.get("currentPage"))));
	}

	/** a group-type body (type 3, key 7) from one member to another */
	private static MsgBody groupBody(GroupArea.Group g, String from, String to, String conTy, JSONObject content) {
		MsgBody out = new MsgBody();
		out.setKey("7");
		out.setType("3");
		out.setConTy(conTy);
		out.setMsgid(UUID.randomUUID().toString().toUpperCase());
		out.setSen(from);
		out.setRec(to);
		out.setDate(String.valueOf(System.currentTimeMillis()));
		out.setMsg(content.toJSONString());
		out.put("gId", g.keyId);
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static int[] find(int[][] list, Object keyId) {
		for (int[] item : list)
			if (String.valueOf(item[0]).equals(String.valueOf(keyId)))
				return item;
		return null;
	}

	/** a balance as a number, whole ones without decimals */
	private static Object num(JSONObject user, String purse) {
		double v = user.getDoubleValue(purse);
		return v == Math.rint(v) ? (Object) (long) v : (Object) v;
	}

	private static JSONArray page(List<JSONObject> rows, String page) {
		int p = Math.max(1, (int) number(page));
		JSONArray list = new JSONArray();
		for (int i = (p - 1) * PAGE; i < rows.size() && i < p * PAGE; i++)
			list.add(rows.get(i));
		return list;
	}

	private static double number(Object s) {
		try {
			return Double.parseDouble(String.valueOf(s).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static JSONObject json(Object... pairs) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2)
			o.put((String) pairs[i], pairs[i + 1]);
		return o;
	}
}
