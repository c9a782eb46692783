/*
 * Binds EncounterInfo entries to card rows showing a name, a sex and age badge, a distance in km
 * and a photo loaded by Universal Image Loader. The image options are built once in the
 * constructor and shared by every row. getView reuses recycled views through a ViewHolder kept in
 * the view's tag. The badge's background and left icon depend on the sex code, and its text on the
 * age value.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.EncounterInfo;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;

/**
 * 好友雷达列表适配器类
 */
public class EncounterListAdapter extends BaseAdapter {

	private Context mContext; // 上下文
	private LayoutInflater inflater;  // layout填充器
	private List<EncounterInfo> mList;  // 好友雷达信息列表

	public EncounterListAdapter(Context context, List<EncounterInfo> list) {
		super();
		this.mContext = context;
		this.mList = list;
		this.inflater = LayoutInflater.from(mContext);
		// 初始化图片加载选项
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.default_avatar)
				.considerExifParams(false).build();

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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.std_card_inner, null);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.encounter_name);
			viewHolder.sexAgeTv = (TextView) convertView
					.findViewById(R.id.encounter_sexage_tv);
			viewHolder.constellationTv = (TextView) convertView
					.findViewById(R.id.encounter_Constellation);
			viewHolder.distanceTv = (TextView) convertView
					.findViewById(R.id.encounter_distance);
			viewHolder.picImage = (ImageView) convertView
					.findViewById(R.id.encounter_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EncounterInfo info = mList.get(position);
		// Sex code 0 selects the female background and icon, and 1 the male ones. Any other value
		// sets neither, so a recycled card keeps the previous row's badge styling.
		if (info.getSex() == 0) {
			// 性别为女
			viewHolder.sexAgeTv.setBackgroundResource(R.drawable.female_bg);
			Drawable myImage = mContext.getResources().getDrawable(
					R.drawable.icon_fmen);
			// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
			// drawable's minimum size first.
			myImage.setBounds(0, 0, myImage.getMinimumWidth(),
					myImage.getMinimumHeight());
			viewHolder.sexAgeTv.setCompoundDrawables(myImage, null, null, null);
		} else if (info.getSex() == 1) {
			// 性别为男
			viewHolder.sexAgeTv.setBackgroundResource(R.drawable.male_bg);
			Drawable myImage = mContext.getResources().getDrawable(
					R.drawable.icon_man);
			myImage.setBounds(0, 0, myImage.getMinimumWidth(),
					myImage.getMinimumHeight());
			viewHolder.sexAgeTv.setCompoundDrawables(myImage, null, null, null);
		}
		// An empty age, as judged by StringUtils.isEmpty, shows "0"; an age of 23 shows "23".
		if (!StringUtils.isEmpty(info.getAge())) {
			viewHolder.sexAgeTv.setText(info.getAge() + "");
		}
		else
		{
			viewHolder.sexAgeTv.setText("0");
		}
		// The distance is printed as it is with "km" appended; for example, 1.5 gives "1.5km".
		viewHolder.distanceTv.setText(info.getDistance() + "km");
		ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(mList.get(position).getIcon()),
				viewHolder.picImage, options);
		// 名字
		viewHolder.nameTv.setText(mList.get(position).getName());

		return convertView;
	}

	private class ViewHolder {
		private TextView nameTv, sexAgeTv, constellationTv, distanceTv;
		private ImageView picImage;// 头像
	}

	/**
	 * Assigned in the constructor and reused for every photo this adapter loads.
	 */
	private DisplayImageOptions options;

}
