package com.galdeza.ichat.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ClipboardManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.component.ChatCollectFaceGridView;
import com.galdeza.ichat.component.ChatEmoticoViewPager;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.contact.ContactSearchActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;

import server.ChatArea;
import server.ContactsArea;

/** The chat jobs from the launcher: Alice in the app, Bob on his own socket, friends on the server. */
public class ChatTest extends AppTest {
	String alice, bob;
	Peer bobApp;
	HomeActivity home;

	/** Alice and Bob registered and friends. */
	void friends() throws Exception {
		alice = register("13800000001", "Alice", "alice123");
		bob = register("13800000002", "Bob", "bob12345");
		ContactsArea.befriend(server, alice, bob);
	}

	/** Bob online; Alice logged in from the launcher. */
	void online() throws Exception {
		bobApp = new Peer(server.getCimPort(), bob, "bob12345");
		home = (HomeActivity) logIn(alice, "alice123");
	}

	void friendsOnline() throws Exception {
		friends();
		online();
	}

	@After
	public void closePeer() {
		if (bobApp != null)
			bobApp.close();
	}

	ListView conversations() {
		home.conversationTab.performClick();
		idle();
		return (ListView) home.findViewById(R.id.conversationList);
	}

	/** The conversation row (below the header) whose text includes the given text. */
	int row(ListView list, String text) {
		for (int i = 1; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null)
				return i;
		return -1;
	}

	FriendChatActivity openChatWithBob() throws Exception {
		ListView list = conversations();
		waitFor(() -> row(list, "Bob") > 0);
		int i = row(list, "Bob");
		list.performItemClick(list.getChildAt(i), i, i);
		return (FriendChatActivity) followTo(FriendChatActivity.class);
	}

