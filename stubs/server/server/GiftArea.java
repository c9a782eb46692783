package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * Stand-in server, gift area. The gifts on offer are the table below (price in J-coins for type
 * 1, in silver for type 2); a gift given in a chat (socket key 29) or on a video (30) checks the
 * payment password (ProfileArea.checkPayPassword) and the balance, moves the price out of the
 * giver's purse (WalletArea.book), adds charm to the receiver (a J-coin gift its price, a silver
 * one a tenth) and goes to the receiver as a chat message of content type 10; every gift is kept in
 * {@link Store#gifts}, from which the received-gift lists are counted. Received gifts can be sold
 * (keys 13 silver gifts, 14 J-coin gifts) and J-coins ("gold") withdrawn to a bank card (15):
 * applications the operator reviews ({@link #reviewSale}, {@link #reviewWithdrawal}) and pays out
 * ({@link #payWithdrawal}), each step told to the user as a system message (conTy 112-115).
 */
public class GiftArea {
	/** keyId, name, price, type (1 J-coin, 2 silver), category (0 general, 1 tyrant, 2 festival) */
	static final String[][] GIFTS = { { "1", "玫瑰", "10", "1", "0" }, { "2", "棒棒糖", "20", "1", "0" },
			{ "3", "啤酒", "100", "2", "0" }, { "4", "跑车", "1000", "1", "1" }, { "5", "游艇", "5000", "1", "1" },
			{ "6", "城堡", "10000", "1", "1" }, { "7", "月饼", "50", "2", "2" }, { "8", "粽子", "80", "2", "2" } };
	/** when the gift table was made: every gift's updateTime */
	static final long GIFTS_TIME = 1700000000000L;
	static final String SELL_GOLD = "GoldGiftSellApplication", SELL_SILVER = "SilverGiftSellApplication";

	private static final Map<StandInServer, GiftArea> areas = new java.util.WeakHashMap<StandInServer, GiftArea>();
	private final StandInServer server;
	private final Store store;
	/** gift sale applications: applicationNo, userId, type, items [{giftId, num}], applicationStatus, applicationTime, totalNum, goldFee, silverFee, charismataFee, verifyRemark */
	final List<JSONObject> sales = new ArrayList<JSONObject>();
	/** gold withdrawals: applicationNo, userId, applicationNum, totalNum, fees, bankCard, bankName, bankUserName, applicationStatus, paymentStatus, applicationTime, remark, bill */
	final List<JSONObject> withdrawals = new ArrayList<JSONObject>();

	private GiftArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static void register(StandInServer server) {
		GiftArea area = new GiftArea(server);
		areas.put(server, area);
		area.register();
	}

	private void register() {
		server.http("newGift_listByVersion", f -> {
			long since = (long) number(f.get("updateTime"));
			JSONArray list = new JSONArray();
			for (String[] g : GIFTS)
				if (GIFTS_TIME > since)
					list.add(WalletArea.json("keyId", g[0], "name", g[1], "icon", "gift/" + g[0] + ".png", "price", g[2],
							"type", g[3], "category", g[4], "updateTime", GIFTS_TIME));
			return StandInServer.Reply.code("200").list(list);
		});
		for (String[] g : GIFTS)
			store.files.put("gift/" + g[0] + ".png", MallArea.png(g[1]));
		server.socket("29", (s, b) -> give(s, b, null));
		server.socket("30", (s, b) -> give(s, b, String.valueOf(b.get("videoId"))));
		server.http("newGift_giftRecordList", this::received);
		server.http("newGift_giftJcoinCtbList", f -> counted(f, "fromUserId", "jcoin"));
		server.http("newGift_giftCountList", f -> counted(f, "giftId", "num"));
		server.http("gift_queryMyGiftModelList", f -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> e : owned(f.get("userId")).entrySet())
				if (e.getValue() > 0)
					list.add(WalletArea.json("giftId", e.getKey(), "num", e.getValue()));
			return StandInServer.Reply.code("200").list(list);
		});
		server.socket("13", (s, b) -> sell(s, b, SELL_SILVER));
		server.socket("14", (s, b) -> sell(s, b, SELL_GOLD));
		server.socket("15", this::withdraw);
		server.http("contactDetail_querySellGift", f -> {
			JSONArray list = new JSONArray();
			for (int i = sales.size() - 1; i >= 0; i--) {
				JSONObject a = sales.get(i);
				if (a.getString("userId").equals(f.get("userId")) && a.getString("type").equals(f.get("type")))
					list.add(view(a));
			}
			return StandInServer.Reply.code("200").list(list);
		});
		server.http("contactDetail_querySellGiftOne", f -> {
			JSONObject a = find(sales, f.get("applicationNo"));
			if (a == null)
				return StandInServer.Reply.code("404");
			JSONArray gifts = new JSONArray();
			for (Object o : a.getJSONArray("items")) {
				JSONObject item = (JSONObject) o;
				gifts.add(WalletArea.json("giftName", gift(item.getString("giftId"))[1], "num", item.getIntValue("num")));
			}
			return StandInServer.Reply.ok(view(a)).list(gifts);
		});
		server.http("contactDetail_queryGoldWithdraw", f -> {
			JSONArray list = new JSONArray();
			for (int i = withdrawals.size() - 1; i >= 0; i--)
				if (withdrawals.get(i).getString("userId").equals(f.get("userId")))
					list.add(view(withdrawals.get(i)));
			return StandInServer.Reply.code("200").list(list);
		});
		server.http("contactDetail_queryGoldWithdrawOne", f -> {
			JSONObject w = find(withdrawals, f.get("applicationNo"));
			if (w == null)
				return StandInServer.Reply.code("404");
			return StandInServer.Reply.ok(WalletArea.json("goldWithdrawApplication", view(w), "goldWithdrawPaymentBill",
					w.get("bill")));
		});
	}

	static String[] gift(String keyId) {
		for (String[] g : GIFTS)
			if (g[0].equals(keyId))
				return g;
		return null;
	}

	// ---------------------------------------------------------------- giving

	/** keys 29 and 30: giftId from the sender to the receiver (on videoId, or in a chat) */
	private void give(IoSession session, MsgBody body, String videoId) {
		String from = StandInServer.userOf(session), to = body.getRec();
		String[] g = gift(String.valueOf(body.get("giftId")));
		if (from == null || store.users.get(to) == null || g == null || from.equals(to)) {
			server.reply(session, body, from == null ? "403" : "2", null);
			return;
		}
		int price = Integer.parseInt(g[2]);
		String purse = "1".equals(g[3]) ? WalletArea.JCOIN : WalletArea.SILVER;
		String code = ProfileArea.checkPayPassword(store, from, body.get("payPassword"));
		if ("200".equals(code) && store.users.get(from).getDoubleValue(purse) < price)
			code = "25";
		if (!"200".equals(code)) {
			server.reply(session, body, code, null);
			return;
		}
		JSONObject giver = store.users.get(from), receiver = store.users.get(to);
		int charm = "1".equals(g[3]) ? price : price / 10;
		long now = System.currentTimeMillis();
		WalletArea.book(store, from, purse, -price, "8001", "赠送" + receiver.getString("name") + g[1], null);
		ProfileArea.addCharm(store, to, "收到礼物", charm);
		store.gifts.add(WalletArea.json("fromUserId", from, "toUserId", to, "giftId", g[0], "num", 1, "jcoin",
				"1".equals(g[3]) ? price : 0, "jscoin", "1".equals(g[3]) ? 0 : price, "charm", charm, "time", now,
				"videoId", videoId));
		if (videoId != null)
			VideoArea.of(server).gifts.add(WalletArea.json("videoId", videoId, "fromUserId", from, "giftName", g[1],
					"num", 1, "charm", charm));
		server.reply(session, body, "200", null);
		MsgBody out = new MsgBody();
		out.setKey("7");
		out.setMsgid(body.getMsgid());
		out.setSen(from);
		out.setRec(to);
		out.setType("0");
		out.setConTy("10");
		out.setDate(String.valueOf(now));
		out.setMsg(WalletArea.json("giftId", g[0], "content", "送TA价值" + price + ("1".equals(g[3]) ? "聚币礼物" : "银币礼物"),
				"giftIcon", "gift/" + g[0] + ".png", "giftName", g[1]).toJSONString());
		Map<String, JSONObject> friends = store.friends.get(to);
		if (friends == null || !friends.containsKey(from)) {
			out.setType("4");
			out.put("name", giver.getString("name"));
			out.put("icon", giver.getString("icon"));
		}
		server.push(to, out);
	}

	/** the gifts the user received, newest first, a page (currentPage) */
	private StandInServer.Reply received(StandInServer.Form f) {
		String userId = f.get("userId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = store.gifts.size() - 1; i >= 0; i--) {
			JSONObject g = store.gifts.get(i);
			if (!g.getString("toUserId").equals(userId))
				continue;
			JSONObject giver = store.users.get(g.getString("fromUserId"));
			rows.add(WalletArea.json("fromUserIcon", giver.getString("icon"), "fromUserName", giver.getString("name"),
					"giftId", g.getString("giftId"), "num", g.getString("num"), "tradeTime", g.getString("time")));
		}
		int page = Math.max(1, (int) number(f.get("currentPage")));
		return StandInServer.Reply.ok(WalletArea.json("dataList",
				rows.subList(Math.min(rows.size(), (page - 1) * WalletArea.PAGE), Math.min(rows.size(), page * WalletArea.PAGE))));
	}

	/** the gifts the user received summed by a field (the giver or the gift), the largest sum first */
	private StandInServer.Reply counted(StandInServer.Form f, String by, String field) {
		Map<String, Integer> sums = new LinkedHashMap<String, Integer>();
		for (JSONObject g : store.gifts)
			if (g.getString("toUserId").equals(f.get("userId")))
				sums.merge(g.getString(by), g.getIntValue(field), Integer::sum);
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(sums.entrySet());
		entries.sort(Comparator.comparing((Map.Entry<String, Integer> e) -> e.getValue()).reversed());
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> e : entries) {
			if (e.getValue() <= 0)
				continue;
			if ("giftId".equals(by)) {
				list.add(WalletArea.json("giftId", e.getKey(), "num", String.valueOf(e.getValue())));
			} else {
				JSONObject giver = store.users.get(e.getKey());
				list.add(WalletArea.json("fromUserIcon", giver.getString("icon"), "fromUserName", giver.getString("name"),
						"jcoin", String.valueOf(e.getValue())));
			}
		}
		return StandInServer.Reply.ok(WalletArea.json("dataList", list));
	}

	// ---------------------------------------------------------------- selling gifts, withdrawing gold

	/** giftId -> how many the user received and has not sold (nor has on sale) */
	private Map<String, Integer> owned(String userId) {
		Map<String, Integer> owned = new LinkedHashMap<String, Integer>();
		for (JSONObject g : store.gifts)
			if (g.getString("toUserId").equals(userId))
				owned.merge(g.getString("giftId"), g.getIntValue("num"), Integer::sum);
		for (JSONObject a : sales)
			if (a.getString("userId").equals(userId) && a.getIntValue("applicationStatus") % 2 == 0)
				for (Object o : a.getJSONArray("items"))
					owned.merge(((JSONObject) o).getString("giftId"), -((JSONObject) o).getIntValue("num"), Integer::sum);
		return owned;
	}

	/**
	 * keys 13 and 14: sells received gifts (applicationItemlist [{giftId, num}]) of the matching
	 * kind (silver gifts for silver, J-coin gifts for J-coins, at their price); waits for review
	 */
	private void sell(IoSession session, MsgBody body, String type) {
		String userId = StandInServer.userOf(session);
		if (userId == null) {
			server.reply(session, body, "403", null);
			return;
		}
		String code = ProfileArea.checkPayPassword(store, userId, body.get("payPassword"));
		JSONArray items = JSON.parseArray(JSON.toJSONString(body.get("applicationItemlist")));
		Map<String, Integer> owned = owned(userId);
		int total = 0, fee = 0;
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			String[] g = gift(item.getString("giftId"));
			int num = item.getIntValue("num");
			if (g == null || num <= 0 || num > owned.getOrDefault(g[0], 0) || !g[3].equals(SELL_GOLD.equals(type) ? "1" : "2"))
				code = "2";
			else {
				total += num;
				fee += num * Integer.parseInt(g[2]);
			}
		}
		if (total == 0)
			code = "2";
		if ("200".equals(code))
			sales.add(WalletArea.json("applicationNo", store.newId(), "userId", userId, "type", type, "items", items,
					"applicationStatus", 0, "applicationTime", String.valueOf(System.currentTimeMillis()), "totalNum", total,
					"goldFee", SELL_GOLD.equals(type) ? fee : 0, "silverFee", SELL_GOLD.equals(type) ? 0 : fee,
					"charismataFee", 0));
		server.reply(session, body, code, null);
	}

	/**
	 * key 15: applicationNum J-coins ("gold") to a bank card, totalNum taken with the fees; waits
	 * for review and payment
	 */
	private void withdraw(IoSession session, MsgBody body) {
		String userId = StandInServer.userOf(session);
		if (userId == null) {
			server.reply(session, body, "403", null);
			return;
		}
		String code = ProfileArea.checkPayPassword(store, userId, body.get("payPassword"));
		double total = number(body.get("totalNum")), num = number(body.get("applicationNum"));
		if (num <= 0 || total < num || body.get("bankCard") == null)
			code = "2";
		else if ("200".equals(code) && store.users.get(userId).getDoubleValue(WalletArea.JCOIN) < total)
			code = "25";
		if ("200".equals(code)) {
			WalletArea.book(store, userId, WalletArea.JCOIN, -total, "1501", "聚币兑现到银行卡", null);
			withdrawals.add(WalletArea.json("applicationNo", store.newId(), "userId", userId, "applicationNum",
					String.valueOf((long) num), "totalNum", total, "bankCard", body.get("bankCard"), "bankName",
					body.get("bankName"), "bankUserName", body.get("bankUserName"), "applicationStatus", 0,
					"paymentStatus", 0, "applicationTime", String.valueOf(System.currentTimeMillis())));
		}
		server.reply(session, body, code, null);
	}

	/**
	 * The operator's review of a gift sale: status 2 passes it (the fee goes to the user's J-coins
	 * or silver), 1 refuses and 3 cancels it (the gifts can be sold again); the user hears of it
	 * (conTy 113 J-coin gifts, 112 silver gifts).
	 */
	public static void reviewSale(StandInServer server, String applicationNo, int status, String remark) {
		GiftArea area = areas.get(server);
		synchronized (server.store) {
			JSONObject a = find(area.sales, applicationNo);
			a.put("applicationStatus", status);
			a.put("verifyRemark", remark);
			boolean gold = SELL_GOLD.equals(a.getString("type"));
			if (status == 2)
				WalletArea.book(server.store, a.getString("userId"), gold ? WalletArea.JCOIN : WalletArea.SILVER,
						a.getDoubleValue(gold ? "goldFee" : "silverFee"), "1" + (gold ? "4" : "3"), "礼物兑换", null);
			ChatArea.systemNotice(server, a.getString("userId"), gold ? "113" : "112", WalletArea.json(
					gold ? "goldGiftSellApplication" : "silverGiftSellApplication", area.view(a), "account", account(server, a)));
		}
	}

	/** The operator's review of a withdrawal (2 passed; 1 refused, 3 cancelled: the J-coins go back); conTy 114. */
	public static void reviewWithdrawal(StandInServer server, String applicationNo, int status, String remark) {
		GiftArea area = areas.get(server);
		synchronized (server.store) {
			JSONObject w = find(area.withdrawals, applicationNo);
			w.put("applicationStatus", status);
			w.put("remark", remark);
			if (status == 1 || status == 3)
				WalletArea.book(server.store, w.getString("userId"), WalletArea.JCOIN, w.getDoubleValue("totalNum"), "1502",
						"聚币兑现退回", null);
			ChatArea.systemNotice(server, w.getString("userId"), "114",
					WalletArea.json("goldWithdrawApplication", area.view(w), "account", account(server, w)));
		}
	}

	/** The operator pays a passed withdrawal to its bank card from the given bank account; conTy 115. */
	public static void payWithdrawal(StandInServer server, String applicationNo, String payBankName, String payBankCard) {
		GiftArea area = areas.get(server);
		synchronized (server.store) {
			JSONObject w = find(area.withdrawals, applicationNo);
			w.put("paymentStatus", 1);
			w.put("bill", WalletArea.json("paymentNo", server.store.newId(), "payBankName", payBankName, "payBankCard",
					payBankCard, "paymentFee", w.getString("applicationNum"), "payBillPicture", null));
			ChatArea.systemNotice(server, w.getString("userId"), "115", WalletArea.json("goldWithdrawApplication", area.view(w)));
		}
	}

	/** the number of the user's newest application (a gift sale or a withdrawal), for the operator's side */
	public static String lastApplication(StandInServer server, String userId) {
		GiftArea area = areas.get(server);
		long last = 0;
		for (List<JSONObject> list : List.of(area.sales, area.withdrawals))
			for (JSONObject a : list)
				if (a.getString("userId").equals(userId))
					last = Math.max(last, a.getLongValue("applicationNo"));
		return last == 0 ? null : String.valueOf(last);
	}

	/** the user's account as the app's User reads it (the balances come from WALLET_WALLET) */
	private static JSONObject account(StandInServer server, JSONObject application) {
		return WalletArea.json("keyId", application.getString("userId"));
	}

	/** an application as the app reads it (without its items and bill) */
	private JSONObject view(JSONObject a) {
		JSONObject v = new JSONObject(new LinkedHashMap<String, Object>(a));
		v.remove("items");
		v.remove("bill");
		v.remove("userId");
		return v;
	}

	private static JSONObject find(List<JSONObject> list, String applicationNo) {
		for (JSONObject a : list)
			if (a.getString("applicationNo").equals(applicationNo))
				return a;
		return null;
	}

	private static double number(Object s) {
		try {
			return Double.parseDouble(String.valueOf(s).trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
