/*
 * Drives the app under Robolectric from the launcher through the more tab's screens and checks
 * each job against the in-memory server's store or the views. The jobs covered are profile viewing
 * and editing, photo and voice signature, social binding, account, phone and password changes, the
 * QR code, invitations, charm level, help pages, settings and the payment password. Each test
 * obtains a logged-in home screen from more(), clicks through screens with the helpers it
 * inherits, then waits for the result. Values put into row() before a screen opens are what the
 * app later loads, so setup order matters. The Microphone shadow makes a stopped recording leave a
 * file behind.
 */
package com.galdeza.ichat.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.VoiceSignatureActivity;
import android.content.Context;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.RadioButton;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.more.payword.ChangePayStatusActivity;
import com.galdeza.ichat.ui.more.payword.ChangePayWordActivity;
import com.galdeza.ichat.ui.more.payword.FindPayWordActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.util.PreferenceUtils;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import com.galdeza.ichat.TencentAdamin;
import com.galdeza.ichat.WBActivity;
import com.galdeza.ichat.WXActivity;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.util.MD5Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import android.webkit.WebView;
import android.widget.ImageView;
import java.util.HashMap;
import static org.junit.Assert.assertNull;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.ui.TailoringActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import server.ContactsArea;

/**
 * The profile, account and settings jobs, each from the launcher through the more tab.
 */
@Config(shadows = ProfileJobsTest.Microphone.class)
public class ProfileJobsTest extends AppTest {
	/**
	 * Id of the registered user, shared by more() and row() within one test. It stays null until a
	 * test or more() registers someone, so a test that must change the user's row before logging
	 * in registers first and more() reuses that id.
	 */
	private String me;

	/** The device's microphone: the recording it stops is a small file where the app asked for one. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Lets the shadow's own stop run first, then writes a few bytes to the output path the app
		 * set. This way the app finds a real, non-empty recording to upload. Any I/O failure is
		 * rethrown unchecked so the test stops at once.
		 */
		@Override
		@Implementation
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A new user logged in from the launcher, on the more tab. */
	private Activity more() throws Exception {
		// Registers only once per test, so a second call to more() logs the same user in again
		// instead of creating another account.
		if (me == null)
			me = register("13800000001", "Alice", "secret1");
		// Logs in on every call, so each call returns a fresh home screen; the tab switch below
		// needs an idle looper to take effect.
		Activity home = logIn(me, "secret1");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		idle();
		return home;
	}

	/**
	 * Returns the server's live JSON object for the user rather than a copy made here. Puts change
	 * what the app will receive, and reads show what the app has saved.
	 */
	private JSONObject row() {
		return server.store.users.get(me);
	}

