/*
 * Lists face groups in a ListView, one reused emoji_item row per group, holding its views in a
 * ViewHolder. Each row shows the group's icon, name and summary. Its price area is chosen by
 * download state, amount and payment type. Tapping the price text builds an OnClic, which at once
 * opens EmojiDetailActivity for that group's keyId.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.util.PixelUtil;

import java.util.List;

public class FaceListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FaceGroup> mList;
	private LayoutInflater inflater;
	/**
	 * Shared image options: the default circle background shows while loading, for an empty URI
	 * and on failure, with RGB_565 bitmaps cached in memory and on disc.
	 */
	private DisplayImageOptions options;

	public FaceListAdapter(Context mContext, List<FaceGroup> mList) {
		this.mContext = mContext;
		this.mList = mList;
		inflater = LayoutInflater.from(mContext);
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.circle_default_bg)
				.showImageOnFail(R.drawable.circle_default_bg).cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.circle_default_bg).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(false).build();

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

	/**
	 * Recycled rows keep old visibilities and text, so each branch below resets both the button
	 * and the text view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.emoji_item, null);
			viewHolder = new ViewHolder();
			viewHolder.downloadTv = (TextView) convertView.findViewById(R.id.tv_emojiDownload);
			viewHolder.faceTitle = (TextView) convertView.findViewById(R.id.tv_face_groupname);
			viewHolder.faceSummary = (TextView) convertView.findViewById(R.id.tv_face_summary);
			viewHolder.faceIcon = (ImageView) convertView.findViewById(R.id.img_face_icon);
			viewHolder.alDownBtn = (Button) convertView.findViewById(R.id.btn_emojiAlDownload);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A downloaded group shows only the already-downloaded button and hides the price text.
		if (mList.get(position).isDownload() == 1) {
			viewHolder.alDownBtn.setVisibility(View.VISIBLE);
			viewHolder.downloadTv.setVisibility(View.GONE);
		} else if (mList.get(position).getAmount() > 0 && mList.get(position).getPayment() == 1) {
			// The price icon differs by payment: 1 uses the silver flower and 2 the gold one.
			// setCompoundDrawables draws by the bounds set here, 16 by 20 dp. For example amount
			// 30 with payment 2 shows the gold icon beside "30".
			Drawable myImage = mContext.getResources().getDrawable(R.drawable.ic_flower_silver);
			myImage.setBounds(0, 0, PixelUtil.dp2px(mContext, 16), PixelUtil.dp2px(mContext, 20));
			viewHolder.downloadTv.setCompoundDrawables(myImage, null, null, null);
			viewHolder.downloadTv.setText(mList.get(position).getAmount() + "");
			viewHolder.downloadTv.setVisibility(View.VISIBLE);
			viewHolder.alDownBtn.setVisibility(View.GONE);
		} else if (mList.get(position).getAmount() > 0 && mList.get(position).getPayment() == 2) {
			Drawable myImage = mContext.getResources().getDrawable(R.drawable.ic_flower_gold);
			myImage.setBounds(0, 0, PixelUtil.dp2px(mContext, 16), PixelUtil.dp2px(mContext, 20));
			viewHolder.downloadTv.setCompoundDrawables(myImage, null, null, null);
			viewHolder.downloadTv.setText(mList.get(position).getAmount() + "");
			viewHolder.downloadTv.setVisibility(View.VISIBLE);
			viewHolder.alDownBtn.setVisibility(View.GONE);
		} else if (mList.get(position).getAmount() == 0) {
			viewHolder.downloadTv.setCompoundDrawables(null, null, null, null);
			viewHolder.downloadTv.setText("免费下载");
			viewHolder.downloadTv.setVisibility(View.VISIBLE);
			viewHolder.alDownBtn.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(mList.get(position).getIcon()), viewHolder.faceIcon,
				options);
		viewHolder.faceTitle.setText(mList.get(position).getName());
		viewHolder.faceSummary.setText(mList.get(position).getSummary());
		// The listener is set again on every bind, so a recycled row opens the group at its
		// current position.
		viewHolder.downloadTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new OnClic(mList.get(position).getKeyId());// 打开下载页面
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private ImageView faceIcon;
		private TextView faceTitle, downloadTv;
		private TextView faceSummary;
		private Button alDownBtn;
	}

	/**
	 * Creating an instance is enough to launch the detail screen: the constructor passes the group
	 * id as a string extra "groupId", so 12 becomes "12".
	 */
	private class OnClic {
		private int mGroupId;

		public OnClic(int groupId) {
			this.mGroupId = groupId;
			Intent intent = new Intent(mContext, EmojiDetailActivity.class);
			intent.putExtra("groupId", mGroupId + "");
			mContext.startActivity(intent);
		}
	}
}
