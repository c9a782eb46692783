/*
 * Records the down point; on each move it asks the parent not to intercept while the total drag is
 * more vertical than horizontal, and lets it intercept again otherwise.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 放在可左右滑动的页面（ViewPager）里的列表：竖向拖动时不让外层截走触摸，列表自己滚动。
 */
public class ScrollableListView extends ListView {

	private float downX, downY;

	public ScrollableListView(Context context) {
		super(context);
	}

	public ScrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(
						Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX));
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
