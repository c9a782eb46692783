/*
 * Lets the user publish a recorded video with optional text, previewing its thumbnail and looping
 * playback. Tapping publish builds the shared apiParams map in PublishVideo. If the current user
 * has no stored coordinates, it first starts a Baidu location request, and onReceiveLocation fills
 * them in. publishVideo then either sends the publish request directly or uploads the file through
 * VideoUploadHandler and sends the request once the upload completes. Success and failure
 * callbacks hide the progress dialog, re-enable the publish button and, on success, flag the video
 * list for refresh and close the screen.
 */
package com.galdeza.ichat.ui.video;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.TextureVideoView;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.network.VideoUploadHandler;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HotViedeoPublishActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser, BDLocationListener {
    private Button rightBtn;
    /**
     * Video metadata passed in by the intent; if it is null, playback is skipped and publishing
     * shows an error and closes the screen.
     */
    private LocalVideo mLocalVideo;
    private TextureVideoView mVideo;
    private User self;
    private LinearLayout publishToCircle;
    private CheckBox mCheck2circle;
    private String videoPath;
    private String thumnailPath;
    private ImageView ivThumnail;
    /** 是否显示同步发布选项 */
    private boolean isFromGaldeza;
    private HttpAPIRequester mRequester;
    private EditText mEdtActicle;
    /**
     * Server-side key for the thumbnail; when non-empty it is preferred over the video id for the
     * "img" field.
     */
    private String thumbnailKey;
    /**
     * Loads the thumbnail in RGB_565 with memory and disc caching off, showing circle_default_bg
     * while loading, on failure or for an empty URI.
     */
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.circle_default_bg).showImageOnFail(R.drawable.circle_default_bg)
            .cacheInMemory(false).cacheOnDisc(false).showImageOnLoading(R.drawable.circle_default_bg)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(false)
            .build();
    /**
     * Created lazily the first time coordinates are missing and reused for later taps so only one
     * client is started; onDestroy stops it.
     */
    private LocationClient mLocationClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequester = HttpAPIRequester.getInstance();
        // The intent extras are read before setContentView, so initViews can rely on them being
        // set.
        videoPath = getIntent().getStringExtra("videoPath");
        thumnailPath = getIntent().getStringExtra("thumnailPath");
        thumbnailKey = getIntent().getStringExtra("thumnailKey");
        isFromGaldeza = getIntent().getBooleanExtra("isFromGaldeza", false);
        mLocalVideo = (LocalVideo) getIntent().getSerializableExtra("LocalVideo");
        setContentView(R.layout.activity_video_hot_publish);
        self = GaldezaApplication.getInstance().getCurrentUser();
        initViews();
    }

    private void initViews() {
        $(R.id.btn_video_recorder_close).setOnClickListener(this);
        ivThumnail = $(R.id.iv_video_thumnail);
        ImageLoader.getInstance().displayImage("file://" + thumnailPath, ivThumnail, displayImageOptions);
        mVideo = (TextureVideoView) $(R.id.iv_video_record);
        mCheck2circle = $(R.id.check_tocicle);
        if (mLocalVideo != null) {
            mVideo.setVideoPath(mLocalVideo.getVideoPath());
            // Playback starts only once the player is prepared, and looping makes the preview
            // repeat until the screen closes.
            mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    mVideo.start();
                }
            });
        }
        rightBtn = $(R.id.btn_video_publish);
        publishToCircle = $(R.id.lin_publishtoCircle);
        rightBtn.setOnClickListener(this);
        mEdtActicle = $(R.id.edt_article);
        if (isFromGaldeza) {// 显示是否同步发布的选项
            publishToCircle.setVisibility(View.VISIBLE);
        } else {
            publishToCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_video_recorder_close:
            finish();
            break;

        case R.id.btn_video_publish:
            // Blocks double taps for 3000 ms; the request callbacks may re-enable the button
            // sooner.
            rightBtn.setClickable(false);
            rightBtn.postDelayed(new Runnable() {

                @Override
                public void run() {
                    rightBtn.setClickable(true);
                }
            }, 3000);
            PublishVideo();
            break;
        default:
            break;
        }
    }

    private void PublishVideo() {
        // apiParams is cleared on every tap so values from an earlier attempt, such as an old
        // article or video JSON, do not carry over.
        apiParams.clear();
        apiParams.put("userId", self.keyId);
        if (publishToCircle.getVisibility() == View.VISIBLE) {// 如果显示同步选项，则按勾选结果
            if (mCheck2circle.isChecked()) {
                apiParams.put("syncFlag", 1);
            } else {
                apiParams.put("syncFlag", 0);
            }
        } else {
            apiParams.put("syncFlag", 0);
        }
        // The article is sent only when the text box is non-empty; otherwise the key is left out.
        if (StringUtils.isNotEmpty(mEdtActicle.getText().toString())) {
            apiParams.put("article", mEdtActicle.getText().toString());
        }
        // Both stored coordinates must be non-empty to skip locating; if either is missing,
        // publishing waits for onReceiveLocation.
        if (!StringUtils.isEmpty(self.longitude) && !StringUtils.isEmpty(self.latitude)) {
            apiParams.put("longitude", self.longitude);
            apiParams.put("latitude", self.latitude);
            publishVideo();
        } else {
            // A second tap while locating creates no new client; the running client's next
            // location result triggers the publish.
            if (mLocationClient == null) {
                showProgressDialog("定位中...");
                mLocationClient = new LocationClient(this);
                mLocationClient.setAK("YOUR_BAIDU_AK");
                mLocationClient.registerLocationListener(this);
                LocationClientOption option = new LocationClientOption();
                option.setAddrType("all");// 返回的定位结果包含地址信息
                option.setCoorType("bd09ll");// 百度的坐标
                option.setServiceName("com.baidu.location.service_v2.9");
                option.disableCache(false);
                mLocationClient.setLocOption(option);
                mLocationClient.start();
            }
        }
    }

    /**
     * Adds the video description as a JSON string under "video" and then chooses between sending
     * it now and uploading the file first.
     */
    private void publishVideo() {
        if (mLocalVideo != null) {
            JSONObject ob = new JSONObject();
            if (StringUtils.isNotEmpty(thumbnailKey)) {
                ob.put("img", thumbnailKey);
            } else {
                // With no thumbnail key, "img" falls back to the video id, but only if the file at
                // videoPath exists; otherwise "img" is omitted.
                File f = new File(videoPath);
                if (f.exists()) {
                    ob.put("img", mLocalVideo.getId());
                }
            }
            // The uploaded file name is the id plus ".mp4", e.g. id "abc" gives "abc.mp4".
            ob.put("sight", mLocalVideo.getId() + ".mp4");
            ob.put("byte", mLocalVideo.getSize());
            ob.put("w", mLocalVideo.getWidth());
            ob.put("h", mLocalVideo.getHeight());
            ob.put("t", mLocalVideo.getDuration());
            apiParams.put("video", ob.toJSONString());
            if (mLocalVideo.getStatus() == 1) {// 文件已上传
                showProgressDialog("正在上传...");
                mRequester.execute(apiParams, URLConstant.VIDEOPUBLISH, this);
            } else {
                // Any status other than 1 uploads the file first; the publish request is then sent
                // from the upload's complete callback with the same apiParams.
                uploadFile();
            }
        } else {
            // 视频来源有误
            showToask("视频来源有误,请重新录制!");
            finish();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the client only when it is started avoids touching one that was never created
        // or has already stopped.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
        hideProgressDialog();
        // Only the publish URL is handled; responses for other URLs are ignored here.
        if (url.equals(URLConstant.VIDEOPUBLISH)) {
            // The code is compared as a string, so only exactly "200" counts as success; other
            // codes are turned into a toast by ReturnCodeUtil.
            if ("200".equals(code)) {
                showToask("上传成功！");
                rightBtn.setClickable(true);
                GaldezaApplication.cacheMap.put("videoFocusChanged", "1");// 通知视频列表刷新
                finish();
            } else {
                rightBtn.setClickable(true);
                ReturnCodeUtil.showToast(code);
            }
        }
    }

    @Override
    public void onFailed(Exception e, String url) {
        // Failures on other URLs leave the progress dialog and button unchanged.
        if (url.equals(URLConstant.VIDEOPUBLISH)) {
            hideProgressDialog();
            showToask("上传失败，请重新上传！");
            rightBtn.setClickable(true);
        }
    }

    @Override
    public Map<String, Object> getRequestParams() {
        return null;
    }

    @Override
    public void onRequest(String url) {
    }

    /**
     * Each call builds a fresh handler, so a retry from the failure dialog re-uploads the whole
     * file with a new callback.
     */
    private void uploadFile() {
        VideoUploadHandler videoUploadHandler = new VideoUploadHandler();
        videoUploadHandler.setOnVideoFileUploadCallback(new VideoUploadHandler.OnVideoFileUploadCallback() {

            @Override
            public void failed(LocalVideo localVideo, Exception e) {
                // The button is re-enabled before the retry dialog, so the user can also tap
                // publish again instead.
                hideProgressDialog();
                rightBtn.setClickable(true);
                final CustomDialog dialog = new CustomDialog(HotViedeoPublishActivity.this);
                dialog.setTitle("上传失败");
                dialog.setMessage("上传失败，是否重试");
                dialog.setButtonsText("取消", "确定");
                dialog.setOperationListener(new CustomDialog.OnOperationListener() {
                    @Override
                    public void onRightClick() {
                        dialog.cancel();
                        // Retrying reuses mLocalVideo and the apiParams built earlier, so the
                        // publish request after a successful retry carries the same fields.
                        uploadFile();
                    }

                    @Override
                    public void onLeftClick() {
                        dialog.cancel();
                    }
                });
                dialog.show();

            }

            @Override
            public void complete(LocalVideo localVideo) {
                hideProgressDialog();
                mRequester.execute(apiParams, URLConstant.VIDEOPUBLISH, HotViedeoPublishActivity.this);
            }
        });
        // The dialog is passed false, unlike the other progress dialogs, while the upload runs.
        showProgressDialog("正在上传", false);
        videoUploadHandler.upload(mLocalVideo);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location is ignored and the locating dialog stays up until a non-null result
        // arrives.
        if (null != location) {
            hideProgressDialog();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // The doubles become strings by concatenation, e.g. 31.2 becomes "31.2". They are
            // stored on the user so a later publish skips locating.
            self.longitude = longitude + "";
            self.latitude = latitude + "";
            apiParams.put("longitude", longitude + "");
            apiParams.put("latitude", latitude + "");
            // The coordinates are added to the apiParams already built by PublishVideo, so the
            // article and syncFlag chosen before locating are kept.
            publishVideo();
        }
    }

    @Override
    public void onReceivePoi(BDLocation location) {
    }
}
