/*
 * Drives the app's chat screens end to end under Robolectric, against the server that the
 * inherited test base provides. Alice uses the real app from HomeActivity, and Bob is a Peer
 * socket client that sends messages and keeps everything pushed to him. The setup helpers must run
 * in order: friends registers both users and links them, then online connects Bob and logs Alice
 * in, because online reads the ids that friends stores. Each test moves through the UI with
 * clicks, waits for asynchronous work with waitFor, and then checks the screens, the message
 * database, Bob's received list or server.store. Tests read server.store only inside a block
 * synchronized on it, and closePeer shuts Bob's connection after every test.
 */
package com.galdeza.ichat.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.ClipboardManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.LoactionBean;
import com.galdeza.ichat.component.ChatCollectFaceGridView;
import com.galdeza.ichat.component.ChatEmoticoViewPager;
import com.galdeza.ichat.component.ChatFileView;
import com.galdeza.ichat.component.ChatLocationView;
import com.galdeza.ichat.component.ChatVideoView;
import com.galdeza.ichat.component.OthersChatItemView;
import com.galdeza.ichat.component.ChatVoiceViewOther;
import com.galdeza.ichat.component.TextureVideoView;
import com.galdeza.ichat.component.ChatWebImageView;
import com.galdeza.ichat.ui.more.ProfileJobsTest;
import com.galdeza.ichat.ui.video.VideoRecorderActivity;
import com.baidu.mapapi.map.MapView;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.PhotoItem;
import com.galdeza.ichat.ui.contact.AddCenterActivity;
import com.galdeza.ichat.ui.contact.ContactSearchActivity;
import com.galdeza.ichat.ui.contact.newgroup.CreateGroupActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;

import server.ChatArea;
import server.ContactsArea;

/** The chat jobs from the launcher: Alice in the app, Bob on his own socket, friends on the server. */
public class ChatTest extends AppTest {
	/**
	 * User ids returned by register; friends() fills them and every later helper and test relies
	 * on them.
	 */
	String alice, bob;
	/**
	 * Stays null until online() or a test builds it, which is why closePeer checks for null.
	 */
	Peer bobApp;
	/**
	 * Set by online(); conversations() and the tab badge checks read from it, so they need
	 * online() to have run first.
	 */
	HomeActivity home;

	/** Alice and Bob registered and friends. */
	void friends() throws Exception {
		alice = register("13800000001", "Alice", "alice123");
		bob = register("13800000002", "Bob", "bob12345");
		// Links the two accounts on the server side, so both are contacts before either app
		// connects.
		ContactsArea.befriend(server, alice, bob);
	}

	/** Bob online; Alice logged in from the launcher. */
	void online() throws Exception {
		// Bob connects before Alice logs in; Peer's constructor waits for its log-in answer, so
		// Bob is online by the time Alice's app starts.
		bobApp = new Peer(server.getCimPort(), bob, "bob12345");
		// The cast assumes that logging in from the launcher ends on HomeActivity.
		home = (HomeActivity) logIn(alice, "alice123");
	}

	void friendsOnline() throws Exception {
		friends();
		online();
	}

	/**
	 * Runs after every test, including one that failed before online(), hence the null check.
	 */
	@After
	public void closePeer() {
		if (bobApp != null)
			bobApp.close();
	}

	ListView conversations() {
		// Switching tabs and then idling lets the list lay out its rows before they are read.
		home.conversationTab.performClick();
		idle();
		return (ListView) home.findViewById(R.id.conversationList);
	}

	/** The conversation row (below the header) whose text includes the given text. */
	int row(ListView list, String text) {
		// Starts at child 1 because child 0 is the header; callers pass the child index on as the
		// item position, which matches while the header is the first child.
		for (int i = 1; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null)
				return i;
		// -1 means the text is not on screen yet; callers wait for a positive row.
		return -1;
	}

	FriendChatActivity openChatWithBob() throws Exception {
		ListView list = conversations();
		// Bob's message reaches the app asynchronously, so the row is polled for before it is
		// clicked.
		waitFor(() -> row(list, "Bob") > 0);
		int i = row(list, "Bob");
		list.performItemClick(list.getChildAt(i), i, i);
		return (FriendChatActivity) followTo(FriendChatActivity.class);
	}

