/*
 * A vertical container holding a header, the content view and a footer; only the header and footer
 * heights change. Touches reach the content until onInterceptTouchEvent sees a move past the touch
 * slop, in a direction the subclass reports as ready. mDragging then latches, and onTouchEvent
 * grows the header or footer by half the finger movement. On release, a layout pulled to its full
 * content size is held open in REFRESHING and the listener is called; otherwise it snaps shut. The
 * caller closes it again through the complete methods.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：上面是头部（LoadingLayout），中间是可刷新的视图，下面是尾部。
 * 可刷新视图到顶后继续下拉，头部随手指拉出；拉过头部高度后松手进入 REFRESHING 并回调
 * onPullDownToRefresh，不够则收回。上拉加载（setPullLoadEnabled）同理回调 onPullUpToRefresh。
 * 调用方取完数据后调用 onPullDownRefreshComplete / onPullUpRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 手指移动距离与拉出高度之比。 */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	protected final LoadingLayout mHeaderLayout;
	protected final LoadingLayout mFooterLayout;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * Distance in pixels a finger must travel before a move counts as a drag.
	 */
	private final int mTouchSlop;
	/**
	 * Bound to the main looper, so the delayed refresh runs on the UI thread whichever thread
	 * calls doPullRefreshing.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Y of the last down or applied move; each move pulls by the difference from this value.
	 */
	private float mLastMotionY = -1;
	/** 0 未拖动，1 正在下拉头部，-1 正在上拉尾部。 */
	private int mDragging = 0;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// This runs inside the base constructor, before any subclass field initializers, so a
		// subclass's createRefreshableView cannot rely on its own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// The header and footer start at zero height, and the content takes all remaining space
		// through its weight of 1.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已滚到顶，可以开始下拉。 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新视图已滚到底，可以开始上拉。 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/** 显示上拉加载状态的尾部；子类（滚动到底自动加载）可以换成列表自己的尾部。 */
	protected LoadingLayout footer() {
		return mFooterLayout;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	protected boolean isPullRefreshing() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	protected boolean isPullLoading() {
		return footer().getState() == ILoadingLayout.State.REFRESHING;
	}

	/**
	 * 延迟 delayMillis 后展开头部并开始刷新（回调 onPullDownToRefresh），如同用户下拉后松手。
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header opens to full height even if a refresh is already running;
				// startRefreshing then returns without calling the listener.
				setLayoutHeight(mHeaderLayout, mHeaderLayout.getContentSize());
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// Has no effect unless a refresh is running, so a repeated call does nothing.
		if (isPullRefreshing()) {
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			setLayoutHeight(mHeaderLayout, 0);
		}
	}

	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			// The state goes to footer(), which a subclass may replace, while the height change
			// always goes to mFooterLayout.
			footer().setState(ILoadingLayout.State.RESET);
			setLayoutHeight(mFooterLayout, 0);
		}
	}

	/**
	 * 没有更多数据时尾部显示 "没有更多了"，不再上拉加载；下拉刷新会重新打开。
	 */
	public void setHasMoreData(boolean hasMoreData) {
		if (!hasMoreData) {
			// NO_MORE_DATA makes hasMoreData false, which blocks both pull-up drags and
			// startLoading.
			footer().setState(ILoadingLayout.State.NO_MORE_DATA);
		} else if (footer().getState() == ILoadingLayout.State.NO_MORE_DATA) {
			footer().setState(ILoadingLayout.State.RESET);
		}
	}

	protected boolean hasMoreData() {
		return footer().getState() != ILoadingLayout.State.NO_MORE_DATA;
	}

	/** 进入刷新：头部显示 "正在刷新"，可以再上拉加载，回调 onPullDownToRefresh。 */
	protected void startRefreshing() {
		// A second trigger during a refresh does not call the listener again.
		if (isPullRefreshing()) {
			return;
		}
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		// Each new refresh reopens loading more, which an earlier setHasMoreData(false) may have
		// closed.
		setHasMoreData(true);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** 进入加载：尾部显示 "正在加载"，回调 onPullUpToRefresh。 */
	protected void startLoading() {
		// Stops a duplicate load and any load after the footer has reported no more data.
		if (isPullLoading() || !hasMoreData()) {
			return;
		}
		footer().setState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			// Every gesture starts undecided; mDragging is cleared only here and on up or cancel.
			mDragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// Because mLastMotionY is not updated in this method, deltaY is measured from the down
			// point. With the finger down at 200 and a slop of 16, 210 does not count, but 220
			// (delta 20) latches a pull-down if the content is at the top.
			if (Math.abs(deltaY) > mTouchSlop || mDragging != 0) {
				if (deltaY > 0 && mPullRefreshEnabled && !isPullRefreshing() && isReadyForPullDown()) {
					mDragging = 1;
				} else if (deltaY < 0 && mPullLoadEnabled && !isPullLoading() && hasMoreData() && isReadyForPullUp()) {
					mDragging = -1;
				}
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the content view, which then
		// receives a cancel.
		return mDragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			// A down that reaches here was not taken by a child; claiming it when either pull is
			// enabled makes the later moves arrive.
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// A drag that has not latched yet is checked again with the intercept rules, and the
			// move is not consumed until it latches.
			if (mDragging == 0 && !onInterceptTouchEvent(event)) {
				return false;
			}
			// mLastMotionY moves forward on every applied move, so deltaY is incremental: a
			// further 30 px down adds 15 px to the header.
			mLastMotionY = event.getY();
			if (mDragging > 0) {
				pull(mHeaderLayout, deltaY / FRICTION);
			} else if (mDragging < 0) {
				// The sign is flipped so that an upward finger movement makes the footer taller.
				pull(mFooterLayout, -deltaY / FRICTION);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging > 0) {
				release(mHeaderLayout, true);
			} else if (mDragging < 0) {
				release(mFooterLayout, false);
			}
			// Reports the up as handled only if it ended a drag, then clears the drag for the next
			// gesture.
			boolean handled = mDragging != 0;
			mDragging = 0;
			return handled;
		default:
			return false;
		}
	}

	private void pull(LoadingLayout layout, float delta) {
		// Height never drops below 0, so dragging back past the start simply leaves the layout
		// closed.
		int height = Math.max(0, (int) (layout.getLayoutParams().height + delta));
		setLayoutHeight(layout, height);
		// Passes the fraction of the full size reached: 30 px of 120 px is 0.25.
		layout.onPull(height / (float) layout.getContentSize());
		// Reaching the full content size switches the hint to release; 60 dp at density 2 is 120
		// px.
		layout.setState(height >= layout.getContentSize() ? ILoadingLayout.State.RELEASE_TO_REFRESH
				: ILoadingLayout.State.PULL_TO_REFRESH);
	}

	private void release(LoadingLayout layout, boolean header) {
		if (layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
			// The layout is held at exactly the content size while the work runs, even if it was
			// pulled further.
			setLayoutHeight(layout, layout.getContentSize());
			if (header) {
				startRefreshing();
			} else {
				startLoading();
			}
		} else {
			// A pull that stopped short closes at once, and no callback is made.
			layout.setState(ILoadingLayout.State.RESET);
			setLayoutHeight(layout, 0);
		}
	}

	private static void setLayoutHeight(View view, int height) {
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新。 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载更多。 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * 头部或尾部：转圈进度、状态文字和（头部的）最后更新时间。
	 */
	public static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private final ProgressBar progress;
		private final TextView hint;
		private final TextView lastUpdated;
		/**
		 * Starts as NONE, but the constructor immediately moves it to RESET so that the label and
		 * progress are set.
		 */
		private State state = State.NONE;
		private CharSequence pullLabel, releaseLabel, refreshingLabel;

		public LoadingLayout(Context context, boolean header) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progress.setVisibility(View.GONE);
			addView(progress);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER);
			hint = new TextView(context);
			hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			hint.setTextColor(Color.parseColor("#666666"));
			lastUpdated = new TextView(context);
			lastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			lastUpdated.setTextColor(Color.parseColor("#999999"));
			lastUpdated.setVisibility(View.GONE);
			texts.addView(hint);
			texts.addView(lastUpdated);
			addView(texts);
			pullLabel = header ? "下拉可以刷新" : "上拉可以加载更多";
			releaseLabel = header ? "松开后刷新" : "松开后加载更多";
			refreshingLabel = header ? "正在刷新..." : "正在加载...";
			setState(State.RESET);
		}

		public void setLabels(CharSequence pull, CharSequence release, CharSequence refreshing) {
			if (pull != null) {
				pullLabel = pull;
			}
			if (release != null) {
				releaseLabel = release;
			}
			if (refreshing != null) {
				refreshingLabel = refreshing;
			}
			// Reapplies the current state so that new labels show at once.
			setState(state);
		}

		public TextView getHintView() {
			return hint;
		}

		public ProgressBar getProgressBar() {
			return progress;
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated.setText("最后更新：" + label);
			// The prefix is set even for a null or empty label, but the line is hidden in that
			// case.
			lastUpdated.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}

		@Override
		public State getState() {
			return state;
		}

		@Override
		public void setState(State state) {
			this.state = state;
			// The spinner shows only in REFRESHING and is hidden in every other state.
			progress.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
			switch (state) {
			case RELEASE_TO_REFRESH:
				hint.setText(releaseLabel);
				break;
			case REFRESHING:
				hint.setText(refreshingLabel);
				break;
			case NO_MORE_DATA:
				hint.setText("没有更多了");
				break;
			// Every state without its own case shows the pull label.
			default:
				hint.setText(pullLabel);
				break;
			}
		}

		@Override
		public void onPull(float scaleOfLayout) {
			// The hint fades in from 30 percent opacity and is fully opaque at 70 percent of the
			// full pull, since 0.3 + 0.7 = 1.
			hint.setAlpha(Math.min(1f, 0.3f + scaleOfLayout));
		}

		@Override
		public int getContentSize() {
			// The full open height is a fixed 60 dp, not the children's measured size; pull and
			// release both compare against this value.
			return (int) (60 * getResources().getDisplayMetrics().density);
		}
	}
}
