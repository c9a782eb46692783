/*
 * Moments list with a cover header, an unread-notice banner and a loading footer. Data loads
 * through two paths. Dragging down at the top, or calling doRefresh, sets refreshing, shows the
 * corner spinner and calls onRefresh. Stopping at the bottom sets loadingMore, shows the footer
 * and calls onShowNextPage. The flags stay set until refreshComplete or showMoreComplete resets
 * them. Load-more is blocked while a refresh is running, and each path blocks repeats of itself.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Notice;
import com.galdeza.ichat.ui.trendcenter.CircleMessageListActivity;

import java.util.List;

/**
 * 朋友圈列表。顶部是封面（setHeadBg，点封面回调 CirclePullTopClickBack）和头像（id 为 R.id.icon 的
 * WebImageView），下面是新消息提醒条（点开圈子消息）。在顶端下拉或 doRefresh 时回调
 * OnRefreshListener.onRefresh，滚到底时回调 onShowNextPage；调用方加载完后调用 refreshComplete /
 * showMoreComplete。
 */
public class CirclePullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private OnRefreshListener onRefreshListener;
	private CirclePullTopClickBack topClickBack;
	private final WebImageView headBg;
	private final ProgressBar refreshProgress;
	private final TextView remindView;
	private final TextView footer;
	/**
	 * Stays true until refreshComplete, even when no refresh listener is set. Until then doRefresh
	 * does nothing and scrolling to the bottom cannot load more.
	 */
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * Y position of the gesture's ACTION_DOWN, or -1 once the gesture has ended or been cancelled.
	 */
	private float lastY = -1;

	public CirclePullRefreshListView(Context context) {
		this(context, null);
	}

	public CirclePullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);

		FrameLayout cover = new FrameLayout(context);
		headBg = new WebImageView(context);
		headBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headBg.setBackgroundColor(Color.parseColor("#5A6E8C"));
		headBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topClickBack != null) {
					topClickBack.getonclickBack();
				}
			}
		});
		// The cover is 220 dp tall; the avatar and the refresh spinner are laid over its corners
		// inside the same FrameLayout.
		cover.addView(headBg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (220 * density)));
		WebImageView icon = new WebImageView(context);
		// The avatar gets the id R.id.icon so callers can find it with findViewById and load it
		// themselves; this class does not load it.
		icon.setId(R.id.icon);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int iconSize = (int) (64 * density);
		FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.RIGHT | Gravity.BOTTOM);
		iconLp.setMargins(0, 0, (int) (12 * density), (int) (12 * density));
		cover.addView(icon, iconLp);
		refreshProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		refreshProgress.setVisibility(View.GONE);
		FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		progressLp.setMargins((int) (16 * density), (int) (16 * density), 0, 0);
		cover.addView(refreshProgress, progressLp);
		header.addView(cover);

		remindView = new TextView(context);
		remindView.setTextColor(Color.WHITE);
		remindView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) (8 * density);
		remindView.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable remindBg = new GradientDrawable();
		remindBg.setColor(Color.parseColor("#444444"));
		remindBg.setCornerRadius(4 * density);
		remindView.setBackgroundDrawable(remindBg);
		remindView.setVisibility(View.GONE);
		remindView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The banner hides itself before opening the message list, so it does not show
				// again until showMessageRemind reports new notices.
				remindView.setVisibility(View.GONE);
				getContext().startActivity(new Intent(getContext(), CircleMessageListActivity.class));
			}
		});
		LinearLayout.LayoutParams remindLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		remindLp.gravity = Gravity.CENTER_HORIZONTAL;
		remindLp.setMargins(0, pad, 0, pad);
		header.addView(remindView, remindLp);
		// The header is added as non-selectable, so it takes list position 0 and adapter rows
		// start at 1.
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(pad, pad * 2, pad, pad * 2);
		footer.setTextColor(Color.parseColor("#999999"));
		footer.setText("正在加载...");
		footer.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void setCirclePullTopClickBack(CirclePullTopClickBack back) {
		this.topClickBack = back;
	}

	/** 封面图：文件服务器上的 key。 */
	public void setHeadBg(String key) {
		headBg.load(Constant.BuildIconUrl.getIconUrl(key), 0);
	}

	/** 有未读的圈子消息时显示 "N条新消息"。 */
	public void showMessageRemind(List<Notice> notices) {
		if (notices == null || notices.isEmpty()) {
			remindView.setVisibility(View.GONE);
		} else {
			remindView.setText(notices.size() + "条新消息");
			remindView.setVisibility(View.VISIBLE);
		}
	}

	/** 开始刷新（回调 onRefresh），正在刷新时不重复。 */
	public void doRefresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		refreshProgress.setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void refreshComplete() {
		refreshing = false;
		refreshProgress.setVisibility(View.GONE);
	}

	public void showMoreComplete() {
		loadingMore = false;
		footer.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A refresh triggers only on release, after a downward drag of more than 80 dp from
			// the down point while the list is at the top. At density 2 that means more than 160
			// px.
			if (lastY >= 0 && ev.getY() - lastY > 80 * getResources().getDisplayMetrics().density && isAtTop()) {
				doRefresh();
			}
			lastY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount and the adapter count include header and footer rows. With one header and one
		// footer, a list with no items has a count of 2, which is not above 2, so an empty list
		// never asks for a next page.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
				&& getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& !loadingMore && !refreshing) {
			loadingMore = true;
			footer.setVisibility(View.VISIBLE);
			if (onRefreshListener != null) {
				onRefreshListener.onShowNextPage();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onShowNextPage();
	}

	public interface CirclePullTopClickBack {
		void getonclickBack();
	}
}
