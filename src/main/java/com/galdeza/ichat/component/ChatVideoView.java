/*
 * Shows a chat video message as a thumbnail with a play button, and plays the video muted inside
 * the bubble once the file is on local storage. onFinishInflate must run first, because it finds
 * the child views and captures the layout params that initMessage or initVideo later resize. Those
 * init methods parse the JSON content, show the thumbnail and work out the cache file. Tapping
 * play either sets that path on the video view or downloads the file first, and statusChange then
 * sets the path. onPrepared then calls videoPlay, which first stops the view the application last
 * recorded as playing.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.bean.event.OnScrollEvent;
import com.galdeza.ichat.network.FileDownloader;
import com.galdeza.ichat.ui.chat.ChatImageActivity;
import com.galdeza.ichat.ui.chat.ChatVideoActivity;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.util.CrashLogUtils;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.PreferenceUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 视频播放，需要检测视频文件是否存在
 * 
 * <p>1、响应点击事件，显示大图
 * <p>2、长按事件交给视频控件处理
 */
public class ChatVideoView extends RelativeLayout implements MediaPlayer.OnPreparedListener, FileDownloader.FileDownloadCallBack {
    private static final long serialVersionUID = 1L;
    private TextureVideoView videoView;
    private WebImageView ivThumbnail;
    private ProgressBar pbVideo;
    private ImageView ivPlay;
    private int screenWidth;
    /**
     * Half the screen width, set in onFinishInflate, and used as the width cap for the bubble.
     */
    private int maxWidth;
    /**
     * Local cache path of the current video. It is replaced on every new message, and the download
     * callback and onPrepared compare against it so that stale results are dropped.
     */
    private File videoFile;
    private DisplayImageOptions options;
    private Context context;
    /**
     * Fetched once in onFinishInflate and changed in place by both init methods, so the new size
     * takes effect on this view's own params.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Compared by reference, so an equal string held in a different object still causes a full
     * re-initialisation.
     */
    private String mVideoInfo;
    private String thumbnailKey;
    private String videoKey;
    private boolean isLoadOnlyWifi = false;
    /**
     * Set true only in onPrepared, and cleared on new content or on stop. videoPlay refuses to
     * start while it is false.
     */
    private volatile boolean isPrepared = false;
    private volatile boolean isScroll = false;
    private volatile boolean isDownloaded = false;
    private BaseMessage preparedMessage;
    /**
     * Set only by initMessage. When it is null, a tap opens ChatVideoActivity with just the
     * videoKey.
     */
    private BaseMessage message;

    public ChatVideoView(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
    }

