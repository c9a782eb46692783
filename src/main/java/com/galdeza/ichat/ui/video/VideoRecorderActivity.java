/*
 * Records a short video through the Yixia recording SDK onto a SurfaceView preview, then encodes
 * it, copies it into the send folder with a thumbnail, stores it in the local video database and
 * uploads it. onCreate reads the time limits and origin flags from the Intent and sets up the SDK
 * and views. onStart creates or re-prepares the recorder, and onStop stops recording and releases
 * it. While recording, a Handler message loop polls the recorded duration every 30 ms to move the
 * progress bar, show or hide the reset and finish buttons, and start encoding once the maximum is
 * passed. The encode callback builds a LocalVideo and passes it to uploadFile, whose result either
 * goes back to a chat caller or opens a preview screen.
 */
package com.galdeza.ichat.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.LocalVideoDBManager;
import com.galdeza.ichat.network.VideoUploadHandler;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.ToastManager;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.FFMpegUtils;
import com.yixia.weibo.sdk.MediaRecorderBase;
import com.yixia.weibo.sdk.MediaRecorderNative;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.util.DeviceUtils;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Registers itself as the recorder's error, prepare and encode listener in initMediaRecorder, so
 * SDK events arrive in the callbacks below.
 */
public class VideoRecorderActivity extends CommonBaseActivity implements MediaRecorderBase.OnErrorListener,View.OnClickListener, MediaRecorderBase.OnPreparedListener, MediaRecorderBase.OnEncodeListener {

	/** 最大录制时间 */
	public static final int RECORD_TIME_DEFAULT_MAX = 8;
	/** 最小录制时间 */
	public static final int RECORD_TIME_DEFAULT_MIN = 2;

	/**
	 * 录制时间，单位秒
	 */
	public static final String RECORD_TIME_MAX = "recordTimeMax";

	/**
	 * 最小录制时间，单位秒
	 */
	public static final String RECORD_TIME_MIN = "recordTimeMin";
	private ImageButton btnRecord;
	private ProgressBar pbVideoRecord;
	private MediaRecorderNative mediaRecorder;
	private SurfaceView cameraNdkView;
	/**
	 * Decides whether the record button starts or stops; set in startRecord and cleared in
	 * stopRecord.
	 */
	private volatile boolean isRecording;
	private View layoutReset;
	private View layoutFinish;
	private ImageButton btnReset;
	private ImageButton btnFinish;
	private volatile boolean released;
	/**
	 * Flipped only when the SDK reports a successful toggle; recordFinish and switchCamera read it
	 * to turn the light off.
	 */
	private volatile boolean isFlashOn;
	private ImageView btnFlashLight;
	private ImageView btnCameraSwitch;
	private ImageButton btnImport;
	private View layoutImport;

	/**
	 * Built in onEncodeComplete and read by uploadFile, including retries started from the failure
	 * dialog.
	 */
	private LocalVideo video;
	/**
	 * 录制的最大时间
	 */
	private int recordTimeMax;

	/**
	 * Seconds of footage needed before reset and finish appear; compared against milliseconds as
	 * recordTimeMin * 1000.
	 */
	private int recordTimeMin;

	/**
	 * Describes the recorder's current output folder; replaced by a new timestamp-keyed folder on
	 * each reset, after the old files are deleted.
	 */
	private MediaObject mediaObject;
	/**
	 * Origin flags from the launching Intent; isFromChat decides whether the finished video
	 * returns to the caller or opens VideoPreviewActivity.
	 */
	private boolean isFromHotVideo;
	private boolean isFromCircle;
	private boolean isFromChat;
	
	/**
	 * Set once in initViews; switchCamera changes the flash button only when this is true.
	 */
	private boolean isSupportCameraLedFlash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initSDK must run before the recorder exists, because initMediaRecorder reads the cache
		// path it sets.
		initSDK();
		// Both limits are in seconds; the 8 s default becomes 8000 on the millisecond progress
		// bar.
		recordTimeMax = getIntent().getIntExtra(RECORD_TIME_MAX,
				RECORD_TIME_DEFAULT_MAX);
		recordTimeMin = getIntent().getIntExtra(RECORD_TIME_MIN,
				RECORD_TIME_DEFAULT_MIN);
		isFromCircle = getIntent().getBooleanExtra("isFromCircle", false);
		isFromHotVideo = getIntent().getBooleanExtra("isFromHotVideo", false);
		isFromChat = getIntent().getBooleanExtra("isFromChat", false);

