/*
 * Lists the charm ranking from the fourth entry onward over the full list it is given. Every
 * position is shifted by TOP, so row 0 shows data index 3 and is labelled rank 4.
 */
package com.galdeza.ichat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.MostTotleAttractiveBean;
import com.galdeza.ichat.component.HeadPictureView;

import java.util.ArrayList;

/**
 * 魅力总榜第 4 名起的列表（前三名在 TotleFragment 的两个格子里）。
 */
public class CharmListAdapter extends BaseAdapter {
	private static final int TOP = 3;
	private ArrayList<MostTotleAttractiveBean> data;
	private Activity context;

	public CharmListAdapter(ArrayList<MostTotleAttractiveBean> data, Activity context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// With 10 entries this gives 7 rows. With 3 or fewer it gives 0 rather than a negative
		// count.
		return Math.max(0, data.size() - TOP);
	}

	@Override
	public MostTotleAttractiveBean getItem(int position) {
		// Maps the row position to the data index past the first TOP entries, so position 2
		// returns data.get(5).
		return data.get(position + TOP);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.most_item, null);
		}
		MostTotleAttractiveBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText((position + TOP + 1) + ". " + bean.getName());
		((TextView) convertView.findViewById(R.id.tv_gold)).setText(bean.getCharismata());
		((HeadPictureView) convertView.findViewById(R.id.img_bg)).load(
				Constant.BuildIconUrl.getIconUrl(bean.getIcon()), R.drawable.default_avatar);
		((ImageView) convertView.findViewById(R.id.img_sex)).setImageResource(
				"0".equals(bean.getSex()) ? R.drawable.wm_icon : R.drawable.men_icon);
		return convertView;
	}
}
