/*
 * Binds a list of VideoInfo entries to grid cells. Each cell shows the poster's avatar and name,
 * the article text, a video thumbnail, and gift, praise and comment counts. Cells are recycled
 * through a ViewHolder stored as the view tag, and tapping a cell opens VideoDetailActivity for
 * that video. The adapter holds the caller's list itself, so getCount follows changes to that
 * list.
 */
package com.galdeza.ichat.ui.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.EmoticonsTextView;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;

/**
 * 驾到热门的GridView适配器 
 * */
public class VideoGridAdapter extends BaseAdapter
{
	private List<VideoInfo> mList;
	private Context mContext;
	private LayoutInflater inflater;
	
	public VideoGridAdapter(Context context,List<VideoInfo> list)
	{
		mContext = context;
		mList = list;
		inflater=LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount()
	{
		return mList.size();
	}
	

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A new cell is inflated, and its child views are cached in a ViewHolder stored as the
		// tag. A recycled cell reuses that holder and skips the findViewById lookups.
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView = inflater.inflate(R.layout.item_nearby_video_hot, null);
			viewHolder.headPic=(HeadPictureView)convertView.findViewById(R.id.iv_user_head);
			viewHolder.userNameTv=(TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.videoTitleTv=(EmoticonsTextView) convertView.findViewById(R.id.tv_video_title);
			viewHolder.videoImage=(WebImageView) convertView.findViewById(R.id.iv_video);
			viewHolder.videoGiftTv=(TextView) convertView.findViewById(R.id.tv_video_gift);
			viewHolder.videoCommentTv=(TextView) convertView.findViewById(R.id.tv_video_comment);
			viewHolder.videoPraiseTv=(TextView) convertView.findViewById(R.id.tv_video_praise);
			viewHolder.videoImage=(WebImageView) convertView.findViewById(R.id.iv_video);			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}

		
		
		// Every field is rebound on each call, because a recycled cell still shows the previous
		// item's data.
		viewHolder.headPic.load(Constant.BuildIconUrl.getIconUrl(mList.get(position).icon),R.drawable.default_avatar);//设置头像
		viewHolder.userNameTv.setText(mList.get(position).name);//设置用户名称
		viewHolder.videoTitleTv.setFaceSize(10);
		viewHolder.videoTitleTv.setText(mList.get(position).article);//设置推荐文字
		// Each count is formatted by AppUtils.giftNum and wrapped in parentheses. Text that is too
		// long is cut in the middle.
		viewHolder.videoGiftTv.setText("("+AppUtils.giftNum(mList.get(position).getCharmTotal())+")");
		viewHolder.videoGiftTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		viewHolder.videoPraiseTv.setText("("+AppUtils.giftNum(mList.get(position).getPraiseCount())+")");
		viewHolder.videoPraiseTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		viewHolder.videoCommentTv.setText("("+AppUtils.giftNum(mList.get(position).getCommentCount())+")");
		viewHolder.videoCommentTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// video holds JSON text whose img field names the thumbnail. When video is empty, an empty
		// URL is passed and icon_video_null is the fallback drawable.
		if (StringUtils.isNotEmpty(mList.get(position).getVideo())) {
			String img= JSONObject.parseObject(mList.get(position).getVideo()).getString("img");
			viewHolder.videoImage.load(Constant.BuildIconUrl.getIconUrl(img),R.drawable.icon_video_null);	
		} else {
			viewHolder.videoImage.load("",R.drawable.icon_video_null);
		}
		// The listener is set on every bind so it captures the current position. Without this, a
		// recycled cell would open the item it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The detail screen receives the video's _id as objectId and its owner's user id
				// as objectUserId.
				Intent intent=new Intent(mContext,VideoDetailActivity.class);
				intent.putExtra("objectId", mList.get(position)._id);
				intent.putExtra("objectUserId", mList.get(position).getUserId());
				mContext.startActivity(intent);				
			}
		});
		return convertView;
	}
	private class ViewHolder{
		private HeadPictureView headPic;
		private TextView userNameTv,videoGiftTv,videoPraiseTv,videoCommentTv;
		private EmoticonsTextView videoTitleTv;
		private WebImageView  videoImage;
		
	}
}