    public ChatVideoView(Context context, AttributeSet atts, int style) {
        super(context, atts, style);
        this.context = context;

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview, so no screen measurement, preference read or image
        // options setup runs there.
        if (!isInEditMode()) {
            screenWidth = PixelUtil.getWidth(context);
            maxWidth = screenWidth / 2;
            layoutParams = getLayoutParams();
            ivThumbnail = (WebImageView) findViewById(R.id.iv_video_thumbnail);
            pbVideo = (ProgressBar) findViewById(R.id.pb_video);
            ivPlay = (ImageView) findViewById(R.id.iv_video_play);
            videoView = (TextureVideoView) findViewById(R.id.videoview);

            /** 视频播放完毕时，停止播放 */
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing the prepared listener means a later prepare does not auto-start.
                    // Pressing play registers the listener again.
                    videoView.setOnPreparedListener(null);
                    ivThumbnail.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.VISIBLE);
                    videoView.stopPlayback();
                }
            });

            /** 视频播放异常时，记录日志 */
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Logs the videoKey together with the what and extra codes. Returning true
                    // marks the error as handled, so MediaPlayer does not also call the completion
                    // listener. The thumbnail and play button come back so the user can retry.
                    CrashLogUtils.getInstace().saveToLogFile(Constant.LOG_DIR + "/videoError.log", "视频播放失败，videoKey：" + videoKey + ",what code：" + what
                            + "Extra code：" + extra);
                    ivThumbnail.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            /** 单击视频时停止播放，并显示大图 */
            videoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.setOnPreparedListener(null);
                    ivThumbnail.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.VISIBLE);
                    videoView.stopPlayback();
                    if (message == null) {
                        Intent intent = new Intent(context, ChatVideoActivity.class);
                        intent.putExtra("videoKey", videoKey);
                        context.startActivity(intent);
                    } else {
                        // Assumes the view was inflated with an Activity context, because the
                        // transition override below needs one.
                        Activity activity = (Activity) context;
                        Intent intent = new Intent(activity, ChatImageActivity.class);
                        intent.putExtra("friendId", message.getUserId());
                        intent.putExtra("currentMsg", message);
                        // Friend chat sends isStranger false, and any other activity that is not a
                        // group chat sends true.
                        if (activity instanceof FriendChatActivity) {
                            intent.putExtra("isStranger", false); // 判断是否是来自陌生人聊天
                        } else if (activity instanceof GroupChatActivity) {
                            try {
                                // Replaces the user id put into friendId above with the group id.
                                // If the cast fails, the user id stays.
                                intent.putExtra("friendId", ((GroupChatBean) message).getGroupId());
                            } catch (Exception ignored) {

                            }
                            intent.putExtra("isGroup", true);
                        } else {
                            intent.putExtra("isStranger", true); // 判断是否是来自陌生人聊天
                        }
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.zoomin, 0);
                    }

                }
            });

            isLoadOnlyWifi = PreferenceUtils.getPrefBoolean(getContext(), "flow_control_only_wifi", false);

            ivPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registered again on every press, because completion, a tap on the video and
                    // initVideo all clear it.
                    videoView.setOnPreparedListener(ChatVideoView.this);
                    if (videoFile.exists()) {
                        videoView.setVideoPath(videoFile.getPath());
                    } else {
                        // The parent directory is named by the MD5 hash and must exist before the
                        // downloader writes into it.
                        File videoDirFile = videoFile.getParentFile();
                        if (!videoDirFile.exists()) {
                            videoDirFile.mkdirs();
                        }
                        downVideoFile(videoKey);
                    }
                }
            });
            // Thumbnails are cached in memory and on disc and decoded as RGB_565, which uses two
            // bytes per pixel. One placeholder drawable covers both loading and failure.
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.default_loading_pic_null).showImageOnFail(R.drawable.default_loading_pic_null)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(false).build();
        }
    }

    public void initMessage(BaseMessage message) {
        // Compares by reference, so rebinding the same message object in a recycled list keeps the
        // current playback state.
        if (this.message == null || this.message != message) {
            this.message = message;
            isPrepared = false;
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            JSONObject json = JSONObject.parseObject(message.getContent());
            thumbnailKey = json.getString("img");
            videoKey = json.getString("sight");
            long length = json.getLongValue("byte");
            int width = json.getIntValue("w");
            int height = json.getIntValue("h");
            int duration = json.getIntValue("t");

            // Wide videos are scaled down to half the screen, and narrower ones keep their size.
            // For example, on a 1080 screen maxWidth is 540, so a 720x1280 video gives a scale of
            // 0.75 and a 540x960 bubble, while a 480x640 video stays 480x640.
            if (width > maxWidth) {
                float scale = (float) maxWidth / width;
                layoutParams.width = maxWidth;
                layoutParams.height = (int) (height * scale);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            showThumbnail(thumbnailKey);
            // The file name is the MD5 of the full video URL, and the file is stored as
            // VIDEO_DIR/<md5>/<md5>.
            String fileName = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(videoKey));
            videoFile = new File(Constant.VIDEO_DIR + File.separator + fileName, fileName);
        }
    }

    /**
     * 初始化视频
     * 
     * @param videoInfo
     */
    public void initVideo(String videoInfo) {
        // Cleared even when the info is unchanged, so a prepare that is still pending for this
        // view will not auto-start.
        videoView.setOnPreparedListener(null);
        if (mVideoInfo == null || mVideoInfo != videoInfo) {
            mVideoInfo = videoInfo;
            isPrepared = false;
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            JSONObject json = JSONObject.parseObject(mVideoInfo);
            thumbnailKey = json.getString("img");
            videoKey = json.getString("sight");
            int width = json.getIntValue("w");
            int height = json.getIntValue("h");
            // Unlike initMessage, this always scales to maxWidth, so narrow videos grow too. For
            // example, with maxWidth 540 a 360x480 video gets a scale of 1.5 and becomes 540x720.
            float scale = (float) maxWidth / width;
            layoutParams.width = maxWidth;
            layoutParams.height = (int) (height * scale);
            showThumbnail(thumbnailKey);
            String fileName = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(videoKey));
            videoFile = new File(Constant.VIDEO_DIR + File.separator + fileName, fileName);
        }
    }

    private void downVideoFile(String videoKey) {
        pbVideo.setVisibility(View.VISIBLE);
        // The result reaches statusChange only while this view still shows the same file.
        final File targetFile = videoFile;
        FileDownloader.getInstance().download(Constant.BuildIconUrl.getIconUrl(videoKey), targetFile, new FileDownloader.FileDownloadCallBack() {
            @Override
            public void progress(String threadKey, long fileSize, long downloadSize) {
                ChatVideoView.this.progress(threadKey, fileSize, downloadSize);
            }

            @Override
            public void statusChange(String threadKey, int existCode) {
                // File.equals compares paths. If the view has since been bound to another video,
                // the result is dropped and the progress bar stays as the new binding left it.
                if (targetFile.equals(videoFile)) {
                    ChatVideoView.this.statusChange(threadKey, existCode);
                }
            }
        });
    }

    private void showThumbnail(String icon) {
        // Resets the overlays to their idle state before loading the image from the URL built from
        // the key.
        ivThumbnail.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.VISIBLE);
        pbVideo.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(icon), ivThumbnail, options);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores prepare callbacks for any path other than the current file, such as one left
        // over from a recycled row.
        if (videoView.getVideoPath().equals(videoFile.getPath())) {
            // Plays muted and without looping, so the completion listener fires at the end and
            // restores the thumbnail.
            mp.setVolume(0f, 0f);
            mp.setLooping(false);
            isPrepared = true;
            ivThumbnail.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
            videoPlay();
        }
    }

    /**
     * There is no paused position. Playing again goes back through the play button and a fresh
     * prepare.
     */
    public void videoPause() {
        videoStop();
    }

    public void videoStop() {
        if (videoView != null) {
            // Acts only while playing. A prepared but idle view keeps isPrepared and its overlays
            // as they are.
            if (videoView.isPlaying()) {
                ivThumbnail.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.VISIBLE);
                pbVideo.setVisibility(View.GONE);
                isPrepared = false;
                videoView.stopPlayback();
            }
        }

    }

    public void videoPlay() {
        if (videoView != null && isPrepared && !videoView.isPlaying()) {

            // The application holds a weak reference to the last view that started, so that view
            // can be stopped before this one plays. A view that is no longer referenced elsewhere
            // can still be garbage collected. If the reference points to this view, videoStop does
            // nothing because it is not yet playing.
            WeakReference<ChatVideoView> videosReferences = GaldezaApplication.getInstance().videosReferences;
            if (videosReferences != null) {
                ChatVideoView chatVideoView = videosReferences.get();
                if (chatVideoView != null) {
                    chatVideoView.videoStop();
                }
            }
            GaldezaApplication.getInstance().videosReferences = new WeakReference<ChatVideoView>(this);
            videoView.start();
        }
    }

    @Override
    public void progress(String threadKey, long fileSize, long downloadSize) {

    }

    @Override
    public void statusChange(String threadKey, int existCode) {
        // Only code 200 moves on to playback; any other code hides the progress bar and leaves the
        // play button for another try.
        // setVideoPath then leads to onPrepared if the listener is still registered.
        if (existCode == 200) {
            pbVideo.setVisibility(View.GONE);
            ivThumbnail.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
            videoView.setVideoPath(videoFile.getPath());
        } else {
            pbVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        videoView.setOnLongClickListener(l);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(OnScrollEvent event) {
        // Every scroll state falls through to default, so scroll events leave the view unchanged.
        switch (event.scrollState) {
            default:
                break;
        }
    }
}
