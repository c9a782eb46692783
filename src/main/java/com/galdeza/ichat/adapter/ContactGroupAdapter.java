/*
 * Binds Group objects to rows built from the contact-row layout. Each row shows the group avatar
 * through Universal Image Loader and the group name followed by a member count in parentheses. The
 * count comes from GroupMemberDBManager.queryMemberList with the group's key id, called again each
 * time a row is bound.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.db.GroupMemberDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群适配器
 */
public class ContactGroupAdapter extends BaseAdapter {
	private Context context; 
	private List<Group> data; // 群数据

	public ContactGroupAdapter(Context context, List<Group> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Group getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Group item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			// Only the username and avatar views are looked up; the layout's other views keep
			// their inflated defaults.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_friend, null);
			holder = new ViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.icon = (HeadPictureView) convertView.findViewById(R.id.child_item_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// New options are built on every bind. Memory caching is off and disk caching is on, so
		// avatars are not kept in the memory cache but may come from the disk cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(
				Constant.BuildIconUrl.getIconUrl(item.getWebIcon()),
				holder.icon, options);
		int MembersCounts = 0;
		ArrayList<GroupMember> list = (ArrayList<GroupMember>) GroupMemberDBManager.getManager().queryMemberList(item.getKeyId());
		// A null result counts as zero members. For example, a group "Team" with 3 members shows
		// "Team ( 3 )".
		if (list != null)
			MembersCounts = list.size();
		holder.username.setText(item.getName() + " ( " + MembersCounts + " )");
		holder.username.setTextColor(Color.BLACK);
		return convertView;
	}
	
	private static class ViewHolder {
		TextView requestMsg;
		TextView username;
		HeadPictureView icon;
	}
}
