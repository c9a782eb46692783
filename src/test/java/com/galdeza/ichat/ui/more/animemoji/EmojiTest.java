/*
 * Drives the emoji store end to end through the app's screens. Helpers register a user on the
 * in-process server, log in, go from the more tab through settings to the store list, and open a
 * pack's detail page. Tests then buy and download packs, share packs and send faces to a second
 * client (Peer) on the chat socket, reorder the downloaded packs, and collect faces. Results are
 * checked both in the UI and in server.store, the local face tables and the peer's received
 * messages. The field me is shared by store() and the tests, so a test can register its user
 * first.
 */
package com.galdeza.ichat.ui.more.animemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.ChatDynamicFaceGridView;
import com.galdeza.ichat.component.ChatWebGifImageView;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.component.ChatCollectFaceGridView;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.chat.Peer;
import com.galdeza.ichat.ui.more.SettingActivity;
import com.galdeza.ichat.util.MD5Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.ContactsArea;

/**
 * The emoji store and collected faces, from the launcher, against the stand-in's packs
 * (stubs/server/server/emoji).
 */
public class EmojiTest extends AppTest {
	/**
	 * Id of the logged-in user. JUnit makes a new instance for each test, so it starts null in
	 * every test. Tests that set balances or a payment password register first and assign it, so
	 * store() reuses that user.
	 */
	private String me;

