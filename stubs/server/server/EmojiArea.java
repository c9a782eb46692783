package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * Stand-in server, the emoji store: the packs (with their adverts) come from emoji/packs.json
 * beside this file, their pictures from the placeholder PNGs there, put in the file store under
 * emoji/&lt;file&gt; (a face also under its "_gif" key, where the app loads the moving one). The
 * store list and a pack's detail, buying a pack on socket key 27 (free packs without a password;
 * paid ones, payment 1 silver or 2 J-coins, check the payment password and the balance through
 * the wallet's book), the user's purchases and a face's pack. The directory is
 * -Dichat.emoji.dir (default stubs/server/server/emoji, from the project's directory).
 */
class EmojiArea {
	private final StandInServer server;
	private final Store store;
	/** the packs of the data file, each with updateTime and status 1 (on sale) */
	final List<JSONObject> packs = new ArrayList<JSONObject>();
	final List<JSONObject> adverts = new ArrayList<JSONObject>();
	/** purchases: userId, gifGroupId, tradeTime */
	final List<JSONObject> orders = new ArrayList<JSONObject>();

	private EmojiArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static void register(StandInServer server) {
		new EmojiArea(server).register();
	}

	private void register() {
		load(new File(System.getProperty("ichat.emoji.dir", "stubs/server/server/emoji")));
		server.http("gif_queryGifGroupList", f -> {
			long groupVer = number(f.get("gifGroupVer")), advertVer = number(f.get("gifAdvertVer"));
			JSONArray groups = new JSONArray(), ads = new JSONArray();
			for (JSONObject p : packs)
				if (p.getLongValue("updateTime") > groupVer)
					groups.add(WalletArea.json("keyId", p.get("keyId"), "name", p.get("name"), "icon", p.get("icon"),
							"summary", p.get("summary"), "status", p.get("status"), "updateTime", p.get("updateTime"),
							"amount", p.get("amount"), "payment", p.get("payment")));
			for (JSONObject a : adverts)
				if (a.getLongValue("updateTime") > advertVer)
					ads.add(a);
			return StandInServer.Reply.ok(WalletArea.json("gifGroupList", groups, "gifAdvertList", ads));
		});
		server.http("gif_getGifGroupDetail", f -> {
			JSONObject p = pack(f.get("gifGroupId"));
			if (p == null)
				return StandInServer.Reply.code("1011");
			JSONArray items = new JSONArray();
			for (Object o : p.getJSONArray("items")) {
				JSONObject i = (JSONObject) o;
				items.add(WalletArea.json("itemId", i.get("itemId"), "name", i.get("name"), "icon", i.get("icon"), "width",
						i.get("width"), "height", i.get("height")));
			}
			return StandInServer.Reply.ok(WalletArea.json("amount", p.get("amount"), "payment", p.get("payment"), "isBuy",
					bought(f.get("userId"), p) != null ? 1 : 0, "gifGroupInfo", WalletArea.json("picture", p.get("picture"),
							"detail", p.get("detail"), "copyright", p.get("copyright"), "itemList", items)));
		});
		server.http("gif_queryGifBuyOrder", f -> {
			JSONArray rows = new JSONArray();
			for (JSONObject o : orders)
				if (o.getString("userId").equals(f.get("userId")) && o.getLongValue("tradeTime") > number(f.get("stampVer")))
					rows.add(o);
			return StandInServer.Reply.ok(WalletArea.json("dataList", rows));
		});
		server.http("gif_getGifItemDetail", f -> {
			JSONObject p = pack(f.get("gifGroupId"));
			return p == null ? StandInServer.Reply.code("1011")
					: StandInServer.Reply.ok(WalletArea.json("name", p.get("name"), "icon", p.get("icon")));
		});
		server.socket("27", this::buy);
	}

	/** key 27: buys gifGroupId; 1011 no such pack, 1014 bought before, 10 wrong password, 13/12 too little silver/J-coins */
	private void buy(IoSession session, MsgBody body) {
		String userId = StandInServer.userOf(session);
		JSONObject p = pack(body.get("gifGroupId"));
		String code = userId == null ? "403" : p == null ? "1011" : bought(userId, p) != null ? "1014" : "200";
		int amount = p == null ? 0 : p.getIntValue("amount");
		String purse = p != null && p.getIntValue("payment") == 1 ? WalletArea.SILVER : WalletArea.JCOIN;
		if ("200".equals(code) && amount > 0) {
			code = ProfileArea.checkPayPassword(store, userId, body.get("payPassword"));
			if ("200".equals(code) && store.users.get(userId).getDoubleValue(purse) < amount)
				code = WalletArea.SILVER.equals(purse) ? "13" : "12";
		}
		if ("200".equals(code)) {
			if (amount > 0)
				WalletArea.book(store, userId, purse, -amount, "2701", "购买表情" + p.getString("name"), null);
			orders.add(WalletArea.json("userId", userId, "gifGroupId", p.getIntValue("keyId"), "tradeTime",
					System.currentTimeMillis()));
		}
		server.reply(session, body, code, null);
	}

	private JSONObject bought(String userId, JSONObject pack) {
		for (JSONObject o : orders)
			if (o.getString("userId").equals(userId) && o.getIntValue("gifGroupId") == pack.getIntValue("keyId"))
				return o;
		return null;
	}

	private JSONObject pack(Object keyId) {
		for (JSONObject p : packs)
			if (p.getString("keyId").equals(String.valueOf(keyId)))
				return p;
		return null;
	}

	/** reads the data file and puts the pictures in the file store (a face 48 x 48, also as its "_gif") */
	private void load(File dir) {
		try {
			JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "packs.json").toPath()),
					StandardCharsets.UTF_8));
			long now = System.currentTimeMillis();
			for (Object o : data.getJSONArray("packs")) {
				JSONObject p = (JSONObject) o;
				p.put("status", 1);
				p.put("updateTime", now);
				p.put("icon", picture(dir, p.getString("icon"), false));
				p.put("picture", picture(dir, p.getString("picture"), false));
				for (Object i : p.getJSONArray("items")) {
					JSONObject item = (JSONObject) i;
					item.put("icon", picture(dir, item.getString("picture"), true));
					item.put("width", 48);
					item.put("height", 48);
				}
				packs.add(p);
			}
			for (Object o : data.getJSONArray("adverts")) {
				JSONObject a = (JSONObject) o;
				adverts.add(WalletArea.json("keyId", a.get("keyId"), "gifGroupId", a.get("gifGroupId"), "picture",
						picture(dir, a.getString("picture"), false), "status", 1, "updateTime", now));
			}
		} catch (Exception e) {
			System.out.println("[emoji] no packs: " + e);
		}
	}

	private String picture(File dir, String file, boolean gif) throws Exception {
		String key = "emoji/" + file;
		byte[] bytes = Files.readAllBytes(new File(dir, file).toPath());
		store.files.put(key, bytes);
		if (gif)
			store.files.put(key + "_gif", bytes);
		return key;
	}

	private static long number(Object s) {
		try {
			return Long.parseLong(String.valueOf(s).trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
