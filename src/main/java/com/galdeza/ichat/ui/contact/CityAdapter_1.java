/*
 * Supplies city names to a wheel view from a RegionCity list: the count is the list's size and the
 * text at each index is that city's getCity value, so wheel index and list index match.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Context;

import com.galdeza.ichat.bean.RegionCity;
import com.galdeza.ichat.view.areawheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * 城市滚轮的适配器（AddressDialog 用）：显示城市名。
 */
public class CityAdapter_1 extends AbstractWheelTextAdapter {

	private ArrayList<RegionCity> data;

	public CityAdapter_1(Context context, ArrayList<RegionCity> data) {
		super(context);
		this.data = data;
	}

	@Override
	public int getItemsCount() {
		return data.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return data.get(index).getCity();
	}
}
