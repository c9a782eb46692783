/*
 * Drives an expandable list of friend groups. Each entry in data is a map holding a FriendGroup
 * under "parent" and a List of Friend under "child". The group and child methods index into these
 * maps by position and cast the values. Group rows show the group name with an expanded or
 * collapsed indicator, and child rows show an avatar and a name. Both row kinds store positions in
 * keyed tags under R.id.username and R.id.icon, with -1 marking a group row. This lets code that
 * holds only the view recover which group and child it shows.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.FriendGroup;
import com.galdeza.ichat.component.HeadPictureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友适配器
 */
public class FriendGroupAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;  // layout填充器
	/**
	 * Each map needs a "parent" FriendGroup and a "child" List. A missing "child" makes
	 * getChildrenCount throw NullPointerException, and a value of the wrong type causes a
	 * ClassCastException.
	 */
	private ArrayList<HashMap<String, Object>> data;  // 好友分组数据

	public FriendGroupAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public Friend getChild(int groupPosition, int childPosition) {
		// For example, group 1, child 2 reads data.get(1).get("child").get(2) and casts it to
		// Friend.
		return (Friend) ((List<?>) data.get(groupPosition).get("child"))
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Friend item = getChild(groupPosition, childPosition);
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact_friend, null);
			holder = new ChildViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.icon = (HeadPictureView) convertView.findViewById(R.id.child_item_head);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Keyed tags are stored apart from the ViewHolder tag set by setTag(Object), so both
		// coexist. Here R.id.username holds the child position and R.id.icon holds the group
		// position.
		convertView.setTag(R.id.username, childPosition);
		convertView.setTag(R.id.icon, groupPosition);
		// 加载头像
		holder.icon.load(
				Constant.BuildIconUrl.getIconUrl(item.getWebIcon()),
				item.getDefaultIconRID());
		holder.username.setText(item.getName());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List<?>) data.get(groupPosition).get("child")).size();
	}

	@Override
	public FriendGroup getGroup(int groupPosition) {
		return (FriendGroup) data.get(groupPosition).get("parent");
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		FriendGroup item = getGroup(groupPosition);
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_friend_group_parent, null);
			holder = new GroupViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_friend_group_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_friend_group_icon);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// A child position of -1 marks this view as a group header.
		convertView.setTag(R.id.username, -1);
		convertView.setTag(R.id.icon, groupPosition);
		// The indicator is set in both states because a recycled header may show either one.
		if (isExpanded) {
			holder.icon.setBackgroundResource(R.drawable.skin_indicator_expanded);
		} else {
			holder.icon.setBackgroundResource(R.drawable.skin_indicator_unexpanded);
		}
		holder.name.setText(item.friendGroupName);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Reports ids as stable; the ids returned are the group and child positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so the list delivers child clicks for all rows.
		return true;
	}

	private static class GroupViewHolder {
		TextView name;
		ImageView icon;
	}

	private static class ChildViewHolder {
		TextView username;
		HeadPictureView icon;
	}

}
