/*
 * Shows a video chat message as a thumbnail bubble with a play icon, the duration and, for
 * received videos not yet downloaded, the file size. initMessage reads the JSON keys img, video,
 * byte, w, h and t. It sizes this view to half the screen width at the video's aspect ratio and
 * uses the right bubble for sent messages and the left one for received ones. Tapping the play
 * icon or a thumbnail opens ChatImageActivity, with extras chosen by the type of the hosting
 * activity.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.chat.ChatImageActivity;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.wiget.BubbleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ChatBigVideoView extends RelativeLayout implements View.OnClickListener{
	private int screenWidth;
	private int maxWidth;
	
	private BaseMessage message;
	private ImageView ivPlay;
	private ViewGroup.LayoutParams layoutParams;
	private TextView tvVideoSize, tvVideoDuration;
	private SimpleDateFormat durationFormatter = new SimpleDateFormat("mm:ss");
	private DisplayImageOptions options;
	private BubbleImageView ivThumbnailLeft;
	private BubbleImageView ivThumbnailRight;
	private String thumbnailKey;
	private String videoKey;
	private Context context;
	
	
	public ChatBigVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initData();
	}
	
	public ChatBigVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initData();
	}

	private void initData() {
		screenWidth=PixelUtil.getWidth(context);
		maxWidth=screenWidth/2;
		// UTC makes the mm:ss formatter show an elapsed duration rather than a clock time shifted
		// by the device's time zone.
		durationFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(false)
		.build();
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Skipped in the layout editor preview, so child views and listeners are bound only at run
		// time.
		if (!isInEditMode()) {
			layoutParams = getLayoutParams();
			ivThumbnailLeft = (BubbleImageView) findViewById(R.id.iv_video_thumbnail_left);
			ivThumbnailLeft.setOnClickListener(this);
			ivThumbnailRight = (BubbleImageView) findViewById(R.id.iv_video_thumbnail_right);
			ivThumbnailRight.setOnClickListener(this);
			ivPlay = (ImageView) findViewById(R.id.iv_video_play);
			ivPlay.setOnClickListener(this);
			tvVideoSize = (TextView) findViewById(R.id.tv_video_size);
			tvVideoDuration = (TextView) findViewById(R.id.tv_video_duration);
		}
	}
	
	public void initMessage(BaseMessage msg) {
		// Reparses only for a different message object. Binding the same instance again leaves the
		// views as they are.
		if (this.message==null||this.message!=msg) {
			message=msg;
			JSONObject json = JSONObject.parseObject(message.getContent());
			thumbnailKey = json.getString("img");
			videoKey= json.getString("video");
			
			long size = json.getLongValue("byte");
			int width=json.getIntValue("w");
			int height=json.getIntValue("h");
			int time=json.getIntValue("t");// 单位秒
			
			// On a 1080px screen maxWidth is 540. With w 720 and h 1280 the scale is 0.75 and the
			// height 960.
			float scale=(float)maxWidth/width;
			// Writes into the params object captured in onFinishInflate, so the view must have had
			// layout params when it was inflated.
			layoutParams.width=maxWidth;
			layoutParams.height=(int)(height*scale);
			ivPlay.setVisibility(View.VISIBLE);
			showThumbnail(thumbnailKey);
			
			if (msg.isSend()) {
				tvVideoSize.setVisibility(View.INVISIBLE);
			}else {
				// Same download path that BaseChaItemView uses: VIDEO_DIR/<md5>/<md5>, with md5
				// taken from the full video URL.
				String imgName = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(videoKey));
				File videoFile = new File(Constant.VIDEO_DIR+File.separator+imgName, imgName);
				if (videoFile.exists()) {
					tvVideoSize.setVisibility(View.INVISIBLE);
				}else {
					tvVideoSize.setVisibility(View.VISIBLE);
					tvVideoSize.setText(FileUtil.getSizeName(size));
				}
			}
			// Converts seconds to milliseconds. 75 gives 01:15. Only minutes and seconds are
			// shown, so 3725 gives 02:05.
			tvVideoDuration.setText(durationFormatter.format(time*1000));
			
		}

	}
	
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.iv_video_play||view.getId()==R.id.iv_video_thumbnail
				||view.getId()==R.id.iv_video_thumbnail_left||view.getId()==R.id.iv_video_thumbnail_right){
			// The context must be an Activity, since it is cast to start the viewer with a
			// transition.
			Activity activity=(Activity) context;
			Intent intent = new Intent(activity, ChatImageActivity.class);
			intent.putExtra("friendId", message.getUserId());
			intent.putExtra("currentMsg", message);
			if (activity instanceof FriendChatActivity) {
				intent.putExtra("isStranger", false);
			} else if (activity instanceof GroupChatActivity) {
				try {
					// In a group chat friendId is overwritten with the group id. If the message is
					// not a GroupChatBean, the failed cast is swallowed and the user id stays.
					intent.putExtra("friendId", ((GroupChatBean)message).getGroupId());
				} catch (Exception e) {
				}
				intent.putExtra("isGroup", true);
			} else {
				intent.putExtra("isStranger", true);
			}
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.zoomin, 0);
		}
	}
	
	//展示加载图片
	private void showThumbnail(String icon) {
		if (message.isSend()) {
			ivThumbnailLeft.setVisibility(View.GONE);
			ivThumbnailRight.setVisibility(View.VISIBLE);
			ivThumbnailRight.load(Constant.BuildIconUrl.getIconUrl(icon)
					, R.drawable.icon_video_null);
		} else {
			ivThumbnailRight.setVisibility(View.GONE);
			ivThumbnailLeft.setVisibility(View.VISIBLE);
			
			ivThumbnailLeft.load(Constant.BuildIconUrl.getIconUrl(icon)
					, R.drawable.icon_video_null);
		}
	}
	
	/**
	 * Passes the listener to both thumbnails only, not to this layout or the play icon. It must be
	 * called after onFinishInflate has found them.
	 */
	public void setOnLongClickListener(OnLongClickListener l){
		ivThumbnailLeft.setOnLongClickListener(l);
		ivThumbnailRight.setOnLongClickListener(l);
	}
}
