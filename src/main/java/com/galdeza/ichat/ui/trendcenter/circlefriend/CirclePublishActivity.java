/*
 * Builds and publishes a circle post, either a recorded video or a set of pictures with text or a
 * voice clip, and uploads its files before or after the publish request. The static Bimp.drr path
 * list holds the chosen pictures, and initData turns it plus the optional voiceItem into the grid
 * rows after each change. On the picture path, onClick gives each picture a fresh key, starts
 * thumbnail uploads and counts them in complete. The last success sends the publish request and
 * posts handler message 0, which uploads the "_800" full-size copies. The video path sends the
 * request at once with a JSON description of the clip.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.PublishGridAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.EmoticoPanelView;
import com.galdeza.ichat.component.ScrollGridView;
import com.galdeza.ichat.component.SquareLayout;
import com.galdeza.ichat.db.LocalVideoDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.video.SurfaceVideoView;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.LogUtils;
import com.galdeza.ichat.util.RecordUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 发布微友圈
 */
public class CirclePublishActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser,FileUploader.OnUploadCallBack,CustomDialog.OnOperationListener, EmoticoPanelView.OnEmoticoSelectedListener, MediaPlayer.OnPreparedListener,SurfaceVideoView.OnPlayStateListener{

	/**
	 * Request code for the camera intent; the audience picker uses the literal code 88.
	 */
	private final static int TAKE_PICTURE = 0;

	/**
	 * Set by photo() before the camera starts and read back in onActivityResult, because the
	 * camera result intent does not carry the output path.
	 */
	private static String IMAGE_FILE_LOCATION;// 拍出的图片的地址

	private static final String PATH = Constant.CACHE_DIR + "/";

	/**
	 * Both limits are in seconds and are compared with mRecord_Time, which the timer thread
	 * advances in 0.2 s steps.
	 */
	private static final int MIN_TIME = 2; // 最小录音时间

	private static final int MAX_TIME = 15; // 最大录音时间

	/**
	 * mRecord_State moves RECORD_NO to RECORD_ING on press, then to RECORD_ED on release or
	 * time-out, and back to RECORD_NO only when a too-short clip is thrown away.
	 */
	private static final int RECORD_NO = 0;// 不在录音

	private static final int RECORD_ING = 1;// 正在录音

	private static final int RECORD_ED = 2;// 完成录音

	private int mRecord_State = 0;// 录音状态

	/**
	 * Written by the timer thread and read on the main thread for the length check and the voice
	 * JSON.
	 */
	private float mRecord_Time;// 录音时长

	private RecordUtil mRecordUtil;// 录音工具类

	private String mRecordName;// 录音文件名

	private String mRecordPath;// 录音文件路径

	private CustomDialog mDia;

	private RelativeLayout wsLayout;//可见层layout

	private TextView writeSomeTv;//写一写

	private TextView videoWriteTv;//发表话题

	private SquareLayout squareLayout;//视频正方形layout 

	private TextView saySomeTv;//说一说

	private TextView hotVideoTv;//视频写一写

	private ImageView videoPlayImg;//视频播放图标icon

	private TextView tagNamesTv;//可见层名字

	private EditText publishContent;

	private Button rightBtn;

	/**
	 * Supplies the userId and coordinates that getRequestParams adds to every request.
	 */
	private User self = UserDBManager.getManager().getCurrentUser();

	private ScrollGridView gridView;

	private PublishGridAdapter adapter;

	/**
	 * The adapter's backing list; initData clears and refills it in the same instance, so the
	 * adapter reference never goes stale.
	 */
	private List<PublishItem> pubItemList = new ArrayList<PublishItem>();

	private ImageView recordImge;

	private CustomDialog deleteVoiceDia; 

	private Button recordBtn;

	private RelativeLayout whocansee_layout;

	/**
	 * Non-null only while a non-empty recording is attached; initData appends it after the
	 * pictures.
	 */
	private PublishItem voiceItem;	// 录音item

	private HttpAPIRequester requester;

	/**
	 * Tag group returned by the audience picker; it stays null for the audience types that take no
	 * tag.
	 */
	private CircleTags recive;