		// Keeps the display awake so the screen timeout does not interrupt a take.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_recorder);
		initViews();
	}

	/**
	 * 初始化SDK
	 */
	private void initSDK() {
		File dir = getExternalCacheDir();
		VCamera.setVideoCachePath(dir.getPath() + "/video/recorder/");
		// 关闭log输出
		VCamera.setDebugMode(false);
		// 初始化拍摄SDK，必须
		VCamera.initialize(this);
	}

	private void initViews() {
		cameraNdkView = (SurfaceView) $(R.id.record_preview);
		btnFlashLight = (ImageView) $(R.id.btn_video_recorder_flash_ligth);
		btnCameraSwitch = (ImageView) $(R.id.btn_video_recorder_camera_switch);

		// Gives the preview a 3:4 portrait box; if PixelUtil.getWidth returns 1080, the height
		// becomes 1080 * 4 / 3 = 1440.
		cameraNdkView.getLayoutParams().height = PixelUtil.getWidth(this) * 4 / 3;
		btnRecord = (ImageButton) $(R.id.btn_video_record);
		btnRecord.setOnClickListener(this);
		pbVideoRecord = (ProgressBar) $(R.id.pb_video_record);
		// The bar works in milliseconds, the same unit as mediaObject.getDuration() in the handler
		// loop.
		pbVideoRecord.setMax(recordTimeMax * 1000);

		layoutImport = $(R.id.layout_video_record_import);
		layoutReset = $(R.id.layout_video_record_reset);
		layoutFinish = $(R.id.layout_video_record_finish);

		btnImport = (ImageButton) $(R.id.btn_video_record_import);
		btnReset = (ImageButton) $(R.id.btn_video_record_reset);
		btnFinish = (ImageButton) $(R.id.btn_video_record_finish);

		btnReset.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		btnImport.setOnClickListener(this);
		$(R.id.btn_video_recorder_close).setOnClickListener(this);

		// 切换前后摄像头按钮
		if (MediaRecorderBase.isSupportFrontCamera()) {
			btnCameraSwitch.setOnClickListener(this);
		} else {
			btnCameraSwitch.setVisibility(View.GONE);
		}

		// 开启、关闭 补光灯按钮
		if (DeviceUtils.isSupportCameraLedFlash(getPackageManager())) {
			
			isSupportCameraLedFlash = true;
			
			btnFlashLight.setOnClickListener(this);
		} else {
			btnFlashLight.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 重新初始化滤镜解析器
		UtilityAdapter.freeFilterParser();
		UtilityAdapter.initFilterParser();

		// The first start builds the recorder. Later starts follow an onStop that released it, so
		// they reattach the SurfaceView holder and prepare again.
		if (mediaRecorder == null) {
			initMediaRecorder();
		} else {
			/**
			 * 设置SurfaceHolder，并且开启预览
			 * 注意：必须是SurfaceView的holer，否则无法开启预览
			 */
			mediaRecorder.setSurfaceHolder(cameraNdkView.getHolder());
			// 必须调用prepare方法
			mediaRecorder.prepare();
		}
		checkStatus();
	}

	private void checkStatus() {
		if (mediaObject != null) {
			mediaObject.getDuration();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Recording is stopped before the recorder is released.
		stopRecord();
		/**
		 * 释放资源 注意：必须要释放
		 */
		UtilityAdapter.freeFilterParser();
		if (!released && mediaRecorder != null) {
			mediaRecorder.release();
		}
		released = false;
	}

	/**
	 * 停止录制
	 */
	private void stopRecord() {
		if (mediaRecorder != null) {
			// 停止录制
			mediaRecorder.stopRecord();
			isRecording = false;
			btnRecord.setImageResource(R.drawable.icon_video_recorder_start);
		}
		// Clearing queued messages ends the 30 ms polling loop that startRecord began.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 开始录制
	 */
	private void startRecord() {
		if (mediaRecorder != null) {
			isRecording = true;
			// Camera switching is hidden while recording and shown again by recordFinish.
			btnCameraSwitch.setVisibility(View.GONE);
			mediaRecorder.startRecord();
			// Starts the polling loop; each message re-posts itself until stopRecord clears the
			// queue or the maximum time is passed.
			handler.sendEmptyMessage(1);
			checkRecordStatus();
			btnRecord.setImageResource(R.drawable.icon_video_recorder_stop);
		}
	}

	/**
	 * 初始化视频录制类 注意：在VCamera.setVideoCachePath后调用
	 */
	private void initMediaRecorder() {
		// 初始化视频录制类
		mediaRecorder = new MediaRecorderNative();
		// 设置录制错误监听器
		mediaRecorder.setOnErrorListener(this);
		// 设置录制准备资源监听器
		mediaRecorder.setOnPreparedListener(this);
		// 设置视频高级编码处理监听
		mediaRecorder.setOnEncodeListener(this);
		// 设置视频比特率
		mediaRecorder.setVideoBitRate(600);
		// 设置SurfaceHolder

		mediaRecorder.setSurfaceHolder(cameraNdkView.getHolder());

		// Creates the cache folder if it is missing, then names the output after the current time
		// so each take gets its own directory.
		File file = new File(VCamera.getVideoCachePath());
		if (!FileUtils.checkFile(file)) {
			file.mkdirs();
		}
		String key = String.valueOf(System.currentTimeMillis());
		mediaObject = mediaRecorder.setOutputDirectory(key,
				file + "/"+key);
		// 准备录制
		mediaRecorder.prepare();}

	@Override
	public void onPrepared() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_video_recorder_close:

			finish();

			break;
		// 开启或关闭闪光灯
		case R.id.btn_video_recorder_flash_ligth:
			openOrCloseFlashLight();
			break;

		// 切换前后摄像头
		case R.id.btn_video_recorder_camera_switch:
			switchCamera();
			break;

		// 导入最近的视频
		case R.id.btn_video_record_import:
			// The origin flags are forwarded. From chat, the picker runs for a result with request
			// code 16 so onActivityResult can pass its video back; otherwise this screen closes
			// and the picker takes over.
			Intent intent = new Intent(this, RecentVideoActivity.class);
			intent.putExtra("isFromCircle", getIntent().getBooleanExtra(
					"isFromCircle", false));
			intent.putExtra("isFromHotVideo", getIntent().getBooleanExtra(
					"isFromHotVideo", false));
			intent.putExtra("isFromChat", isFromChat);
			if (isFromChat) {
				startActivityForResult(intent, 16);
			}else {
				
				startActivity(intent);
				finish();
			}
			break;
		// 重拍按钮
		case R.id.btn_video_record_reset:
			// Restores the idle layout, deletes the previous take's files, points the recorder at
			// a new timestamped folder and immediately starts recording again.
			stopRecord();
			recordFinish();

			/**
			 * 删除之前录制的视频文件
			 */
			mediaObject.delete();

			String key = String.valueOf(System.currentTimeMillis());
			mediaObject = mediaRecorder.setOutputDirectory(key,
					VCamera.getVideoCachePath() + "/"+key);

			startRecord();
			break;

		// 录像按钮
		case R.id.btn_video_record:
			if (isRecording) {
				stopRecord();
			} else {
				startRecord();
			}
			break;
		// 完成按钮
		case R.id.btn_video_record_finish:
			// Encoding runs asynchronously: onEncodeStart shows the dialog, then onEncodeComplete
			// or onEncodeError follows.
			stopRecord();
			recordFinish();
			mediaRecorder.startEncoding();

			break;

		default:
			break;
		}

	}

	/**
	 * 根据已录制时长控制重拍、完成、导入按钮的显示
	 */
	private void checkRecordStatus() {
		if (isFinishing() || mediaObject == null) {
			return;
		}

		// With recordTimeMin 2, a 1500 ms take leaves reset invisible and finish gone; at 2000 ms
		// both become visible. Import stays hidden during recording either way.
		int duration = mediaObject.getDuration();
		if (duration < recordTimeMin * 1000) {
			layoutReset.setVisibility(View.INVISIBLE);
			layoutImport.setVisibility(View.GONE);
			layoutFinish.setVisibility(View.GONE);
		} else {
			layoutImport.setVisibility(View.GONE);
			layoutReset.setVisibility(View.VISIBLE);
			layoutFinish.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns the controls to idle: only import visible, progress cleared, camera switch shown,
	 * and a lit flash toggled off through the SDK. Callers call stopRecord first.
	 */
	private void recordFinish() {
		layoutReset.setVisibility(View.GONE);
		layoutImport.setVisibility(View.VISIBLE);
		layoutFinish.setVisibility(View.GONE);
		pbVideoRecord.setProgress(0);
		if (isFlashOn) {
			openOrCloseFlashLight();
		}
		btnCameraSwitch.setVisibility(View.VISIBLE);
	}

	/**
	 * Used after a failed encode or a handoff to the preview; unlike the reset button, it does not
	 * start a new recording.
	 */
	private void recordReset() {
		if (mediaObject != null) {
			/**
			 * 删除之前录制的视频文件
			 */
			mediaObject.delete();
		}
		String key = String.valueOf(System.currentTimeMillis());
		mediaObject = mediaRecorder.setOutputDirectory(key,VCamera.getVideoCachePath() + "/"+key);
		btnRecord.setImageResource(R.drawable.icon_video_recorder_start);
	}

	/**
	 * Built during activity construction on the main thread, so its messages run there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int duration = mediaObject.getDuration();
				// With the 8 s default, polling ends on the first tick above 8000 ms, so a take
				// can exceed the limit by about one 30 ms interval before encoding starts.
				if (duration > recordTimeMax * 1000) {
					// 如果大于最大时间，则自动合成视频
					pbVideoRecord.setProgress(duration);
					stopRecord();
					recordFinish();

					mediaRecorder.startEncoding();
				} else {
					checkRecordStatus();
					pbVideoRecord.setProgress(duration);
					handler.sendEmptyMessageDelayed(1, 30);
				}
				break;
			}
		};
	};

	private void switchCamera() {
		if (mediaRecorder != null) {
			mediaRecorder.switchCamera();
			
			// Front cameras get no flash: the button is hidden, unwired and reset to off.
			// Switching back to the rear camera shows it again.
			if (isSupportCameraLedFlash) {
				
				if (mediaRecorder.isFrontCamera()) {
					btnFlashLight.setVisibility(View.GONE);
					btnFlashLight.setOnClickListener(null);
					btnFlashLight.setImageResource(R.drawable.icon_video_recorder_flash_off);
					isFlashOn = false;
				} else {
					btnFlashLight.setVisibility(View.VISIBLE);
					btnFlashLight.setOnClickListener(this);
				}
			}
			
		}
	}

	private void openOrCloseFlashLight() {
		if (mediaRecorder != null) {
			// A failed toggle leaves both the flag and the icon unchanged.
			boolean result = mediaRecorder.toggleFlashMode();
			if (result) {
				isFlashOn = !isFlashOn;
				if (isFlashOn) {
					btnFlashLight.setImageResource(R.drawable.icon_video_recorder_flash_on);
				} else {
					btnFlashLight.setImageResource(R.drawable.icon_video_recorder_flash_off);
				}
				
			}
		}

	}

	@Override
	public void onAudioError(int what, String message) {

	}

	@Override
	public void onVideoError(int what, int extra) {

	}

	@Override
	public void onEncodeComplete() {

		try {
			File file = new File(mediaObject.getOutputTempVideoPath());
			
			// An empty temp file means nothing was captured, so the user is told to check camera
			// permission and the method returns without saving or uploading.
			if (file.length() == 0 ) {
				ToastManager.getManager().show("请确认相机权限已开启！");
				hideProgressDialog();
				return;
			}

			// The stored id is the file's MD5. The folder and file name are the MD5 of the icon
			// URL built from id + ".mp4", so identical content maps to the same send path.
			String id = FileUtil.getFileMD5(file);
			String key = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(id
					+ ".mp4"));
			file = new File(Constant.VIDEO_DIR + "/" + key, key);
			// 拷贝到发送目录
			org.apache.commons.io.FileUtils.copyFile(
					new File(mediaObject.getOutputTempVideoPath()), file);
			String videoPath = file.getPath();

			// The thumbnail sits beside the video as key.jpg at 480x480. It is then copied into
			// the ImageLoader disc cache under the icon URL for key, so image views find it
			// locally.
			File thumbnailFile = new File(Constant.VIDEO_DIR + File.separator + key, key
					+ ".jpg");
			String thumnailPath = thumbnailFile.getPath();
			// 拷贝到发送文件夹的同时提取图片
			FFMpegUtils.captureThumbnails(videoPath, thumnailPath, String
					.format("%dx%d", 480, 480));
			// 复制到视频默认图片的文件夹
			File imageLoadFile = ImageLoader.getInstance().getDiscCache()
					.get(Constant.BuildIconUrl.getIconUrl(key));
			org.apache.commons.io.FileUtils.copyFile(new File(thumnailPath),
					imageLoadFile);

			hideProgressDialog();

			video = new LocalVideo();
			video.setId(id);
			// The size is read from the copy in the send folder, and the width and height match
			// the 480x480 thumbnail.
			video.setSize(file.length());
			video.setVideoPath(videoPath);
			video.setDuration(mediaObject.getDuration());
			video.setHeight(480);
			video.setWidth(480);
			video.setThumnailPath(thumnailPath);
			video.setCreateTime(System.currentTimeMillis());
			video.setStatus(0);
			LocalVideoDBManager.getManager().insert(video);
			uploadFile();

		} catch (IOException e) {
			e.printStackTrace();
			hideProgressDialog();
			recordReset();
			ToastManager.getManager().show("处理失败，请确认相机权限已开启！");
		}

	}

	/**
	 * Shows a non-cancelable progress dialog and uploads the LocalVideo built in onEncodeComplete;
	 * the callback decides what happens next.
	 */
	private void uploadFile() {
		VideoUploadHandler videoUploadHandler = new VideoUploadHandler();
		videoUploadHandler
				.setOnVideoFileUploadCallback(new VideoUploadHandler.OnVideoFileUploadCallback() {

					@Override
					public void failed(LocalVideo video, Exception e) {
						hideProgressDialog();
						// The retry button calls uploadFile again with the same video; cancel
						// leaves the user on this screen.
						runOnUiThread(new Runnable() {
							public void run() {
								final CustomDialog dialog = new CustomDialog(
										VideoRecorderActivity.this);
								dialog.setTitle("上传失败");
								dialog.setMessage("上传失败，是否重试");
								dialog.setButtonsText("取消", "确定");
								dialog.setOperationListener(new CustomDialog.OnOperationListener() {

									@Override
									public void onRightClick() {
										dialog.cancel();
										uploadFile();
									}

									@Override
									public void onLeftClick() {
										dialog.cancel();
									}
								});
								dialog.show();
							}
						});
					}

					@Override
					public void complete(LocalVideo video) {
						hideProgressDialog();
						// From chat, the video goes back to the caller as the result. Otherwise
						// the preview screen opens and the local take is cleared. Either way, this
						// activity finishes.
						if (isFromChat) {
							
							Intent data = new Intent();
							data.putExtra("video", video);
							VideoRecorderActivity.this.setResult(RESULT_OK, data);
						}else {
							
							Intent intent = new Intent(VideoRecorderActivity.this, VideoPreviewActivity.class);
							intent.putExtra("video", video);
							intent.putExtra("path", video.getVideoPath());
							intent.putExtra("isFromCircle", isFromCircle);
							intent.putExtra("isFromHotVideo",isFromHotVideo);
							intent.putExtra("isFromGaldeza", true);
							startActivity(intent);
							recordReset();
						}
						finish();

					}

				});
		showProgressDialog("处理中", false);
		videoUploadHandler.upload(video);
	}

	@Override
	public void onEncodeError() {
		// Closes the dialog and discards the partial take so the user can record again.
		hideProgressDialog();
		recordReset();
		ToastManager.getManager().show("处理失败，请确认相机权限已开启！");
	}

	@Override
	public void onEncodeProgress(int progress) {

	}

	@Override
	public void onEncodeStart() {
		// The dialog stays up until onEncodeComplete, onEncodeError or the upload callback hides
		// it.
		showProgressDialog("处理中", false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 16 is the recent-video picker opened from the import button; its result is
		// passed straight through to this activity's own caller.
		if (resultCode == RESULT_OK && requestCode==16) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
