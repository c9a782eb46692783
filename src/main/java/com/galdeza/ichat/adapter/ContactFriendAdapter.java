/*
 * Binds a list of Friend objects to contact rows that show an avatar and a name, with a letter
 * header on the first row of each set of friends sharing the same first character of
 * getFirstLetters. getView decides whether a row starts a set by calling getSectionForPosition and
 * getPositionForSection. The section is the char code of the first character, and the set's start
 * is the first index whose first character matches it. Grouping depends on the list already being
 * ordered so that equal first characters are adjacent, because only the earliest match gets a
 * header. updateListView and remove change the backing data and then ask the view to redraw.
 */
package com.galdeza.ichat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.component.HeadPictureView;

import java.util.List;

/**
 * 联系人适配器类
 */
public class ContactFriendAdapter extends BaseAdapter implements SectionIndexer {
	private Context context; 
	private LayoutInflater inflater;  // layout填充器
	/**
	 * This holds the caller's list object itself, not a copy, so remove also changes the caller's
	 * list.
	 */
	private List<Friend> data;  // 联系人数据

	public ContactFriendAdapter(Context context, List<Friend> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 更新数据
	 * @param data
	 */
	public void updateListView(List<Friend> data) {
		// Only the reference is replaced, and notifyDataSetChanged makes the list view query
		// getCount and getView again.
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * 删除联系人
	 * @param friend
	 */
	public void remove(Friend friend){
		// List.remove(Object) removes only the first element equal to friend. If the friend is
		// absent, the data stays the same but a redraw is still requested.
		data.remove(friend);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Friend getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend item = getItem(position);
		ViewHolder holder;
		// A row is inflated only when none is offered for reuse. The ViewHolder kept in the view's
		// tag avoids repeated findViewById lookups on recycled rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact_friend, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.icon = (HeadPictureView) convertView.findViewById(R.id.child_item_head);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 加载头像
		holder.icon.load(
				Constant.BuildIconUrl.getIconUrl(item.getWebIcon()),
				item.getDefaultIconRID());
		holder.username.setText(item.getName());
		holder.username.setTextColor(Color.BLACK);
		int section = getSectionForPosition(position);
		// Example: with first letters A, A, B, position 2 has section 'B' (66), whose first index
		// is 2, so it shows header "B". Position 1 has section 'A', whose first index is 0, so it
		// shows the divider. Both branches set both views because a recycled row may carry the
		// other state.
		if (position == getPositionForSection(section)) {
			holder.divider.setVisibility(View.GONE);
			holder.alpha.setVisibility(View.VISIBLE);
			// The header shows the whole getFirstLetters string, while grouping compares only its
			// first character.
			holder.alpha.setText(item.getFirstLetters());
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView alpha; //首字符,如A
		TextView username;
		HeadPictureView icon;
		View divider;  //分隔线
	}

	@Override
	public int getSectionForPosition(int position) {
		// An empty getFirstLetters string makes charAt(0) throw StringIndexOutOfBoundsException.
		return data.get(position).getFirstLetters().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan, so every bound row costs a pass over the list up to its section's
		// first index.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = data.get(i).getFirstLetters().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		// Returns -1 when no item's first character matches the section.
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; only the position and section mapping is used.
		return null;
	}
}
