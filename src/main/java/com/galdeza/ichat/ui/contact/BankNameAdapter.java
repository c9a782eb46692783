/*
 * Supplies bank names to a wheel view: the item count is the list's size, and each index maps
 * straight to the string at that position, from 0 to size minus 1.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Context;

import com.galdeza.ichat.view.areawheel.adapter.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 银行滚轮的适配器（BankDialog 用）：显示银行名。
 */
public class BankNameAdapter extends AbstractWheelTextAdapter {

	private List<String> data;

	public BankNameAdapter(Context context, List<String> data) {
		super(context);
		this.data = data;
	}

	@Override
	public int getItemsCount() {
		return data.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return data.get(index);
	}
}
