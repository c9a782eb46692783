/*
 * Keeps cards in a list that grows only through add, which appends and calls notifyDataSetChanged
 * so the stack redraws; getView looks up the item for a position and hands it, with the recycled
 * view, to the subclass's getCardView.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galdeza.ichat.bean.EncounterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片堆的适配器：按加入顺序保存卡片数据，子类在 getCardView 中画一张卡片。
 */
public abstract class CardStackAdapter extends BaseCardStackAdapter {

	private final Context context;
	private final List<EncounterInfo> data = new ArrayList<EncounterInfo>();

	public CardStackAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void add(EncounterInfo item) {
		data.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public EncounterInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself; because items are only appended, an item keeps its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCardView(position, getItem(position), convertView, parent);
	}

	public abstract View getCardView(int position, EncounterInfo model, View convertView, ViewGroup parent);
}
