/*
 * Shows the avatars of users who liked a post. Each row loads one icon URL with default_avatar as
 * the fallback. The view is looked up on every bind.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CirclePraiserInfo;
import com.galdeza.ichat.view.CornerImageView;

import java.util.List;

/**
 * 帖子详情里赞过的人的头像（横向列表）。
 */
public class PraiseUserGridAdapter extends BaseAdapter {
	private Context context;
	private List<CirclePraiserInfo> list;

	public PraiseUserGridAdapter(Context context, List<CirclePraiserInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CirclePraiserInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_praise_user, null);
		}
		CornerImageView icon = (CornerImageView) convertView.findViewById(R.id.praise_user_icon);
		// The praiser's icon is turned into a URL by Constant.BuildIconUrl before loading.
		icon.load(Constant.BuildIconUrl.getIconUrl(getItem(position).getPraiseIcon()), R.drawable.default_avatar);
		return convertView;
	}
}
