package com.galdeza.ichat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galdeza.ichat.component.WebImageView;

import java.util.List;

/**
 * 会话页广告横幅的页面：每页一张广告图，使用调用方的列表本身，加图后 notifyDataSetChanged 即可。
 */
public class ConversationBannerViewAdapter extends PagerAdapter {

	private final List<WebImageView> views;

	public ConversationBannerViewAdapter(Context context, List<WebImageView> views) {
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
		return POSITION_NONE;
	}
}
