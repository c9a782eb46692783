/*
 * Robolectric tests that drive the contacts screens end to end against the in-process server that
 * AppTest provides. Each test registers users, may make them friends on the server, logs one of
 * them in and works the UI with taps, long presses, dialogs and screen hand-offs. It then checks
 * the result on screen, in the server's store and in the phone's database managers. Peer connects
 * on the server's CIM port as the other user, sending messages to the app and awaiting what it
 * sends, and the tests that open one close it. Shared steps such as opening the contacts tab,
 * picking list rows, reading a request and reaching a friend's profile sit in private helpers.
 */
package com.galdeza.ichat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.FriendGroup;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.FriendGroupDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.ui.HomeActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.ui.chat.Peer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ContactsArea;
import server.VideoArea;

/**
 * Register, logIn, follow, followTo, waitFor, idle, find, click, clickText, type, toast, app and
 * the server field all come from AppTest.
 */
public class ContactsTest extends AppTest {

	/** Logs in and opens the contacts tab (as the tab bar does; Robolectric's TabHost keeps the indicators off the bar). */
	private HomeActivity contactsOf(String account, String password) throws Exception {
		// The account and password must match an earlier register call, or there is no
		// HomeActivity to cast.
		HomeActivity home = (HomeActivity) logIn(account, password);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("contacts");
		idle();
		return home;
	}

