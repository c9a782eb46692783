/*
 * Exercises the points mall. Helpers post receive addresses straight to the HTTP API, open the
 * mall once its three goods and the user's points have loaded, and open goods by their shown name.
 * Tests order goods with points to a chosen address, list an order placed through the API, and
 * add, edit and delete addresses through the screens. The user's balance comes from the inherited
 * user() and is checked with balance().
 */
package com.galdeza.ichat.ui.more.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.ui.more.newgift.GiftAppTest;
import com.galdeza.ichat.ui.trendcenter.ImagePagerActivity;

import java.util.HashMap;

import org.junit.Test;

/** The points mall from the launcher: goods, an order paid in points, my orders, receive addresses. */
public class MallTest extends GiftAppTest {

	/** Adds a receive address through the API as the app does; returns the answer's code. */
	String address(String userId, String person, String isDefault) throws Exception {
		// The form fields follow the address API. Phone and zip code are fixed, and the address is
		// built from the person's name, so two calls differ only in person and default flag. The
		// returned code is "200" on success.
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("userId", userId);
		form.put("recPerson", person);
		form.put("phone", "13900000000");
		form.put("address", person + "的家");
		form.put("zipCode", "100000");
		form.put("isDefault", isDefault);
		return JSONObject.parseObject(HttpAPIRequester.httpPost(URLConstant.ADDORUPDATEADDRESS, form)).getString("code");
	}

