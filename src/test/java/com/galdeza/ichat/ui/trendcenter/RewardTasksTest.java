/*
 * Walks each reward task reachable from the discovery tab's task hub, driving the task screens
 * through the UI and reading the user's jcoin balance straight from server.store. openTask must
 * run first in a test: it logs in, opens the hub and keeps it in hub. reopen then reuses the hub
 * to return to a row after the previous task screen is finished. Several tests loop over rows and
 * check that the balance grows by the same step each time. dialog() reads the text of the dialog
 * that is showing, so waits can poll it.
 */
package com.galdeza.ichat.ui.trendcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.FirstRechargeActivity;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.refreshgridview.PullToRefreshGridView;
import com.galdeza.ichat.ui.more.newwallet.NewWalletActivity;
import com.galdeza.ichat.ui.contact.task.BindQQTaskActivity;
import com.galdeza.ichat.ui.contact.task.BindWbTaskActivity;
import com.galdeza.ichat.ui.contact.task.BindWxTaskActivity;
import com.galdeza.ichat.ui.contact.task.DayTaskBaseActivity;
import com.galdeza.ichat.ui.contact.task.G_DayTaskFragment;
import com.galdeza.ichat.ui.contact.task.IntroductionTaskActivity;
import com.galdeza.ichat.ui.contact.task.PerfectTaskActivity;
import com.galdeza.ichat.ui.contact.task.S_DayTaskFragment;
import com.galdeza.ichat.ui.contact.task.ShareTaskActivity;
import com.galdeza.ichat.ui.contact.task.TaskVideoActivity;
import com.galdeza.ichat.ui.contact.task.VideoShareTaskActivity;
import com.galdeza.ichat.ui.more.MyProfileEditActivity;
import com.galdeza.ichat.ui.video.ShareActivity;
import com.galdeza.ichat.ui.video.VideoDetailActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import server.VideoArea;

/** The reward tasks from the discovery tab's hub, each row's screen against the stand-in; rewards land in the jcoin purse. */
public class RewardTasksTest extends AppTest {
	/**
	 * Registered before each test, so each test starts from a newly registered user with no reward
	 * yet.
	 */
	private String me;
	/**
	 * The task hub set by openTask; reopen reads it, so calling reopen before openTask fails on
	 * null.
	 */
	private Activity hub;

	@Before
	public void registerMe() throws Exception {
		me = register("13800000051", "任务达人", "secret1");
	}

	@After
	public void signOut() {
		// Clears each account that the bind test sets through the static factory, so no account
		// stays bound into a later test.
		for (SHARE_MEDIA p : new SHARE_MEDIA[] { SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA })
			UMServiceFactory.setAccount(p, null, null, null);
	}