	/** Long-presses the list row that shows the text, once it shows (as the list does: its item long-click listener). */
	private static void longPressRow(final AbsListView list, String text) throws Exception {
		// Rows bind after data loads, so the loop waits until the text exists. Without the wait
		// the loop could find no row and return without acting.
		waitFor(() -> find(list, text) != null);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (find(row, text) != null) {
				// Child indexes count from the first visible row. For example, with first visible
				// position 3 and the match at child 2, position 5 goes to the listener and to
				// getItemIdAtPosition.
				int position = list.getFirstVisiblePosition() + i;
				// This calls the list's own long-click listener directly rather than simulating a
				// touch, so a list with no such listener fails here.
				list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
				idle();
				// Only the first row showing the text is acted on.
				return;
			}
		}
	}

	/** Taps the list row that shows the text, once it shows. */
	private static void tapRow(final AbsListView list, String text) throws Exception {
		waitFor(() -> find(list, text) != null);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (find(row, text) != null) {
				int position = list.getFirstVisiblePosition() + i;
				// performItemClick returns true only when an item-click listener handled it, so a
				// list without one fails the assertion.
				assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
				idle();
				return;
			}
		}
	}

	@Test
	public void contactListShowsFriendsAndOpensChat() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		ContactsArea.befriend(server, a, b);
		// The remark is written straight into the server's friend record before login, so the
		// client's first load already carries it.
		server.store.friends.get(a).get(b).put("remark", "Zed");
		String[] more = { "Cleo", "Dora", "Emil", "Finn", "Gus" };
		// The added accounts come from string concatenation: i from 0 to 4 gives 13800000100
		// through 13800000104. This fills the list with names under several letters.
		for (int i = 0; i < more.length; i++)
			ContactsArea.befriend(server, a, register("1380000010" + i, more[i], "secret"));
		HomeActivity home = contactsOf(a, "secret1");
		final AbsListView list = (AbsListView) home.findViewById(R.id.list_friends);
		// a remarked friend is listed under the letter of the name the row shows
		waitFor(() -> find(list, "Bert") != null);
		// Find returns the text view holding the name. Its parent is the row, which also holds the
		// section letter view.
		assertEquals("B", ((TextView) ((View) find(list, "Bert").getParent()).findViewById(R.id.alpha)).getText().toString());
		tapRow(list, "Bert");
		Activity chat = follow();
		assertEquals("FriendChatActivity", chat.getClass().getSimpleName());
		// The chat is keyed by the friend's user id, not by the name shown.
		assertEquals(b, chat.getIntent().getStringExtra("othersId"));

		// the letter bar brings the letter's first friend to the top
		View bar = home.findViewById(R.id.right_letter);
		// The touch goes to the centre of E's slot. With, say, 20 letters in a 400 px bar and E at
		// index 4, y = 4.5 × 400 / 20 = 90.
		float y = (Arrays.asList(MyLetterView.LETTERS).indexOf("E") + 0.5f) * bar.getHeight() / MyLetterView.LETTERS.length;
		// A down and an up at the same point, x 5 inside the bar, make up the tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		// Success means the first visible child of the list now shows Emil.
		waitFor(() -> find(list.getChildAt(0), "Emil") != null);
	}

	/** Bert asks Anna (in the app) to be friends; she sees the red dot and opens the request from the new friends list. */
	private Activity requestSeen(HomeActivity home, Peer bert, String a) throws Exception {
		// The request payload is built as a JSON object. The account field is given the user id.
		JSONObject request = new JSONObject();
		request.put("userId", bert.userId);
		request.put("userAccount", bert.userId);
		request.put("userIcon", "");
		request.put("userName", "Bert");
		request.put("requestMsg", "I am Bert");
		// The test that agrees to this request expects an answer whose conTy is 101.
		bert.send(a, "8", "100", request.toJSONString());
		// The dot sits on the contacts tab indicator, not inside the contacts fragment.
		final View dot = home.contactsTab.findViewById(R.id.contact_unchecked_msg_icon);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);

		click(home, R.id.layout_new);
		final Activity newFriends = follow();
		// The new-friends list fills asynchronously, so the test waits for the row's action text
		// before clicking it.
		waitFor(() -> find(newFriends.getWindow().getDecorView(), "处理") != null);
		clickText(newFriends.getWindow().getDecorView(), "处理");
		Activity handle = follow();
		// The description prefix label is stripped so only the sent message is compared.
		assertEquals("I am Bert", ((android.widget.TextView) handle.findViewById(R.id.tv_description)).getText().toString().replace("验证消息：", ""));
		return handle;
	}

	@Test
	public void friendRequestIsSeenAndAgreed() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		HomeActivity home = contactsOf(a, "secret1");
		Peer bert = new Peer(server.getCimPort(), b, "secret2");
		Activity handle = requestSeen(home, bert, a);
		click(handle, R.id.btn_agree);
		// Agreeing needs a confirmation in the newest dialog.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(handle::isFinishing);
		// Bert receives the answer from Anna over his CIM connection.
		MsgBody agreed = bert.await(a);
		assertEquals("101", agreed.getConTy());
		bert.close();
		// After agreeing, Bert must appear in the contact list and open a chat keyed by his id.
		tapRow((AbsListView) home.findViewById(R.id.list_friends), "Bert");
		assertEquals(b, follow().getIntent().getStringExtra("othersId"));
	}

	@Test
	public void friendRequestRefused() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		HomeActivity home = contactsOf(a, "secret1");
		Peer bert = new Peer(server.getCimPort(), b, "secret2");
		Activity handle = requestSeen(home, bert, a);
		// Bert disconnects before the refusal, so the refusal is checked only through the toast
		// and the server's friend map.
		bert.close();
		click(handle, R.id.btn_refuse);
		waitFor(handle::isFinishing);
		assertEquals("处理成功", toast());
		// Passes when Anna has no friend map at all or has no entry for Bert.
		assertTrue(!server.store.friends.containsKey(a) || !server.store.friends.get(a).containsKey(b));
	}

	@Test
	public void accountFoundAndAskedToBeFriends() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		Peer bert = new Peer(server.getCimPort(), b, "secret2");
		HomeActivity home = contactsOf(a, "secret1");
		// performClick returns true only if a click listener is set on the top-right image.
		assertTrue(home.findViewById(R.id.contactFragment).findViewById(R.id.TOP_RIGHT_IMAGEVIEW).performClick());
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "添加好友");
		Activity addCenter = follow();
		type(addCenter, R.id.account, b);
		click(addCenter, R.id.queryUserButton);
		// followTo moves through started screens until it reaches the profile screen.
		final Activity detail = followTo(UserDetailActivity.class);
		waitFor(() -> "Bert".equals(((TextView) detail.findViewById(R.id.TITLE_TEXT)).getText().toString()));
		// the menu key's 删除 has nothing to delete on a stranger's profile
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		clickText(dialog(), "删除");
		// On a stranger's profile the top-right button starts the request screen.
		click(detail, R.id.TOP_RIGHT_BUTTON);
		Activity ask = follow();
		type(ask, R.id.token, "Anna here");
		click(ask, R.id.requestButton);
		MsgBody request = bert.await(a);
		assertEquals("100", request.getConTy());
		// The typed token text travels as requestMsg inside the JSON message body.
		assertEquals("Anna here", JSONObject.parseObject(request.getMsg()).getString("requestMsg"));
		waitFor(ask::isFinishing);
		bert.close();
	}

	@Test
	public void contactSearchFindsFriendAndOpensChat() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		ContactsArea.befriend(server, a, b);
		final HomeActivity home = contactsOf(a, "secret1");
		// The test waits for the friend list so local data is loaded before the search screen
		// queries it.
		waitFor(() -> find(home.findViewById(R.id.list_friends), "Bert") != null);
		assertTrue(home.findViewById(R.id.contactFragment).findViewById(R.id.TOP_SEARCH).performClick());
		Activity search = follow();
		((SearchView) search.findViewById(R.id.search)).setQuery("er", false);
		tapRow((AbsListView) search.findViewById(R.id.lv_contact), "Bert");
		assertEquals(b, follow().getIntent().getStringExtra("othersId"));
	}

	/** The newest dialog's window. */
	private static View dialog() {
		// If no dialog has been shown, getLatestDialog gives nothing to take a window from and
		// this fails.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void friendGroupsCreatedRenamedUsedAndDeleted() throws Exception {
		final String a = register("13800000001", "Anna", "secret1");
		final String b = register("13800000002", "Bert", "secret2");
		ContactsArea.befriend(server, a, b);
		final HomeActivity home = contactsOf(a, "secret1");
		waitFor(() -> find(home.findViewById(R.id.list_friends), "Bert") != null);
		click(home, R.id.layout_friend_group);
		final Activity groups = follow();
		click(groups, R.id.TOP_RIGHT_BUTTON);
		final Activity manager = follow();
		click(manager, R.id.TOP_RIGHT_IMAGEVIEW);
		// The dialog's first EditText takes the new group's name.
		find(dialog(), EditText.class).setText("Work");
		clickText(dialog(), "确定");
		// A tap on a group row opens the rename dialog.
		tapRow((AbsListView) manager.findViewById(R.id.list_friend_group), "Work");
		find(dialog(), EditText.class).setText("Team");
		clickText(dialog(), "确定");
		waitFor(() -> find(manager.findViewById(R.id.list_friend_group), "Team") != null);
		// Finishing the manager returns control to the group list screen still held in the groups
		// variable.
		manager.finish();

		// move Bert there: a long press on his row in the group list
		final ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.expandableListView1);
		// Tapping the group header expands it so Bert's child row exists to be long-pressed.
		tapRow(list, "我的好友");
		longPressRow(list, "Bert");
		Spinner spinner = (Spinner) dialog().findViewById(R.id.sp_friend_group);
		// There is no break, so the last Team entry wins. If no entry matches, the spinner keeps
		// its default selection.
		for (int i = 0; i < spinner.getCount(); i++) {
			if ("Team".equals(((FriendGroup) spinner.getItemAtPosition(i)).friendGroupName))
				spinner.setSelection(i);
		}
		final String team = ((FriendGroup) spinner.getSelectedItem()).keyId;
		assertTrue(dialog().findViewById(R.id.dialogRightBtn).performClick());
		// The move must reach both the server's friend record and the phone's friend table.
		waitFor(() -> team.equals(server.store.friends.get(a).get(b).getString("friendGroupId")));
		waitFor(() -> team.equals(FriendDBManager.getManager().queryFriendByUserId(b).friendGroupId));

		// deleting the group moves him back to the default one
		click(groups, R.id.TOP_RIGHT_BUTTON);
		final Activity manager2 = follow();
		longPressRow((AbsListView) manager2.findViewById(R.id.list_friend_group), "Team");
		clickText(dialog(), "确定");
		waitFor(() -> find(manager2.findViewById(R.id.list_friend_group), "Team") == null);
		// On delete, the server must have reassigned Bert away from the removed group's id.
		assertTrue(!team.equals(server.store.friends.get(a).get(b).getString("friendGroupId")));
		assertEquals(FriendGroupDBManager.getManager().queryDefaultGroupId(), FriendDBManager.getManager().queryFriendByUserId(b).friendGroupId);
	}

	/** Anna's view of her friend Bert's profile, reached from the contact list through the chat. */
	private Activity friendProfile(String a, String b) throws Exception {
		// Befriending comes before login so Bert is in the list the contacts tab loads.
		ContactsArea.befriend(server, a, b);
		HomeActivity home = contactsOf(a, "secret1");
		tapRow((AbsListView) home.findViewById(R.id.list_friends), "Bert");
		// The chat screen's top-right button leads to the friend's profile.
		click(follow(), R.id.TOP_RIGHT_BUTTON);
		final Activity detail = follow();
		waitFor(() -> "Bert".equals(((TextView) detail.findViewById(R.id.TITLE_TEXT)).getText().toString()));
		return detail;
	}

	@Test
	public void profileShowsPhotosAndQrCard() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		JSONObject photo = new JSONObject();
		photo.put("keyId", "1");
		photo.put("userId", b);
		photo.put("icon", "photo-1");
		photo.put("thumbIcon", "photo-1");
		// Direct writes to the store are made while holding the store as the lock.
		synchronized (server.store) {
			server.store.users.get(b).put("userImageList", java.util.Collections.singletonList(photo));
			// One gift record with num 3 is the source of the count shown on the profile.
			server.store.gifts.add(JSONObject.parseObject("{\"fromUserId\":\"" + a + "\",\"toUserId\":\"" + b + "\",\"giftId\":\"1\",\"num\":3}"));
			// an approved video and one waiting for review
			VideoArea.of(server).videos.put("v1", JSONObject.parseObject("{\"userId\":" + b + ",\"article\":\"My run\",\"type\":1,\"updateTime\":1,\"video\":{\"img\":\"v1.png\"}}"));
			VideoArea.of(server).videos.put("v2", JSONObject.parseObject("{\"userId\":" + b + ",\"article\":\"Not yet\",\"type\":0,\"updateTime\":1,\"video\":{\"img\":\"v2.png\"}}"));
		}
		// a public moment, then one only Bert sees
		for (String[] moment : new String[][] { { "Sunny day", "0" }, { "Diary", "4" } }) {
			HashMap<String, Object> form = new HashMap<String, Object>();
			form.put("userId", b);
			form.put("article", moment[0]);
			form.put("authType", moment[1]);
			// Both moments are posted through the app's HTTP client as Bert. The profile then
			// counts one and shows Sunny day.
			HttpAPIRequester.httpPost(URLConstant.CIRCLEPUBLISH_URL, form);
		}
		Activity detail = friendProfile(a, b);
		assertEquals("收到的礼物（3）", ((TextView) detail.findViewById(R.id.tv_gift_count)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_friend_circle).getVisibility());
		assertEquals("1", ((TextView) detail.findViewById(R.id.tv_topic_num)).getText().toString());
		assertEquals("Sunny day", ((TextView) detail.findViewById(R.id.tv_topic_article)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_friend_video).getVisibility());
		assertEquals("1", ((TextView) detail.findViewById(R.id.tv_hot_video_num)).getText().toString());
		final AbsListView photos = (AbsListView) detail.findViewById(R.id.gv_photo);
		waitFor(() -> photos.getChildCount() == 1);
		// The photo grid has a single child, so position and id are both 0.
		assertTrue(photos.performItemClick(photos.getChildAt(0), 0, 0));
		Activity pager = follow();
		assertEquals("ImagePagerActivity", pager.getClass().getSimpleName());
		// The pager indicator reads one image out of one.
		assertEquals("1/1", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());

		click(detail, R.id.layout_user_account);
		// Tapping the account row shows a dialog whose QR image must have a drawable.
		assertNotNull(((ImageView) dialog().findViewById(R.id.iv_qrcode)).getDrawable());
	}

	@Test
	public void friendRemarkedReportedBlackListedAndDeleted() throws Exception {
		final String a = register("13800000001", "Anna", "secret1");
		final String b = register("13800000002", "Bert", "secret2");
		Activity detail = friendProfile(a, b);
		// The top-right image opens a menu dialog. Its remark item opens a second dialog with a
		// text box.
		click(detail, R.id.TOP_RIGHT_IMAGEVIEW);
		clickText(dialog(), "设置备注");
		find(dialog(), EditText.class).setText("Bertie");
		assertTrue(dialog().findViewById(R.id.etDialogRightBtn).performClick());
		// The remark must reach the server before the local table is checked.
		waitFor(() -> "Bertie".equals(server.store.friends.get(a).get(b).getString("remark")));
		waitFor(() -> "Bertie".equals(FriendDBManager.getManager().queryFriendByUserId(b).remark));

		// The report-or-blacklist link opens a dialog. Each later tap reopens it with the item
		// matching the current state.
		click(detail, R.id.tv_reportorblack);
		find(dialog(), EditText.class).setText("spam");
		clickText(dialog(), "举报");
		waitFor(() -> "举报成功".equals(toast()));
		click(detail, R.id.tv_reportorblack);
		clickText(dialog(), "拉黑");
		waitFor(() -> server.store.blacklists.containsKey(a) && server.store.blacklists.get(a).contains(b));
		waitFor(() -> "拉黑成功".equals(toast())); // the screen has taken in the answer
		click(detail, R.id.tv_reportorblack);
		clickText(dialog(), "移除黑名单");
		waitFor(() -> !server.store.blacklists.get(a).contains(b));

		click(detail, R.id.TOP_RIGHT_IMAGEVIEW);
		clickText(dialog(), "删除");
		clickText(dialog(), "确定");
		waitFor(detail::isFinishing);
		// After deletion the server has no entry for Bert under Anna, and the local query returns
		// null.
		assertTrue(!server.store.friends.get(a).containsKey(b));
		assertEquals(null, FriendDBManager.getManager().queryFriendByUserId(b));
	}

	/** The device's address book: every query answers these rows (name, number). */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Bert's number carries a country prefix, spaces and dashes. Carl's carries spaces.
		 */
		static final String[][] ROWS = { { "Bert", "+86 138-0000-0002" }, { "Carl", "139 0000 0003" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri, selection, args and sort order are ignored. Values fill the requested
			// columns in order, so the projection must name exactly two columns, name first.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : ROWS)
				c.addRow(row);
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as ready.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining overrides are stubs: no type, no inserts, and zero rows changed.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneContactsAddedOrInvitedBySms() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		// Registering under the contacts authority routes the app's contact queries to PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Peer bert = new Peer(server.getCimPort(), b, "secret2");
		HomeActivity home = contactsOf(a, "secret1");
		assertTrue(home.findViewById(R.id.contactFragment).findViewById(R.id.TOP_RIGHT_IMAGEVIEW).performClick());
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "添加好友");
		click(follow(), R.id.add_phone_contact);
		final Activity phones = follow();
		final View list = phones.findViewById(R.id.list_phone);
		// Bert is registered and gets the add action. Carl is not registered and gets the invite
		// action.
		waitFor(() -> find(list, "添加") != null && find(list, "邀请") != null);
		clickText(list, "添加");
		// The add action sends Bert a friend request with conTy 100.
		MsgBody request = bert.await(a);
		assertEquals("100", request.getConTy());
		bert.close();

		clickText(list, "邀请");
		// The invite does not send an SMS itself; it starts an activity, captured here.
		Intent sms = shadowOf(app()).getNextStartedActivity();
		// Carl's number reaches the smsto address with its spaces removed.
		assertEquals("smsto:13900000003", sms.getDataString());
		// The message body carries Anna's id as codenum.
		assertTrue(sms.getStringExtra("sms_body").contains("codenum=" + a));
	}

	@Test
	public void strangersMessageLeadsToFriendChat() throws Exception {
		final String a = register("13800000001", "Anna", "secret1");
		final String b = register("13800000002", "Bert", "secret2");
		// Bert still has Anna as a friend; Anna has deleted him
		ContactsArea.befriend(server, a, b);
		// Removing only Anna's side leaves Bert's record of her in place.
		server.store.friends.get(a).remove(b);
		HomeActivity home = (HomeActivity) logIn(a, "secret1");
		Peer bert = new Peer(server.getCimPort(), b, "secret2");
		// This three-argument send carries a plain text message.
		bert.send(a, "0", "hello Anna");
		home.conversationTab.performClick();
		idle();
		// In the conversation list a stranger's message row opens the strangers' list, not a chat.
		tapRow((AbsListView) home.findViewById(R.id.conversationList), "hello Anna");
		Activity strangers = follow();
		tapRow((AbsListView) strangers.findViewById(R.id.conversationList), "hello Anna");
		final Activity chat = follow();
		assertEquals("StrangerChatActivity", chat.getClass().getSimpleName());
		// The add button's label loads asynchronously.
		waitFor(() -> "添加".equals(((TextView) chat.findViewById(R.id.btn_add_friend)).getText().toString()));
		click(chat, R.id.btn_add_friend);
		Activity friendChat = followTo(com.galdeza.ichat.ui.chat.FriendChatActivity.class);
		assertEquals(b, friendChat.getIntent().getStringExtra("othersId"));
		// Adding from the stranger chat restores Bert in Anna's friends on the server.
		assertTrue(server.store.friends.get(a).containsKey(b));
		bert.close();
	}

	@Test
	public void encounterCardOpensStrangerChat() throws Exception {
		String a = register("13800000001", "Anna", "secret1");
		String b = register("13800000002", "Bert", "secret2");
		HomeActivity home = (HomeActivity) logIn(a, "secret1");
		home.conversationTab.performClick();
		idle();
		AbsListView conversations = (AbsListView) home.findViewById(R.id.conversationList);
		// The test relies on row 0 of a fresh conversation list opening the encounter screen.
		assertTrue(conversations.performItemClick(conversations.getChildAt(0), 0, 0));
		final Activity encounter = follow();
		// The encounter screen must show Bert, the other registered user, among its cards.
		waitFor(() -> find(encounter.findViewById(R.id.peoplecontainerLayout), "Bert") != null);
		click(encounter, R.id.encounter_chat);
		Activity chat = follow();
		assertEquals("StrangerChatActivity", chat.getClass().getSimpleName());
		// The stranger id travels under this extra key as the chat screen reads it.
		assertEquals(b, chat.getIntent().getStringExtra("starangerId"));
	}
}
