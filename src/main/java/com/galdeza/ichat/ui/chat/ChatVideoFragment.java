/*
 * Shows one chat video message inside a page with its own play button, seek bar and time labels.
 * onCreate reads the thumbnail key, the video key and the w/h size from the message's JSON
 * content. initView wires the controls and either prepares the cached file or downloads it; on
 * success the download callback prepares the file. The controls stay disabled until onPrepared
 * supplies the duration. After that, the play button toggles videoPlay and videoPause, and while
 * the video plays a Handler message with what 1 refreshes the seek bar and current time every 30
 * ms. A long-press dialog can export the file or, for group messages, delete the message.
 */
package com.galdeza.ichat.ui.chat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.component.TextureVideoView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.dialog.ChooseWayDialog;
import com.galdeza.ichat.network.FileDownloader;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.util.CrashLogUtils;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.ToastManager;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * description: 视频播放
 *
 */

public class ChatVideoFragment extends BaseFragment implements MediaPlayer.OnPreparedListener,FileDownloader.FileDownloadCallBack,View.OnClickListener{
	
	private RelativeLayout.LayoutParams params;
	private TextureVideoView videoView;
	private ProgressBar pbVideo;
	private WebImageView ivThumbnail;
	private BaseMessage message;
	private volatile boolean isPrepared = false;
	private int videoViewHeight;
	private File videoFile;
	private MediaController mediaController;
	private SeekBar seekbar;
	private TextView tvCurrentDuration;
	private TextView tvTotalDuration;
	private ImageButton btnPlay;
	private String thumbnailKey;
	private String videoKey;
	private int screentWidth;
	private int width,height;
	private View layoutController;
	private ChooseWayDialog mDia;

    
    /**
     * The message travels in the arguments bundle so it survives fragment re-creation; onCreate
     * reads it back under the same "message" key.
     */
    public static ChatVideoFragment newInstance(BaseMessage message) {
    		ChatVideoFragment fragment = new ChatVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message=(BaseMessage)getArguments().get("message");
        JSONObject json=JSONObject.parseObject(message.getContent());
        thumbnailKey=json.getString("img");
        // Type "9" keeps its file under "video" and any other type under "sight"; saveVideo makes
        // the same choice by testing for type "8" instead.
        if (message.getMsgType().equals("9")) {
        		videoKey=json.getString("video");
		} else {
			videoKey=json.getString("sight");
		}
        width=json.getIntValue("w");
        height=json.getIntValue("h");
        screentWidth=PixelUtil.getWidth(context);
        // Scales the height to fill the screen width at the source aspect ratio, e.g. 1080 * 720 /
        // 1280 = 607 with integer division; "w" must be non-zero.
        videoViewHeight=screentWidth*height/width;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_chat_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
    }

    @Override
    public void onDestroyView() {
        // Stops the progress loop so it no longer touches the views after they are destroyed.
        handler.removeMessages(1);
        super.onDestroyView();
    }


