/*
 * Adapter that draws gift packet rows from a list the caller owns and can swap with
 * notifyDataSetChanged(List). setParam has to be called before rows are drawn, because getView and
 * formatTime depend on the flags, the date format and the image options it sets. Each row shows
 * either the remark text or a block with the total amount and the grabbed/split count. The name
 * falls back from user name to sender name to a fixed label. formatTime gives elapsed-time day
 * labels only when the format is exactly "HH:mm".
 */
package com.galdeza.ichat.ui.more.newwallet.redpacket;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.RobDataListBean;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RobPackageListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's list object itself, so the caller's clear and addAll calls show up on
	 * the next redraw.
	 */
	private List<RobDataListBean> mData;
	private int layoutId;
	private boolean needIcon;
	private SimpleDateFormat sdf;
	/**
	 * Set to true only when setParam receives exactly "HH:mm", and never set back to false.
	 */
	private boolean isPackageDal;
	private DisplayImageOptions options;

	public RobPackageListAdapter(Context context, List<RobDataListBean> mData, int layoutId) {
		this.context = context;
		this.mData = mData;
		this.layoutId = layoutId;
	}

	/**
	 * Replaces the list reference, then triggers a redraw of every visible row.
	 */
	public void notifyDataSetChanged(List<RobDataListBean> mData) {
		this.mData = mData;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public RobDataListBean getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Configures avatars and the time format. Avatar options (42dp rounded corners) are built only
	 * when needIcon is true, and only then does getView use them.
	 */
	public void setParam(boolean needIcon, String dateformat) {
		this.needIcon = needIcon;
		if(dateformat.equals("HH:mm")){
			isPackageDal = true;
		}
		sdf = new SimpleDateFormat(dateformat);
		if (needIcon) {
			int roundPixels = PixelUtil.dp2px(context, 42.0f);
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_r)
					.showImageOnLoading(R.drawable.default_avatar_r).showImageOnFail(R.drawable.default_avatar_r)
					.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(roundPixels)).build();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		RobPackageViewHolder holder;
		// The holder is built once per inflated row and kept in the view's tag, so recycled views
		// skip the findViewById lookups.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(layoutId, null);
			holder = new RobPackageViewHolder();
			holder.Icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			holder.time = (TextView) view.findViewById(R.id.tv_time);
			holder.remark=(TextView) view.findViewById(R.id.tv_remark);
			holder.sendRecordLl=(LinearLayout)view.findViewById(R.id.lookRecord_ll);
			holder.sendJcoin=(TextView)view.findViewById(R.id.tv_sendJbean);
			holder.robedStatus=(TextView)view.findViewById(R.id.tv_receivedCase);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RobPackageViewHolder) view.getTag();
		}
		RobDataListBean item = getItem(position);
		if (needIcon) {// 显示头像
			holder.Icon.setVisibility(View.VISIBLE);
			String icon = item.getUserIcon();
			if(StringUtils.isNotEmpty(icon)){//图像
				ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(icon), holder.Icon, options);
			}else{
				holder.Icon.setImageResource(R.drawable.default_avatar_r);
			}
		} else {
			holder.Icon.setVisibility(View.GONE);
		}
		//留言 显隐状态
		String remarkTex = item.getRemark();
		// The remark and the amount/count block are exclusive. Setting both visibilities on every
		// call keeps a recycled row from carrying the other state.
		if(StringUtils.isNotEmpty(remarkTex)){
			holder.sendRecordLl.setVisibility(View.GONE);
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText(remarkTex);
		}else{
			holder.sendRecordLl.setVisibility(View.VISIBLE);
			holder.remark.setVisibility(View.GONE);	
			holder.sendJcoin.setText(new StringBuilder(String.valueOf(item.getTotalFee())).toString());
			// The grab count is shown without its sign over the split count. For example, robNum
			// -3 with splitNum 10 gives "3/10个".
			int robNum = Math.abs(item.getRobNum());
			int splitNum = item.getSplitNum();
			holder.robedStatus.setText(new StringBuilder(String.valueOf(robNum))
					.append("/").append(splitNum).append("个").toString());
		}

		long createTime = item.getCreateTime();
		holder.time.setText(formatTime(createTime));
		String userName = item.getUserName();
		String senderName = item.getSenderName();
		// Fallback order: user name, then sender name, then 聚币礼包 for rows without a remark. A
		// remark row with no names gets an empty string, so it doesn't keep the text of a recycled
		// row.
		if (StringUtils.isNotEmpty(userName)) {
			holder.name.setText(userName);
		} else if (StringUtils.isNotEmpty(senderName)) {
			holder.name.setText(senderName);
		} else if(StringUtils.isEmpty(remarkTex)){
			holder.name.setText("聚币礼包");
		} else {
			holder.name.setText("");
		}

		
		return view;
	}

	/**
	 * Without isPackageDal this just applies sdf. With it, elapsed time picks the form. Under 24h
	 * gives the plain HH:mm, 24–48h gives 昨天 plus HH:mm, and 48–72h gives 前天 plus HH:mm. At 72h or
	 * more, the method returns a full date that includes yy- when the year is earlier than the
	 * current one. For example, 30h ago gives interval 108000000, which produces 昨天 plus the time.
	 */
	private String formatTime(long createTime) {
		StringBuilder sb = new StringBuilder();
		Date dateCT = new Date(createTime);
		if (isPackageDal) {
			long current = System.currentTimeMillis();
			long interval = current - createTime;
			if (interval >= 86400000 && interval < 172800000) {// 昨天
				sb.append("昨天 ");
			} else if (interval >= 172800000 && interval < 259200000) {// 前天
				sb.append("前天 ");
			} else if (interval >= 259200000) {
				//大于三天时
				 int ctYear= dateCT.getYear() + 1900;//Date.getYear() 从1900起算
				 Log.e("ctYear", new StringBuilder(String.valueOf(ctYear)).toString());
				 int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				if(currentYear>ctYear){
					//不是同一年 ，显示年份
					SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
					String df = dateFormat.format(dateCT);
					sb.append(df);
					return sb.toString();
				}else{
					//同一年
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
					String df = dateFormat.format(dateCT);
					sb.append(df);
					return sb.toString();
				}
			}
		}
		String timeformat = sdf.format(dateCT);
		sb.append(timeformat);
		return sb.toString();
	}

	/**
	 * Caches one row's child views; Icon is hidden unless needIcon is set.
	 */
	class RobPackageViewHolder {
		ImageView Icon;
		TextView name;
		TextView time;
		TextView remark;
		LinearLayout sendRecordLl;
		TextView sendJcoin;
		TextView robedStatus;
	}

}
