/*
 * Covers gift flows. A Peer client logged in as the other user sends chat messages and paid socket
 * requests, while the app, logged in as the first user, gives gifts from a chat's gift panel. The
 * tests also list received gifts, and after server-side reviews through GiftArea they follow
 * system messages into sale and withdrawal records. Balances and charm are read from server.store.
 * Before a gift panel or gift page is used, the tests wait until the local gift table holds 8
 * gifts. The peer field is shared with the @After method, so its socket is closed even when a test
 * fails.
 */
package com.galdeza.ichat.ui.more.newgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.NewGiftBean;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.NewGiftDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.dialog.FlowerGiftDialog;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.chat.Peer;
import com.galdeza.ichat.ui.chat.StrangerChatActivity;
import com.galdeza.ichat.ui.chat.SystemMessageActivity;
import com.galdeza.ichat.ui.more.newwallet.NewWalletActivity;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGBActivity;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGBDetailActivity;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGiftActivity;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGiftDetailActivity;
import com.galdeza.ichat.util.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.ContactsArea;
import server.GiftArea;

/** Gifts from the launcher: given in a chat, the received ones listed, the sale and withdrawal records. */
public class GiftsTest extends GiftAppTest {
	/**
	 * The other user's client. Tests reassign it and close the old one first, and set it to null
	 * after closing so closePeer does not close it again.
	 */
	Peer peer;

	@After
	public void closePeer() {
		if (peer != null)
			peer.close();
	}

	/** The peer's app sends a paid socket request (key 13, 14, 15 or 29); returns the answer's code. */
	String request(String key, String to, Object... data) throws Exception {
		// The request carries the MD5 of PAY as payPassword, as the app sends it. data must hold
		// name, value pairs, because an odd count makes data[i + 1] throw.
		MsgBody body = new MsgBody();
		body.setKey(key);
		body.setRec(to);
		body.put("payPassword", MD5Util.getMD5(PAY));
		for (int i = 0; i < data.length; i += 2)
			body.put((String) data[i], data[i + 1]);
		return peer.request(body).getCode();
	}

