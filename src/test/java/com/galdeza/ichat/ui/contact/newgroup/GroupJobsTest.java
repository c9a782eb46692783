package com.galdeza.ichat.ui.contact.newgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.SearchView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.ScanWbActivity;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.ui.chat.ChatTest;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.ui.trendcenter.CaptureActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.galdeza.ichat.network.HttpAPIRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowEnvironment;

import server.ContactsArea;

/** The group jobs, from the launcher, with three registered users who are friends. */
public class GroupJobsTest extends AppTest {
	String a, b, c;

	/** Three registered users who are friends. */
	void users() throws Exception {
		a = register("13800000001", "Ann", "secret1");
		b = register("13800000002", "Bob", "secret2");
		c = register("13800000003", "Cat", "secret3");
		ContactsArea.befriend(server, a, b);
		ContactsArea.befriend(server, a, c);
		ContactsArea.befriend(server, b, c);
	}

	/** a logs in and opens the contacts tab. */
	Activity home() throws Exception {
		Activity home = logIn(a, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("contacts");
		idle();
		return home;
	}

	@Test
	public void myGroupsOpenTheChat() throws Exception {
		users();
		// a made a group with b and c on another phone: this one learns of it from the server
		post("group_create", "userId", a, "userIds", b + "," + c);
		Activity home = home();
		click(home, R.id.layout_group);
		Activity list = followTo(GroupContactListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_groupcontact);
		waitFor(() -> lv.getAdapter().getCount() == 2); // the group and the footer
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertNotNull(followTo(GroupChatActivity.class));
	}

	@Test
	public void contactSearchFindsAGroupByAMemberWhoIsNotAFriend() throws Exception {
		users();
		String d = register("13800000004", "Dee", "secret4");
		String groupId = JSON.parseObject(post("group_create", "userId", a, "userIds", b + "," + d)).getJSONObject("data").getString("keyId");
		Activity home = home();
		// the group list brings the group and its members to the phone
		click(home, R.id.layout_group);
		followTo(GroupContactListActivity.class);
		waitFor(() -> GroupMemberDBManager.getManager().queryMember(groupId, d) != null);
		assertTrue(home.findViewById(R.id.contactFragment).findViewById(R.id.TOP_SEARCH).performClick());
		Activity search = follow();
		((SearchView) search.findViewById(R.id.search)).setQuery("Dee", false);
		waitFor(() -> find(search.findViewById(R.id.lv_contact), "包含：Dee") != null);
	}

	@Test
	public void createAGroupAndHitTheLimits() throws Exception {
		users();
		Activity home = home();
		Activity create = openCreate(home);
		pick(create, 0);
		pick(create, 1);
		click(create, R.id.TOP_RIGHT_BUTTON);
		Activity chat = followTo(GroupChatActivity.class);
		String groupId = chat.getIntent().getStringExtra("group_id");
		assertEquals(3, GroupDBManager.getManager().queryGroup(groupId).getMembers().size());
		// the invited learn of it by a notice (301)
		assertEquals("301", waiting(b).getConTy());
		assertEquals(groupId, waiting(c).get("gId"));

		server.groups.defaultMax = 2;
		create = openCreate(home);
		pick(create, 0);
		pick(create, 1);
		click(create, R.id.TOP_RIGHT_BUTTON);
		waitFor(() -> "群成员数量超过上限!".equals(toast()));
		server.groups.defaultMax = 100;
		for (int i = 0; i < 49; i++)
			post("group_create", "userId", a, "userIds", b);
		click(create, R.id.TOP_RIGHT_BUTTON);
		waitFor(() -> "您已经是50个群的群主，不能再创建群聊!".equals(toast()));
	}

	@Test
	public void chatInTheGroupWithAMention() throws Exception {
		users();
		Activity chat = createGroup(home(), 0, 1);
		EditText edit = (EditText) chat.findViewById(R.id.messageEditText);
		edit.append("@");
		Activity at = followTo(SelectAtUserActivity.class);
		ListView members = (ListView) at.findViewById(R.id.lv_contact);
		members.performItemClick(null, members.getAdapter().getCount() == 2 ? index(members, "Bob") : 0, 0);
		returnResult(at, chat);
		edit.append("hello");
		click(chat, R.id.sendMessageButton);
		waitFor(() -> server.store.waiting(c).size() == 2);
		MsgBody toBob = server.store.waiting(b).get(1), toCat = server.store.waiting(c).get(1);
		assertEquals("3", toBob.getType());
		assertTrue(toBob.getMsg(), toBob.getMsg().endsWith("hello"));
		assertEquals("1", toBob.get("atme"));
		assertEquals(null, toCat.get("atme"));
	}

	@Test
	public void sendAPictureToTheGroup() throws Exception {
		users();
		Activity chat = createGroup(home(), 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(chat, R.id.tool_camera);
		Intent camera = shadowOf(app()).getNextStartedActivity();
		Files.copy(Paths.get("src/main/res/drawable/about_logo.png"), Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> server.store.waiting(b).size() == 2); // the group's notice, then the picture
		MsgBody sent = waiting(b);
		assertEquals("1", sent.getConTy());
		String image = JSON.parseObject(sent.getMsg()).getString("image");
		waitFor(() -> server.store.files.containsKey(image));
	}

	@Test
	public void groupInfoSettingsAndNotices() throws Exception {
		users();
		Activity chat = createGroupAndLeave(0, 1);
		String groupId = chat.getIntent().getStringExtra("group_id");
		Activity info = openInfo(chat);
		waitFor(() -> ((GridView) info.findViewById(R.id.groupfriend_grid)).getCount() == 5); // 3 members, ADD, MINUS

		click(info, R.id.lin_groupname);
		answerDialog("Team");
		waitFor(() -> "Team".equals(group(b, groupId).getString("name")));
		assertEquals("305", waiting(b).getConTy());
		click(info, R.id.lin_nickname);
		answerDialog("Annie");
		waitFor(() -> "Annie".equals(member(group(b, groupId), a).getString("alias")));
		click(info, R.id.switch_disturb);
		waitFor(() -> "1".equals(group(a, groupId).getString("mute")));
		waitFor(() -> "1".equals(GroupDBManager.getManager().queryGroup(groupId).getMute()));
		assertEquals("Team", GroupDBManager.getManager().queryGroup(groupId).getName()); // the new name outlives a later setting
		click(info, R.id.switch_tocontact);
		waitFor(() -> "1".equals(group(a, groupId).getString("issave")));
		click(info, R.id.switch_shownick);
		assertTrue(GroupDBManager.getManager().queryGroup(groupId).isShowNickName());
		click(info, R.id.lin_clearmessage);
		answerDialog(null);
		assertTrue(GroupMessageDBManager.getManager().queryMessage(groupId, 1).isEmpty());

		// what another member does reaches this phone as a notice
		post("group_updateGroupName", "userId", b, "groupId", groupId, "groupName", "Club");
		waitFor(() -> "Club".equals(GroupDBManager.getManager().queryGroup(groupId).getName()));

		click(info, R.id.tv_exit);
		answerDialog(null);
		waitFor(() -> "1".equals(member(group(b, groupId), a).getString("status")));
		assertEquals("306", waiting(c).getConTy());
		assertEquals(b, group(b, groupId).getString("GroupleaderId"));
	}

	@Test
	public void addAndRemoveMembers() throws Exception {
		users();
		Activity chat = createGroupAndLeave(0);
		String groupId = chat.getIntent().getStringExtra("group_id");
		Activity info = openInfo(chat);
		GridView grid = (GridView) info.findViewById(R.id.groupfriend_grid);
		waitFor(() -> grid.getCount() == 4); // 2 members, ADD, MINUS
		grid.performItemClick(null, 2, 0); // ADD
		Activity add = followTo(CreateGroupActivity.class);
		// Bob, a member already, stays unticked when tapped
		ListView friends = (ListView) add.findViewById(R.id.list_friends);
		pick(add, index(friends, "Bob"));
		assertFalse(friends.getAdapter().getView(index(friends, "Bob"), null, friends).findViewById(R.id.tags_checkBtn).isSelected());
		pick(add, index((ListView) add.findViewById(R.id.list_friends), "Cat"));
		click(add, R.id.TOP_RIGHT_BUTTON);
		waitFor(() -> member(group(b, groupId), c) != null);
		assertEquals("302", waiting(b).getConTy());
		followTo(GroupInfoActivity.class);

		// the chat's notice of the invitation takes it back through the list it opens
		ListView rows = (ListView) chat.findViewById(R.id.chat_list);
		waitFor(() -> cancelIn(rows) != null);
		assertTrue(cancelIn(rows).performClick());
		Activity undo = followTo(GroupMembersDeleteListActivity.class);
		ListView invited = (ListView) undo.findViewById(R.id.groupMembersDelete_listView);
		assertTrue(invited.getAdapter().getView(0, null, invited).findViewById(R.id.delete_member_btn).performClick());
		waitFor(undo::isFinishing); // it closes once no one is left to remove
		assertEquals("1", member(group(b, groupId), c).getString("status"));
		assertEquals("303", waiting(c).getConTy());

		// the leader's MINUS cell marks the members for removal; a tap removes Bob
		GridView grid2 = (GridView) openInfo(chat).findViewById(R.id.groupfriend_grid);
		waitFor(() -> grid2.getCount() == 4);
		grid2.performItemClick(null, 3, 0); // MINUS
		grid2.performItemClick(null, 1, 0); // Bob
		waitFor(() -> "1".equals(member(group(a, groupId), b).getString("status")));
	}

	/** The cancel link of the chat's invitation notice, or null. */
	static View cancelIn(ListView rows) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View cancel = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_cancel);
			if (cancel != null && cancel.getVisibility() == View.VISIBLE)
				return cancel;
		}
		return null;
	}

	@Test
	public void reportTheGroup() throws Exception {
		users();
		Activity info = openInfo(createGroupAndLeave(0));
		click(info, R.id.lin_report);
		Activity report = followTo(GroupReportActivity.class);
		assertNotNull("the row reads the reason its box sends", find(report.findViewById(R.id.lin_l2), "广告骚扰"));
		click(report, R.id.lin_l2);
		type(report, R.id.edt_1, "刷屏");
		click(report, R.id.TOP_RIGHT_BUTTON);
		answerDialog(null);
		waitFor(() -> "举报成功".equals(toast()));
		assertEquals("广告骚扰、刷屏", server.groups.reports.get(0).getString("content"));
	}

	@Test
	public void chooseAGroupBackground() throws Exception {
		users();
		Activity chat = createGroupAndLeave(0);
		String groupId = chat.getIntent().getStringExtra("group_id");
		click(openInfo(chat), R.id.lin_setbg);
		Activity setBg = followTo(GroupSetBgActivity.class);
		// a photos app whose pictures have no file path: nothing is set, and the screen says so
		Robolectric.setupContentProvider(NoPathPhotos.class, "photos.app");
		click(setBg, R.id.choosefromphoto_layout);
		shadowOf(setBg).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://photos.app/1")));
		assertEquals("图片没找到", toast());
		click(setBg, R.id.choosebg_layout);
		Activity themes = followTo(GroupBgListActivity.class);
		GridView grid = (GridView) themes.findViewById(R.id.groupbg_gridview);
		waitFor(() -> grid.getCount() == 3); // the default and the server's two themes
		grid.performItemClick(null, 2, 0);
		assertEquals("theme/group_bg_2.png", GroupDBManager.getManager().queryGroup(groupId).getBgpic());
		waitFor(() -> chat.findViewById(R.id.iv_group_chat_bg).getVisibility() == View.VISIBLE);
	}

	/** A photos app that lists its pictures without a file path. */
	public static class NoPathPhotos extends ChatTest.Gallery {
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			rows.addRow(new Object[] { "beach.jpg" });
			return rows;
		}
	}

	@Test
	public void upgradeTheGroupSize() throws Exception {
		users();
		server.store.users.get(a).put("usableSilver", 300);
		Activity chat = createGroupAndLeave(0);
		String groupId = chat.getIntent().getStringExtra("group_id");
		Activity info = openInfo(chat);
		// no pay password yet: the screen leads to setting one
		waitFor(() -> info.findViewById(R.id.lin_groupsize).hasOnClickListeners());
		click(info, R.id.lin_groupsize);
		Activity size = followTo(GroupSizeActivity.class);
		waitFor(() -> GroupSizeListDBManager.getManager().queryList().size() == 3);
		click(size, R.id.groupmax200_lin);
		answerDialog(null);
		Activity set = followTo(SetPayWordActivity.class);
		click(set, R.id.btn_ask_captcha);
		waitFor(() -> server.store.checkCodes.get("13800000001") != null && Boolean.TRUE.equals(set.findViewById(R.id.btn_ask_captcha).getTag()));
		type(set, R.id.et_check_code, server.store.checkCodes.get("13800000001"));
		type(set, R.id.et_payword, "123456");
		click(set, R.id.btn_submit);
		waitFor(set::isFinishing);

		click(info, R.id.lin_groupsize);
		size = followTo(GroupSizeActivity.class);
		click(size, R.id.groupmax200_lin);
		typeInDialog("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		typeInDialog("123456");
		waitFor(() -> "升级成功!".equals(toast()));
		assertEquals(200, GroupDBManager.getManager().queryGroup(groupId).getMax());
		assertEquals(100, server.store.users.get(a).getIntValue("usableSilver"));
		assertEquals("307", waiting(b).getConTy());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void joinByScanningTheGroupQrCode() throws Exception {
		users();
		// b's group with c: b's phone shows its code (drawn by the app's helper) and a photographs it
		String groupId = JSON.parseObject(post("group_create", "userId", b, "userIds", c)).getJSONObject("data").getString("keyId");
		Activity home = logIn(a, "secret1");
		click(home, R.id.btn_trend_qrcode);
		Activity capture = followTo(CaptureActivity.class);
		// a file:// address handed to the camera throws, as on a phone for this target SDK
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		try {
			click(capture, R.id.btn_capture_camera);
		} finally {
			ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
		}
		Intent camera = shadowOf(app()).getNextStartedActivity();
		// the camera app writes the photo where the screen grants it
		try (java.io.OutputStream photo = app().getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			BitmapUtil.createQrCode(URLConstant.GROUP_QR + "?inviterId=" + b + "&groupId=" + groupId, 400, 400).compress(Bitmap.CompressFormat.PNG, 100, photo);
		}
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		click(followTo(ConfirmAddToGroupActivity.class), R.id.btn_joinGroup);
		Activity chat = followTo(GroupChatActivity.class);
		assertEquals("309", waiting(c).getConTy());

		// a's own code for the group names a as the inviter
		click(openInfo(leave(chat)), R.id.lin_groupqrcode);
		ImageView shown = (ImageView) followTo(GroupCodeActivity.class).findViewById(R.id.iv_group_qrcode);
		Bitmap qr = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// the picture is the code alone (zxing's finder misses a few codes that it reads as such)
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		assertEquals(URLConstant.GROUP_QR + "?inviterId=" + a + "&groupId=" + groupId, text);

		// a web link, from an album picture through the contacts tab's "+" popup, opens in the in-app browser
		String link = server.getUrl() + "/cgi/faq_show.api";
		File picture = new File(app().getCacheDir(), "link.png");
		writeQr(link, picture.getPath());
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("contacts");
		idle();
		assertTrue(plusMenu(home).findViewById(R.id.tv_catch).performClick());
		capture = followTo(CaptureActivity.class);
		click(capture, R.id.btn_capture_album);
		shadowOf(capture).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity web = followTo(ScanWbActivity.class);
		assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	/** Writes a picture of a QR code (drawn by the app's helper) holding the text. */
	static void writeQr(String text, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			BitmapUtil.createQrCode(text, 400, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void groupPicturesAndMessageSearch() throws Exception {
		users();
		Activity chat = createGroupAndLeave(0);
		String groupId = chat.getIntent().getStringExtra("group_id");
		server.push(a, fromB(groupId, "0", "see you at noon"));
		server.push(a, fromB(groupId, "1", "{\"image\":\"img/lunch.png\",\"thumbnail\":\"img/lunch_s.png\"}"));
		waitFor(() -> GroupMessageDBManager.getManager().queryImageMessage(groupId).size() == 1);
		Activity info = openInfo(chat);
		click(info, R.id.lin_groupmessagepic);
		GridView pictures = (GridView) followTo(GroupChatImageActivity.class).findViewById(R.id.gv_group_chat_image);
		waitFor(() -> pictures.getCount() == 1);
		click(info, R.id.lin_searchmessage);
		Activity search = followTo(GroupMessageSearchActivity.class);
		((SearchView) search.findViewById(R.id.search)).setQuery("noon", false);
		ListView found = (ListView) search.findViewById(R.id.lv_message);
		waitFor(() -> found.getAdapter().getCount() == 1);
	}

	/** What b says in the group as the stand-in hands it to a (a group message, type 3). */
	MsgBody fromB(String groupId, String conTy, String msg) {
		MsgBody body = new MsgBody();
		body.setKey("7");
		body.setType("3");
		body.setConTy(conTy);
		body.setMsgid(UUID.randomUUID().toString());
		body.setSen(b);
		body.setRec(a);
		body.setDate(String.valueOf(System.currentTimeMillis()));
		body.setMsg(msg);
		body.put("gId", groupId);
		return body;
	}

	Activity openInfo(Activity chat) throws Exception {
		click(chat, R.id.TOP_RIGHT_IMAGEVIEW);
		return followTo(GroupInfoActivity.class);
	}

	/** Types the pay password into the showing password dialog (it pays on the sixth digit). */
	static void typeInDialog(String password) {
		((EditText) first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText(password);
		idle();
	}

	/** a creates a group with the friends at the given rows of the create screen; returns the chat it opens. */
	Activity createGroup(Activity home, int... rows) throws Exception {
		Activity create = openCreate(home);
		for (int row : rows)
			pick(create, row);
		click(create, R.id.TOP_RIGHT_BUTTON);
		return followTo(GroupChatActivity.class);
	}

	/** a's group chat with the friends at the rows, about to go below the next screens */
	Activity createGroupAndLeave(int... rows) throws Exception {
		return leave(createGroup(home(), rows));
	}

	/** A phone stops a screen that goes below another: its window lays out no more. This host keeps it resumed, and
	 *  the chat's list, smooth-scrolling at each layout while its box has focus, would never end under its frozen clock. */
	static Activity leave(Activity screen) {
		Object root = ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView(), "getViewRootImpl");
		ReflectionHelpers.callInstanceMethod(root, "setWindowStopped", ClassParameter.from(boolean.class, true));
		return screen;
	}

	/** Types into the showing dialog's box (if any) and presses its 确定. */
	static void answerDialog(String text) {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		if (text != null)
			((EditText) first(dialog, EditText.class)).setText(text);
		clickText(dialog, "确定");
	}

	static View first(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The group as the server shows it to a member. */
	JSONObject group(String userId, String groupId) {
		try {
			String answer = post("group_queryGroupInfoById", "userId", userId, "groupIds", groupId + "|0");
			return JSON.parseObject(answer).getJSONObject("data").getJSONArray("dataList").getJSONObject(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject member(JSONObject group, String userId) {
		for (Object m : group.getJSONArray("memberList"))
			if (userId.equals(((JSONObject) m).getString("userId")))
				return (JSONObject) m;
		return null;
	}

	static int index(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (find(list.getAdapter().getView(i, null, list), name) != null)
				return i;
		throw new AssertionError("no " + name);
	}

	/** The contacts tab's "+" and the popup's create-group item. */
	Activity openCreate(Activity home) throws Exception {
		assertTrue(plusMenu(home).findViewById(R.id.tv_creatgroup).performClick());
		return followTo(CreateGroupActivity.class);
	}

	/** The popup of the contacts tab's "+". */
	static View plusMenu(Activity home) {
		View contacts = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.contactFragment).getView();
		assertTrue(contacts.findViewById(R.id.TOP_RIGHT_IMAGEVIEW).performClick());
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Ticks the friend at a row of the create screen's list. */
	static void pick(Activity create, int row) throws InterruptedException {
		ListView friends = (ListView) create.findViewById(R.id.list_friends);
		waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > row);
		assertTrue(friends.getAdapter().getView(row, null, friends).performClick());
		idle();
	}

	/** The newest push the server keeps for an offline user. */
	MsgBody waiting(String userId) throws InterruptedException {
		waitFor(() -> !server.store.waiting(userId).isEmpty());
		return server.store.waiting(userId).get(server.store.waiting(userId).size() - 1);
	}

	String post(String endpoint, String... pairs) throws Exception {
		HashMap<String, Object> form = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			form.put(pairs[i], pairs[i + 1]);
		return HttpAPIRequester.httpPost(server.getUrl() + "/cgi/" + endpoint + ".api", form);
	}
}
