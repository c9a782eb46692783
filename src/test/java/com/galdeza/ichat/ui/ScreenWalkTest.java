package com.galdeza.ichat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.RealTabHost;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.service.LoginRewardDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a phone of 360 by 740 dp, the ways in from the launcher, walked by touch: every
 * control and text a screen shows has a size, lies on the screen and, if it takes clicks, gets the
 * touch at its centre.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class ScreenWalkTest extends AppTest {

	@Test
	public void theWaysInShowEveryControlWhereATouchReachesIt() throws Exception {
		String id = register("13800000001", "alice", "alice123");
		Activity welcome = launch();
		check(welcome.getWindow().getDecorView());
		tap(welcome.findViewById(R.id.welcome_register));
		check(opened().getWindow().getDecorView());
		tap(welcome.findViewById(R.id.welcome_login));
		Activity login = opened();
		check(login.getWindow().getDecorView());
		tap(login.findViewById(R.id.tv_reset_password));
		check(opened().getWindow().getDecorView());
		type(login, R.id.account, id);
		type(login, R.id.password, "alice123");
		tap(login.findViewById(R.id.login));
		final Activity home = followTo(HomeActivity.class);
		waitFor(() -> home.findViewById(R.id.home_splansh).getVisibility() == View.GONE);
		// the day's sign-in reward comes up once the server has answered
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginRewardDialog);
		closeDialogs();
		TabHost host = (TabHost) home.findViewById(android.R.id.tabhost);
		TabWidget tabs = host.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			tap(tabs.getChildTabViewAt(i));
			assertEquals(i, host.getCurrentTab());
			closeDialogs();
			check(home.getWindow().getDecorView());
		}
		// the nearby tab: its filter, its videos and the camera
		tap(tabs.getChildTabViewAt(0));
		tap(home.findViewById(R.id.btn_filter));
		View filter = null;
		for (View w : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"))
			filter = w.findViewById(R.id.dialog_nearby_btn_submit) != null ? w : filter;
		assertNotNull("the filter did not open", filter);
		check(filter);
		tap(filter.findViewById(R.id.dialog_nearby_btn_cancel));
		tap(home.findViewById(R.id.btn_video));
		check(home.getWindow().getDecorView());
		tap(home.findViewById(R.id.btn_camera));
		check(opened().getWindow().getDecorView());
	}

	/** The screen the last tap opened. */
	private Activity opened() throws Exception {
		Activity next = follow();
		assertNotNull("the tap opened no screen", next);
		return next;
	}

	/** Checks the dialogs that come up over a screen (the day's reward, first-use guides) and closes each as a person would. */
	private static void closeDialogs() {
		Dialog d;
		while ((d = ShadowDialog.getLatestDialog()) != null && d.isShowing()) {
			View window = d.getWindow().getDecorView();
			check(window);
			View cancel = find(window, "取消");
			tap(cancel != null ? cancel : window);
		}
	}

	/** A finger's tap at the centre of the view, through its window. */
	private static void tap(View v) {
		assertTrue("nothing to tap", v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** Every shown control and text under the window's root: a size, on the screen, reached by a touch. */
	private static void check(View root) {
		idle();
		check(root, root);
	}

	private static void check(View root, View v) {
		if (v.getVisibility() != View.VISIBLE || v instanceof PullToRefreshBase.LoadingLayout || v instanceof WebView)
			return;
		boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
		boolean control = v.isClickable() && v.hasOnClickListeners();
		if (text || control) {
			String name = name(v);
			if (v.getWidth() == 0 || v.getHeight() == 0)
				fail(name + " is 0 px");
			Rect shown = new Rect();
			if (!v.getGlobalVisibleRect(shown) && !scrolled(v))
				fail(name + " is off the screen");
			if (control && !shows(v))
				fail(name + " shows no word and no image");
			if (control && !shown.isEmpty()) {
				View got = hit(root, shown.centerX(), shown.centerY());
				if (got != v && !within(v, got) && !within(got, v))
					fail(name + " is covered by " + (got == null ? "nothing that takes a touch" : name(got)));
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			check(root, ((ViewGroup) v).getChildAt(i));
	}

	/** Whether the view or one inside it shows a text, an image or a background. */
	private static boolean shows(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v.getBackground() != null || v instanceof TextView && ((TextView) v).getText().length() > 0
				|| v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i)))
				return true;
		return false;
	}

	/** Whether a scroll view, list or pager above the view brings it in when scrolled. */
	private static boolean scrolled(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView || p instanceof ViewPager)
				return true;
		return false;
	}

	/** The view that takes a touch at the point, as ViewGroup hands it on: the topmost child first. */
	private static View hit(View v, int x, int y) {
		Rect r = new Rect();
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(x, y))
			return null;
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View got = hit(((ViewGroup) v).getChildAt(i), x, y);
			if (got != null)
				return got;
		}
		return v.isClickable() || v.isLongClickable() ? v : null;
	}

	private static boolean within(View ancestor, View v) {
		for (Object p = v == null ? null : v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p == ancestor)
				return true;
		return false;
	}

	private static String name(View v) {
		String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		return v.getClass().getSimpleName() + " " + id + text + " in " + v.getContext().getClass().getSimpleName();
	}
}
