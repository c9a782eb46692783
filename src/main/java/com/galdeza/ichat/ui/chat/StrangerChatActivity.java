/*
 * Runs a one-to-one chat with a user who is not yet a friend: it shows the stored history, sends
 * text, faces, images, video, voice, location and gift messages, and drives the add-friend button.
 * onCreate checks the intent extras, builds the views and asks the server for the friend status
 * (unless the user is already a friend), then loads history through a Loader into the shared msgs
 * list that backs the adapter. Every outgoing message goes through submitToSendQueue: it is saved
 * with status "-1", sent through the CIM send handler, appended to msgs, and marked "1" when
 * onSentSucceedbyr matches its key. Gifts take a separate path (newGiftIdBack, then givingGift2U)
 * and are tracked in mGiftMsgs until the send callback arrives. All HTTP calls share one apiParams
 * map, which getRequestParams hands to the requester, so each caller fills it just before
 * executing and onSuccess branches on the URL.
 */
package com.galdeza.ichat.ui.chat;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.MD5;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.StrangerChatAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.LoactionBean;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.bean.MessageTemp;
import com.galdeza.ichat.bean.NewGiftBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.Stranger;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.broadcasts.IBroadcastReceiverCallBackImple;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.comparator.ChatRecordTimeAscComparator;
import com.galdeza.ichat.component.AgreeFriendGroupDialog;
import com.galdeza.ichat.component.ChatDynamicFaceViewPager;
import com.galdeza.ichat.component.ChatInputPanelView;
import com.galdeza.ichat.component.ChatListView;
import com.galdeza.ichat.component.ChatNewGiftBack;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.GiftGiveView;
import com.galdeza.ichat.component.SimpleInputPanelView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.MessageTempDBManager;
import com.galdeza.ichat.db.NewGiftDBManager;
import com.galdeza.ichat.db.StrangerDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.ChatPwdDialog;
import com.galdeza.ichat.dialog.FlowerGiftDialog;
import com.galdeza.ichat.loader.StrangerChatLoader;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.observer.PowerKeyObserver;
import com.galdeza.ichat.ui.base.ChatBase;
import com.galdeza.ichat.ui.contact.AllyRequestActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.animemoji.CollectionFace;
import com.galdeza.ichat.ui.more.animemoji.FaceItem;
import com.galdeza.ichat.ui.more.newwallet.NewWalletActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.PhotoItem;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.ListUtils;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * 陌生人聊天界面
 * 
 */