	/** The first message Bob's app got from Alice (the app's looper runs meanwhile). */
	MsgBody atBob() throws InterruptedException {
		// from() returns the first message from Alice, so a test that expects a second one clears
		// bobApp.received first.
		waitFor(() -> bobApp.from(alice) != null);
		return bobApp.from(alice);
	}

	@Test
	public void conversationListShowsUnreadAndDeletes() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "hi Alice");
		// A team message pushed from the server side, with a title and content.
		ChatArea.teamMessage(server, alice, "欢迎", "welcome");
		ListView list = conversations();
		// The team row shows title and content joined by a full-width colon, so the search text
		// has that colon too.
		waitFor(() -> row(list, "hi Alice") > 0 && row(list, "欢迎：welcome") > 0);
		// Bob's row carries an unread count of 1 for his single message.
		assertNotNull(find(list.getChildAt(row(list, "hi Alice")), "1"));
		// The tab badge sums the unread rows: 1 from Bob plus 1 team message gives 2.
		assertEquals("2", ((android.widget.TextView) home.conversationTab.findViewById(R.id.unread_msg_label)).getText().toString());

		int i = row(list, "hi Alice");
		// Calls the long-click listener directly with the same child index as position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
		// Confirms the deletion by clicking the button with that text in the newest dialog.
		clickText(android.app.Dialog.class.cast(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getWindow().getDecorView(), "确定");
		waitFor(() -> row(list, "hi Alice") < 0);
		// Deleting the conversation removes Bob's stored messages too, not just the row.
		assertTrue(MessageDBManager.getManager().queryMessage(bob).isEmpty());

		click(home, R.id.TOP_SEARCH);
		assertNotNull(followTo(ContactSearchActivity.class));
		// Walks up from the list to the first ancestor that contains the top bar's right image,
		// because the bar sits in the home layout rather than in the list.
		View bar = list;
		while (bar.findViewById(R.id.TOP_RIGHT_IMAGEVIEW) == null)
			bar = (View) bar.getParent();
		bar.findViewById(R.id.TOP_RIGHT_IMAGEVIEW).performClick();
		// The right image opens a popup; its add-friend entry leads to AddCenterActivity, whose
		// create-group bar leads on to CreateGroupActivity.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_addfriend).performClick();
		click(followTo(AddCenterActivity.class), R.id.createGroupBar);
		assertNotNull(followTo(CreateGroupActivity.class));
	}

	@Test
	public void textChatBothWays() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "hi Alice");
		FriendChatActivity chat = openChatWithBob();
		assertNotNull(find(chat.chatListView, "hi Alice"));
		// Opening the chat marks Bob's messages as read, so his new count drops to zero.
		assertEquals(0, MessageDBManager.getManager().countNewBySenderId(bob));

		type(chat, R.id.messageEditText, "hi Bob");
		click(chat, R.id.sendMessageButton);
		// Polls the last entry of chat.list, Alice's just-sent message, until its status reads
		// "1", before checking Bob's side.
		waitFor(() -> "1".equals(chat.list.get(chat.list.size() - 1).status));
		MsgBody got = atBob();
		assertEquals("hi Bob", got.getMsg());
		// The sender id that arrives is Alice's, so the app stamps outgoing messages with the
		// logged-in user.
		assertEquals(alice, got.getSen());

		bobApp.send(alice, "0", "see you");
		waitFor(() -> find(chat.chatListView, "see you") != null);
	}

	@Test
	public void messageToAnOfflineFriendArrivesAtItsNextLogIn() throws Exception {
		friends();
		// Bob connects while Alice is still logged out.
		bobApp = new Peer(server.getCimPort(), bob, "bob12345");
		bobApp.send(alice, "0", "while you were away");
		// Waits for the server's answer to Bob's message, so the message is held before Alice logs
		// in.
		bobApp.awaitReply();
		home = (HomeActivity) logIn(alice, "alice123");
		ListView list = conversations();
		waitFor(() -> row(list, "while you were away") > 0);
		// the row previews the newest message
		bobApp.send(alice, "0", "back now");
		waitFor(() -> row(list, "back now") > 0);
	}

	@Test
	public void aMessageInTheBackgroundMakesANotification() throws Exception {
		friendsOnline();
		// Alice stays on the home screen, not inside Bob's chat, so an incoming message is
		// expected to raise a notification.
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		bobApp.send(alice, "0", "are you there");
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// The ticker text is the sender's name, a colon and the message.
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
		// The team screen hides the input panel, so team messages cannot be answered.
		assertTrue(!team.findViewById(R.id.layout_chat_input_panel).isShown());
	}

	@Test
	public void systemNoticesAreListed() throws Exception {
		friendsOnline();
		// The notice carries who asked and which group; the notices screen builds its line from
		// sourceName and targetGroupName.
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
		// Opening the notices screen clears the unread count kept under sender id "1".
		assertEquals(0, MessageDBManager.getManager().countNewBySenderId("1"));
	}

	@Test
	public void longPressForwardsCopiesAndDeletes() throws Exception {
		friends();
		// Carol is registered and befriended before online(), so she is already among Alice's
		// contacts when Alice logs in.
		String carol = register("13800000003", "Carol", "carol123");
		ContactsArea.befriend(server, alice, carol);
		online();
		bobApp.send(alice, "0", "hi Alice");
		bobApp.send(alice, "0", "second");
		FriendChatActivity chat = openChatWithBob();
		waitFor(() -> find(chat.chatListView, "second") != null);

		find(chat.chatListView, "hi Alice").performLongClick();
		// The long-press dialog's copy entry puts the message text on the clipboard.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制");
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hi Alice", clipboard.getText().toString());

		find(chat.chatListView, "hi Alice").performLongClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "转发");
		ForwardActivity forward = (ForwardActivity) followTo(ForwardActivity.class);
		// Searching for Carol's name narrows the contact list so that she is at position 0.
		type(forward, R.id.et_search, "Carol");
		ListView contacts = (ListView) forward.findViewById(R.id.lv_contact);
		// Idling lets the filtered list refresh before its first child is clicked.
		idle();
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		// The right button of the confirm dialog sends the forward.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		idle();
		// Carol never logs in during this test, so the forwarded message waits on the server in
		// her queue, which is polled under the store's lock.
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
		// Deleting removes the row at once, and the database keeps only Bob's first message of the
		// two.
		assertNull(find(chat.chatListView, "second"));
		assertTrue(MessageDBManager.getManager().queryMessage(bob).size() == 1);
	}

	@Test
	public void emoticonsShowAsImagesAndDiceGoOutAsFaces() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "hello");
		FriendChatActivity chat = openChatWithBob();
		click(chat, R.id.chat_emotion);
		// The emoticon panel is looked up inside the input panel and must be visible after the
		// emotion button is clicked.
		View facePanel = chat.findViewById(R.id.layout_chat_input_panel).findViewById(R.id.layout_chat_face);
		assertTrue(facePanel.isShown());
		GridView emoticons = find(find(facePanel, ChatEmoticoViewPager.class), GridView.class);
		emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
		// Clicking cell 0 puts the first emoticon key into the edit box, so the sent text must
		// equal that key.
		String tag = GaldezaApplication.emoticonKeyList.get(0);
		click(chat, R.id.sendMessageButton);
		assertEquals(tag, atBob().getMsg());

		bobApp.send(alice, "0", "ok" + tag);
		waitFor(() -> find(chat.chatListView, "ok" + tag) != null);
		Spanned shown = (Spanned) ((TextView) find(chat.chatListView, "ok" + tag)).getText();
		// The key inside an incoming text is drawn as an image, giving exactly one ImageSpan over
		// the whole text.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		// Cleared so that atBob() returns the dice message rather than the earlier emoticon text.
		bobApp.received.clear();
		GridView collected = find(facePanel, ChatCollectFaceGridView.class);
		collected.performItemClick(collected.getChildAt(1), 1, 1); // the dice
		MsgBody dice = atBob();
		// The dice goes out at once with content type "6", with no send button, and its JSON holds
		// a rolled value from 1 to 6.
		assertEquals("6", dice.getConTy());
		int value = JSONObject.parseObject(dice.getMsg()).getIntValue("value");
		assertTrue(value >= 1 && value <= 6);
	}

	/** The last screen a screen started for a result with the request code. */
	static Intent startedForResult(Activity screen, int requestCode) {
		// Drains every queued start-for-result and keeps the last one with the matching code;
		// later calls do not see the drained entries.
		Intent found = null;
		for (ShadowActivity.IntentForResult i; (i = shadowOf(screen).getNextStartedActivityForResult()) != null;)
			if (i.requestCode == requestCode)
				found = i.intent;
		return found;
	}

	/** A picture file as a camera would write it. */
	static byte[] jpeg(int w, int h) {
		// A solid blue bitmap of the given size, compressed at JPEG quality 90 into real JPEG
		// bytes.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Bob's app uploading a file to the store. */
	void upload(String key, byte[] bytes) throws Exception {
		// POSTs the bytes to the server's /oss/ path under the key, so a message that names the
		// key points to a file Alice can fetch; anything but 200 fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/oss/" + key).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(bytes);
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void picturesGoUpWithTheirThumbnailAndOpenFullScreen() throws Exception {
		friendsOnline();
		// The full picture and its thumbnail are uploaded under the keys the JSON names; ow/oh and
		// tw/th repeat the sizes given to jpeg().
		upload("bobpic", jpeg(800, 600));
		upload("bobpic_t", jpeg(200, 150));
		bobApp.send(alice, "1", "{\"image\":\"bobpic\",\"thumbnail\":\"bobpic_t\",\"ow\":800,\"oh\":600,\"tw\":200,\"th\":150}");
		FriendChatActivity chat = openChatWithBob();
		ChatWebImageView received = find(chat.chatListView, ChatWebImageView.class);
		assertNotNull(received);
		((View) received.getParent()).performClick();
		ChatImageActivity viewer = (ChatImageActivity) followTo(ChatImageActivity.class);
		// With a single picture, the viewer's page total reads "1".
		waitFor(() -> "1".equals(((TextView) viewer.findViewById(R.id.tv_total_page)).getText().toString()));

		// The camera tool is used with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its card
		chat.findViewById(R.id.chat_aio_tool).performClick();
		chat.findViewById(R.id.tool_camera).performClick();
		// The camera is the screen started for result with request code 2, and it must carry the
		// image-capture action.
		Intent camera = startedForResult(chat, 2);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the picture to the cache path that the app reads the camera's output from, then
		// returns an empty result intent.
		FileUtils.writeByteArrayToFile(new File(Constant.CACHE_DIR, "temp.jpg"), jpeg(800, 600));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		MsgBody sent = atBob();
		assertEquals("1", sent.getConTy());
		JSONObject picture = JSONObject.parseObject(sent.getMsg());
		// Both keys named in the sent JSON must be in the store, so the thumbnail is uploaded
		// along with the picture.
		synchronized (server.store) {
			assertNotNull(server.store.files.get(picture.getString("image")));
			assertNotNull(server.store.files.get(picture.getString("thumbnail")));
		}
	}

	@Test
	public void locationGoesOutAsAMapSnapshotAndOpensOnTheMap() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "where are you");
		FriendChatActivity chat = openChatWithBob();
		// pickHere() finishes the location screen; returnResult() hands its result back to the
		// chat.
		returnResult(pickHere(chat), chat);
		MsgBody sent = atBob();
		assertEquals("4", sent.getConTy());
		JSONObject where = JSONObject.parseObject(sent.getMsg());
		// The sent latitude matches the simulated fix of 31.2304 to within 1e-6.
		assertEquals(31.2304, where.getDoubleValue("latitude"), 1e-6);
		synchronized (server.store) {
			// The map snapshot named by "img" must have been uploaded before the message went out.
			assertNotNull(server.store.files.get(where.getString("img")));
		}

		// Bob sends Alice's own location content back, so a received location row appears for the
		// map test.
		bobApp.send(alice, "4", sent.getMsg());
		waitFor(() -> shown(chat.chatListView, ChatLocationView.class) != null);
		shown(chat.chatListView, ChatLocationView.class).performClick();
		LocationMapActivity map = (LocationMapActivity) followTo(LocationMapActivity.class);
		idle();
		// The map screen shows a MapView once its looper has run.
		assertNotNull(shown(map.getWindow().getDecorView(), MapView.class));
	}

	@Test
	public void aSnapshotThatCannotGoUpIsTriedOnceMoreOnly() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "where are you");
		FriendChatActivity chat = openChatWithBob();
		SelectLocationActivity select = pickHere(chat);
		// the map snapshot is gone, so each upload of it fails (as it would offline)
		LoactionBean place = (LoactionBean) shadowOf(select).getResultIntent().getSerializableExtra("info");
		// Deletes the cached snapshot file named by the result's image, so each upload of it
		// fails.
		assertTrue(new File(Constant.BuildIconUrl.getCacheIconPath(place.image)).delete());
		int before = ShadowToast.shownToastCount();
		returnResult(select, chat);
		// Waits for two toasts: one for the first failure and one for the single retry.
		waitFor(() -> ShadowToast.shownToastCount() - before >= 2);
		type(chat, R.id.messageEditText, "here");
		click(chat, R.id.sendMessageButton);
		assertEquals("here", atBob().getMsg());
		// After a plain text goes through, the count is still 2, so no third attempt was made and
		// the failed item did not block the queue.
		assertEquals(2, ShadowToast.shownToastCount() - before);
	}

	/** Picks the device's place on the chat's location screen and confirms it; returns that finished screen. */
	SelectLocationActivity pickHere(FriendChatActivity chat) throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		// Feeds the fix to the GPS provider through the location shadow before the location screen
		// opens.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		chat.findViewById(R.id.chat_aio_tool).performClick();
		chat.findViewById(R.id.tool_location).performClick();
		SelectLocationActivity select = (SelectLocationActivity) followTo(SelectLocationActivity.class);
		// The confirm button shows only once the screen has a place, so it is polled for before
		// the click.
		waitFor(() -> select.findViewById(R.id.TOP_RIGHT_BUTTON).getVisibility() == View.VISIBLE);
		click(select, R.id.TOP_RIGHT_BUTTON);
		// Waiting for the screen to finish ensures its result intent is set when the caller reads
		// it.
		waitFor(select::isFinishing);
		return select;
	}

	@Test
	public void aReceivedFileDownloadsAndOpens() throws Exception {
		friendsOnline();
		// "meeting at nine" is 15 bytes in UTF-8, and that count is what the fileSize field
		// carries.
		byte[] notes = "meeting at nine".getBytes("UTF-8");
		upload("files/notes.txt", notes);
		bobApp.send(alice, "3", "{\"fileName\":\"notes.txt\",\"fileSize\":\"" + notes.length + "\",\"filePath\":\"files/notes.txt\"}");
		FriendChatActivity chat = openChatWithBob();
		((View) shown(chat.chatListView, ChatFileView.class).getParent()).performClick();
		FileViewerActivity viewer = (FileViewerActivity) followTo(FileViewerActivity.class);
		assertEquals("notes.txt", ((TextView) viewer.findViewById(R.id.currentFileName)).getText().toString());
		click(viewer, R.id.downLoadButton);
		waitFor(() -> viewer.findViewById(R.id.openFileButton).isShown());
		// The download lands under DOWNLOAD_DIR at the same relative path as the upload key.
		assertEquals("meeting at nine", FileUtils.readFileToString(new File(Constant.DOWNLOAD_DIR, "files/notes.txt"), "UTF-8"));
		click(viewer, R.id.openFileButton);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Opening a .txt file starts a view intent with the text/plain type.
		assertEquals("text/plain", open.getType());
	}

	@Test
	public void aChosenFileGoesUp() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "send the notes");
		FriendChatActivity chat = openChatWithBob();
		// The file is put at the external storage root, which is where the chooser's list is read
		// from.
		FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory(), "notes.txt"), "meeting at nine", "UTF-8");
		chat.findViewById(R.id.chat_aio_tool).performClick();
		chat.findViewById(R.id.tool_file).performClick();
		Activity chooser = followTo(FileChooseActivity.class);
		ListView files = (ListView) chooser.findViewById(R.id.fileListView);
		// Finds notes.txt by name among the listed Files and selects it by position, passing a
		// null view.
		for (int i = 0; i < files.getCount(); i++)
			if ("notes.txt".equals(((File) files.getItemAtPosition(i)).getName()))
				files.performItemClick(null, i, i);
		click(chooser, R.id.sendFileButton);
		returnResult(chooser, chat);
		MsgBody sent = atBob();
		assertEquals("3", sent.getConTy());
		JSONObject file = JSONObject.parseObject(sent.getMsg());
		assertEquals("notes.txt", file.getString("fileName"));
		synchronized (server.store) {
			// The store holds the file's exact bytes under the filePath that the message names.
			assertEquals("meeting at nine", new String(server.store.files.get(file.getString("filePath")), "UTF-8"));
		}
	}

	@Test
	public void anUploadThatFailsDoesNotHoldUpTheNextOne() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "pictures please");
		FriendChatActivity chat = openChatWithBob();
		// past the resend that the log-in schedules 10 s later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Cached pictures exist for both picture keys and their thumbnails, but no recording
		// exists for the voice.
		for (String key : new String[] { "p1", "p1_t", "p3", "p3_t" })
			FileUtils.writeByteArrayToFile(new File(Constant.BuildIconUrl.getCacheIconPath(key)), jpeg(80, 60));
		// a picture going up, then (queued in that order, before the app's looper runs again) a
		// voice whose recording is gone and another picture
		chat.submitToSendQueue("{\"image\":\"p1\",\"thumbnail\":\"p1_t\",\"ow\":80,\"oh\":60,\"tw\":80,\"th\":60}", false, "1");
		past(System.currentTimeMillis());
		chat.submitToSendQueue("{\"filePath\":\"gone.amr\",\"length\":\"2\"}", false, "2");
		past(System.currentTimeMillis());
		chat.submitToSendQueue("{\"image\":\"p3\",\"thumbnail\":\"p3_t\",\"ow\":80,\"oh\":60,\"tw\":80,\"th\":60}", false, "1");
		// Passes once the third item, picture p3, reaches Bob, after the voice item's failure.
		waitFor(() -> bobApp.received.stream().anyMatch(b -> "1".equals(b.getConTy()) && b.getMsg().contains("\"p3\"")));
	}

	/** Waits for the clock to pass the time (the queue orders by it), without running the app's looper. */
	static void past(long time) {
		// Busy-waits with yields, not sleeps, and returns once the clock reads at least one
		// millisecond past the given time.
		while (System.currentTimeMillis() <= time)
			Thread.yield();
	}

	/** A finger on the chat screen at a point of the window. */
	static void touch(Activity screen, int action, int x, int y) {
		// Down time and event time are both the current uptime, and the meta state is 0.
		screen.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
		// Idles after each event so that the screen's touch handling runs before the next step.
		idle();
	}

	/**
	 * Installs the Microphone shadow from ProfileJobsTest for this test only.
	 */
	@Test
	@Config(shadows = ProfileJobsTest.Microphone.class)
	public void voiceIsHeldToTalkSlidAwayToCancelAndPlaysAtTheOtherEnd() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "say something");
		FriendChatActivity chat = openChatWithBob();
		click(chat, R.id.voiceSwitchButton);
		int[] at = new int[2];
		View button = chat.findViewById(R.id.voiceButton);
		button.getLocationInWindow(at);
		// The centre of the voice button in window coordinates, where the touches land.
		int x = at[0] + button.getWidth() / 2, y = at[1] + button.getHeight() / 2;

		touch(chat, MotionEvent.ACTION_DOWN, x, y);
		// The recording file exists from the press onwards and is kept here to check it after the
		// cancel.
		File cancelled = chat.voiceFile;
		// Releasing at y = 0, above the button, cancels the recording and deletes its file.
		touch(chat, MotionEvent.ACTION_UP, x, 0); // slid away
		assertTrue(!cancelled.exists());

		touch(chat, MotionEvent.ACTION_DOWN, x, y);
		// Both wall-clock time and looper time move on by 1.3 s, so the recording lasts at least
		// one second and its length is 1 or more.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		touch(chat, MotionEvent.ACTION_UP, x, y);
		MsgBody sent = atBob();
		assertEquals("2", sent.getConTy());
		JSONObject voice = JSONObject.parseObject(sent.getMsg());
		assertTrue(voice.getIntValue("length") >= 1);
		synchronized (server.store) {
			// The uploaded recording is exactly the six-byte string "#!AMR\n".
			assertEquals("#!AMR\n", new String(server.store.files.get(voice.getString("filePath")), "UTF-8"));
		}

		upload("bobvoice", "#!AMR\n".getBytes("UTF-8"));
		bobApp.send(alice, "2", "{\"filePath\":\"bobvoice\",\"length\":\"3\"}");
		// Waits for the row to show and for the app to have downloaded the voice into the cache
		// under its key.
		waitFor(() -> shown(chat.chatListView, ChatVoiceViewOther.class) != null && new File(Constant.CACHE_DIR, "bobvoice").exists());
		ChatVoiceViewOther played = shown(chat.chatListView, ChatVoiceViewOther.class);
		// For any source, the media player shadow reports a 3000 ms clip, so playback can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		((View) played.getParent()).performClick();
		idle();
		// While it plays, the row shows the waveform animation and hides the unread dot.
		assertTrue(played.findViewById(R.id.waveformAnim).isShown());
		assertTrue(!played.findViewById(R.id.voiceReadDot).isShown());
	}

	/** The video in the friend's newest row on screen (the list scrolled to its end), or null. */
	static ChatVideoView theirVideo(ListView rows) {
		// Scrolls to the last item, so the newest row is the list's last child.
		rows.setSelection(rows.getCount() - 1);
		idle();
		// Null when the newest row is not a friend's row.
		OthersChatItemView row = find(rows.getChildAt(rows.getChildCount() - 1), OthersChatItemView.class);
		return row == null ? null : shown(row, ChatVideoView.class);
	}

	@Test
	public void aRecordedVideoGoesUpAndPlaysInlineFullScreenAndSaves() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "show me");
		FriendChatActivity chat = openChatWithBob();
		chat.findViewById(R.id.chat_aio_tool).performClick();
		chat.findViewById(R.id.tool_video).performClick();
		VideoRecorderActivity recorder = (VideoRecorderActivity) followTo(VideoRecorderActivity.class);
		click(recorder, R.id.btn_video_record);
		waitFor(() -> recorder.findViewById(R.id.layout_video_record_finish).getVisibility() == View.VISIBLE);
		click(recorder, R.id.btn_video_record_finish);
		waitFor(recorder::isFinishing);
		returnResult(recorder, chat);
		MsgBody sent = atBob();
		// A recorded clip goes out with content type "8"; its JSON names the video under "sight"
		// and the cover under "img", and both must be uploaded.
		assertEquals("8", sent.getConTy());
		JSONObject clip = JSONObject.parseObject(sent.getMsg());
		synchronized (server.store) {
			assertNotNull(server.store.files.get(clip.getString("sight")));
			assertNotNull(server.store.files.get(clip.getString("img")));
		}

		upload("bobclip", jpeg(240, 320));
		upload("bobclip.mp4", "a short film".getBytes("UTF-8"));
		// The byte field is 12, the length of "a short film".
		bobApp.send(alice, "8", "{\"img\":\"bobclip\",\"sight\":\"bobclip.mp4\",\"w\":240,\"h\":320,\"t\":3,\"byte\":12}");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		waitFor(() -> theirVideo(chat.chatListView) != null);
		ChatVideoView inline = theirVideo(chat.chatListView);
		TextureVideoView film = (TextureVideoView) inline.findViewById(R.id.videoview);
		inline.findViewById(R.id.iv_video_play).performClick();
		waitFor(film::isPlaying);

		film.performLongClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存视频");
		// The saved copy sits in EXPORT_VIDEO_DIR under the same file name as the path that is
		// playing.
		String name = new File(film.getVideoPath()).getName();
		assertEquals("a short film", FileUtils.readFileToString(new File(Constant.EXPORT_VIDEO_DIR, name), "UTF-8"));

		// A plain click on the playing clip opens it full screen in ChatImageActivity.
		film.performClick();
		ChatImageActivity full = (ChatImageActivity) followTo(ChatImageActivity.class);
		waitFor(() -> shown(full.getWindow().getDecorView(), TextureVideoView.class) != null);
	}

	/** The phone's media store: the pictures its gallery lists. */
	public static class Gallery extends ContentProvider {
		static final List<File> pictures = new ArrayList<File>(), videos = new ArrayList<File>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(columns);
			// A URI containing "images" is answered from pictures, and any other URI from videos.
			for (File f : uri.toString().contains("images") ? pictures : videos)
				rows.addRow(Arrays.copyOf(new Object[] { f.getPath(), 320, 240, f.length(), f.lastModified() / 1000, 3000 }, columns.length));
			return rows;
		}

		/**
		 * Only queries are answered; type, insert, delete and update return null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPictureAndAVideoFromTheAlbumGoUp() throws Exception {
		friendsOnline();
		bobApp.send(alice, "0", "a photo please");
		FriendChatActivity chat = openChatWithBob();
		File photo = new File(Constant.CACHE_DIR, "album.jpg");
		FileUtils.writeByteArrayToFile(photo, jpeg(800, 600));
		File film = new File(Constant.CACHE_DIR, "album.mp4");
		FileUtils.writeByteArrayToFile(film, "a home video".getBytes("UTF-8"));
		// The shadow reports a 3000 ms, 320x240 clip for the film's path, with a frame at 1500000
		// µs, half of its length.
		ShadowMediaMetadataRetriever.addMetadata(film.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addMetadata(film.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(film.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addFrame(film.getPath(), 1500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		Gallery.pictures.clear();
		Gallery.pictures.add(photo);
		Gallery.videos.clear();
		Gallery.videos.add(film);
		// Registering under MediaStore.AUTHORITY routes the album screen's media queries to
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		chat.findViewById(R.id.chat_aio_tool).performClick();
		chat.findViewById(R.id.tool_photo).performClick();
		ChatImageChooseActivity album = (ChatImageChooseActivity) followTo(ChatImageChooseActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gv_photo);
		// Both the picture and the video must be in the grid before one is picked.
		waitFor(() -> grid.getChildCount() == 2);
		int at = 0;
		// Finds the position of the picture; the video is then at 1 - at.
		for (int i = 0; i < 2; i++)
			if (!((PhotoItem) grid.getItemAtPosition(i)).isVideo())
				at = i;
		grid.performItemClick(grid.getChildAt(at), at, at);
		// A picture needs the confirm button before the result is returned.
		click(album, R.id.TOP_RIGHT_BUTTON);
		returnResult(album, chat);
		MsgBody sent = atBob();
		assertEquals("1", sent.getConTy());
		synchronized (server.store) {
			assertNotNull(server.store.files.get(JSONObject.parseObject(sent.getMsg()).getString("image")));
		}

		bobApp.received.clear();
		chat.findViewById(R.id.tool_photo).performClick();
		ChatImageChooseActivity again = (ChatImageChooseActivity) followTo(ChatImageChooseActivity.class);
		GridView both = (GridView) again.findViewById(R.id.gv_photo);
		waitFor(() -> both.getChildCount() == 2);
		both.performItemClick(both.getChildAt(1 - at), 1 - at, 1 - at); // the video goes at once
		returnResult(again, chat);
		MsgBody video = atBob();
		// An album video goes out with content type "9"; the store holds its exact bytes under
		// "video" and a cover under "img".
		assertEquals("9", video.getConTy());
		JSONObject clip = JSONObject.parseObject(video.getMsg());
		synchronized (server.store) {
			assertEquals("a home video", new String(server.store.files.get(clip.getString("video")), "UTF-8"));
			assertNotNull(server.store.files.get(clip.getString("img")));
		}
	}
}
