/*
 * Feeds a grid with one image per entry of a post's image array. Each entry is trimmed and its
 * surrounding quotes stripped before being turned into a full address and loaded with a
 * placeholder background.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.SNSImageView;

/**
 * 帖子的多图九宫格。urls 是 images 拆开的各项，仍带着引号（"k1"），显示时去掉。
 */
public class CircleImageGridAdapter extends BaseAdapter {
	private String[] urls;
	private Context context;

	public CircleImageGridAdapter(String[] urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw entry, still quoted.
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent, the XML layout_ params of the cell's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_image, null);
		}
		SNSImageView image = (SNSImageView) convertView.findViewById(R.id.circle_image);
		// Example: " "k1" " trims to "k1" with its quotes, then the pattern removes one leading
		// and one trailing quote to give k1; an entry without quotes passes through unchanged.
		String key = urls[position].trim().replaceAll("^\"|\"$", "");
		image.load(Constant.BuildIconUrl.getIconUrl(key), R.drawable.circle_default_bg);
		return convertView;
	}
}
