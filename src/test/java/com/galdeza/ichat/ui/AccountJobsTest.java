/*
 * Drives the account screens from the launcher using the AppTest helpers (launch, click, type,
 * follow, toast, waitFor). They run against the test server, whose store holds check codes by
 * phone, users and uploaded files. Registration asks for a code, reads it back from the store,
 * picks and crops an avatar, and fails once with a wrong code before succeeding. Log-in is
 * rejected for empty fields and a wrong password, then succeeds after the throttle. A reset uses a
 * fresh code and ends on Home.
 */
package com.galdeza.ichat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, reset a forgotten password, each from the launcher. */
public class AccountJobsTest extends AppTest {

	@Test
	public void aNewUserRegistersWithACroppedAvatarAndIsLoggedIn() throws Exception {
		click(launch(), R.id.welcome_register);
		Activity reg = follow();
		// the buttons show words and the avatar its placeholder
		assertEquals("注册", ((TextView) reg.findViewById(R.id.btn_reg)).getText().toString());
		assertEquals(reg.getString(R.string.reg_ask_captcha), ((TextView) reg.findViewById(R.id.btn_ask_captcha)).getText().toString());
		assertNotNull(((ImageView) reg.findViewById(R.id.icon)).getDrawable());
		type(reg, R.id.reg_et_phone, "13800000009");
		click(reg, R.id.btn_ask_captcha);
		// The server keeps the code it sent, so the test can read it back here instead of
		// receiving an SMS.
		waitFor(() -> server.store.checkCodes.containsKey("13800000009"));
		// the avatar: from the album, through the crop screen
		click(reg, R.id.icon);
		// The avatar tap opens a chooser dialog; this picks the album entry by its visible text.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
		File picture = new File(app().getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The album tap started a picker; this takes its intent so the reply can be delivered
		// against it.
		Intent pick = shadowOf(app()).getNextStartedActivity();
		// Delivers RESULT_OK with the file URI of the 300 by 200 PNG, as if the picker had
		// returned that picture.
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity crop = follow();
		assertTrue(crop instanceof TailoringActivity);
		click(crop, R.id.tailoring_ok);
		// Hands the crop screen's result back to the registration screen.
		returnResult(crop, reg);
		type(reg, R.id.reg_et_nick_name, "newbie");
		type(reg, R.id.reg_et_password, "secret12");
		// Types a code that is certain to be wrong: if the stored code is "000000" it types
		// "111111", otherwise "000000".
		type(reg, R.id.reg_et_check_code, "000000".equals(server.store.checkCodes.get("13800000009")) ? "111111" : "000000");
		click(reg, R.id.btn_reg);
		// The wrong code must produce the error toast, and registration stays on this screen.
		waitFor(() -> "校验码错误".equals(toast()));
		type(reg, R.id.reg_et_check_code, server.store.checkCodes.get("13800000009"));
		click(reg, R.id.btn_reg);
		assertTrue(followTo(HomeActivity.class) instanceof HomeActivity);
		// The stored user's icon value is a key into the server's files map, so a non-null entry
		// proves the avatar was uploaded.
		String icon = server.store.user("13800000009").getString("icon");
		assertNotNull(server.store.files.get(icon));
		// The server keeps the MD5 of the password, not the typed text.
		assertEquals(MD5Util.getMD5("secret12"), server.store.user("13800000009").getString("password"));
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPasswordsThenReachesHome() throws Exception {
		// register() returns the id that the log-in form takes as the account.
		String id = register("13800000001", "alice", "alice123");
		click(launch(), R.id.welcome_login);
		Activity login = follow();
		// Clicking with both fields empty must show the empty-account tip without contacting the
		// server.
		click(login, R.id.login);
		assertEquals(login.getString(R.string.tip_account_empty), toast());
		type(login, R.id.account, id);
		type(login, R.id.password, "wrong123");
		click(login, R.id.login);
		waitFor(() -> "登陆账号不存在或密码错误".equals(toast()));
		// A failed log-in leaves the log-in screen open.
		assertTrue(!login.isFinishing());
		// a person retries a moment later (log-ins are throttled to one a second)
		long later = System.currentTimeMillis() + 1100;
		waitFor(() -> System.currentTimeMillis() > later);
		type(login, R.id.password, "alice123");
		click(login, R.id.login);
		assertTrue(followTo(HomeActivity.class) instanceof HomeActivity);
		// the phone keeps the password only in the form that the log-in sends
		assertEquals(MD5Util.getMD5("alice123"), PreferencesUtils.getValueFromSPMap(app(), "user_pwd"));
		assertEquals(MD5Util.getMD5("alice123"), UserDBManager.getManager().getCurrentUser().getPassword());
		// and a user written to a log shows neither form
		String logged = UserDBManager.getManager().getCurrentUser().toString();
		assertTrue(!logged.contains("alice123") && !logged.contains(MD5Util.getMD5("alice123")));
	}

	@Test
	public void aForgottenPasswordIsResetAndTheUserLoggedIn() throws Exception {
		register("13800000002", "bob", "bob12345");
		click(launch(), R.id.welcome_login);
		Activity login = follow();
		click(login, R.id.tv_reset_password);
		Activity reset = follow();
		type(reset, R.id.reg_et_phone, "13800000002");
		click(reset, R.id.btn_ask_captcha);
		waitFor(() -> server.store.checkCodes.containsKey("13800000002"));
		type(reset, R.id.reg_et_password, "newpass1");
		type(reset, R.id.reg_et_check_code, server.store.checkCodes.get("13800000002"));
		click(reset, R.id.btn_submit);
		// The reset screen finishing is the sign that the reset succeeded. Its result is then
		// passed to the log-in screen, which goes on to Home.
		waitFor(() -> reset.isFinishing());
		returnResult(reset, login);
		assertTrue(followTo(HomeActivity.class) instanceof HomeActivity);
		// The new password is stored on the server as its MD5.
		assertEquals(MD5Util.getMD5("newpass1"), server.store.user("13800000002").getString("password"));
	}
}