	/**
	 * Asserts that the latest dialog exists and is still showing, then hands back its decor view
	 * so the search helpers can look through the whole dialog.
	 */
	private static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d != null && d.isShowing());
		return d.getWindow().getDecorView();
	}

	/** Picks the n-th row of the list in the dialog on top. */
	private static void pick(int n) {
		ListView list = find(dialog(), ListView.class);
		// Builds the row view from the adapter for position n and passes n as both position and
		// id. The idle afterwards lets the dialog's click handler run before the next step.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Whether a toast has shown the text (the app's toasts show it in their own view). */
	private static boolean toasted(String text) {
		// Looks inside each shown toast's own view for the text. Toasts without a view are skipped
		// rather than matched by their message.
		for (Toast t : shadowOf(app()).getShownToasts()) {
			if (t.getView() != null && find(t.getView(), text) != null)
				return true;
		}
		return false;
	}

	private static void touch(View v, int action) {
		// Sends one event at point (1,1) with equal down and event times. Down and up are separate
		// calls, so a test can advance the clock between them.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void myProfileShowsWhatTheServerKeeps() throws Exception {
		Activity home = more();
		// Set after login but before the profile opens, so the motto comes from the server's
		// answer; the wait below covers that answer arriving asynchronously.
		row().put("motto", "hello there");
		click(home, R.id.btn_my_profile);
		final Activity profile = followTo(MyProfileActivity.class);
		waitFor(() -> "hello there".equals(text(profile, R.id.tv_profile_motto)));
		assertEquals(me, text(profile, R.id.account));
		assertEquals("13800000001", text(profile, R.id.tv_profile_phone));
	}

	@Test
	public void editProfilePhotoAndVoiceSignatureStayAfterARestart() throws Exception {
		Activity home = more();
		row().put("motto", "on the server");
		click(home, R.id.btn_my_profile);
		Activity profile = followTo(MyProfileActivity.class);
		click(profile, R.id.TOP_RIGHT_BUTTON);
		final MyProfileEditActivity edit = (MyProfileEditActivity) followTo(MyProfileEditActivity.class);
		// the editor fills its fields again when the server's profile comes: a name typed before is lost
		waitFor(() -> "on the server".equals(text(edit, R.id.et_profile_motto)));

		type(edit, R.id.et_profile_nickname, "Alicia");
		click(edit, R.id.layout_profile_job);
		// Takes the first job in the list dialog.
		pick(0);
		click(edit, R.id.layout_profile_hobby);
		// Two hobbies, rows 0 and 2, ticked in one multi-choice dialog and then confirmed. The
		// saved hobby therefore splits into two parts on "/".
		pick(0);
		pick(2);
		clickText(dialog(), "确定");
		click(edit, R.id.layout_profile_area);
		// Confirms the area dialog with whatever it preselects. The assertion checks that the
		// button had a click listener, since performClick returns true only then.
		assertTrue(dialog().findViewById(R.id.dialogSelectedAreaConfirmBtn).performClick());
		// born thirty years ago tomorrow: 29 years old until then
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -30);
		born.add(Calendar.DAY_OF_MONTH, 1);
		click(edit, R.id.layout_profile_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based like the month DatePickerDialog expects, so the values pass
		// straight through.
		date.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// a photo from the album, cropped
		File picture = new File(Constant.CACHE_DIR, "album.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		android.widget.GridView photos = edit.findViewById(R.id.gv_photo);
		// Clicks the grid's last cell, which opens the photo source dialog; the view argument may
		// be null because only the position is used here.
		photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
		clickText(dialog(), "相册");
		Intent pickIntent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		// Answers the captured pick request as if the album returned the file, which moves the
		// editor on to the crop screen.
		shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();
		Activity crop = followTo(TailoringActivity.class);
		click(crop, R.id.tailoring_ok);
		returnResult(crop, edit);
		// Waits until the server holds exactly one image for the user, then checks that its
		// thumbnail file was uploaded too.
		waitFor(() -> row().getJSONArray("userImageList") != null && row().getJSONArray("userImageList").size() == 1);
		String thumb = row().getJSONArray("userImageList").getJSONObject(0).getString("thumbIcon");
		waitFor(() -> server.store.files.containsKey(thumb));

		// a voice signature, recorded for three seconds
		click(edit, R.id.et_profile_voice);
		final Activity voice = followTo(VoiceSignatureActivity.class);
		touch(voice.findViewById(R.id.btn_voice_record), MotionEvent.ACTION_DOWN);
		// Advances the main looper's clock by three seconds while the button is held. The recorded
		// length is therefore about 3 without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(voice.findViewById(R.id.btn_voice_record), MotionEvent.ACTION_UP);
		click(voice, R.id.TOP_RIGHT_BUTTON);
		waitFor(voice::isFinishing);
		JSONObject signature = JSON.parseObject(row().getString("voiceMotto"));
		// The length is parsed as a float and truncated, so a value of 3.0 or 3.4 both give 3.
		assertEquals(3, (int) Float.parseFloat(signature.getString("length")));
		assertNotNull(server.store.files.get(signature.getString("filePath")));

		// The avatar is read before saving so the check after the save can compare against it.
		String icon = row().getString("icon");
		click(edit, R.id.TOP_RIGHT_BUTTON);
		// The save is asynchronous; the name reaching the server marks its end before the other
		// fields are read.
		waitFor(() -> "Alicia".equals(row().getString("name")));
		// the album photo stays an album photo: the save does not make it the avatar
		assertEquals(icon, row().getString("icon"));
		assertTrue(row().getString("job").length() > 0);
		assertEquals(2, row().getString("hobby").split("/").length);
		assertNotNull(row().getString("cityId"));
		assertEquals("29", row().getString("age"));

		// after a restart the profile shows what was saved
		screens.clear();
		final Activity again = followTo(launchToHome());
		((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		idle();
		assertEquals("Alicia", text(again, R.id.tv_my_nickname));
		click(again, R.id.btn_my_profile);
		click(followTo(MyProfileActivity.class), R.id.TOP_RIGHT_BUTTON);
		final Activity edited = followTo(MyProfileEditActivity.class);
		// the editor shows the phone's copy at once and the server's profile once it has loaded
		waitFor(() -> "3″".equals(text(edited, R.id.et_profile_voice))
				&& row().getString("hobby").equals(text(edited, R.id.tv_profile_hobby)));
	}

	/** From the profile editor: opens a binding screen and presses its button; returns the editor's row text. */
	private String bindFrom(MyProfileEditActivity edit, int row, Class<? extends Activity> screen, int shows) throws Exception {
		// The same row and button bind when nothing is bound and unbind when it is, as the second
		// QQ call below shows. The result is returned to the editor before its row text is read.
		click(edit, row);
		Activity bind = followTo(screen);
		click(bind, R.id.btn_bindtask);
		waitFor(bind::isFinishing);
		returnResult(bind, edit);
		return text(edit, shows);
	}

	@Test
	public void bindAndUnbindQqWeChatAndWeibo() throws Exception {
		Activity home = more();
		click(home, R.id.btn_my_profile);
		click(followTo(MyProfileActivity.class), R.id.TOP_RIGHT_BUTTON);
		MyProfileEditActivity edit = (MyProfileEditActivity) followTo(MyProfileEditActivity.class);
		// Preset accounts for each platform's login. The WeChat name given here is not the one
		// expected; the bound name comes from the server's WeChat record keyed by the token.
		UMServiceFactory.setAccount(SHARE_MEDIA.QQ, "qq-1", "QQ Alice", "qq-token");
		UMServiceFactory.setAccount(SHARE_MEDIA.WEIXIN, "wx-1", "ignored", "wx-token");
		UMServiceFactory.setAccount(SHARE_MEDIA.SINA, "wb-1", "Weibo Alice", "wb-token");
		JSONObject wx = new JSONObject();
		wx.put("openid", "wx-1");
		wx.put("nickname", "WeChat Alice");
		server.store.wxAccounts.put("wx-token", wx);
		// The finally block clears all three preset accounts even when an assertion fails, so
		// later tests start with none.
		try {
			assertEquals("QQ Alice", bindFrom(edit, R.id.layout_profile_qq, TencentAdamin.class, R.id.tv_profile_qq));
			assertEquals("WeChat Alice", bindFrom(edit, R.id.layout_profile_wx, WXActivity.class, R.id.tv_profile_wx));
			assertEquals("Weibo Alice", bindFrom(edit, R.id.layout_profile_wb, WBActivity.class, R.id.tv_profile_wb));
			assertEquals("qq-1", row().getString("qqOpenId"));
			assertEquals("wx-1", row().getString("wxOpenId"));
			// A second pass through the QQ screen unbinds it. The editor row then reads 未绑定 and
			// the server row loses its tencent value.
			assertEquals("未绑定", bindFrom(edit, R.id.layout_profile_qq, TencentAdamin.class, R.id.tv_profile_qq));
			assertNull(row().getString("tencent"));
			// an unbound Weibo is gone from the phone's copy of the user too
			assertEquals("未绑定", bindFrom(edit, R.id.layout_profile_wb, WBActivity.class, R.id.tv_profile_wb));
			assertNull(UserDBManager.getManager().getCurrentUser().getSina());
		} finally {
			UMServiceFactory.setAccount(SHARE_MEDIA.QQ, null, null, null);
			UMServiceFactory.setAccount(SHARE_MEDIA.WEIXIN, null, null, null);
			UMServiceFactory.setAccount(SHARE_MEDIA.SINA, null, null, null);
		}
	}

	@Test
	public void changeAccountOncePhoneAndPassword() throws Exception {
		Activity home = more();
		click(home, R.id.btn_my_profile);
		click(followTo(MyProfileActivity.class), R.id.TOP_RIGHT_BUTTON);
		Activity edit = followTo(MyProfileEditActivity.class);

		// The first account change goes through; after it the editor refuses a second one with a
		// toast and starts no screen.
		click(edit, R.id.layout_profile_account);
		Activity account = followTo(ModifyAccountActivity.class);
		type(account, R.id.et_new_account, "alice_2024");
		click(account, R.id.btn_modify_account_submit);
		waitFor(account::isFinishing);
		assertEquals("alice_2024", row().getString("account"));
		// Calls onResume directly so the editor reloads the user and shows the new account, since
		// the account screen's finish does not resume it here.
		ReflectionHelpers.callInstanceMethod(edit, "onResume");
		waitFor(() -> "alice_2024".equals(text(edit, R.id.account)));
		click(edit, R.id.layout_profile_account);
		assertTrue(toasted("您已修改过账号,无法再修改啦"));
		assertNull(shadowOf(app()).getNextStartedActivity());

		click(edit, R.id.layout_profile_phone);
		Activity phone = followTo(ModifyPhoneNumberActivity.class);
		type(phone, R.id.et_new_phone, "13900000002");
		click(phone, R.id.btn_ask_captcha);
		// The code is read from the server's store once the request reaches it, then typed back as
		// a user would.
		waitFor(() -> server.store.checkCodes.containsKey("13900000002"));
		type(phone, R.id.et_captcha, server.store.checkCodes.get("13900000002"));
		click(phone, R.id.btn_modify_phone_submit);
		// the account change has already toasted the same words
		waitFor(() -> "13900000002".equals(row().getString("phone")));

		click(home, R.id.btn_setting);
		click(followTo(SettingActivity.class), R.id.btn_setting_changepwd);
		Activity password = followTo(ModifyPasswordActivity.class);
		// A wrong old password first, to see the refusal toast, then the right one on the same
		// screen. The server keeps the MD5 of the new password.
		type(password, R.id.oldPassword, "wrong1");
		type(password, R.id.newPassword, "secret2");
		click(password, R.id.btn_modifypwd_submit);
		waitFor(() -> toasted("旧密码错误!"));
		type(password, R.id.oldPassword, "secret1");
		click(password, R.id.btn_modifypwd_submit);
		waitFor(password::isFinishing);
		assertEquals(MD5Util.getMD5("secret2"), row().getString("password"));
	}

	@Test
	public void qrCodeAndInvitations() throws Exception {
		String carol = register("13800000003", "Carol", "secret3");
		Activity home = more();
		click(home, R.id.btn_my_qrcode);
		Activity qr = followTo(MyQrCodeActivity.class);
		// A non-null drawable shows that a code image was produced for the user.
		assertNotNull(((ImageView) qr.findViewById(R.id.iv_my_qrcode)).getDrawable());

		click(home, R.id.btn_invite);
		final Activity invite = followTo(MyInviteCodeActivity.class);
		// all its answers in: the requester drops a second post to a URL whose answer is pending (1 s)
		waitFor(() -> "推荐人".equals(text(invite, R.id.TOP_RIGHT_BUTTON)) && "0".equals(text(invite, R.id.directfriend_num)));
		click(invite, R.id.TOP_RIGHT_BUTTON);
		Activity referrer = followTo(InviteActivity.class);
		type(referrer, R.id.et_invite, "13800000003");
		click(referrer, R.id.btn_invite_submit);
		waitFor(referrer::isFinishing);
		assertEquals(carol, row().getString("refereesId"));

		// Dave is recorded as referred by the user directly in the store, so the invite screen
		// should count one direct friend.
		server.store.users.get(register("13800000004", "Dave", "secret4")).put("refereesId", me);
		Thread.sleep(1100); // the requester takes one post to an address a second
		click(home, R.id.btn_invite);
		final Activity again = followTo(MyInviteCodeActivity.class);
		// Now the screen shows one direct friend, and its top-right button shows the referrer's
		// name instead of the button's default label.
		waitFor(() -> "1".equals(text(again, R.id.directfriend_num)) && "Carol".equals(text(again, R.id.TOP_RIGHT_BUTTON)));
	}

	@Test
	public void charmLevelFromMyProfile() throws Exception {
		Activity home = more();
		// A charm of 50 with a single fee entry. The screen should show level LV2, the value 50
		// and one detail row.
		row().put("charm", 50);
		JSONObject fees = new JSONObject();
		fees.put("礼物", 50);
		row().put("charmFees", fees);
		click(home, R.id.btn_my_profile);
		Activity profile = followTo(MyProfileActivity.class);
		click(profile, R.id.lin_userdetail_charmlv);
		final Activity charm = followTo(MyCharmLevelActivity.class);
		waitFor(() -> "LV2".equals(text(charm, R.id.tv_charmlv_lv)));
		assertEquals("50", text(charm, R.id.tv_charmlv_charmvalue));
		assertEquals(1, ((ListView) charm.findViewById(R.id.lv_charmlv_detail)).getAdapter().getCount());
	}

	@Test
	public void feedbackQuestionsAndAssistantPages() throws Exception {
		// Registered before more() so the row can be marked as a boss first; more() then reuses
		// this id.
		me = register("13800000001", "Alice", "secret1");
		row().put("isBoss", 1);
		Activity home = more();
		click(home, R.id.btn_feedback);
		Activity feedback = followTo(FeedbackActivity.class);
		assertEquals("意见反馈", text(feedback, R.id.TITLE_TEXT));
		String page = shadowOf((WebView) feedback.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(server.getUrl() + "/Feedback.html", page);
		// Posts to the loaded URL directly to check that the server's page behind it holds a form.
		assertTrue(HttpAPIRequester.httpPost(page, new HashMap<String, Object>()).contains("<form"));

		click(home, R.id.btn_common_problem);
		Activity questions = followTo(CommonQuestionActitvity.class);
		page = shadowOf((WebView) questions.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(HttpAPIRequester.httpPost(page, new HashMap<String, Object>()).contains("常见问题"));

		// The boss assistant row is shown because the row was marked as a boss before login.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_boss_assistant).getVisibility());
		click(home, R.id.btn_boss_assistant);
		Activity boss = followTo(ImBossActivity.class);
		page = shadowOf((WebView) boss.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(HttpAPIRequester.httpPost(page, new HashMap<String, Object>()).contains("老总助理"));
	}

	@Test
	public void settingsSoundStealthBlackListFlowAboutAndClearing() throws Exception {
		// Bob is registered and made a friend so his message to the user is accepted and stored.
		String bob = register("13800000005", "Bob", "secret5");
		me = register("13800000001", "Alice", "secret1");
		ContactsArea.befriend(server, me, bob);
		Activity home = more();
		click(home, R.id.btn_setting);
		Activity settings = followTo(SettingActivity.class);

		click(settings, R.id.btn_setting_sound);
		Activity sound = followTo(SoundConfigActivity.class);
		((CheckBox) sound.findViewById(R.id.shockSwitch)).setChecked(false);
		MsgBody hi = new MsgBody();
		hi.setKey("7");
		hi.setType("0");
		hi.setConTy("0");
		hi.setMsg("hi");
		hi.setSen(bob);
		hi.setRec(me);
		hi.setMsgid("m1");
		hi.setDate(String.valueOf(System.currentTimeMillis()));
		// Pushed from the server to the user; the wait ends once the app has stored message m1
		// locally.
		server.push(me, hi);
		waitFor(() -> MessageDBManager.getManager().queryMessageById("m1") != null);
		assertNull(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		click(settings, R.id.btn_stealth);
		final Activity stealth = followTo(StealthModeActivity.class);
		// The wait covers the screen loading the current setting from the server before another
		// option is chosen.
		waitFor(() -> ((RadioButton) stealth.findViewById(R.id.radio1)).isChecked());
		click(stealth, R.id.LinearLayout3);
		click(stealth, R.id.TOP_RIGHT_BUTTON);
		waitFor(stealth::isFinishing);
		assertEquals("3", row().getString("locationVisibility"));

		// The blacklist is put in the store before the screen opens, so its list loads one entry,
		// Bob.
		server.store.blacklists.put(me, new HashSet<String>(Arrays.asList(bob)));
		click(settings, R.id.rel_item_blacklist);
		final Activity black = followTo(SettingBlackListActivity.class);
		final ListView blacks = black.findViewById(R.id.list_friends_blacklist);
		waitFor(() -> blacks.getAdapter().getCount() == 1);
		assertNotNull(find(blacks.getAdapter().getView(0, null, blacks), "Bob"));

		click(settings, R.id.rel_item_flow_control);
		click(followTo(FlowControlActivity.class), R.id.layout_flow_control_wifi);
		// Tapping the Wi-Fi row stores the preference flag directly, with no server call to wait
		// for.
		assertTrue(PreferenceUtils.getPrefBoolean(app(), "flow_control_only_wifi", false));

		click(settings, R.id.btn_setting_about);
		click(followTo(AboutActivity.class), R.id.btn_about_update);
		waitFor(() -> toasted("当前已经是最新版本啦!"));

		// Confirming the clear dialog toasts success and deletes locally stored messages, so m1 is
		// gone.
		click(settings, R.id.btn_clear);
		clickText(dialog(), "确定");
		assertTrue(toasted("清理成功"));
		assertNull(MessageDBManager.getManager().queryMessageById("m1"));
	}

	@Test
	public void paymentPasswordSetChangeSwitchAndFind() throws Exception {
		Activity home = more();
		click(home, R.id.btn_setting);
		click(followTo(SettingActivity.class), R.id.btn_privacy);
		Activity privacy = followTo(PrivacySettingActivity.class);

		click(privacy, R.id.btn_set_payword);
		Activity set = followTo(SetPayWordActivity.class);
		click(set, R.id.btn_ask_captcha);
		// the screen takes a code only once it has the server's answer (the button counts down)
		waitFor(() -> server.store.checkCodes.containsKey("13800000001") && !set.findViewById(R.id.btn_ask_captcha).isEnabled());
		type(set, R.id.et_payword, "123456");
		type(set, R.id.et_check_code, server.store.checkCodes.get("13800000001"));
		click(set, R.id.btn_submit);
		waitFor(set::isFinishing);
		assertEquals("1", row().getString("payPwdEnable"));

		click(privacy, R.id.btn_change_payword);
		Activity change = followTo(ChangePayWordActivity.class);
		// A wrong old payment password must toast the error and leave the screen open; the retry
		// with the right one finishes it.
		type(change, R.id.oldPassword, "654321");
		type(change, R.id.newPassword, "111111");
		click(change, R.id.btn_submit);
		waitFor(() -> toasted("旧支付密码错误"));
		type(change, R.id.oldPassword, "123456");
		click(change, R.id.btn_submit);
		waitFor(change::isFinishing);

		click(privacy, R.id.btn_set_payword_status);
		Activity status = followTo(ChangePayStatusActivity.class);
		type(status, R.id.et_payword, "111111");
		((RadioButton) status.findViewById(R.id.rb_pay_status_off)).setChecked(true);
		click(status, R.id.btn_submit);
		waitFor(status::isFinishing);
		assertEquals("0", row().getString("payPwdEnable"));

		click(privacy, R.id.btn_find_payword);
		Activity find = followTo(FindPayWordActivity.class);
		// Old codes are cleared so the wait below sees the code sent for this request, not the one
		// from setting the password.
		server.store.checkCodes.clear();
		click(find, R.id.btn_ask_captcha);
		waitFor(() -> server.store.checkCodes.containsKey("13800000001") && !find.findViewById(R.id.btn_ask_captcha).isEnabled());
		type(find, R.id.et_payword, "222222");
		type(find, R.id.et_check_code, server.store.checkCodes.get("13800000001"));
		click(find, R.id.btn_submit);
		waitFor(find::isFinishing);
		// The server keeps the MD5 of the new payment password, keyed by the user's id.
		assertEquals(MD5Util.getMD5("222222"), server.store.payPasswords.get(me));
	}

	private Class<? extends Activity> launchToHome() throws Exception {
		// Starts the launcher, then loads the home screen class by name; asSubclass throws if that
		// class is not an Activity.
		launch();
		return Class.forName("com.galdeza.ichat.ui.HomeActivity").asSubclass(Activity.class);
	}
}
