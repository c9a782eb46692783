package com.galdeza.ichat.ui.more.newwallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.wiget.PasswordInputView;
import com.galdeza.ichat.ui.chat.Peer;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/** Wallet screens reached as a person reaches them, with users made in the stand-in server. */
public abstract class WalletAppTest extends AppTest {
	static final String PWD = "123456";

	@After
	public void forgetBindings() {
		// the app keeps the bindings the wallet last saw in a static map until the wallet closes
		GaldezaApplication.cacheMap.clear();
	}

	/** Registers a user with a payment password and the given balances; returns its id. */
	protected String user(String phone, Object... fields) throws Exception {
		String id = register(phone, "U" + phone.substring(7), "secret1");
		JSONObject u = server.store.users.get(id);
		server.store.payPasswords.put(id, MD5Util.getMD5(PWD));
		u.put("payPwdEnable", "1");
		for (int i = 0; i < fields.length; i += 2)
			u.put((String) fields[i], fields[i + 1]);
		return id;
	}

	protected double balance(String id, String purse) {
		return server.store.users.get(id).getDoubleValue(purse);
	}

	/** Logs the user in and opens the wallet from the more tab, its balances loaded. */
	protected Activity openWallet(String phone) throws Exception {
		Activity home = logIn(phone, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		idle();
		click(home, R.id.btn_my_wallet);
		Activity wallet = followTo(NewWalletActivity.class);
		TextView balance = (TextView) wallet.findViewById(R.id.tv_balance);
		waitFor(() -> balance.getText().length() > 0);
		return wallet;
	}

	/** Taps a grid or list row. */
	protected static void tapRow(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		list.performItemClick(row, position, position);
		idle();
	}

	/** The rows of a list, without its headers and footers. */
	protected static int rows(AdapterView<?> list) {
		int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		return list instanceof ListView ? n - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount() : n;
	}

	/** The text of a view in row position of a list. */
	protected static String rowText(AdapterView<?> list, int position, int id) {
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks view id in row position of a list (a price button in a row). */
	protected static void clickInRow(Activity screen, int listId, int position, int id) {
		ListView list = (ListView) screen.findViewById(listId);
		View row = list.getAdapter().getView(position, null, list);
		assertTrue(row.findViewById(id).performClick());
		idle();
	}

	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog up", d != null && d.isShowing());
		return d;
	}

	protected static PopupWindow popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		assertTrue("no popup up", p != null && p.isShowing());
		return p;
	}

	/** Types the payment password into the password box of the dialog that is up. */
	protected static void typePassword(String pwd) {
		PasswordInputView box = find(dialog().getWindow().getDecorView(), PasswordInputView.class);
		assertNotNull("no password box", box);
		box.setText(pwd);
		idle();
	}

	/**
	 * Logs the member in, then the leader makes a group with it; the member opens the group's chat
	 * from the conversation list, where the group's invitation shows. Returns the chat.
	 */
	protected Activity openGroupChat(String phone, String leader, String member) throws Exception {
		Activity home = logIn(phone, "secret1");
		group(leader, member);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("conversation");
		ListView conversations = (ListView) home.findViewById(R.id.conversationList);
		waitFor(() -> rows(conversations) == 1);
		conversations.performItemClick(null, 1, 1);
		idle();
		return followTo(com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity.class);
	}

	/** The row of the newest red packet in the group chat's messages, or null. */
	protected static View packetRow(Activity chat) {
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		for (int i = messages.getAdapter().getCount() - 1; i >= 0; i--) {
			View row = messages.getAdapter().getView(i, null, messages);
			View packet = find(row, com.galdeza.ichat.component.ChatGpageView.class);
			if (packet != null && packet.getVisibility() == View.VISIBLE)
				return row;
		}
		return null;
	}

	/** Taps the newest red packet in the group chat. */
	protected static void tapPacket(Activity chat) {
		View row = packetRow(chat);
		assertNotNull("no red packet in the chat", row);
		View balloon = row.findViewById(R.id.my_chat_balloon);
		if (balloon == null || balloon.getVisibility() != View.VISIBLE)
			balloon = row.findViewById(R.id.others_chat_balloon);
		assertTrue(balloon.performClick());
		idle();
	}

	/** Opens the packet in the open-packet dialog that the tap brings up. */
	protected static void openInDialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.galdeza.ichat.ui.more.newwallet.redpacket.OpenPacketDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertTrue(dialog().findViewById(R.id.iv_iscanopen).performClick());
	}

	/** A group of the peer (its leader) with the app's user in it; returns its id. */
	protected String group(String leader, String member) throws Exception {
		java.util.HashMap<String, Object> form = new java.util.HashMap<String, Object>();
		form.put("userId", leader);
		form.put("userIds", member);
		String answer = com.galdeza.ichat.network.HttpAPIRequester.httpPost(com.galdeza.ichat.app.URLConstant.GROUP_CREATE_URL, form);
		return JSONObject.parseObject(answer).getJSONObject("data").getString("keyId");
	}

	/** The user pays a red packet of fee J-coins in num shares into the group from its own phone. */
	protected void sendPacket(String phone, String userId, String groupId, int fee, int num) throws Exception {
		Peer phoneOf = new Peer(server.getCimPort(), phone, "secret1");
		try {
			java.util.HashMap<String, Object> form = new java.util.HashMap<String, Object>();
			form.put("userId", userId);
			form.put("sendId", groupId);
			form.put("totalFee", String.valueOf(fee));
			form.put("splitNum", String.valueOf(num));
			form.put("leaveMsg", "恭喜发财");
			String order = com.galdeza.ichat.network.HttpAPIRequester.httpPost(com.galdeza.ichat.app.URLConstant.JCOINPACKAGEORDER, form);
			com.galdeza.ichat.cim.nio.constant.MsgBody pay = Peer.body("28");
			pay.put("orderId", JSONObject.parseObject(order).getJSONObject("data").getString("keyId"));
			pay.put("payPassword", MD5Util.getMD5(PWD));
			org.junit.Assert.assertEquals("200", phoneOf.request(pay).getCode());
		} finally {
			phoneOf.close();
		}
	}
}
