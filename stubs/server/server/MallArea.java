package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in server, points mall. The goods come from the data file stubs/server/mall.json (or the
 * file named by -Dichat.mall): name, details, instructions, points (jpoint), stock, total, the
 * most one order may take, the exchange period and picture names; each picture is a plain
 * coloured image put in the file store. An order (JPOINTGOODORDER_ADDORDER) takes the points
 * (WalletArea.book) and the stock; the user's receive addresses are kept here, the default one
 * listed first.
 */
class MallArea {
	private final StandInServer server;
	private final Store store;
	/** the goods as the app reads them (WbjIntegralGood, its detail a JSON text) */
	final List<JSONObject> goods = new ArrayList<JSONObject>();
	/** orders: keyId, orderNo, userId, goodsId, num, recPerson, phone, address, zipCode, createDate, status (1 waiting), deliveryStatus, goodsName, jpointGoodDetail */
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** receive addresses: keyId, userId, recPerson, phone, address, zipCode, isDefault (1) */
	final List<JSONObject> addresses = new ArrayList<JSONObject>();
	private int version;

	private MallArea(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static void register(StandInServer server) {
		new MallArea(server).register();
	}

	private void register() {
		load(new File(System.getProperty("ichat.mall", "stubs/server/mall.json")));
		server.http("jpointGood_listByVersion", f -> {
			long since = (long) number(f.get("globalVersion"));
			JSONArray list = new JSONArray();
			for (JSONObject g : goods)
				if (g.getIntValue("globalVersion") > since)
					list.add(g);
			return StandInServer.Reply.ok(WalletArea.json("dataList",
					WalletArea.json("jpointGoodList", list, "maxVersion", String.valueOf(version))));
		});
		server.http("jpointGoodOrder_addOrder", this::order);
		server.http("jpointGoodOrder_list", f -> {
			JSONArray list = new JSONArray();
			for (int i = orders.size() - 1; i >= 0; i--)
				if (orders.get(i).getString("userId").equals(f.get("user.keyId"))) {
					JSONObject row = new JSONObject(true);
					row.putAll(orders.get(i));
					row.put("createDate", orders.get(i).getString("createDate"));
					list.add(row);
				}
			return StandInServer.Reply.code("200").list(list);
		});
		server.http("integralGoods_addressList", f -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : addresses)
				if (a.getString("userId").equals(f.get("userId")))
					list.add(a.getIntValue("isDefault") == 1 ? 0 : list.size(), a);
			return StandInServer.Reply.code("200").list(list);
		});
		server.http("integralGoods_addOrUpdateAddress", f -> {
			String userId = f.get("userId");
			if (store.users.get(userId) == null || blank(f.get("recPerson")) || blank(f.get("phone")) || blank(f.get("address")))
				return StandInServer.Reply.code("2");
			JSONObject a = blank(f.get("keyId")) ? null : address(f.get("keyId"));
			if (a == null) {
				a = WalletArea.json("keyId", store.newId(), "userId", userId);
				addresses.add(a);
			} else if (!a.getString("userId").equals(userId)) {
				return StandInServer.Reply.code("404");
			}
			for (String field : new String[] { "recPerson", "phone", "address", "zipCode" })
				a.put(field, f.get(field) == null ? null : f.get(field).trim());
			boolean first = true;
			for (JSONObject other : addresses)
				if (other != a && other.getString("userId").equals(userId))
					first = false;
			a.put("isDefault", first || "1".equals(f.get("isDefault")) ? 1 : a.getIntValue("isDefault"));
			if (a.getIntValue("isDefault") == 1)
				for (JSONObject other : addresses)
					if (other != a && other.getString("userId").equals(userId))
						other.put("isDefault", 0);
			return StandInServer.Reply.code("200");
		});
		server.http("integralGoods_removeAdress", f -> {
			JSONObject a = address(f.get("keyId"));
			if (a == null)
				return StandInServer.Reply.code("404");
			addresses.remove(a);
			for (JSONObject other : addresses)
				if (a.getIntValue("isDefault") == 1 && other.getString("userId").equals(a.getString("userId"))) {
					other.put("isDefault", 1);
					break;
				}
			return StandInServer.Reply.code("200");
		});
	}

	/** reads the goods of the data file; each picture goes into the file store */
	private void load(File file) {
		JSONArray list;
		try {
			list = JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.out.println("[mall] no goods: " + e);
			return;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < list.size(); i++) {
			JSONObject g = list.getJSONObject(i);
			JSONArray pics = new JSONArray();
			for (Object pic : g.getJSONArray("pictures")) {
				pics.add(WalletArea.json("goodsPic", pic));
				store.files.put(String.valueOf(pic), png(String.valueOf(pic)));
			}
			JSONObject detail = WalletArea.json("keyId", i + 1, "goodsName", g.getString("goodsName"), "goodsDetails",
					g.getString("goodsDetails"), "jpoint", g.getIntValue("jpoint"), "instructions",
					g.getString("instructions"), "verifyStatus", 1, "jpointGoodPicList", pics.toJSONString());
			try {
				goods.add(WalletArea.json("keyId", i + 1, "jpointGoodDetail", detail.toJSONString(), "goodsCode",
						"G" + (i + 1), "goodsType", 1, "stock", g.getIntValue("stock"), "goodstotal", g.getIntValue("goodstotal"),
						"changeBeginTime", String.valueOf(day.parse(g.getString("changeBeginTime")).getTime()),
						"changeEndTime", String.valueOf(day.parse(g.getString("changeEndTime")).getTime()),
						"groundStatus", 1, "globalVersion", ++version, "userBuyMaxNum", g.getIntValue("userBuyMaxNum"),
						"showOrder", i + 1));
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException("mall.json: " + e.getMessage());
			}
		}
	}

	/** an order of num goods (user.keyId, jpointGoodDetail.keyId) to an address, paid in points */
	private StandInServer.Reply order(StandInServer.Form f) {
		String userId = f.get("user.keyId");
		JSONObject user = store.users.get(userId);
		JSONObject g = null;
		for (JSONObject one : goods)
			if (one.getString("keyId").equals(f.get("jpointGoodDetail.keyId")))
				g = one;
		int num = (int) number(f.get("num"));
		if (user == null || num < 1 || blank(f.get("address")) || blank(f.get("recPerson")))
			return StandInServer.Reply.code("2");
		long now = System.currentTimeMillis();
		if (g == null || g.getIntValue("groundStatus") != 1 || now < g.getLongValue("changeBeginTime")
				|| now > g.getLongValue("changeEndTime"))
			return StandInServer.Reply.code("35");
		if (num > g.getIntValue("userBuyMaxNum"))
			return StandInServer.Reply.code("52");
		if (num > g.getIntValue("stock"))
			return StandInServer.Reply.code("37");
		JSONObject detail = JSON.parseObject(g.getString("jpointGoodDetail"));
		int points = detail.getIntValue("jpoint") * num;
		if (user.getDoubleValue(WalletArea.POINTS) < points)
			return StandInServer.Reply.code("25");
		WalletArea.book(store, userId, WalletArea.POINTS, -points, "9001", "兑换" + detail.getString("goodsName"), null);
		g.put("stock", g.getIntValue("stock") - num);
		g.put("globalVersion", ++version);
		JSONObject o = WalletArea.json("keyId", store.newId(), "orderNo", "JP" + now, "userId", userId, "goodsId",
				g.getString("keyId"), "num", num, "recPerson", f.get("recPerson"), "phone", f.get("phone"), "address",
				f.get("address"), "zipCode", f.get("zipCode"), "createDate", now, "status", 1, "dataStatus", 0,
				"deliveryStatus", 0, "goodsName", detail.getString("goodsName"), "jpointGoodDetail", g.getString("jpointGoodDetail"));
		orders.add(o);
		return StandInServer.Reply.ok(o);
	}

	private JSONObject address(String keyId) {
		for (JSONObject a : addresses)
			if (a.getString("keyId").equals(keyId))
				return a;
		return null;
	}

	/** a small PNG of one colour, picked from the name */
	static byte[] png(String name) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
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
}
