package com.galdeza.ichat.refreshgridview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galdeza.ichat.component.PullToRefreshBase.LoadingLayout;

/**
 * 下拉刷新、上拉加载（两个方向都开）的容器，用 component.PullToRefreshBase 的拖动和状态处理，
 * 对外是 OnRefreshListener2 / onRefreshComplete / getLoadingLayoutProxy 这一套接口。
 */
public abstract class PullToRefreshBase<T extends View> extends com.galdeza.ichat.component.PullToRefreshBase<T> {

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnabled(true);
		setPullLoadEnabled(true);
	}

	public void setOnRefreshListener(final OnRefreshListener2<T> listener) {
		setOnRefreshListener(new com.galdeza.ichat.component.PullToRefreshBase.OnRefreshListener<T>() {
			@Override
			public void onPullDownToRefresh(com.galdeza.ichat.component.PullToRefreshBase<T> refreshView) {
				listener.onPullDownToRefresh(PullToRefreshBase.this);
			}

			@Override
			public void onPullUpToRefresh(com.galdeza.ichat.component.PullToRefreshBase<T> refreshView) {
				listener.onPullUpToRefresh(PullToRefreshBase.this);
			}
		});
	}

	/** 刷新或加载结束，收起头部和尾部。 */
	public void onRefreshComplete() {
		onPullDownRefreshComplete();
		onPullUpRefreshComplete();
	}

	/** 同时设置头部（includeStart）和/或尾部（includeEnd）的文字等。 */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			private void each(Setter setter) {
				if (includeStart) {
					setter.set(mHeaderLayout);
				}
				if (includeEnd) {
					setter.set(mFooterLayout);
				}
			}

			@Override
			public void setPullLabel(final CharSequence pullLabel) {
				each(new Setter() {
					public void set(LoadingLayout l) {
						l.setLabels(pullLabel, null, null);
					}
				});
			}

			@Override
			public void setRefreshingLabel(final CharSequence refreshingLabel) {
				each(new Setter() {
					public void set(LoadingLayout l) {
						l.setLabels(null, null, refreshingLabel);
					}
				});
			}

			@Override
			public void setReleaseLabel(final CharSequence releaseLabel) {
				each(new Setter() {
					public void set(LoadingLayout l) {
						l.setLabels(null, releaseLabel, null);
					}
				});
			}

			@Override
			public void setLoadingDrawable(final Drawable drawable) {
				each(new Setter() {
					public void set(LoadingLayout l) {
						l.getProgressBar().setIndeterminateDrawable(drawable);
					}
				});
			}

			@Override
			public void setLastUpdatedLabel(final CharSequence label) {
				each(new Setter() {
					public void set(LoadingLayout l) {
						l.setLastUpdatedLabel(label);
					}
				});
			}

			@Override
			public void setTextTypeface(final Typeface tf) {
				each(new Setter() {
					public void set(LoadingLayout l) {
						l.getHintView().setTypeface(tf);
					}
				});
			}
		};
	}

	private interface Setter {
		void set(LoadingLayout layout);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}
}
