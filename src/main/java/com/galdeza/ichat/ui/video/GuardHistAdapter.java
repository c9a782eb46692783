/*
 * List adapter that shows one row per WatcherInfo with the watcher's head picture, a crown icon on
 * the first three rows, and a tap on the picture that opens that user's detail screen. Rows are
 * recycled through a ViewHolder kept in each row's tag, and row data is read from mList by
 * position on each bind.
 */
package com.galdeza.ichat.ui.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.view.CornerImageView;

import java.util.List;

public class GuardHistAdapter extends BaseAdapter {
	private Context mContext;
	private List<WatcherInfo> mList;
	private LayoutInflater inflater;

	public GuardHistAdapter(Context context, List<WatcherInfo> list) {
		this.mContext = context;
		this.mList = list;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		private CornerImageView headPic;
		private ImageView imageView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout parameters declared on the row's root are
			// not applied by the list.
			convertView = inflater.inflate(R.layout.guard_item, null);
			viewHolder.headPic = (CornerImageView) convertView.findViewById(R.id.iv_guard_image);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_guardIcon);
			// The holder is stored in the tag so that a recycled row skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Position 0 gets the gold crown, 1 the silver one and 2 the purple one.
		if (position == 0) {
			viewHolder.imageView.setBackground(mContext.getResources().getDrawable(R.drawable.icon_golddcrown));
			viewHolder.imageView.setVisibility(View.VISIBLE);
		}

		if (position == 1) {
			viewHolder.imageView.setBackground(mContext.getResources().getDrawable(R.drawable.icon_silvercorwn));
			viewHolder.imageView.setVisibility(View.VISIBLE);
		}

		if (position == 2) {
			viewHolder.imageView.setBackground(mContext.getResources().getDrawable(R.drawable.icon_purplecorwn));
			viewHolder.imageView.setVisibility(View.VISIBLE);
		}

		// A recycled row that is reused past the top three has its crown background cleared here.
		if (position > 2) {
			viewHolder.imageView.setBackground(null);
		}

		String headUrl = Constant.BuildIconUrl.getIconUrl(mList.get(position).getIcon());
		viewHolder.headPic.load(headUrl, R.drawable.circle_default_bg);

		// A new listener is set on every bind so the captured position matches the row currently
		// shown.
		viewHolder.headPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String myId = GaldezaApplication.getInstance().getCurrentUser().keyId;
				String friendId = mList.get(position).getUserId() + "";
				// The ids are compared as strings, with the row's user id turned into text first,
				// so tapping your own picture does nothing.
				if (!myId.equals(friendId)) {
					Intent intent = new Intent(mContext, UserDetailActivity.class);
					intent.putExtra("friendId", mList.get(position).getUserId() + "");
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}
}
