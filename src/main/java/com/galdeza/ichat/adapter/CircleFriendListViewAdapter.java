/*
 * Binds a list of circle posts into list rows and handles the taps on them. getView fills a cached
 * row with the author's badge, text, video, distance from the current user, images, counts and
 * voice clip, and wires the avatar, row, image, voice and praise taps. A praise tap changes the
 * post and its row at once and then sends a request, and the response confirms the change or
 * undoes it. The adapter fields Info and objectId hold the post being handled, and apiParams holds
 * the parameters of the latest praise request.
 */
package com.galdeza.ichat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.ChatVideoView;
import com.galdeza.ichat.component.SNSImageView;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.db.CircleFriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleImageGridAdapter;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleListItemInfo;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CommentDetailActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.ExpandableTextView;
import com.galdeza.ichat.ui.trendcenter.circlefriend.ImageBrowserActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.OthersSpaceActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;
import com.galdeza.ichat.wiget.MyGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for circle posts. It also receives the praise and cancel-praise responses; each
 * request's PraiseResponser sets Info and objectId back to the post it was sent for.
 */
public class CircleFriendListViewAdapter extends BaseAdapter implements HttpAPIResponser {
	private LayoutInflater inflater;
	private List<CircleListItemInfo> mList;
	private Activity mContext;
	/**
	 * Reassigned on every getView call, so it holds the holder of the row bound most recently, not
	 * of any fixed row.
	 */
	private ViewHolder viewHolder; // 建立缓存类
	/**
	 * Read once, when the adapter is created; it is used for the own-post check, the distance
	 * origin and the praise request parameters.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private HttpAPIRequester requester;
	private boolean ismSelfCircle;
	private boolean isFromCircle;
	/**
	 * One map for every praise request: postPraise and cancelPraise clear and refill it, so it
	 * holds only the parameters of the request built last.
	 */
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	/**
	 * Id of the post the latest praise tap or praise response refers to; updateIsPraise receives
	 * it on success.
	 */
	private String objectId;
	private int toUserId;
	/**
	 * Post that onSuccess and onFailed change, set by a praise tap, by a row tap and again by
	 * PraiseResponser before it delegates.
	 */
	private CircleListItemInfo Info;
	/**
	 * Holds the file that loadVoiceFile last received.
	 */
	private File voiceFile;
	/**
	 * One listener for every voice row; getView puts the tag it reads on each voice layout:
	 * position, wave image, wave animation.
	 */
	private View.OnClickListener voiceClic = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object[] obj = (Object[]) v.getTag();
			int position = (Integer) obj[0];
			final ImageView waveImage = (ImageView) obj[1];
			final ImageView waveAnim = (ImageView) obj[2];
			CircleListItemInfo itemInfo = mList.get(position);
			// The voice field is JSON, and its filePath key names the stored object to fetch.
			String voicekey = JSON.parseObject(itemInfo.getVoice()).getString("filePath");
			// Cleared so that a file from an earlier tap is not kept while this tap's file loads.
			voiceFile = null;
			// Playback starts when the loader hands this item's file over, at once when the
			// prefetch in getView has it, else later and from another thread.
			loadVoiceFile(voicekey, new GlobalVoicePlayer.OnPlayListener() {
				@Override
				public void onPlayStop() {
					waveImage.setVisibility(View.VISIBLE);
					waveAnim.setVisibility(View.GONE);
				}

				@Override
				public void onPlayStart() {
					waveImage.setVisibility(View.GONE);
					waveAnim.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFail(Exception e) {
				}

				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					waveImage.setVisibility(View.VISIBLE);
					waveAnim.setVisibility(View.GONE);
					GlobalMediaPlayer.getPlayer().start(R.raw.play_completed);
				}
			});
		}

	}; // 音频播放

	/**
	 * 图片浏览
	 */
	class NewClick_ListView {
		/**
		 * The constructor opens the browser straight away; the fields only keep the arguments.
		 */
		String[] urls;
		int position;

		public NewClick_ListView(String[] urls, int position) {
			this.urls = urls;
			this.position = position;
			imageBrower(position, urls);
		}

	}

	/**
	 * isFromCircleOrSpace chooses where an avatar tap leads; ismSelfCircle hides the sex and age
	 * badge on posts by other users.
	 */
	public CircleFriendListViewAdapter(Activity context, List<CircleListItemInfo> list, boolean isFromCircleOrSpace,
			boolean ismSelfCircle) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mList = list;
		this.isFromCircle = isFromCircleOrSpace;
		this.ismSelfCircle = ismSelfCircle;
		requester = HttpAPIRequester.getInstance();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns null, so callers cannot get a post through this method; rows read mList by position
	 * instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no view to recycle; a recycled view brings its
		// ViewHolder in its tag, so findViewById runs once per row view.
		final CircleListItemInfo itemInfo = mList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder(); // 初始化并且绑定
			convertView = inflater.inflate(R.layout.circle_friend_item, null);
			viewHolder.commentCountTv = (TextView) convertView.findViewById(R.id.articlelist_commentTv);
			viewHolder.headPic = (CornerImageView) convertView.findViewById(R.id.circle_icon);
			viewHolder.contentTv = (ExpandableTextView) convertView.findViewById(R.id.content);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time);
			viewHolder.praiseCountTv = (TextView) convertView.findViewById(R.id.circle_praise);
			viewHolder.distanceTv = (TextView) convertView.findViewById(R.id.circle_distance);
			viewHolder.singleImageView = (SNSImageView) convertView.findViewById(R.id.singleImageView);
			viewHolder.praiseImg = (ImageView) convertView.findViewById(R.id.artilelist_praiseImage);
			viewHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.layout_circle_voice);
			viewHolder.voiceLengthTv = (TextView) convertView.findViewById(R.id.circle_tv_voice_length);
			viewHolder.spaceTv = (TextView) convertView.findViewById(R.id.circle_tv_voice_space);
			viewHolder.waveformImage = (ImageView) convertView.findViewById(R.id.circle_waveformImage);
			viewHolder.waveformAnim = (ImageView) convertView.findViewById(R.id.circle_waveformAnim);
			viewHolder.gv_gridView = (MyGridView) convertView.findViewById(R.id.circleimage_gridview);
			viewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praise_layout1);
			viewHolder.sexAgeTv = (TextView) convertView.findViewById(R.id.circle_usersex);
			viewHolder.circleVideoView = (ChatVideoView) convertView.findViewById(R.id.layout_chat_video);
			viewHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_videoContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		// Binding runs only for a non-null item; for null the view is returned as inflated or as
		// last bound.
		if (itemInfo != null) {
			// Sets the badge visibility first; the own-post branch below hides it again.
			if (ismSelfCircle) {
				viewHolder.sexAgeTv.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.sexAgeTv.setVisibility(View.VISIBLE);
			}

			// The numeric user id is compared as text with the current user's keyId; own posts
			// show the current user's name and icon, not the copies stored on the post.
			if (new StringBuilder(String.valueOf(itemInfo.getUserId())).toString().equals(user.getKeyId())) {
				viewHolder.sexAgeTv.setVisibility(View.GONE);
				viewHolder.nameTv.setText(user.name);
				viewHolder.headPic.load(Constant.BuildIconUrl.getIconUrl(user.icon), R.drawable.default_avatar);
			} else {
				viewHolder.sexAgeTv.setVisibility(ismSelfCircle ? View.INVISIBLE : View.VISIBLE);
				// Sex 0 gets the female style and 1 the male style; any other value keeps the
				// style the recycled view already had.
				if (itemInfo.sex == 0) {
					setFemale(viewHolder.sexAgeTv);
				} else if (itemInfo.sex == 1) {
					setManSex(viewHolder.sexAgeTv);
				}
				// An age of 0 or less shows an empty badge text.
				if (itemInfo.age > 0)
					viewHolder.sexAgeTv.setText(new StringBuilder(String.valueOf(itemInfo.age)).toString());
				else
					viewHolder.sexAgeTv.setText("");
				viewHolder.nameTv.setText(itemInfo.getName());
				viewHolder.headPic.load(Constant.BuildIconUrl.getIconUrl(itemInfo.getIcon()), R.drawable.default_avatar);
			}
			// The stored time range gets the "ago" suffix, so "5分钟" shows as "5分钟前".
			viewHolder.timeTv.setText(new StringBuilder(String.valueOf(itemInfo.getTimeRange())).append("前").toString());
			viewHolder.contentTv.setText(itemInfo.getArticle());
			// Turns links, numbers and addresses in the text into tappable links; the movement
			// method is what makes them respond to taps.
			viewHolder.contentTv.setAutoLinkMask(Linkify.ALL);
			viewHolder.contentTv.setMovementMethod(LinkMovementMethod.getInstance());
			// The video block shows when the video string is not empty, but the image branch below
			// hides its layout again when the post also has images.
			if (StringUtils.isNotEmpty(itemInfo.video)) {
				viewHolder.videoLayout.setVisibility(View.VISIBLE);
				viewHolder.circleVideoView.setVisibility(View.VISIBLE);
				viewHolder.circleVideoView.initVideo(itemInfo.video);
			} else {
				viewHolder.videoLayout.setVisibility(View.GONE);
				viewHolder.circleVideoView.setVisibility(View.GONE);
			}
			// Coordinates are text like "[116.40,39.90]": the first character is dropped from the
			// first part and the last from the second, giving longitude "116.40" and latitude
			// "39.90". A longitude of "0" or "0.0" shows the unknown text.
			if (StringUtils.isNotEmpty(itemInfo.getCoordinates())) {
				String[] Coordinates = itemInfo.getCoordinates().split(",");
				String longtitude = Coordinates[0].substring(1, Coordinates[0].length());
				String latitude = Coordinates[1].substring(0, Coordinates[1].length() - 1);
				if (!longtitude.equals("0") && !longtitude.equals("0.0")) {
					// 朋友圈分享过来的地址
					LatLng pt1 = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude));
					// 我当前的地址
					LatLng pt2 = new LatLng(Double.parseDouble(user.getLatitude()), Double.parseDouble(user
							.getLongitude()));
					// The distance is in metres and is divided by 1000 for kilometres, so 1234.5 m
					// becomes "1.2345" and getDistance shows "1.23km".
					String diastance = getDistance(new StringBuilder(String.valueOf(
							DistanceUtil.getDistance(pt1, pt2) / 1000)).toString());
					viewHolder.distanceTv.setText(diastance);
				} else {
					viewHolder.distanceTv.setText("未知");
				}
			} else {
				viewHolder.distanceTv.setText("");
			}
			// Flag 1 shows the praised state and 0 the plain one; other values leave the recycled
			// state.
			if (itemInfo.getPraiseFlag() == 1) {
				viewHolder.praiseImg.setSelected(true);
			} else if (itemInfo.getPraiseFlag() == 0) {
				viewHolder.praiseImg.setSelected(false);
			}
			// The tag tells the shared praise listener which post, icon and count view belong to
			// this row.
			viewHolder.praiseLayout.setOnClickListener(onClic);
			viewHolder.praiseLayout.setTag(new Object[] { position, viewHolder.praiseImg, viewHolder.praiseCountTv });
			// Images arrive as a bracketed list; only text longer than the two brackets holds any
			// image.
			if (StringUtils.isEmpty(itemInfo.getImages())) {
				viewHolder.gv_gridView.setVisibility(View.GONE);
				viewHolder.singleImageView.setVisibility(View.GONE);
			} else if (itemInfo.getImages().length() > 2) {
				// Brackets are stripped and the rest split on commas, so ["a","b"] gives the
				// quoted entries "a" and "b".
				final String[] urls = itemInfo.getImages().substring(1, itemInfo.getImages().length() - 1).split(",");
				// Images take the place of video: the video layout is hidden whenever images
				// exist.
				viewHolder.videoLayout.setVisibility(View.GONE);
				if (urls.length == 1) {
					viewHolder.singleImageView.setVisibility(View.VISIBLE);
					viewHolder.gv_gridView.setVisibility(View.GONE);
					String height = null;
					String width = null;
					// The size JSON gives the thumbnail height in th and the width in tw.
					if (StringUtils.isNotEmpty(itemInfo.getSize())) {
						JSONObject obj = JSONObject.parseObject(itemInfo.getSize());
						height = obj.getString("th");
						width = obj.getString("tw");
					}
					ScreenInfo screenInfo = new ScreenInfo(mContext);
					ViewGroup.LayoutParams layoutParams = viewHolder.singleImageView.getLayoutParams();
					// The longer side is capped at half the screen width and the other side scaled
					// by the same ratio. With a screen 1080 wide, th 800 and tw 400 give height
					// 540 and width 400 × 540 / 800 = 270; smaller images keep their own size.
					if ((height != null) && (width != null)) {
						if ((int) Float.parseFloat(height) > (int) Float.parseFloat(width)) {
							if ((int) Float.parseFloat(height) > screenInfo.getWidth() / 2) {
								layoutParams.height = screenInfo.getWidth() / 2;
								layoutParams.width = (int) (Float.parseFloat(width) * (((screenInfo.getWidth() / 2) * 1.0) / ((int) Float
										.parseFloat(height))));
							} else {
								layoutParams.height = (int) Float.parseFloat(height);
								layoutParams.width = (int) Float.parseFloat(width);
							}
						} else {
							if ((int) Float.parseFloat(width) > screenInfo.getWidth() / 2) {
								layoutParams.width = screenInfo.getWidth() / 2;
								layoutParams.height = (int) (Float.parseFloat(height) * ((screenInfo.getWidth() / 2) * 1.0 / Float
										.parseFloat(width)));
							} else {
								layoutParams.height = (int) Float.parseFloat(height);
								layoutParams.width = (int) Float.parseFloat(width);
							}
						}

					} else {
						// Without a size the single image gets a fixed 200 by 200 box.
						layoutParams.height = 200;
						layoutParams.width = 200;
					}
					viewHolder.singleImageView.setLayoutParams(layoutParams);
					// The entry is cut by one character at each end to remove its quotes, so
					// "a.jpg" in quotes loads as a.jpg.
					viewHolder.singleImageView.load(
							Constant.BuildIconUrl.getIconUrl(urls[0].substring(1, urls[0].length() - 1)),
							R.drawable.circle_default_bg);
					// A single image always opens the browser at index 0.
					viewHolder.singleImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							new NewClick_ListView(urls, 0);
						}
					});
				} else {
					viewHolder.singleImageView.setVisibility(View.GONE);
					viewHolder.gv_gridView.setVisibility(View.VISIBLE);
					// Four images sit in a 2 by 2 grid, any other count above one in three
					// columns.
					if (urls.length == 4)
						viewHolder.gv_gridView.setNumColumns(2);
					else
						viewHolder.gv_gridView.setNumColumns(3);
					viewHolder.gv_gridView.setAdapter(new CircleImageGridAdapter(urls, mContext));
					viewHolder.gv_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// This position is the tapped cell, not the row, so the browser opens
							// at that image.
							new NewClick_ListView(urls, position);
						}
					});
				}
			} else {
				viewHolder.gv_gridView.setVisibility(View.GONE);
				viewHolder.singleImageView.setVisibility(View.GONE);
			}
			// Both counts are taken from the post; the praise count shown here is what the praise
			// listener reads and changes.
			viewHolder.commentCountTv.setText("评论(" + itemInfo.getCommentCount() + ")");
			viewHolder.praiseCountTv.setText(new StringBuilder(String.valueOf(itemInfo.getPraiseCount())).toString());
			// 处理语音功能显示
			if ((itemInfo.getVoice() != null) && StringUtils.isNotEmpty(itemInfo.getVoice())) {
				// A voice post hides the text and shows the voice bar instead.
				viewHolder.voiceLayout.setVisibility(View.VISIBLE);
				viewHolder.contentTv.setVisibility(View.GONE);
				JSONObject json = JSON.parseObject(itemInfo.getVoice());
				if (json.containsKey("length")) {
					String length = json.getString("length");
					viewHolder.voiceLengthTv.setText(new StringBuilder(String.valueOf((int) Float.parseFloat(length)))
							.append("″").toString());
					// The padding gets one space per whole second, capped at 15, so the bar widens
					// with length: 7.6 shows "7″" with 7 spaces, and 20 seconds shows 15 spaces.
					int voiceLength = (int) Float.parseFloat(length);
					int spaceLength = 0;
					if (voiceLength > 15)
						spaceLength = 15;
					else
						spaceLength = voiceLength;
					String spaceStr = "";
					for (int i = 1; i <= spaceLength; i++)
						spaceStr = new StringBuilder(String.valueOf(spaceStr)).append(" ").toString();
					viewHolder.spaceTv.setText(spaceStr);
				}
				if (json.containsKey("filePath")) {
					String voicekey = json.getString("filePath");
					// Prefetches the file so that a later tap can find it already loaded; the prefetch
					// has no callback, so it never sets voiceFile for another row.
					AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(mContext).loadFileInThread(voicekey);
				}
			} else {
				viewHolder.contentTv.setVisibility(View.VISIBLE);
				viewHolder.voiceLayout.setVisibility(View.GONE);
			}
			// The voice listener and its tag are set on every row, including rows whose voice
			// layout is hidden.
			viewHolder.voiceLayout.setOnClickListener(voiceClic);
			viewHolder.voiceLayout.setTag(new Object[] { position, viewHolder.waveformImage, viewHolder.waveformAnim });
			viewHolder.headPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// From the circle, the avatar opens the author's space; elsewhere it opens the
					// user's own profile or the author's details.
					if (isFromCircle) {
						Intent intent = new Intent(mContext, OthersSpaceActivity.class);
						intent.putExtra("articleUserId", new StringBuilder(String.valueOf(itemInfo.userId)).toString());
						intent.putExtra("userIcon", itemInfo.icon);
						mContext.startActivity(intent);
					} else {
						if (user.keyId.equals(new StringBuilder(String.valueOf(itemInfo.userId)).toString())) {
							Intent intent = new Intent(mContext, MyProfileActivity.class);
							intent.putExtra("friendId", new StringBuilder(String.valueOf(itemInfo.userId)).toString());
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, UserDetailActivity.class);
							intent.putExtra("friendId", new StringBuilder(String.valueOf(itemInfo.userId)).toString());
							mContext.startActivity(intent);
						}
					}
				}
			});
			// Stops the video the application holds a reference to, if it is still alive, before
			// the comment page opens, and passes the post's id, author, praise flag and rangeId.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WeakReference<ChatVideoView> videosReferences = GaldezaApplication.getInstance().videosReferences;
					if (videosReferences != null) {
						ChatVideoView view = videosReferences.get();
						if (view != null)
							view.videoStop();
					}
					Info = itemInfo;
					Intent intent = new Intent();
					intent.setClass(mContext, CommentDetailActivity.class);
					intent.putExtra("objectId", itemInfo.getId());
					intent.putExtra("objectUserId", itemInfo.getUserId());
					intent.putExtra("isPraise", Info.getPraiseFlag());
					intent.putExtra("rangeId", itemInfo.getRangeId());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the lookups.
	 */
	private class ViewHolder {
		private TextView commentCountTv; // 评论数
		private CornerImageView headPic; // 人物头像
		private ExpandableTextView contentTv;
		private TextView nameTv;
		private TextView timeTv;
		private TextView distanceTv;

		private SNSImageView singleImageView; // 一张图片
		private ImageView waveformImage; // 语音播放
		private ImageView waveformAnim;
		private ImageView praiseImg; // 点赞
		private LinearLayout praiseLayout;
		private TextView praiseCountTv; // 赞数
		private LinearLayout voiceLayout; // 语音布局
		private TextView voiceLengthTv; // 语音显示长度
		private TextView spaceTv; // 按语音长度填充的空格
		private MyGridView gv_gridView;

		private TextView sexAgeTv;
		private ChatVideoView circleVideoView;
		private RelativeLayout videoLayout;
	}

	// 点赞的实现方法
	private View.OnClickListener onClic = new View.OnClickListener() {

		// Blocks taps for 1.5 s, then releases them, so repeated taps do not send overlapping
		// praise requests.
		@Override
		public void onClick(final View v) {
			// Taps are blocked for 1.5 s so that repeated taps do not send overlapping praise
			// requests.
			v.setClickable(false);
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					v.setClickable(true);
				}
			}, 1500);
			// Position, icon and count view come from the tag getView set on this row.
			Object[] obj = (Object[]) v.getTag();
			int position = (Integer) obj[0];
			ImageView image = (ImageView) obj[1];
			TextView countTv = (TextView) obj[2];
			// Info, objectId and toUserId are set before the request is built, because the request
			// code reads them and PraiseResponser keeps this Info.
			Info = mList.get(position);
			objectId = Info.getId();
			toUserId = Info.getUserId();
			// The change is shown before the server answers, starting from the count on screen:
			// with "3" and flag 1 a cancel goes out and the row shows 2 with flag 0; the response
			// handlers undo this on failure.
			int count = Integer.parseInt(countTv.getText().toString());
			if (Info.getPraiseFlag() == 1) {
				cancelPraise(Info.getId());
				image.setSelected(false);
				count = count - 1;
				countTv.setText(new StringBuilder(String.valueOf(count)).toString());
				Info.setPraiseFlag(0);
				Info.setPraiseCount(count);
			} else if (Info.getPraiseFlag() == 0) {
				postPraise(objectId, toUserId);
				image.setSelected(true);
				count = count + 1;
				countTv.setText(new StringBuilder(String.valueOf(count)).toString());
				Info.setPraiseFlag(1);
				Info.setPraiseCount(count);
			}

		}
	};

	/**
	 * 设置男性的背景和图标
	 * 
	 * @param textView
	 */
	private void setManSex(TextView textView) {
		// Sets the male badge background and puts the male icon at the start of the text.
		textView.setBackgroundResource(R.drawable.male_bg);// 控件背景颜色
		// setCompoundDrawables draws a drawable only with bounds set, so the bounds are taken from
		// the drawable's own minimum size.
		Drawable myImage = mContext.getResources().getDrawable(R.drawable.icon_man);// 男性图标
		myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
		textView.setCompoundDrawables(myImage, null, null, null); // 设置图标
	}

	// 设置女性的背景和图标
	private void setFemale(TextView textView) {
		// Same as setManSex but with the female background and icon.
		textView.setBackgroundResource(R.drawable.female_bg);
		Drawable myImage = mContext.getResources().getDrawable(R.drawable.icon_fmen);
		myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
		textView.setCompoundDrawables(myImage, null, null, null);
	}

	/**
	 * 下载声音
	 */
	private void loadVoiceFile(String voicekey, final GlobalVoicePlayer.OnPlayListener listener) {
		// Asks the loader for the voice file; when it arrives the file is kept in voiceFile and
		// playback starts on the UI thread, because the callback may run on a loader thread and
		// the listener changes views.
		AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(mContext).loadDrawable(voicekey,
				new AsyncAliyunOSSObjectLoader.FileLoadedCallback() {
					@Override
					public void fileLoaded(final File file, String key) {
						voiceFile = file;
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								GlobalVoicePlayer.getPlayer().start(file, listener);
							}
						});
					}

					@Override
					public void fileLoadFail(String currentKey) {
					}
				});
	}

	// 获取距离
	private String getDistance(String kmText) {
		// Rounds the kilometre text half up to two decimals and adds "km": "0.5" gives "0.5km",
		// "12.3456" gives "12.35km". Null is returned as null.
		if (kmText != null) {
			float value = Float.parseFloat(kmText);
			BigDecimal bg = new BigDecimal(value);
			double result = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			kmText = new StringBuilder(String.valueOf(result)).append("km").toString();
		}
		return kmText;
	}

	// 发表点赞
	private void postPraise(String objectId, int toUserId) {
		// The praise request sends the post id, the current user as sender and the author as
		// receiver.
		apiParams.clear();
		apiParams.put("friendCircleId", objectId);
		apiParams.put("fromUserId", user.getKeyId());
		apiParams.put("toUserId", new StringBuilder(String.valueOf(toUserId)).toString());
		requester.execute(URLConstant.CIRCLEPRAISE_URL, new PraiseResponser(Info));
	}

	// 发表取消点赞
	private void cancelPraise(String objectId) {
		// The cancel request sends only the post id and the current user.
		apiParams.clear();
		apiParams.put("friendCircleId", objectId);
		apiParams.put("userId", user.getKeyId());
		requester.execute(URLConstant.CIRCLECANCELPRAISE_URL, new PraiseResponser(Info));
	}

	/** Hands a praise answer to this adapter with the post that the request was sent for. */
	private class PraiseResponser implements HttpAPIResponser {
		/**
		 * The post this request was sent for, fixed when the request is built.
		 */
		private final CircleListItemInfo item;

		PraiseResponser(CircleListItemInfo item) {
			this.item = item;
		}

		@Override
		public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
			// Restores Info and objectId before delegating, so the adapter's handlers change this
			// post even if a later tap changed the fields.
			Info = item;
			objectId = item.getId();
			CircleFriendListViewAdapter.this.onSuccess(data, list, page, code, url);
		}

		@Override
		public void onFailed(Exception e, String url) {
			Info = item;
			objectId = item.getId();
			CircleFriendListViewAdapter.this.onFailed(e, url);
		}

		@Override
		public Map<String, Object> getRequestParams() {
			// The same shared map the adapter returns.
			return apiParams;
		}

		@Override
		public void onRequest(String url) {
		}
	}

	// 图片浏览的位置
	private void imageBrower(int position, String[] urls) {
		// Passes the image entries and the start index to the browser, with a zoom animation for
		// the opening screen and none for the closing one.
		Intent intent = new Intent(mContext, ImageBrowserActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.zoomin, 0);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// A praise with code 200 is confirmed and saved with the count shown; any other code shows
		// a toast and takes back the early +1.
		if (url.equals(URLConstant.CIRCLEPRAISE_URL)) {
			if (!code.equals("200")) {
				Toast.makeText(mContext, "点赞失败,或该帖子已被删除", Toast.LENGTH_SHORT).show();
				Info.setPraiseCount(Info.getPraiseCount() - 1);
				Info.setPraiseFlag(0);
				notifyDataSetChanged();
			} else if (code.equals("200")) {
				Info.setPraiseFlag(1);
				notifyDataSetChanged();
				CircleFriendDBManager.getManager().updateIsPraise(Info, objectId, 1, Info.getPraiseCount());
			}
		}
		// A cancel with code 200 is confirmed and saved; 500 shows a toast and ReturnCodeUtil
		// handles the other codes, and both put back the praise and the count taken away.
		if (url.equals(URLConstant.CIRCLECANCELPRAISE_URL)) {
			if (code.equals("200")) {
				Info.setPraiseFlag(0);
				notifyDataSetChanged();
				CircleFriendDBManager.getManager().updateIsPraise(Info, objectId, 0, Info.getPraiseCount());
			} else if (code.equals("500")) {
				Toast.makeText(mContext, "取消点赞失败,或该帖子已被删除", Toast.LENGTH_SHORT).show();
				Info.setPraiseCount(Info.getPraiseCount() + 1);
				Info.setPraiseFlag(1);
				notifyDataSetChanged();
			} else {
				ReturnCodeUtil.showToast(code);
				Info.setPraiseCount(Info.getPraiseCount() + 1);
				Info.setPraiseFlag(1);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// A request that fails without a response undoes the early change the same way; responses
		// for other URLs are ignored.
		if (url.equals(URLConstant.CIRCLECANCELPRAISE_URL)) {
			Toast.makeText(mContext, "取消点赞失败!", Toast.LENGTH_SHORT).show();
			Info.setPraiseCount(Info.getPraiseCount() + 1);
			Info.setPraiseFlag(1);
			notifyDataSetChanged();
		} else if (url.equals(URLConstant.CIRCLEPRAISE_URL)) {
			Toast.makeText(mContext, "点赞失败!", Toast.LENGTH_SHORT).show();
			Info.setPraiseCount(Info.getPraiseCount() - 1);
			Info.setPraiseFlag(0);
			notifyDataSetChanged();
		}
	}

	/**
	 * Gives the shared map, which holds the parameters of the praise request built most recently.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	/**
	 * Nothing is done when a request starts.
	 */
	@Override
	public void onRequest(String url) {
	}
}
