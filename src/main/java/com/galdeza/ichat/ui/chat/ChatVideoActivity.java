/*
 * Plays one chat video full screen, chosen by the "videoKey" intent extra. The video's URL is
 * hashed to a cache path. If that file is already cached, it is handed to the view and started at
 * once. Otherwise it is downloaded first; the download callback loads it and sets isNeedToPlay,
 * and onPrepared then starts playback. A tap on the outer layout or the back key closes the
 * screen.
 */
package com.galdeza.ichat.ui.chat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.TextureVideoView;
import com.galdeza.ichat.network.FileDownloader;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.CrashLogUtils;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.ToastManager;

import java.io.File;

/**
 * 视频播放页
 *
 */
public class ChatVideoActivity extends CommonBaseActivity implements View.OnClickListener,MediaPlayer.OnPreparedListener,FileDownloader.FileDownloadCallBack{
	
	private TextureVideoView videoView;
	private ProgressBar pbVideo;
	private String videoKey;
	private volatile boolean isPrepared = false;
	private boolean isNeedToPlay = false;
	private File videoFile;
	private MediaController mediaController;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the video screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        setContentView(R.layout.activity_chat_video);
        videoKey=getIntent().getStringExtra("videoKey");
        initViews();
        
    }
        
    
    
    
    private void initViews(){
    	videoView=(TextureVideoView)$(R.id.video_view);
    	pbVideo=(ProgressBar)$(R.id.pb_video);
    	
    	mediaController=new MediaController(this);
    	videoView.setMediaController(mediaController);
    	
      	// The cache name is the MD5 of the full URL and serves as both the folder and the file
      	// name, so a second visit to the same video reuses the earlier download.
      	String key = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(videoKey));
		videoFile = new File(Constant.VIDEO_DIR+File.separator+key, key);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CrashLogUtils.getInstace().saveToLogFile(Constant.LOG_DIR+"/videoError.log", "视频播放失败，videoKey："+videoKey+",what code："+what+"Extra code："+extra);
				ToastManager.getManager().show("播放失败");
				// Returning true reports the error as handled after it has been logged and a toast
				// shown.
				return true;
			}
		});
		if (videoFile.exists()) {
			videoView.setVideoPath(videoFile.getPath());
			videoView.setOnPreparedListener(this);
			videoView.start();
		} else {
			downVideoFile(videoKey);
		}
		
		$(R.id.layout_video).setOnClickListener(this);
		$(R.id.layout_video_content).setOnClickListener(this);
    }
    
    
    
	/**
	 * 开始下载视频文件
	 */
	private void downVideoFile(final String videoKey) {

		pbVideo.setVisibility(View.VISIBLE);
		File dirVideo = videoFile.getParentFile();
		if (!dirVideo.exists()) {
			dirVideo.mkdirs();
		}

		FileDownloader.getInstance().download(Constant.BuildIconUrl.getIconUrl(videoKey), videoFile, this);

	}
	
	
	@Override
    protected void onPause() {
	      super.onPause();
	      // A timeout of 0 keeps the media controller visible until it is hidden explicitly.
	      mediaController.show(0);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		   
    }
	
	

    
    @Override
	    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_video:
			finish();
			break;
		case R.id.video_view:
			finish();
			break;
		default:
			break;
		}
	}

    @Override
    public void onBackPressed() {
    		finish();
    }
    
    
  
    
	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		mp.setLooping(false);
		// This flag is set only after a finished download, so playback waits for preparation
		// instead of starting on an unready player. It is cleared so that a later prepare does not
		// start playback again.
		if (isNeedToPlay) {
			videoView.start();
			isNeedToPlay = false;
		}
	}

	

	@Override
	public void progress(String threadKey, long fileSize, long downloadSize) {

	}
	

	@Override
	public void statusChange(String threadKey, int status) {
		// Status 200 means the file is in place: the spinner is hidden and the file is loaded.
		// Status 4 hides the spinner and shows a download-failure toast. Any other status is
		// ignored.
		if (status == 200) {
			isNeedToPlay = true;
			pbVideo.setVisibility(View.GONE);
			videoView.setVideoPath(videoFile.getPath());
			videoView.setOnPreparedListener(this);
		} else if (status == 4) {
			pbVideo.setVisibility(View.GONE);
			showToask("文件下载失败");
		}

	}
	 
	

 
}
