/*
 * Zoomable photo view that downloads an image by key through the image loader and reports the
 * result to an optional callback.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdeza.ichat.util.StringUtils;

import uk.co.senab.photoview.PhotoView;

public class WebPhotoView extends PhotoView {
	DisplayImageOptions options;
	Context _context;
	public WebPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		_context = context;
		initView();
	}

	public WebPhotoView(Context context) {
		super(context);
		_context = context;
		initView();
	}

	public void initView() {
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(false)
				.considerExifParams(true)
				.build();
	}

	public void loadAliyunOss(String key, Drawable drawable,
			final ImageLoadedCallback back) {
		// A non-null drawable shows as a placeholder until the download replaces it.
		if(drawable != null)
			setImageDrawable(drawable);
		String uri = StringUtils.getOSSFileURI(key);
		ImageLoader.getInstance().displayImage(uri,
				this, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					// The callback gets the bitmap on success and null on failure. Cancellation is
					// not reported, and a null callback skips notification.
					if(back != null)
						back.imageLoaded(loadedImage, imageUri);
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					if(back != null)
						back.imageLoaded(null, imageUri);
				}
		});
	}
	/**
	 * Shorthand with no placeholder and no callback, so the current image stays until the new one
	 * arrives.
	 */
	public void loadAliyunOss(String key) {
		loadAliyunOss(key, null, null);
	}

	/**
	 * Receives the loaded bitmap, or null if loading failed, together with the URI that was
	 * requested.
	 */
	public interface ImageLoadedCallback {
		void imageLoaded(Bitmap bitmap, String imageUri);
	}
}
