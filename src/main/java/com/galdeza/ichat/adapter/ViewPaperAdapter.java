/*
 * Pages a ViewPager through the given views, each view serving as its own page key.
 */
package com.galdeza.ichat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成 View 为页面的 PagerAdapter。使用调用方的列表本身，之后往列表里加页面再
 * notifyDataSetChanged 即可。
 */
public class ViewPaperAdapter extends PagerAdapter {

	private final List<View> views;

	public ViewPaperAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, and addView throws if it still has one, so the view is
		// detached from any previous parent first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-instantiate every page on
		// notifyDataSetChanged, so additions to the list appear.
		return POSITION_NONE;
	}
}
