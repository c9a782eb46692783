/*
 * Wraps one emoticon pager in a vertical layout and passes each key the pager reports on to a
 * listener that is set from outside.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 表情面板：一页页的普通表情（ChatEmoticoViewPager）。选中的表情键交给
 * OnEmoticoSelectedListener，"DELETE" 表示退格。
 */
public class EmoticoPanelView extends LinearLayout {

	private OnEmoticoSelectedListener onEmoticoSelectedListener;

	public EmoticoPanelView(Context context) {
		this(context, null);
	}

	public EmoticoPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		ChatEmoticoViewPager pager = new ChatEmoticoViewPager(context);
		// The pager's listener is fixed at construction and forwards to whatever listener is set
		// later; keys are dropped while none is set.
		pager.setOnEmoticoSelectedListener(new OnEmoticoSelectedListener() {
			@Override
			public void onEmoticoSelected(String key) {
				if (onEmoticoSelectedListener != null) {
					onEmoticoSelectedListener.onEmoticoSelected(key);
				}
			}
		});
		// The pager is a fixed 130 dp tall, which is 260 px at density 2.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (130 * getResources().getDisplayMetrics().density)));
	}

	public void setOnEmoticoSelectedListener(OnEmoticoSelectedListener listener) {
		this.onEmoticoSelectedListener = listener;
	}

	public interface OnEmoticoSelectedListener {
		/** key 是表情键（如 "[微笑]"），"DELETE" 表示退格。 */
		void onEmoticoSelected(String key);
	}
}
