/*
 * Shows a grid of another user's videos, identified by the userId intent extra, and finishes
 * straight away if that extra is empty. initViews sets up the grid and requests
 * QUERYOTHERSVIDEOLIST with the userId. onResume repeats that request when the application's
 * cacheMap holds either a videoID or a videoFocusChanged entry. A successful reply is parsed into
 * VideoInfo objects, their ids are saved through OtherVideoDBManager, and the grid is refreshed.
 * Tapping a tile opens VideoDetailActivity with that video's data.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.EmoticonsTextView;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.video.AppUtils;
import com.galdeza.ichat.ui.video.OtherVideoCache;
import com.galdeza.ichat.ui.video.OtherVideoDBManager;
import com.galdeza.ichat.ui.video.VideoDetailActivity;
import com.galdeza.ichat.ui.video.VideoInfo;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserHotVideoActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser{
	private HttpAPIRequester requester;
	private GridView gvVideo;
	private String userId;
	private ScreenInfo screenInfo;
	private UserVideoAdapter videoAdapter;
	/**
	 * Backing list for UserVideoAdapter, cleared and refilled on each successful reply.
	 */
	private List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
	/**
	 * Rebuilt on every reply; each entry carries only a video's _id.
	 */
	private List<OtherVideoCache> otherVideoCaches = new ArrayList<OtherVideoCache>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_hot_video);
		userId = getIntent().getStringExtra("userId");
		// With no userId, no views are set up and nothing is requested.
		if(StringUtils.isEmpty(userId)){
			finish();
		}else{
			initViews();
		}

	}

	private void initViews() {
		$(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		$(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) $(R.id.TITLE_TEXT)).setText("TA的热门视频");

		requester = HttpAPIRequester.getInstance();
		gvVideo = (GridView)$(R.id.gv_video);
		// Used by the adapter to size each thumbnail from the screen height.
		screenInfo = new ScreenInfo(this);
		videoAdapter = new UserVideoAdapter();
		gvVideo.setAdapter(videoAdapter);

		showProgressDialog("数据请求中...");
		apiParams.clear();
		apiParams.put("userId", userId);
		requester.execute(URLConstant.QUERYOTHERSVIDEOLIST, this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so when either key is already set, a second
		// request is made; these keys are not cleared here, and this path shows no progress
		// dialog.
		String focusChange = (String) GaldezaApplication.cacheMap.get("videoFocusChanged");
		String objectId = (String) GaldezaApplication.cacheMap.get("videoID");
		if(!(objectId ==null && focusChange == null)){
			apiParams.clear();
			apiParams.put("userId", userId);
			requester.execute(URLConstant.QUERYOTHERSVIDEOLIST, this);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}

	}


	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		if(url.equals(URLConstant.QUERYOTHERSVIDEOLIST) && code.equals("200")){
			videoInfoList.clear();
			otherVideoCaches.clear();
			// The reply's data is expected to be a JSON array of VideoInfo records.
			List<VideoInfo> mList = JSONObject.parseArray(data.toString(),
					VideoInfo.class);
			for(VideoInfo videoInfo : mList){
				OtherVideoCache otherVideoCache = new OtherVideoCache();
				otherVideoCache.setObjectId(videoInfo._id);
				otherVideoCaches.add(otherVideoCache);
			}
			// The ids are stored before the grid refreshes; the list passed holds one cache entry
			// per video in the reply.
			OtherVideoDBManager.getManager().save(otherVideoCaches);
			videoInfoList.addAll(mList);
			videoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("网络连接失败!");

	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	private class UserVideoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return videoInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click handler captures its VideoInfo
			// directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The holder is built only for new views; recycled views reuse the child views stored
			// in their tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.videoinfo_item,null);
				viewHolder.videoImage = (WebImageView)convertView.findViewById(R.id.webimage_videoinfo);
				viewHolder.articleTv = (EmoticonsTextView)convertView.findViewById(R.id.tv_video_title);
				viewHolder.videoGiftTv = (TextView)convertView.findViewById(R.id.tv_video_gift);
				viewHolder.videoCommentTv = (TextView)convertView.findViewById(R.id.tv_video_comment);
				viewHolder.videoPraiseTv = (TextView)convertView.findViewById(R.id.tv_video_praise);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final VideoInfo videoInfo = videoInfoList.get(position);
			// video is a JSON string whose "img" field is turned into the thumbnail URL, with
			// circle_default_bg as the fallback drawable.
			if(StringUtils.isNotEmpty(videoInfo.video)){
				JSONObject obj = JSONObject.parseObject(videoInfo.video);
				viewHolder.videoImage.load(Constant.BuildIconUrl.getIconUrl(obj.getString("img")),R.drawable.circle_default_bg);
			}
			// Square side is screen height × 2 / 6 in integer math; for a 1920 px height, 3840 / 6
			// = 640 px.
			viewHolder.videoImage.setLayoutParams(new RelativeLayout.LayoutParams(screenInfo.getHeight()*2/6,screenInfo.getHeight()*2/6));
			viewHolder.articleTv.setFaceSize(15);
			viewHolder.articleTv.setText(videoInfo.article);
			// Each count is formatted by AppUtils.giftNum and wrapped in parentheses, for example
			// "(" + result + ")".
			viewHolder.videoGiftTv.setText("(" + AppUtils.giftNum(videoInfo.getCharmTotal()) + ")");
			viewHolder.videoPraiseTv.setText("(" + AppUtils.giftNum(videoInfo.getPraiseCount()) + ")");
			viewHolder.videoCommentTv.setText("(" + AppUtils.giftNum(videoInfo.getCommentCount()) + ")");
			viewHolder.videoGiftTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			viewHolder.videoPraiseTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			viewHolder.videoCommentTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The listener is replaced on every bind so a recycled view opens the video now at
			// this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserHotVideoActivity.this, VideoDetailActivity.class);
					// Sends the whole VideoInfo as JSON, plus its _id and owner id as separate
					// extras.
					intent.putExtra("otherVideo", JSONObject.toJSONString(videoInfo));
					intent.putExtra("objectId",videoInfo._id);
					intent.putExtra("objectUserId", videoInfo.userId);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches one tile's child views so getView avoids repeated findViewById calls.
	 */
	private class ViewHolder{
		private WebImageView videoImage;
		private EmoticonsTextView articleTv;
		private TextView videoGiftTv;
		private TextView videoPraiseTv;
		private TextView videoCommentTv;
	}
}
