package com.ixvitor.swip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List whose rows (built by SwipAdapter: a left view and a right view side by side) slide left
 * under a finger to show the right view; a row stays open when slid past half of its right view,
 * and closes when another row is touched.
 */
public class SwipListView extends ListView {

	private final int touchSlop;
	private float downX, downY;
	private ViewGroup touchedRow, openRow;
	private int startScroll;
	private boolean swiping;

	public SwipListView(Context context) {
		this(context, null);
	}

	public SwipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The left view fills the list's width, so the right view starts just off the edge. */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width > 0 && child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 2) {
			View left = ((ViewGroup) child).getChildAt(0);
			ViewGroup.LayoutParams lp = left.getLayoutParams();
			if (lp != null && lp.width != width) {
				lp.width = width;
				left.setLayoutParams(lp);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchedRow = row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 2 ? (ViewGroup) row : null;
			if (openRow != null && openRow != touchedRow) {
				openRow.scrollTo(0, 0);
				openRow = null;
			}
			startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchedRow != null && !swiping) {
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping || touchedRow == null) {
			return super.onTouchEvent(ev);
		}
		int max = touchedRow.getChildAt(1).getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int x = (int) (startScroll + downX - ev.getX());
			touchedRow.scrollTo(Math.max(0, Math.min(max, x)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean open = touchedRow.getScrollX() > max / 2;
			touchedRow.scrollTo(open ? max : 0, 0);
			openRow = open ? touchedRow : null;
			swiping = false;
			return true;
		default:
			return true;
		}
	}
}
