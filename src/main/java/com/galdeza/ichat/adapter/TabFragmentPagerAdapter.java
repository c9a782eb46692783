/*
 * Feeds a ViewPager from a list of entities, each supplying a ready-made fragment and its page
 * title.
 */
package com.galdeza.ichat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galdeza.ichat.bean.TabFragmentPagerAdapterEntity;

import java.util.List;

/**
 * 标签页的 Fragment 适配器：每页是一个 TabFragmentPagerAdapterEntity，其 title 作页标题。
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

	private final List<TabFragmentPagerAdapterEntity> entities;

	public TabFragmentPagerAdapter(FragmentManager fm, List<TabFragmentPagerAdapterEntity> entities) {
		super(fm);
		this.entities = entities;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
		// position yet. The same stored instance is therefore returned and reused.
		return entities.get(position).fragment;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return entities.get(position).title;
	}
}