	/** A new user logged in from the launcher, in the store opened from the settings. */
	private Activity store() throws Exception {
		// Registers only when no test has done so yet, so the server-side payment password and
		// balances a test put on its user stay with the user that logs in.
		if (me == null)
			me = register("13800000001", "Alice", "secret1");
		Activity home = logIn(me, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		// Lets the tab switch run before the settings button on the more tab is clicked.
		idle();
		click(home, R.id.btn_setting);
		// The face manager item in settings is the entry to the store list.
		click(followTo(SettingActivity.class), R.id.rel_item_facemanager);
		return followTo(EmojiListActivity.class);
	}

	/** The store's list (the advert pager is its header) and a pack's detail page. */
	private Activity openPack(int n) throws Exception {
		return openPack(store(), n);
	}

	/**
	 * Opens pack n from an already open store list and waits until its detail has loaded. The get
	 * helper uses this form to fetch several packs from one list.
	 */
	private Activity openPack(Activity list, int n) throws Exception {
		final ListView packs = ((PullToRefreshListView) list.findViewById(R.id.emoji_listview)).getRefreshableView();
		// Counts only pack rows: the adapter count minus header and footer rows. For example, 5
		// adapter items with 1 header and 1 footer gives 3. Clicking before all three packs have
		// loaded would hit the wrong row or none.
		waitFor(() -> packs.getAdapter().getCount() - packs.getHeaderViewsCount() - packs.getFooterViewsCount() == 3);
		// ListView positions include header rows, so n is the position as the list counts it, with
		// the header first.
		packs.performItemClick(null, n, n);
		final Activity detail = followTo(EmojiDetailActivity.class);
		// Waiting for the detail grid's two faces means the pack's data has arrived, so callers
		// can read the title, price and button text at once.
		waitFor(() -> ((GridView) detail.findViewById(R.id.emoji_gridview)).getAdapter().getCount() == 2);
		return detail;
	}

	@Test
	public void browseTheStoreAndAPack() throws Exception {
		Activity detail = openPack(2);
		assertEquals("银灰", ((TextView) detail.findViewById(R.id.TITLE_TEXT)).getText().toString());
		// Before purchase, the download button of this pack shows its price, 10.
		assertEquals("10", ((TextView) detail.findViewById(R.id.tv_detailfaceDownload)).getText().toString());
		assertEquals("Copyright © stand-in", ((TextView) detail.findViewById(R.id.tv_copyright)).getText().toString());
	}

	@Test
	public void buyASilverPackWithThePaymentPasswordAndDownloadIt() throws Exception {
		// The stored payment password is the MD5 of "123456", as the app compares it. With 15
		// silver and a price of 10, the purchase should leave 5, as asserted below.
		me = register("13800000001", "Alice", "secret1");
		server.store.payPasswords.put(me, MD5Util.getMD5("123456"));
		server.store.users.get(me).put("payPwdEnable", "1");
		server.store.users.get(me).put("usableSilver", 15);
		final Activity detail = openPack(2);
		final TextView button = detail.findViewById(R.id.tv_detailfaceDownload);
		click(detail, R.id.tv_detailfaceDownload);
		TextView pwd = ShadowDialog.getLatestDialog().findViewById(R.id.pwd_wallet_paywithpassword);
		// A wrong password must be refused with the "支付密码错误" toast, and nothing may be charged.
		pwd.setText("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		click(detail, R.id.tv_detailfaceDownload);
		pwd.setText("123456");
		// After payment the button turns to "免费下载"; the pack is paid but not downloaded yet.
		waitFor(() -> "免费下载".equals(button.getText().toString()));
		assertEquals(5, server.store.users.get(me).getIntValue("usableSilver"));

		// A second click downloads the pack; the button then reads "使用表情" and the pack's row is in
		// the local face table.
		click(detail, R.id.tv_detailfaceDownload);
		waitFor(() -> "使用表情".equals(button.getText().toString()));
		assertNotNull(LocalFaceDBManager.getManager().queryList().get(0));
		assertEquals(2, LocalFaceDBManager.getManager().queryList().get(0).getGroupId());

		click(detail, R.id.tv_faceService);
		WebView page = followTo(FaceServiceActivity.class).findViewById(R.id.webView1);
		// The service link opens a web page that loads the statement URL constant.
		assertEquals(com.galdeza.ichat.app.URLConstant.GIF_TOSTATEMENTPAGE, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void shareAFreePackThenSendAFaceAndOpenItsDetail() throws Exception {
		me = register("13800000001", "Alice", "secret1");
		String bob = register("13800000002", "Bob", "bob12345");
		ContactsArea.befriend(server, me, bob);
		Peer bobApp = new Peer(server.getCimPort(), bob, "bob12345");
		try {
			// The peer's message gives the logged-in user a stored conversation with the friend.
			// Without it, the share and forward contact lists further down would have no row 0 to
			// pick.
			bobApp.send(me, "0", "hello");
			// Pack 1 is free, so one click on the download button is enough.
			final Activity detail = openPack(1);
			waitFor(() -> !MessageDBManager.getManager().queryMessage(bob).isEmpty());
			final TextView button = detail.findViewById(R.id.tv_detailfaceDownload);
			click(detail, R.id.tv_detailfaceDownload);
			waitFor(() -> "使用表情".equals(button.getText().toString()));

			// The top-right image on the detail page opens the contact picker for sharing the
			// pack. The picked contact comes back to the detail page as an activity result, and
			// the dialog's right button confirms the share.
			click(detail, R.id.TOP_RIGHT_IMAGEVIEW);
			Activity share = followTo(GifShareActivity.class);
			ListView contacts = share.findViewById(R.id.lv_gifcontact);
			contacts.performItemClick(contacts.getChildAt(0), 0, 0);
			returnResult(share, detail);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
			MsgBody shared = bobApp.await(me);
			// A shared pack arrives as content type "7" and carries its group id in the JSON body.
			assertEquals("7", shared.getConTy());
			assertEquals(1, com.alibaba.fastjson.JSON.parseObject(shared.getMsg()).getIntValue("gifGroupId"));

			// On a downloaded pack the same button opens the forward screen instead of downloading
			// again.
			click(detail, R.id.tv_detailfaceDownload);
			Activity forward = followTo(EmojiFowardActivity.class);
			ListView recent = forward.findViewById(R.id.lv_facecontact);
			recent.performItemClick(recent.getChildAt(0), 0, 0);
			FriendChatActivity chat = (FriendChatActivity) followTo(FriendChatActivity.class);
			GridView faces = shown(chat.findViewById(R.id.layout_chat_face), ChatDynamicFaceGridView.class);
			// Clears the share message already received, so await returns the face sent next and
			// not the earlier share.
			bobApp.received.clear();
			faces.performItemClick(faces.getChildAt(0), 0, 0);
			MsgBody face = bobApp.await(me);
			assertEquals("6", face.getConTy());
			assertEquals(101, com.alibaba.fastjson.JSON.parseObject(face.getMsg()).getIntValue("itemId"));

			// The sent face shows as a GIF bubble in the chat list. Tapping it opens the face's
			// detail with its pack name.
			waitFor(() -> shown(chat.chatListView, ChatWebGifImageView.class) != null);
			shown(chat.chatListView, ChatWebGifImageView.class).performClick();
			Activity faceDetail = followTo(DynamicFaceDetailActivity.class);
			assertEquals("绿豆", ((TextView) faceDetail.findViewById(R.id.tv_face_group_name)).getText().toString());

			// The add button in the chat's face panel leads back to the store list.
			click(chat, R.id.iv_add_btn);
			assertNotNull(followTo(EmojiListActivity.class));
		} finally {
			// Closes the peer's socket even when an assertion fails, so the next test starts
			// without a connected client.
			bobApp.close();
		}
	}

	/** Gets pack n from the store's list (with the payment password if it costs), back on the list. */
	private void get(Activity list, int n, String password) throws Exception {
		// Fetches pack n through its detail page. A paid pack needs the password typed first,
		// which turns the button to "免费下载", and then a second click to download. Finishing the
		// detail leaves the list ready for the next call.
		Activity detail = openPack(list, n);
		final TextView button = detail.findViewById(R.id.tv_detailfaceDownload);
		click(detail, R.id.tv_detailfaceDownload);
		if (password != null) {
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pwd_wallet_paywithpassword)).setText(password);
			waitFor(() -> "免费下载".equals(button.getText().toString()));
			click(detail, R.id.tv_detailfaceDownload);
		}
		waitFor(() -> "使用表情".equals(button.getText().toString()));
		detail.finish();
	}

	@Test
	public void reorderMyPacksSeeThePurchasesAndTheCollection() throws Exception {
		me = register("13800000001", "Alice", "secret1");
		server.store.payPasswords.put(me, MD5Util.getMD5("123456"));
		server.store.users.get(me).put("payPwdEnable", "1");
		// 5 J-coins and 10 silver pay for the two paid packs. The J-coin balance must end at 0,
		// and the purchase record list must show all three packs.
		server.store.users.get(me).put("jcoin", 5);
		server.store.users.get(me).put("usableSilver", 10);
		Activity list = store();
		get(list, 2, "123456");
		get(list, 3, "123456");
		get(list, 1, null);
		assertEquals(0, server.store.users.get(me).getIntValue("jcoin"));

		click(list, R.id.TOP_RIGHT_IMAGEVIEW);
		Activity manager = followTo(MotionManagerActivity.class);
		click(manager, R.id.lin_faceBuyRecord);
		final ListView records = followTo(FaceBuyRecordActivity.class).findViewById(R.id.lv_buyrecord);
		// One purchase record for each of the three packs fetched above.
		waitFor(() -> records.getAdapter().getCount() == 3);

		click(manager, R.id.TOP_RIGHT_BUTTON);
		Activity sequence = followTo(SequenceActivity.class);
		DragSortListView rows = sequence.findViewById(R.id.listview_motion);
		// Downloaded packs are listed in the order they were fetched (2, 3, 1), so pack 2 is
		// first.
		assertEquals(2, ((LocalFaceGroup) rows.getAdapter().getItem(0)).getGroupId());
		// the first pack dragged to the third place: the order saved (which the face panel reads) is the one shown
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		long t = SystemClock.uptimeMillis();
		rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, rows.getChildAt(2).getTop() + 5, 0));
		// Saving the order shows the "排序完成!" toast.
		click(sequence, R.id.TOP_RIGHT_BUTTON);
		assertEquals("排序完成!", toast());
		String shown = "", saved = "";
		// Builds two strings of group ids, one from the rows on screen and one from the local
		// table, so a mismatch in any of the three places fails.
		for (int i = 0; i < 3; i++) {
			shown += ((LocalFaceGroup) rows.getAdapter().getItem(i)).getGroupId();
			saved += LocalFaceDBManager.getManager().queryList().get(i).getGroupId();
		}
		assertEquals("312", shown);
		assertEquals(shown, saved);

		// The manager screen is still open under the sequence screen, so its collection link can
		// be clicked directly.
		click(manager, R.id.lin_mycollection);
		assertNotNull(followTo(MyCollectionFaceActivity.class));
	}

