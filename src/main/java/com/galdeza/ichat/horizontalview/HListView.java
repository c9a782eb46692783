/*
 * Lays out one child view per adapter item in a horizontal LinearLayout inside a
 * HorizontalScrollView. layoutItems rebuilds the row, reusing existing children as convert views.
 * It runs when the adapter is set and whenever the registered observer hears of a change. Every
 * item gets a click listener that calls performItemClick with its position and id.
 */
package com.galdeza.ichat.horizontalview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：适配器的每一项从左到右排开，可以左右滚动；适配器数据变化时重排，点一项回调
 * OnItemClickListener。
 */
public class HListView extends AdapterView<ListAdapter> {

	private final HorizontalScrollView scrollView;
	private final LinearLayout itemsLayout;
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// Unregisters from the old adapter first so its later changes no longer rebuild this view.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		layoutItems();
	}

	private void layoutItems() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Child i is offered to getView for reuse; if a different view comes back, it replaces
			// child i.
			View old = i < itemsLayout.getChildCount() ? itemsLayout.getChildAt(i) : null;
			View item = adapter.getView(i, old, itemsLayout);
			if (item != old) {
				if (old != null) {
					itemsLayout.removeViewAt(i);
				}
				// A view can have only one parent, so it is detached from wherever it is before
				// being added.
				if (item.getParent() != null) {
					((android.view.ViewGroup) item.getParent()).removeView(item);
				}
				itemsLayout.addView(item, i);
			}
			final int position = i;
			final long id = adapter.getItemId(i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, id);
				}
			});
		}
		// Drops surplus children left from a longer earlier list: 5 children with count 3 removes
		// indices 3 and 4.
		while (itemsLayout.getChildCount() > count) {
			itemsLayout.removeViewAt(count);
		}
	}

	/** 滚动到第 position 项（超出时到最后一项）。 */
	@Override
	public void setSelection(final int position) {
		// Posted so child positions are read after the pending layout pass. Example with 4 items:
		// position 2 scrolls to child 2's left edge. Position 9 is clamped when picking the child,
		// but scrolls to the full row width.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				int count = itemsLayout.getChildCount();
				if (count == 0) {
					return;
				}
				View child = itemsLayout.getChildAt(Math.max(0, Math.min(position, count - 1)));
				scrollView.smoothScrollTo(position >= count ? itemsLayout.getWidth() : child.getLeft(), 0);
			}
		});
	}
}
