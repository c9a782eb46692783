/*
 * Shows an animated GIF fetched by key. load requests the URL through the image loader, then
 * rebuilds the GIF from the loader's disc-cache file instead of using the returned Bitmap. iconKey
 * records the key last shown, so displayImage skips repeated requests. Failure, cancellation and
 * setImageResource clear it, so the next request goes through.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdeza.ichat.app.Constant;

import java.io.File;

import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class WebGifImageView extends GifImageView implements ImageLoadingListener {

	protected GifDrawableBuilder builder=new GifDrawableBuilder();
	protected DisplayImageOptions options;
	private String url;
	private Context context;
	
	/**
	 * iconKey is the key currently treated as loaded; iconKeyTmp holds the pending key until
	 * onLoadingComplete commits it.
	 */
	private String iconKey="";
	private String iconKeyTmp="";

	public WebGifImageView(Context context) {
		super(context);
		this.context=context;
		initViews();
	}
	
	
	public WebGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initViews();
	}

	public WebGifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initViews();
	}
	private void initViews() {
		// Disc caching is required, because onLoadingComplete reads the downloaded file back from
		// the disc cache.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false).build();
	}

	public void load(File file){
		builder.from(file);
		changeBackGroup();
	}
	
	
	public void load(String key) {
		load(key,true);
	}
	
	/**
	 * 
	 * @param key
	 * @param isShowAnimation
	 *            加载指定key对应的头像 ，true：显示加载动画 ； false：不显示加载动画
	 */
	public void load(String key,boolean isShowAnimation) {
		iconKeyTmp=key;
		// Clears the previous image; with isShowAnimation, the bundled gif_loading.gif asset shows
		// until the download completes.
		setImageDrawable(null);
		if(isShowAnimation){
			builder.from(context.getAssets(), "gif_loading.gif");
			changeBackGroup();
		}
		url = Constant.BuildIconUrl.getIconUrl(key);
		ImageLoader.getInstance().loadImage(url, options, this);
	}
	
	//可以支持消息列表的展示
	public void displayImage(String key) {
		if(!this.iconKey.equals(key)){
			this.iconKey=key;
			url = Constant.BuildIconUrl.getIconUrl(key);
			// displayImage is called with no listener and yields a still bitmap, so iconKey is set
			// here, before loading finishes.
			ImageLoader.getInstance().displayImage(url, this, options);
		}
	}
	private void changeBackGroup() {
		// If building fails, the exception is dropped and the current drawable stays as it was.
		try {
			setImageDrawable(builder.build());
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		this.iconKey="";
	}

	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap arg2) {
		this.iconKey=iconKeyTmp;
		File file = ImageLoader.getInstance()
				.getDiscCache().get(imageUri);
		if(file.exists()){
			builder.from(file);
			changeBackGroup();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		this.iconKey="";
	}
	
	/**
	 * Clearing iconKey makes a later displayImage with the same key fetch again.
	 */
	public void setImageResource(int resId){
		this.iconKey="";
		super.setImageResource(resId);
	}
}