	/**
	 * Publishing waits until uploadFileCountTmp reaches uploadFileCount, which is the picture
	 * count plus one if a voice clip is uploaded.
	 */
	private int uploadFileCount = 0;//上传文件个数

	private int uploadFileCountTmp = 0;//上传文件临时个数

	private int uploadFailedCountTmp = 0;//上传文件失败临时个数

	private String videoPath;

	private boolean isVieo;

	private LocalVideo localVideo;

	private SurfaceVideoView videoView;

	private ImageView imgEmoticon;

	private String videoThumbnail;

	/**
	 * Paths of the "_800" full-size copies, in the same order as Bimp.drr and imageMore, so index
	 * i of each refers to the same picture.
	 */
	private List<String> bigImgList;

	/**
	 * Audience type from the picker: 0 everyone, 1 all friends, 2 one tag, 3 everyone except a
	 * tag, 4 only me.
	 */
	private int authType = 0;

	/**
	 * Sent as "syncFlag" with video posts; every audience other than type 0 forces it to 0.
	 */
	private int syncFlag = 1; // 热点视频 默认同步

	/**
	 * Pixel edge of an inline emoticon, set in initView.
	 */
	private int FACE_SIZE; 

	/**
	 * Upload keys for the pictures, split from the comma-joined "images" parameter.
	 */
	private String[] imageMore;

	private View mLinemoticon;

	EmoticoPanelView emoticoPanelView;
	
	private MediaPlayer mMediaPlayer;
	
	InputMethodManager inputMethodManager;

