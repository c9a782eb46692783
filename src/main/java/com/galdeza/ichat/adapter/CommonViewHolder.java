/*
 * Caches the child views of one CommonAdapter row. The holder is stored as the row's tag, so get
 * can reuse it for a recycled row. Child views are found once per id through getView and cached in
 * a SparseArray. The setters return this so calls can be chained.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * CommonAdapter 一行的视图缓存：按 id 查一次子视图后记住，并提供常用的设置方法。
 */
public class CommonViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflating with the parent and false gives the row the parent's layout params without
		// attaching it. The ListView attaches it itself.
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/** 复用 convertView 上的 holder，没有时按 layoutId 新建一行。 */
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A recycled view whose tag is not a CommonViewHolder is not reused, and a fresh row is
		// inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder)) {
			return new CommonViewHolder(context, parent, layoutId);
		}
		return (CommonViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked. A mismatch between the caller's expected type and the real view
		// fails with ClassCastException at the caller.
		return (T) view;
	}

	public CommonViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public CommonViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/** 通过 ImageLoader 加载地址，加载中、地址为空或失败时显示 defaultResId。 */
	public CommonViewHolder loadImage(int viewId, String url, int defaultResId) {
		ImageView view = getView(viewId);
		// The default image is set first, so a recycled row does not keep the previous row's
		// picture while the new one loads.
		view.setImageResource(defaultResId);
		// Uses the same default for empty URLs and failures, with memory and disk caching. Options
		// are built on every call.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(url, view, options);
		return this;
	}
}
