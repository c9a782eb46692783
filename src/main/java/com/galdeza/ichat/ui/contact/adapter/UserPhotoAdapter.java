/*
 * Shows a list of UserImage entries as rows that each hold one WebImageView, loading the
 * thumbnail's icon URL with a fallback drawable. An entry whose key id is "-99" stands for adding
 * a photo and gets the add-photo drawable instead of a download. notifyDataSetChanged(ArrayList)
 * swaps in a new list reference and then refreshes the view.
 */
package com.galdeza.ichat.ui.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.UserImage;
import com.galdeza.ichat.component.WebImageView;

import java.util.ArrayList;

public class UserPhotoAdapter extends BaseAdapter{
	
	private ArrayList<UserImage> data;
	private LayoutInflater inflater;
	private Context context;
	
	public UserPhotoAdapter(Context context,ArrayList<UserImage> data) {
		super();
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public UserImage getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an id refers to a position and not to a particular
		// photo once the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserImage photo = data.get(position);
		ViewHolder viewHolder = new ViewHolder();
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own holder.
		convertView = inflater.inflate(R.layout.item_user_photo, null);
		viewHolder.icon = (WebImageView) convertView.findViewById(R.id.iv_photo_icon);
		viewHolder.icon.setinitDefaultImg(R.drawable.icon_img_null);
		convertView.setTag(viewHolder);
		// Only real photos start a network load; the "-99" entry skips it and gets its icon set
		// directly below.
		if (!photo.getKeyId().equals("-99")) {
			viewHolder.icon.load(Constant.BuildIconUrl.getIconUrl(photo.getThumbIcon()), R.drawable.icon_img_null);
		}
		if (photo.getKeyId().equals("-99")) {
			//-99代表的添加头像
			viewHolder.icon.setImageResource(R.drawable.icon_add_photo);
		}
		return convertView;
	}
	
	class ViewHolder{
		public WebImageView icon;
	}

	public void notifyDataSetChanged(ArrayList<UserImage> data) {
		this.data = data;
		super.notifyDataSetChanged();
	}
	
	

}
