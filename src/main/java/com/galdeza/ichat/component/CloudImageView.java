/*
 * Image view for a profile header cover; init sets an image resource and has it fill the view with
 * centre cropping.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 资料页顶部的封面图：init 给出图片资源，铺满并居中裁切。
 */
public class CloudImageView extends ImageView {

	public CloudImageView(Context context) {
		super(context);
	}

	public CloudImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloudImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(int resId) {
		// CENTER_CROP scales the image to cover both dimensions and crops the overflow, so the
		// cover never shows empty bands.
		setScaleType(ScaleType.CENTER_CROP);
		setImageResource(resId);
	}
}
