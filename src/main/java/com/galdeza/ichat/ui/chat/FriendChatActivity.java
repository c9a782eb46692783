/*
 * Runs the chat screen for one conversation, keyed by othersId. It loads history page by page from
 * MessageDBManager into list, which backs the adapter. Outgoing items (text, faces, photos,
 * videos, voice, location) go through submitToSendQueue, which saves, shows and sends each one and
 * marks it pending until onSentSucceedbyr sets it to sent. Gifts take a separate route: a wallet
 * request fills the balances, newGiftIdBack checks them and the pay-password mode, and sendGift
 * sends and tracks the gift in mGiftMsgs. dispatchTouchEvent drives voice recording, and the
 * upload callbacks complete and failed finish location messages. Every request shares apiParams,
 * so each caller clears and refills it before executing.
 */
package com.galdeza.ichat.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.MD5;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ChatListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.LoactionBean;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.bean.MessageTemp;
import com.galdeza.ichat.bean.NewGiftBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.bean.event.FriendChatEvent;
import com.galdeza.ichat.bean.event.NullPwdEvent;
import com.galdeza.ichat.bean.event.OnScrollEvent;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.comparator.ChatRecordTimeAscComparator;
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
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.ChatPwdDialog;
import com.galdeza.ichat.dialog.FlowerGiftDialog;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.observer.PowerKeyObserver;
import com.galdeza.ichat.ui.LoginActivity;
import com.galdeza.ichat.ui.base.ChatBase;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.ui.more.animemoji.CollectionFace;
import com.galdeza.ichat.ui.more.animemoji.FaceItem;
import com.galdeza.ichat.ui.more.newwallet.NewWalletActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.PhotoItem;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.ListUtils;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.lang.ref.WeakReference;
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
 * 聊天
 * 
 */
