/*
 * Loads image URLs through the shared ImageLoader with memory and disc caching. The fallback
 * drawable is shown at once and is also used for an empty address or a failed load. Each
 * constructor calls init() to build the base options, and each load copies them and adds the
 * fallback.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网络图片：通过共用的 ImageLoader 加载地址，加载中、地址为空或失败时显示给定的默认图。
 * 子类可以重写 init() 换掉缓存等选项。
 */
public class WebImageView extends ImageView {

	protected DisplayImageOptions options;
	/** setinitDefaultImg 给出的默认图，load 传 0 时使用。 */
	protected int defaultImg;

	public WebImageView(Context context) {
		super(context);
		init();
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * It runs from the superclass constructors, so an override runs before the subclass's own
	 * field initializers.
	 */
	public void init() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	public void setinitDefaultImg(int rid) {
		defaultImg = rid;
		setImageResource(rid);
	}

	/**
	 * 按头像的 key 加载头像，没有时显示默认头像。
	 */
	public void loadHeadPhoto(String icon) {
		load(Constant.BuildIconUrl.getIconUrl(icon), R.drawable.default_avatar);
	}

	public void load(String url, int rid) {
		load(url, rid, null);
	}

	/**
	 * 以 "null" 结尾的地址（前缀拼上了空的 key）按空地址处理：直接显示默认图。
	 */
	public void load(String url, int rid, ImageLoadingListener listener) {
		// rid 0 falls back to defaultImg; when both are 0, no placeholder is set and 0 goes to the
		// loader options.
		int fallback = rid != 0 ? rid : defaultImg;
		if (fallback != 0) {
			setImageResource(fallback);
		}
		// "" or an address ending in "null" becomes null, so the loader shows the empty-address
		// image; for example, a prefix joined to a null key.
		if (url != null && (url.length() == 0 || url.endsWith("null"))) {
			url = null;
		}
		// Copying keeps the shared options free of the per-call fallback.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cloneFrom(options)
				.showImageForEmptyUri(fallback).showImageOnFail(fallback).build();
		ImageLoader.getInstance().displayImage(url, this, displayOptions, listener);
	}
}