	/** The first view of a type under v, or null. */
	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void conversationListShowsUnreadAndDeletes() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "hi Alice");
		ChatArea.teamMessage(server, alice, "欢迎", "welcome");
		ListView list = conversations();
		waitFor(() -> row(list, "hi Alice") > 0 && row(list, "欢迎：welcome") > 0);
		assertNotNull(find(list.getChildAt(row(list, "hi Alice")), "1"));
		assertEquals("2", ((android.widget.TextView) home.conversationTab.findViewById(R.id.unread_msg_label)).getText().toString());

		int i = row(list, "hi Alice");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
		clickText(android.app.Dialog.class.cast(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getWindow().getDecorView(), "确定");
		waitFor(() -> row(list, "hi Alice") < 0);
		assertTrue(MessageDBManager.getManager().queryMessage(bob).isEmpty());

		click(home, R.id.TOP_SEARCH);
		assertNotNull(followTo(ContactSearchActivity.class));
	}

	@Test
	public void textChatBothWays() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "hi Alice");
		FriendChatActivity chat = openChatWithBob();
		assertNotNull(find(chat.chatListView, "hi Alice"));
		assertEquals(0, MessageDBManager.getManager().countNewBySenderId(bob));

		type(chat, R.id.messageEditText, "hi Bob");
		click(chat, R.id.sendMessageButton);
		waitFor(() -> "1".equals(chat.list.get(chat.list.size() - 1).status));
		MsgBody got = bobApp.await(alice);
		assertEquals("hi Bob", got.getMsg());
		assertEquals(alice, got.getSen());

		bobApp.send(alice, "0", "see you");
		waitFor(() -> find(chat.chatListView, "see you") != null);
	}

	@Test
	public void messageToAnOfflineFriendArrivesAtItsNextLogIn() throws Exception {
		friends();
		bobApp = new Peer(server.getCimPort(), bob, "bob12345");
		bobApp.send(alice, "0", "while you were away");
		bobApp.awaitReply();
		home = (HomeActivity) logIn(alice, "alice123");
		ListView list = conversations();
		waitFor(() -> row(list, "while you were away") > 0);
	}

	@Test
	public void aMessageInTheBackgroundMakesANotification() throws Exception {
		friendsOnline();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		bobApp.send(alice, "0", "are you there");
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals("Bob: are you there", String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText));
	}

	@Test
	public void teamMessagesAreListedReadOnly() throws Exception {
		friendsOnline();
		ChatArea.teamMessage(server, alice, "公告", "今晚维护");
		ListView list = conversations();
		waitFor(() -> row(list, "公告：今晚维护") > 0);
		int i = row(list, "公告：今晚维护");
		list.performItemClick(list.getChildAt(i), i, i);
		GaldezaTeamActivity team = (GaldezaTeamActivity) followTo(GaldezaTeamActivity.class);
		assertNotNull(find(team.chatListView, "今晚维护"));
		assertNotNull(find(team.chatListView, "公告"));
		assertTrue(!team.findViewById(R.id.layout_chat_input_panel).isShown());
	}

	@Test
	public void systemNoticesAreListed() throws Exception {
		friendsOnline();
		JSONObject request = new JSONObject();
		request.put("sourceName", "Carol");
		request.put("targetGroupId", "9");
		request.put("targetGroupName", "跑步群");
		ChatArea.systemNotice(server, alice, "102", request);
		ListView list = conversations();
		waitFor(() -> row(list, "系统消息") > 0);
		int i = row(list, "系统消息");
		list.performItemClick(list.getChildAt(i), i, i);
		SystemMessageActivity system = (SystemMessageActivity) followTo(SystemMessageActivity.class);
		assertNotNull(find(system.findViewById(R.id.lv_system_message), "Carol请求加入您的群(跑步群)"));
		assertEquals(0, MessageDBManager.getManager().countNewBySenderId("1"));
	}

	@Test
	public void longPressForwardsCopiesAndDeletes() throws Exception {
		friends();
		String carol = register("13800000003", "Carol", "carol123");
		ContactsArea.befriend(server, alice, carol);
		online();
		bobApp.send(alice, "0", "hi Alice");
		bobApp.send(alice, "0", "second");
		FriendChatActivity chat = openChatWithBob();
		waitFor(() -> find(chat.chatListView, "second") != null);

		find(chat.chatListView, "hi Alice").performLongClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制");
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hi Alice", clipboard.getText().toString());

		find(chat.chatListView, "hi Alice").performLongClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "转发");
		ForwardActivity forward = (ForwardActivity) followTo(ForwardActivity.class);
		type(forward, R.id.et_search, "Carol");
		ListView contacts = (ListView) forward.findViewById(R.id.lv_contact);
		idle();
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		idle();
		waitFor(() -> {
			synchronized (server.store) {
				return !server.store.waiting(carol).isEmpty();
			}
		});
		synchronized (server.store) {
			assertEquals("hi Alice", server.store.waiting(carol).get(0).getMsg());
		}

		find(chat.chatListView, "second").performLongClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		assertNull(find(chat.chatListView, "second"));
		assertTrue(MessageDBManager.getManager().queryMessage(bob).size() == 1);
	}

	@Test
	public void emoticonsShowAsImagesAndDiceGoOutAsFaces() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "hello");
		FriendChatActivity chat = openChatWithBob();
		click(chat, R.id.chat_emotion);
		View facePanel = chat.findViewById(R.id.layout_chat_input_panel).findViewById(R.id.layout_chat_face);
		assertTrue(facePanel.isShown());
		GridView emoticons = first(first(facePanel, ChatEmoticoViewPager.class), GridView.class);
		emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
		String tag = GaldezaApplication.emoticonKeyList.get(0);
		click(chat, R.id.sendMessageButton);
		assertEquals(tag, bobApp.await(alice).getMsg());

		bobApp.send(alice, "0", "ok" + tag);
		waitFor(() -> find(chat.chatListView, "ok" + tag) != null);
		Spanned shown = (Spanned) ((TextView) find(chat.chatListView, "ok" + tag)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		bobApp.received.clear();
		GridView collected = first(facePanel, ChatCollectFaceGridView.class);
		collected.performItemClick(collected.getChildAt(1), 1, 1); // the dice
		MsgBody dice = bobApp.await(alice);
		assertEquals("6", dice.getConTy());
		int value = JSONObject.parseObject(dice.getMsg()).getIntValue("value");
		assertTrue(value >= 1 && value <= 6);
	}
}