	/** Taps the row of a list that shows the text. */
	static void clickRow(ListView list, String text) {
		// Searches only the laid-out child rows. Its adapter position is the first visible
		// position plus the child index, so scrolled lists still report the right position. If no
		// row shows the text, an AssertionError is thrown.
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
				idle();
				return;
			}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps a gift in the chat's gift panel, by its name. */
	static void tapGift(View v, String name) {
		// Depth-first search of the view tree for a grid whose adapter item has the gift's name.
		// Adapter items cover cells that are not laid out, and the click passes a null view. Every
		// GridView reached must hold NewGiftBean items, since each item is cast.
		if (v instanceof GridView) {
			GridView grid = (GridView) v;
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				if (name.equals(((NewGiftBean) grid.getAdapter().getItem(i)).getName())) {
					grid.performItemClick(null, i, i);
					idle();
					return;
				}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			tapGift(((ViewGroup) v).getChildAt(i), name);
	}

	@Test
	public void aGiftGivenInAChatMovesTheBalanceAndReachesTheFriend() throws Exception {
		String alice = user("13800000001", "jcoin", 100), bob = user("13800000002");
		ContactsArea.befriend(server, alice, bob);
		peer = new Peer(server.getCimPort(), bob, "secret1");
		Activity home = logIn("13800000001", "secret1");
		// The 8 gifts in the local table mean the gift list has been fetched, so the gift panel
		// can fill.
		waitFor(() -> NewGiftDBManager.getManager().queryList().size() == 8);
		peer.send(alice, "0", "你好");
		ListView conversations = (ListView) home.findViewById(R.id.conversationList);
		waitFor(() -> rows(conversations) == 1);
		// Position 1 is the single conversation row, after the list's header.
		conversations.performItemClick(null, 1, 1);
		FriendChatActivity chat = (FriendChatActivity) followTo(FriendChatActivity.class);
		click(chat, R.id.tool_gift);
		// The panel's J-coin label shows the 100 set by user(), so the balance has loaded before a
		// gift is tapped.
		waitFor(() -> "100聚币".equals(((android.widget.TextView) chat.findViewById(R.id.tv_mygoldcoin)).getText().toString()));
		tapGift(chat.findViewById(R.id.givegift), "玫瑰"); // 10 J-coins
		// A wrong payment password must be refused with a toast and must not move any balance.
		typePassword("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		tapGift(chat.findViewById(R.id.givegift), "玫瑰");
		typePassword(PAY);
		// The flower dialog opening marks a completed gift. Balance 100 minus the 10-coin rose
		// leaves 90, and the friend's charm rises by 10.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FlowerGiftDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(90, balance(alice, "jcoin"), 0);
		assertEquals(10, server.store.users.get(bob).getIntValue("charm"));
		MsgBody gift = peer.await(alice);
		assertEquals("10", gift.getConTy());
		assertEquals("玫瑰", JSONObject.parseObject(gift.getMsg()).getString("giftName"));
		// a gift dearer than the balance is refused, and the recharge button leads to the wallet
		ShadowDialog.getLatestDialog().dismiss();
		// With 90 left, the 1000-coin car is refused at once with the "您的聚币余额不足" toast and no
		// password dialog.
		tapGift(chat.findViewById(R.id.givegift), "跑车"); // 1000 J-coins
		assertEquals("您的聚币余额不足", toast());
		click(chat, R.id.tv_recharge);
		assertNotNull(followTo(NewWalletActivity.class));
		// Only the rose was recorded on the server; neither the wrong-password attempt nor the
		// refused car added a gift.
		assertEquals(1, server.store.gifts.size());
	}

	@Test
	public void aGiftRefusedInAStrangersChatLeavesNoRow() throws Exception {
		String alice = user("13800000001", "jcoin", 100), bob = user("13800000002");
		// Bob still has Alice as a friend, she has not him: his message comes as a stranger's
		ContactsArea.befriend(server, alice, bob);
		// Removing the friend from the first user's list while the peer keeps the friendship makes
		// the peer's message arrive as a stranger's message.
		server.store.friends.get(alice).remove(bob);
		peer = new Peer(server.getCimPort(), bob, "secret1");
		Activity home = logIn("13800000001", "secret1");
		waitFor(() -> NewGiftDBManager.getManager().queryList().size() == 8);
		peer.send(alice, "0", "你好");
		ListView conversations = (ListView) home.findViewById(R.id.conversationList);
		waitFor(() -> find(conversations, "你好") != null);
		clickRow(conversations, "你好");
		// The first click opens the strangers' conversation list, and the second opens the
		// stranger chat itself.
		ListView strangers = (ListView) follow().findViewById(R.id.conversationList);
		waitFor(() -> find(strangers, "你好") != null);
		clickRow(strangers, "你好");
		Activity chat = followTo(StrangerChatActivity.class);
		click(chat, R.id.tool_gift);
		waitFor(() -> "100聚币".equals(((android.widget.TextView) chat.findViewById(R.id.tv_mygoldcoin)).getText().toString()));
		tapGift(chat.findViewById(R.id.givegift), "玫瑰");
		typePassword("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		// The refused gift must leave no stored stranger message of gift type "10".
		for (StrangerMessage m : StrangerMessageDBManager.getManager().queryMessage(bob, 1))
			assertFalse("10".equals(m.getMsgType()));
	}

	@Test
	public void receivedGiftsAreListedByTimeGiverAndGift() throws Exception {
		String alice = user("13800000001", "jcoin", 100), bob = user("13800000002");
		peer = new Peer(server.getCimPort(), alice, "secret1");
		// Key 29 gives a gift straight from the peer; gifts 1, 2 and 1 are given, so gift 1 counts
		// twice.
		assertEquals("200", request("29", bob, "giftId", "1"));
		assertEquals("200", request("29", bob, "giftId", "2"));
		assertEquals("200", request("29", bob, "giftId", "1"));
		Activity home = logIn("13800000002", "secret1");
		waitFor(() -> NewGiftDBManager.getManager().queryList().size() == 8);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		idle();
		click(home, R.id.btn_gift_manage);
		Activity gifts = followTo(NewGiftManagerActivity.class);
		View page = gifts.getWindow().getDecorView();
		// Gift 1 given twice shows as "2个". Both pages are awaited because they load separately.
		waitFor(() -> find(page, "贡献了40个聚币") != null && find(page, "2个") != null);
		ListView recent = (ListView) page.findViewById(R.id.listView1);
		// The recent list has one row for each gift given, three in all, and each row counts one
		// gift.
		assertEquals(3, rows(recent));
		assertEquals("1个", ((android.widget.TextView) recent.getChildAt(0).findViewById(R.id.tv_giftnumber)).getText().toString());
		// back after its process was killed: the pages are rebuilt and list again
		View back = restored(gifts).getWindow().getDecorView();
		waitFor(() -> find(back, "贡献了40个聚币") != null && find(back, "2个") != null);
	}

	@Test
	public void saleAndWithdrawalReviewsOpenTheirRecords() throws Exception {
		String alice = user("13800000001", "jcoin", 1000), bob = user("13800000002", "jcoin", 515);
		peer = new Peer(server.getCimPort(), alice, "secret1");
		// Gift 4 is the one sold later; the record detail shows it as "跑车".
		assertEquals("200", request("29", bob, "giftId", "4"));
		peer.close();
		// Bob sells the gift and withdraws J-coins from the older screens (keys 14, 15), then goes offline
		peer = new Peer(server.getCimPort(), bob, "secret1");
		JSONObject item = new JSONObject();
		item.put("giftId", "4");
		item.put("num", 1);
		// Key 14 applies to sell one of gift 4. The server's latest application for the user is
		// its id, which the review and the notice need.
		assertEquals("200", request("14", null, "applicationItemlist", java.util.Collections.singletonList(item)));
		String sale = GiftArea.lastApplication(server, bob);
		// Key 15 applies to withdraw 500 of a 515 total to a bank card. Its id is again the user's
		// latest application.
		assertEquals("200", request("15", null, "applicationNum", "500", "totalNum", "515", "bankCard", "6222000011112222",
				"bankName", "工商银行", "bankUserName", "Bob"));
		String withdrawal = GiftArea.lastApplication(server, bob);
		peer.close();
		// Nulling the field after closing keeps closePeer from closing the same peer twice.
		peer = null;
		waitFor(() -> !server.store.online.containsKey(bob)); // the server has seen Bob go offline
		// The sale is passed, and the withdrawal is reviewed and paid with a bank name that the
		// payment detail must show. The balance is then checked against what these reviews leave.
		GiftArea.reviewSale(server, sale, 2, "通过");
		GiftArea.reviewWithdrawal(server, withdrawal, 2, "");
		GiftArea.payWithdrawal(server, withdrawal, "建设银行", "6227000033334444");
		assertEquals(1000, balance(bob, "jcoin"), 0);
		Activity home = logIn("13800000002", "secret1");
		ListView conversations = (ListView) home.findViewById(R.id.conversationList);
		waitFor(() -> find(conversations, "系统消息") != null);
		clickRow(conversations, "系统消息");
		SystemMessageActivity system = (SystemMessageActivity) followTo(SystemMessageActivity.class);
		View list = system.findViewById(R.id.lv_system_message);
		// The expected notice texts embed the two application ids, so each notice can be matched
		// to its application.
		String sold = "您的金币礼物兑换申请，单号：" + sale + "已通过审核。", paid = "您的金币兑现申请，单号：" + withdrawal + "已成功打款。";
		waitFor(() -> find(list, sold) != null && find(list, paid) != null);
		// the notices have no 处理 button (only a friend request's parser shows it)
		for (int i = 0; i < ((ListView) list).getChildCount(); i++)
			assertFalse(((ListView) list).getChildAt(i).findViewById(R.id.handleButton).isShown());
		// the J-coin gift sale: its record, and the gifts it sold
		clickText(list, sold);
		RecordGiftActivity records = (RecordGiftActivity) followTo(RecordGiftActivity.class);
		ListView all = (ListView) records.findViewById(R.id.listView);
		waitFor(() -> rows(all) == 1);
		// The single record row opens the sale's detail, which lists the sold gift and the passed
		// status.
		all.performItemClick(all.getChildAt(0), 0, 0);
		RecordGiftDetailActivity detail = (RecordGiftDetailActivity) followTo(RecordGiftDetailActivity.class);
		waitFor(() -> find(detail.findViewById(R.id.layout_record_gift), "跑车") != null);
		assertEquals("审核已通过", ((android.widget.TextView) detail.findViewById(R.id.tv_record_status)).getText().toString());
		// the paid withdrawal and its payment
		clickText(list, paid);
		RecordGBActivity withdrawals = (RecordGBActivity) followTo(RecordGBActivity.class);
		ListView rows = (ListView) withdrawals.findViewById(R.id.listView);
		waitFor(() -> rows(rows) == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		RecordGBDetailActivity payment = (RecordGBDetailActivity) followTo(RecordGBDetailActivity.class);
		waitFor(() -> find(payment.getWindow().getDecorView(), "建设银行") != null);
		// back on the passed tab after the process was killed: the unpaid filter empties the tab shown
		payment.finish();
		// The title opens the filter menu, and "all" is picked before the screen is restored.
		click(withdrawals, R.id.TITLE_TEXT);
		click(withdrawals, R.id.tv_all);
		RecordGBActivity again = (RecordGBActivity) restored(withdrawals);
		// FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the page
		// index, so index 2 finds the passed tab's fragment after the rebuild.
		String passedTab = "android:switcher:" + R.id.pager + ":2";
		waitFor(() -> again.getSupportFragmentManager().findFragmentByTag(passedTab) != null);
		View passed = again.getSupportFragmentManager().findFragmentByTag(passedTab).getView();
		// The passed tab lists the paid withdrawal once it has reloaded.
		waitFor(() -> rows((ListView) passed.findViewById(R.id.listView)) == 1);
		click(again, R.id.TITLE_TEXT);
		// Picking the unpaid filter empties the passed tab, since its only row is a paid
		// withdrawal, and the no-data view shows.
		click(again, R.id.tv_no_pay);
		assertEquals(View.VISIBLE, passed.findViewById(R.id.nodata).getVisibility());
	}
}
