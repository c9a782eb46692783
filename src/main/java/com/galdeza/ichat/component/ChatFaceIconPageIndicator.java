/*
 * Builds a horizontal row of page icons for a ViewPager and keeps one highlighted as the pager
 * moves. setViewPager must run first: it registers this view as the pager's page listener and
 * builds the icons through notifyDataSetChanged, which reads the pager's adapter. Page changes
 * reach select, which repaints the highlight and centres the icon. The same page events are then
 * passed on to any listener given through setOnPageChangeListener. The selected field remembers
 * the highlighted page so repeated selections of the same page do nothing.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.ui.more.animemoji.LocalFaceGroup;

/**
 * 表情面板底部的分组图标条，和外层 ViewPager 同步：第 0 页是普通表情（第一个表情的图），第 1 页是
 * 收藏（星标），之后每页一个表情组（图标取自 ChatFaceIconPagerAdapter.getFaceGroupItem）。点图标切到
 * 该页，当前页的图标底色加深。
 */
public class ChatFaceIconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout iconsLayout;
	/**
	 * Set only through setViewPager; notifyDataSetChanged and select read it without a null check,
	 * so calling notifyDataSetChanged before a pager is attached fails.
	 */
	private ViewPager viewPager;
	/**
	 * Receives every page event after this indicator has handled it, because the pager itself can
	 * hold only this indicator as its listener.
	 */
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the page whose icon is highlighted, or -1 when none is. It is reset to -1 before a
	 * rebuild so the next select always repaints.
	 */
	private int selected = -1;

	public ChatFaceIconPageIndicator(Context context) {
		this(context, null);
	}

	public ChatFaceIconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		iconsLayout = new LinearLayout(context);
		iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Icons go into one inner horizontal layout, since a HorizontalScrollView may hold only a
		// single child; the layout is as wide as its icons and scrolls.
		addView(iconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		// Detaching the previous pager stops its page changes from still moving this indicator's
		// highlight.
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			return;
		}
		// The pager's own page change also calls select through onPageSelected. The early return
		// in select turns the second call for the same page into a no-op.
		viewPager.setCurrentItem(item);
		select(item);
	}

	/** 按 ViewPager 的页重建图标。 */
	public void notifyDataSetChanged() {
		iconsLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Each icon is a square 44 dp on a side with one sixth of that as padding. At density 3
		// that gives 132 px with 22 px padding, leaving an 88 px image.
		int side = (int) (44 * getResources().getDisplayMetrics().density);
		int pad = side / 6;
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			icon.setPadding(pad, pad, pad, pad);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (i == 0) {
				// Page 0 shows the resource of the first emoticon key. The icon stays blank when
				// there are no keys or when the id is missing or 0.
				if (!GaldezaApplication.emoticonKeyList.isEmpty()) {
					Integer id = GaldezaApplication.emoticonsIdMap.get(GaldezaApplication.emoticonKeyList.get(0));
					if (id != null && id != 0) {
						icon.setImageResource(id);
					}
				}
			} else if (i == 1) {
				icon.setImageResource(android.R.drawable.btn_star_big_on);
			} else if (adapter instanceof ChatFaceIconPagerAdapter) {
				LocalFaceGroup group = ((ChatFaceIconPagerAdapter) adapter).getFaceGroupItem(i);
				if (group != null) {
					ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(group.getIcon()), icon);
				}
			}
			// The loop index is copied into a final local so each click handler keeps its own page
			// number.
			final int page = i;
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(page);
				}
			});
			iconsLayout.addView(icon, new LinearLayout.LayoutParams(side, side));
		}
		selected = -1;
		select(viewPager.getCurrentItem());
	}

	private void select(int item) {
		// Repeated calls for the current page return before touching any view, which keeps the
		// scroll from restarting on every event.
		if (item == selected) {
			return;
		}
		selected = item;
		for (int i = 0; i < iconsLayout.getChildCount(); i++) {
			iconsLayout.getChildAt(i).setBackgroundColor(i == item ? Color.parseColor("#DDDDDD") : Color.TRANSPARENT);
		}
		// Out-of-range pages, such as -1 or a page with no icon, clear every highlight but skip
		// scrolling.
		if (item >= 0 && item < iconsLayout.getChildCount()) {
			final View child = iconsLayout.getChildAt(item);
			// Scrolls so the icon sits in the middle of the strip. With a left edge of 264, an
			// icon width of 132 and a view width of 1080, the target is 264 - 474 = -210, which
			// HorizontalScrollView clamps to 0.
			smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	/** 外层 ViewPager 的适配器提供各页对应的表情组（前两页为 null）。 */
	public interface ChatFaceIconPagerAdapter {
		LocalFaceGroup getFaceGroupItem(int position);
	}
}
