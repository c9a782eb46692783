/*
 * Wraps a ListView in the pull-to-refresh base and tells the base when the list sits at its top or
 * bottom edge, so a pull may begin. The view also listens to its own list's scrolling. When scroll
 * loading is on, one LoadingLayout is added as a list footer and footer() returns it in place of
 * the base's footer. Turning scroll loading off only hides that footer and never removes it.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。setScrollLoadEnabled(true) 时列表末尾有一个加载尾部，滚动到最后一行
 * 即自动回调 onPullUpToRefresh（还有更多数据且不在加载中时）。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	/**
	 * Created lazily on the first setScrollLoadEnabled(true) and reused after that; it stays null
	 * until then, which is why every user of it checks for null.
	 */
	private LoadingLayout mListFooter;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// This registration is what makes onScrollStateChanged run; setting another scroll
		// listener on the list would stop scroll loading.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			if (mListFooter == null) {
				mListFooter = new LoadingLayout(getContext(), false);
				// Gives the footer row at least its content height, so it keeps its room in the
				// list.
				mListFooter.setMinimumHeight(mListFooter.getContentSize());
				// Passing false for isSelectable means the footer row cannot be selected. It still
				// counts in the list's getCount, which onScrollStateChanged relies on.
				mRefreshableView.addFooterView(mListFooter, null, false);
			}
			mListFooter.setVisibility(View.VISIBLE);
		} else if (mListFooter != null) {
			mListFooter.setVisibility(View.GONE);
		}
	}

	@Override
	protected LoadingLayout footer() {
		return isScrollLoadEnabled() && mListFooter != null ? mListFooter : super.footer();
	}

	public void showFooterLayout() {
		if (mListFooter != null) {
			mListFooter.setVisibility(View.VISIBLE);
		}
	}

	public void hideFooterLayout() {
		if (mListFooter != null) {
			mListFooter.setVisibility(View.GONE);
		}
	}

	public void setListViewDividerGone() {
		mRefreshableView.setDivider(null);
		mRefreshableView.setDividerHeight(0);
	}

	public void setEmptyView(View emptyView) {
		mRefreshableView.setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mRefreshableView.getAdapter();
		// With no rows there is nothing to scroll, so a pull is allowed at once.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// The list is at its top only when position 0 is shown and has not moved above the top
		// padding; with padding 10, a child top of 10 passes and a top of 4 fails.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		int last = mRefreshableView.getChildCount() - 1;
		// Once a footer is added, getAdapter returns the list's wrapping adapter, so the count
		// includes the footer row. The last row must also end within the view's height.
		return mRefreshableView.getLastVisiblePosition() == adapter.getCount() - 1
				&& mRefreshableView.getChildAt(last).getBottom() <= mRefreshableView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The view's getCount includes the footer, so with 20 items and the footer the count is 21
		// and the last visible position must reach 20.
		if (isScrollLoadEnabled() && scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1 && !isPullRefreshing()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
