/*
 * On each scroll change it moves the image given to setParallaxImageView by half the scroll
 * offset, then calls the listener with the same arguments; either one may be unset.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 带视差效果的 ScrollView：滚动时顶部图片（setParallaxImageView）只移动一半的距离；滚动位置变化时
 * 通知 OnMyScrollChangedListener。
 */
public class ParallaxScollView extends ScrollView {

	private ImageView parallaxImageView;
	private OnMyScrollChangedListener onScrollChangedListener;

	public ParallaxScollView(Context context) {
		super(context);
	}

	public ParallaxScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxScollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParallaxImageView(ImageView imageView) {
		this.parallaxImageView = imageView;
	}

	public void setOnScrollChangedListener(OnMyScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (parallaxImageView != null) {
			// Translating down by half cancels half the scroll: at y = 200 the image shifts 100 px
			// down and so appears to rise only 100 px.
			parallaxImageView.setTranslationY(y / 2f);
		}
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface OnMyScrollChangedListener {
		void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
