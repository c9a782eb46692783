/*
 * A TextView that switches between a six-line ellipsized view and full height on each click,
 * tracking the current state with one flag.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 帖子正文：超过 6 行时收起（末尾省略号），点一下展开，再点收起。
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 6;

	private boolean expanded;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		// Every instance starts collapsed, even if XML set maxLines. A caller that later sets its
		// own click listener replaces the toggle. Text shorter than six lines still flips the
		// flag, with no visible change.
		super(context, attrs);
		collapse();
		setOnClickListener(this);
	}

	private void collapse() {
		expanded = false;
		setMaxLines(COLLAPSED_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void onClick(View v) {
		if (expanded) {
			collapse();
		} else {
			expanded = true;
			// Integer.MAX_VALUE removes the line limit; ellipsize is cleared so no trailing dots
			// remain.
			setMaxLines(Integer.MAX_VALUE);
			setEllipsize(null);
		}
	}
}
