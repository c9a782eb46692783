/*
 * Backs a friend picker list in which each row shows a friend's head, name and a checkbox, and the
 * first row of each letter shows that letter as a header. Tapping a row flips the friend's select
 * flag and writes the friend's key id into CreateGroupActivity.friendIds. It then sends what 0
 * (selected) or 1 (deselected) to the handler passed in, which reads friendIds to learn which
 * friend changed. The list must be ordered by first letter for each header to appear once.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.component.HeadPictureView;

import java.util.List;

public class GroupContactAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private LayoutInflater inflater;
	private List<Friend> data;
	private Handler mHandler;
	public GroupContactAdapter(Context context, List<Friend> data,Handler handler) {
		this.mContext = context;
		this.data = data;
		mHandler = handler;
		inflater = LayoutInflater.from(mContext);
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
		return 0;
	}

	/**
	 * Replaces the list reference, so later getView and section calls read the new list.
	 */
	public void updateListView(List<Friend> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Friend target = getItem(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_circletags_friend, null);
			viewHolder = new ViewHolder();
			viewHolder.alpha = (TextView) convertView.findViewById(R.id.tags_alpha);
			viewHolder.username = (TextView) convertView.findViewById(R.id.tags_username);
			viewHolder.icon = (HeadPictureView) convertView.findViewById(R.id.tags_item_head);
			viewHolder.divider =  convertView.findViewById(R.id.tags_divider);
			viewHolder.checkBtn = (ImageButton) convertView.findViewById(R.id.tags_checkBtn);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (target.isSelect()) {
			viewHolder.checkBtn.setSelected(true);
		}else {
			viewHolder.checkBtn.setSelected(false);
		}
		
		// State 1 rows get the disabled drawable. Setting the click listener below makes the row
		// clickable again, so the click handler checks state 1 before changing anything.
		if(target.getState() == 1){
			convertView.setClickable(false);
			viewHolder.checkBtn.setBackgroundResource(R.drawable.checkbox_btn_f);
		}else {
			convertView.setClickable(true);
			viewHolder.checkBtn.setBackgroundResource(R.drawable.checkbox_bg);
		}
		
		viewHolder.icon.load(Constant.BuildIconUrl.getIconUrl(target.getWebIcon()), target.getDefaultIconRID());
		viewHolder.username.setText(target.getName());
		viewHolder.username.setTextColor(Color.BLACK);
		// A section is the character code of a friend's first letter. A row shows the header only
		// when it is the first row with that letter, so in Amy, Ann, Ben only Amy and Ben get
		// headers.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha.setText(target.getFirstLetters());
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.alpha.setVisibility(View.GONE);
		}
		
		final ViewHolder holder = viewHolder;
		// 点击时切换选中状态并更新复选框
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (target.getState() == 1) {
					return;
				}
				target.select = !target.select;
				String friendId = data.get(position).getKeyId();
				// A new pick needs choosedList size plus mMemberSum to stay below mGroupSize minus
				// one. With mGroupSize 50, mMemberSum 10 and 39 picked, the sum is 49, so the pick
				// is refused and the flag flipped back. Deselecting is never blocked.
				if((CreateGroupActivity.choosedList.size() + CreateGroupActivity.mMemberSum) >= (CreateGroupActivity.mGroupSize - 1)&&target.select){
					target.select = false;
					Toast.makeText(mContext, "不能超过群上限", Toast.LENGTH_SHORT).show();
				}else {
					if(target.getState() != 1){
						if (target.select) {
							holder.checkBtn.setSelected(true);
							CreateGroupActivity.friendIds = friendId;
							Message message = Message.obtain(mHandler, 0);
							message.sendToTarget();
						}else if(!target.select){
							holder.checkBtn.setSelected(false);
							CreateGroupActivity.friendIds = friendId;
							Message message = Message.obtain(mHandler, 1);
							message.sendToTarget();
						}
					}
				}
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		TextView alpha, username;
		View divider;
		HeadPictureView icon;
		ImageButton checkBtn;
	}

	public interface TextCallback {
		public void onListen(int position);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first row whose first letter matches, or -1 when none does.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = data.get(i).getFirstLetters().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// getFirstLetters must be non-empty here and in getPositionForSection, since both read its
		// first character.
		return data.get(position).getFirstLetters().charAt(0);
	}

}
