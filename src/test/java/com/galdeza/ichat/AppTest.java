package com.galdeza.ichat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.util.MD5Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * Shared test support: the stand-in server in-process on free ports with the app pointed at it,
 * users registered through its API, the app started from the manifest's launcher as a person
 * would, the screens it starts followed, the main looper run (with real time for the socket and
 * HTTP threads) until something holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;
	/** the screens started so far, the newest last */
	protected final List<Activity> screens = new ArrayList<Activity>();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start(0, 0);
		server.pointApp();
	}

	@After
	public void stopServer() throws Exception {
		// the app's socket and log-in state are static: the next test starts disconnected, logged out
		Class.forName("com.galdeza.ichat.app.CIMInterfaceAPI").getMethod("destroy").invoke(null);
		Class<?> app = Class.forName("com.galdeza.ichat.app.GaldezaApplication");
		app.getField("mLoginTime").setLong(null, 0);
		app.getField("isLogin").setBoolean(null, false);
		app.getField("isKickOff").setBoolean(null, false);
		((List<?>) app.getField("aliveActivitys").get(null)).clear();
		// the screens' shared caches (a publish flag, a picked range...) live as long as the process
		((java.util.Map<?, ?>) app.getField("cacheMap").get(null)).clear();
		((java.util.Map<?, ?>) app.getField("cacheBooleanMap").get(null)).clear();
		// the requester's last-post times: a post the test left unanswered would drop the next test's (1 s)
		java.lang.reflect.Field posted = HttpAPIRequester.class.getDeclaredField("mTime");
		posted.setAccessible(true);
		((java.util.Map<?, ?>) posted.get(null)).clear();
		((List<?>) Class.forName("com.galdeza.ichat.cim.client.android.CIMConnectorManager").getMethod("getCIMListeners").invoke(null)).clear();
		// a send the server had not answered yet leaves the static send queue busy
		Class<?> sendHandler = Class.forName("com.galdeza.ichat.cim.client.android.CIMMessageSendHandler");
		sendHandler.getField("IsSending").setBoolean(null, false);
		// the send queue keeps the context (the app) it was made with: the next test's app makes its own
		java.lang.reflect.Field queue = sendHandler.getDeclaredField("messageSendHandler");
		queue.setAccessible(true);
		queue.set(null, null);
		// so does the handler of received messages (it starts the screens a message asks for)
		java.lang.reflect.Field received = Class.forName("com.galdeza.ichat.cim.client.android.MessageReceivedHandler").getDeclaredField("handler");
		received.setAccessible(true);
		received.set(null, null);
		// EventBus's default instance is static too: the last test's screens would still get the next one's events
		ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a user through the API with the check code the server "sent"; returns its id (= account). */
	protected String register(String phone, String name, String password) throws Exception {
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("checkType", "0");
		form.put("phone", phone);
		HttpAPIRequester.httpPost(URLConstant.USER_CHECKCODE_URL, form);
		form.put("checkCode", server.store.checkCodes.get(phone));
		form.put("name", name);
		form.put("sex", "1");
		form.put("password", MD5Util.getMD5(password));
		String answer = HttpAPIRequester.httpPost(URLConstant.USER_REGISTER_URL, form);
		return JSON.parseObject(answer).getJSONObject("data").getString("keyId");
	}

	/** Starts the manifest's launcher activity. */
	protected Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app(), launcher.activityInfo.name);
		return start(main);
	}

	/** Starts the next activity that the app has started (as the system would), or returns null. */
	protected Activity follow() throws Exception {
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		screens.add(screen);
		idle();
		return screen;
	}

	/** The screen as the system brings it back after its process was killed: from its saved state, parcelled. */
	protected Activity restored(Activity screen) {
		Bundle saved = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		Bundle back = parcel.readBundle(screen.getClassLoader());
		parcel.recycle();
		screen.finish();
		Activity again = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(back).get();
		screens.add(again);
		idle();
		return again;
	}

	/** The newest screen that hasn't finished. */
	protected Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).isFinishing())
				return screens.get(i);
		}
		return null;
	}

	/** Hands a finished screen's result to the screen that started it for a result. */
	protected void returnResult(Activity finished, Activity requester) {
		shadowOf(requester).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** Follows started screens (running the looper meanwhile) until the top one is of the given type. */
	protected Activity followTo(final Class<? extends Activity> type) throws Exception {
		final Activity[] seen = new Activity[1];
		waitFor(() -> {
			try {
				Activity next = follow();
				if (next != null && type.isInstance(next))
					seen[0] = next;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return seen[0] != null;
		});
		return seen[0];
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		assertTrue("no clickable view " + id, v != null && v.performClick());
		idle();
	}

	/** Clicks the view under root that shows the text. */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		assertTrue("nothing shows " + text, v != null && v.performClick());
		idle();
	}

	/** The view under v that shows the text, or null. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first view of a type under v, or null. */
	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first view of a type under v that is on screen, or null. */
	protected static <T extends View> T shown(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown())
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = shown(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The text of the latest toast (the app's own toast view shows it in R.id.toaskMessage). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView own = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.toaskMessage);
		return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper with real time passing (30 s at most, as a loaded machine answers late) until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** Logs a registered user in from the launcher through the log-in screen; returns the screen it reaches. */
	protected Activity logIn(String account, String password) throws Exception {
		click(launch(), R.id.welcome_login);
		Activity login = follow();
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return followTo(Class.forName("com.galdeza.ichat.ui.HomeActivity").asSubclass(Activity.class));
	}
}
