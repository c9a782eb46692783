/*
 * Lists friend group names, one TextView per row. The TextView itself is kept as the row tag
 * instead of a holder object.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.FriendGroup;

import java.util.ArrayList;

/**
 * 好友分组管理列表：每行一个分组名
 */
public class FriendGroupManagerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FriendGroup> data;

	public FriendGroupManagerAdapter(Context context, ArrayList<FriendGroup> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public FriendGroup getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_friend_group_manager, null);
			name = (TextView) convertView.findViewById(R.id.tv_friend_group_name);
			// The tag stores the TextView directly, so a recycled row skips findViewById.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(getItem(position).friendGroupName);
		return convertView;
	}
}
