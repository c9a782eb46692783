/*
 * Binds each Friend's icon into a recycled head-picture cell, turning the stored icon key into a
 * full address before loading. The list is used as given, so the grid shows exactly what the
 * caller currently holds.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.component.HeadPictureView;

import java.util.List;

/**
 * 已选好友的横向头像列表；列表由调用方持有，改动后 notifyDataSetChanged
 */
public class CircleFriendChoosedAdapter extends BaseAdapter {

	private List<Friend> data;
	private LayoutInflater inflater;

	public CircleFriendChoosedAdapter(Context context, List<Friend> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null; the constructor stores it without checking.
		return data.size();
	}

	@Override
	public Friend getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list is edited.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout; only the image is reloaded for the new
		// position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_circlefriend_choosed, parent, false);
		}
		HeadPictureView head = (HeadPictureView) convertView.findViewById(R.id.choosed_head);
		head.load(Constant.BuildIconUrl.getIconUrl(getItem(position).getIcon()), R.drawable.default_avatar);
		return convertView;
	}
}
