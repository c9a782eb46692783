package com.galdeza.ichat.ui.trendcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.NearbyListViewAdapter;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.service.CycleLocateService;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Nearby people from the discovery tab: my location reported by the locate service, others by theirs, filtered by sex. */
public class NearbyUsersTest extends AppTest {

	@Test
	public void nearbyUsersFilteredBySex() throws Exception {
		String me = register("13800000011", "我", "secret1");
		String her = register("13800000012", "她", "secret2");
		String him = register("13800000013", "他", "secret3");
		seen(her, "0", 39.9100, 116.4000);
		seen(him, "1", 39.9200, 116.4000);
		Activity home = logIn(me, "secret1");
		// the nearby tab asks for its list half a second after the home screen opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// the system runs the locate service the home screen schedules; it reports the device's place
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9000);
		here.setLongitude(116.4000);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Robolectric.buildService(CycleLocateService.class).create().startCommand(0, 1);
		waitFor(() -> server.store.users.get(me).containsKey("locateTime"));
		pause();

		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tren");
		click(home, R.id.btn_trend_nearby);
		Activity nearby = followTo(NearbyUserListActivity.class);
		ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.userListView)).getRefreshableView();
		NearbyListViewAdapter users = (NearbyListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> users.getCount() == 2);
		assertEquals(her, users.getItem(0).getUserId());
		assertEquals(1.11, users.getItem(0).getDistance(), 0.01);

		pause();
		click(nearby, R.id.nearbyinfo_filterBtn);
		PopupWindow filter = shadowOf(app()).getLatestPopupWindow();
		filter.getContentView().findViewById(R.id.dialog_nearby_rb_gender_male).performClick();
		filter.getContentView().findViewById(R.id.dialog_nearby_btn_submit).performClick();
		waitFor(() -> users.getCount() == 1 && users.getItem(0).getUserId().equals(him));

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(him, followTo(UserDetailActivity.class).getIntent().getStringExtra("friendId"));
	}

	@Test
	public void nearbyTabFilteredByTime() throws Exception {
		String me = register("13800000014", "我", "secret1");
		String her = register("13800000015", "她", "secret2");
		String him = register("13800000016", "他", "secret3");
		seen(me, "1", 39.9000, 116.4000);
		seen(her, "0", 39.9100, 116.4000);
		seen(him, "1", 39.9200, 116.4000);
		server.store.users.get(him).put("locateTime", System.currentTimeMillis() - 2 * 3600000);
		server.store.users.get(me).remove("icon"); // the list shows users with a photo
		Activity home = logIn(me, "secret1");
		// the home screen opens on the nearby tab, whose list comes half a second later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.userListView)).getRefreshableView();
		NearbyListViewAdapter users = (NearbyListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> users.getCount() == 2);

		pause();
		click(home, R.id.btn_filter);
		PopupWindow filter = shadowOf(app()).getLatestPopupWindow();
		filter.getContentView().findViewById(R.id.dialog_nearby_fiftime).performClick();
		filter.getContentView().findViewById(R.id.dialog_nearby_btn_submit).performClick();
		waitFor(() -> users.getCount() == 1 && users.getItem(0).getUserId().equals(her));
	}

	/** A person's pace: the app posts to one address at most once a second. */
	private static void pause() throws InterruptedException {
		long until = System.currentTimeMillis() + 1100;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** Another user's last report, as that user's own app would have made it a few minutes ago. */
	private void seen(String userId, String sex, double lat, double lng) {
		JSONObject u = server.store.users.get(userId);
		u.put("sex", sex);
		u.put("icon", "icon_" + userId);
		u.put("latitude", String.valueOf(lat));
		u.put("longitude", String.valueOf(lng));
		u.put("locateTime", System.currentTimeMillis() - 5 * 60000);
	}
}