public class FriendChatActivity extends ChatBase implements View.OnClickListener, ChatListView.OnPreviouListener, SimpleInputPanelView.OnOperationListener, OnMessageSendListener, ChatNewGiftBack,
								 ChatPwdDialog.IChatPwdBack
{

	/**
	 * Intent extra key; when the extra is true, initViews opens the face panel as soon as the
	 * screen is built.
	 */
	public static final String	ACTION_SHOW_FACE_PANEL				= "action_show_face_panel";
	/**
	 * othersId comes from the launching intent and keys every history query, outgoing message,
	 * send-listener registration and incoming-message filter in this class.
	 */
	public String				othersId, othersName;
	/**
	 * Index of the oldest history page loaded so far, where 1 is the newest page. onPreviou raises
	 * it and loadChatRecord lowers it again when that page is empty, so an empty history leaves it
	 * at 0. The first sent or received message then resets it to 1.
	 */
	public int					currentPage					= 1;
	/**
	 * Handler code that scrolls the list to its last row; the handler also uses code 1 to reset
	 * the voice hint.
	 */
	private static final int	WHAT_LISTVIEW_SCROLL_BOTTOM	= 3;
	/**
	 * Written to the type field of every outgoing message; onMessageReceived likewise only appends
	 * incoming messages whose type is "0".
	 */
	public String				messageType					= "0";
	/**
	 * Registered with the application in onCreate; because the reference is weak, it does not by
	 * itself keep this activity alive.
	 */
	public WeakReference<Activity> wrActivity = new WeakReference<Activity>(this);
	/**
	 * Backs the adapter. loadChatRecord keeps it in ascending createTime order, and new sent or
	 * received messages are appended at the end.
	 */
	public ArrayList<com.galdeza.ichat.bean.Message>	list;
	public ChatListViewAdapter	adapter;
	private EditText			etMessage;
	public ChatListView			chatListView;
	private TextView			tvTitle;
	private ChatInputPanelView	chatInputPanelView;
	
	/**
	 * True only from a successful mediaRecorder.start() until the recording is stopped; the MOVE,
	 * UP and CANCEL handling does nothing while it is false.
	 */
	boolean 	isVoiceRecording = false;
	private MediaRecorder 	mediaRecorder;
	Button 		voiceButton;
	/**
	 * Wall-clock millis when recording started; the 60 s cap and the 1.2 s minimum are both
	 * measured from it.
	 */
	public long 		startTime;
	public long 		endTime;
	/**
	 * A fresh file for each recording, named by a random UUID in the cache directory; it is
	 * deleted whenever a recording is discarded.
	 */
	public File 		voiceFile;
	
	/**语音布局*/
	private View		layoutVoice;
	private ImageView	ivVoiceIcon;
	private TextView	tvVoiceHint;

	/**
	 * Reused to launch the wallet screen from onClick.
	 */
	private Intent intent = new Intent();
	
	/**
	 * True between onResume and onPause; showFlowerGift postpones its dialog while this is false.
	 */
	private boolean isActivityTop = true;
	/**最后一条消息为赏赐是否展示*/
	private boolean isNendGoldFlower = false;
	
	/**
	 * Tapping this icon toggles the gift panel, and taps on it do not count as outside taps that
	 * close the panel.
	 */
	public ImageView smallGiftIcon;
	
	/**
	 * Its global-layout changes, such as the keyboard or a panel opening, trigger the
	 * scroll-to-bottom listener set up in initViews.
	 */
	private LinearLayout linearLayoutBody;  //input panel
	
	/**
	 * Maps a map snapshot's image key to the location message JSON that waits until that image has
	 * uploaded; complete() uses membership here to tell location uploads from avatar uploads.
	 */
	private Map<String, String>	uploadBaiduMaps	= new HashMap<String, String>();
	/** Map snapshot keys whose upload has failed once and been started again. */
	private Set<String> retriedBaiduMaps = new HashSet<String>();
	
	private TextView mGoldCoin;
	private TextView mSilverCoin;
	/**
	 * Gift messages sent and waiting for the server, keyed by message id; the send callbacks use
	 * membership here to tell gift replies from ordinary sends.
	 */
	private HashMap<String, com.galdeza.ichat.bean.Message> mGiftMsgs = new HashMap<String, com.galdeza.ichat.bean.Message>();
	
	/**
	 * Created lazily by newGiftIdBack the first time a gift needs a password.
	 */
	private ChatPwdDialog mChatPwd;
	/**显示赏赐信息的Dialog*/
	FlowerGiftDialog 	flowerGiftDialog;
	private PowerKeyObserver mPowerKeyObserver;
	/**
	 * Set from the "sendGift" extra; when true, initViews opens the gift panel and requests the
	 * wallet straight away.
	 */
	public boolean mIsSendGift = false;
	
	/**
	 * Balances parsed from the latest wallet response and checked against gift prices. They stay 0
	 * until a response arrives, so before then any gift with a positive price is refused.
	 */
	private float mGold = 0;
	private float mSilver = 0;
	private GiftGiveView giveGift;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_chat);
		// Both ids come from the intent; othersName is replaced in onResume by the name stored for
		// the friend or group.
		this.othersId = getIntent().getStringExtra("othersId");
		this.othersName = getIntent().getStringExtra("othersName");
		mIsSendGift = getIntent().getBooleanExtra("sendGift", false);
		// Registers this activity with the application through the weak reference.
		GaldezaApplication.addChatActivitys(wrActivity);
		initViews();
		// When the current user has no icon, shows customDialog, which ChatBase provides.
		if(StringUtils.isEmpty(GaldezaApplication.getInstance().getCurrentUser().icon)){
			customDialog.show();
		}
		// Paired with the unregister in onDestroy; the two onEvent subscribers receive events only
		// while registered.
		EventBus.getDefault().register(this);
	}
	
	public void initViews(){
		// The list has to exist before the adapter is built around it further down.
		list = new ArrayList<com.galdeza.ichat.bean.Message>();
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(othersName);
		mGoldCoin = (TextView) findViewById(R.id.tv_mygoldcoin);
		mSilverCoin = (TextView) findViewById(R.id.tv_mysilvercoin);
		giveGift = (GiftGiveView) findViewById(R.id.givegift);
		giveGift.setBack(this);
		chatListView = (ChatListView) findViewById(R.id.chat_list);
		chatListView.setOnPreviouListener(this);
		chatListView.setAlwaysDrawnWithCacheEnabled(false);
		findViewById(R.id.tool_gift).setOnClickListener(this);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		findViewById(R.id.tv_recharge).setOnClickListener(this);
		
		((Button)findViewById(R.id.TOP_RIGHT_BUTTON)).setText("TA的资料");
		
		chatInputPanelView = (ChatInputPanelView) findViewById(R.id.layout_chat_input_panel);
		chatInputPanelView.setOnOperationListener(this);
		chatInputPanelView.setFriendId(othersId);
		chatInputPanelView.setOnDynamicFaceSelectedListener(new ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener() {

			// A dynamic face is sent only when it has a keyId and a groupId other than "0". Both
			// are parsed as ints, so a non-numeric id throws NumberFormatException here.
			public void onDynamicFaceSelected(FaceItem faceItem) {
				if(StringUtils.isNotEmpty(faceItem.getKeyId())){
					if(!faceItem.getGroupId().equals("0")){
						JSONObject json = new JSONObject();
						json.put("image", faceItem.getIcon());
						json.put("h", faceItem.getHeight());
						json.put("w", faceItem.getWidth());
						json.put("stype", "gif");
						json.put("itemId", Integer.parseInt(faceItem.getKeyId()));
						json.put("name", faceItem.getName());
						json.put("gifGroupId", Integer.parseInt(faceItem.getGroupId()));
						submitToSendQueue(json.toJSONString(), null, "6");
					}
				}
			}

			// Two built-in faces carry a random value instead of an image. Every other collected
			// face is sent by image, and the upload flag is set only when isUpLoad is not 1.
			public void onCollectFaceSelected(CollectionFace collectionFace) {
				String icon = collectionFace.getIcon();
				//筛子
				if(icon.equals("icon_dice")){
					JSONObject json = new JSONObject();
					json.put("type", 1);
					// nextInt(6) gives 0 to 5, so the dice value is 1 to 6; for example, 4 becomes
					// 5.
					json.put("value", new Random().nextInt(6)+1);
					submitToSendQueue(json.toJSONString(), null, "6");
				}else if(icon.equals("icon_jsb")){//剪刀石头布
					JSONObject json = new JSONObject();
					json.put("type", 2);
					// For rock-paper-scissors, nextInt(3)+1 gives 1, 2 or 3.
					json.put("value", new Random().nextInt(3)+1);
					submitToSendQueue(json.toJSONString(), null, "6");
				}else{
					JSONObject json = new JSONObject();
					json.put("image", collectionFace.getIcon());
					json.put("h", collectionFace.getHeight());
					json.put("w", collectionFace.getWidth());
					if(collectionFace.getStype() == 1){
						json.put("stype", "gif");
					}
					if(collectionFace.isUpLoad()==1){
						submitToSendQueue(json.toJSONString(), null, "6");
					}else{
						// Passing true adds "isNeedUpload" to the message body; passing null
						// leaves the flag out.
						submitToSendQueue(json.toJSONString(), true, "6");
					}
				}
				
			}
		});
		voiceButton = (Button)findViewById(R.id.voiceButton);
		layoutVoice = findViewById(R.id.voice_hint_layout);
		ivVoiceIcon = (ImageView)findViewById(R.id.voice_hint_flash);
		tvVoiceHint = (TextView)findViewById(R.id.voiceHintText);
		// The adapter holds the same list object, so changes to list need only
		// notifyDataSetChanged.
		adapter = new ChatListViewAdapter(this, list, othersId);
		chatListView.setAdapter(adapter);
		chatListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Broadcasts each scroll-state change over EventBus so that other subscribers can
				// react to scrolling.
				OnScrollEvent event = new OnScrollEvent(scrollState);
				EventBus.getDefault().post(event);
			}});
		etMessage = chatInputPanelView.getEdit();
		linearLayoutBody = (LinearLayout)findViewById(R.id.custom_input_panel);
		ViewTreeObserver treeObserver = linearLayoutBody.getViewTreeObserver();
		treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Keeps the newest message visible when the more panel opens or the text field has
				// focus and the layout resizes.
				if (chatInputPanelView.moreLayoutIsShown() || chatInputPanelView.isMsgEditFouced()) {
					chatListView.smoothScrollToPosition(chatListView.getCount() - 1);
				}
			}
		});
		smallGiftIcon = (ImageView) findViewById(R.id.chat_small_gift);
		smallGiftIcon.setOnClickListener(this);
		// Loads the newest page (currentPage is still 1) and may show a dialog for a received
		// gift.
		loadChatRecord();
		flowerGiftDialog = new FlowerGiftDialog(this);
		mPowerKeyObserver = new PowerKeyObserver(this);//电源键监听
		mPowerKeyObserver.setPowerKeyListener(new PowerKeyObserver.OnPowerKeyListener() {
			
			@Override
			public void onPowerKeyPressed() {
				// A power-key press during recording discards it; the observer listens only while
				// a recording runs.
				stopVoiceAndDeleteFile();
			}
		});
		if (this.getIntent().getBooleanExtra(ACTION_SHOW_FACE_PANEL, false)) {//展开表情栏
			chatInputPanelView.showChatFacePanel();
		}
		// When opened to send a gift, requests the balances first so that newGiftIdBack has
		// amounts to compare against.
		if (mIsSendGift) {
			apiParams.clear();
			apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
			requester.execute(URLConstant.WALLET_WALLET, FriendChatActivity.this);
			showGiveGiftLayout();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Records which conversation is on screen for as long as the activity is resumed; onPause
		// removes it.
		GaldezaApplication.getInstance().cacheMap.put(GaldezaApplication.CacheMapKeys.FRIEND_CHAT_ID, othersId);
		isActivityTop = true;
		Object others = getOthers();
		// If the friend or group is no longer stored locally, the screen closes.
		if(others == null){
			finish();
		}else{
			if(others instanceof Group){
				othersName = ((Group)others).getName();
				tvTitle.setText(othersName);
			}
			if(others instanceof Friend){
				othersName = ((Friend)others).getName();
				tvTitle.setText(othersName);
			}
			//是否清空本地聊天消息
			if(GaldezaApplication.cacheBooleanMap.containsKey(GaldezaApplication.CacheMapKeys.ISCLEARMESSAGEDATA) && GaldezaApplication.cacheBooleanMap.get(GaldezaApplication.CacheMapKeys.ISCLEARMESSAGEDATA)){
				list.clear();
				adapter.notifyDataSetChanged();
				GaldezaApplication.cacheBooleanMap.remove(GaldezaApplication.CacheMapKeys.ISCLEARMESSAGEDATA);
			}
			// Replays a gift dialog that was requested while the screen was paused; the null gift
			// makes showFlowerGift use the type kept in the dialog's tag.
			if (isNendGoldFlower) {
				showFlowerGift(null);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isActivityTop = false;
		GaldezaApplication.getInstance().cacheMap.remove(GaldezaApplication.CacheMapKeys.FRIEND_CHAT_ID);
		// pauseVideo is inherited from ChatBase.
		pauseVideo();
	}

	/**
	 * 加载对应用户记录
	 */
	public void loadChatRecord(){
		// Focus is recorded first so that the text field can get it back after the list refresh.
		boolean hasFocus = etMessage.hasFocus();
		// Reads page currentPage of this conversation's stored messages.
		List<com.galdeza.ichat.bean.Message> chatMessageItems = MessageDBManager.getManager().queryMessage(othersId, currentPage);
		// Ends the list's pull-for-previous state whether or not the page had rows.
		chatListView.previousComplete();
		// An empty page undoes the increment from onPreviou, so the next pull asks for the same
		// page again; on the first page this leaves currentPage at 0.
		if(chatMessageItems==null || chatMessageItems.isEmpty()){
			currentPage--;
		}else{
			// Page 1 replaces the list. The loop then walks from the last element backwards and
			// stops at the first message that checkIsGiftMessage handles, so at most one gift
			// dialog comes from a reload.
			if(currentPage==1){
				list.clear();
				list.addAll(chatMessageItems);
				for (int i = list.size() - 1; i >= 0; i--) 
					if (checkIsGiftMessage(list.get(i))) break;
			}else{
				// An older page is appended and duplicates are removed with ListUtils.removeRepeat
				// before the list is sorted.
				list.addAll(chatMessageItems);
				List tmpList = ListUtils.removeRepeat(list);
				list.clear();
				list.addAll(tmpList);
				tmpList.clear();
			}
			Collections.sort(list,new ChatRecordTimeAscComparator());
			adapter.notifyDataSetChanged();
			if(hasFocus){
				etMessage.requestFocus();
			}
			if(currentPage==1){
				// The scroll to the bottom is posted 50 ms later so that it runs after the adapter
				// refresh; an older page instead selects the row at the count of rows just loaded.
				handler.sendEmptyMessageDelayed(WHAT_LISTVIEW_SCROLL_BOTTOM, 50);
			}else{
				chatListView.setSelection(chatMessageItems.size());
			}
		}
		// Marks this sender's messages as read on every load, including one that found nothing.
		MessageDBManager.getManager().readBySenderId(othersId);
	}
	
	private boolean checkIsGiftMessage(com.galdeza.ichat.bean.Message message) {
		// Matches only a received gift (msgType "10") still at status "0". It reads giftId from
		// the JSON content, shows the dialog and refreshes the balances. Any exception, such as
		// bad JSON, is swallowed and the method returns false.
		if (message.msgType.equals("10") && message.status.equals("0") && !message.isSend()) {//收到的赏赐信息
			try {
				String giftId = JSONObject.parseObject(message.content).getString("giftId");
				NewGiftBean gift = NewGiftDBManager.getManager().querybyId(giftId);
				showFlowerGift(gift);
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, FriendChatActivity.this);
				return true;
			} catch (Exception e) {}
		}
		return false;
	}
	
	private void showFlowerGift(NewGiftBean gift) {
		if (flowerGiftDialog == null) {
			flowerGiftDialog = new FlowerGiftDialog(FriendChatActivity.this);
		}
		// The type comes from the gift when one is given, and otherwise from the type stored in
		// the dialog's tag by an earlier call, so a replay with null still knows the type.
		String type = null;
		if (gift != null) {
			type = gift.getType();
			flowerGiftDialog.setTag(gift.getType());
		} else {
			if (flowerGiftDialog.getTag()!=null) {
				type = (String) flowerGiftDialog.getTag();
			}
		}
		// While paused, only the pending flag is set; onResume calls back here with null to show
		// the dialog.
		if (!isActivityTop) {//没有在顶部则为真
			isNendGoldFlower = true;
		} else {
			isNendGoldFlower = false;
			// Without a type, for example when nothing has ever been tagged, no dialog is shown.
			if (StringUtils.isNotEmpty(type)) {
				flowerGiftDialog.show(type);
			}
		}
	}

	@Override
	public void onPreviou(){
		// The list calls this when the user pulls for older messages; the next page is loaded and
		// merged.
		currentPage++;
		loadChatRecord();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 2 is a camera photo, 1 the picker (a video or photos), 3 an "info"
		// string, 4 a location, 12 a gift returned from the profile screen, and 16 a local video.
		if(resultCode == Activity.RESULT_OK){
			//拍照
			if(requestCode == 2){
				try{
					// The camera writes to this fixed temp path, so each shot replaces the
					// previous one before it is packed.
					packToSend(Constant.CACHE_DIR + "/temp.jpg");
				}catch (Exception e){
					e.printStackTrace();
				}
			}else if(requestCode == 1){
				try{
					//视频
					if(data.getBooleanExtra("isVideo", false)){
						PhotoItem photoItem = (PhotoItem)data.getSerializableExtra("select_result");
						JSONObject json = new JSONObject();
						// The video's file MD5 is its key. The file is copied into VIDEO_DIR under
						// the MD5 of the icon URL for key+".mp4", and the message is sent as
						// msgType "9".
						String key =FileUtil.getFileMD5(new File(photoItem.getPath()));
						json.put("img",key);
						json.put("h",photoItem.getHeight());
						json.put("w",photoItem.getWidth());
						json.put("byte",photoItem.getSize());
						json.put("t",photoItem.getDuration());
						json.put("video",key+".mp4");
						String cahcheKey = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(key+".mp4"));
						File outfile = new File(Constant.VIDEO_DIR+File.separator+cahcheKey,cahcheKey);
						FileUtils.copyFile(new File(photoItem.getPath()), outfile);
						// the send handler uploads the thumbnail from the image cache under "img": a frame of the video
						BitmapUtil.saveBitmap(ThumbnailUtils.createVideoThumbnail(photoItem.getPath(), MediaStore.Images.Thumbnails.MINI_KIND),
								ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(key)), 80);
						submitToSendQueue(json.toJSONString(), null, "9");
					}else{
						//相册
						ArrayList<PhotoItem> photoItems = (ArrayList<PhotoItem>) data.getSerializableExtra("select_result");
						if(photoItems != null && !photoItems.isEmpty()){
							// Each photo is packed and sent as its own message; because the try
							// surrounds the loop, one failing photo stops the photos after it.
							for(PhotoItem photoItem : photoItems){
								//计算原图KEY，并读取
								String path = photoItem.getPath();
								packToSend(path);
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}else if(requestCode == 3){
				// The returned "info" string is sent unchanged as msgType "3" with no upload flag.
				submitToSendQueue(data.getStringExtra("info"), false, "3");
			}else if (requestCode == 4){
				// The location JSON is built here, but it is sent only from complete() once its
				// snapshot image, stored under image key bean.image, has uploaded.
				LoactionBean bean = (LoactionBean) data.getSerializableExtra("info");
				String iconkey = bean.image;
				JSONObject json = new JSONObject();
				json.put("w", bean.width);
				json.put("icon", bean.icon);
				json.put("location", bean.location);
				json.put("zoom",bean.zoom);
				json.put("describe", bean.name);
				json.put("longitude", bean.longitude);
				json.put("latitude", bean.latitude);
				json.put("img", iconkey);
				json.put("h", bean.height);
				uploadBaiduMaps.put(iconkey, json.toString());
				File file_temp = new File(Constant.BuildIconUrl.getCacheIconPath(iconkey));
				try {
					// The location's JSON waits in uploadBaiduMaps (put there first, so that a quick
					// upload finds it) until complete() reports that the map image key has uploaded. failed() re-issues
					// the upload once for keys still in the map.
					FileUploader.asyncUpload(iconkey, file_temp, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(requestCode == 12){//从资料页返回的赏赐消息
				String msgStr = data.getStringExtra("msg");
				if (StringUtils.isNotEmpty(msgStr)) {
					// The gift message sent from the profile screen arrives as JSON and is
					// appended here without reloading from the database.
					com.galdeza.ichat.bean.Message msg = JSON.parseObject(msgStr, com.galdeza.ichat.bean.Message.class);
					list.add(msg);
					// The list's header row comes first, so the new message is row list.size().
					chatListView.smoothScrollToPosition(list.size());
					adapter.notifyDataSetChanged();
					NewGiftBean gift = (NewGiftBean) data.getExtras().getSerializable("gift");
					showFlowerGift(gift);
				}
			}else if (requestCode == 16) {
				// Sent as msgType "8": the video id is the image key, and the "sight" field is the
				// id plus ".mp4".
				LocalVideo localVideo = (LocalVideo) data.getSerializableExtra("video");
				JSONObject json = new JSONObject();
				json.put("img",localVideo.getId());
				json.put("h",localVideo.getHeight());
				json.put("w",localVideo.getWidth());
				json.put("byte",localVideo.getSize());
				json.put("t",localVideo.getDuration());
				json.put("sight",localVideo.getId()+".mp4");
				submitToSendQueue(json.toJSONString(), null, "8");
			}
		}
	}
	
	private void packToSend(String filePath)throws Exception{
		File file = new File(filePath);
		// The file's MD5 becomes the image key. The original is cached in the image loader's disc
		// cache under that key's icon URL, so a picture sent before is not decoded and rotated
		// again.
		String fileMD5 = FileUtil.getFileMD5(file);
		String orgImage = fileMD5;
		File orgFile = ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(orgImage));
		Bitmap orgBitmap;
		Bitmap bitmap;
		try{
			// If the cached copy is missing or unreadable, the source is decoded, passed through
			// BitmapUtil.getRotationBitmap, and saved to the cache at quality 50.
			if(orgFile != null && orgFile.exists()){
				bitmap = BitmapUtil.getBitmapFronPath(this, orgFile.getPath());
			}else{
				bitmap = BitmapUtil.getBitmapFronPath(this, filePath);
				bitmap = BitmapUtil.getRotationBitmap(filePath, bitmap);
				BitmapUtil.saveBitmap(bitmap, orgFile, 50);
			}
		}catch (Exception e){
			bitmap = BitmapUtil.getBitmapFronPath(this, filePath);
			bitmap = BitmapUtil.getRotationBitmap(filePath, bitmap);
			BitmapUtil.saveBitmap(bitmap, orgFile, 50);
		}
		// orgBitmap is decoded from the cached copy where possible, so the oh/ow sizes describe
		// what was cached.
		if(orgFile != null && orgFile.exists()){
			orgBitmap = BitmapUtil.getBitmapFronPath(this, orgFile.getPath());
		}else{
			orgBitmap = BitmapUtil.getBitmapFronPath(this, filePath);
			orgBitmap = BitmapUtil.getRotationBitmap(filePath, orgBitmap);
			BitmapUtil.saveBitmap(orgBitmap, orgFile, 50);
		}
		ChatMessageItem.MsgItemImage itemImage = new ChatMessageItem.MsgItemImage();
		itemImage.image = orgImage;
		itemImage.oh = orgBitmap.getHeight();
		itemImage.ow = orgBitmap.getWidth();
		// The thumbnail key is the MD5 of the image key. It is read from the cache if present;
		// otherwise BitmapUtil.getThumbnail builds it at quality 50.
		String thumbnailImage = MD5.getMD5(orgImage);
		File thumbnailFile = ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(thumbnailImage));
		Bitmap thumbnail;
		try{
			if(thumbnailFile != null && thumbnailFile.exists()){
				thumbnail = BitmapUtil.getBitmapFronPath(this, thumbnailFile.getPath());
			}else{
				//源文件,缩略图文件名,accuracy
				thumbnail = BitmapUtil.getThumbnail(orgBitmap,
						MD5.getMD5(Constant.BuildIconUrl.getIconUrl(thumbnailImage)), 50);
			}
		}catch (Exception e){
			thumbnail = BitmapUtil.getThumbnail(orgBitmap,
					MD5.getMD5(Constant.BuildIconUrl.getIconUrl(thumbnailImage)), 50);
		}
		itemImage.tw = thumbnail.getWidth();
		itemImage.th = thumbnail.getHeight();
		// When getThumbnail hands back the original bitmap itself, the message points its
		// thumbnail at the original key, since no separate image exists.
		if(thumbnail != orgBitmap){
			itemImage.thumbnail = thumbnailImage;
		}else{
			itemImage.thumbnail = orgImage;
		}
		// Only keys and sizes go into the JSON, so the bitmaps can be recycled after sending to
		// free their memory.
		submitToSendQueue(JSON.toJSONString(itemImage), false, "1");
		if(orgBitmap != null && !thumbnail.isRecycled())
			orgBitmap.recycle();
		if(thumbnail != null && !thumbnail.isRecycled())
			thumbnail.recycle();
	}
	/**
	 * rect 矩形 x event点击的x坐标 点击的y坐标
	 * **/
	private void clickBlankHideGiftSend(Rect rect, int x, int y) {
		// Both rectangles are screen coordinates from getGlobalVisibleRect, which is why callers
		// pass raw event coordinates. The panel closes only when the point is outside both the
		// icon and the panel.
		smallGiftIcon.getGlobalVisibleRect(rect);
		if (!rect.contains(x,  y)) {
			giveGift.getGlobalVisibleRect(rect);
			if (!rect.contains(x, y)) { 
			    hideGiveGiftLayout();
			}
		}
	}
	
	private void hideGiveGiftLayout() {
		// Swaps the gift panel back for the input panel. The voice button returns only when the
		// text field is hidden, meaning voice mode was active before.
		giveGift.setVisibility(View.GONE);
		chatInputPanelView.setVisibility(View.VISIBLE);
		if (!etMessage.isShown()) {
			voiceButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void showGiveGiftLayout() {
		// The gift panel replaces both the input panel and the voice button.
		if (voiceButton.isShown()) {
			voiceButton.setVisibility(View.GONE);
		}
		chatInputPanelView.setVisibility(View.GONE);
		giveGift.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Two modes. Without the voice button, a press outside an open panel collapses it, and the
		// event always continues. With the voice button visible, the code below runs the
		// press-to-talk recording.
		if (voiceButton.getVisibility()!=View.VISIBLE) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				int eventX = (int)event.getRawX();
				int eventY = (int)event.getRawY();
				Rect layoutRect = new Rect();
				if (giveGift.isShown()) {
					clickBlankHideGiftSend(layoutRect, eventX, eventY);
				} else {
					if (chatInputPanelView.isShown()) {
						chatInputPanelView.getGlobalVisibleRect(layoutRect);
						if (!layoutRect.contains(eventX, eventY)) {
							chatInputPanelView.hideAllLayout();
						}
					}
				}
			}
			return super.dispatchTouchEvent(event);
		}//添加对录音按钮监听
		// locations becomes left, top, right and bottom of the voice button in window coordinates,
		// which are then compared with the event's getX and getY.
		int[]locations = new int[4];
		voiceButton.getLocationInWindow(locations);
		locations[2] = locations[0] + voiceButton.getWidth();
		locations[3] = locations[1] + voiceButton.getHeight();
		switch (event.getAction()&MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				/* 第一个点按下去的时候，开始录制 **/
				/** 如果触点在录音区域内 **/
				if(event.getY() >= locations[1] && event.getY() <= locations[3] && event.getX() >= locations[0] && event.getX() <= locations[2]){
					//释放mediaplayer
					GlobalVoicePlayer.getPlayer().reset();
					//开始录音，初始化录音格式
					GlobalMediaPlayer.getPlayer().start(R.raw.startrecord);
					try
					{
						// Stops a recorder still running from an earlier gesture before a new one
						// replaces it; errors from stopping are ignored.
						if(isVoiceRecording && mediaRecorder != null){
							try{
								mediaRecorder.stop();
								mediaRecorder.release();
							}catch (Exception e){

							}
						}
						// Cancels a pending "too short" reset so that it cannot clear the hint for
						// this new recording.
						handler.removeMessages(1);
						layoutVoice.setVisibility(View.VISIBLE);
						tvVoiceHint.setText("上滑手指，取消发送");
						ivVoiceIcon.setImageResource(R.drawable.voice_hint_amin);
						AnimationDrawable ad = (AnimationDrawable) ivVoiceIcon.getDrawable();
						ad.start();
						mediaRecorder = new MediaRecorder();
						voiceFile = new File(Constant.CACHE_DIR + "/" + UUID.randomUUID().toString());
						voiceFile.createNewFile();
						// MediaRecorder has to be configured in this order (source, format,
						// encoder, output file, prepare) before start, or it throws; any failure
						// lands in the catch, which reports the missing microphone permission.
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
						mediaRecorder.prepare();
						startTime = System.currentTimeMillis();
						mediaRecorder.start();
						isVoiceRecording = true;
						// Power-key listening runs only while recording. It is stopped on release,
						// at the 60 s cap and in stopVoiceAndDeleteFile.
						mPowerKeyObserver.startListen();//开始监听
					}
					catch (Exception e)
					{
						isVoiceRecording = false;
						initVoiceLayout();
						/** 权限打开处理 **/
						showToask("录音失败，请确定已开启录音权限");
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				/* 第一个点按下去移动的时候 **/
				if(isVoiceRecording){
					// Milliseconds left of the 60 s limit. For example, 59,600 ms elapsed leaves
					// 400, under 500, so the recording stops and is sent with length "60"; 52,700
					// ms elapsed leaves 7,300, shown as "7".
					int voiceLeftTime = (int)(60 * 1000 - (System.currentTimeMillis() - startTime));
					/** 已经到了六十秒，时间用完 ，则强制将mediaRecorder结束，并保存对应的语音消息 **/
					if(voiceLeftTime < 500){
						// Clearing the flag here means the finger's later UP finds no recording
						// and sends nothing more.
						isVoiceRecording = false;
						mPowerKeyObserver.stopListen();
						endTime = System.currentTimeMillis();
						try
						{
							mediaRecorder.stop();
							mediaRecorder.release();
						}
						catch (Exception e)
						{

						}
						layoutVoice.setVisibility(View.GONE);
						tvVoiceHint.setText("上滑手指，取消发送");
						tvVoiceHint.setBackgroundDrawable(null);
						ChatMessageItem.MsgItemVoice itemVoice = new ChatMessageItem.MsgItemVoice();
						itemVoice.filePath = voiceFile.getName();
						itemVoice.length = String.valueOf(60);
						submitToSendQueue(JSONObject.toJSONString(itemVoice), null, "2");
					}else if(voiceLeftTime < 10 * 1000){
						tvVoiceHint.setText(String.valueOf(voiceLeftTime / 1000));
						tvVoiceHint.setBackgroundDrawable(null);
					}else{
						// Above 10 s remaining, the hint shows whether releasing now sends (finger
						// on the button) or cancels (finger off it, red background).
						if(event.getY() >= locations[1] && event.getY() <= locations[3] && event.getX() >= locations[0] && event.getX() <= locations[2]){
							if(event.getY() >= locations[1] && event.getY() <= locations[3] && event.getX() >= locations[0] && event.getX() <= locations[2]){
								tvVoiceHint.setText("上滑手指，取消发送");
								tvVoiceHint.setBackgroundDrawable(null);
							}
						}else{
							tvVoiceHint.setText("松开手指，取消发送");
							tvVoiceHint.setBackgroundResource(R.drawable.red_bg);
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture discards the recording through stopVoiceAndDeleteFile.
				if(isVoiceRecording){
					stopVoiceAndDeleteFile();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger's events are consumed and never reach the views, so they cannot
				// disturb an ongoing recording.
				return true;
			case MotionEvent.ACTION_UP:
				/* 第一个点松开的时候 **/
				/** 如果结束时正在录音中，即结束并发送 **/
				if(isVoiceRecording){
					endTime = System.currentTimeMillis();
					try{
						// stop() can throw when almost nothing was recorded; the error is ignored
						// so that release and cleanup still run.
						mediaRecorder.stop();
					}catch (Exception e){
					}
					mediaRecorder.release();
					Rect rect = new Rect();
					voiceButton.getGlobalVisibleRect(rect);
					int x = (int)event.getRawX();
					int y = (int)event.getRawY();
					// Releasing over the button sends, and releasing elsewhere discards.
					// Recordings of 1,200 ms or less are discarded as too short, and the length is
					// sent in whole seconds, so 4,900 ms becomes "4".
					if(rect.contains(x, y)){
						if(endTime - startTime > 1200){
							initVoiceLayout();
							// An empty file after a long enough press is treated as missing
							// microphone permission, and the file is deleted.
							if(voiceFile.length() > 0){
								ChatMessageItem.MsgItemVoice itemVoice = new ChatMessageItem.MsgItemVoice();
								itemVoice.filePath = voiceFile.getName();
								itemVoice.length = String.valueOf((endTime - startTime) / 1000);
								submitToSendQueue(JSONObject.toJSONString(itemVoice), null, "2");
							}else{
								showToask("录音失败，请确定已开启录音权限");
								FileUtils.deleteQuietly(voiceFile);
							}
						}else{
							showVoiceTooShort();
							FileUtils.deleteQuietly(voiceFile);
						}
						isVoiceRecording = false;
					}else{
						initVoiceLayout();
						FileUtils.deleteQuietly(voiceFile);
						isVoiceRecording = false;
					}//释放电源键监听
					mPowerKeyObserver.stopListen();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				return true;
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Called from the power-key listener, which is only started once a recorder is running,
	 * and when a recording gesture is cancelled.
	 */
	private void stopVoiceAndDeleteFile() {
		// Stop errors are ignored so that the recorder is still released, the hint reset, the file
		// deleted and power-key listening ended.
		try{
			mediaRecorder.stop();
		}catch (Exception e){
		}
		mediaRecorder.release();
		initVoiceLayout();
		FileUtils.deleteQuietly(voiceFile);
		isVoiceRecording = false;
		mPowerKeyObserver.stopListen();//释放电源键监听
	}
	
	private void initVoiceLayout()
	{
		// Returns the hint overlay to its default text, background and icon and hides it.
		layoutVoice.setVisibility(View.GONE);
		tvVoiceHint.setText("上滑手指，取消发送");
		tvVoiceHint.setBackgroundDrawable(null);
		ivVoiceIcon.setImageResource(R.drawable.voice_hint_amin);
	}
	
	private void showVoiceTooShort()
	{
		tvVoiceHint.setText("说话时间太短");
		tvVoiceHint.setBackgroundDrawable(null);
		ivVoiceIcon.setImageResource(R.drawable.ic_voice_too_short);
		// Code 1 makes the handler call initVoiceLayout one second later; a new press cancels it.
		handler.sendEmptyMessageDelayed(1, 1000);
	}
	
	/**
	 * Created on the main thread, so its messages run there; onDestroy removes all of them.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case WHAT_LISTVIEW_SCROLL_BOTTOM:
					// Selects the last row, which keeps the newest message in view after a list
					// change.
					chatListView.setSelection(chatListView.getCount() - 1);
					break;
				case 1:
					initVoiceLayout();
					break;
				default:
					break;
			}
		}
		
	};
	/**
	 * 获取对应的好友
	 * @return
	 */
	public Object getOthers(){
		// The result can be a Friend or a Group; callers check the type with instanceof, and null
		// means the conversation is gone.
		return FriendDBManager.getManager().queryFriendByUserId(othersId);
	}
	/**
	 * 发送聊天的文字消息
	 */
	@Override
	public void onSendContent(String content)
	{
		// Plain text is msgType "0" and is sent without the upload flag.
		submitToSendQueue(content,null, "0");
	}
	
	private void setMyGoldAndSilverCoin(String gold, String silver) {
		mGoldCoin.setText(gold + "聚币");
		mSilverCoin.setText(silver + "银币");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.chat_small_gift:
		{
			// Each time the gift panel opens, the balances are requested again so that the checks
			// in newGiftIdBack use current amounts.
			if (giveGift.isShown()) {
				hideGiveGiftLayout();
			} else {
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, FriendChatActivity.this);
				showGiveGiftLayout();
			}
		}
			break;
		case R.id.tool_gift:
		{
			if (giveGift.isShown()) {
				hideGiveGiftLayout();
			} else {
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, FriendChatActivity.this);
				showGiveGiftLayout();
			}
		}
			break;
		case R.id.tv_recharge:
			intent = new Intent(this, NewWalletActivity.class);
			startActivity(intent);
			break;
		// Opens the profile, or the user's own profile when the id is their own, with request code
		// 12, so a gift sent from there returns to onActivityResult.
		case R.id.TOP_RIGHT_BUTTON:
			Object others = getOthers();
			boolean isGroup = others instanceof Group;
			if (others instanceof  Friend) {
				Intent intent = new Intent(this, UserDetailActivity.class);
				if (((Friend)others).keyId.equals(UserDBManager.getManager().getCurrentUser().keyId)) {

					intent.setClass(this, MyProfileActivity.class);
				}
				intent.putExtra("friendId", ((Friend)others).getId());
				intent.putExtra("isFromChat", true);
				startActivityForResult(intent, 12);
			}
			break;
		}
	}
	
	
	public void submitToSendQueue(String context, Boolean isNeedUpload, String msgType)
	{
		com.galdeza.ichat.bean.Message message = new com.galdeza.ichat.bean.Message();
		// The uppercase UUID is the id used for the database row, for the send-listener
		// registration and for the matching in onSentSucceedbyr.
		message.keyId = StringUtils.getUUID().toUpperCase();
		message.content = context;
		message.userId = othersId;
		message.msgType =msgType;
		message.type = messageType;
		message.setIsSend(true);
		message.createTime = String.valueOf(System.currentTimeMillis());
		// Status "-1" marks the message as pending until onSentSucceedbyr sets it to "1"; a failed
		// ordinary send leaves it at "-1".
		message.status = "-1";
		findViewById(R.id.layout_chat_face).setVisibility(View.GONE);
		findViewById(R.id.panelAioTool).setVisibility(View.GONE);
		// Saved and shown before sending, so the message appears at once even while the connection
		// is slow.
		MessageDBManager.getManager().saveMessage(message);
		list.add(message);
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessageDelayed(WHAT_LISTVIEW_SCROLL_BOTTOM, 50);
		// The listener is registered before sendMessage so that even a quick reply for this id is
		// delivered here.
		CIMConnectorManager.registerMessageSendListener(this, this, message.keyId);
		MsgBody msgBody = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message);
		// A null or false flag leaves "isNeedUpload" out of the body.
		if(isNeedUpload != null && isNeedUpload){
			msgBody.put("isNeedUpload", true);
		}
		CIMMessageSendHandler.getInstance(this).sendMessage(msgBody);
		// After an empty history has left currentPage at 0, the first message resets it to 1 so
		// that later paging starts from the newest page.
		if(list.size() == 1 && currentPage == 0)currentPage = 1;
		// The text field is cleared after every message type, not only after text.
		etMessage.setText("");
		etMessage.requestFocus();
		etMessage.setSelection(0);
	}
	
	
	@Override
	public void onDestroy(){
		GlobalVoicePlayer.getPlayer().stop();
		// Removes pending scrolls, voice resets and delayed reloads so that none of them runs
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	
	/**
	 * 聊天界面请求成功回调
	 * 
	 * @data 回调数据
	 * @list 集合
	 * @page 分页中含总页数和当前页属性
	 * @s 回调编码
	 * @u 请求网络地址
	 */
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String s, String u){
		hideProgressDialog();
		// Responses are routed by request URL. The avatar-save branch reads the new icon back from
		// apiParams, which complete() filled for that request.
		if(URLConstant.USER_SAVE_INFO.equals(u)){
			if("200".equals(s)){
				showToask("头像上传成功");
				self.setIcon((String) apiParams.get("icon"));
				UserDBManager.getManager().modifyProfile(self);
				GaldezaApplication.getInstance().setCurrentUser(self);
				adapter.notifyDataSetChanged();
			}
		} else if (URLConstant.WALLET_WALLET.equals(u)) {
			if ("200".equals(s)) {
				// If jcoin or jscoin cannot be parsed, the previous balances stay in effect, but
				// the labels still show whatever strings the server sent.
				JSONObject json = JSONObject.parseObject((String) data);
				if (StringUtils.isNotEmpty(json)) {
					try {
						mGold = Float.parseFloat(json.getString("jcoin"));
						mSilver = Float.parseFloat(json.getString("jscoin"));
					} catch (Exception e) {
						
					}
					String gold = StringUtils.NumFormat(json.getString("jcoin"));
					String silver = StringUtils.NumFormat(json.getString("jscoin"));
					setMyGoldAndSilverCoin(gold, silver);
				}
			}
		}
	}
	
	/**
	 * 聊天界面请求失败该方法会被调用
	 * 
	 * @e 异常信息
	 * @u 请求网络地址
	 */
	@Override
	public void onFailed(Exception e, String u){
		hideProgressDialog();
	}

	/**
	 * 提交的请求参数
	 */
	@Override
	public Map<String, Object> getRequestParams(){
		// The requester reads this shared map at execution time, which is why each caller clears
		// and refills it just before execute.
		return apiParams;
	}
	

	@Override
	public void onRequest(String u)
	{
	}

	@Override
	public void complete(final String key, File file) {
		// A key found in uploadBaiduMaps is a location snapshot, and its waiting JSON is sent on
		// the UI thread as msgType "4". Any other key counts toward the avatar upload, whose save
		// request is sent only once, guarded by isSubmitToServer.
		if(uploadBaiduMaps.containsKey(key)){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					submitToSendQueue(uploadBaiduMaps.get(key), null, "4");
				}
			});
		}else{
			if(!isSubmitToServer){
				isSubmitToServer = true;
				apiParams.clear();
				apiParams.put("userId", self.getKeyId());
				apiParams.put("bigPic", self.getIcon());
				apiParams.put("icon", thumbIconKey);
				requester.execute(new TypeReference<String>(){}.getType(), null, URLConstant.USER_SAVE_INFO, this);
			}
			// The counter returns to 0 once it reaches uploadFileCount.
			uploadFileCountTmp++;
			if(uploadFileCountTmp == uploadFileCount){
				uploadFileCountTmp = 0;
			}
		}
	}
	
	@Override
	public void failed(Exception e, String key){
		super.failed(e, key);
		// A location upload is retried once per key: Set.add returns false the second time, so a
		// key that fails again is not retried.
		if(uploadBaiduMaps.containsKey(key) && retriedBaiduMaps.add(key)){
			File file_temp = new File(Constant.BuildIconUrl.getCacheIconPath(key));
			try {
				FileUploader.asyncUpload(key, file_temp, this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onMessageReceived(MsgBody message){
		com.galdeza.ichat.bean.Message messageNew =  MessageUtil.transform(message);
		if(messageNew.type != null){
			// Only type "0" messages from this conversation are appended. Each is marked "1" in
			// the database and checked for a gift, and the page counter is reset if the list was
			// empty.
			if("0".equals(messageNew.type) && messageNew.userId.equals(othersId)){
				list.add(MessageUtil.transform(message));
				adapter.notifyDataSetChanged();
				chatListView.setSelection(chatListView.getCount() - 1);
				MessageDBManager.getManager().updateStatus(messageNew.keyId, "1");
				checkIsGiftMessage(messageNew);
				if(list.size() == 1 && currentPage == 0)currentPage = 1;
			}else if(messageNew.getType().equals("5")){
				loadChatRecord();
			}
		}
	}

	@Override
	public void onSentSucceedbyr(MsgBody msgBody) {
		hideProgressDialog();
		if (StringUtils.isEmpty(msgBody.getMsgid())) return;
		String messagekeyid = msgBody.getMsgid();
		// Gift replies take their own path. Code "200" refreshes the balances, shows the dialog
		// for mBuygift and reloads page 1, which brings in the gift row that sendGift saved but
		// never added to the list. Any other code shows the error and deletes that row.
		if (mGiftMsgs.containsKey(msgBody.getMsgid())) {//是赠送礼物
			if ("200".equals(msgBody.getCode())) {
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
				requester.execute(URLConstant.WALLET_WALLET, FriendChatActivity.this);
				showFlowerGift(mBuygift);
				currentPage = 1;
				loadChatRecord();
			} else {
				ReturnCodeUtil.showToast(msgBody);
				MessageDBManager.getManager().deleteById(messagekeyid);
			}
			mGiftMsgs.remove(msgBody.getMsgid());
		} else {//内容
			com.galdeza.ichat.bean.Message msg = MessageDBManager.getManager().queryMessageById(messagekeyid);
			if(msg.userId.equals(othersId)){	
					// The search runs from the end because a message that was just sent sits near
					// the end; only the first match is marked "1".
					for (int index = list.size() -1; index >= 0; index--){
						com.galdeza.ichat.bean.Message msg1 = list.get(index);
						if(msg1.getKeyId().equals(msgBody.getMsgid())){
							msg1.setStatus("1");
							adapter.notifyDataSetChanged();
							return;
						}
					}
			}

		}
		
	}

	@Override
	public void onSentFailedbyr(Exception exception,
			MsgBody msgBody) {
		hideProgressDialog();
		if (StringUtils.isEmpty(msgBody.getMsgid())) return;
		// Only gift failures are handled here: the pending gift row is removed and the newest page
		// reloaded.
		if (mGiftMsgs.containsKey(msgBody.getMsgid())) {
			showToask("赠送失败，请重试");
			mGiftMsgs.remove(msgBody.getMsgid());
			MessageDBManager.getManager().deleteById(msgBody.getMsgid());
			currentPage = 1;
			loadChatRecord();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(FriendChatEvent event) {
		if (othersId != null) {
			if (event.getFriendId().equals(othersId) && event.isFriendMessageChanged()) {
				// The reload waits 500 ms and returns to page 1; onDestroy removes the runnable if
				// the activity is destroyed first.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						currentPage = 1;
						loadChatRecord();
					}
				}, 500);
				
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(NullPwdEvent event) {
		// When told the password is empty, sends the user to login and closes the chat.
		if (event.isPwdNull()) {
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("nullPwd", true);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * The gift chosen in newGiftIdBack. pwdback sends it, and a successful gift reply shows its
	 * dialog.
	 */
	private NewGiftBean mBuygift;
	@Override
	public void newGiftIdBack(NewGiftBean gift) {
		boolean noZuibi = false;
		// Type "1" is paid from gold and any other type from silver. For example, a price of "5.5"
		// against a gold balance of 5 is refused with a toast.
		if (gift.getType().equals("1")) {//聚币礼物
			if (Float.parseFloat(gift.getPrice()) > mGold) {
				noZuibi = true ;
				showToask("您的聚币余额不足");
				return;
			}
		} else {//银币礼物
			if (Float.parseFloat(gift.getPrice()) > mSilver) {
				noZuibi = true;
				showToask("可用银币余额不足");
				return;
			}
		}
		if(!noZuibi){
			self=UserDBManager.getManager().getCurrentUser();
			mBuygift = gift;
			int payEnable = 2;
			// A missing or non-numeric setting keeps the default of 2, which asks the user to set
			// a pay password. Mode 0 sends without a password, 1 asks for one, and any other value
			// does nothing.
			try {
				payEnable = Integer.parseInt(self.getPayPwdEnable());
			} catch (Exception e) {
			}
			switch(payEnable){
			case 0://免密
				sendGift(mBuygift.getKeyId(), null);
				break;
			case 1://输入密码
				if (mChatPwd == null) {
					mChatPwd = new ChatPwdDialog(this);
					mChatPwd.setWayBack(this);
				}
				// The dialog is refilled and its old input cleared each time, because the same
				// instance is reused for later gifts.
				mChatPwd.setWay(gift.getType(), gift.getPrice());
				mChatPwd.clearPwd();
				mChatPwd.show();
				break;
			case 2://立刻设置
				showPaypwdNotSetDialog();
				break;
		}
		}
	}
	/**
	 * 填写支付密码回调
	 */
	@Override
	public void pwdback(String pwd) {
		// Sends the gift last chosen in newGiftIdBack with the password the user entered.
		sendGift(mBuygift.getKeyId(), pwd);
	}
	
	private void sendGift(String keyid, String payword){
		apiParams.clear();
		MsgBody msg = new MsgBody();
		if (payword!=null) {
			// Only the MD5 of the password is put into the request data.
			apiParams.put("payPassword", MD5Util.getMD5(payword));
		}
		apiParams.put("giftId", keyid);
		msg.setSen(GaldezaApplication.getInstance().getCurrentUser().keyId);
		msg.setRec(othersId);
		// apiParams itself becomes the message data, so the map is filled before it is attached.
		msg.setData(apiParams);
		msg.setKey(CIMConstant.RequestKey.SEND_NEWGIFT);
		msg.setType("0");
		msg.setConTy(CIMConstant.MsgContentType.NEW_GIFT);
		msg.setMsgid(StringUtils.getUUID());
		
		// The local row is saved as pending "-1" and tracked in mGiftMsgs but not added to list;
		// it appears when the success reply reloads the history.
		BaseMessage message = getMessage(msg, "-1");
		//存入聊天记录
		mGiftMsgs.put(message.getKeyId(), (com.galdeza.ichat.bean.Message) message);
		MessageDBManager.getManager().saveMessage((com.galdeza.ichat.bean.Message) message);
		handler.sendEmptyMessageDelayed(WHAT_LISTVIEW_SCROLL_BOTTOM, 50);
		MessageTempDBManager.getManager().saveMessage(new MessageTemp(msg));
		// The listener is registered before the send so that the reply reaches onSentSucceedbyr or
		// onSentFailedbyr, both of which hide the progress dialog.
		CIMConnectorManager.registerMessageSendListener(this, this, msg.getMsgid());
		CIMMessageSendHandler.getInstance(this).sendMessage(msg);
		showProgressDialog("赠送中，请稍等...");
	}
	
	
	private BaseMessage getMessage(MsgBody msg, String status){
		HashMap<String, String> map = new HashMap<String, String>();
		// The content is a JSON map of the gift id, a display line such as "送TA价值" + price + type
		// name, the icon and the name; if the gift is not stored locally, the map stays empty.
		NewGiftBean gift = NewGiftDBManager.getManager().querybyId((String)msg.getData().get("giftId"));
		if (gift != null) {
			map.put("giftId", gift.getKeyId());
			String typeName = gift.getType().equals("1")?"聚币礼物":"银币礼物";
			String price = gift.getPrice();
			price = StringUtils.max2bit(price);
			map.put("content", "送TA价值"+price+typeName);
			map.put("giftIcon", gift.getIcon());
			map.put("giftName", gift.getName());
		}
		BaseMessage message = new com.galdeza.ichat.bean.Message();
		message.setKeyId(msg.getMsgid());
		message.setContent(JSON.toJSONString(map));
		message.setUserId(othersId);
		message.setIsSend(true);
		// Uses the body's date when it has one and otherwise the current time in millis, matching
		// submitToSendQueue.
		if (msg!=null && StringUtils.isNotEmpty(msg.getDate())) {
			message.setCreateTime(msg.getDate());
		} else {
			message.setCreateTime(String.valueOf(System.currentTimeMillis()));
		}
		message.setType("0");
		message.setMsgType("10");
		message.setStatus(status);
		return message;
	}
	//提示没有设置支付密码
		private void showPaypwdNotSetDialog(){
			// The dialog cannot be cancelled, so the user has to choose. The right button opens
			// the pay-password screen and closes this chat, and the left one only dismisses the
			// dialog.
			final CustomDialog customDialog=new CustomDialog(this);
			customDialog.setTitle("提示");
			customDialog.setMessage(getString(R.string.dialog_tip_not_set_payword));
			customDialog.setOperationListener(new CustomDialog.OnOperationListener() {
				@Override
				public void onLeftClick() {
					customDialog.dismiss();
				}
				
				@Override
				public void onRightClick() {
					customDialog.dismiss();
					Intent intent=new Intent();
					intent.setClass(FriendChatActivity.this, SetPayWordActivity.class);
					startActivity(intent);
					finish();
				}
			});
			customDialog.setCancelable(false);
			customDialog.show();
		}

}