	@Test
	public void collectAFaceFromAChatBubbleAndSendIt() throws Exception {
		me = register("13800000001", "Alice", "secret1");
		String bob = register("13800000002", "Bob", "bob12345");
		ContactsArea.befriend(server, me, bob);
		Peer bobApp = new Peer(server.getCimPort(), bob, "bob12345");
		try {
			HomeActivity home = (HomeActivity) logIn(me, "secret1");
			// The peer sends a face message (content type "6") whose JSON names an image in the
			// server's emoji folder, with width and height 96.
			bobApp.send(me, "6", "{\"image\":\"emoji/face4.png\",\"w\":96,\"h\":96}");
			home.conversationTab.performClick();
			idle();
			final ListView list = home.findViewById(R.id.conversationList);
			waitFor(() -> list.getChildCount() > 1);
			// Position 1 is the friend's conversation row, which the wait above requires to be
			// laid out.
			list.performItemClick(list.getChildAt(1), 1, 1);
			FriendChatActivity chat = (FriendChatActivity) followTo(FriendChatActivity.class);
			waitFor(() -> shown(chat.chatListView, ChatWebGifImageView.class) != null);
			// A long press on the face bubble opens the menu whose save_face item stores the face
			// in the local collection table. Its icon key is the image path from the message.
			shown(chat.chatListView, ChatWebGifImageView.class).performLongClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.save_face).performClick();
			idle();
			assertEquals("emoji/face4.png", CollectionFaceDBManager.getManager().queryAll().get(0).getIcon());

			click(chat, R.id.chat_emotion);
			GridView collected = shown(chat.findViewById(R.id.layout_chat_face), ChatCollectFaceGridView.class);
			// The collection grid shows 4 cells, and the fourth, index 3, sends the saved face.
			// The peer must receive the same image path.
			assertEquals(4, collected.getAdapter().getCount());
			collected.performItemClick(collected.getChildAt(3), 3, 3);
			MsgBody face = bobApp.await(me);
			assertEquals("6", face.getConTy());
			assertEquals("emoji/face4.png", com.alibaba.fastjson.JSON.parseObject(face.getMsg()).getString("image"));
		} finally {
			bobApp.close();
		}
	}

	@Test
	public void collectMyOwnPictureUploadedOnce() throws Exception {
		File picture = new File(app().getCacheDir(), "mine.png");
		// Files.copy fails if the target already exists, so it relies on a cache directory that
		// does not yet hold mine.png.
		Files.copy(new File("stubs/server/server/emoji/face5.png").toPath(), picture.toPath());
		Activity list = store();
		click(list, R.id.TOP_RIGHT_IMAGEVIEW);
		click(followTo(MotionManagerActivity.class), R.id.lin_mycollection);
		Activity mine = followTo(MyCollectionFaceActivity.class);
		GridView grid = mine.findViewById(R.id.gv_collectionFace);
		// Cell 0 of the collection grid starts a picture picker. receiveResult answers that
		// started intent as if the user had picked the copied file.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		final Activity crop = followTo(TailoringFaceActivity.class);
		click(crop, R.id.TOP_RIGHT_BUTTON);
		// The crop screen finishes once its upload and save are done. Only after that does the
		// collection table hold the new icon key.
		waitFor(crop::isFinishing);
		String key = CollectionFaceDBManager.getManager().queryAll().get(0).getIcon();
		// Reads the server's file map while holding the store's lock, so the read is ordered
		// against any code that also synchronizes on server.store.
		synchronized (server.store) {
			assertNotNull(server.store.files.get(key));
		}
	}
}