	/** Registers and logs in "me", opens the hub from the discovery tab and returns its row's task screen. */
	private Activity openTask(int row, Class<? extends Activity> type) throws Exception {
		Activity home = logIn(me, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tren");
		click(home, R.id.btn_trend_reward_task);
		hub = followTo(RewardTaskActivity.class);
		return reopen(row, type);
	}

	/** Taps the hub's row once the task list made it clickable; returns the screen it opens. */
	private Activity reopen(int row, Class<? extends Activity> type) throws Exception {
		// Waiting for a click listener matters: the row is clicked only once the hub's task list
		// has given it one.
		View r = hub.findViewById(row);
		waitFor(r::hasOnClickListeners);
		click(hub, row);
		return followTo(type);
	}

	private double jcoin() {
		// Reads the balance from the server's row. fastjson's getDoubleValue gives 0 when the key
		// is absent, so a user who was never rewarded reads 0.0.
		return server.store.users.get(me).getDoubleValue("jcoin");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog was shown or the latest one is no longer showing, which lets
		// waits poll until the expected text appears. A dialog that is showing must contain the
		// dialogText view.
		return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), R.id.dialogText);
	}

	private static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		// Registers the package with the shadow package manager, so the app finds it installed.
		shadowOf(app().getPackageManager()).installPackage(p);
	}

	@Test
	public void dailyGoldGiftCountedFromGiftsSent() throws Exception {
		// A gift sent by me today. The gold task page should then show a count of 1 and offer the
		// claim, while the silver page stays unfinished.
		JSONObject g = new JSONObject();
		g.put("fromUserId", me);
		g.put("toUserId", "x");
		g.put("jcoin", 10);
		g.put("time", System.currentTimeMillis());
		server.store.gifts.add(g);
		Activity day = openTask(R.id.btn_dail_tasks, DayTaskBaseActivity.class);
		View gold = null, silver = null;
		for (Fragment f : ((FragmentActivity) day).getSupportFragmentManager().getFragments()) {
			gold = f instanceof G_DayTaskFragment ? f.getView() : gold;
			silver = f instanceof S_DayTaskFragment ? f.getView() : silver;
		}
		// The final copies exist because the lambdas below need effectively final variables.
		final View goldPage = gold, silverPage = silver;
		waitFor(() -> "领取".equals(text(goldPage, R.id.btn_getbtn)) && "任务未完成".equals(text(silverPage, R.id.btn_getbtn)));
		assertEquals("1", text(gold, R.id.tv_tip_r));
		gold.findViewById(R.id.btn_getbtn).performClick();
		waitFor(() -> "已领取".equals(text(goldPage, R.id.btn_getbtn)));
		// Claiming the gold task adds 1.0 to a balance that started at 0.
		assertEquals(1.0, jcoin(), 0);
	}

	@Test
	public void beginnerQuizRefusesWrongAnswer() throws Exception {
		Activity first = openTask(R.id.btn_entry_task, IntroductionTaskActivity.class);
		// Waits for the first screen to load its tasks before it is recreated, so the restore
		// happens after the data was fetched once.
		waitFor(() -> ((ViewPager) first.findViewById(R.id.task_viewpager)).getAdapter() != null);
		// brought back after its process was killed, it asks for the tasks again
		Activity quiz = restored(first);
		ViewPager pager = (ViewPager) quiz.findViewById(R.id.task_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		ListView questions = (ListView) page.findViewById(R.id.problem_list);
		View q0 = questions.getAdapter().getView(0, null, questions), q1 = questions.getAdapter().getView(1, null, questions);
		q0.findViewById(R.id.radioBtn_B).performClick();
		q1.findViewById(R.id.radioBtn_A).performClick();
		click(quiz, R.id.post_task_btn);
		// Answering B for question 0 and A for question 1 is refused, and switching question 0 to
		// A then passes, so the answers this test expects are A and A.
		assertEquals("回答错误,请重新作答", dialog());
		q0.findViewById(R.id.radioBtn_A).performClick();
		page.findViewById(R.id.post_task_btn).performClick();
		waitFor(() -> "任务已完成".equals(text(page, R.id.post_task_btn)));
		// The quiz pays 5 jcoin.
		assertEquals(5.0, jcoin(), 0);
	}

	@Test
	public void sharesToWeChatQQAndWeibo() throws Exception {
		for (String app : new String[] { "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo" })
			install(app);
		// Each pair holds the row on the hub and the share button inside the task screen.
		int[][] rows = { { R.id.btn_wechat_share, R.id.tv_share_task1 }, { R.id.btn_qq_share, R.id.tv_share_task3 },
				{ R.id.btn_weibo_share, R.id.tv_share_task0 } };
		for (int i = 0; i < rows.length; i++) {
			// Only the first pass goes through openTask; the later passes reuse the hub through
			// reopen.
			Activity share = i == 0 ? openTask(rows[i][0], ShareTaskActivity.class) : reopen(rows[i][0], ShareTaskActivity.class);
			click(share, rows[i][1]);
			waitFor(() -> "分享成功,奖励已经发放!".equals(dialog()));
			ShadowDialog.getLatestDialog().dismiss();
			share.finish();
			// Each share pays 5, so the balance reads 5, 10 and 15 after the three passes.
			assertEquals(5.0 * (i + 1), jcoin(), 0);
		}
	}

	@Test
	public void videoShareThenReward() throws Exception {
		String other = register("13800000052", "拍客", "secret2");
		// Sets the video area's review delay to 0 ms.
		VideoArea.of(server).reviewMillis = 0;
		// Stores the two files that the video JSON below names as img and sight, before the
		// publish request refers to them.
		server.store.files.put("clip.mp4", new byte[] { 0, 0, 0, 12, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm' });
		server.store.files.put("clip", new byte[] { 1 });
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("userId", other);
		form.put("article", "clip");
		form.put("longitude", "116.40");
		form.put("latitude", "39.90");
		form.put("video", "{\"img\":\"clip\",\"sight\":\"clip.mp4\",\"w\":480,\"h\":480,\"t\":1000}");
		HttpAPIRequester.httpPost(URLConstant.VIDEOPUBLISH, form);
		// Places the device 0.01 degrees from the video's position in both latitude and longitude.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.41);
		here.setLatitude(39.91);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		install("com.tencent.mm");

		// Takes the existing handler before it is replaced, so the wrapper can pass each request
		// on and only then set the flag.
		final StandInServer.Endpoint order = server.endpoint("systemTask_videoShareOrder");
		final java.util.concurrent.atomic.AtomicBoolean ordered = new java.util.concurrent.atomic.AtomicBoolean();
		server.http("systemTask_videoShareOrder", request -> {
			StandInServer.Reply r = order.handle(request);
			ordered.set(true);
			return r;
		});
		Activity task = openTask(R.id.btn_video_share, VideoShareTaskActivity.class);
		// Before any share, the task shows as unfinished.
		waitFor(() -> "任务未完成".equals(text(task, R.id.tv_action_receive)));
		click(task, R.id.tv_action_2share);
		Activity videos = followTo(TaskVideoActivity.class);
		ViewPager panes = (ViewPager) videos.findViewById(R.id.vp_video_content);
		AdapterView<?> grid = (AdapterView<?>) ((PullToRefreshGridView) ((FragmentPagerAdapter) panes.getAdapter()).getItem(0)
				.getView().findViewById(R.id.gv_content)).getRefreshableView();
		waitFor(() -> grid.getChildCount() > 0);
		// Opens the first video in the grid of the first pane.
		grid.getChildAt(0).performClick();
		Activity detail = followTo(VideoDetailActivity.class);
		click(detail, R.id.detail_share_layout);
		Activity share = followTo(ShareActivity.class);
		click(share, R.id.lin_share2wx);
		returnResult(share, detail);
		waitFor(ordered::get); // the share order reached the server before the task is reopened

		task.finish();
		// The old task screen is finished and a new one is opened from the hub, so the task state
		// is read again now that the order is recorded.
		Activity again = reopen(R.id.btn_video_share, VideoShareTaskActivity.class);
		waitFor(() -> "立即领取".equals(text(again, R.id.tv_action_receive)));
		click(again, R.id.tv_action_receive);
		waitFor(() -> "已领取奖励".equals(text(again, R.id.tv_action_receive)));
		// The video share pays 10.
		assertEquals(10.0, jcoin(), 0);
	}

	@Test
	public void completeProfileThenReward() throws Exception {
		Activity task = openTask(R.id.btn_perfect_information, PerfectTaskActivity.class);
		waitFor(() -> "马上去完善吧".equals(text(task, R.id.btn_bindtask)));
		// The task screen lists six profile items, the same count as the six fields written below.
		assertEquals(6, ((ViewGroup) task.findViewById(R.id.personaldata_layout)).getChildCount());
		click(task, R.id.btn_bindtask);
		// The edit screen is closed without saving anything; the fields are written straight to
		// the row instead.
		followTo(MyProfileEditActivity.class).finish();
		// what the profile screens save, on the user's row
		JSONObject row = server.store.users.get(me);
		for (String f : new String[] { "icon", "birthday", "motto", "hobby", "job", "userImageList" })
			row.put(f, "x");
		task.finish();
		Activity again = reopen(R.id.btn_perfect_information, PerfectTaskActivity.class);
		waitFor(() -> "领取奖励".equals(text(again, R.id.btn_bindtask)));
		click(again, R.id.btn_bindtask);
		waitFor(() -> "任务完成,奖励已经发放!".equals(dialog()));
		// Completing the profile pays 20.
		assertEquals(20.0, jcoin(), 0);
	}

	@Test
	public void bindQQWeChatWeiboThenRewards() throws Exception {
		UMServiceFactory.setAccount(SHARE_MEDIA.QQ, "qq-1", "QQ名", "qq-token");
		UMServiceFactory.setAccount(SHARE_MEDIA.WEIXIN, "wx-1", "微信名", "wx-token");
		UMServiceFactory.setAccount(SHARE_MEDIA.SINA, "wb-1", "微博名", "wb-token");
		// The token given to the WEIXIN account maps here to an openid and a nickname. The final
		// assertion expects that openid to end up as the user's wxOpenId.
		JSONObject wx = new JSONObject();
		wx.put("openid", "wx-1");
		wx.put("nickname", "微信名");
		server.store.wxAccounts.put("wx-token", wx);
		Object[][] tasks = { { R.id.btn_binding_qq, BindQQTaskActivity.class, "绑定腾讯QQ" },
				{ R.id.btn_binding_wechat, BindWxTaskActivity.class, "绑定微信" },
				{ R.id.btn_binding_weibo, BindWbTaskActivity.class, "绑定微博" } };
		// Each pass moves the button from the bind label to the claim label and then to the
		// claimed label. Each bind pays 10, so the balance reads 10, 20 and 30.
		for (int i = 0; i < tasks.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) tasks[i][1];
			Activity bind = i == 0 ? openTask((Integer) tasks[i][0], type) : reopen((Integer) tasks[i][0], type);
			final String label = (String) tasks[i][2];
			waitFor(() -> label.equals(text(bind, R.id.btn_bindtask)));
			click(bind, R.id.btn_bindtask);
			waitFor(() -> "领取奖励".equals(text(bind, R.id.btn_bindtask)));
			click(bind, R.id.btn_bindtask);
			waitFor(() -> "奖励已领取".equals(text(bind, R.id.btn_bindtask)));
			bind.finish();
			assertEquals(10.0 * (i + 1), jcoin(), 0);
		}
		assertEquals("wx-1", server.store.users.get(me).getString("wxOpenId"));
	}

	@Test
	public void firstRechargeRewardWaitsForAPaidTopUp() throws Exception {
		Activity task = openTask(R.id.btn_first_recharge, FirstRechargeActivity.class);
		waitFor(() -> "马上充值".equals(text(task, R.id.btn_firstrecharge)));
		click(task, R.id.btn_firstrecharge);
		// The wallet screen is closed without any payment.
		followTo(NewWalletActivity.class).finish();
		// no top-up was paid: the reward stays out of reach
		task.finish();
		Activity again = reopen(R.id.btn_first_recharge, FirstRechargeActivity.class);
		waitFor(() -> "马上充值".equals(text(again, R.id.btn_firstrecharge)));
		// With no paid top-up, the button keeps its first label and no jcoin is paid.
		assertEquals(0.0, jcoin(), 0);
	}
}
