/*
 * Feeds a grid or list with one centred TextView per category, showing its name. Count and items
 * come straight from the list, and each cell's id is its position.
 */
package com.galdeza.ichat.ui.gift.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.bean.GiftCategory;

import java.util.ArrayList;

/**
 * 礼物分类面板：每格一个分类名，位置与数据源一一对应（第 0 格是"全部"）。
 */
public class GiftTypeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GiftCategory> data;

	public GiftTypeAdapter(Context context, ArrayList<GiftCategory> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GiftCategory getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast straight to TextView, which holds because getView only makes
		// TextViews. Gravity and padding are set once at creation and survive reuse.
		TextView name = (TextView) convertView;
		if (name == null) {
			name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setPadding(0, 16, 0, 16);
		}
		name.setText(data.get(position).getName());
		return name;
	}
}
