/*
 * Backs a friend picker list grouped by first letter. Each row shows a friend's avatar, name and
 * check button, with a letter header on the first row of each initial. A section is the char code
 * of a friend's first letter, and getView compares a row's position with the first position
 * holding that code to choose between header and divider. Headers appear only on the first row
 * carrying each letter, so grouping looks right only when data is ordered by first letter. Tapping
 * a row flips the friend's select flag, writes its keyId into TagsEditActivity.friendIds and posts
 * message 0 or 1 to the given handler.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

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

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.component.HeadPictureView;

import java.util.List;

/**
 * 按首字母分组的好友选择列表适配器
 */
public class CircleTagContactAdapter extends BaseAdapter implements SectionIndexer {
	public interface TextCallback {
		public void onListen(int count);
	}

	private Context mContext;
	private List<Friend> data;
	private LayoutInflater inflater;
	/**
	 * Receives the selection messages: what 0 after a friend is selected, what 1 after one is
	 * deselected.
	 */
	private Handler mHandler;

	public CircleTagContactAdapter(Context context, List<Friend> data, Handler handler) {
		this.mContext = context;
		this.data = data;
		this.mHandler = handler;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Friend target = getItem(position);
		// A recycled row already carries its holder in the view tag, so findViewById runs only
		// once per inflated row.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_circletags_friend, null);
			viewHolder = new ViewHolder();
			viewHolder.alpha = (TextView) convertView.findViewById(R.id.tags_alpha);
			viewHolder.username = (TextView) convertView.findViewById(R.id.tags_username);
			viewHolder.icon = (HeadPictureView) convertView.findViewById(R.id.tags_item_head);
			viewHolder.divider = convertView.findViewById(R.id.tags_divider);
			viewHolder.checkBtn = (ImageButton) convertView.findViewById(R.id.tags_checkBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the check state because a recycled row may still show the previous
		// friend's state.
		if (target.isSelect()) {
			viewHolder.checkBtn.setSelected(true);
		} else {
			viewHolder.checkBtn.setSelected(false);
		}
		viewHolder.icon.load(Constant.BuildIconUrl.getIconUrl(target.getWebIcon()), target.getDefaultIconRID());
		viewHolder.username.setText(target.getName());
		viewHolder.username.setTextColor(Color.BLACK);
		// 当前位置的section
		int section = getSectionForPosition(position);
		// 判断当前位置是否是这个section的第一个位置
		if (position == getPositionForSection(section)) {// 当前是改section的第一项，设置首字母的显示
			// First row of its letter: the header replaces the divider.
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha.setText(target.getFirstLetters());
		} else {
			// Later rows of a letter get a divider. For Anna, Bob, Ben, position 2 has section 'B'
			// (66), whose first position is 1, so it lands here.
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.alpha.setVisibility(View.GONE);
		}

		// 设置item的点击事件
		final ViewHolder holder = viewHolder;
		// The final holder lets the listener update this row's button without another lookup.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection state lives on the Friend object rather than on the recycled view,
				// so later redraws read it from the data.
				target.select = !target.select;
				String friendId = data.get(position).getKeyId();
				if (target.select) {
					holder.checkBtn.setSelected(true);
					// The static field holds only the most recently tapped friend's id; the
					// message what tells the handler whether it was added or removed.
					TagsEditActivity.friendIds = friendId;
					Message message = Message.obtain(mHandler, 0);
					message.sendToTarget();
				} else if (target.select == false) {
					holder.checkBtn.setSelected(false);
					TagsEditActivity.friendIds = friendId;
					Message message = Message.obtain(mHandler, 1);
					message.sendToTarget();
				}
			}
		});

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first row whose first-letter char code equals section, or
		// -1 when none matches.
		for (int i = 0; i < getCount(); i++) {
			char firstLetter = data.get(i).getFirstLetters().charAt(0);
			if (firstLetter == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the raw char code of the first letter, so 'A' gives 65; an empty
		// first-letter string makes charAt throw StringIndexOutOfBoundsException.
		return data.get(position).getFirstLetters().charAt(0);
	}

	private static class ViewHolder {
		TextView alpha;
		TextView username;
		HeadPictureView icon;
		View divider;
		ImageButton checkBtn;

	}
}