    private void initView(View view){
    	videoView=(TextureVideoView)findViewById(R.id.video_view);
    	pbVideo=(ProgressBar)findViewById(R.id.pb_video);
    	seekbar=(SeekBar)findViewById(R.id.media_progress);
    	tvCurrentDuration=(TextView)findViewById(R.id.time_current);
    	tvTotalDuration=(TextView)findViewById(R.id.time_total);
    	btnPlay=(ImageButton)findViewById(R.id.play_btn);
    	ivThumbnail=(WebImageView)findViewById(R.id.iv_video_thumbnail);
    	layoutController=findViewById(R.id.layout_controller);
    	params=(android.widget.RelativeLayout.LayoutParams)findViewById(R.id.layout_video_content).getLayoutParams();
    	// Applies the height computed in onCreate to the container's existing layout params
    	// object.
    	params.height=videoViewHeight;
    	
    	// Both controls stay disabled until onPrepared knows the duration.
    	seekbar.setEnabled(false);
    	btnPlay.setEnabled(false);
    	btnPlay.setOnClickListener(this);
    	
    	seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in milliseconds, matching the max taken from the duration, so it
				// goes straight to seekTo when the thumb is released.
				int iseekPos =seekBar.getProgress();
		    		videoView.seekTo(iseekPos);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
    	
    	mediaController=new MediaController(getActivity());
    	
      	// Uses the same cache scheme as the download target: the MD5 of the URL is both the folder
      	// and the file name.
      	String key = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(videoKey));
		videoFile = new File(Constant.VIDEO_DIR+File.separator+key, key);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CrashLogUtils.getInstace().saveToLogFile(Constant.LOG_DIR+"/videoError.log", "视频播放失败，videoKey："+videoKey+",what code："+what+"Extra code："+extra);
				ToastManager.getManager().show("播放失败");
				btnPlay.setBackgroundResource(R.drawable.play_btn_style);
				// Resets the button to play and stops the progress loop, the same steps as on
				// completion.
				handler.removeMessages(1);
				return true;
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Moves the bar to the final position so it does not stop short of the end after
				// the last 30 ms update.
				seekbar.setProgress(mp.getCurrentPosition());
				btnPlay.setBackgroundResource(R.drawable.play_btn_style);
				handler.removeMessages(1);
			}
		});
		
		// The thumbnail stays visible until playback starts or the download completes.
		showThumbnail();
		
		if (videoFile.exists()) {
			videoView.setVideoPath(videoFile.getPath());
			// A cached file is only prepared here, not started; playback waits for the play
			// button.
			videoView.setOnPreparedListener(this);
		} else {
			downVideoFile(videoKey);
		}
		
    }
    
    
    
	private void showThumbnail(){
		ivThumbnail.setVisibility(View.VISIBLE);
		ivThumbnail.load(Constant.BuildIconUrl.getIconUrl(thumbnailKey),R.drawable.icon_video_null);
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
	
	//实现一个OnLongClickListener
    View.OnLongClickListener onLongClickListener=new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			
			// The dialog is built once and reused, so its options are fixed by whether the message
			// was a GroupMessage at the first long press.
			if(mDia==null){
				mDia=new  ChooseWayDialog(getActivity());
				mDia.setWayBack(new ChooseWayDialog.ChooseBack() {
					
					@Override
					public void wayback(int i) {
						mDia.cancel();
						// Option 0 exports the file. Any other option deletes only for group
						// messages: it removes the row, posts a GroupChatEvent for that group with
						// the changed flag set, and then closes the activity with a zoom-out
						// animation.
						if(i==0){
							saveVideo();
						}else if(message instanceof GroupMessage){
							GroupMessageDBManager.getManager().deleteMessage(message.getKeyId());
							GroupChatEvent event=new GroupChatEvent(((GroupMessage)message).getGroupId());
							event.setGroupMessageChanged(true);
							EventBus.getDefault().post(event);
							ToastManager.getManager().show("删除成功");
							if (getActivity() != null) {
					    			getActivity().finish();
					    			getActivity().overridePendingTransition(0, R.anim.zoomout);
							}
						}						
					}
				});
				mDia.settitle("选项");
				if(message instanceof GroupMessage){
					mDia.setData("保存", "删除",null);
				}
				else {
					mDia.setData("保存", null,null);
				}
			}
			
			mDia.show();
			
			
			// Returning false leaves the long press unconsumed.
			return false;
		}
    	
    };
    
	protected void saveVideo() {
		try {
			JSONObject json=JSONObject.parseObject(message.getContent());
			String videoKey;
			if (message.getMsgType().equals("8")) {
				videoKey=json.getString("sight");
			}
			else{
				videoKey=json.getString("video");
			}
			String key = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(videoKey));
			File videoFile = new File(Constant.VIDEO_DIR+File.separator+key, key);
			// The exported copy keeps the hashed name inside EXPORT_VIDEO_DIR. An existing copy is
			// not overwritten, and the success toast is shown either way. Any exception, such as a
			// cached file that is missing, ends in the failure toast.
			File saveFile=new File(Constant.EXPORT_VIDEO_DIR,videoFile.getName());
			if(!saveFile.exists()){
				FileUtils.copyFile(videoFile, saveFile);
			}
			ToastManager.getManager().show("视频已保存在"+Constant.EXPORT_VIDEO_DIR+"目录下");
			
		} catch (Exception e) {
			ToastManager.getManager().show("视频保存失败");
		}
	}
	

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		mp.setLooping(false);
		
		// The duration is in milliseconds and becomes the seek bar maximum, so bar progress and
		// player position share one unit.
		int duration = mp.getDuration();
		updateTextViewWithTimeFormat(tvTotalDuration, duration);  
		seekbar.setMax(duration);
		seekbar.setEnabled(true);
		btnPlay.setEnabled(true);
	}

	

	@Override
	public void progress(String threadKey, long fileSize, long downloadSize) {

	}
	

	@Override
	public void statusChange(String threadKey, int status) {
		// Status 200 hides the thumbnail and spinner and prepares the downloaded file, with
		// playback still waiting for the button. Status 4 hides the spinner and shows a failure
		// toast.
		if (status == 200) {
			ivThumbnail.setVisibility(View.GONE);
			pbVideo.setVisibility(View.GONE);
			videoView.setVideoPath(videoFile.getPath());
			videoView.setOnPreparedListener(this);
		} else if (status == 4) {
			pbVideo.setVisibility(View.GONE);
			showToask("文件下载失败");
		}
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses when the page stops being visible. videoPause checks for a null view because this
        // hint can arrive before the view exists.
        if (!isVisibleToUser) {
        		videoPause();
        }
    }
	
	private void videoPlay() {
		// Starts only when prepared and not already playing, so repeated calls do not post extra
		// progress messages; the first refresh runs 30 ms later.
		if (videoView!=null && isPrepared && !videoView.isPlaying()) {
			videoView.start();
			ivThumbnail.setVisibility(View.GONE);
			btnPlay.setBackgroundResource(R.drawable.pause_btn_style);
			handler.sendEmptyMessageDelayed(1, 30);
		}
	}
	
	private void videoPause() {
		// Guarded the same way as videoPlay; removing message 1 ends the refresh loop.
		if (videoView!=null && isPrepared && videoView.isPlaying()) {
			videoView.pause();
			btnPlay.setBackgroundResource(R.drawable.play_btn_style);
			handler.removeMessages(1);
		}
	}
	
	private Handler handler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        		super.handleMessage(msg);
            if (msg.what == 1) {
                // Reads the player position in milliseconds and mirrors it on the bar and on the
                // current-time label.
                int currentDuration=videoView.getCurrentPosition();
                seekbar.setProgress(currentDuration);  
                updateTextViewWithTimeFormat(tvCurrentDuration,currentDuration);  
                // Reposts itself every 30 ms until removed by pause, completion, error or onDestroyView.
                handler.sendEmptyMessageDelayed(1, 30 );
            }
        }
    };
    
    
    private void updateTextViewWithTimeFormat(TextView view, int second){
        // Splits milliseconds into hours, minutes and seconds: 3725000 gives 1, 2 and 5, shown as
        // "01:02:05"; with no hours, 65000 shows "01:05".
        int hh=second/1000/3600;  
        int mm=second/1000%3600/60;  
        int ss=second/1000%3600%60; 
        String strTemp=null;
        if(0!=hh){  
            strTemp=String.format("%02d:%02d:%02d", hh,mm,ss);  
        }else{  
            strTemp=String.format("%02d:%02d", mm,ss);  
        } 
        view.setText(strTemp);
    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_btn:
			// Toggles on the view's own playing state; before preparation, both branches do
			// nothing.
			if(videoView.isPlaying()){
				videoPause();
			}else {
				videoPlay();
			}
			break;
		default:
			break;
		}
		
	}
 
}
