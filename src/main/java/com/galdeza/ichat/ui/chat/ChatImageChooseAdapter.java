/*
 * Grid adapter for the picker that draws each PhotoItem from the list it shares with
 * ChatImageChooseActivity, with recycled cells keeping their views in a Holder tag. Videos hide
 * the selection mark, and photos show a selected or unselected icon. A thumbnail path is set
 * directly on the image view; without one, videos get a placeholder and photos are decoded from
 * their file path through ImageLoader.
 */
package com.galdeza.ichat.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.trendcenter.circlefriend.PhotoItem;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;

public class ChatImageChooseAdapter extends BaseAdapter {

	Context context;
	List<PhotoItem> data;
	LayoutInflater inflater;
	DisplayImageOptions option;

	public ChatImageChooseAdapter(Context context, List<PhotoItem> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		// Skips the memory cache and decodes as RGB_565, two bytes per pixel instead of four, so a
		// grid of full photos uses less memory.
		option = new DisplayImageOptions.Builder().cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_chat_image_choose, null);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		PhotoItem item = getItem(position);
		// 视频不可多选，隐藏选择标记
		if (item.isVideo()) {
			holder.ivSelected.setVisibility(View.GONE);
		} else {
			holder.ivSelected.setVisibility(View.VISIBLE);

			if (item.isSelect()) {
				holder.ivSelected.setImageResource(R.drawable.friends_sends_pictures_select_icon_selected);
			} else {
				holder.ivSelected.setImageResource(R.drawable.friends_sends_pictures_select_icon_unselected);
			}
		}

		if (StringUtils.isNotEmpty(item.getThumbnailPath())) {
			// A recycled cell may still have a pending ImageLoader task from an earlier item;
			// cancelling it stops that load from overwriting the image set here.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivPhoto);
			holder.ivPhoto.setImageURI(Uri.parse(item.getThumbnailPath()));
		} else {
			if (item.isVideo()) {
				ImageLoader.getInstance().cancelDisplayTask(holder.ivPhoto);
				holder.ivPhoto.setImageResource(R.drawable.circle_default_bg);
			} else {
				ImageLoader.getInstance().displayImage("file://" + item.getPath(), holder.ivPhoto, option);
			}
		}

		return convertView;
	}

	class Holder {
		private ImageView ivPhoto;
		private ImageView ivSelected;
	}

}
