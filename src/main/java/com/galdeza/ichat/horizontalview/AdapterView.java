/*
 * Abstract FrameLayout base for adapter-backed views. Subclasses supply the adapter and selection,
 * and call performItemClick on a tap to forward it to the single registered listener.
 */
package com.galdeza.ichat.horizontalview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 横向列表的基类：持有适配器，并把点中的条目交给 OnItemClickListener。
 */
public abstract class AdapterView<T extends Adapter> extends FrameLayout {

	private OnItemClickListener onItemClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** 条目 position（视图为 view）被点中。 */
	public boolean performItemClick(View view, int position, long id) {
		// Returns false when no listener is set, so callers can tell whether the click was
		// handled.
		if (onItemClickListener == null) {
			return false;
		}
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