	/**
	 * Runs the automatic stop on the main thread when the timer thread reaches MAX_TIME, because
	 * the recorder and views are touched here.
	 */
	Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// If the finger was lifted first, StopRecord already set RECORD_ED, so a late
				// message does nothing.
				if (mRecord_State == RECORD_ING) {
					mRecord_State = RECORD_ED;
					try {
						mRecordUtil.stop();
						File voiceFile = new File(mRecordPath);
						if(voiceFile.length()>0){
							showToask("录音停止!");
							voiceItem = new PublishItem();
							voiceItem.setVoiceLength(mRecord_Time);
							voiceItem.setVoice(true);
							voiceItem.setVoicePath(mRecordPath);
							voiceItem.setVoiceName(mRecordName);
							initData();
						}else{
							showToask("录音文件为空,请重新录音或检查是否开启录音权限!");
						}

						recordBtn.setText("重新录音");
						recordImge.setVisibility(View.INVISIBLE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	/**
	 * Message 0 comes from complete after the publish request is sent, and it uploads each
	 * full-size copy under its picture key plus "_800".
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Copies whose file is empty or missing (length 0) are skipped rather than
				// uploaded.
				for (int i = 0; i < imageMore.length; i++) {
					File file = new File(bigImgList.get(i));
					if(file.length()>0){
						FileUploader.asyncUpload(imageMore[i] + "_800", file, new FileUploader.OnUploadCallBack() {
							@Override
							public void failed(Exception e, String key) {

							}
							@Override
							public void complete(String key, File file) {
								LogUtils.i("大图上传成功");
							}
						});
					}
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * @see com.galdeza.ichat.ui.base.CommonBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_publish);
		initView();
	}

	/**
	 * Binds views and listeners, builds the two dialogs, and reads the video extras that pick
	 * between the video layout and the picture layout in onResume.
	 */
	private void initView() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("微友圈");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		writeSomeTv = (TextView) findViewById(R.id.write_someTv);
		writeSomeTv.setOnClickListener(this);
		saySomeTv = (TextView) findViewById(R.id.say_someTv);
		saySomeTv.setOnClickListener(this);
		saySomeTv.setSelected(true);
		publishContent = (EditText) findViewById(R.id.publish_content);
		whocansee_layout = (RelativeLayout) findViewById(R.id.whocansee_layout);
		recordBtn = (Button) findViewById(R.id.publish_presstalk_btn);
		recordImge = (ImageView) findViewById(R.id.record_voice_img);
		tagNamesTv = (TextView) findViewById(R.id.canseetag_name);
		imgEmoticon = (ImageView) findViewById(R.id.img_emoticon);
		mLinemoticon = findViewById(R.id.lin_emoticon);
		imgEmoticon.setOnClickListener(this);
		tagNamesTv.setText("都可见");
		videoPlayImg = (ImageView) findViewById(R.id.imgbtn_circlevideoplay);
		
		
		hotVideoTv = (TextView) findViewById(R.id.tv_hotVideo);
		hotVideoTv.setOnClickListener(this);
		hotVideoTv.setSelected(true);

		wsLayout = (RelativeLayout) findViewById(R.id.rl_wsLayout);
		videoWriteTv = (TextView) findViewById(R.id.tv_videowrite);
		videoView = (SurfaceVideoView) findViewById(R.id.record_preview);
		squareLayout = (SquareLayout) findViewById(R.id.sqlayout_video);
		whocansee_layout.setOnClickListener(this);
		gridView = (ScrollGridView) findViewById(R.id.noScrollgridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mDia = new CustomDialog(this);
		mDia.setOperationListener(new RegistOnOperationListener());
		mDia.setTitle("选择头像");
		mDia.setMessage("拍照或者从相册选择?");
		mDia.setButtonsText("相册", "拍照");
		deleteVoiceDia = new CustomDialog(this);
		deleteVoiceDia.setOperationListener(this);
		deleteVoiceDia.setTitle("删除语音");
		deleteVoiceDia.setMessage("是否删除语音!");
		deleteVoiceDia.setButtonsText("确定", "取消");
		adapter = new PublishGridAdapter(this, pubItemList);
		gridView.setAdapter(adapter);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 20 dp rounded to pixels; at density 3.0 that is (int)(0.5 + 60) = 60.
		FACE_SIZE = (int) (0.5F + getResources().getDisplayMetrics().density * 20);
		emoticoPanelView = (EmoticoPanelView) findViewById(R.id.emoticoPanelView);
		emoticoPanelView.setOnEmoticoSelectedListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The add tile opens the album/camera dialog, a voice tile does nothing on tap, and a
			// picture tile opens PhotoEditActivity with its grid index, which matches its Bimp.drr
			// index because pictures come first.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断是否是拍照按钮
				if (pubItemList.get(position).isAddPhoto()) {
					mDia.show();
				} else if (pubItemList.get(position).isVoice()) {

				} else {
					Intent intent = new Intent(CirclePublishActivity.this, PhotoEditActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		// Only the voice tile takes a long press, so the delete dialog can remove only the
		// recording; returning false lets other tiles keep their normal handling.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (pubItemList.get(position).isVoice()) {
					deleteVoiceDia.show();
					return true;
				} else {
					return false;
				}
			}
		});
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setText("发布");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		// Press-and-hold recording: pressing starts a new clip and releasing ends it through
		// StopRecord.
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The button text doubles as state, so a second press removes the previous
					// clip's file before a new one is made.
					if (recordBtn.getText().equals("重新录音")) {
						FileUtil.delete(new File(mRecordPath));
					}
					if(mMediaPlayer!=null){
						mMediaPlayer.stop();
					}
					recordBtn.setText("松开停止");
					recordImge.setVisibility(View.VISIBLE);
					if (mRecord_State != RECORD_ING) {
						StartRecord();
					}
					break;
				case MotionEvent.ACTION_UP:
					recordBtn.setText("按住说话");
					recordImge.setVisibility(View.INVISIBLE);
					StopRecord();
					break;

				default:
					break;
				}
				// Returning false leaves the button's own touch handling in place.
				return false;
			}
		});
		requester = HttpAPIRequester.getInstance();
		// When the keyboard opens, the emoticon panel is hidden so the two never show together.
		publishContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean showing = inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				if (showing) {
					emoticoPanelView.setVisibility(View.GONE);
					publishContent.requestFocus();
				}
				return false;
			}
		});
		// For video posts the local clip record is looked up by the MD5 of the file, so the same
		// file always maps to the same stored width, height and id.
		isVieo = getIntent().getBooleanExtra("isVideo", false);
		if (isVieo) {
			videoPath = getIntent().getStringExtra("path");
			videoThumbnail =  getIntent().getStringExtra("videoThumbnails");
			localVideo = LocalVideoDBManager.getManager().queryById(FileUtil.getFileMD5(new File(videoPath)));
		}
	}

	/**
	 * 开始录音
	 */
	private void StartRecord() {
		// Records only when the package manager reports RECORD_AUDIO as granted; otherwise the
		// state stays unchanged and a toast is shown.
		String permName = Manifest.permission.RECORD_AUDIO;
		String pkgName = getPackageName();
		checkCallingOrSelfPermission(permName);
		int reslut = getPackageManager().checkPermission(permName, pkgName);
		// 检测是否有录音权限
		if (reslut == PackageManager.PERMISSION_GRANTED) {

			mRecord_State = RECORD_ING;
			mRecordName = UUID.randomUUID().toString();
			// Each clip gets a random UUID name in the cache directory, and the same name becomes
			// the voice upload key.
			mRecordPath = PATH + mRecordName;
			mRecordUtil = new RecordUtil(mRecordPath);
			try {
				mRecordUtil.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Timer loop that runs while the state is RECORD_ING; 15 s takes about 75 ticks of 200
			// ms.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mRecord_Time = 0;
					while (mRecord_State == RECORD_ING) {
						// Once MAX_TIME is reached, message 0 is posted to mRecordHandler, which
						// stops the recorder and sets RECORD_ED, and that ends the loop.
						if (mRecord_Time >= MAX_TIME) {
							mRecordHandler.sendEmptyMessage(0);
						} else {
							try {
								Thread.sleep(200);
								mRecord_Time += 0.2;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		} else {
			showToask("未打开录音权限");
		}
	}

	/**
	 * 结束录音
	 */
	private void StopRecord() {
		// Ends a recording on release; unlike the time-out path, it also rejects clips at or under
		// MIN_TIME.
		if (mRecord_State == RECORD_ING) {
			mRecord_State = RECORD_ED;
			try {
				mRecordUtil.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A release at 1.8 s or 2.0 s deletes the file and returns to RECORD_NO, while 2.2 s
			// keeps the clip.
			if (mRecord_Time <= MIN_TIME) {
				showToask("录音时间过短!");
				mRecord_State = RECORD_NO;
				mRecord_Time = 0;
				FileUtil.delete(new File(mRecordPath));
			} else {
				File voiceFile = new File(mRecordPath);
				if (voiceFile.length() > 0) {
					voiceItem = new PublishItem();
					voiceItem.setVoiceLength(mRecord_Time);
					voiceItem.setVoice(true);
					voiceItem.setVoicePath(mRecordPath);
					voiceItem.setVoiceName(mRecordName);
					initData();
				} else {
					showToask("录音文件为空,请重新录音或检查是否开启录音权限!");
					voiceItem = null;
				}
				recordBtn.setText("重新录音");
			}
		}
	}

	/**
	 * Rebuilds the grid as pictures, then the voice clip, then the add tile, so the voice tile
	 * always sits after the last picture.
	 */
	private void initData() {
		pubItemList.clear();
		for (int i = 0; i < Bimp.drr.size(); i++) {
			PublishItem item = new PublishItem();
			item.setPicDrr(Bimp.drr.get(i));
			item.setAddPhoto(false);
			item.setVoice(false);
			pubItemList.add(item);
		}
		PublishItem pItem = new PublishItem();
		pItem.setAddPhoto(true);
		pItem.setVoice(false);
		if (voiceItem != null){
			pubItemList.add(voiceItem);
		}
		// The add tile appears only while fewer than 9 rows exist: 8 pictures alone give 9 rows,
		// but 8 pictures plus a voice clip give 9 rows with no add tile.
		if (pubItemList.size() < 9) {
			pubItemList.add(pItem);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置热点视频为同步
	 */
	private void setClickableTv(){
		// Restores the hot-video option when the audience is everyone, marking it selected and
		// syncFlag 1.
		syncFlag = 1;
		Drawable  myImage = getResources().getDrawable(R.drawable.video_btn_selector);//获取drawable
		// setCompoundDrawables draws using the drawable's bounds, so without this the icon would
		// have zero size.
		myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());//设置位置,这个是必须设置的
		hotVideoTv.setCompoundDrawables(myImage, null, null, null);//设置图片
		hotVideoTv.setTextColor(getResources().getColor(R.color.light_orange));
		hotVideoTv.setClickable(true);
		hotVideoTv.setSelected(true);
	}

	/**
	 * 设置热点视频为不同步 
	 */
	private void setDisClickableTv(){
		// Used for every restricted audience; the view becomes non-clickable, so the onClick
		// toggle cannot turn syncFlag back to 1.
		syncFlag = 0;
		Drawable  myImage = getResources().getDrawable(R.drawable.circle_video_dispush);//获取drawable
		myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());//设置位置,这个是必须设置的
		hotVideoTv.setCompoundDrawables(myImage, null, null, null);//设置图片
		hotVideoTv.setTextColor(getResources().getColor(R.color.base_color_text_gray));
		hotVideoTv.setClickable(false);
	}

	/**
	 * Starts the camera with a timestamped output file; with no mounted external storage only a
	 * toast is shown.
	 */
	public void photo() {
		IMAGE_FILE_LOCATION = Constant.CACHE_DIR + "/" + System.currentTimeMillis() + ".jpg";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToask("请先插入内存卡！");
		} else {
			File file = new File(IMAGE_FILE_LOCATION);
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The path is added to Bimp.drr only on RESULT_OK and while under 9 pictures; onResume
			// then rebuilds the grid from the list.
			String path = IMAGE_FILE_LOCATION;
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		// The picker result sets authType and recive and mirrors authType into cacheMap for the
		// next time the picker opens.
		case 88: // 选择可见层返回
			if (data != null) {
				recive = (CircleTags) data.getSerializableExtra("tag");
				authType= data.getIntExtra("authType", 0);
				GaldezaApplication.cacheMap.put("whocansee", authType);
				if(recive != null){
					// A tag audience (2 or 3) shows the tag name, and type 3 adds a prefix that
					// marks the tag as excluded.
					if(authType == 2){
						tagNamesTv.setText(recive.getTag());
						setDisClickableTv();
					}else if(authType == 3){
						setDisClickableTv();
						tagNamesTv.setText("除去 "+recive.getTag());
					}
				}else{
					// Without a tag only types 0, 1 and 4 change the label; type 0 is the only one
					// that re-enables hot-video sync.
					if(authType == 0){
						setClickableTv();
						tagNamesTv.setText("都可见");
					}else if(authType == 1){
						setDisClickableTv();
						tagNamesTv.setText("全部好友可见");
					}else if(authType == 4){
						setDisClickableTv();
						tagNamesTv.setText("仅自己可见");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			GlobalVoicePlayer.getPlayer().stop();
			finish();
			break;
		case R.id.whocansee_layout:
			// The current audience and tag go into cacheMap so the picker can show the present
			// choice.
			Intent intent = new Intent(CirclePublishActivity.this,WhoCanSeeActivity.class);
			startActivityForResult(intent, 88);
			GaldezaApplication.cacheMap.put("whocansee", authType);
			if(recive!=null)
				GaldezaApplication.cacheMap.put("tag", recive);
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// The button stays disabled until a failure path re-enables it or a success finishes
			// the activity.
			showProgressDialog("正在发布中...");
			rightBtn.setClickable(false);
			apiParams.put("authType", authType);
			if (recive != null) {
				apiParams.put("tags", recive.getIds());
			}
			if (isVieo) {	// 视频发布
				// "byte" stays 0 when the video file is missing or empty.
				long fL = 0;
				File f = new File(videoPath);
				if (f.exists() && f.length() > 0) {
					fL = f.length();
				}
				// Without a thumbnail extra the local video id is used as the thumbnail key.
				String videoThumbailStr ="";
				if(videoThumbnail!=null){
					videoThumbailStr =  videoThumbnail;
				}else{
					videoThumbailStr = localVideo.getId();
				}
				// Example: a 480x480 clip of 12.3 s gives w 480, h 480, sight "<id>.mp4" and t 12,
				// because the millisecond duration is integer-divided by 1000.
				JSONObject obj = new JSONObject();
				obj.put("w", localVideo.getWidth());
				obj.put("h", localVideo.getHeight());
				obj.put("img", videoThumbailStr);
				obj.put("sight", localVideo.getId() + ".mp4");
				obj.put("byte", fL);
				obj.put("t", (videoView.getDuration()/1000));
				apiParams.put("video", obj.toJSONString());
				apiParams.put("syncFlag", syncFlag+"");				
				if (StringUtils.isNotEmpty(publishContent.getText().toString())) {
					apiParams.put("article", publishContent.getText().toString());
				}
				requester.execute(URLConstant.CIRCLEPUBLISH_URL, this);
			} else{	// 图片+文本+录音
				// Picture publish: keys are made first, full-size copies are saved, thumbnails are
				// uploaded, and the request itself is sent from complete.
				bigImgList = new ArrayList<String>();
				String images = "";
				if (Bimp.drr.size() > 0) {
					uploadFileCount = Bimp.drr.size();
					uploadFileCountTmp = 0;
					// Three pictures give "k1,k2,k3,", and the substring below drops the trailing
					// comma.
					for (int i = 0; i < Bimp.drr.size(); i++) {
						String iconKey = StringUtils.getUUID();
						images+=iconKey+",";
					}
					images = images.substring(0,images.length()-1);
				}
				// A picture post needs at least one picture; text or voice alone is refused here.
				if(StringUtils.isEmpty(images)){
					showToask("请选择图片!");
					rightBtn.setClickable(true);
					hideProgressDialog();
					return;
				}
				if(images != null && images.length() > 0){
					imageMore = images.split(",");
				}
				if(Bimp.drr.size() > 0){
					for (int i = 0; i < Bimp.drr.size(); i++) {
						//先将大图保存一份
						String path = Bimp.drr.get(i);
						// The file name without folder or extension, so "dir/photo.jpg" yields
						// "photo" and the copy becomes "photo_800.jpg".
						String newStr = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));

						try {
							BitmapUtil.saveBitmapFronPath(path, newStr+"_800.jpg", Constant.EXPORT_IMAGE_DIR);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						bigImgList.add(Constant.EXPORT_IMAGE_DIR+newStr+"_800"+".jpg");
					}

				}
				if (images.length() > 0) {
					apiParams.put("images", images);					
					// Only a single-picture post sends its size, decoded from the header alone;
					// 800x600 gives {"tw":"800","th":"600"}.
					if(bigImgList.size() == 1){
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(bigImgList.get(0),options);
						int height = options.outHeight;
						int width = options.outWidth;
						String size = "{"+"\"tw\":"+"\""+width+"\""+","+"\""+"th"+"\""+":"+"\""+height+"\""+"}";
						apiParams.put("size",size);
					}
					uploadSmallImage();
				} 

				// Text and voice exclude each other: the voice clip is attached only when the text
				// is empty.
				if (StringUtils.isNotEmpty(publishContent.getText().toString())) {
					apiParams.put("article", publishContent.getText().toString());
				} 
				else {
					// 第一次添加语音
					if (voiceItem != null) {
						File voiceFile = new File(mRecordPath);
						if (voiceFile.length() > 0) {
							// This increment runs before any complete callback can count, since
							// those callbacks run on the main thread after onClick returns.
							uploadFileCount ++;
							// For a 5.2 s clip this gives {"filePath":"<uuid>","length":"5.2"}.
							String voiceMotto = "{\"filePath\":\"" + mRecordName + "\",\"length\":" + "\"" + mRecord_Time + "\"" + "}";
							apiParams.put("voice", voiceMotto);
							apiParams.put("images", images);
							FileUploader.asyncUpload(mRecordName,voiceFile,this);
						} else {
							showToask("录音文件不存在,请检查是否开启录音权限或重新录音!");
							rightBtn.setClickable(true);
							hideProgressDialog();
						}
					}
				}
			}
			break;
		// Tapping the video preview toggles between play and pause.
		case R.id.record_preview:
			if(videoView.isPlaying()){
				videoView.pause();
			}else{
				videoView.start();
			}
			break;
		// Voice mode hides the text box and the emoticon row and shows the record button.
		case R.id.say_someTv:
			saySomeTv.setSelected(true);
			writeSomeTv.setSelected(false);
			publishContent.setVisibility(View.GONE);	
			mLinemoticon.setVisibility(View.GONE);
			recordBtn.setVisibility(View.VISIBLE);
			break;
		// Switching to text mode deletes any recorded clip, so only one of text and voice is ever
		// kept.
		case R.id.write_someTv:
			writeSomeTv.setSelected(true);
			saySomeTv.setSelected(false);
			publishContent.setVisibility(View.VISIBLE);
			mLinemoticon.setVisibility(View.VISIBLE);
			recordBtn.setVisibility(View.INVISIBLE);
			if (voiceItem != null) {
				pubItemList.remove(voiceItem);
				FileUtil.delete(new File(mRecordPath));
				voiceItem = null;
				initData();
			}
			break;
		// Hot-video sync toggle; it only changes syncFlag, which the video request sends.
		case R.id.tv_hotVideo:
			if(hotVideoTv.isSelected()){
				syncFlag = 0;
				hotVideoTv.setSelected(false);
			}else{
				syncFlag = 1;
				hotVideoTv.setSelected(true);
			}
			break;
		// The emoticon panel and the keyboard are shown one at a time: opening the panel hides the
		// keyboard and clears focus.
		case R.id.img_emoticon:
			if(emoticoPanelView.getVisibility() == View.VISIBLE){
				emoticoPanelView.setVisibility(View.GONE);
				publishContent.requestFocus();
			}else{
				inputMethodManager.hideSoftInputFromWindow(publishContent.getWindowToken(), 0);
				publishContent.clearFocus();
				emoticoPanelView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Makes a thumbnail for each picture in EXPORT_IMAGE_DIR and uploads it under the key at the
	 * same index, with this activity as the callback that counts completions.
	 */
	private void uploadSmallImage() {
		for (int i = 0; i < imageMore.length; i++) {
			String path = Bimp.drr.get(i);
			String newStr = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
			Bimp.getThumbImage(path, newStr+".jpg", Constant.EXPORT_IMAGE_DIR);
			File file = new File(Constant.EXPORT_IMAGE_DIR+newStr+".jpg");
			FileUploader.asyncUpload(imageMore[i], file, this);
		}  
	}


	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Picture mode rebuilds the grid on every resume, so pictures added in the album, camera
		// or editor screens show up when this screen returns.
		if (!isVieo) {
			gridView.setVisibility(View.VISIBLE);
			hotVideoTv.setVisibility(View.GONE);
			recordBtn.setVisibility(View.VISIBLE);
			wsLayout.setVisibility(View.VISIBLE);
			videoWriteTv.setVisibility(View.GONE);
			squareLayout.setVisibility(View.GONE);
			initData();
		} else {
			// Video mode sets up the preview; playback starts in onPrepared, and the play icon
			// follows the play state.
			squareLayout.setVisibility(View.VISIBLE);
			videoView.setVideoPath(videoPath);
			videoView.setOnPreparedListener(this);	
			videoView.setOnPlayStateListener(this);	
			videoView.setOnClickListener(this);	
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoPlayImg.setVisibility(View.VISIBLE);
				}
			});
			mLinemoticon.setVisibility(View.VISIBLE);
			videoWriteTv.setVisibility(View.VISIBLE);
			wsLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			hotVideoTv.setVisibility(View.VISIBLE);
			recordBtn.setVisibility(View.GONE);
			publishContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deletes every file under the given path but leaves the folders in place.
	 */
	private void RecursionDeleteFile(File file){
		if (file.isFile()){
			file.delete();
			return;
		}
		if (file.isDirectory()){ 
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0)
			{
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalVoicePlayer.getPlayer().stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the thumbnails and "_800" copies this screen wrote into the export folder.
		File f = new File(Constant.EXPORT_IMAGE_DIR);
		RecursionDeleteFile(f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so a held key does not finish twice; the global
		// voice player stops before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			GlobalVoicePlayer.getPlayer().stop();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the album/camera dialog: the left button opens the album and the right button opens
	 * the camera.
	 */
	class RegistOnOperationListener implements CustomDialog.OnOperationListener {
		@Override
		public void onLeftClick() {
			Intent intent = new Intent(CirclePublishActivity.this, PhotoAlbumActivity.class);
			startActivity(intent);
			mDia.cancel();
		}
		@Override
		public void onRightClick() {
			photo();
			mDia.cancel();
		}
	}

	/**
	 * The activity finishes only for the publish URL with code "200", and it sets the "isPublish"
	 * flag for other screens to read.
	 */
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		if (url.equals(URLConstant.CIRCLEPUBLISH_URL) && code.equals("200")) {
			showToask("发布成功!");
			GaldezaApplication.cacheBooleanMap.put("isPublish", true);
			finish();
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("发布失败,请重试!");
		rightBtn.setClickable(true);
	}

	@Override
	public void onRequest(String url) {

	}

	/**
	 * The requester calls this to collect parameters; coordinates fall back to "0.0" when the user
	 * has none.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("userId", self.getKeyId());
		if(self.getLongitude() != null){
			apiParams.put("longitude", self.getLongitude());
		}else{
			apiParams.put("longitude", "0.0");	//经度
		}
		if(self.getLatitude() != null){
			apiParams.put("latitude", self.getLatitude());
		}else{
			apiParams.put("latitude", "0.0");	// 纬度
		}
		return apiParams;
	}
     //文件上传完成，全部完成后发布并上传大图
	@Override
	public void complete(String key, File file) {
		// 上传成功可能在上传线程回调：回到主线程计数、发布，那时点击里的参数（正文等）都已放好
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: with 3 pictures and a voice clip uploadFileCount is 4, so the request
				// goes out on the fourth success and the counter resets.
				uploadFileCountTmp ++;
				if (uploadFileCountTmp == uploadFileCount) {
					uploadFileCountTmp = 0;
					requester.execute(URLConstant.CIRCLEPUBLISH_URL, CirclePublishActivity.this);
					// The full-size copies are uploaded only after the request is sent, and their
					// results do not affect publishing.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
    //文件上传失败
	@Override
	public void failed(Exception e, String key) {
		// Runs on the main thread because it touches the dialog, the button and the toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uploadFailedCountTmp ++;
				// Any failure ends this publish attempt: the dialog closes and the button is enabled
				// again, and the next attempt counts its uploads from zero.
				hideProgressDialog();
				rightBtn.setClickable(true);
				showToask("上传失败!");
			}
		});
	}

	/**
	 * 删除录音文件
	 * @see com.galdeza.ichat.component.CustomDialog.OnOperationListener#onLeftClick()
	 */
	@Override
	public void onLeftClick() {
		FileUtil.delete(new File(mRecordPath));
		if (voiceItem != null) {
			pubItemList.remove(voiceItem);
			voiceItem = null;
			initData();
		}
		deleteVoiceDia.cancel();
	}

	@Override
	public void onRightClick() {
		deleteVoiceDia.cancel();
	}

	@Override
	public void onEmoticoSelected(String key) {
		// Backspace removes a whole emoticon code: with "ab[smile]" and the cursor at 9, "]"
		// precedes it and "[" is at 2, so 2..9 is deleted and "ab" is left.
		if("DELETE".equals(key)){
			int selection = publishContent.getSelectionStart();
			String text = publishContent.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0) {
					int end = selection;
					publishContent.getText().delete(start, end);
				} else {
					publishContent.getText().delete(selection - 1, selection);
				}
			}
		}else{
			try {
				// The key text is kept under an image span, so the sent article holds the code. An
				// unknown key throws when its id is unboxed, and the catch appends nothing.
				SpannableString ss = new SpannableString(key);
				int id = GaldezaApplication.emoticonsIdMap.get(key);
				Drawable drawable =  this.getResources().getDrawable(id);
				if(drawable !=null){
					drawable.setBounds(0, 0, FACE_SIZE, FACE_SIZE);
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					ss.setSpan(span, 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					publishContent.append(ss);
				}
			} catch (Exception e) {			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts automatically once prepared, plays once, and is skipped if the screen is
		// closing.
		if(!(CirclePublishActivity.this).isFinishing()){
			videoView.start();
			videoView.setLooping(false);
		}
		
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		// The play icon shows only while the video is paused or stopped.
		if(isPlaying){
			videoPlayImg.setVisibility(View.GONE);
		}else{
			videoPlayImg.setVisibility(View.VISIBLE);
		}
	}

}
