/*
 * Supplies province names to a wheel view from a RegionProvince list: the count is the list's size
 * and the text at each index is that entry's getProvince value, so wheel index and list index
 * match.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Context;

import com.galdeza.ichat.bean.RegionProvince;
import com.galdeza.ichat.view.areawheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * 省份滚轮的适配器（AddressDialog 用）：显示省名。
 */
public class ProviceAdapter_1 extends AbstractWheelTextAdapter {

	private ArrayList<RegionProvince> data;

	public ProviceAdapter_1(Context context, ArrayList<RegionProvince> data) {
		super(context);
		this.data = data;
	}

	@Override
	public int getItemsCount() {
		return data.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return data.get(index).getProvince();
	}
}
