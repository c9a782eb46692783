/*
 * Lets rows of a ListView be dragged. A long press marks a row as dragged and fades it. Move
 * events shift that row's view by the finger's vertical offset from the down point. Lifting the
 * finger resets the view and reports the start and end positions to the DropListener. While no
 * drag is active, touches go to normal ListView handling.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可拖动排序的列表：长按一行后拖动，松手时把起止位置交给 DropListener。
 */
public class DragSortListView extends ListView {

	private DropListener dropListener;
	/**
	 * INVALID_POSITION means no drag is in progress.
	 */
	private int dragFrom = INVALID_POSITION;
	private View dragView;
	private float downY;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragFrom = position;
				dragView = view;
				dragView.setAlpha(0.6f);
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Recorded on every down, because the long press that starts a drag follows this same
			// down event. For example, a down at y=100 and then a move to y=160 shifts the row by
			// 60.
			downY = ev.getY();
		}
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationY(ev.getY() - downY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = dragFrom;
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			dragView.setTranslationY(0);
			dragView.setAlpha(1f);
			dragFrom = INVALID_POSITION;
			dragView = null;
			// The ListView still tracks its own gesture, so a synthetic cancel clears its pressed
			// state and pending click.
			MotionEvent cancel = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL,
					ev.getX(), ev.getY(), 0);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// Only a real release over a different row reports a move. A cancel, a release outside
			// any row or a release over the start row does nothing.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from
					&& dropListener != null) {
				dropListener.drop(from, to);
			}
			return true;
		default:
			return true;
		}
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
