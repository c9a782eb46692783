package com.galdeza.ichat.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.service.CycleLocateService;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleFriendActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CirclePublicOnlyWritActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CirclePublishActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNoticeDBManager;

import java.io.FileOutputStream;
import java.util.HashMap;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ContactsArea;

/**
 * The moments jobs (issue 12), each from the launcher: Ann is logged in on the app; her friends
 * Bob (and Cat) act through the server's API.
 */
public class MomentsTest extends AppTest {
	private String ann, bob;

	private Activity home() throws Exception {
		ann = register("13800000001", "Ann", "pw1234");
		bob = register("13800000002", "Bob", "pw1234");
		ContactsArea.befriend(server, ann, bob);
		Activity home = logIn("13800000001", "pw1234");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device's location, taken by the app's location service (started by an alarm)
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.41);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Robolectric.buildService(CycleLocateService.class).create();
		waitFor(() -> UserDBManager.getManager().getCurrentUser().getLatitude() != null);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tren");
		idle();
		return home;
	}

	/** The screen comes back on top once the one it started has finished, as the system brings it back. */
	private static void resume(Activity screen) {
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		system.callActivityOnPause(screen);
		system.callActivityOnResume(screen);
		idle();
	}

	/** A call to the server's API (as another user's app makes it). */
	private static JSONObject api(String url, String... pairs) throws Exception {
		HashMap<String, Object> form = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			form.put(pairs[i], pairs[i + 1]);
		return JSON.parseObject(HttpAPIRequester.httpPost(url, form));
	}

	private String publish(String userId, String article) throws Exception {
		api(URLConstant.CIRCLEPUBLISH_URL, "userId", userId, "article", article, "authType", "0", "longitude", "116.40",
				"latitude", "39.90");
		return api(URLConstant.GETOWNTOPICLIST_URL, "userId", userId).getJSONArray("dataList").getString(0);
	}

	private Activity openMoments(Activity home) throws Exception {
		click(home, R.id.btn_trend_circle);
		return followTo(CircleFriendActivity.class);
	}

	/** The list row under the pull-to-refresh list that shows the text, once it shows. */
	private static View row(Activity screen, int list, String text) throws Exception {
		ListView lv = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		waitFor(() -> find(lv, text) != null);
		View v = find(lv, text);
		while (v.getParent() != lv)
			v = (View) v.getParent();
		return v;
	}

	@Test
	public void badgeShowsCommentOnMineAndFriendsNewMoment() throws Exception {
		Activity home = home();
		String mine = publish(ann, "my first");
		View hint = home.findViewById(R.id.newMsgHintView);
		View tabDot = ((HomeActivity) home).lebaTab.findViewById(R.id.unchecked_msg_icon);
		api(URLConstant.CIRCLECOMMENT_URL, "friendCircleId", mine, "userId", ann, "fromUserId", bob, "toUserId", ann,
				"commentContent", "nice", "commentType", "0");
		waitFor(() -> tabDot.getVisibility() == View.VISIBLE);
		publish(bob, "hello from Bob");
		waitFor(() -> CircleNoticeDBManager.getManager().countNotice(new String[] { "800" }) == 1);
		assertEquals(View.VISIBLE, hint.getVisibility());
		Activity circle = openMoments(home);
		assertEquals(View.GONE, tabDot.getVisibility());
		// the new moment is the newest: the friends tab opens, the mine tab keeps its notice dot
		assertEquals(1, ((ViewPager) circle.findViewById(R.id.circle_view_pager)).getCurrentItem());
		assertEquals(View.VISIBLE, circle.findViewById(R.id.mine_notice).getVisibility());
		click(circle, R.id.circle_minerl);
		assertEquals(View.GONE, circle.findViewById(R.id.mine_notice).getVisibility());
	}

	@Test
	public void nearbyAndFriendsMomentsWithPraise() throws Exception {
		Activity home = home();
		String cat = register("13800000003", "Cat", "pw1234");
		publish(cat, "Cat nearby");
		String id = api(URLConstant.CIRCLEPUBLISH_URL, "userId", bob, "article", "Bob far away", "authType", "1").getString("code");
		Activity circle = openMoments(home);
		click(circle, R.id.circle_nearbyrl);
		View nearby = row(circle, R.id.circlenearby_ListView, "Cat nearby");
		assertEquals("1.4km", ((TextView) nearby.findViewById(R.id.circle_distance)).getText().toString());
		click(circle, R.id.circle_friendrl);
		View friends = row(circle, R.id.circlefriend_ListView, "Bob far away");
		assertTrue(friends.findViewById(R.id.praise_layout1).performClick());
		String bobs = api(URLConstant.GETOWNTOPICLIST_URL, "userId", bob).getJSONArray("dataList").getString(0);
		waitFor(() -> praiseCount(bobs) == 1);
		assertEquals("1", ((TextView) friends.findViewById(R.id.circle_praise)).getText().toString());
		assertTrue(friends.findViewById(R.id.artilelist_praiseImage).isSelected());
	}

	@Test
	public void publishMomentWithCameraPicture() throws Exception {
		Activity circle = openMoments(home());
		click(circle, R.id.TOP_RIGHT_IMAGEVIEW);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		// the camera app writes the picture where it was asked to
		Intent camera = shadowOf(app()).getNextStartedActivity();
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(circle).receiveResult(camera, Activity.RESULT_OK, null);
		Activity publish = followTo(CirclePublishActivity.class);
		click(publish, R.id.write_someTv);
		type(publish, R.id.publish_content, "a picture");
		click(publish, R.id.TOP_RIGHT_BUTTON);
		waitFor(publish::isFinishing);
		JSONObject moment = ownMoments(ann).getJSONObject(0);
		assertEquals("a picture", moment.getString("article"));
		String key = JSON.parseArray(moment.getString("images")).getString(0);
		waitFor(() -> server.store.files.containsKey(key) && server.store.files.containsKey(key + "_800"));
		assertEquals("{\"tw\":\"640\",\"th\":\"480\"}", moment.getString("size"));
		// back on the moments, the mine tab shows it
		resume(circle);
		assertEquals(2, ((ViewPager) circle.findViewById(R.id.circle_view_pager)).getCurrentItem());
		row(circle, R.id.circleListView, "a picture");
	}

	@Test
	public void publishTextOnlyMoment() throws Exception {
		Activity circle = openMoments(home());
		circle.findViewById(R.id.TOP_RIGHT_IMAGEVIEW).performLongClick();
		Activity write = followTo(CirclePublicOnlyWritActivity.class);
		type(write, R.id.publish_content, "just words");
		click(write, R.id.TOP_RIGHT_BUTTON);
		waitFor(write::isFinishing);
		assertEquals("just words", ownMoments(ann).getJSONObject(0).getString("article"));
	}

	/** the user's moments as the server lists them to the user, newest first */
	private JSONArray ownMoments(String userId) throws Exception {
		String ids = api(URLConstant.GETOWNTOPICLIST_URL, "userId", userId).getJSONArray("dataList").toJavaList(String.class)
				.stream().collect(java.util.stream.Collectors.joining(","));
		return api(URLConstant.CIRCLE_ARTICLENOCACHED, "objectIds", ids, "userId", userId).getJSONArray("dataList");
	}

	/** the moment's praise count on the server */
	private int praiseCount(String id) {
		try {
			return api(URLConstant.GETTOPICDETAIL_URL, "circleId", id, "userId", bob, "thisUserId", bob).getJSONObject("data")
					.getIntValue("praiseCount");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
