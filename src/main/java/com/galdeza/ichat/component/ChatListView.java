/*
 * Chat history list that asks its listener for older messages when the user drags down while the
 * list is already scrolled to the top. A loading header row appears during the request and stays
 * until previousComplete; the loading flag blocks further requests in the meantime.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 聊天记录列表：已在最顶端时继续下拉，顶部出现 "正在加载" 并回调 OnPreviouListener.onPreviou
 * 加载更早的消息；调用方加载完调用 previousComplete 收起。
 */
public class ChatListView extends ListView {

	private OnPreviouListener onPreviouListener;
	private final LinearLayout header;
	/**
	 * True from the moment a pull fires until previousComplete, so one long drag or repeated drags
	 * trigger only a single onPreviou.
	 */
	private boolean loading = false;
	/**
	 * Y position of the current gesture's ACTION_DOWN, or -1 when no gesture is being tracked.
	 */
	private float downY = -1;

	public ChatListView(Context context) {
		this(context, null);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		header.setPadding(pad, pad, pad, pad);
		header.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView hint = new TextView(context);
		hint.setText("正在加载...");
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		hint.setTextColor(Color.parseColor("#999999"));
		header.addView(hint);
		header.setVisibility(View.GONE);
		// The header is shown and hidden inside a wrapper row rather than as the list's header
		// itself, so hiding it lets the wrapper shrink instead of leaving a blank header row.
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The wrapper is added as a non-selectable header at list position 0, so adapter rows
		// begin at position 1.
		addHeaderView(wrapper, null, false);
	}

	public void setOnPreviouListener(OnPreviouListener listener) {
		this.onPreviouListener = listener;
	}

	/** 更早的消息已加载完。 */
	public void previousComplete() {
		loading = false;
		header.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top. Otherwise the first row, which is the header
		// wrapper, must be fully visible below the top padding.
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A request fires only once the finger has moved further down than the touch slop.
			// With a slop of 16 px, going from a down at y=100 to y=117 (17 px) triggers it.
			// Upward moves give a negative difference and never fire.
			if (downY >= 0 && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && isAtTop()
					&& !loading && onPreviouListener != null) {
				loading = true;
				header.setVisibility(View.VISIBLE);
				onPreviouListener.onPreviou();
			}
			break;
		default:
			// Every action other than DOWN and MOVE, including UP and CANCEL, stops tracking, so
			// moves that come without a recorded down are ignored.
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnPreviouListener {
		void onPreviou();
	}

	public interface OnMessageDeleteListenter {
		void onDelete(int position);
	}
}
