/*
 * Runs each moments job from the launcher against the in-process server. home() registers Ann and
 * Bob and makes them friends. It then logs Ann in and waits until her friend list and location
 * have reached the device databases. Finally it switches to the "tren" tab. Other users act
 * through api(), which posts straight to the server. The UI is driven by clicks, text lookups
 * (row, tap, tapItem) and resume(), which brings a screen back after the one it started ends.
 * Tests assert on both the views and what the server then lists.
 */
package com.galdeza.ichat.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.service.CycleLocateService;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleFriendActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNoticeListActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CommentDetailActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.ImageBrowserActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.MyThemeListActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.OthersSpaceActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CirclePublicOnlyWritActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CirclePublishActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.EditTagsActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.SaveTagsActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.TagsListActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.TagsEditActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.WhoCanSeeActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNoticeDBManager;

import java.io.FileOutputStream;
import java.util.HashMap;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ContactsArea;

/**
 * The moments jobs, each from the launcher: Ann is logged in on the app; her friends
 * Bob (and Cat) act through the server's API.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class MomentsTest extends AppTest {
	/**
	 * Ids returned by register, set only in home(); tests that use them must call home() first.
	 */
	private String ann, bob;

	private Activity home() throws Exception {
		ann = register("13800000001", "Ann", "pw1234");
		bob = register("13800000002", "Bob", "pw1234");
		ContactsArea.befriend(server, ann, bob);
		// The log-in returns the home activity, which every test uses as its starting screen.
		Activity home = logIn("13800000001", "pw1234");
		// the friends' moments show only authors the device knows as friends: the list loads after log-in
		waitFor(() -> FriendDBManager.getManager().queryFriendByUserId(bob) != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device's location, taken by the app's location service (started by an alarm)
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Ann stands at 39.91, 116.41; publish() posts moments from 39.90, 116.40.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.41);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Only the service's onCreate runs; the wait below holds until the location it takes is
		// stored on the current user.
		Robolectric.buildService(CycleLocateService.class).create();
		waitFor(() -> UserDBManager.getManager().getCurrentUser().getLatitude() != null);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tren");
		// Runs the work the tab switch posted before a test clicks anything on it.
		idle();
		return home;
	}

	/** The screen comes back on top once the one it started has finished, as the system brings it back. */
	private static void resume(Activity screen) {
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		// Pausing then resuming triggers the screen's onResume, where it refreshes what the
		// finished screen changed; idle() then runs what that posted.
		system.callActivityOnPause(screen);
		system.callActivityOnResume(screen);
		idle();
	}

	/** A call to the server's API (as another user's app makes it). */
	private static JSONObject api(String url, String... pairs) throws Exception {
		HashMap<String, Object> form = new HashMap<String, Object>();
		// Pairs alternate name then value; an odd count throws on the missing value.
		for (int i = 0; i < pairs.length; i += 2)
			form.put(pairs[i], pairs[i + 1]);
		return JSON.parseObject(HttpAPIRequester.httpPost(url, form));
	}

	private String publish(String userId, String article) throws Exception {
		// Posts with authType "0" and a fixed position, then asks the server for the user's own
		// topic ids. Index 0, the newest, is the moment just published.
		api(URLConstant.CIRCLEPUBLISH_URL, "userId", userId, "article", article, "authType", "0", "longitude", "116.40",
				"latitude", "39.90");
		return api(URLConstant.GETOWNTOPICLIST_URL, "userId", userId).getJSONArray("dataList").getString(0);
	}

	private Activity openMoments(Activity home) throws Exception {
		click(home, R.id.btn_trend_circle);
		return followTo(CircleFriendActivity.class);
	}

	/** The row of the list (or of the pull-to-refresh list) that shows the text, once it shows. */
	private static View row(View list, String text) throws Exception {
		// Pull-to-refresh lists are unwrapped to their inner ListView so the climb below stops at
		// that list's direct children.
		ViewGroup lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ViewGroup) list;
		waitFor(() -> find(lv, text) != null);
		View v = find(lv, text);
		// Climbs from the view that shows the text up to the direct child of lv, which is the
		// whole row.
		while (v.getParent() != lv)
			v = (View) v.getParent();
		return v;
	}

	private static void tap(View v) {
		// performClick returns true only when a click listener took the click, so a dead view
		// fails here.
		assertTrue(v.performClick());
		idle();
	}

	/** Taps the item of a list that shows the text (the list's item listener takes it). */
	private static void tapItem(View list, String text) throws Exception {
		View item = row(list, text);
		AdapterView<?> lv = (AdapterView<?>) list;
		// The position comes from the row view, so header rows in the adapter are counted
		// correctly.
		int position = lv.getPositionForView(item);
		assertTrue(lv.performItemClick(item, position, lv.getItemIdAtPosition(position)));
		idle();
	}

	private static View row(Activity screen, int list, String text) throws Exception {
		return row(screen.findViewById(list), text);
	}

	@Test
	public void badgeShowsCommentOnMineAndFriendsNewMoment() throws Exception {
		Activity home = home();
		String mine = publish(ann, "my first");
		View hint = home.findViewById(R.id.newMsgHintView);
		// The dot on the tab's indicator, separate from the hint view on the home screen.
		View tabDot = ((HomeActivity) home).lebaTab.findViewById(R.id.unchecked_msg_icon);
		// Bob comments on Ann's moment as his app would, which lights the tab dot.
		api(URLConstant.CIRCLECOMMENT_URL, "friendCircleId", mine, "userId", ann, "fromUserId", bob, "toUserId", ann,
				"commentContent", "nice", "commentType", "0");
		waitFor(() -> tabDot.getVisibility() == View.VISIBLE);
		publish(bob, "hello from Bob");
		// Bob's new moment must arrive as exactly one stored notice of type "800" before the hint
		// is checked.
		waitFor(() -> CircleNoticeDBManager.getManager().countNotice(new String[] { "800" }) == 1);
		assertEquals(View.VISIBLE, hint.getVisibility());
		Activity circle = openMoments(home);
		// Opening the moments clears the tab dot.
		assertEquals(View.GONE, tabDot.getVisibility());
		// the new moment is the newest: the friends tab opens, the mine tab keeps its notice dot
		assertEquals(1, ((ViewPager) circle.findViewById(R.id.circle_view_pager)).getCurrentItem());
		assertEquals(View.VISIBLE, circle.findViewById(R.id.mine_notice).getVisibility());
		// Opening the mine tab clears its dot.
		click(circle, R.id.circle_minerl);
		assertEquals(View.GONE, circle.findViewById(R.id.mine_notice).getVisibility());
	}

	@Test
	public void nearbyAndFriendsMomentsWithPraise() throws Exception {
		Activity home = home();
		// Cat is not Ann's friend, yet her moment must appear in the nearby list.
		String cat = register("13800000003", "Cat", "pw1234");
		publish(cat, "Cat nearby");
		String id = api(URLConstant.CIRCLEPUBLISH_URL, "userId", bob, "article", "Bob far away", "authType", "1").getString("code");
		api(URLConstant.CIRCLEPUBLISH_URL, "userId", bob, "article", "Bob again", "authType", "1");
		Activity circle = openMoments(home);
		click(circle, R.id.circle_nearbyrl);
		View nearby = row(circle, R.id.circlenearby_ListView, "Cat nearby");
		// Between 39.91, 116.41 and 39.90, 116.40, the latitude step is about 1.11 km and the
		// longitude step about 0.85 km. The root of 1.23 plus 0.73 is about 1.40, shown as
		// "1.4km".
		assertEquals("1.4km", ((TextView) nearby.findViewById(R.id.circle_distance)).getText().toString());
		click(circle, R.id.circle_friendrl);
		View friends = row(circle, R.id.circlefriend_ListView, "Bob far away");
		View again = row(circle, R.id.circlefriend_ListView, "Bob again");
		// two moments praised in a row, the second before the first is answered: each counts
		assertTrue(friends.findViewById(R.id.praise_layout1).performClick());
		assertTrue(again.findViewById(R.id.praise_layout1).performClick());
		JSONArray both = api(URLConstant.GETOWNTOPICLIST_URL, "userId", bob).getJSONArray("dataList");
		// Both moments' counts are read from the server by list index until each reaches 1.
		waitFor(() -> praiseCount(both.getString(0)) == 1 && praiseCount(both.getString(1)) == 1);
		assertEquals("1", ((TextView) friends.findViewById(R.id.circle_praise)).getText().toString());
		// After the server answers, the row also shows the count and marks the praise image as
		// selected.
		assertTrue(friends.findViewById(R.id.artilelist_praiseImage).isSelected());
	}

	@Test
	public void publishMomentWithCameraPicture() throws Exception {
		Activity circle = openMoments(home());
		click(circle, R.id.TOP_RIGHT_IMAGEVIEW);
		// Picks the camera option in the dialog the top-right image opens.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		// the camera app writes the picture where it was asked to
		Intent camera = shadowOf(app()).getNextStartedActivity();
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// The picture is a 640 by 480 JPEG written to the path the app passed in EXTRA_OUTPUT.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result comes back with null data, so the app has to read the picture from its
		// own output path.
		shadowOf(circle).receiveResult(camera, Activity.RESULT_OK, null);
		Activity publish = followTo(CirclePublishActivity.class);
		click(publish, R.id.write_someTv);
		type(publish, R.id.publish_content, "a picture");
		click(publish, R.id.TOP_RIGHT_BUTTON);
		waitFor(publish::isFinishing);
		JSONObject moment = ownMoments(ann).getJSONObject(0);
		assertEquals("a picture", moment.getString("article"));
		String key = JSON.parseArray(moment.getString("images")).getString(0);
		// The upload is finished only when the server holds the image under its key and also under
		// the key with "_800" appended.
		waitFor(() -> server.store.files.containsKey(key) && server.store.files.containsKey(key + "_800"));
		// The moment records the picture's width and height as strings: 640 and 480.
		assertEquals("{\"tw\":\"640\",\"th\":\"480\"}", moment.getString("size"));
		// back on the moments, the mine tab shows it
		resume(circle);
		// Page 2 of the pager, the mine tab, is the one shown after Ann's own publish.
		assertEquals(2, ((ViewPager) circle.findViewById(R.id.circle_view_pager)).getCurrentItem());
		row(circle, R.id.circleListView, "a picture");
	}

	@Test
	public void publishTextOnlyMoment() throws Exception {
		Activity circle = openMoments(home());
		// A long press, not a click, opens the text-only writer.
		circle.findViewById(R.id.TOP_RIGHT_IMAGEVIEW).performLongClick();
		Activity write = followTo(CirclePublicOnlyWritActivity.class);
		type(write, R.id.publish_content, "just words");
		click(write, R.id.TOP_RIGHT_BUTTON);
		waitFor(write::isFinishing);
		assertEquals("just words", ownMoments(ann).getJSONObject(0).getString("article"));
	}

	@Test
	public void whoCanSeeWithNewFriendTag() throws Exception {
		Activity circle = openMoments(home());
		String cat = register("13800000003", "Cat", "pw1234");
		// Cat becomes a friend while the moments are already open, so she is a candidate for the
		// tag but is not put in it.
		ContactsArea.befriend(server, ann, cat);
		circle.findViewById(R.id.TOP_RIGHT_IMAGEVIEW).performLongClick();
		Activity write = followTo(CirclePublicOnlyWritActivity.class);
		click(write, R.id.whocansee_layout);
		Activity whoCanSee = followTo(WhoCanSeeActivity.class);
		// no tags yet: choosing "some friends" opens the friend picker for a new tag
		click(whoCanSee, R.id.somefriendsee_layout);
		Activity pick = followTo(TagsEditActivity.class);
		// Only Bob is ticked, so the new tag has one member.
		tap(row(pick.findViewById(R.id.tag_friends), "Bob"));
		click(pick, R.id.TOP_RIGHT_BUTTON);
		Activity save = followTo(SaveTagsActivity.class);
		type(save, R.id.tags_edit, "close");
		click(save, R.id.TOP_RIGHT_BUTTON);
		// Saving the tag also ends the friend picker that opened the naming screen.
		waitFor(() -> save.isFinishing() && pick.isFinishing());
		resume(whoCanSee);
		// renamed in the tag list, then chosen
		click(whoCanSee, R.id.edittag_tv);
		Activity tags = followTo(TagsListActivity.class);
		// The list shows each tag with its member count, here "close(1)".
		tapItem(tags.findViewById(R.id.tags_listview), "close(1)");
		Activity edit = followTo(EditTagsActivity.class);
		type(edit, R.id.tags_edit, "closest");
		// the member picker, opened from the add cell and left again, keeps the typed name
		AdapterView<?> members = (AdapterView<?>) edit.findViewById(R.id.choosefriend_grid);
		// The add cell is the grid's second-to-last item; the item listener is called with a null
		// view.
		int add = members.getCount() - 2;
		members.performItemClick(null, add, add);
		// The picker is left without a choice, so only the name typed before must survive the
		// return.
		followTo(TagsEditActivity.class).finish();
		resume(edit);
		assertEquals("closest", ((TextView) edit.findViewById(R.id.tags_edit)).getText().toString());
		click(edit, R.id.TOP_RIGHT_BUTTON);
		waitFor(edit::isFinishing);
		tags.finish();
		resume(whoCanSee);
		tap(row(whoCanSee.findViewById(R.id.somefriend_listview), "closest"));
		click(whoCanSee, R.id.TOP_RIGHT_BUTTON);
		// Hands WhoCanSee's result to the writing screen, which then shows the chosen tag's name.
		returnResult(whoCanSee, write);
		assertEquals("closest", ((TextView) write.findViewById(R.id.canseetag_name)).getText().toString());
		type(write, R.id.publish_content, "for Bob only");
		click(write, R.id.TOP_RIGHT_BUTTON);
		waitFor(write::isFinishing);
		// the server lists it to Bob, who is in the tag, and not to Cat
		assertEquals(1, api(URLConstant.GETFRIENDTOPICLIST_URL, "userId", bob, "submitTime", "0").getJSONArray("dataList").size());
		assertEquals(0, api(URLConstant.GETFRIENDTOPICLIST_URL, "userId", cat, "submitTime", "0").getJSONArray("dataList").size());
	}

	@Test
	public void mineWithNoticesThenDeleteMyMoment() throws Exception {
		Activity home = home();
		String mine = publish(ann, "my first");
		api(URLConstant.CIRCLECOMMENT_URL, "friendCircleId", mine, "userId", ann, "fromUserId", bob, "toUserId", ann,
				"commentContent", "nice", "commentType", "0");
		// Bob's comment must be stored as one notice of type "801" before the moments open.
		waitFor(() -> CircleNoticeDBManager.getManager().countNotice(new String[] { "801" }) == 1);
		Activity circle = openMoments(home);
		// With Ann's own notice waiting, the moments open on page 2, the mine tab.
		assertEquals(2, ((ViewPager) circle.findViewById(R.id.circle_view_pager)).getCurrentItem());
		row(circle, R.id.circleListView, "my first");
		TextView notices = (TextView) circle.findViewById(R.id.tv_circle_notice);
		assertEquals("1条新消息", notices.getText().toString());
		tap(notices);
		Activity list = followTo(CircleNoticeListActivity.class);
		tap(row(list.findViewById(R.id.notice_listview), "nice"));
		Activity detail = followTo(CommentDetailActivity.class);
		row(detail.findViewById(R.id.comment_ListView), "nice");
		// my own moment: the title button deletes it
		click(detail, R.id.TOP_RIGHT_BUTTON);
		// Confirms the delete in the dialog the title button opened.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(detail::isFinishing);
		// The server must hold no moments for Ann after the delete.
		assertEquals(0, ownMoments(ann).size());
		list.finish();
		resume(circle);
		// Back on the moments, the mine list refreshes until the deleted moment is gone.
		waitFor(() -> find(circle.findViewById(R.id.circleListView), "my first") == null);
	}

	@Test
	public void momentDetailCommentReplyPraiseReportAndPicture() throws Exception {
		Activity home = home();
		// Bob's moment carries one image id, "pic1", which the image browser must receive at the
		// end of the test.
		api(URLConstant.CIRCLEPUBLISH_URL, "userId", bob, "article", "Bob's picture", "images", "pic1", "authType", "1");
		String id = api(URLConstant.GETOWNTOPICLIST_URL, "userId", bob).getJSONArray("dataList").getString(0);
		// Bob comments on his own moment, so its detail opens with a comment already present.
		api(URLConstant.CIRCLECOMMENT_URL, "friendCircleId", id, "userId", bob, "fromUserId", bob, "toUserId", bob,
				"commentContent", "welcome", "commentType", "0");
		Activity circle = openMoments(home);
		click(circle, R.id.circle_friendrl);
		tap(row(circle, R.id.circlefriend_ListView, "Bob's picture"));
		Activity detail = followTo(CommentDetailActivity.class);
		View comments = detail.findViewById(R.id.comment_ListView);
		// the moment has loaded (its answer refills the comments)
		row(comments, "welcome");
		type(detail, R.id.comment_EditText, "hi Bob");
		click(detail, R.id.circle_comment_btn);
		row(comments, "hi Bob");
		// a reply to Bob's comment
		tapItem(comments, "welcome");
		type(detail, R.id.comment_EditText, "thanks");
		click(detail, R.id.circle_comment_btn);
		row(comments, "thanks");
		// Ann's comment and her reply each leave Bob a message; the test expects them with these
		// two types in this order.
		JSONArray bobs = api(URLConstant.MESSAGE_QUERYCIRCLEMSG, "userId", bob).getJSONArray("dataList");
		assertEquals("802", bobs.getJSONObject(0).getString("type"));
		assertEquals("801", bobs.getJSONObject(1).getString("type"));
		// my comment deleted with a long press
		AdapterView<?> lv = (AdapterView<?>) comments;
		View mine = row(comments, "hi Bob");
		// The long-click listener is called directly, with the row's position and an id of 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, mine, lv.getPositionForView(mine), 0);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(() -> find(comments, "hi Bob") == null);
		// Three comments were made and one was deleted, so 3 - 1 = 2 remain on the server.
		assertEquals(2, commentCount(id));
		click(detail, R.id.detail_praise_layout);
		waitFor(() -> praiseCount(id) == 1);
		click(detail, R.id.TOP_RIGHT_BUTTON);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// once reported, the title button only says so
		waitFor(() -> detail.findViewById(R.id.TOP_RIGHT_BUTTON).performClick() && "已举报".equals(toast()));
		click(detail, R.id.singleImageView);
		Activity pictures = followTo(ImageBrowserActivity.class);
		assertEquals("pic1", pictures.getIntent().getStringArrayExtra("image_urls")[0]);
	}

	@Test
	public void someonesMomentsFromTheirAvatar() throws Exception {
		Activity home = home();
		api(URLConstant.CIRCLEPUBLISH_URL, "userId", bob, "article", "for friends", "authType", "1");
		// The moment posted with authType "4" must stay out of Bob's space as Ann sees it.
		api(URLConstant.CIRCLEPUBLISH_URL, "userId", bob, "article", "only me", "authType", "4");
		Activity circle = openMoments(home);
		click(circle, R.id.circle_friendrl);
		tap(row(circle, R.id.circlefriend_ListView, "for friends").findViewById(R.id.circle_icon));
		Activity first = followTo(OthersSpaceActivity.class);
		row(first.findViewById(R.id.circleListView), "for friends");
		// brought back after its process was killed, it shows them again
		Activity space = restored(first);
		row(space.findViewById(R.id.circleListView), "for friends");
		assertNull(find(space.findViewById(R.id.circleListView), "only me"));
		// pulled down again after a new moment: each moment shows once
		api(URLConstant.CIRCLEPUBLISH_URL, "userId", bob, "article", "also for friends", "authType", "1");
		PullToRefreshListView list = (PullToRefreshListView) space.findViewById(R.id.circleListView);
		list.doPullRefreshing(false, 0);
		row(list, "also for friends");
		// Two moments are visible to Ann, "for friends" and "also for friends". A count of 2 in
		// the wrapped adapter means the refresh added no duplicate rows.
		assertEquals(2, ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void changeMomentsCoverFromThemes() throws Exception {
		Activity home = home();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		idle();
		click(home, R.id.btn_my_profile);
		Activity profile = followTo(MyProfileActivity.class);
		click(profile, R.id.img_themebg);
		Activity themes = followTo(MyThemeListActivity.class);
		View list = themes.findViewById(R.id.circleListView);
		// Waits until the theme list has laid out both rows; the second row holds the theme the
		// test picks.
		waitFor(() -> ((PullToRefreshListView) list).getRefreshableView().getChildCount() == 2);
		tap(((ViewGroup) ((PullToRefreshListView) list).getRefreshableView().getChildAt(1)).findViewById(R.id.theme_image));
		waitFor(themes::isFinishing);
		// Picking a theme ends the list and stores the chosen picture path on Ann's user record on
		// the server.
		assertEquals("theme/circle_bg_2.png", server.store.users.get(ann).getString("backGroudPic"));
	}

	private int commentCount(String id) throws Exception {
		// Reads the moment's detail as Bob and returns its server-side comment count.
		return api(URLConstant.GETTOPICDETAIL_URL, "circleId", id, "userId", bob, "thisUserId", bob).getJSONObject("data")
				.getIntValue("commentCount");
	}

	/** the user's moments as the server lists them to the user, newest first */
	private JSONArray ownMoments(String userId) throws Exception {
		// The ids of the user's own list are joined with commas and resolved to full moments in
		// one uncached call, keeping the list's newest-first order.
		String ids = api(URLConstant.GETOWNTOPICLIST_URL, "userId", userId).getJSONArray("dataList").toJavaList(String.class)
				.stream().collect(java.util.stream.Collectors.joining(","));
		return api(URLConstant.CIRCLE_ARTICLENOCACHED, "objectIds", ids, "userId", userId).getJSONArray("dataList");
	}

	/** the moment's praise count on the server */
	private int praiseCount(String id) {
		try {
			// Checked exceptions are wrapped in RuntimeException so this can be called inside
			// waitFor conditions.
			return api(URLConstant.GETTOPICDETAIL_URL, "circleId", id, "userId", bob, "thisUserId", bob).getJSONObject("data")
					.getIntValue("praiseCount");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