public class StrangerChatActivity extends ChatBase implements View.OnClickListener,
		ChatListView.OnPreviouListener, SimpleInputPanelView.OnOperationListener,
		OnMessageSendListener, LoaderManager.LoaderCallbacks<List<StrangerMessage>>, ChatNewGiftBack,
		ChatPwdDialog.IChatPwdBack {

	/**
	 * Handler code for "select the last row"; submitToSendQueue and givingGift2U post it 50 ms
	 * after adding a message.
	 */
	private static final int WHAT_LISTVIEW_SCROLL_BOTTOM = 3;

	/**
	 * Intent extra keys read in onCreate; the id must be non-empty and the name non-null, or the
	 * activity finishes at once.
	 */
	public static final String STRANGER_ID = "starangerId";
	public static final String STRANGER_NAME = "starangerName";
	public static final String STRANGER_ICON = "starangerIcon";
	private TextView tvTitle;
	public ChatListView chatListView;
	// 发送消息
	private EditText etMessage;

	private String strangerId, strangerName;
	private String strangerIcon = "";

	/** 当前activity是否在最顶端 */
	private boolean isActivityTop = true;

	/**
	 * History page handed to the loader; onPreviou raises it, onLoadFinished lowers it again when
	 * a page comes back empty, and page 1 replaces the list while other pages are merged into it.
	 */
	private int currentPage = 1;

	/**
	 * The one parameter map for every request; getRequestParams returns it, so most callers clear
	 * and refill it right before requester.execute.
	 */
	private Map<String, Object> apiParams = new HashMap<String, Object>();

	/**
	 * Read once, when the activity object is built.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();

	/**
	 * The same list instance is given to the adapter, so any change here needs
	 * notifyDataSetChanged; loads keep it sorted by ascending time, and sent or received messages
	 * are appended at the end.
	 */
	private ArrayList<StrangerMessage> msgs = new ArrayList<StrangerMessage>();
	private StrangerChatAdapter adapter;

	private Button voiceButton;

	private ChatInputPanelView chatInputPanelView;

	private View layoutVoice;
	private ImageView ivVoiceIcon;
	private TextView tvVoiceHint;

	/**
	 * Reused for launching the wallet screen from the recharge link.
	 */
	private Intent intent = new Intent();

	private Button btnStatus;
	private View layoutStatus;

	/**
	 * Recorder state: isVoiceRecording is true only between a successful start and the stop on
	 * release, cancel, power key or the 60 s cap; startTime and endTime are millisecond stamps
	 * used to compute the clip length.
	 */
	private MediaRecorder mediaRecorder;
	private long startTime, endTime;
	private File voiceFile;
	private boolean isVoiceRecording = false;

	/**
	 * Stays null until addStrangerUser saves a stranger record, so that record is written at most
	 * once per activity instance.
	 */
	private Stranger stranger;

	/**
	 * Drives the add-friend button: -1 ignores clicks, 0 adds directly, 1 accepts with a group
	 * dialog, 2 opens the request screen; set from the status query and from the two broadcasts.
	 */
	private int mFriendstate = -1;

	/**
	 * Registered with the application's list of open chat activities in onCreate.
	 */
	public WeakReference<Activity> wrActivity = new WeakReference<Activity>(
			StrangerChatActivity.this);

	/**
	 * Maps an uploading map-snapshot key to the JSON content of its location message; complete()
	 * sends that content once the upload of the key finishes.
	 */
	private Map<String, String> uploadBaiduMaps = new HashMap<String, String>();
	/** Map snapshot keys whose upload has failed once and been started again. */
	private Set<String> retriedBaiduMaps = new HashSet<String>();

	private StrangerChatLoader loader;

	/**
	 * Gift messages waiting for a send callback, keyed by message id; each entry is removed on
	 * success or failure.
	 */
	private HashMap<String, StrangerMessage> mGiftMsgs = new HashMap<String, StrangerMessage>();
	
	
	/**
	 * Set from the "sendGift" extra; when true, findViews fetches the wallet and opens the gift
	 * panel at once.
	 */
	public boolean mIsSendGift = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stranger_chat);
		strangerId = getIntent().getStringExtra(STRANGER_ID);
		strangerName = getIntent().getStringExtra(STRANGER_NAME);
		strangerIcon = getIntent().getStringExtra(STRANGER_ICON);
		mIsSendGift = getIntent().getBooleanExtra("sendGift", false);
		

		//进入聊天界面时，strangerId、strangerName都不能为空
		if(StringUtils.isEmpty(strangerId) || strangerName == null){
			finish();
		}else{
			GaldezaApplication.addChatActivitys(wrActivity);
			
			findViews();
			// A stored friend gets no status bar, input panel or gift icon and no status query,
			// but the history still loads.
			if(FriendDBManager.getManager().queryFriendByUserId(strangerId) != null){
				layoutStatus.setVisibility(View.GONE);
				chatInputPanelView.setVisibility(View.GONE);
				smallGiftIcon.setVisibility(View.GONE);
			}else{
				layoutStatus.setVisibility(View.VISIBLE);
				smallGiftIcon.setVisibility(View.VISIBLE);
				initData();
			}
			
			loadChatRecord();
			registerAppBroadcastReceiver();
			// While a recording is running the observer listens, and a power-key press stops the
			// recording and deletes the file.
			mPowerKeyObserver = new PowerKeyObserver(this);
			mPowerKeyObserver.setPowerKeyListener(new PowerKeyObserver.OnPowerKeyListener() {
				@Override
				public void onPowerKeyPressed() {
					stopVoiceAndDeleteFile();
				}
			});
			findViewById(R.id.tool_gift).setOnClickListener(this);
			// customDialog, from the base class, is shown when the current user has no icon set.
			if(StringUtils.isEmpty(GaldezaApplication.getInstance().getCurrentUser().icon)){
				customDialog.show();
			}
		}
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(strangerName);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		findViewById(R.id.btn_add_friend).setOnClickListener(this);
		findViewById(R.id.tv_recharge).setOnClickListener(this);

		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setText("TA的资料");
		mGoldCoin = (TextView) findViewById(R.id.tv_mygoldcoin);
		mSilverCoin = (TextView) findViewById(R.id.tv_mysilvercoin);
		giveGiveLayout = (GiftGiveView) findViewById(R.id.givegift);
		giveGiveLayout.setBack(this);
		chatListView = (ChatListView) findViewById(R.id.chat_list);
		chatListView.setOnPreviouListener(this);
		// 提升listview中view的绘制效率
		chatListView.setAlwaysDrawnWithCacheEnabled(false);
		chatInputPanelView = (ChatInputPanelView) findViewById(R.id.layout_chat_input_panel);
		etMessage = chatInputPanelView.getEdit();
		// Both face callbacks send message type "6" with a JSON description of the face as the
		// content.
		chatInputPanelView.setOnDynamicFaceSelectedListener(new ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener() {
			
			/** 发送动画表情 */
			@Override
			public void onDynamicFaceSelected(FaceItem item) {
				// Skips faces with an empty key id or group "0"; the key id and group id are then
				// parsed as ints, so non-numeric text would throw out of this callback.
				if (!StringUtils.isNotEmpty(item.getKeyId()) || item.getGroupId().equals("0")) {
					return;
				}
				JSONObject json = new JSONObject();
				json.put("image", item.getIcon());
				json.put("h", item.getHeight());
				json.put("w", item.getWidth());
				json.put("stype", "gif");
				json.put("itemId", Integer.parseInt(item.getKeyId()));
				json.put("name", item.getName());
				json.put("gifGroupId", Integer.parseInt(item.getGroupId()));
				submitToSendQueue(json.toJSONString(), null, "6");
			}
			
			/** 发送常用表情里面的添加的表情，包括骰子、剪刀石头布、静态、动态表情 */
			@Override
			public void onCollectFaceSelected(CollectionFace item) {
				String icon = item.getIcon();

				// Dice sends value 1 to 6 (nextInt(6) returns 0 to 5, then +1); the
				// rock-paper-scissors face below sends 1 to 3 the same way.
				if (icon.equals("icon_dice")) {
					JSONObject json = new JSONObject();
					json.put("type", 1);
					json.put("value", new Random().nextInt(6) + 1);
					submitToSendQueue(json.toJSONString(), null, "6");
				} else if (icon.equals("icon_jsb")) {
					JSONObject json = new JSONObject();
					json.put("type", 2);
					json.put("value", new Random().nextInt(3) + 1);
					submitToSendQueue(json.toJSONString(), null, "6");
				} else {
					JSONObject json = new JSONObject();
					json.put("image", item.getIcon());
					json.put("h", item.getHeight());
					json.put("w", item.getWidth());
					// "stype" is only added for stype 1, which marks the face as an animated gif.
					if (item.getStype() == 1) {
						json.put("stype", "gif");
					}
					// Faces with isUpLoad() == 1 pass null, so no upload flag is set; all others
					// pass true, and submitToSendQueue adds "isNeedUpload" to the body.
					if (item.isUpLoad() == 1) {
						submitToSendQueue(json.toJSONString(), null, "6");
					} else {
						submitToSendQueue(json.toJSONString(), true, "6");
					}
				}
			}
		});
		chatInputPanelView.setOnOperationListener(this);
		chatInputPanelView.setFriendId(strangerId);

		voiceButton = (Button) findViewById(R.id.voiceButton);
		layoutVoice = findViewById(R.id.voice_hint_layout);
		ivVoiceIcon = (ImageView) findViewById(R.id.voice_hint_flash);
		tvVoiceHint = (TextView) findViewById(R.id.voiceHintText);

		smallGiftIcon = (ImageView) findViewById(R.id.chat_small_gift);
		smallGiftIcon.setOnClickListener(this);
		// Runs on every layout pass of the input area; while the more-panel is open or the edit
		// box has focus it scrolls to the last row, so opening the keyboard or a panel keeps the
		// newest message in view.
		findViewById(R.id.custom_input_panel).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (chatInputPanelView.moreLayoutIsShown() || chatInputPanelView.isMsgEditFouced()) {
					chatListView.smoothScrollToPosition(chatListView.getCount() - 1);
				}
			}
		});

		layoutStatus = findViewById(R.id.layout_status);
		btnStatus = (Button) findViewById(R.id.btn_add_friend);
		mTipView = findViewById(R.id.chat_tip);
		// A caller can ask for the face panel to be open on entry.
		if(getIntent().getBooleanExtra("action_show_face_panel", false)){
			chatInputPanelView.showChatFacePanel();
		}
		// Gift mode: the wallet request fills the balances that newGiftIdBack checks, and the
		// panel opens without waiting for it.
		if (mIsSendGift) {
			apiParams.clear();
			apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
			requester.execute(URLConstant.WALLET_WALLET, this);
			showGiveGiftLayout();
		}
	}

	private void initData() {
		// 判断是否为好友
		
		
		apiParams.put("userId", user.getKeyId());
		apiParams.put("strangerId", strangerId);

		Type type = new TypeReference<JSONObject>() {
		}.getType();

		requester.executeBackground(type, null, URLConstant.FRIEND_QUERY_STATUS,
				this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Incoming messages are delivered to onMessageReceived while this activity is registered.
		CIMConnectorManager.registerMessageListener(this, this);

		// FRIEND_CHAT_ID holds the id of the chat on screen only between onResume and onPause.
		GaldezaApplication.getInstance().cacheMap.put(
				GaldezaApplication.CacheMapKeys.FRIEND_CHAT_ID, strangerId);
		isActivityTop = true;
		// Redraws rows on return, since their state may have changed while paused.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	protected void onPause() {
		super.onPause();
		isActivityTop = false;
		GaldezaApplication.getInstance().cacheMap
				.remove(GaldezaApplication.CacheMapKeys.FRIEND_CHAT_ID);
		
		pauseVideo();
	}

	public void onDestroy() {
		super.onDestroy();
		unregisterAppBroadcastReceiver();
	}

	private void registerAppBroadcastReceiver() {
		// A request from this stranger switches the button to the accept label (state 1) and
		// stores status 1; broadcasts for other users are ignored.
		BroadcastReceiverUtils.registerMessageReceiver(this, "com.galdeza.ichat.Request2addfriends",
				new IBroadcastReceiverCallBackImple() {
					@Override
					public void onRequest2addfriends(Bundle mBundle) {
						super.onRequest2addfriends(mBundle);
						String friendid = mBundle.getString("friendid");
						if (friendid != null && strangerId.equals(friendid)) {
							mFriendstate = 1;
							layoutStatus.setVisibility(View.VISIBLE);
							btnStatus.setText("接受");
							StrangerDBManager.getManager().updateStatus(
									strangerId, 1);
						}
					}
				});

		// The stranger accepted this user's request, so the chat moves to FriendChatActivity and
		// this screen closes.
		BroadcastReceiverUtils.registerMessageReceiver(this, "com.galdeza.ichat.Agree2request",
				new IBroadcastReceiverCallBackImple() {
					@Override
					public void onAgree2request(Bundle mBundle) {
						super.onAgree2request(mBundle);
						String friendid = mBundle.getString("friendid");
						if (friendid != null && strangerId.equals(friendid)) {
							mFriendstate = -1;
							layoutStatus.setVisibility(View.GONE);
							StrangerDBManager.getManager().updateStatus(
									strangerId, 1);
							// 跳转至聊天页面
							Intent intent = new Intent(StrangerChatActivity.this,
									FriendChatActivity.class);
							intent.putExtra("othersId",
									strangerId);
							intent.putExtra("othersName",
									strangerName);
							startActivity(intent);
							finish();
						}
					}
				});
	}

	private void unregisterAppBroadcastReceiver() {
		BroadcastReceiverUtils.unRegisterMessageReceiver(this, "com.galdeza.ichat.Request2addfriends");
		BroadcastReceiverUtils.unRegisterMessageReceiver(this, "com.galdeza.ichat.Agree2request");
	}

	private NewGiftBean mBuygift;

	/**
	 * 加载聊天记录
	 */
	private void loadChatRecord() {
		// A new adapter is built on each call over the same msgs list. The first call creates
		// loader id 1; later calls pass the current page to the existing loader and restart it,
		// and each result arrives in onLoadFinished.
		adapter = new StrangerChatAdapter(this, msgs, strangerId, strangerIcon);
		chatListView.setAdapter(adapter);
		if(loader == null){
			loader = (StrangerChatLoader) getLoaderManager().initLoader(1, null, this);
		}else{
			loader.setCurrentPage(currentPage);
			loader.reset();
			loader.startLoading();
		}
	}

	private boolean checkIsGiftMessage(StrangerMessage msg) {
		// Only received, unread (status "0") messages of type "10" count as gifts. For those it
		// plays the gift animation and refreshes the wallet, then returns true; any exception
		// while parsing the content or showing the dialog is swallowed and gives false.
		if (msg.msgType.equals("10") && msg.status.equals("0")
				&& !msg.isSend()) {
			try {
				JSONObject json = JSONObject.parseObject(msg.content);
				String giftId = json.getString("giftId");
				NewGiftBean gift = NewGiftDBManager.getManager().querybyId(
						giftId);
				showFlowerGift(gift);
				// 收到礼物后刷新一次钱包
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance()
						.getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, this);
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	private FlowerGiftDialog flowerGiftDialog;

	private void showFlowerGift(NewGiftBean gift) {
		// Built lazily; its tag keeps the last gift type, so a null gift replays the previous
		// animation type.
		if (flowerGiftDialog == null) {
			flowerGiftDialog = new FlowerGiftDialog(StrangerChatActivity.this);
		}
		String type = null;
		if (gift != null) {
			type = gift.getType();
			flowerGiftDialog.setTag(gift.getType());
		} else if (flowerGiftDialog.getTag() != null) {
			type = (String) flowerGiftDialog.getTag();
		}
		// Nothing is shown while the activity is not on top or the type is empty.
		if (isActivityTop && StringUtils.isNotEmpty(type)) {
			flowerGiftDialog.show(type);
		}

	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 拍照或选择图片后发送
		if (resultCode == RESULT_OK) {
			// Request codes: 2 camera photo, 1 gallery pick (photos or one video), 3 JSON content,
			// 4 location, 12 return from the profile screen, 16 local recorded video.
			if (requestCode == 2) {
				try {
					packToSend(Constant.CACHE_DIR + "/temp.jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (requestCode == 1) {// 图片选择
				try {
					// The video's file MD5 is its key; the file is copied into VIDEO_DIR under the
					// MD5 of that key's ".mp4" icon URL before a type "9" message is sent.
					if(data.getBooleanExtra("isVideo", false)){
						PhotoItem video = (PhotoItem) data.getSerializableExtra("select_result");
						JSONObject json = new JSONObject();
						String key = FileUtil.getFileMD5(new File(video.getPath()));
						json.put("img", key);
						json.put("h", video.getHeight());
						json.put("w", video.getWidth());
						json.put("byte", video.getSize());
						json.put("t", video.getDuration());
						json.put("video", key+".mp4");
						
						String tempKey = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(key + ".mp4"));
						File videoFile = new File(Constant.VIDEO_DIR + File.separator+ tempKey, tempKey);
						FileUtils.copyFile(new File(video.getPath()), videoFile);
						submitToSendQueue(json.toJSONString(), null, "9");
					}else{
						ArrayList<PhotoItem> select_result = (ArrayList<PhotoItem>) data
								.getSerializableExtra("select_result");
						if (select_result != null && !select_result.isEmpty()) {
							// Each picked photo is compressed and sent as its own message.
							for (PhotoItem item : select_result) {
								String path = item.getPath();
								packToSend(path);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (requestCode == 3) {// json数据发送
				submitToSendQueue(data.getStringExtra("info"), null, "3");

			} else if (requestCode == 4) {
				LoactionBean location = (LoactionBean) data
						.getSerializableExtra("info");
				String iconkey = location.image;

				File file = new File(Constant.BuildIconUrl
						.getCacheIconPath(iconkey));
				try {
					FileUploader.asyncUpload(iconkey, file, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject json = new JSONObject();
				json.put("w", location.width);
				json.put("icon", location.icon);
				json.put("location", location.location);
				json.put("zoom", location.zoom);
				json.put("describe", location.name);
				json.put("longitude", location.longitude);
				json.put("latitude", location.latitude);
				json.put("img", iconkey);
				json.put("h", location.height);
				uploadBaiduMaps.put(iconkey, json.toString());
			} else if (requestCode == 12) {// 将新添加的消息纳入界面消息显示
				String msgStr = data.getStringExtra("msg");
				if (StringUtils.isNotEmpty(msgStr)) {
					StrangerMessage msg = JSON.parseObject(msgStr,
							StrangerMessage.class);
					// The profile screen can return a message it sent; it is shown here, and the
					// stranger record is saved if it is missing.
					msgs.add(msg);
					addStrangerUser();
					// The list's header row comes first, so the new message is row msgs.size().
					chatListView.smoothScrollToPosition(msgs.size());
					adapter.notifyDataSetChanged();
					NewGiftBean gift = (NewGiftBean) data.getExtras()
							.getSerializable("gift");
					// onActivityResult runs before onResume, so isActivityTop is still false from
					// onPause; forcing it true lets the gift animation below play.
					isActivityTop = true;
					showFlowerGift(gift);
				}
			}else if (requestCode == 16) {
				// A recorded video is sent as type "8", with its id as both the image key and the
				// ".mp4" name.
				LocalVideo video = (LocalVideo) data.getSerializableExtra("video");
				JSONObject json = new JSONObject();
				json.put("img", video.getId());
				json.put("h", video.getHeight());
				json.put("w", video.getWidth());
				json.put("byte", video.getSize());
				json.put("t", video.getDuration());
				json.put("sight", video.getId()+".mp4");
				submitToSendQueue(json.toJSONString(), null, "8");
			}
		}
	}

	public void addStrangerUser() {
		// Saves the stranger once so the conversation has a contact row; later calls do nothing.
		if (stranger == null) {
			stranger = new Stranger();
			stranger.setKeyId(strangerId);
			stranger.setIcon(strangerIcon);
			stranger.setName(strangerName);
			StrangerDBManager.getManager().saveFriend(stranger);
		}
	}

	private ImageView smallGiftIcon;
	private GiftGiveView giveGiveLayout;
	private TextView mGoldCoin;
	private TextView mSilverCoin;
	private View mTipView;
	private PowerKeyObserver mPowerKeyObserver;

	private void clickBlankHideGiftSend(Rect rect, int eventX, int eventY) {
		// A tap inside the small gift icon or the gift panel leaves the panel open, and a tap
		// anywhere else closes it; rect is reused as the output of both bounds queries.
		smallGiftIcon.getGlobalVisibleRect(rect);
		if (rect.contains(eventX, eventY)) {
			return;
		} else {
			giveGiveLayout.getGlobalVisibleRect(rect);
			if (rect.contains(eventX, eventY)) {
				return;
			} else {
				hideGiveGiftLayout();
			}
		}
	}

	private void showGiveGiftLayout() {
		// The gift panel takes the place of the input panel and the voice button.
		if (voiceButton.isShown()) {
			voiceButton.setVisibility(View.GONE);
		}
		chatInputPanelView.setVisibility(View.GONE);
		giveGiveLayout.setVisibility(View.VISIBLE);
	}

	private void hideGiveGiftLayout() {
		giveGiveLayout.setVisibility(View.GONE);
		chatInputPanelView.setVisibility(View.VISIBLE);
		// The voice button only comes back when the text box is hidden, meaning the input panel
		// was in voice mode.
		if (!etMessage.isShown()) {
			voiceButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按住录音
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With no voice button on screen, only taps outside the panels matter: ACTION_DOWN outside
		// the gift panel hides it, and outside the input panel collapses its sub-layouts. The
		// event is still passed on normally.
		if (voiceButton.getVisibility() != View.VISIBLE) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int eventX = (int) event.getRawX();
				int eventY = (int) event.getRawY();
				Rect rect = new Rect();
				if (giveGiveLayout.isShown()) {
					clickBlankHideGiftSend(rect, eventX, eventY);
				} else if (chatInputPanelView.isShown()) {
					chatInputPanelView.getGlobalVisibleRect(rect);
					if (rect.contains(eventX, eventY))
						;
					else {
						chatInputPanelView.hideAllLayout();
					}
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// Filled as left, top, right, bottom of the voice button, then compared with the event's
		// coordinates.
		int[] location = new int[4];

		// 获取按钮在窗口中的坐标，location分别为左上右下
		voiceButton.getLocationInWindow(location);
		location[2] = location[0] + voiceButton.getWidth();
		location[3] = location[1] + voiceButton.getHeight();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the button does not start recording.
			if (event.getY() < location[1] || event.getY() > location[3]
					|| event.getX() < location[0] || event.getX() > location[2]) {
				break;
			}

			// 清除播放内容
			GlobalVoicePlayer.getPlayer().reset();

			// Plays the start-record sound before the recorder is set up.
			GlobalMediaPlayer.getPlayer().start(R.raw.startrecord);
			// 在已经录音的基础上，用户突然按下
			if (isVoiceRecording && mediaRecorder != null) {
				try {
					mediaRecorder.stop();
					mediaRecorder.release();
				} catch (Exception e) {
				}
			}

			try {
				// Drops a pending "too short" reset so it cannot hide the new recording hint one
				// second later.
				handler.removeMessages(1);
				layoutVoice.setVisibility(View.VISIBLE);
				tvVoiceHint.setText("上滑手指，取消发送");
				ivVoiceIcon.setImageResource(R.drawable.voice_hint_amin);
				((AnimationDrawable) ivVoiceIcon.getDrawable()).start();

				mediaRecorder = new MediaRecorder();
				// Each clip gets a random UUID file name in CACHE_DIR; only the name goes into the
				// voice message.
				voiceFile = new File(Constant.CACHE_DIR
						+ "/"
						+ UUID.randomUUID()
								.toString());
				voiceFile.createNewFile();
				// 设置麦克风
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
				mediaRecorder.prepare();
				startTime = System.currentTimeMillis();
				mediaRecorder.start();
				isVoiceRecording = true;

				mPowerKeyObserver.startListen();
			} catch (Exception e) {
				isVoiceRecording = false;
				initVoiceLayout();
				showToask("录音失败，请确定已开启录音权限");
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isVoiceRecording) {
				// Caps clips at 60 s: with 59,600 ms elapsed, 400 ms remain, which is under 500,
				// so the clip is stopped and sent with length "60". With 7,800 ms left, the hint
				// shows the countdown "7".
				final long voiceLeftTime = 60 * 1000
						- (System.currentTimeMillis() - startTime);
				if (voiceLeftTime < 500) {
					isVoiceRecording = false;
					endTime = System.currentTimeMillis();
					try {
						mediaRecorder.stop();
						mediaRecorder.release();
					} catch (Exception e) {
					}
					mPowerKeyObserver.stopListen();
					layoutVoice.setVisibility(View.GONE);
					tvVoiceHint.setText("上滑手指，取消发送");
					tvVoiceHint.setBackgroundDrawable(null);

					ChatMessageItem.MsgItemVoice voiceItem = new ChatMessageItem.MsgItemVoice();
					voiceItem.filePath = voiceFile.getName();
					voiceItem.length = String.valueOf(60);

					submitToSendQueue(JSONObject.toJSONString(voiceItem), null,
							"2");
				} else if (voiceLeftTime < 10 * 1000) {
					tvVoiceHint
							.setText(String.valueOf((int) (voiceLeftTime / 1000)));
					tvVoiceHint.setBackgroundDrawable(null);
				} else {
					// With more than 10 s left the hint follows the finger: outside the button it
					// shows the release-to-cancel text on a red background.
					if (event.getY() < location[1] || event.getY() > location[3]
							|| event.getX() < location[0]
							|| event.getX() > location[2]) {
						tvVoiceHint.setText("松开手指，取消发送");
						tvVoiceHint.setBackgroundResource(R.drawable.red_bg);
					} else {
						tvVoiceHint.setText("上滑手指，取消发送");
						tvVoiceHint.setBackgroundDrawable(null);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// On release, stop() can throw when nothing was captured, and that is ignored. The
			// clip is sent only if the finger is inside the button, more than 1,200 ms passed and
			// the file is not empty; the length is whole seconds, so 3,700 ms gives "3". After an
			// auto-stop at the cap, isVoiceRecording is already false and this branch is skipped.
			if (isVoiceRecording) {
				endTime = System.currentTimeMillis();
				try {
					mediaRecorder.stop();
				} catch (RuntimeException e) {
				}
				mediaRecorder.release();
				Rect rect = new Rect();
				voiceButton.getGlobalVisibleRect(rect);
				int eventX = (int) event.getRawX();
				int eventY = (int) event.getRawY();
				if(rect.contains(eventX, eventY) ){
					if (endTime - startTime > 1200) {
						initVoiceLayout();
						if(voiceFile.length() > 0){
							ChatMessageItem.MsgItemVoice voiceItem = new ChatMessageItem.MsgItemVoice();
							voiceItem.filePath = voiceFile.getName();
							voiceItem.length = String.valueOf((endTime - startTime) / 1000L);
							submitToSendQueue(JSONObject.toJSONString(voiceItem), null,
									"2");
						}else{
							showToask("录音失败，请确定已开启录音权限");
							FileUtils.deleteQuietly(voiceFile);
						}
					} else {
						//说话时间过短
						showVoiceTooShort();
						FileUtils.deleteQuietly(voiceFile);
					}
				} else {
					// 当用户手指松开的地方不在录音按钮的范围内，则取消录音
					initVoiceLayout();
					FileUtils.deleteQuietly(voiceFile);
				}
				// 录制完毕
				isVoiceRecording = false;

				mPowerKeyObserver.stopListen();
			}
			break;
		// Extra fingers are consumed here, so they are not passed to the views while recording.
		case MotionEvent.ACTION_POINTER_DOWN:
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture discards the clip.
			if (isVoiceRecording) {
				stopVoiceAndDeleteFile();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Assumes a recording is in progress. It is reached from the power-key listener (started on
	 * ACTION_DOWN, stopped on release or at the 60 s cap) and from ACTION_CANCEL.
	 */
	private void stopVoiceAndDeleteFile() {
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
		}
		mediaRecorder.release();
		initVoiceLayout();
		FileUtils.deleteQuietly(voiceFile);
		isVoiceRecording = false;
		mPowerKeyObserver.stopListen();
	}

	/**
	 * Hides the overlay and restores the default hint text, background and animated icon.
	 */
	private void initVoiceLayout() {
		layoutVoice.setVisibility(View.GONE);
		tvVoiceHint.setText("上滑手指，取消发送");
		tvVoiceHint.setBackgroundDrawable(null);
		ivVoiceIcon.setImageResource(R.drawable.voice_hint_amin);
	}
	
	/**
	 * The too-short icon stays visible for one second; handler message 1 then resets the overlay.
	 */
	private void showVoiceTooShort(){
		tvVoiceHint.setText("说话时间太短");
		tvVoiceHint.setBackgroundDrawable(null);
		ivVoiceIcon.setImageResource(R.drawable.ic_voice_too_short);
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * What 1 resets the voice overlay after the too-short hint; WHAT_LISTVIEW_SCROLL_BOTTOM
	 * selects the last row.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initVoiceLayout();
				break;
			case WHAT_LISTVIEW_SCROLL_BOTTOM:
				chatListView.setSelection(chatListView.getCount() - 1);
				break;

			default:
				break;
			}
		}
	};

	/*
	 * 消息通知中心 接收消息
	 */
	public void onMessageReceived(MsgBody message) {

		// Only type "4" messages from this stranger are shown; each is appended, scrolled to and
		// checked for a gift, and its stored status is set to "2".
		if (message.getType() != null
				&& "4".equals(message.getType())) {
			if (message.getSen().equals(strangerId)) {
				StrangerMessage msg = MessageUtil
						.transfromMessagebody(message);
				msgs.add(msg);
				adapter.notifyDataSetChanged();
				chatListView.setSelection(chatListView.getCount() - 1);
				checkIsGiftMessage(msg);
				StrangerMessageDBManager.getManager().updateStatus(
						message.getMsgid(), "2");
			}
		}
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code,
			String url) {
		// One callback for every request; the branches are chosen by URL, and any code other than
		// "200" only shows a toast for that code.
		hideProgressDialog();

		if ("200".equals(code)) {
			// isFriend 1 gives state 0 (direct add); otherwise isAccept 1 gives state 1 (accept),
			// and anything else gives state 2 (send a request). Each state is also stored. Without
			// isFriend the state stays -1.
			if (URLConstant.FRIEND_QUERY_STATUS.equals(url)) {
				JSONObject json = (JSONObject) data;
				if (json.containsKey("isFriend")) {
					if (json.getIntValue("isFriend") == 1) {
						mFriendstate = 0;
						layoutStatus.setVisibility(View.VISIBLE);
						btnStatus.setText("添加");
						StrangerDBManager.getManager().updateStatus(strangerId,
								0);
					} else {
						if (json.containsKey("isAccept")
								&& json.getIntValue("isAccept") == 1) {
							mFriendstate = 1;
							layoutStatus.setVisibility(View.VISIBLE);
							btnStatus.setText("接受");
							StrangerDBManager.getManager().updateStatus(
									strangerId, 1);
						} else {
							mFriendstate = 2;
							layoutStatus.setVisibility(View.VISIBLE);
							btnStatus.setText("添加");
							StrangerDBManager.getManager().updateStatus(
									strangerId, 2);
						}
					}
				}
			} else if (URLConstant.FRIEND_ADDTOCONTACTS_URL.equals(url)) {//直接添加
				// Saves the returned friend, stores a local notice message, opens the friend chat
				// and broadcasts the contact change; a parse failure is swallowed and leaves only
				// the status bar hidden.
				layoutStatus.setVisibility(View.GONE);
				if(data != null){
					String datastr = data.toString();
					try{
						Friend friend = JSON.parseObject(datastr, new TypeReference<Friend>(){}.getType());
						if (friend != null) {
							FriendDBManager.getManager().saveFriend(friend);
							Intent intent = new Intent(StrangerChatActivity.this,
									FriendChatActivity.class);
							intent.putExtra("othersId",
									friend.getKeyId());
							intent.putExtra("othersName",
									friend.getName());
							StringBuilder builder = new StringBuilder();
							com.galdeza.ichat.bean.Message msg1 = new com.galdeza.ichat.bean.Message();
							msg1.setStatus("0");
							msg1.setKeyId(StringUtils.getUUID());
							msg1.setUserId(friend.getKeyId());
							msg1.setMsgType("0");
							msg1.setType("0");
							JSONObject ob = JSON.parseObject(datastr);;
							// The notice uses the server's createTime when present, else the
							// current time in milliseconds.
							if(ob.containsKey("createTime")){
								msg1.setCreateTime(ob.getString("createTime"));
							}else{
								msg1.setCreateTime(String.valueOf(System.currentTimeMillis()));
							}
							msg1.setContent(builder.append("你已添加")
									.append(friend.getName()).append("为好友，现在可以开始聊天了")
									.toString());
							MessageDBManager.getManager().saveMessage(msg1);

							startActivity(intent);
							showToask("处理成功!");
							finish();
							// 通知通讯录刷新数据
							BroadcastUtil.sendContactChanged(this);
							finish();
						}
					}catch(Exception e){
						
					}
				}
				
			} else if (URLConstant.FRIEND_ADD_URL.equals(url)) {// 选择分组后添加好友
				// Built from this chat's extras plus the group and remark chosen in the dialog,
				// which the state-1 click path creates before this request.
				Friend friend = new Friend();
				friend.keyId = strangerId;
				friend.name = strangerName;
				friend.icon = strangerIcon;
				friend.friendGroupId = dialog.getSelectedFriendGroupId();
				if (StringUtils.isNotEmpty(dialog.getRemark())) {
					friend.remark = dialog.getRemark();
				}
				if (friend.keyId == null 
						|| friend.keyId == GaldezaApplication.getInstance().getCurrentUser().keyId) {
				} else {
					FriendDBManager.getManager().saveFriend(friend);
				}
					

				com.galdeza.ichat.bean.Message msg = new com.galdeza.ichat.bean.Message();
				msg.setStatus("0");
				msg.setKeyId(StringUtils.getUUID());
				msg.setUserId(friend.getKeyId());
				msg.setMsgType("0");
				msg.setType("0");
				// The response body, when present, is used as the notice's createTime string.
				if(data != null){
					msg.setCreateTime(data.toString());
				}else{
					msg.setCreateTime(String.valueOf(System.currentTimeMillis()));
				}
				msg.setContent("你已添加" + friend.getName() + "为好友，现在可以开始聊天了");
				MessageDBManager.getManager().saveMessage(msg);
				MessageDBManager.getManager().updateStatusByType("100", "1");

				FriendDBManager.getManager().saveFriend(friend);
				Intent intent = new Intent(this, FriendChatActivity.class);
				intent.putExtra("othersId", friend.getKeyId());
				intent.putExtra("othersName", friend.getName());
				startActivity(intent);
				showToask("处理成功!");
				finish();
				// 通知通讯录刷新数据
				BroadcastUtil.sendContactChanged(this);

			} else if (URLConstant.WALLET_WALLET.equals(url) && "200".equals(code)) {
				JSONObject json = JSONObject.parseObject((String) data);
				if (StringUtils.isNotEmpty(json)) {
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
			// Checked after the chain above; the new icon is read from apiParams, so this relies
			// on "icon" still being the value complete() put there.
			if (URLConstant.USER_SAVE_INFO.equals(url)) {
				showToask("头像上传成功");
				self.setIcon((String) apiParams.get("icon"));
				UserDBManager.getManager().modifyProfile(self);
				GaldezaApplication.getInstance().setCurrentUser(self);
				adapter.notifyDataSetChanged();
			}
		} else {
			ReturnCodeUtil.showToast(code);
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// A failed request only closes the progress dialog.
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	public void onRequest(String url) {

	}

	/**
	 * 上传图片完毕回调
	 */
	@Override
	public void complete(final String key, File file) {
		// A finished map-snapshot upload sends its parked location message as type "4", posted to
		// the UI thread because submitToSendQueue touches views.
		if (uploadBaiduMaps.containsKey(key)) {
			runOnUiThread(new Runnable() {
				public void run() {
					submitToSendQueue(uploadBaiduMaps.get(key), null, "4");
				}
			});
		} else {
			// Any other key is handled as a profile-icon upload through base-class fields: the
			// first completion sends one save-info request, and the counter returns to 0 once it
			// reaches uploadFileCount.
			if (!isSubmitToServer) {
				isSubmitToServer = true;
				apiParams.clear();
				apiParams.put("userId", self.getKeyId());
				apiParams.put("bigPic", self.getIcon());
				apiParams.put("icon", thumbIconKey);
				Type type = new TypeReference<String>() {
				}.getType();
				requester.execute(type, null,
						URLConstant.USER_SAVE_INFO, this);
			}

			uploadFileCountTmp++;
			if (uploadFileCountTmp == uploadFileCount) {
				uploadFileCountTmp = 0;
			}
		}
	}

	@Override
	public void failed(Exception e, String key) {
		super.failed(e, key);
		// A failed map snapshot upload is started again once. The message stays unsent until
		// complete() sees the key.
		if (uploadBaiduMaps.containsKey(key) && retriedBaiduMaps.add(key)) {
			// The same cache path used for the first upload of this key.
			File file = new File(
					Constant.BuildIconUrl.getCacheIconPath(key));
			try {
				FileUploader.asyncUpload(key, file, this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.chat_small_gift:
			// The gift icon toggles the panel; opening it also refreshes the wallet balances.
			if (giveGiveLayout.isShown()) {
				hideGiveGiftLayout();
			} else {
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance()
						.getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, this);
				showGiveGiftLayout();
			}
			break;
		case R.id.btn_add_friend:
			// State -1 means the status is unknown or the request is already settled, so the
			// button does nothing.
			if (-1 == mFriendstate) {
				break;
			}

			Intent addIntent = new Intent();
			switch (mFriendstate) {
			// The status query allows a direct add; onSuccess handles FRIEND_ADDTOCONTACTS_URL.
			case 0:
				apiParams.clear();
				apiParams.put("friendId", strangerId);
				apiParams.put("userId", UserDBManager.getManager()
						.getCurrentUser().keyId);
				requester.execute(
						null, null,
						URLConstant.FRIEND_ADDTOCONTACTS_URL, this);
				break;
			case 1:
				// Accepting needs a group choice; the confirm button sends FRIEND_ADD_URL with the
				// chosen group and optional remark, and onSuccess reads the same dialog field
				// afterwards.
				dialog = null;
				if (dialog == null) {
					dialog = new AgreeFriendGroupDialog(
							StrangerChatActivity.this);
					dialog.setButtonsText("取消", "确定");
					dialog.setTitle("分组");
					dialog.setOperationListener(new CustomDialog.OnOperationListener() {
						@Override
						public void onRightClick() {
							apiParams.clear();
							apiParams.put("friendGroupId",
									dialog.getSelectedFriendGroupId());
							if (StringUtils.isNotEmpty(dialog.getRemark())) {
								apiParams.put("remark", dialog.getRemark());
							}
							apiParams.put("friendId", strangerId);
							apiParams.put("userId", UserDBManager
									.getManager().getCurrentUser().keyId);
							dialog.dismiss();
							requester.execute(null, null, URLConstant.FRIEND_ADD_URL, StrangerChatActivity.this);
						}

						@Override
						public void onLeftClick() {
							dialog.dismiss();
						}
					});
				}
				dialog.show();
				break;
			case 2:
				// A request is allowed only after at least two received messages appear in the
				// loaded history.
				if (operational()) {
					addIntent.setClass(this, AllyRequestActivity.class);
					Friend s = new Friend();
					s.keyId = strangerId;
					addIntent.putExtra("user", s);
					startActivity(addIntent);
				} else {
					showToask("和TA互发两条消息后才可加好友哦");
				}
				break;
			default:
				break;
			}
			break;
		case R.id.tool_gift:
			if (giveGiveLayout.isShown()) {
				hideGiveGiftLayout();
			} else {
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance()
						.getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, this);
				showGiveGiftLayout();
			}
			break;
		case R.id.tv_recharge:
			intent = new Intent(this, NewWalletActivity.class);
			startActivity(intent);
			break;
		case R.id.TOP_RIGHT_BUTTON:
			Intent intent1 = new Intent(StrangerChatActivity.this,
					UserDetailActivity.class);
			intent1.putExtra("friendId", strangerId);
			intent1.putExtra("isFromChat", true);
			// Request code 12 lets the profile screen return a message that onActivityResult
			// appends.
			startActivityForResult(intent1, 12);
			break;
		default:
			break;
		}

	}

	private AgreeFriendGroupDialog dialog;

	/**
	 * Pulling for older history loads the next page; onLoadFinished undoes the increment if that
	 * page is empty.
	 */
	public void onPreviou() {
		currentPage++;
		loadChatRecord();
	}

	// 发送文本消息
	public void onSendContent(final String content) {
		submitToSendQueue(content, null, "0");
	}

	/**
	 * 提交数据到队列
	 */
	public void submitToSendQueue(final String context,
			final Boolean isNeedUpload, String msgType) {
		// The message gets an upper-cased UUID key and pending status "-1", and is saved before
		// sending. The send listener is registered under that key so onSentSucceedbyr can find the
		// row again.
		addStrangerUser();
		final StrangerMessage msg = new StrangerMessage();
		msg.keyId = StringUtils.getUUID().toUpperCase();
		msg.content = context;
		msg.userId = strangerId;
		msg.msgType = msgType;
		msg.type = "0";
		msg.setIsSend(true);
		msg.createTime = String.valueOf(System.currentTimeMillis());
		msg.status = "-1";
		this.findViewById(R.id.layout_chat_face).setVisibility(View.GONE);
		this.findViewById(R.id.panelAioTool).setVisibility(View.GONE);

		StrangerMessageDBManager.getManager().saveMessage(msg);

		// 注册消息发送监听
		CIMConnectorManager.registerMessageSendListener(this, this,
				msg.keyId);
		MsgBody msgBody = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, msg);
		// Only an explicit true adds the upload flag; null and false send the body without it.
		if (isNeedUpload != null && isNeedUpload) {
			msgBody.put("isNeedUpload", true);
		}
		CIMMessageSendHandler.getInstance(this).sendMessage(msgBody);

		msgs.add(msg);
		adapter.notifyDataSetChanged();
		// Delayed so the list has laid out the new row before it is selected.
		handler.sendEmptyMessageDelayed(WHAT_LISTVIEW_SCROLL_BOTTOM, 50);

		// An empty first load leaves currentPage at 0 (1, then decremented); the first message
		// sent sets it back to 1, so the next pull asks for page 2.
		if (msgs.size() == 1 && currentPage == 0) {
			currentPage = 1;
		}
		// Clears and refocuses the text box after every kind of message, including faces and
		// voice.
		etMessage.setText("");
		etMessage.requestFocus();
		etMessage.setSelection(0);
	}

	// 图片发送
	private void packToSend(String filePath) throws Exception {
		// The file's MD5 becomes the image key. The decoded and rotated bitmap is saved at quality
		// 50 into the image loader's disc-cache file for that key's icon URL.
		File file = new File(filePath);
		String fileMD5 = FileUtil.getFileMD5(file);
		Bitmap bitmap = BitmapUtil.getBitmapFronPath(this,
				filePath);
		bitmap = BitmapUtil.getRotationBitmap(filePath, bitmap);
		String orgImage = fileMD5;
		File orgFile = ImageLoader.getInstance().getDiscCache()
				.get(Constant.BuildIconUrl.getIconUrl(orgImage));
		BitmapUtil.saveBitmap(bitmap, orgFile, 50);
		ChatMessageItem.MsgItemImage itemImage = new ChatMessageItem.MsgItemImage();
		itemImage.image = orgImage;
		itemImage.oh = bitmap.getHeight();
		itemImage.ow = bitmap.getWidth();

		// The thumbnail key is the MD5 of the original key; if getThumbnail hands back the same
		// bitmap, the original key is used as the thumbnail too.
		String thumbnailFile = MD5.getMD5(orgImage);
		Bitmap thumbnail = BitmapUtil.getThumbnail(bitmap, MD5.getMD5("http://media.example/" + thumbnailFile), 50);
		itemImage.tw = thumbnail.getWidth();
		itemImage.th = thumbnail.getHeight();
		if (thumbnail != bitmap) {
			itemImage.thumbnail = thumbnailFile;
		} else {
			itemImage.thumbnail = orgImage;
		}

		submitToSendQueue(JSON.toJSONString(itemImage), false, "1");
		// Both bitmaps can be recycled here because the JSON was already built from their sizes.
		if (bitmap != null && !thumbnail.isRecycled()) {
			bitmap.recycle();
		}
		if (thumbnail != null && !thumbnail.isRecycled()) {
			thumbnail.recycle();
		}
	}

	@Override
	public Loader<List<StrangerMessage>> onCreateLoader(int id, Bundle args) {
		// Stored in the field so loadChatRecord can reuse and restart this loader on later pages.
		loader = new StrangerChatLoader(this,strangerId);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<StrangerMessage>> loader,
			List<StrangerMessage> data) {
		// Ends the pull-to-load indicator whether or not data arrived.
		chatListView.previousComplete();
		if(data != null && !data.isEmpty()){
			// Page 1 replaces the list and scans from the newest message back, animating only the
			// first unread received gift it finds.
			if(currentPage == 1){
				msgs.clear();
				msgs.addAll(data);
				
				for(int i = msgs.size()-1;i>=0;i--){
					boolean b = checkIsGiftMessage(msgs.get(i));
					if(b){
						break;
					}
				}
			}else{
				// Later pages are merged, passed through ListUtils.removeRepeat, and sorted by
				// time along with everything else.
				msgs.addAll(data);
				List<StrangerMessage> tmp = ListUtils.removeRepeat(msgs);
				msgs.clear();
				msgs.addAll(tmp);
				tmp.clear();
			}
			Collections.sort(msgs, new ChatRecordTimeAscComparator());
			adapter.notifyDataSetChanged();
			if(currentPage == 1){
				chatListView.setSelection(chatListView.getCount() - 1);
			}else{
				// For an older page the selection moves to row data.size(), near where the new
				// rows meet the ones already shown, rather than jumping to the end.
				chatListView.setSelection(data.size());
			} 
		}else{
			// An empty page undoes the increment from onPreviou; on the first load it takes the
			// page from 1 to 0.
			currentPage--;
		}
		if (msgs.isEmpty()) {
			// With no messages at all, the tip view shows for 5 seconds.
			mTipView.setVisibility(View.VISIBLE);
			mTipView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mTipView.getVisibility() == View.VISIBLE) {
						mTipView.setVisibility(View.GONE);
					}
				}
			}, 5000);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<StrangerMessage>> loader) {
	}

	/**
	 * 检测用户是否可以发加好友请求
	 * 
	 * @return
	 */
	private boolean operational() {
		// Counts received messages in the loaded list; for example, one received and three sent
		// gives false.
		int i = 0;
		for (StrangerMessage msg : msgs) {
			if (!msg.isSend()) {
				i++;
			}
		}
		return i >= 2;
	}

	@Override
	public void onSentSucceedbyr(com.galdeza.ichat.cim.nio.constant.MsgBody body) {
		String messagekeyid = null;
		// Normal send acks carry MESSAGE_SEND and the message id; the scan starts at the end
		// because new messages are appended last, and the first match is marked "1".
		if (!StringUtils.isEmpty(body.getKey())
				&& body.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND)
				&& !StringUtils.isEmpty(body.getMsgid())) {
			messagekeyid = body.getMsgid();
			for ( int i = msgs.size()-1;i>=0;i--  ) {
				StrangerMessage msg = msgs.get(i);
				if (msg.getKeyId().equals(body.getMsgid())) {
					msg.setStatus("1");
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		
		
		
		// Gift acks: code "200" refreshes the wallet, reloads page 1 so the gift row is read back
		// from the database, and plays the animation for mBuygift; any other code deletes the
		// stored row and shows the error. The id is dropped from mGiftMsgs either way.
		if (mGiftMsgs.containsKey(body.getMsgid())) {
			hideProgressDialog();
			if ("200".equals(body.getCode())) {
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance()
						.getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, this);
				currentPage = 1;
				loadChatRecord();
				showFlowerGift(mBuygift);
			} else {
				msgs.remove(mGiftMsgs.get(body.getMsgid()));
				ReturnCodeUtil.showToast(body);
				StrangerMessageDBManager.getManager().deleteMessage(body.getMsgid());
			}
			mGiftMsgs.remove(body.getMsgid());
			return;
		}
		
		if(StrangerMessageDBManager.getManager().queryMessageById(messagekeyid) != null){
			StrangerMessageDBManager.getManager().queryMessageById(messagekeyid).userId.equals(strangerId);
		}
	}

	@Override
	public void onSentFailedbyr(Exception exception,
			com.galdeza.ichat.cim.nio.constant.MsgBody body) {
		// Only gift sends react to failure: the pending row is deleted and a toast asks the user
		// to retry.
		if (mGiftMsgs.containsKey(body.getMsgid())) {
			hideProgressDialog();
			showToask("赠送失败，请重试");
			mGiftMsgs.remove(body.getMsgid());
			StrangerMessageDBManager.getManager().deleteMessage(body.getMsgid());
		}
	}

	/**
	 * Start at 0, so every gift with a positive price is refused until a wallet response arrives.
	 */
	private float mGold = 0;
	private float mSilver = 0;

	@Override
	public void newGiftIdBack(NewGiftBean gift) {
		boolean f = true;
		// Type "1" gifts are checked against the gold balance and all others against silver; a
		// price of "5.5" with mGold 5 is refused.
		if (gift.getType().equals("1")) {
			if (Float.parseFloat(gift.getPrice()) > mGold) {
				showToask("您的聚币余额不足");
				return;
			}
		} else {
			if (Float.parseFloat(gift.getPrice()) > mSilver) {
				showToask("可用银币余额不足");
				return;
			}
		}
		if (f) {
			mBuygift = gift;

			// 0：无需支付密码，1：需要支付密码，2：未设置支付密码
			int payEnable = 2;
			// A missing or unparseable flag stays 2 and shows the no-pay-password dialog.
			try {
				payEnable = Integer.parseInt(self.getPayPwdEnable());
			} catch (Exception e) {
			}
			switch (payEnable) {
			case 0:
				givingGift2U(null);
				break;

			case 1:
				if (mChatPwd == null) {
					mChatPwd = new ChatPwdDialog(this);
					mChatPwd.setWayBack(this);
				}
				// The dialog is reused; each time it gets the gift's type and price and its
				// password field is cleared.
				mChatPwd.setWay(gift.getType(), gift.getPrice());
				mChatPwd.clearPwd();
				mChatPwd.show();
				break;

			case 2:
				showPaypwdNotSetDialog();
				break;

			default:
				break;
			}
		}
	}

	private void showPaypwdNotSetDialog() {
		// The dialog cannot be dismissed by back press; confirming opens pay-password setup and
		// closes this chat.
		final CustomDialog noPayPwdDialog = new CustomDialog(this);
		noPayPwdDialog.setTitle("提示");
		noPayPwdDialog
				.setMessage(getString(R.string.dialog_tip_not_set_payword));
		noPayPwdDialog.setOperationListener(new CustomDialog.OnOperationListener() {

			@Override
			public void onLeftClick() {
				noPayPwdDialog.dismiss();
			}

			@Override
			public void onRightClick() {
				noPayPwdDialog.dismiss();

				Intent intent = new Intent();
				intent.setClass(StrangerChatActivity.this,
						SetPayWordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		noPayPwdDialog.setCancelable(false);
		noPayPwdDialog.show();
	}

	private void setMyGoldAndSilverCoin(String usableGold, String usableSilver) {
		mGoldCoin.setText(usableGold + "聚币");
		mSilverCoin.setText(usableSilver + "银币");
	}

	private ChatPwdDialog mChatPwd;

	@Override
	public void pwdback(String pwd) {
		// Called by ChatPwdDialog with the entered password; without a network the gift is not
		// sent.
		boolean netWorkAvailable = AppTools.netWorkAvailable(GaldezaApplication
				.getInstance());
		if (!netWorkAvailable) {
			showToask("当前网络连接不可用，礼物赠送失败");
			return;
		} else {
			givingGift2U(pwd);
		}
	}

	/**
	 * 执行赠送礼物操作
	 * 
	 * @param pwd
	 */
	private void givingGift2U(String pwd) {
		// The password, when given, travels as the MD5 hash of the entered text. A fresh UUID
		// msgid ties together the pending message, its stored row, the temp-message row and the
		// send listener, and the progress dialog stays up until a send callback closes it.
		final MsgBody message = new MsgBody();
		message.setKey(CIMConstant.RequestKey.SEND_NEWGIFT);
		message.setRec(strangerId);
		Map<String, Object> msgdata = new HashMap<String, Object>();
		msgdata.put("giftId", mBuygift.getKeyId());
		if (pwd != null) {
			msgdata.put("payPassword", MD5Util.getMD5(pwd));
		}
		message.setData(msgdata);
		message.setType("0");
		message.setConTy(CIMConstant.MsgContentType.NEW_GIFT);
		message.setMsgid(StringUtils.getUUID());
		message.setSen(user.keyId);

		// Built with pending status "-1"; it goes into mGiftMsgs and the database but not into
		// msgs, so it appears only after the reload on success.
		StrangerMessage mes = (StrangerMessage) getMessage(message,"-1");

		mGiftMsgs.put(mes.getKeyId(), mes);
		StrangerMessageDBManager.getManager().saveMessage(mes);
		
		handler.sendEmptyMessageDelayed(WHAT_LISTVIEW_SCROLL_BOTTOM, 50);

		MessageTempDBManager.getManager().saveMessage(
				new MessageTemp(message));

		CIMConnectorManager.registerMessageSendListener(this, this,
				message.getMsgid());
		CIMMessageSendHandler.getInstance(this).sendMessage(message);
		showProgressDialog("赠送中，请稍等...");
	}

	/**
	 * 构造消息实例
	 * 
	 * @param body
	 * @return
	 */
	private BaseMessage getMessage(MsgBody body,String status) {
		// The content is JSON built from the local gift table (id, price text, icon, name); an
		// unknown gift id gives an empty JSON object.
		HashMap<String, String> map = new HashMap<String, String>();
		NewGiftBean gift = NewGiftDBManager.getManager().querybyId(
				(String) body.getData().get("giftId"));
		if (gift != null) {
			map.put("giftId", gift.getKeyId());
			String s;
			if (gift.getType().equals("1")) {
				s = "聚币礼物";
			} else {
				s = "银币礼物";
			}
			String price = gift.getPrice();
			price = StringUtils.max2bit(price);
			map.put("content", "送TA价值" + price + s);
			map.put("giftIcon", gift.getIcon());
			map.put("giftName", gift.getName());
		}

		StrangerMessage msg = new StrangerMessage();
		msg.setKeyId(body.getMsgid());
		msg.setContent(JSON.toJSONString(map));
		msg.setUserId(strangerId);
		msg.setIsSend(true);
		if (body != null && StringUtils.isNotEmpty(body.getDate())) {
			msg.setCreateTime(body.getDate());
		} else {
			msg.setCreateTime(String.valueOf(System.currentTimeMillis()));
		}
		// Type "4" with msgType "10" matches the gift shape that checkIsGiftMessage looks for, but
		// isSend is true, so the sender's own gift never triggers the received-gift animation.
		msg.setType("4");
		msg.setMsgType("10");
		msg.setStatus(status);
		return msg;
	}
}
