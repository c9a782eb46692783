/*
 * Uploads a local video and its thumbnail in parallel and reports one combined outcome to an
 * optional listener. upload resets two counters and starts both transfers. complete and failed
 * each count their own result, so the listener gets complete only when both succeed, and gets
 * failed once in any other case.
 */
package com.galdeza.ichat.network;

import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.db.FileUploadStatusDBManager;
import com.galdeza.ichat.db.LocalVideoDBManager;

import java.io.File;

/**
 * 视频文件上传回调
 * 
 */
public class VideoUploadHandler implements FileUploader.OnUploadCallBack {

    /**
     * 视频文件上传完成回调接口
     */
    public interface OnVideoFileUploadCallback {
        /** Called when the video and thumnail files are both uploaded */
        void complete(LocalVideo localVideo);

        void failed(LocalVideo localVideo, Exception e);
    }

    private OnVideoFileUploadCallback onVideoFileUploadCallback;
    private LocalVideo localVideo;
    private int completeCount = 0;
    private int failedCount = 0;
    private Exception failException;

    public void upload(LocalVideo localVideo) {
        this.localVideo = localVideo;
        this.completeCount = 0;
        this.failedCount = 0;
        String key = localVideo.getId();
        File video = new File(localVideo.getVideoPath());
        File thumnail = new File(localVideo.getThumnailPath());
        // The thumbnail is uploaded under the video id, and the video under the id plus .mp4.
        FileUploader.asyncUpload(key, thumnail, this);
        FileUploader.asyncUpload(key + ".mp4", video, this);
    }

    /**
     * Records each uploaded key with status 1, then counts it. The second success marks the video
     * uploaded in LocalVideoDBManager. A success that arrives after a failure reports failed, so a
     * failure followed by a success ends in exactly one failed call.
     */
    @Override
    public void complete(String key, File file) {
        // 插入数据库
        FileUploadStatusDBManager.getManager().insert(key, 1);
        completeCount++;
        if (completeCount == 2) {
            LocalVideoDBManager.getManager().updateStatus(localVideo.getId(), true);
            if (onVideoFileUploadCallback != null) {
                onVideoFileUploadCallback.complete(localVideo);
            }
        } else if (completeCount == 1 && failedCount == 1) {
            if (onVideoFileUploadCallback != null) {
                onVideoFileUploadCallback.failed(localVideo, failException);
            }
        }
    }

    public void setOnVideoFileUploadCallback(OnVideoFileUploadCallback onVideoFileUploadCallback) {
        this.onVideoFileUploadCallback = onVideoFileUploadCallback;
    }

    @Override
    public void failed(Exception e, String key) {
        failException = e;
        failedCount++;
        // Two failures report failed. A failure that follows one success reports it too, with the
        // latest exception.
        if (failedCount == 2) {
            if (onVideoFileUploadCallback != null) {
                onVideoFileUploadCallback.failed(localVideo, failException);
            }
        } else if (completeCount == 1 && failedCount == 1) {
            if (onVideoFileUploadCallback != null) {
                onVideoFileUploadCallback.failed(localVideo, failException);
            }
        }
    }

}
