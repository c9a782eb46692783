/*
 * Lists a leaderboard from its fourth entry on, the first three being shown in the header.
 * getCount subtracts TOP and getItem adds it back, so list position 0 maps to data index 3. Each
 * row shows rank, avatar, name, a sex-coloured age badge, and the score with an icon chosen by
 * type (0 charm, otherwise gold).
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.MostAttractiveBean;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;

/**
 * 排行榜列表：前三名在表头里，列表从第四名（下标 3）开始。
 * type：0 魅力榜（魅力图标），1 富豪榜、2 女神榜（金币图标）。
 */
public class RichListAdapter extends BaseAdapter {
	/* 表头里已显示的名次数 */
	private static final int TOP = 3;
	private List<MostAttractiveBean> data;
	private Context context;
	private int type;

	public RichListAdapter(List<MostAttractiveBean> data, Context context, int type) {
		this.data = data;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		// Fewer than four entries give zero rows instead of a negative count; for example 2
		// entries give max(0, -1) = 0.
		return Math.max(0, data.size() - TOP);
	}

	@Override
	public MostAttractiveBean getItem(int position) {
		return data.get(position + TOP);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rich_list, null);
			holder = new ViewHolder();
			holder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.icon = (WebImageView) convertView.findViewById(R.id.img_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tvGold = (TextView) convertView.findViewById(R.id.tv_gold);
			holder.imgGold = (ImageView) convertView.findViewById(R.id.img_gold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MostAttractiveBean bean = getItem(position);
		// The rank is one-based and offset by the header, so position 0 shows 4.
		holder.tvRank.setText(String.valueOf(position + TOP + 1));
		holder.tvName.setText(bean.getName());
		holder.icon.loadHeadPhoto(bean.getIcon());
		Drawable drawable;
		// Sex "0" picks the female badge and icon; any other value, null included, picks the male
		// ones.
		if ("0".equals(bean.getSex())) {
			holder.tvAge.setBackgroundResource(R.drawable.female_bg);
			drawable = context.getResources().getDrawable(R.drawable.icon_fmen);
		} else {
			holder.tvAge.setBackgroundResource(R.drawable.male_bg);
			drawable = context.getResources().getDrawable(R.drawable.icon_man);
		}
		// setCompoundDrawables draws a drawable only within bounds it already has, so its minimum
		// size is set here.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.tvAge.setCompoundDrawables(drawable, null, null, null);
		// An empty age or "0" leaves the badge with only the sex icon.
		holder.tvAge.setText(StringUtils.isNotEmpty(bean.getAge()) && !"0".equals(bean.getAge()) ? bean.getAge() : "");
		holder.imgGold.setImageResource(type == 0 ? R.drawable.mostatrr_icon : R.drawable.gold_icon);
		// The total fee is parsed as a float, made non-negative and truncated, so "-12.7" shows
		// 12; a null value throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		holder.tvGold.setText(String.valueOf((int) Math.abs(Float.parseFloat(bean.getTotalFee()))));
		return convertView;
	}

	static class ViewHolder {
		TextView tvRank, tvName, tvAge, tvGold;
		WebImageView icon;
		ImageView imgGold;
	}
}
