/*
 * Shows one video with its author, comments, watchers and gifts, plays the video from a local
 * file, and sends praise, comments, follow changes, deletion, reports, shares and gifts. On start,
 * intiView picks the video's source (the "myVideo" JSON extra, the "otherVideo" JSON extra with
 * its cached row, or the local video table) and asks the server for fresh details. The GETHOTVIDEO
 * reply runs setData, which fills the header and either plays the cached file or downloads it
 * first. All HTTP requests share the inherited apiParams map, which getRequestParams hands back.
 * Gifts go as a socket message whose reply is matched by message id.
 */
package com.galdeza.ichat.ui.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommentListadapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.NewGiftBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.ChatNewGiftBack;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomDialog.OnOperationListener;
import com.galdeza.ichat.component.EmoticoPanelView;
import com.galdeza.ichat.component.EmoticoPanelView.OnEmoticoSelectedListener;
import com.galdeza.ichat.component.EmoticonsTextView;
import com.galdeza.ichat.component.GiftGiveView;
import com.galdeza.ichat.component.TextureVideoView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.ChatPwdDialog;
import com.galdeza.ichat.dialog.ChatPwdDialog.IChatPwdBack;
import com.galdeza.ichat.horizontalview.HListView;
import com.galdeza.ichat.network.FileDownloader;
import com.galdeza.ichat.network.FileDownloader.FileDownloadCallBack;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupReportActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.ui.more.newwallet.NewWalletActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleCommenter;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.LogUtils;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailActivity extends CommonBaseActivity implements
		HttpAPIResponser, OnClickListener, OnEmoticoSelectedListener,
		OnFocusChangeListener, OnOperationListener,
		OnErrorListener, OnPreparedListener, OnCompletionListener ,FileDownloadCallBack ,
		ChatNewGiftBack,IChatPwdBack,OnMessageSendListener{

	/**
	 * Request code for ShareActivity; onActivityResult reports a share to the server only when
	 * this code comes back with result code 200.
	 */
	private final int USERHOTVIDEO2SHARE = 0x000000c7;

	private EditText commentEdit;
	private ImageButton emojiBtn;
	private Button commentBtn;
	EmoticoPanelView emoticoPanelView;
	private CustomDialog customDialog2,alertDialog;
	private CornerImageView headPic;
	private TextView timeTv;
	private TextView nameTv, sexTv;
	private EmoticonsTextView articleTv;
	private TextView praiseTv, commentTv;
	private ListView pullToRefreshListView;

	/**
	 * Whichever of myVideoJson or otherVideo is non-null decides which local tables later replies
	 * update; sight holds the video key that setData reads from the video JSON.
	 */
	private String myVideoJson, sight, type, otherVideo;
	/**
	 * Only set when the "myVideo" extra is present; the MyVideoInfoDBManager updates in onSuccess
	 * take it together with the parsed type extra.
	 */
	private MyVideoInfo myVideoInfo;
	private ImageView noGuardImage, guardMoreImage, focusImage ;
	private TextView playCountTv;
	private TextView guardTv;
	private Friend friend;

	/**
	 * commentUUID carries the comment picked by a long click until the VIDEOCANCELCOMMENT reply,
	 * which removes the list entry with that id.
	 */
	private String commentUUID, objectId;
	private VideoInfo itemInfo;
	/**
	 * Read once when the activity object is built; every owner check and request below uses this
	 * same User.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private CommentListadapter mCommentListadapter;

	private List<CircleCommenter> commenterList = new ArrayList<CircleCommenter>();

	private List<WatcherInfo> watcherInfoList = new ArrayList<WatcherInfo>();

	private Button rightBtn;
	private HttpAPIRequester requester;
	private LinearLayout praiseLayout, shareLayout, guardLayout, focusLayout;
	private TextView commentCountTv;
	private ImageView praiseImage , mPlayImage ;
	/**
	 * "0" sends a plain comment, "1" a reply to the tapped commenter; tapping a list item switches
	 * it to "1" and a successful post or delete switches it back.
	 */
	private String commentType = "0";
	/**
	 * focusState keeps the follow state that was requested, because the VIDEOCHANGEFOCUS reply
	 * reads it to know what to apply; praiseCount is the count shown, raised before the server
	 * confirms.
	 */
	private int toUserId, focusState, userId, praiseCount;
	private HListView hListView;
	private GuardHistAdapter histAdapter;

	/**
	 * Side length in pixels of emoticon images put into the comment box, computed from screen
	 * density in intiView.
	 */
	private int FACE_SIZE;

	private TextureVideoView videoView;
	private ProgressBar pb;
	private SeekBar seekBar;
	private TextView mDuration;
	private TextView mCurrPostion;
	private File videoFile;
	private ImageButton mPlayBtn;

	private List<VideoGift> videoGifts = new ArrayList<VideoGift>();
	private LinearLayout marqueeLayout;
	private TextView giftTv;

	/**
	 * Read from the "flow_control_only_wifi" preference; when true, setData downloads only on
	 * Wi-Fi and never asks the user.
	 */
	private boolean isLoadOnlyWifi = false;
	private OtherVideoCache otherVideoCache;
	/**
	 * setData runs after every GETHOTVIDEO reply, so this flag keeps the cached file from being
	 * handed to the player again once a path is set.
	 */
	private boolean isSet = false;
	
	private View mInputView;
	
	private TextView mtvGifcout;
	
	private GiftGiveView mGiveGift;
	private TextView mGoldCoin;
	private TextView mSilverCoin;
	/**
	 * Gift messages still waiting for a reply, keyed by message id; onReplyReceived reacts only to
	 * ids found here and then removes them.
	 */
	private HashMap<String, MsgBody> mGiftMsg = new HashMap<String, MsgBody>();
	private float mGold = 0f;// 可用聚币
	private float mSilver = 0f;// 可用银币
	private NewGiftBean mGift;// 送礼物
	private ChatPwdDialog mChatPwd;// 支付密码dialog

	private final int UI_EVENT_UPDATE_CURRPOSITION = 0x000001;
	/**
	 * Refreshes the position label, duration label and seek bar from the player about every 500 ms
	 * while this message keeps coming back.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UI_EVENT_UPDATE_CURRPOSITION:
				// While paused or stopped the views keep their last values, but the message is
				// still posted again below.
				if (videoView.isPlaying()) {
					int currPosition = videoView.getCurrentPosition();
					int duration = videoView.getDuration();
					updateTextViewWithTimeFormat(mCurrPostion, currPosition);
					updateTextViewWithTimeFormat(mDuration, duration);
					seekBar.setMax(duration);
					seekBar.setProgress(currPosition);
				}
				// Re-posts itself, so the loop runs until removeMessages clears it (seek-bar drag
				// start or onDestroy).
				mHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 500);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_detail);

		intiView();
	}

	/**
	 * Finds the views, builds the list header, reads the intent extras, picks the video source,
	 * sets up dialogs and listeners, then sends the first GETHOTVIDEO request.
	 */
	private void intiView() {
		((TextView) this.findViewById(R.id.TITLE_TEXT)).setText("视频详情");
		this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		this.findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);

		this.findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		
		mInputView = findViewById(R.id.lin_video_detail_inputview);
		pullToRefreshListView = (ListView) findViewById(R.id.videodetail_ListView);
		mGiveGift = (GiftGiveView) findViewById(R.id.givegift);
		mGiveGift.setBack(this);
		findViewById(R.id.tv_recharge).setOnClickListener(this);
		
		// Inflated without a parent and added with addHeaderView, so the list's first position is
		// this header and comment rows start at position 1.
		View headView = getLayoutInflater().inflate(R.layout.video_content_view, null);
		
		videoView = (TextureVideoView) headView.findViewById(R.id.video_view);
		mtvGifcout = (TextView) headView.findViewById(R.id.tv_video_gifcount);
		nameTv = (TextView) headView.findViewById(R.id.video_name);
		nameTv.setOnClickListener(null);
		
		headView.findViewById(R.id.img_videogift).setOnClickListener(this);
		articleTv = (EmoticonsTextView) headView.findViewById(R.id.tv_videodetailcontent);
		sexTv = (TextView) headView.findViewById(R.id.video_usersex);

		headPic = (CornerImageView) headView.findViewById(R.id.videodetail_usericon);
		timeTv = (TextView) headView.findViewById(R.id.tv_videodetailtime);

		praiseTv = (TextView) headView.findViewById(R.id.topicdetail_praise);
		commentTv = (TextView) headView.findViewById(R.id.commentTv);
		playCountTv = (TextView) headView.findViewById(R.id.videodetail_playCount);

		guardTv = (TextView) headView.findViewById(R.id.tv_guard);
		noGuardImage = (ImageView) headView.findViewById(R.id.img_noguard);

		pb = (ProgressBar) headView.findViewById(R.id.probar);

		seekBar = (SeekBar) headView.findViewById(R.id.media_progress);
		mDuration = (TextView) headView.findViewById(R.id.time_total);
		mCurrPostion = (TextView) headView.findViewById(R.id.time_current);

		mPlayBtn = (ImageButton) headView.findViewById(R.id.play_btn);

		praiseLayout = (LinearLayout) headView.findViewById(R.id.detail_praise_layout);
		praiseLayout.setOnClickListener(this);

		praiseImage = (ImageView) headView.findViewById(R.id.praise_imge);

		hListView = (HListView) headView.findViewById(R.id.horizontal_listview);

		guardLayout = (LinearLayout) headView.findViewById(R.id.lin_guardLayout);

		guardMoreImage = (ImageView) headView.findViewById(R.id.img_guardMore);
		guardMoreImage.setVisibility(View.GONE);
		guardMoreImage.setOnClickListener(this);

		focusImage = (ImageView) headView.findViewById(R.id.img_videofocus);
		focusImage.setOnClickListener(this);

		focusLayout = (LinearLayout) headView.findViewById(R.id.lin_focus);
		focusLayout.setOnClickListener(this);

		shareLayout = (LinearLayout) headView.findViewById(R.id.detail_share_layout);

		giftTv = (TextView) headView.findViewById(R.id.tv_autoscroll_name);

		marqueeLayout = (LinearLayout) headView.findViewById(R.id.lin_Marquee);

		mPlayImage = (ImageView) headView.findViewById(R.id.img_mPlay);

		commentCountTv = (TextView) headView.findViewById(R.id.tv_videoCommentCount);

		articleTv.setFaceSize(15);
		
		shareLayout.setOnClickListener(this);
		headPic.setOnClickListener(this);
		noGuardImage.setOnClickListener(this);
		
		mPlayImage.setOnClickListener(this);

		emojiBtn = (ImageButton) findViewById(R.id.videoemoji_imgbtn);
		commentEdit = (EditText) findViewById(R.id.videodetail_EditText);
		commentBtn = (Button) findViewById(R.id.circle_video_btn);
		emoticoPanelView = (EmoticoPanelView) findViewById(R.id.emoticoPanelView);
		
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		requester = HttpAPIRequester.getInstance();
		emoticoPanelView.setOnEmoticoSelectedListener(this);
		commentEdit.setOnFocusChangeListener(this);
		commentBtn.setOnClickListener(this);
		emojiBtn.setOnClickListener(this);
		// Twenty density-independent pixels rounded to the nearest pixel; at density 2.0 this is
		// 40.5, cast to 40.
		FACE_SIZE = (int) (getResources().getDisplayMetrics().density * 20 + 0.5f);
		isLoadOnlyWifi = PreferenceUtils.getPrefBoolean(this, "flow_control_only_wifi", false);
		pullToRefreshListView.addHeaderView(headView);
		Intent intent = getIntent();
		objectId = intent.getStringExtra("objectId");
		userId = intent.getIntExtra("objectUserId", 0);
		myVideoJson = intent.getStringExtra("myVideo");
		type = intent.getStringExtra("type");
		otherVideo = intent.getStringExtra("otherVideo");
		// Source order: the "myVideo" JSON (the owner's own video, gift and follow views hidden),
		// then the "otherVideo" JSON plus its cached row, else a lookup of objectId in the local
		// video table.
		if (myVideoJson != null) {
			itemInfo = JSONObject.parseObject(myVideoJson, VideoInfo.class);
			myVideoInfo = JSONObject.parseObject(myVideoJson, MyVideoInfo.class);
			focusLayout.setVisibility(View.GONE);
			headView.findViewById(R.id.img_videogift).setVisibility(View.GONE);
			mtvGifcout.setVisibility(View.GONE);
		} else if (otherVideo != null) {
			itemInfo = JSONObject.parseObject(otherVideo, VideoInfo.class);
			otherVideoCache = OtherVideoDBManager.getManager().getById(objectId);
			focusLayout.setVisibility(View.VISIBLE);
			mtvGifcout.setVisibility(View.VISIBLE);
			headView.findViewById(R.id.img_videogift).setVisibility(View.VISIBLE);
		} else {
			itemInfo = VideoInfoDBManager.getManager().queryById(objectId);
			focusLayout.setVisibility(View.VISIBLE);
			headView.findViewById(R.id.img_videogift).setVisibility(View.VISIBLE);
			mtvGifcout.setVisibility(View.VISIBLE);
		}
		histAdapter = new GuardHistAdapter(this, watcherInfoList);
		hListView.setAdapter(histAdapter);

		// When the cached or parsed video has no played flag, VIDEOPLAY is sent first; its success
		// handler marks it played locally and sends another GETHOTVIDEO.
		if (otherVideo != null) {
			if (StringUtils.isEmpty(otherVideoCache.getIsPlayed())) {
				apiParams.clear();
				apiParams.put("videoId", otherVideoCache.objectId);
				requester.execute(URLConstant.VIDEOPLAY, this);
			}
			if (StringUtils.isNotEmpty(otherVideoCache.getIsPraised())) {
				praiseImage.setSelected(true);
			} else {
				praiseImage.setSelected(false);
			}
		} else if (itemInfo != null) {
			if (StringUtils.isEmpty(itemInfo.getIsPlayed())) {
				apiParams.clear();
				apiParams.put("videoId", itemInfo._id);
				requester.execute(URLConstant.VIDEOPLAY, this);
			}
			if (StringUtils.isNotEmpty(itemInfo.getIsPraised())) {
				praiseImage.setSelected(true);
			} else {
				praiseImage.setSelected(false);
			}
		}
		// The poster's id from the "objectUserId" extra (0 when absent) is compared with the
		// current user to choose between the delete and report actions and to hide gift and follow
		// views on one's own video.
		if (userId == Integer.parseInt(user.getKeyId())) {
			rightBtn.setText("删除");
			focusImage.setVisibility(View.GONE);
			headView.findViewById(R.id.img_videogift).setVisibility(View.GONE);
			mtvGifcout.setVisibility(View.GONE);
		} else {
			rightBtn.setText("举报");
			focusImage.setVisibility(View.VISIBLE);
			headView.findViewById(R.id.img_videogift).setVisibility(View.VISIBLE);
			mtvGifcout.setVisibility(View.VISIBLE);
		}

		// One confirmation dialog serves every comment deletion; each long click gives it a new
		// listener bound to the comment id stored at that moment.
		customDialog2 = new CustomDialog(this);
		customDialog2.setTitle("提示");
		customDialog2.setMessage("确定要删除该评论?");
		customDialog2.setButtonsText("确定", "取消");
		
		alertDialog = new CustomDialog(this);
		alertDialog.setTitle("温馨提示");
		alertDialog.setMessage("当前播放使用的是非wifi环境，确定继续？");
		alertDialog.setButtonsText("确定", "取消");

		mCommentListadapter = new CommentListadapter(this, commenterList);
		pullToRefreshListView.setAdapter(mCommentListadapter);
		mGoldCoin = (TextView) findViewById(R.id.tv_mygoldcoin);
		mSilverCoin = (TextView) findViewById(R.id.tv_mysilvercoin);
		registerCallbackForControl();
		// Hidden again by onSuccess or onFailed, both of which run for every request.
		this.showProgressDialog("数据请求中...");
		getVideoInfo();
	}

	/**
	 * Asks the server for this video's details with the viewer's id; the reply arrives in
	 * onSuccess, which calls setData.
	 */
	private void getVideoInfo() {
		apiParams.clear();
		apiParams.put("videoId", objectId);
		apiParams.put("userId", user.keyId);
		requester.execute(URLConstant.GETHOTVIDEO, this);

	}
	
	/**
	 * Wires the play button, the seek bar and the comment list's tap and long-press handlers;
	 * calling it again replaces the earlier listeners.
	 */
	private void registerCallbackForControl() {
		PlayOnclickListener playListener = new PlayOnclickListener();
		mPlayBtn.setOnClickListener(playListener);

		OnSeekBarChangeListener osbc1 = new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// While the thumb is dragged, the position label follows the thumb rather than the
				// player.
				updateTextViewWithTimeFormat(mCurrPostion, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the polling loop so it does not pull the thumb back to the player's
				// position during the drag.
				mHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int iseekPos = seekBar.getProgress();
				// The player seeks only when the drag ends, then the polling loop is started
				// again.
				videoView.seekTo(iseekPos);
				mHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
			}
		};
		seekBar.setOnSeekBarChangeListener(osbc1);

		pullToRefreshListView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						commentEdit.requestFocus();
						// A tap on a comment row turns the next post into a reply to that row's
						// author; position minus one maps the row onto commenterList because of
						// the header.
						if (commenterList.size() > 0 && position - 1 >= 0) {
							commentType = "1";
							toUserId = commenterList.get(position - 1)
									.getFromUserId();
							commentEdit.setHint("回复 : "
									+ commenterList.get(position - 1)
											.getFromName());
						}
					}
				});
		pullToRefreshListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// position 0 is the header view, so check it before indexing
						if (!commenterList.isEmpty() && position - 1 >= 0
								&& commenterList.get(position - 1)
										.getFromUserId() == Integer
										.parseInt(user.getKeyId())) {
							customDialog2.show();
							commentUUID = commenterList.get(position - 1)
									.getCommentUUID();
							customDialog2
									.setOperationListener(new OnOperationListener() {
										@Override
										public void onRightClick() {
											customDialog2.cancel();
										}

										@Override
										public void onLeftClick() {
											deleteComment(commentUUID);
											customDialog2.cancel();
										}
									});
						}
						return false;
					}
				});
	}
	
	/**
	 * Pausing shows the large play overlay; resuming hides it, so the overlay always reflects
	 * these two calls.
	 */
	private void videoPause() {
		if (videoView != null) {
			mPlayImage.setVisibility(View.VISIBLE);
			videoView.pause();
		}
	}

	private void videoResume() {
		if (videoView != null) {
			mPlayImage.setVisibility(View.GONE);
			videoView.start();
		}
	}

	/**
	 * Takes milliseconds and shows hh:mm:ss, or mm:ss when under an hour; 3725000 gives time 3725,
	 * hh 1, mm 2, ss 5, "01:02:05", while 65000 gives "01:05".
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		int time = second / 1000;
		int hh = time / 3600;
		int mm = time % 3600 / 60;
		// Equal to time % 60, the seconds left after whole hours and minutes.
		int ss = time - (hh * 3600 + mm * 60);
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	/**
	 * Bounds must be set by hand because setCompoundDrawables draws nothing for a drawable without
	 * bounds.
	 */
	private void setFemaleTv() {
		sexTv.setBackgroundResource(R.drawable.female_bg);
		Drawable myImage = getResources().getDrawable(R.drawable.icon_fmen);
		myImage.setBounds(0, 0, myImage.getMinimumWidth(),
				myImage.getMinimumHeight());
		sexTv.setCompoundDrawables(myImage, null, null, null);
	}

	private void setManTv() {
		sexTv.setBackgroundResource(R.drawable.male_bg);
		Drawable myImage = getResources().getDrawable(R.drawable.icon_man);
		myImage.setBounds(0, 0, myImage.getMinimumWidth(),
				myImage.getMinimumHeight());
		sexTv.setCompoundDrawables(myImage, null, null, null);
	}

	/**
	 * Fills the header from itemInfo and starts getting the video; runs after each GETHOTVIDEO
	 * reply, so lists are cleared before being refilled.
	 */
	private void setData() {
		headPic.setOnClickListener(this);
		if (itemInfo != null) {
			mtvGifcout.setText(AppUtils.giftNum(itemInfo.getCharmTotal()));
			toUserId = itemInfo.userId;
			praiseCount = itemInfo.getPraiseCount();
			if (StringUtils.isNotEmpty(itemInfo.getVideo())) {
				JSONObject obj = JSONObject.parseObject(itemInfo.getVideo());
				// The video JSON's "sight" key is preferred and "video" is the fallback.
				sight = obj.containsKey("sight") ? obj.getString("sight") : obj
						.getString("video");
				// The cache path is VIDEO_DIR/key/key, with key the MD5 of the full video URL, so
				// the same URL always maps to the same file.
				String key = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(sight));
				videoFile = new File(Constant.VIDEO_DIR + File.separator + key, key);
				// A cached file is played right away; otherwise the folder is created and a
				// download may start, and the player gets the path in statusChange.
				if (videoFile.exists()) {
					if(!isSet){
						videoView.setVideoPath(videoFile.getPath());	
						isSet = true;
					}
				} else {
					File parentFile = videoFile.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					// With the Wi-Fi-only preference, nothing is downloaded off Wi-Fi; without it,
					// a non-Wi-Fi connection shows alertDialog and downloads only after the left
					// button.
					if (isLoadOnlyWifi) {
						if (AppTools.isWifi(this)) {
							downVideoFile(sight);
						}
					} else {
						if (AppTools.isWifi(this)) {
							downVideoFile(sight);
						}else{
							alertDialog.show();
							alertDialog.setOperationListener(new OnOperationListener() {
								
								@Override
								public void onRightClick() {
									alertDialog.cancel();
								}
								
								@Override
								public void onLeftClick() {
									alertDialog.cancel();
									downVideoFile(sight);
								}
							});
						}
					}
				}
				// Listeners are set even when a download is still pending, so onPrepared runs once
				// any path reaches the player.
				videoView.setOnPreparedListener(this);
				videoView.setOnErrorListener(this);
				videoView.setOnCompletionListener(this);
			}

			// Name and avatar come first from the local friend table, then from the current user
			// when the video is theirs, else from the video record itself.
			friend = FriendDBManager.getManager().queryFriendByUserId(
					itemInfo.getUserId() + "");
			if (friend != null) {
				nameTv.setText(friend.getName());
				headPic.load(Constant.BuildIconUrl.getIconUrl(FriendDBManager.getManager().queryFriendByUserId(itemInfo.getUserId()+"").icon), R.drawable.default_avatar);
				if (itemInfo.sex == 0) {
					setFemaleTv();
				} else {
					setManTv();
				}
			} else if ((itemInfo.userId + "").equals(user.keyId)) {
				nameTv.setText(user.name);
				headPic.load(Constant.BuildIconUrl.getIconUrl(user.icon), R.drawable.default_avatar);
				if (itemInfo.sex == 0) {
					setFemaleTv();
				} else {
					setManTv();
				}
			} else {
				nameTv.setText(itemInfo.getName());
				headPic.load(Constant.BuildIconUrl.getIconUrl(itemInfo.getIcon()), R.drawable.default_avatar);
				if (itemInfo.getSex() == 0) {
					setFemaleTv();
				} else if (itemInfo.getSex() == 1) {
					setManTv();
				}
			}

			// The gender badge shows the age as its text on top of the background and icon chosen
			// above.
			sexTv.setText(itemInfo.getAge() + "");
			if (StringUtils.isNotEmpty(itemInfo.getArticle())) {
				articleTv.setVisibility(View.VISIBLE);
				articleTv.setText(itemInfo.getArticle());
			} else {
				articleTv.setVisibility(View.GONE);
			}

			praiseTv.setText("赞(" + itemInfo.getPraiseCount() + ")");
			commentTv.setText("评论(" + itemInfo.getCommentCount() + ")");
			playCountTv.setText("播放(" + itemInfo.getPlayCount() + ")");
			timeTv.setText(DateUtil.getChatDate(Long.parseLong(itemInfo.updateTime + "")));

			// A watch list longer than two characters, more than an empty "[]", is parsed;
			// otherwise the count is reset to "(0)" and the placeholder image shown.
			if (StringUtils.isNotEmpty(itemInfo.watchList)&& itemInfo.watchList.length() > 2) {
				watcherInfoList.clear();
				watcherInfoList.addAll(JSONObject.parseArray(itemInfo.watchList, WatcherInfo.class));
				if (watcherInfoList.size() > 0) {
					noGuardImage.setVisibility(View.GONE);
					guardLayout.setVisibility(View.VISIBLE);
					// onSuccess set this text to "(watchCount)" just before setData, so cutting
					// the parentheses gives the count; "(7)" gives 7, which is above 5 and shows
					// the more button.
					String guardNumStr = guardTv.getText().toString();
					if (Integer.parseInt(guardNumStr.substring(1,
							guardNumStr.length() - 1)) > 5) {
						guardMoreImage.setVisibility(View.VISIBLE);
					}
				}
				histAdapter.notifyDataSetChanged();
			} else {
				guardTv.setText("(0)");
				if (watcherInfoList.size() == 0) {
					noGuardImage.setVisibility(View.VISIBLE);
					guardLayout.setVisibility(View.GONE);
				}
			}
			// Server comments replace the whole list, and the count label shows how many were
			// parsed.
			if (!StringUtils.isEmpty(itemInfo.getComments())) {
				commenterList.clear();
				commentCountTv.setVisibility(View.VISIBLE);
				List<CircleCommenter> List = JSONObject.parseArray(
						itemInfo.getComments(), CircleCommenter.class);
				commenterList.addAll(List);
				commentCountTv.setText("评论(" + List.size() + ")");
				mCommentListadapter.notifyDataSetChanged();
			} else {
				commentCountTv.setVisibility(View.GONE);
			}
			if (itemInfo.getFocusStatus() == 0) {
				focusImage.setBackground(getResources().getDrawable(R.drawable.icon_videofocus));
			} else {
				focusImage.setBackground(getResources().getDrawable(R.drawable.icon_videofocused));
			}

			// Each gift becomes a thank-you line with the giver's name in red, all appended into
			// one text view inside the marquee layout.
			if (StringUtils.isNotEmpty(itemInfo.giftList)&& itemInfo.giftList.length() > 2) {
				marqueeLayout.setVisibility(View.VISIBLE);
				videoGifts = JSONObject.parseArray(itemInfo.giftList, VideoGift.class);
				giftTv.setText("");
				for (VideoGift vGift : videoGifts) {
					String sendUser = "感谢" + vGift.giveUserName + "赠送了" + vGift.num+ "个" + vGift.giftName + "            ";
					SpannableString ss = new SpannableString(sendUser);
					// The red span starts after the two-character prefix and covers the name; for
					// a giver named "Tom" it covers characters 2 to 5.
					ss.setSpan(new ForegroundColorSpan(Color.RED), 2, vGift.giveUserName.length() + 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					giftTv.append(ss);
				}
			} else {
				marqueeLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows the spinner and downloads into videoFile; the result arrives in statusChange.
	 */
	private void downVideoFile(String videoKey) {
		pb.setVisibility(View.VISIBLE);
		FileDownloader.getInstance().download(Constant.BuildIconUrl.getIconUrl(videoKey),videoFile, this);
	}

	/**
	 * Sends a praise for this video from the current user; the count on screen was already raised
	 * by the caller.
	 */
	private void postPraise() {
		apiParams.clear();
		apiParams.put("videoId", itemInfo._id);
		apiParams.put("userId", user.getKeyId());
		requester.execute(URLConstant.VIDEOPRAISE, this);
	}

	/**
	 * One handler for every HTTP reply, picked by URL; the request builders below clear and refill
	 * apiParams before each execute.
	 */
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		this.hideProgressDialog();
		if (url.equals(URLConstant.GETHOTVIDEO)) {
			if (code.equals("200")) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				int watchCount = obj.getIntValue("watchCount");
				itemInfo = JSONObject.parseObject(data.toString(),
						VideoInfo.class);
				// Status 1 from the server means the video is gone: it is removed from every local
				// video table, a "videoFocusChanged" flag is set, and the screen closes.
				if (obj.getIntValue("status") == 1) {
					VideoInfoDBManager.getManager().deleteById(itemInfo._id);
					VideoIdsDBManager.getManager().deleteById(itemInfo._id);
					VideoHotIdsDBManager.getManager().deleteById(itemInfo._id);
					VideoFocusIdsDBManager.getManager().deleteById(itemInfo._id);
					GaldezaApplication.cacheMap.put("videoFocusChanged", "1");
					OtherVideoDBManager.getManager().deleteById(itemInfo._id);
					finish();
					showToask("该视频已被删除");
					return;
				}
				// The owner's own video updates the MyVideoInfo table under the type extra; any
				// other video updates the general video table with the new watch count.
				if (myVideoJson != null) {
					myVideoInfo = JSONObject.parseObject(data.toString(),MyVideoInfo.class);
					myVideoInfo.setWatchCount(watchCount);
					MyVideoInfoDBManager.getManager().updateVideoInfo(myVideoInfo, Integer.parseInt(type));
					GaldezaApplication.cacheMap.put("videoID", itemInfo._id);
				} else {
					itemInfo.setWatchCount(watchCount);
					VideoInfoDBManager.getManager().updateVideoInfo(itemInfo);
				}
				// Sets "videoID" in the shared cacheMap after each change below as well, naming
				// the video whose data changed.
				GaldezaApplication.cacheMap.put("videoID", itemInfo._id);
				guardTv.setText("(" + watchCount + ")");
				setData();
			}
		} else if (url.equals(URLConstant.VIDEOPRAISE)) {
			// Marks praised in the view, the in-memory item and the matching local tables, using
			// the count already raised in onClick.
			if (code.equals("200")) {
				praiseImage.setSelected(true);
				itemInfo.setIsPraised("1");
				if (myVideoJson != null) {
					MyVideoInfoDBManager.getManager().updateIsPraise(
							myVideoInfo, itemInfo._id, "1", praiseCount,
							Integer.parseInt(type));
				} else {
					VideoInfoDBManager.getManager().updateIsPraise(itemInfo,itemInfo._id, "1", praiseCount);
					if (otherVideoCache != null) {
						OtherVideoDBManager.getManager().updateIsPraise(
								otherVideoCache, itemInfo._id, "1");
					}
				}
				GaldezaApplication.cacheMap.put("videoID", itemInfo._id);

			} else {
				// On a refused praise, the count and label fall back to the server's value held in
				// itemInfo.
				showToask("你所点赞的视频已删除或不存在!");
				praiseCount = itemInfo.getPraiseCount();
				praiseTv.setText("赞(" + itemInfo.getPraiseCount() + ")");
			}
		} else if (url.equals(URLConstant.VIDEOPLAY)) {
			// After the play is recorded, the played flag is stored locally and the details are
			// requested again.
			if (code.equals("200")) {
				apiParams.clear();
				if (myVideoJson != null) {
					MyVideoInfoDBManager.getManager().updateIsPlay(myVideoInfo,itemInfo._id, "1", Integer.parseInt(type));
				} else {
					VideoInfoDBManager.getManager().updateIsPlay(itemInfo,itemInfo._id, "1");
					if (otherVideoCache != null) {
						OtherVideoDBManager.getManager().updateIsPlay(otherVideoCache, itemInfo._id, "1");
					}
				}
				apiParams.put("videoId", itemInfo._id);
				apiParams.put("userId", user.keyId);
				requester.execute(URLConstant.GETHOTVIDEO, this);
			}
		} else if (url.equals(URLConstant.VIDEOCOMMENT)) {
			// A posted comment is parsed from the reply, given a "0分钟" time label and put first in
			// the list; the comment count goes up by one on screen and in the local table.
			if (code.equals("200")) {
				showToask("评论成功");
				commentCountTv.setVisibility(View.VISIBLE);
				commentEdit.setText("");
				commentEdit.setHint("发布违规信息将被封号");
				commentType = "0";

				CircleCommenter item = JSONObject.parseObject(data.toString(),
						CircleCommenter.class);
				item.setTimeRange("0分钟");
				commenterList.add(0, item);
				itemInfo.setCommentCount(itemInfo.getCommentCount() + 1);
				commentTv.setText("评论(" + itemInfo.getCommentCount() + ")");
				commentCountTv.setText("评论(" + itemInfo.getCommentCount() + ")");
				if (myVideoJson != null) {
					MyVideoInfoDBManager.getManager().updateCommentCount(
							myVideoInfo, itemInfo._id,
							itemInfo.getCommentCount(), Integer.parseInt(type));
				} else {
					VideoInfoDBManager.getManager().updateCommentCount(itemInfo,
							itemInfo._id, itemInfo.getCommentCount());
				}

				mCommentListadapter.notifyDataSetChanged();
				GaldezaApplication.cacheMap.put("videoID", itemInfo._id);
			} else if (code.equals("1019")) {
				showToask("该视频已删除!");
				commentEdit.setText("");
				commentEdit.setHint("发布违规信息将被封号");
			} else {
				commentEdit.setText("");
				commentEdit.setHint("发布违规信息将被封号");
			}
		} else if (url.equals(URLConstant.VIDEOCANCELCOMMENT)) {
			if (code.equals("200")) {
				// Removes the first comment with the stored id; the break right after remove keeps
				// the for-each loop from going on over a changed list.
				for (CircleCommenter commenter : commenterList) {
					if (commenter.getCommentUUID().equals(commentUUID)) {
						commenterList.remove(commenter);
						break;
					}
				}
				// The count goes down by one on screen and locally, and the input box returns to
				// plain-comment mode.
				itemInfo.setCommentCount(itemInfo.getCommentCount() - 1);
				commentTv.setText("评论(" + itemInfo.getCommentCount() + ")");
				commentCountTv.setText("评论(" + itemInfo.getCommentCount() + ")");
				if (myVideoJson != null) {
					MyVideoInfoDBManager.getManager().updateCommentCount(
							myVideoInfo, itemInfo._id,
							itemInfo.getCommentCount(), Integer.parseInt(type));
				} else {
					VideoInfoDBManager.getManager().updateCommentCount(itemInfo,
							itemInfo._id, itemInfo.getCommentCount());
				}
				GaldezaApplication.cacheMap.put("videoID", itemInfo._id);
				mCommentListadapter.notifyDataSetChanged();
				commentEdit.setText("");
				commentEdit.setHint("");
				commentEdit.clearFocus();
				commentType = "0";
				showToask("删除成功!");
			} else {
				showToask("删除失败!");
			}
		} else if (url.equals(URLConstant.VIDEOCHANGEFOCUS)) {
			if (code.equals("200")) {
				// Applies the follow state that was requested, not one read from the reply;
				// unfollowing also deletes that user's rows from the followed-video id table.
				if (focusState == 0) {
					itemInfo.setFocusStatus(0);
					focusImage.setBackground(getResources().getDrawable(R.drawable.icon_videofocus));
					VideoInfoDBManager.getManager().updateIsFocus(itemInfo.getUserId(), focusState);
					List<VideoFocusIds> videoFocusIds = VideoFocusIdsDBManager.getManager().queryByUserId(itemInfo.getUserId());
					if (videoFocusIds.size() > 0) {
						VideoFocusIdsDBManager.getManager().deleteByUserId(videoFocusIds);
					}
				} else if (focusState == 1) {
					itemInfo.setFocusStatus(1);
					focusImage.setBackground(getResources().getDrawable(R.drawable.icon_videofocused));
					VideoInfoDBManager.getManager().updateIsFocus(itemInfo.getUserId(), focusState);
				}
				GaldezaApplication.cacheMap.put("videoFocusChanged", "1");
			}
		} else if (url.equals(URLConstant.DELETEVIDEO)) {
			if (code.equals("200")) {
				showToask("删除成功!");
				// Deletes by the record's id for the owner's own list, and by objectId from every
				// general video table otherwise, then closes.
				if (myVideoJson != null) {
					MyVideoInfoDBManager.getManager().deleteById(itemInfo._id);
					MyVideoIdsDBManager.getManager().deleteById(itemInfo._id);
				} else {
					VideoInfoDBManager.getManager().deleteById(objectId);
					VideoHotIdsDBManager.getManager().deleteById(objectId);
					VideoFocusIdsDBManager.getManager().deleteById(objectId);
					VideoIdsDBManager.getManager().deleteById(objectId);
				}
				GaldezaApplication.cacheMap.put("videoFocusChanged", "1");
				finish();
			}
		
		} else if (URLConstant.USERHOTVIDEOSHARE.equals(url)) {
			// Share-task reply codes are only logged; nothing on screen changes.
			if ("200".equals(code)) {
				Log.e("200", "分享视频任务_成功");
			} else if ("500".equals(code)) {// 数据异常
				Log.e("500", "分享视频任务_数据异常");
			} else if ("33".equals(code)) {// 任务不存在或者已经下架
				Log.e("33", "分享视频任务_任务不存在或者已经下架");
			} else if ("31".equals(code)) {// 任务未完成
				Log.e("31", "分享视频任务_任务未完成");
			} else if ("32".equals(code)) {// 奖励已经领取
				Log.e("32", "分享视频任务_奖励已经领取");
			}
		} else if (URLConstant.WALLET_WALLET.equals(url)) {
			if ("200".equals(code)) {
				
				// The wallet reply gives gold ("jcoin") and silver ("jscoin") balances, stored as
				// floats for the gift checks and shown formatted.
				JSONObject json = JSONObject.parseObject((String) data);
				if (StringUtils.isNotEmpty(json)) {
					// If either value fails to parse, the balances keep their earlier values,
					// which start at zero.
					try {
						mGold = Float.parseFloat(json.getString("jcoin"));
						mSilver = Float.parseFloat(json.getString("jscoin"));
					} catch (Exception e) {
						
					}
					String jcoin = StringUtils.NumFormat(json.getString("jcoin"));
					String jscoin = StringUtils.NumFormat(json.getString("jscoin"));
					setMyGoldAndSilverCoin(jcoin, jscoin);
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		this.hideProgressDialog();
		showToask("数据请求失败!");
		if (url.equals(URLConstant.VIDEOPRAISE)) {
			praiseCount = itemInfo.getPraiseCount();
			praiseTv.setText("赞(" + itemInfo.getPraiseCount() + ")");
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		case R.id.videoemoji_imgbtn:
			// The emoji panel and soft keyboard take turns: opening the panel hides the keyboard
			// and clears focus, and closing it gives focus back to the input.
			if (emoticoPanelView.getVisibility() == View.VISIBLE) {
				emoticoPanelView.setVisibility(View.GONE);
				commentEdit.requestFocus();
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
				commentEdit.clearFocus();
				emoticoPanelView.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.circle_video_btn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);

			// Empty input only shows a toast; otherwise the panel is closed and the text is posted
			// with the current commentType and toUserId.
			if (StringUtils.isNotEmpty(commentEdit.getText().toString())) {
				if (emoticoPanelView.getVisibility() == View.VISIBLE) {
					emoticoPanelView.setVisibility(View.GONE);
				}
				postComment(commentEdit.getText().toString());
			} else {
				showToask("评论内容不能为空!");

			}

			break;

		case R.id.videodetail_usericon:
			Intent detailIntent = new Intent();
			// Opens the user's profile for other posters and one's own profile page for one's own
			// video.
			if (!user.keyId.equals(itemInfo.getUserId() + "")) {
				detailIntent.setClass(this, UserDetailActivity.class);
			} else {
				detailIntent.setClass(this, MyProfileActivity.class);
			}
			detailIntent.putExtra("friendId", itemInfo.getUserId() + "");
			startActivity(detailIntent);
			break;

		case R.id.img_mPlay:
			// The overlay is shown only while playback is paused or done, so a tap on it switches
			// the play button to the pause image and resumes.
			if (mPlayImage.getVisibility() == View.VISIBLE) {
				mPlayImage.setVisibility(View.GONE);
				mPlayBtn.setBackgroundResource(R.drawable.pause_btn_style);
				videoResume();
			}
			break;
		case R.id.detail_praise_layout:
			// Praise works once per video and not on one's own post; the count is raised before
			// the request and rolled back on failure.
			if (!praiseImage.isSelected()) {
				if (itemInfo.userId == Integer.parseInt(user.keyId)) {
					showToask("不能给自己的帖子点赞！");
					return;
				}
				praiseCount++;
				praiseTv.setText("赞(" + praiseCount + ")");
				postPraise();
			}
			break;
		case R.id.tv_recharge:
			Intent intent = new Intent(this,NewWalletActivity.class);
			startActivity(intent);
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// The right toolbar button's text, set in intiView, decides between reporting the
			// video and deleting it.
			if (rightBtn.getText().equals("举报")) {
				Intent intent1 = new Intent(this, GroupReportActivity.class);
				intent1.putExtra("isFromVideo", true);
				intent1.putExtra("videoId", objectId);
				startActivity(intent1);
			} else if (rightBtn.getText().equals("删除")) {
				deleteVideo();
			}
			break;

		case R.id.img_videofocus:

			// Requests the opposite of the current follow state and keeps it in focusState for the
			// reply handler.
			if (itemInfo.getFocusStatus() == 0) {
				focusState = 1;
				focusChange(1);
			} else if (itemInfo.getFocusStatus() == 1) {
				focusState = 0;
				focusChange(0);
			}
			break;
		case R.id.img_videogift:
			sendGift();
			break;
		case R.id.detail_share_layout:
			Intent shareIntent = new Intent(this,ShareActivity.class);
			// Opens the share screen with the whole item; a 200 result is handled in
			// onActivityResult.
			shareIntent.putExtra("videoInfo", itemInfo);
			startActivityForResult(shareIntent,USERHOTVIDEO2SHARE);

			break;
		case R.id.img_guardMore:
			Intent intent1 = new Intent(this, GuardListActivity.class);
			intent1.putExtra("videoId", objectId);
			startActivity(intent1);
			break;	
		// The placeholder shown when there are no watchers opens the gift panel, but not on one's
		// own video.
		case R.id.img_noguard:
			if (!user.keyId.equals(itemInfo.userId + "")) {
				sendGift();
			} else {
				showToask("不能给自己送礼物");
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12) {
			videoView.stopPlayback();
			LogUtils.d("赠送礼物：onActivityResult");
			getVideoInfo();
		}
		if (requestCode == USERHOTVIDEO2SHARE && resultCode == 200) {
			shareSuccessExecute2Server();
		}
	}
	
	/**
	 * Toggles the gift panel in place of the input bar; opening it also fetches the wallet so the
	 * balance checks in newGiftIdBack use current values.
	 */
	private void sendGift() {
		
		if (itemInfo != null) {
			if(mGiveGift.isShown()){
				mGiveGift.setVisibility(View.GONE);
				mInputView.setVisibility(View.VISIBLE);
			}else{
				apiParams.clear();
				apiParams.put("userId",GaldezaApplication.getInstance().getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, this);
				emoticoPanelView.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
				commentEdit.clearFocus();
				mInputView.setVisibility(View.GONE);
				mGiveGift.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Sends a comment; toUserId is the poster, set in setData, unless a row tap changed it to a
	 * commenter for a reply.
	 */
	private void postComment(String content) {
		apiParams.clear();
		apiParams.put("videoId", itemInfo._id);
		apiParams.put("fromUserId", user.getKeyId());
		apiParams.put("toUserId", toUserId + "");
		apiParams.put("commentContent", content);
		apiParams.put("commentType", commentType);
		requester.execute(URLConstant.VIDEOCOMMENT, this);
	}

	private void deleteComment(String commentUUID) {
		apiParams.clear();
		apiParams.put("videoId", itemInfo._id);
		apiParams.put("commentUUID", commentUUID);
		requester.execute(URLConstant.VIDEOCANCELCOMMENT, this);
	}

	/**
	 * Sends the wanted follow state for the poster, with this video's id; the reply is handled
	 * under VIDEOCHANGEFOCUS.
	 */
	private void focusChange(int focusState) {
		apiParams.clear();
		apiParams.put("focuserId", user.keyId);
		apiParams.put("userId", itemInfo.getUserId() + "");
		apiParams.put("status", focusState + "");
		apiParams.put("videoId", itemInfo._id);
		requester.execute(URLConstant.VIDEOCHANGEFOCUS, this);
	}

	/**
	 * Only reachable from the "删除" button, which intiView shows only to the poster.
	 */
	private void deleteVideo() {
		this.showProgressDialog("删除中...");
		apiParams.clear();
		apiParams.put("videoId", itemInfo._id);
		apiParams.put("userId", user.getKeyId());
		requester.execute(URLConstant.DELETEVIDEO, this);
	}

	@Override
	public void onEmoticoSelected(String key) {
		if ("DELETE".equals(key)) {
			int selection = commentEdit.getSelectionStart();
			String text = "";
			text = commentEdit.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);

				// If the character before the cursor is "]" and a "[" comes before it, the whole
				// bracketed key is removed; for "hi[smile]" with the cursor at 9, "[" is found at
				// 2 and characters 2 to 9 go, leaving "hi".
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0) {
					int end = selection;
					commentEdit.getText().delete(start, end);
					return;
				}
				// Otherwise a single character before the cursor is deleted; at cursor 0 nothing
				// happens.
				commentEdit.getText().delete(selection - 1, selection);
			}
		} else {
			// A key missing from emoticonsIdMap makes the int unboxing throw, and the catch drops
			// the key with nothing added.
			try {
				SpannableString ss = new SpannableString(key);
				int id = GaldezaApplication.emoticonsIdMap.get(key);

				Drawable drawable = getResources().getDrawable(id);
				if (drawable != null) {
					drawable.setBounds(0, 0, FACE_SIZE, FACE_SIZE);
					ImageSpan span = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
					ss.setSpan(span, 0, key.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					commentEdit.append(ss);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			emoticoPanelView.setVisibility(View.GONE);
		}
	}

	/**
	 * The activity's own dialog callbacks do nothing; each dialog here gets its own anonymous
	 * listener instead.
	 */
	@Override
	public void onLeftClick() {

	}

	@Override
	public void onRightClick() {

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		videoPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		mHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		videoView.stopPlayback();
		pb.setVisibility(View.GONE);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (videoView.getVideoPath().equals(videoFile.getPath())) {
			mp.setLooping(false);
			videoView.start();
			mPlayBtn.setBackgroundResource(R.drawable.pause_btn_style);
			pb.setVisibility(View.GONE);
			mPlayImage.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 500);
		}
	}

	/**
	 * The small play button toggles between pause and resume from the player's actual state, not
	 * from the overlay.
	 */
	private class PlayOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (videoView.isPlaying()) {
				mPlayBtn.setBackgroundResource(R.drawable.play_btn_style);
				videoPause();
			} else {
				mPlayBtn.setBackgroundResource(R.drawable.pause_btn_style);
				videoResume();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayBtn.setBackgroundResource(R.drawable.play_btn_style);
		mPlayImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void progress(String threadKey,  long fileSize,  long downloadSize) {
	}

	@Override
	public void statusChange(String threadKey, int status) {
		if (status == 200) {
			pb.setVisibility(View.GONE);
			isSet = true;
			videoView.setVideoPath(videoFile.getPath());
		} else {
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports a finished share for the current user; the reply codes are only logged in onSuccess.
	 */
	private void shareSuccessExecute2Server() {
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		requester.execute(URLConstant.USERHOTVIDEOSHARE, this);
	}

	/* (non-Javadoc)
	 * @see com.galdeza.ichat.dialog.ChatPwdDialog.IChatPwdBack#pwdback(java.lang.String)
	 * 输入支付密码回调 
	 */
	@Override
	public void pwdback(String pwd) {
		// Called with the typed payment password; the gift saved in newGiftIdBack is sent along
		// with it.
		sendGift(mGift.getKeyId(), pwd);
	}

	/* (non-Javadoc)
	 * @see com.galdeza.ichat.component.ChatNewGiftBack#newGiftIdBack(com.galdeza.ichat.bean.NewGiftBean)
	 * 选择的礼物回调
	 */
	@Override
	public void newGiftIdBack(NewGiftBean gift) {
		// Checks the price against gold for type "1" and against silver otherwise; a price of "10"
		// with a gold balance of 5 stops at a toast.
		boolean f = true;
		if(gift.getType().equals("1")){
			if(Float.parseFloat(gift.getPrice())>mGold){
				showToask("您的聚币余额不足");
				f = false;
			}
		}else{
			if(Float.parseFloat(gift.getPrice())>mSilver){
				showToask("可用银币余额不足");
				f = false;
			}
		}
		if (f) {
			User self = UserDBManager.getManager().getCurrentUser();
			// The current user's pay-password setting decides the path: 0 sends at once, 1 keeps
			// the gift and asks for the password, 2 shows a dialog that leads to setting one.
			switch (Integer.parseInt(self.getPayPwdEnable())) {
				case 0:
					sendGift(gift.getKeyId(), null);
					break;
				case 1:
					mGift = gift;
					if(mChatPwd == null){
						mChatPwd = new ChatPwdDialog(this);
						mChatPwd.setWayBack(this);
					}
					mChatPwd.setWay(gift.getType(), gift.getPrice());
					mChatPwd.clearPwd();
					mChatPwd.show();
					break;
				case 2:
					showPaypwdNotSetDialog();
					break;
			}
		}
	}
	
	/**
	 * 请求后台赠送礼物
	 * @param giftId
	 */
	private void sendGift(String giftId, String payword) {
		// Builds a gift message over the socket connection, with apiParams as its data, sent to
		// the poster and tracked by a fresh id until a reply arrives.
		apiParams.clear();
		MsgBody message = new MsgBody();
		// With no password, as in setting 0, the payPassword field is left out; a given password
		// is sent only as its MD5 hash.
		if(null != payword){
			apiParams.put("payPassword", MD5Util.getMD5(payword));
		}
		apiParams.put("giftId", giftId);
		apiParams.put("videoId", itemInfo.getId());
		message.setSen(GaldezaApplication.getInstance().getCurrentUser().keyId);
		message.setRec(itemInfo.userId + "");
		message.setData(apiParams);
		message.setKey(CIMConstant.RequestKey.VIDEO_SEND_NEWGIFT);
		message.setType("0");
		message.setConTy(CIMConstant.MsgContentType.NEW_GIFT);
		message.setMsgid(StringUtils.getUUID());
		// The id is stored and a send listener registered before sending, so a fast reply still
		// finds its entry.
		mGiftMsg.put(message.getMsgid(), message);
		CIMConnectorManager.registerMessageSendListener(this,this,message.getMsgid());
		CIMConnectorManager.getManager(this).basesend(message);
		this.showProgressDialog("赠送中，请稍等...");
	}
	/**
	 * Shows both balances with their unit names in the gift panel.
	 */
	private void setMyGoldAndSilverCoin(String usableGold,String usableSilver){
		mGoldCoin.setText(usableGold+"聚币");
		mSilverCoin.setText(usableSilver+"银币");
	}

	/**
	 * 未设置支付密码提示
	 */
	private void showPaypwdNotSetDialog() {
		// Can't be cancelled; the right button opens the pay-password screen and closes this one,
		// the left only closes the dialog.
		final CustomDialog noPayPwdDialog = new CustomDialog(this);
		noPayPwdDialog.setTitle("提示");
		noPayPwdDialog.setMessage(getString(R.string.dialog_tip_not_set_payword));
		noPayPwdDialog.setOperationListener(new OnOperationListener() {

			@Override
			public void onLeftClick() {
				noPayPwdDialog.dismiss();
			}

			@Override
			public void onRightClick() {
				noPayPwdDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(VideoDetailActivity.this, SetPayWordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		noPayPwdDialog.setCancelable(false);
		noPayPwdDialog.show();
	}
	/*
	 * (non-Javadoc)
	 * @see com.galdeza.ichat.cim.client.android.OnMessageSendListener#onReplyReceived(com.galdeza.ichat.cim.nio.constant.MsgBody)
	 * 赠送礼物消息回调
	 */
	@Override
	public void onReplyReceived(MsgBody body) {
		// Only replies whose id is in mGiftMsg are handled; on success the wallet and the video
		// details are fetched again so balance, gift count and gift list update.
		super.onReplyReceived(body);
		if(StringUtils.isEmpty(body.getMsgid()))return;
		if(mGiftMsg.containsKey(body.getMsgid())){
			this.hideProgressDialog();
			if ("200".equals(body.getCode())) {
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, this);
				showToask("赠送成功");
				registerCallbackForControl();
				this.showProgressDialog("数据请求中...");
				getVideoInfo();
			}else{
				ReturnCodeUtil.showToast(body);
			}
			// The entry is removed whatever the reply code, so each gift id is handled once.
			mGiftMsg.remove(body.getMsgid());
		}
	}

	@Override
	public void onSentSucceedbyr(MsgBody body) {
		
	}

	/**
	 * A failed send only hides the progress dialog and shows a toast.
	 */
	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {
		this.hideProgressDialog();
		showToask("赠送失败");
	}
	
	/**
	 * Touches that no view handled are consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	};
	
	/**
	 * On every finger release while the gift panel is visible, the touch point is checked so a tap
	 * elsewhere closes the panel; the event is still passed on as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			int eventX = (int) ev.getRawX();
			int eventY = (int) ev.getRawY();

			Rect rect = new Rect();

			if (mGiveGift.isShown()) {
				clickBlankHideGiftSend(rect, eventX, eventY);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Ignores taps on the no-watcher image, whose own click handler toggles the panel, and on the
	 * panel itself; any other tap hides the panel and brings back the input bar.
	 */
	private void clickBlankHideGiftSend(Rect rect, int eventX, int eventY) {
		noGuardImage.getGlobalVisibleRect(rect);
		if (!rect.contains(eventX, eventY)) {
			mGiveGift.getGlobalVisibleRect(rect);
			if (!rect.contains(eventX, eventY)) {
				mGiveGift.setVisibility(View.GONE);
				mInputView.setVisibility(View.VISIBLE);
			}
		}

	}

}
