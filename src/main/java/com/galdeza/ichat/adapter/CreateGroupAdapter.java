/*
 * Supports picking friends when starting a group chat. Each CreateGroupFriend wraps a Friend, and
 * a row shows the avatar, the name, a visible checkbox and a letter header. The header appears on
 * the first row whose upper-cased first sort letter matches. The checkbox reflects the wrapped
 * Friend's select field, which CreateGroupFriend.setSelected toggles and isSelected reads, so the
 * adapter only renders selection. getView inflates a new row on every call instead of reusing
 * convertView.
 */
package com.galdeza.ichat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.component.HeadPictureView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起群聊联系人适配器
 */
public class CreateGroupAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private LayoutInflater inflater;
	private List<CreateGroupFriend> data;
	ArrayList<String> mIds = new ArrayList<String>();

	public CreateGroupAdapter(Context context, List<CreateGroupFriend> data, ArrayList<String> mIds) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		// Copies the given ids into this adapter's own list, so later changes to the caller's list
		// are not seen here.
		this.mIds.clear();
		this.mIds.addAll(mIds);
	}

	/**
	 * 删除联系人
	 * 
	 * @param friend
	 */
	public void remove(CreateGroupFriend friend) {
		// CreateGroupFriend does not override equals, so removal matches only the same instance.
		data.remove(friend);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CreateGroupFriend getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend item = getItem(position).friend;
		ViewHolder holder;
		// convertView is ignored, so every row starts from the layout's default checkbox and
		// header state.
		convertView = inflater.inflate(R.layout.item_contact_friend, null);
		holder = new ViewHolder();
		holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
		holder.username = (TextView) convertView.findViewById(R.id.username);
		holder.icon = (HeadPictureView) convertView.findViewById(R.id.child_item_head);
		holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
		convertView.setTag(holder);
		// 加载头像
		holder.icon.load(Constant.BuildIconUrl.getIconUrl(item.getWebIcon()),
				item.getDefaultIconRID());
		holder.username.setText(item.getName());
		holder.checkbox.setVisibility(View.VISIBLE);
		// The checked state comes from the wrapped Friend's select flag through isSelected.
		holder.checkbox.setChecked(data.get(position).isSelected());
		holder.username.setTextColor(Color.BLACK);
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.alpha.setVisibility(View.VISIBLE);
			// For example, sort letters "zhang" give the header "Z".
			holder.alpha.setText(item.getSortLetters().toUpperCase()
					.substring(0, 1));
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		if (item.isSelect()) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setSelected(false);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView alpha;
		TextView username;
		HeadPictureView icon;
		CheckBox checkbox;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The string is upper-cased before the first char is taken, so "a" and "A" both map to
		// section 65. An empty sort string throws on charAt(0).
		return data.get(position).friend.getSortLetters().toUpperCase()
				.charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {

		// Example: sort letters "b", "B", "c". Position 1 has section 'B' (66), and its first
		// match is index 0, so position 1 gets no header.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).friend.getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; only the position and section mapping is used.
		return null;
	}

	/**
	 * 更新数据
	 * 
	 * @param data
	 */
	public void updateListView(List<CreateGroupFriend> data) {
		// Only the reference is replaced, and notifyDataSetChanged makes the list redraw from the
		// new data.
		this.data = data;
		notifyDataSetChanged();
	}

	public static class CreateGroupFriend {
		public Friend friend;
		public boolean selected = false;

		/**
		 * Flips the wrapped Friend's select flag, so calling it twice restores the original state.
		 * friend must be assigned first, or this throws NullPointerException.
		 */
		public void setSelected() {
			friend.select = !friend.select;
		}

		public boolean isSelected() {
			return friend.select;
		}
	}

}
