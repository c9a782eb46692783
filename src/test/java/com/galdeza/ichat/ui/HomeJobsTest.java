/*
 * Registers and logs in one fixed user through home(), then checks what Home does against the test
 * server. Its store holds users, live socket sessions, files, the release record and adverts.
 * settled() waits until the user's socket is online and exactly two profile-changed broadcasts
 * have been sent. Other tests cover a second log-in over a MINA connector using the app's CIM
 * codec, both log-out paths, losing and regaining the network, a required or optional upgrade, and
 * the ad and location services. Robolectric holds the started activities, services, dialogs and
 * broadcasts that the tests inspect.
 */
package com.galdeza.ichat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.cim.nio.filter.ClientMessageDecoder;
import com.galdeza.ichat.cim.nio.filter.ClientMessageEncoder;
import com.galdeza.ichat.db.AdvertDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.service.AdService;
import com.galdeza.ichat.service.CycleLocateService;
import com.galdeza.ichat.service.LoginRewardDialog;
import com.galdeza.ichat.ui.chat.ConversationFragment;
import com.galdeza.ichat.ui.contact.ContactFragment;
import com.galdeza.ichat.ui.more.MoreCenterFragment;
import com.galdeza.ichat.ui.more.SettingActivity;
import com.galdeza.ichat.ui.trendcenter.NearbyFragment;
import com.galdeza.ichat.ui.trendcenter.TrendCenterFragment;
import com.galdeza.ichat.util.MD5Util;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** What Home does after a log-in from the launcher. */
public class HomeJobsTest extends AppTest {

	/**
	 * Assumes logIn() ends on Home; the cast fails if it lands on any other screen.
	 */
	private HomeActivity home() throws Exception {
		return (HomeActivity) logIn(register("13800000001", "alice", "alice123"), "alice123");
	}

