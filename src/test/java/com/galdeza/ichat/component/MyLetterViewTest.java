/*
 * Drives MyLetterView with raw touch events and records what it reports through its listener and
 * what its overlay TextView shows. The view is laid out with exactly 10 pixels per letter, so each
 * touch y maps onto a row by whole tens. A move that stays within the same row must not report
 * again. The overlay stays visible with the current letter while the finger is down and hides on
 * lift.
 */
package com.galdeza.ichat.component;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The letter under the finger is reported once per change and shown in the overlay until lift. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyLetterViewTest {

	@Test
	public void reportsTheLetterUnderTheTouch() {
		MyLetterView view = new MyLetterView(RuntimeEnvironment.getApplication());
		// Ten pixels per entry of LETTERS: y=5 is row 0, y=15 and y=18 are both row 1, and y=265
		// is row 26.
		int height = MyLetterView.LETTERS.length * 10;
		view.layout(0, 0, 20, height);
		TextView overlay = new TextView(RuntimeEnvironment.getApplication());
		// The overlay has to be attached before any touch, because the assertions read the
		// overlay's visibility and text.
		view.setTextView(overlay);
		final List<String> letters = new ArrayList<String>();
		view.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp; only the action and the y position matter to the view
		// here.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));       // "↑"
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 15, 0));      // "A"
		// y=18 stays in the same row as y=15, so no second "A" appears in the recorded list.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 18, 0));      // still "A"
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 265, 0));     // "Z"
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Z", overlay.getText().toString());
		// A finger below the view's bottom edge still reports, and the test expects "#" for it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, height + 50, 0)); // below: "#"
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, height + 50, 0));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		// Four reports for six events: the repeat within "A" and the lift report nothing.
		assertEquals("[↑, A, Z, #]", letters.toString());
	}
}
