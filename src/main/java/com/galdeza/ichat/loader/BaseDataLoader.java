/*
 * Runs loadInBackground on every start with no cached result, and cancels on stop and on reset.
 * Results are passed on only while started and are dropped when reset or stopped.
 */
package com.galdeza.ichat.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * 后台读取数据的 Loader。每次 startLoading 都重新读取（调用方先 reset 再 startLoading 来刷新）；
 * 子类实现 loadInBackground。
 */
public abstract class BaseDataLoader<T> extends AsyncTaskLoader<T> {

	public BaseDataLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void deliverResult(T result) {
		if (isReset()) {
			return;
		}
		if (isStarted()) {
			super.deliverResult(result);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Reset also cancels any load still in flight.
		onStopLoading();
	}
}