	/** Logs in and opens the mall from the more tab, its goods and the user's points loaded. */
	Activity openMall(String phone, String points) throws Exception {
		// Logs in with the phone number registered through user(), whose password is "secret1".
		Activity home = logIn(phone, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		idle();
		click(home, R.id.btn_integral_mall);
		Activity mall = followTo(IntegrationMallActivity.class);
		GridView goods = (GridView) mall.findViewById(R.id.mall_goods_gridview);
		// Goods and points load separately, so both are awaited before returning. For example,
		// openMall(phone, "500") returns only when the points label reads 500 and three goods are
		// in the grid.
		waitFor(() -> goods.getAdapter().getCount() == 3 && points.equals(text(mall, R.id.mall_mypoints_tv)));
		return mall;
	}

	/** Opens the detail of the goods shown under a name. */
	GoodsDetailActivity openGoods(Activity mall, String name) throws Exception {
		// Builds each cell with getView(i, null, goods) instead of reading laid-out children, so
		// goods not on screen are found too. performClick must return true, which means the cell
		// itself has a click listener. If no name matches, an AssertionError names the goods.
		GridView goods = (GridView) mall.findViewById(R.id.mall_goods_gridview);
		for (int i = 0; i < goods.getAdapter().getCount(); i++) {
			View cell = goods.getAdapter().getView(i, null, goods);
			if (name.equals(((TextView) cell.findViewById(R.id.goodsName_tv)).getText().toString())) {
				assertTrue(cell.performClick());
				return (GoodsDetailActivity) followTo(GoodsDetailActivity.class);
			}
		}
		throw new AssertionError("no goods " + name);
	}

	/**
	 * Text of a TextView found by id on the screen; findViewById returning null or a non-TextView
	 * makes it throw.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void goodsAreOrderedWithPointsToAChosenAddress() throws Exception {
		String me = user("13800000001", "integral", 500);
		// The first address is the default and the second is not. This lets the order check that
		// the address picked in the list, not the default, is used.
		assertEquals("200", address(me, "张三", "1"));
		assertEquals("200", address(me, "李四", "0"));
		Activity mall = openMall("13800000001", "500");
		// too few points: the shortfall shows and there is no exchange button
		GoodsDetailActivity earphone = openGoods(mall, "蓝牙耳机");
		// With 500 points, the earphone detail shows 300 as the points still missing and hides the
		// exchange button.
		assertEquals("300", text(earphone, R.id.points_more_less_tv));
		assertEquals(View.GONE, earphone.findViewById(R.id.mypoints_btn).getVisibility());
		earphone.finish();
		GoodsDetailActivity cup = openGoods(mall, "保温杯");
		assertEquals("剩余20件", text(cup, R.id.goods_last_tv));
		ViewGroup pictures = (ViewGroup) cup.findViewById(R.id.view_pager_content);
		// The pager's image views appear only after the pictures load, so the test waits before
		// clicking one. The viewer receives both picture URLs.
		waitFor(() -> find(pictures, android.widget.ImageView.class) != null);
		assertTrue(find(pictures, android.widget.ImageView.class).performClick());
		ImagePagerActivity viewer = (ImagePagerActivity) followTo(ImagePagerActivity.class);
		assertEquals(2, viewer.getIntent().getStringArrayExtra("image_urls").length);
		click(cup, R.id.mypoints_btn);
		ReceiveAddActivity addresses = (ReceiveAddActivity) followTo(ReceiveAddActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.myaddress_listview);
		waitFor(() -> list.getChildCount() == 2);
		// The default address is listed first, prefixed "[默认]", with name and phone separated by
		// two spaces.
		assertEquals("[默认] 张三  13900000000", ((TextView) list.getChildAt(0).findViewById(R.id.tv_receive_person)).getText().toString());
		// Selecting row 1, the non-default address, before confirming sends the order to that
		// address. The order detail must show its recipient.
		assertTrue(list.getChildAt(1).performClick());
		click(addresses, R.id.confirm_receiveadd_tv);
		OrderDetailActivity order = (OrderDetailActivity) followTo(OrderDetailActivity.class);
		assertEquals("下单成功", text(order, R.id.order_deliverystatus));
		assertEquals("李四", text(order, R.id.order_rec_name));
		// The cup's order takes the balance from 500 to 400 points. The goods and address screens
		// both finish once the order detail opens.
		assertEquals(400, balance(me, "integral"), 0);
		assertTrue(cup.isFinishing() && addresses.isFinishing());
	}

	@Test
	public void myOrdersListAndOpenTheOrder() throws Exception {
		String me = user("13800000001", "integral", 1000);
		HashMap<String, Object> form = new HashMap<String, Object>();
		// Places an order for two items of goods detail 3 through the same API the app uses,
		// before any screen opens.
		form.put("user.keyId", me);
		form.put("jpointGoodDetail.keyId", "3");
		form.put("num", "2");
		form.put("address", "北京路1号");
		form.put("phone", "13900000000");
		form.put("zipCode", "100000");
		form.put("recPerson", "王五");
		assertEquals("200", JSONObject.parseObject(HttpAPIRequester.httpPost(URLConstant.JPOINTGOODORDER_ADDORDER, form)).getString("code"));
		// 1000 points minus the two items leaves the 400 that openMall waits for.
		Activity mall = openMall("13800000001", "400");
		click(mall, R.id.TOP_RIGHT_BUTTON);
		MyOrderActivity orders = (MyOrderActivity) followTo(MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.myorder_listview);
		waitFor(() -> list.getChildCount() == 1);
		// The order row shows the item count and the unreviewed status. Its detail shows the goods
		// name, the posted address and the "未发货" delivery status.
		assertEquals("共2件礼品", ((TextView) list.getChildAt(0).findViewById(R.id.order_goodsNum)).getText().toString());
		assertEquals("未审核", ((TextView) list.getChildAt(0).findViewById(R.id.order_exchangeStatus)).getText().toString());
		assertTrue(list.getChildAt(0).performClick());
		OrderDetailActivity order = (OrderDetailActivity) followTo(OrderDetailActivity.class);
		assertEquals("话费充值卡", text(order, R.id.order_goods_name));
		assertEquals("北京路1号", text(order, R.id.order_rec_address));
		assertEquals("未发货", text(order, R.id.order_deliverystatus));
	}

	@Test
	public void receiveAddressesAreAddedEditedAndDeleted() throws Exception {
		String me = user("13800000001", "integral", 0);
		// Zero points are enough here: only the address screens reached from the cup's detail are
		// used, and no order is placed.
		Activity mall = openMall("13800000001", "0");
		GoodsDetailActivity cup = openGoods(mall, "保温杯");
		click(cup, R.id.TOP_RIGHT_BUTTON);
		ReceiveAddActivity addresses = (ReceiveAddActivity) followTo(ReceiveAddActivity.class);
		click(addresses, R.id.btn_add_address);
		ReceiveEditActivity edit = (ReceiveEditActivity) followTo(ReceiveEditActivity.class);
		type(edit, R.id.receive_realname_et, "张三");
		type(edit, R.id.receive_phone_et, "13900000000");
		type(edit, R.id.receiveadd_zipcode_et, "100000");
		type(edit, R.id.receiveadd_detail_et, "人民路8号");
		click(edit, R.id.confirm_updateadd_btn);
		// Saving goes through the server, so the editor is awaited until it finishes before the
		// next step.
		waitFor(edit::isFinishing);
		// a second address, made the default: it is listed first and marked
		click(addresses, R.id.btn_add_address);
		edit = (ReceiveEditActivity) followTo(ReceiveEditActivity.class);
		type(edit, R.id.receive_realname_et, "李四");
		type(edit, R.id.receive_phone_et, "13900000001");
		type(edit, R.id.receiveadd_zipcode_et, "200000");
		type(edit, R.id.receiveadd_detail_et, "解放路9号");
		((android.widget.CheckBox) edit.findViewById(R.id.setdefault_receiveadd_ckb)).setChecked(true);
		click(edit, R.id.confirm_updateadd_btn);
		waitFor(edit::isFinishing);
		// A fresh address screen, opened again from the cup's top-right button, lists both saved
		// addresses.
		click(cup, R.id.TOP_RIGHT_BUTTON);
		addresses = (ReceiveAddActivity) followTo(ReceiveAddActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.myaddress_listview);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("[默认] 李四  13900000001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_receive_person)).getText().toString());
		// edit the other one, then delete the default: the one left becomes the default
		assertTrue(list.getChildAt(1).performClick());
		click(addresses, R.id.confirm_receiveadd_tv); // 修改地址
		edit = (ReceiveEditActivity) followTo(ReceiveEditActivity.class);
		// The editor opens filled with the selected address, so its old detail text can be checked
		// and then replaced.
		assertEquals("人民路8号", text(edit, R.id.receiveadd_detail_et));
		type(edit, R.id.receiveadd_detail_et, "人民路10号");
		click(edit, R.id.confirm_updateadd_btn);
		waitFor(edit::isFinishing);
		// Row 0 is the default address, which is the one deleted.
		assertTrue(list.getChildAt(0).performClick());
		click(addresses, R.id.update_receiveadd_tv); // 删除地址
		// Waiting for one row showing the edited detail text checks that both the edit and the
		// delete have reached the list.
		waitFor(() -> list.getChildCount() == 1 && "人民路10号".equals(
				((TextView) list.getChildAt(0).findViewById(R.id.tv_receive_address)).getText().toString()));
		// Once the default is deleted, the remaining address is shown as the new default.
		assertEquals("[默认] 张三  13900000000", ((TextView) list.getChildAt(0).findViewById(R.id.tv_receive_person)).getText().toString());
	}
}