	/**
	 * Home after its log-in: on the socket, and the user's details saved (a broadcast tells), both
	 * those Home asks for and those the contact sync asks for.
	 */
	private void settled(String id) throws InterruptedException {
		// Both conditions must hold at once, and the broadcast count must be exactly 2, so a third
		// profile broadcast keeps the wait going.
		waitFor(() -> server.store.online.containsKey(id) && shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.galdeza.cim.USER_PROFILE_CHANGED".equals(i.getAction())).count() == 2);
	}

	@Test
	public void homeShowsItsFiveTabsAndSyncsAfterLogIn() throws Exception {
		HomeActivity home = home();
		// the log-in reply came while the log-in screen was up: Home opens showing the connection up
		assertEquals(View.GONE, home.findViewById(R.id.connectionPanel).getVisibility());
		List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
		Class<?>[] types = { NearbyFragment.class, ConversationFragment.class, ContactFragment.class,
				TrendCenterFragment.class, MoreCenterFragment.class };
		for (Class<?> tab : types)
			assertTrue(tab.getSimpleName(), fragments.stream().anyMatch(tab::isInstance));
		Fragment nearby = fragments.stream().filter(f -> f instanceof NearbyFragment).findFirst().get();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("conversation");
		tabs.setCurrentTabByTag("nearby");
		tabs.setCurrentTabByTag("contacts");
		// After moving through nearby and on to contacts, the nearby fragment must no longer count
		// as visible to the user.
		assertFalse(nearby.getUserVisibleHint());
		// the sync: the sign-in days and the upgrade check came back from the stand-in
		waitFor(() -> home.getSharedPreferences("UpdateTime", Context.MODE_PRIVATE).contains("updateTime"));
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginRewardDialog));
	}

	@Test
	public void theDailySignInPaysOnceADay() throws Exception {
		home();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginRewardDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.getloginreward_btn).performClick();
		waitFor(() -> "签到成功".equals(toast()));
		JSONObject alice = server.store.user("13800000001");
		// After one sign-in the user's integral on the server is 10.
		assertEquals(10, alice.getIntValue("integral"));
		HashMap<String, Object> again = new HashMap<String, Object>();
		again.put("userId", alice.getString("keyId"));
		// A second sign-in for the same keyId, posted straight to the server with httpPost, must
		// come back with code "27" rather than be paid again.
		assertEquals("27", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.EVERYDAYTASKORDER_SIGN, again)).getString("code"));
	}

	@Test
	public void aSecondLogInElsewhereSendsTheFirstBackToWelcome() throws Exception {
		home();
		// A separate MINA client using the app's encoder and decoder. IoHandlerAdapter ignores
		// whatever the server sends back.
		NioSocketConnector other = new NioSocketConnector();
		other.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientMessageEncoder(), new ClientMessageDecoder()));
		other.setHandler(new IoHandlerAdapter());
		MsgBody login = new MsgBody();
		// Key "0" with the account and the MD5 password forms the same log-in message the app
		// sends, so the server sees a second log-in for this user.
		login.setKey("0");
		login.put("account", "13800000001");
		login.put("password", MD5Util.getMD5("alice123"));
		// awaitUninterruptibly blocks until the connection is made, so getSession() returns an
		// open session to write to.
		other.connect(new InetSocketAddress("127.0.0.1", server.getCimPort())).awaitUninterruptibly().getSession().write(login);
		// The server's reaction to the second log-in must send the app back to Welcome with a
		// notice dialog showing.
		Activity welcome = followTo(WelcomeActivity.class);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertNotNull(find(notice.getWindow().getDecorView(), "您的账号已在其他设备登录，请重新登录"));
		assertNotNull(welcome.findViewById(R.id.welcome_login));
		// Releases the extra connector's resources so they do not outlive the test.
		other.dispose();
	}

	@Test
	public void loggingOutFromHomesMenuReturnsToWelcomeAndAsksForLogInNextTime() throws Exception {
		HomeActivity home = home();
		String id = server.store.user("13800000001").getString("keyId");
		// Waits for the socket and both profile saves before logging out, so the log-in's
		// background work has finished first.
		settled(id);
		// The menu key opens Home's dialog, which holds the exit entry clicked next.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出程序");
		followTo(WelcomeActivity.class);
		// Logging out must also close the user's socket on the server side.
		waitFor(() -> !server.store.online.containsKey(id));
		Activity next = launch();
		assertTrue(next instanceof WelcomeActivity);
		// A fresh launch stays on Welcome and does not finish itself, so no automatic log-in
		// happens.
		assertTrue(!next.isFinishing());
	}

	@Test
	public void loggingOutFromSettingsReturnsToWelcomeAndAsksForLogInNextTime() throws Exception {
		HomeActivity home = home();
		String id = server.store.user("13800000001").getString("keyId");
		settled(id);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		click(home, R.id.btn_setting);
		click(followTo(SettingActivity.class), R.id.logoutButton);
		followTo(WelcomeActivity.class);
		waitFor(() -> !server.store.online.containsKey(id));
		assertFalse(launch().isFinishing());
	}

	@Test
	public void losingAndRegainingTheNetworkShowsItAndReconnects() throws Exception {
		HomeActivity home = home();
		String id = server.store.user("13800000001").getString("keyId");
		waitFor(() -> server.store.online.containsKey(id));
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		server.store.online.get(id).closeNow();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the network comes back after the app has seen its socket close, and a second after the
		// last log-in (log-ins are throttled to one a second)
		waitFor(() -> !CIMConnectorManager.isUserAuth() && System.currentTimeMillis() - GaldezaApplication.mLoginTime > 1000
				&& home.findViewById(R.id.conversation_neterror_icon).isShown());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> server.store.online.containsKey(id));
		// Once reconnected, both the error icon and the connection panel are hidden again.
		waitFor(() -> home.findViewById(R.id.conversation_neterror_icon).getVisibility() == View.GONE
				&& home.findViewById(R.id.connectionPanel).getVisibility() == View.GONE);
	}

	@Test
	public void aRequiredUpgradeDownloadsFromItsOnlyButton() throws Exception {
		// Three bytes served as app.apk, which the release URL reaches under /oss/.
		server.store.files.put("app.apk", new byte[] { 1, 2, 3 });
		// needUpdate "1" makes the upgrade required. The test relies on versionCode 99 being newer
		// than the app's.
		server.store.release = JSON.parseObject("{\"versionCode\":99,\"versionName\":\"9.9\",\"needUpdate\":\"1\",\"url\":\"" + server.getUrl() + "/oss/app.apk\"}");
		home();
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> find(d.getWindow().getDecorView(), "发现新版本") != null));
		Dialog upgrade = ShadowDialog.getShownDialogs().stream().filter(d -> find(d.getWindow().getDecorView(), "发现新版本") != null).findFirst().get();
		// The left button is hidden, so the upgrade dialog offers no way to decline.
		assertEquals(View.GONE, upgrade.findViewById(R.id.dialogLeftBtn).getVisibility());
		TextView only = (TextView) upgrade.findViewById(R.id.dialogRightBtn);
		assertEquals("马上更新", only.getText().toString());
		only.performClick();
		// the whole package comes down and goes to the installer
		Intent[] install = new Intent[1];
		// Takes started activities one by one and keeps the first ACTION_VIEW intent; any others
		// are dropped while waiting.
		waitFor(() -> {
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction()))
				install[0] = next;
			return install[0] != null;
		});
		// The downloaded file handed to the installer has length 3, the same as the served byte
		// array.
		assertEquals(3, new File(install[0].getData().getPath()).length());
	}

	@Test
	public void upgradeAdsLocationAndContactMatchingRunOnce() throws Exception {
		JSONObject ad = new JSONObject();
		ad.put("adPic", "ad1.png");
		ad.put("adLocation", 1);
		server.store.adverts.add(ad);
		// Without needUpdate the release is offered, not required.
		server.store.release = JSON.parseObject("{\"versionCode\":99,\"versionName\":\"9.9\",\"url\":\"" + server.getUrl() + "/oss/app.apk\"}");
		HomeActivity home = home();
		// the upgrade check offers the newer version
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> find(d.getWindow().getDecorView(), "新版本:9.9") != null));
		// first log-in on this phone: the offer to match phone contacts reads the (empty) phone book
		Dialog offer = ShadowDialog.getShownDialogs().stream().filter(d -> find(d.getWindow().getDecorView(), "是否自动匹配手机通讯录?") != null).findFirst().get();
		offer.findViewById(R.id.dialogRightBtn).performClick();
		assertEquals("通讯录为空", toast());
		// ads: AdService 20 s after Home
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		Intent ads = shadowOf(app()).getNextStartedService();
		// Robolectric records started services without running them, so this skips other intents
		// until AdService's appears. The next line then runs AdService by hand with that intent.
		while (ads != null && !AdService.class.getName().equals(ads.getComponent().getClassName()))
			ads = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(AdService.class, ads).create().startCommand(0, 1);
		// The one advert in the server store must end up in the local advert table.
		waitFor(() -> AdvertDBManager.getManager().queryList().size() == 1);
		// the location report every 5 minutes: key 4 keeps it on the user
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.06);
		// Gives the location manager a GPS fix before CycleLocateService is created and started
		// once.
		shadowOf((android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Robolectric.buildService(CycleLocateService.class).create().startCommand(0, 1);
		// The report is seen as a latitude stored on the user on the server.
		waitFor(() -> server.store.user("13800000001").getString("latitude") != null);
	}
}
