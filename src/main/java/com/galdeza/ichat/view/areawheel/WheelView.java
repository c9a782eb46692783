/*
 * A vertical wheel that rebuilds its rows from a WheelViewAdapter around currentItem whenever the
 * adapter, data, position, cyclic flag or row count changes. It takes every touch for itself,
 * turns vertical drag distance into steps of one 40 dp row, and reports drag start and end to the
 * registered listeners.
 */
package com.galdeza.ichat.view.areawheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galdeza.ichat.view.areawheel.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：竖排显示 visibleItems 行，当前项在正中并用两条线框出。上下拖动时每拖过一行的高度
 * 当前项前进或后退一项（cyclic 时首尾相接）；开始和结束拖动时通知 OnWheelScrollListener。
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final Paint linePaint = new Paint();
	/**
	 * The finger's last Y position, used to take the difference on each move event.
	 */
	private float lastY;
	/**
	 * Drag distance not yet turned into whole rows; it keeps the remainder between move events.
	 */
	private float dragged;
	/**
	 * Set on touch down, so that up and cancel report the finish only once.
	 */
	private boolean scrolling;

	/**
	 * Registered on the current adapter, so any data change rebuilds the rows.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// LinearLayout skips onDraw unless this is cleared, and the selection lines are drawn
		// there.
		setWillNotDraw(false);
		linePaint.setColor(Color.parseColor("#3399FF"));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Switching adapters always resets the selection to the first item.
		currentItem = 0;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Wraps into 0..count-1 for negative values too. For example, -1 with 8 items gives 7.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		currentItem = index;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		rebuild();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int rowHeight() {
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	/** 以当前项为中心重排各行。 */
	private void rebuild() {
		// All rows are recreated on each call; views are not reused, because a null convertView is
		// passed.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = itemsCount();
		int half = visibleItems / 2;
		for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
			// With visibleItems 5, currentItem 7 and 8 items, i runs from 5 to 9. If cyclic, 8 and
			// 9 wrap to 0 and 1; otherwise they become empty rows.
			int index = cyclic && count > 0 ? ((i % count) + count) % count : i;
			View row = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			row.setAlpha(i == currentItem ? 1f : 0.5f);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The lines sit at the top and bottom of row number visibleItems/2, which is the row
		// rebuild gives to currentItem. For example, 5 rows at density 2 give lines at 160 and 240
		// px.
		int center = (visibleItems / 2) * rowHeight();
		canvas.drawLine(0, center, getWidth(), center, linePaint);
		canvas.drawLine(0, center + rowHeight(), getWidth(), center + rowHeight(), linePaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting everything sends all touches to onTouchEvent, so the rows themselves never
		// receive them.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This keeps a scrolling parent from taking over the vertical drag once it starts.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			dragged = 0;
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragged += event.getY() - lastY;
			lastY = event.getY();
			// The int cast truncates toward zero, so an 80 px row and 170 px of drag give 2 steps
			// and keep 10 px; -170 gives -2 steps and keeps -10 px.
			int steps = (int) (dragged / rowHeight());
			if (steps != 0) {
				dragged -= steps * rowHeight();
				// Dragging down (positive steps) moves to earlier items. When not cyclic the
				// target is clamped to the ends, so a long drag stops at the first or last item.
				int target = currentItem - steps;
				int count = itemsCount();
				if (!cyclic) {
					target = Math.max(0, Math.min(count - 1, target));
				}
				setCurrentItem(target);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The flag makes sure each drag reports its finish only once.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
