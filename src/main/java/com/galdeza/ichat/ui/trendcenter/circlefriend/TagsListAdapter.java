/*
 * Lists circle tags, each row showing the tag name, the comma-joined names of the friends whose
 * ids the tag holds, and a check button for the one chosen tag. The chosen tag is kept in tagMap
 * under the key "tagChoosed". A row click stores its tag there and redraws. getView then selects
 * every row whose tag name equals the chosen tag's name, recording the result per position in
 * states.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.db.FriendDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * tagslist适配器
 *
 */
public class TagsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CircleTags> mList;
	private LayoutInflater inflater;
	/**
	 * Keyed by row position as a string, e.g. "3", and rewritten for a row each time getView draws
	 * it, so it follows tagMap.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * Holds at most the one entry "tagChoosed"; WhoCanSeeActivity seeds it from its cache and
	 * reads it when the user confirms.
	 */
	HashMap<String, CircleTags> tagMap = new HashMap<String, CircleTags>();

	public TagsListAdapter(Context context, List<CircleTags> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CircleTags circleTags = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tags_item, null);
			viewHolder.tagName = (TextView) convertView.findViewById(R.id.tag_name);
			viewHolder.checkBtn = (ImageButton) convertView.findViewById(R.id.tags_wcscheckBtn);
			viewHolder.memberName = (TextView) convertView.findViewById(R.id.members_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tagName.setText(circleTags.getTag());
		String memberName = "";
		// Friends are looked up for this tag's ids on every draw; e.g. friends named x and y build
		// "x,y," here, trimmed to "x,y" below.
		List<Friend> fiends = FriendDBManager.getManager().queryFriendListByFriendIds(circleTags.getIds());
		for (Friend friend : fiends) {
			memberName = memberName + friend.name + ",";
		}
		// Drop the trailing comma
		if (memberName.length() > 0) {
			memberName = memberName.substring(0, memberName.length() - 1);
		}
		viewHolder.memberName.setText(memberName);
		boolean res;
		// The match is by tag name, not by object, so a tag replaced by a fresh copy from the
		// server stays selected.
		if (tagMap.get("tagChoosed") != null && circleTags.getTag().equals(tagMap.get("tagChoosed").getTag())) {
			res = true;
			states.put(String.valueOf(position), res);
		} else {
			res = false;
			states.put(String.valueOf(position), res);
		}
		if (states.get(String.valueOf(position)) != null && states.get(String.valueOf(position))) {
			res = states.get(String.valueOf(position));
		} else {
			res = false;
			states.put(String.valueOf(position), res);
		}
		viewHolder.checkBtn.setSelected(res);
		// A new listener per draw captures this row's position and tag; a click clears every
		// recorded state, marks this position, makes this tag the choice and redraws all rows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set<String> keys = states.keySet();
				for (String key : keys) {
					states.put(key, false);
				}
				states.put(String.valueOf(position), true);
				tagMap.put("tagChoosed", circleTags);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageButton checkBtn;
		private TextView tagName;
		private TextView memberName;
	}
}
