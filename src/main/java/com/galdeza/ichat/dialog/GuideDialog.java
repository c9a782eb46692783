/*
 * Shows a guide image over a translucent full-screen mask and closes on any tap. The public show
 * methods differ only in what they pass to GuideLayout.place. That method stores the anchor or
 * margins and requests a layout. GuideLayout.onLayout later reads those stored values to position
 * the image. Each show method sets the image, then places it, then shows the dialog, so the next
 * layout pass uses the new settings.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 新手引导：全屏半透明遮罩上，在指定位置显示一张提示图，点任意处关闭。
 * showTop* / showBottom* 把提示图放在 anchor 的上方或下方、与它左边或右边对齐；
 * showMagrin* 按距内容区顶部和左（右）边的像素距离放置。
 */
public class GuideDialog extends Dialog {

	private final GuideLayout root;
	private final ImageView tipImage;

	public GuideDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		root = new GuideLayout(context);
		root.setBackgroundColor(Color.parseColor("#99000000"));
		tipImage = new ImageView(context);
		root.addView(tipImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Taps on the image are not consumed by the unclickable ImageView, so a tap anywhere on
		// the mask reaches this listener and dismisses the dialog.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Must run before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Stretches the window to the full screen so the mask covers everything instead of
			// wrapping the image.
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
	}

	public void showTopAndLeft(View anchor, int resId) {
		showAt(anchor, resId, true, false);
	}

	public void showTopAndRight(View anchor, int resId) {
		showAt(anchor, resId, true, true);
	}

	public void showBottomAndLeft(View anchor, int resId) {
		showAt(anchor, resId, false, false);
	}

	public void showBottomAndRight(View anchor, int resId) {
		showAt(anchor, resId, false, true);
	}

	public void showMagrinTopAndLeft(int top, int left, int resId) {
		tipImage.setImageResource(resId);
		root.place(null, false, false, top, left);
		show();
	}

	public void showMagrinTopAndRight(int top, int right, int resId) {
		tipImage.setImageResource(resId);
		root.place(null, false, true, top, right);
		show();
	}

	private void showAt(View anchor, int resId, boolean above, boolean alignRight) {
		tipImage.setImageResource(resId);
		root.place(anchor, above, alignRight, 0, 0);
		show();
	}

	/** 在布局时按锚点（屏幕坐标）或边距摆放提示图。 */
	class GuideLayout extends FrameLayout {
		private View anchor;
		private boolean above, alignRight;
		private int marginTop, marginSide;

		GuideLayout(Context context) {
			super(context);
		}

		void place(View anchor, boolean above, boolean alignRight, int marginTop, int marginSide) {
			this.anchor = anchor;
			this.above = above;
			this.alignRight = alignRight;
			this.marginTop = marginTop;
			this.marginSide = marginSide;
			requestLayout();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// super.onLayout puts the image at FrameLayout's default spot; the layout call at the
			// end moves it, reusing its measured size.
			super.onLayout(changed, l, t, r, b);
			int w = tipImage.getMeasuredWidth(), h = tipImage.getMeasuredHeight();
			int x, y;
			if (anchor != null) {
				int[] self = new int[2];
				getLocationOnScreen(self);
				int[] anchorLoc = new int[2];
				anchor.getLocationOnScreen(anchorLoc);
				// Position relative to this layout, taken from the difference of screen
				// coordinates. Example: anchor at (100, 500) on screen and 200×80, layout at (0,
				// 60), image 300×120. Then left is 100 and top is 440. Right-aligned x =
				// 100+200−300 = 0. Above gives y = 440−120 = 320; below gives y = 440+80 = 520.
				int left = anchorLoc[0] - self[0], top = anchorLoc[1] - self[1];
				x = alignRight ? left + anchor.getWidth() - w : left;
				y = above ? top - h : top + anchor.getHeight();
			} else {
				// In margin mode the side margin counts from the right edge when alignRight is
				// set. For example, width 1080, margin 40 and image 300 give x = 740. The top
				// margin counts from the layout's top.
				x = alignRight ? getWidth() - marginSide - w : marginSide;
				y = marginTop;
			}
			tipImage.layout(x, y, x + w, y + h);
		}
	}
}
