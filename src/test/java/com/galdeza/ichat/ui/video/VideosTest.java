/*
 * Drives the app's short-video screens from log-in through Robolectric against an in-process
 * server, whose video area the tests both seed and read back. The helpers set the device location,
 * publish videos straight to the server, count adapter items, read texts, and log in and open the
 * first nearby video. Each test registers users, seeds the server (follows, gifts, files, pay
 * passwords), clicks through screens, and then polls with waitFor until the UI and the server
 * records reach the expected values. Any change to a screen id, an intent extra or a server field
 * name must be matched here.
 */
package com.galdeza.ichat.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.component.TextureVideoView;
import com.galdeza.ichat.db.NewGiftDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.refreshgridview.PullToRefreshGridView;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.contact.UserHotVideoActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupReportActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.wiget.PasswordInputView;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.VideoArea;

/** The short-video jobs, from the launcher, against the in-process stand-in server. */
public class VideosTest extends AppTest {

	/** The device is at a place: the location stand-in reads Android's last known location. */
	static void locate(double lng, double lat) {
		// Longitude comes first in the arguments. The fix is stamped with the current time and
		// handed to the LocationManager shadow, so the app reads these coordinates as its last
		// known location.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/**
	 * Looks up the video area of this test's server. Tests seed it (reviewMillis, followed, gifts)
	 * and inspect it (videos, praises, comments, reports) through the same object.
	 */
	VideoArea videos() {
		return VideoArea.of(server);
	}

	/** A video the user published, with its files uploaded; reviewed at once. Returns its id. */
	String publish(String userId, String article, boolean withFiles) throws Exception {
		// nanoTime gives each call its own key, so two publishes in one test
		// (aUsersVideosFromTheProfile) don't clash; the key is also how the new video is found
		// below.
		String key = "v" + System.nanoTime();
		// With withFiles false only the form is posted; myVideosByReviewAndMultiDelete publishes
		// its "rejected one" this way and expects it under the failed-review tab.
		if (withFiles) {
			server.store.files.put(key + ".mp4", new byte[] { 0, 0, 0, 12, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm' });
			server.store.files.put(key, new byte[] { 1 });
		}
		// This setting stays at 0 after the call, so every later publish in the same test is
		// reviewed at once too unless a test sets it back, as myVideosByReviewAndMultiDelete does.
		videos().reviewMillis = 0;
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("userId", userId);
		form.put("article", article);
		form.put("longitude", "116.40");
		form.put("latitude", "39.90");
		// The img value is the bare key and sight is key + ".mp4", matching the two stored files;
		// img is the field the search below matches on.
		form.put("video", "{\"img\":\"" + key + "\",\"sight\":\"" + key + ".mp4\",\"w\":480,\"h\":480,\"t\":1000}");
		HttpAPIRequester.httpPost(URLConstant.VIDEOPUBLISH, form);
		// The store is searched right after the post, with no wait; the first video whose img
		// equals the key gives the returned _id, and no match fails the test.
		for (JSONObject v : videos().videos.values())
			if (v.getJSONObject("video").getString("img").equals(key))
				return v.getString("_id");
		throw new AssertionError("not published");
	}

	/**
	 * Zero while no adapter is set, so waitFor can poll a list before its data has loaded.
	 */
	static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * gv_content holds a pull-to-refresh wrapper; its refreshable view is the real grid, cast so
	 * count() and child clicks work. The pane's view must already exist, or getView() is null.
	 */
	static AdapterView<?> grid(Fragment pane) {
		return (AdapterView<?>) ((PullToRefreshGridView) pane.getView().findViewById(R.id.gv_content)).getRefreshableView();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Tests use the tags "more" and "conversation"; idle() lets the tab change run before the next
	 * lookup.
	 */
	static void tab(Activity home, String tag) {
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		idle();
	}

	/** Logs in and opens the first video of the nearby grid (video tab of the nearby tab), which shows n. */
	Activity openFromNearby(String account, String password, final int n) throws Exception {
		// The device is placed 0.01 degrees from where publish() puts every video, so the
		// published clips appear on the nearby grid.
		locate(116.41, 39.91);
		Activity home = logIn(account, password);
		// the video screen's gift panel is built from the gift list that the log-in fetches
		waitFor(() -> NewGiftDBManager.getManager().queryList().size() == 8);
		click(home, R.id.btn_video);
		final AdapterView<?> nearby = grid(pane(home, 0));
		// Both conditions are needed: the adapter may report n items before any row view is laid
		// out, and getChildAt(0) needs a real view to click.
		waitFor(() -> count(nearby) == n && nearby.getChildCount() > 0);
		nearby.getChildAt(0).performClick();
		Activity detail = followTo(VideoDetailActivity.class);
		// A non-empty play-count label is taken as the sign that the detail data has loaded.
		waitFor(() -> text(detail, R.id.videodetail_playCount).length() > 0);
		return detail;
	}

	static Fragment pane(Activity home, int i) {
		// Index 0 is the nearby pane, 1 hot and 2 followed, matching the button order in
		// browseNearbyHotAndFollowed.
		return ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.vp_video_content)).getAdapter()).getItem(i);
	}

	@Test
	public void browseNearbyHotAndFollowed() throws Exception {
		String a = register("13800000001", "Ann", "secret1");
		String b = register("13800000002", "Bob", "secret2");
		String id = publish(b, "bob's clip", true);
		// Ann follows Bob on the server, so his clip also fills her followed pane.
		videos().followed(a).add(b);
		locate(116.41, 39.91);
		Activity home = logIn(a, "secret1");
		click(home, R.id.btn_video);
		for (int i = 0; i < 3; i++) {
			// Button i and pane i go together: the tab is clicked first, then its grid must show
			// exactly Bob's one clip.
			click(home, new int[] { R.id.btn_video_nearby, R.id.btn_video_hot, R.id.btn_video_focus }[i]);
			final AdapterView<?> grid = grid(pane(home, i));
			waitFor(() -> count(grid) == 1 && grid.getChildCount() == 1);
			assertEquals("bob's clip", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
		}
		grid(pane(home, 2)).getChildAt(0).performClick();
		// The detail screen gets the video id in the "objectId" extra.
		assertEquals(id, followTo(VideoDetailActivity.class).getIntent().getStringExtra("objectId"));
	}

	@Test
	public void recordAndPublishWaits() throws Exception {
		String a = register("13800000001", "Ann", "secret1");
		// A long review time keeps Ann's new video waiting; it is still stored, and the checks
		// below read it.
		videos().reviewMillis = 600000;
		locate(116.41, 39.91);
		Activity home = logIn(a, "secret1");
		click(home, R.id.btn_video);
		click(home, R.id.btn_camera);
		final Activity recorder = followTo(VideoRecorderActivity.class);
		click(recorder, R.id.btn_video_record);
		// Recording has finished once the finish layout becomes visible.
		waitFor(() -> recorder.findViewById(R.id.layout_video_record_finish).getVisibility() == View.VISIBLE);
		click(recorder, R.id.btn_video_record_finish);
		Activity preview = followTo(VideoPreviewActivity.class);
		LocalVideo recorded = (LocalVideo) preview.getIntent().getSerializableExtra("video");
		// By the time the preview opens, the recording has been uploaded under its id plus ".mp4".
		assertTrue(server.store.files.containsKey(recorded.getId() + ".mp4"));
		click(preview, R.id.btn_video_preview_finish);
		final Activity publish = followTo(HotViedeoPublishActivity.class);
		type(publish, R.id.edt_article, "my first clip");
		click(publish, R.id.btn_video_publish);
		waitFor(() -> publish.isFinishing());
		// The first video in the store is taken because this test publishes no other video.
		JSONObject v = videos().videos.values().iterator().next();
		assertEquals("my first clip", v.getString("article"));
		assertEquals(recorded.getId() + ".mp4", v.getJSONObject("video").getString("sight"));
		// The longitude comes from locate(116.41, ...) above, not from publish()'s fixed 116.40.
		assertEquals("116.41", v.getString("longitude"));
		assertEquals(0, v.getIntValue("type"));
	}

	@Test
	public void myVideosByReviewAndMultiDelete() throws Exception {
		String b = register("13800000002", "Bob", "secret2");
		String approved = publish(b, "approved one", true);
		publish(b, "rejected one", false);
		// The waiting video is posted by hand because publish() would set reviewMillis back to 0
		// and approve it.
		videos().reviewMillis = 600000;
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("userId", b);
		form.put("article", "waiting one");
		form.put("video", "{\"img\":\"x\",\"sight\":\"x.mp4\"}");
		HttpAPIRequester.httpPost(URLConstant.VIDEOPUBLISH, form);
		Activity home = logIn(b, "secret2");
		tab(home, "more");
		click(home, R.id.btn_my_profile);
		click(followTo(MyProfileActivity.class), R.id.layout_friend_video);
		final Activity mine = followTo(MyHotVideoActivity.class);
		String[] shown = { "approved one", "waiting one", "rejected one" };
		int[] tabs = { R.id.btn_video_checked, R.id.btn_video_waitcheck, R.id.btn_video_checkfail };
		for (int i = 0; i < 3; i++) {
			click(mine, tabs[i]);
			// Fragment i of the manager is taken as tab i's pane; shown[i] is the one title that
			// tab must list.
			final AdapterView<?> grid = grid(((FragmentActivity) mine).getSupportFragmentManager().getFragments().get(i));
			waitFor(() -> count(grid) == 1 && grid.getChildCount() == 1);
			assertEquals(shown[i], ((TextView) grid.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
		}
		click(mine, R.id.btn_video_checked);
		click(mine, R.id.TOP_RIGHT_IMAGEVIEW);
		// The edit popup is reached through a static field; its multi-delete entry puts the
		// approved grid into selection mode.
		VideoEditPopupWindow.popupWindow.findViewById(R.id.tv_videoDeleteMul).performClick();
		idle();
		final AdapterView<?> checked = grid(((FragmentActivity) mine).getSupportFragmentManager().getFragments().get(0));
		waitFor(() -> checked.getChildCount() == 1);
		// This selects the only approved video. After the delete button, the dialog's right button
		// confirms, and the server marks that video deleted.
		checked.getChildAt(0).findViewById(R.id.isselected).performClick();
		click(mine, R.id.tv_deleteVideo);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		waitFor(() -> videos().videos.get(approved).getBooleanValue("deleted"));
	}

	@Test
	public void watchPraiseCommentFollowReport() throws Exception {
		String a = register("13800000001", "Ann", "secret1");
		String b = register("13800000002", "Bob", "secret2");
		String id = publish(b, "bob's clip", true);
		// Every data source is reported as 1000 ms long with no preparation delay, matching the
		// length given in publish().
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final Activity detail = openFromNearby(a, "secret1", 1);
		// not on wifi: the app asks before downloading
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
		final TextureVideoView player = (TextureVideoView) detail.findViewById(R.id.video_view);
		waitFor(() -> player.isPlaying());
		// One playback raises the play label and the server's playCount to 1.
		waitFor(() -> "播放(1)".equals(text(detail, R.id.videodetail_playCount)));
		assertEquals(1, videos().videos.get(id).getIntValue("playCount"));

		click(detail, R.id.detail_praise_layout);
		waitFor(() -> videos().praises.get(id) != null && videos().praises.get(id).contains(a));
		assertEquals("赞(1)", text(detail, R.id.topicdetail_praise));

		type(detail, R.id.videodetail_EditText, "nice one");
		click(detail, R.id.circle_video_btn);
		final ListView comments = (ListView) detail.findViewById(R.id.videodetail_ListView);
		// The adapter holds two items once the comment is in, and the comment's row is child 1.
		// Long-clicking it and confirming with the left button must empty the server's list and
		// drop the count back to 1.
		waitFor(() -> count(comments) == 2);
		assertEquals("nice one", videos().comments.get(id).get(0).getString("commentContent"));
		View row = comments.getChildAt(1);
		comments.getOnItemLongClickListener().onItemLongClick(comments, row, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
		waitFor(() -> videos().comments.get(id).isEmpty() && count(comments) == 1);

		click(detail, R.id.img_videofocus);
		waitFor(() -> videos().followed(a).contains(b));

		// The top-right button of someone else's video opens the report screen. lin_l2 picks a
		// reason, and the dialog's right button sends it; exactly one report with that reason text
		// is expected.
		click(detail, R.id.TOP_RIGHT_BUTTON);
		final Activity report = followTo(GroupReportActivity.class);
		click(report, R.id.lin_l2);
		click(report, R.id.TOP_RIGHT_BUTTON);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		waitFor(() -> videos().reports.size() == 1);
		assertEquals("广告骚扰", videos().reports.get(0).getString("report"));
	}

	@Test
	public void deleteMyVideo() throws Exception {
		String b = register("13800000002", "Bob", "secret2");
		String id = publish(b, "bob's clip", true);
		final Activity detail = openFromNearby(b, "secret2", 1);
		// On the user's own video the top-right button is the delete button. Clicking it finishes
		// the screen and marks the video deleted without a dialog in this flow.
		assertEquals("删除", text(detail, R.id.TOP_RIGHT_BUTTON));
		click(detail, R.id.TOP_RIGHT_BUTTON);
		waitFor(() -> detail.isFinishing());
		assertTrue(videos().videos.get(id).getBooleanValue("deleted"));
	}

	@Test
	public void guardsFromGifts() throws Exception {
		String a = register("13800000001", "Ann", "secret1");
		String b = register("13800000002", "Bob", "secret2");
		String id = publish(b, "bob's clip", true);
		// Five new fans give gifts with charm 10 to 14, and Ann, at i == 5, gives the largest, 15;
		// she is expected in the first guard row.
		for (int i = 0; i < 6; i++) {
			JSONObject gift = new JSONObject();
			gift.put("videoId", id);
			gift.put("fromUserId", i == 5 ? a : register("1390000000" + i, "Fan" + i, "pw"));
			gift.put("giftName", "rose");
			gift.put("num", 1);
			gift.put("charm", 10 + i);
			videos().gifts.add(gift);
		}
		// The pay password is stored as an MD5 digest and turned on with 100 coins. Typing 654321
		// below must therefore fail, and the balance must stay at 100.
		server.store.payPasswords.put(a, MD5Util.getMD5("123456"));
		server.store.users.get(a).put("payPwdEnable", "1");
		server.store.users.get(a).put("jcoin", 100);
		// Ann's voice motto, kept on the phone since it was last played
		server.store.users.get(a).put("voiceMotto", "{\"filePath\":\"annvoice\",\"length\":\"3\"}");
		FileUtils.writeStringToFile(new File(Constant.CACHE_DIR, "annvoice"), "#!AMR\n", "UTF-8");
		Activity detail = openFromNearby(a, "secret1", 1);
		waitFor(() -> "(6)".equals(text(detail, R.id.tv_guard)));
		click(detail, R.id.img_guardMore);
		Activity guards = followTo(GuardListActivity.class);
		final ListView rows = ((PullToRefreshListView) guards.findViewById(R.id.guard_refreshListView)).getRefreshableView();
		// The adapter count includes the list's header and footer views, so they are subtracted to
		// get the six guard rows.
		waitFor(() -> count(rows) - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 6);
		assertEquals("Ann", ((WatcherInfo) rows.getAdapter().getItem(0)).getName());
		// her row plays it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		View ann = rows.getChildAt(rows.getHeaderViewsCount());
		ann.findViewById(R.id.layout_nearby_voice).performClick();
		waitFor(() -> ann.findViewById(R.id.near_waveformAnim).getVisibility() == View.VISIBLE);

		// a gift given with a wrong payment password is refused as such
		guards.finish();
		// The gift panel is ready once it shows Ann's 100-coin balance.
		click(detail, R.id.img_videogift);
		waitFor(() -> "100聚币".equals(text(detail, R.id.tv_mygoldcoin)));
		find(detail.findViewById(R.id.givegift), GridView.class).performItemClick(null, 0, 0); // 玫瑰, 10 J-coins
		// The password dialog is the latest one; the wrong password is typed into its password
		// view, and the test then waits for the matching toast.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PasswordInputView.class).setText("654321");
		waitFor(() -> "支付密码错误".equals(toast()));
		assertEquals(100, server.store.users.get(a).getIntValue("jcoin"));
	}

	@Test
	public void shareToWeChat() throws Exception {
		String a = register("13800000001", "Ann", "secret1");
		String b = register("13800000002", "Bob", "secret2");
		publish(b, "bob's clip", true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// A package with WeChat's name is installed in the package-manager shadow; picking the
		// WeChat entry must finish the share screen with result code 200.
		shadowOf(app().getPackageManager()).installPackage(wechat);
		Activity detail = openFromNearby(a, "secret1", 1);
		click(detail, R.id.detail_share_layout);
		Activity share = followTo(ShareActivity.class);
		click(share, R.id.lin_share2wx);
		assertTrue(share.isFinishing());
		assertEquals(200, shadowOf(share).getResultCode());
	}

	@Test
	public void followNoticeOpensTheVideo() throws Exception {
		String a = register("13800000001", "Ann", "secret1");
		String b = register("13800000002", "Bob", "secret2");
		// The follow is set before log-in, and Bob publishes while Ann is logged in. Her
		// conversation list must then hold two rows, with the follow notice as row 1.
		videos().followed(a).add(b);
		Activity home = logIn(a, "secret1");
		String id = publish(b, "for followers", true);
		tab(home, "conversation");
		final ListView conversations = (ListView) home.findViewById(R.id.conversationList);
		waitFor(() -> count(conversations) == 2);
		conversations.performItemClick(conversations.getChildAt(1), 1, 1);
		Activity notices = followTo(HotVideoFollowNoticeActivity.class);
		ListView rows = (ListView) notices.findViewById(R.id.lv_message);
		// The notice names the followed user, and clicking it opens that video's detail.
		assertEquals("您关注的Bob发了一段小视频", ((TextView) rows.getChildAt(0).findViewById(R.id.msgPreview)).getText().toString());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(id, followTo(VideoDetailActivity.class).getIntent().getStringExtra("objectId"));
	}

	@Test
	public void aUsersVideosFromTheProfile() throws Exception {
		String a = register("13800000001", "Ann", "secret1");
		String b = register("13800000002", "Bob", "secret2");
		publish(b, "bob's clip", true);
		publish(b, "bob's second", true);
		// Both of Bob's clips are nearby, so openFromNearby waits for two items; his profile's
		// video list must show both.
		Activity detail = openFromNearby(a, "secret1", 2);
		click(detail, R.id.videodetail_usericon);
		click(followTo(UserDetailActivity.class), R.id.layout_friend_video);
		Activity theirs = followTo(UserHotVideoActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) theirs.findViewById(R.id.gv_video);
		waitFor(() -> count(grid) == 2);
	}
}
