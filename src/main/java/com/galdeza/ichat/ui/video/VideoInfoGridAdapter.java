/*
 * Binds a list of MyVideoInfo items to grid cells that show a cover image, a title and bracketed
 * gift, praise and comment counts. In select mode each cell shows a toggle that adds or removes
 * the video id in the shared Bimp.videoIds collection and rewrites MyHotVideoActivity's delete
 * label with the current count. Otherwise, tapping a cell opens VideoDetailActivity for that
 * video. Cells reuse a ViewHolder stored as the view tag.
 */
package com.galdeza.ichat.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.EmoticonsTextView;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.ui.trendcenter.circlefriend.Bimp;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;

public class VideoInfoGridAdapter extends BaseAdapter{
	private Activity mContext;
	private List<MyVideoInfo> mList;
	/**
	 * Set at construction; true shows the per-cell selection toggle in place of the detail click.
	 */
	private boolean isShowSelect;
	private LayoutInflater inflater;
	public VideoInfoGridAdapter(List<MyVideoInfo> list,Activity context,boolean isShow){
		this.mContext = context;
		this.mList = list;
		this.isShowSelect = isShow;
		inflater = LayoutInflater.from(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated only when no recycled view is given; the holder keeps the looked-up
		// children so later binds skip findViewById.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = inflater.inflate(R.layout.videoinfo_item, null);
			viewHolder.videoImage = (WebImageView) convertView.findViewById(R.id.webimage_videoinfo);
			viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.isselected);
			viewHolder.articleTv = (EmoticonsTextView) convertView.findViewById(R.id.tv_video_title);
			viewHolder.giftNumTv = (TextView) convertView.findViewById(R.id.tv_video_gift);
			viewHolder.commentNumTv = (TextView) convertView.findViewById(R.id.tv_video_comment);
			viewHolder.praiseNumTv = (TextView) convertView.findViewById(R.id.tv_video_praise);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		final MyVideoInfo myVideoInfo = mList.get(position);
		// video holds a JSON string; its img field is turned into an icon URL and loaded along
		// with icon_video_null.
		if (StringUtils.isNotEmpty(myVideoInfo.video)) {
			JSONObject obj = JSONObject.parseObject(myVideoInfo.video);
			viewHolder.videoImage.load(Constant.BuildIconUrl
					.getIconUrl(obj.getString("img")),
					R.drawable.icon_video_null);
		}
		// Makes the cover square with a side of one third of the screen height, e.g. 1920 * 2 / 6
		// = 640 px on a 1920 px tall screen.
		ScreenInfo screenInfo = new ScreenInfo(mContext);
		viewHolder.videoImage.setLayoutParams(new RelativeLayout.LayoutParams(screenInfo
				.getHeight() * 2 / 6, screenInfo.getHeight() * 2 / 6));
		viewHolder.articleTv.setFaceSize(15);
		viewHolder.articleTv.setText(myVideoInfo.article);

		// 赞、礼物、评论数量初始化
		viewHolder.giftNumTv.setText("("+AppUtils.giftNum(myVideoInfo.getCharmTotal())+")");
		viewHolder.giftNumTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);// 设置中间部分省略
		viewHolder.praiseNumTv.setText("("+AppUtils.giftNum(myVideoInfo.getPraiseCount())+")");
		viewHolder.praiseNumTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);// 设置中间部分省略
		viewHolder.commentNumTv.setText("("+AppUtils.giftNum(myVideoInfo.getCommentCount())+")");
		viewHolder.commentNumTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);// 设置中间部分省略
		
		// Because cells are recycled, the toggle icon is set from Bimp.videoIds on every bind
		// rather than kept in the view.
		if(isShowSelect){
			viewHolder.selectedImage.setVisibility(View.VISIBLE);
			if(Bimp.videoIds.contains(myVideoInfo._id)){
				viewHolder.selectedImage.setImageResource(R.drawable.video_select_detete_select);
			}else{
				viewHolder.selectedImage.setImageResource(R.drawable.video_select_delete_normal);
			}
			// A final copy of the holder lets the listener change this cell's icon.
			final ViewHolder holder=viewHolder;
			viewHolder.selectedImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles membership: a selected id is removed and an unselected one is added,
					// and the delete label then shows the new size, e.g. 删除(3) with three ids
					// chosen.
					if(Bimp.videoIds.contains(myVideoInfo._id)){
						Bimp.videoIds.remove(myVideoInfo._id);
						holder.selectedImage.setImageResource(R.drawable.video_select_delete_normal);
						MyHotVideoActivity.deleteTv.setText("删除("+Bimp.videoIds.size()+")");
					}else{
						Bimp.videoIds.add(myVideoInfo._id);
						holder.selectedImage.setImageResource(R.drawable.video_select_detete_select);
						MyHotVideoActivity.deleteTv.setText("删除("+Bimp.videoIds.size()+")");
					}
				}
			});
		}else{
			viewHolder.selectedImage.setVisibility(View.GONE);
			// A new listener is set on each bind, so the click uses this position's item and not
			// the one a recycled view last showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转视频详情页面
					Intent intent = new Intent(mContext,VideoDetailActivity.class);
					// The item goes over as a JSON string, with type as a string and the id and
					// user id as separate extras.
					intent.putExtra("myVideo", JSONObject.toJSONString(myVideoInfo));
					intent.putExtra("type", new StringBuilder().append(myVideoInfo.type).toString());
					intent.putExtra("objectId", myVideoInfo._id);
					intent.putExtra("objectUserId", myVideoInfo.userId);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	private class ViewHolder{
		private WebImageView videoImage;
		private ImageView  selectedImage;
		private EmoticonsTextView articleTv;
		private TextView giftNumTv;
		private TextView commentNumTv;
		private TextView praiseNumTv;
	}

}
