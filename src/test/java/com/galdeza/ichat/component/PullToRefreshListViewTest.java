/*
 * Checks PullToRefreshListView's refresh rules through its OnRefreshListener. The two counters
 * record how often each direction fires. The drag helper simulates a real finger, and the scroll
 * tests call onScrollStateChanged directly with the idle state. Pull-down fires once per refresh
 * and stays blocked until its completion call. Pull-up loading fires once per load, stops after
 * setHasMoreData(false), and is allowed again only after a pull-down refresh completes.
 */
package com.galdeza.ichat.component;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** A pull past the header refreshes once; scroll loading stops at "no more data" until a refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

	/**
	 * Instance fields, so JUnit's new test instance per method starts both counts at 0.
	 */
	private int down, up;

	private PullToRefreshListView newList() {
		PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
		// Each listener only counts calls; no refresh work runs, so the list stays in its
		// refreshing state until a completion call ends it.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				down++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				up++;
			}
		});
		return list;
	}

	private static void drag(PullToRefreshListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		// A press, ten equal MOVE steps, then a lift at the full distance. Each event's time is a
		// millisecond later, so the view sees a steady drag rather than a jump.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 10 + distance * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void pullDownRefreshesOnlyPastTheHeaderAndOnceUntilComplete() {
		PullToRefreshListView list = newList();
		// The header height in pixels is 60 dp times the display density; the drags below are
		// multiples of it.
		float header = 60 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		drag(list, header);  // half the header after friction: springs back
		assertEquals(0, down);
		// Three header heights, halved by friction, gives 1.5 headers of pull, which is past the
		// threshold, so one refresh fires.
		drag(list, header * 3);
		assertEquals(1, down);
		drag(list, header * 3);  // still refreshing
		assertEquals(1, down);
		// Only this completion call reopens pull-down; without it the next drag would leave down
		// at 1.
		list.onPullDownRefreshComplete();
		drag(list, header * 3);
		assertEquals(2, down);
	}

	@Test
	public void scrollLoadStopsWithoutMoreDataAndReopensOnRefresh() {
		PullToRefreshListView list = newList();
		list.setScrollLoadEnabled(true);
		// A SCROLL_STATE_IDLE with scroll loading enabled triggers one pull-up load.
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, up);
		// The first load never completed, so this idle must not start another.
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, up);
		list.onPullUpRefreshComplete();
		list.setHasMoreData(false);
		// With the load completed but no more data, idle still does not load.
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, up);
		// doPullRefreshing takes effect through the main looper, so the looper must be idled
		// before down is counted.
		list.doPullRefreshing(true, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, down);
		list.onPullDownRefreshComplete();
		// After the pull-down refresh completes, scroll loading is open again and up reaches 2.
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, up);
	}
}
