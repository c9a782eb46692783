/*
 * Binds a multi-choice hobby list, one CheckedTextView per row. Selection state lives in
 * SelectedHobby items, not in the view, so callers change an item and then refresh the adapter.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galdeza.ichat.R;

import java.util.ArrayList;

/**
 * 编辑资料里的兴趣爱好多选列表：每行一个爱好，选中的打勾。
 */
public class ProfileHobbyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SelectedHobby> data;

	public ProfileHobbyAdapter(Context context, ArrayList<SelectedHobby> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SelectedHobby getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false keeps the parent's layout params without
			// attaching the row.
			convertView = inflater.inflate(R.layout.item_profile_hobby, parent, false);
		}
		CheckedTextView tvHobby = (CheckedTextView) convertView.findViewById(R.id.tv_hobby);
		tvHobby.setText(data.get(position).getHobby());
		// The checked state is set on every bind, because recycled rows would otherwise keep
		// another hobby's state.
		tvHobby.setChecked(data.get(position).isSelected());
		return convertView;
	}

	/**
	 * 一个爱好及是否选中
	 */
	public static class SelectedHobby {
		private String hobby;
		private boolean selected;

		public String getHobby() {
			return hobby;
		}

		public void setHobby(String hobby) {
			this.hobby = hobby;
		}

		public boolean isSelected() {
			return selected;
		}

		/** 设为选中 */
		public void setIsSelected() {
			// One-way. Calling it again keeps the hobby selected.
			selected = true;
		}

		/** 切换选中状态 */
		public void setSelected() {
			// Toggles rather than sets, so calling it twice restores the original state.
			selected = !selected;
		}
	}
}
