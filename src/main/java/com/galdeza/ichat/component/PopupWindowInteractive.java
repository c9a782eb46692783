/*
 * Shows one shared popup beside an anchor view with two actions, and reports the chosen action
 * through IinteractiveBack. State lives in static fields, so at most one popup exists at a time.
 * showWindow closes any earlier popup before it builds a new one, and both dissWindow and the
 * dismiss listener clear the references.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galdeza.ichat.R;

public class PopupWindowInteractive {
	private static PopupWindow mPopupWindow;
	static View popupWindow;

	public interface IinteractiveBack {
		public void praiseBack();

		public void commentsBack();
	}

	public static void showWindow(final Activity mContext, final View childView,
			final IinteractiveBack back) {
		if (null != mPopupWindow) {
			dissWindow();
		}
		popupWindow = LayoutInflater.from(mContext).inflate(
				R.layout.popwindow_interactive, null);
		popupWindow.findViewById(R.id.rel_praise_pop).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each handler closes the popup before calling back, so the callback runs
						// with no popup open.
						dissWindow();
						back.praiseBack();
					}
				});

		popupWindow.findViewById(R.id.rel_comments_pop).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dissWindow();
						back.commentsBack();
					}
				});

		ScreenInfo info = new ScreenInfo(mContext);

		// Width is three sevenths of ScreenInfo's width in integer math, so for 1080 it is 1080 /
		// 7 = 154, times 3 = 462.
		mPopupWindow = new PopupWindow(popupWindow, info.getWidth() / 7 * 3,
				LayoutParams.WRAP_CONTENT);

		// The window is captured so its dismiss listener clears the statics only while they still
		// point at this window, not at one shown later.
		final PopupWindow window = mPopupWindow;
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mPopupWindow == window) {
					mPopupWindow = null;
					popupWindow = null;
				}
			}
		});

		mPopupWindow.setAnimationStyle(R.style.Animationnbull);
		// A background is set together with outside touch and focus so that taps outside the popup
		// or the back key can close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		// Show the popup to the left of the anchor view
		int xPos[] = new int[2];
		childView.getLocationOnScreen(xPos);
		// x is the anchor's left edge minus the popup width, so the popup's right edge meets the
		// anchor's left edge at the anchor's top.
		mPopupWindow.showAtLocation(childView, Gravity.NO_GRAVITY, xPos[0]
				- info.getWidth() / 7 * 3, xPos[1]);

	}

	public static void dissWindow() {

		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
}
