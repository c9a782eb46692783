/*
 * Records a video recorded or picked on this device as a row of t_galdeza_local_video: file and
 * thumbnail paths, size, dimensions, duration, upload status and creation time.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 本机录制或选取的视频
 */
@Table(name = "t_galdeza_local_video")
public class LocalVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 视频标识（文件的 MD5 或缩略图的键）
	 */
	@Id(name = "id")
	private String id;

	@Column(name = "videoPath")
	private String videoPath;

	@Column(name = "thumnailPath")
	private String thumnailPath;

	@Column(name = "width")
	private int width;

	@Column(name = "height")
	private int height;

	/**
	 * 时长（毫秒）
	 */
	@Column(name = "duration")
	private int duration;

	/**
	 * Stored as a long; duration above is an int of milliseconds, which tops out near 24.8 days.
	 */
	@Column(name = "size")
	private long size;

	/**
	 * 1 已上传，0 未上传
	 */
	@Column(name = "status")
	private int status;

	/**
	 * A long here, while the message classes keep createTime as a string.
	 */
	@Column(name = "createTime")
	private long createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 视频文件的路径
	 */
	public String getPath() {
		// getPath and getVideoPath return the same field, so setVideoPath changes both results.
		return videoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getThumnailPath() {
		return thumnailPath;
	}

	public void setThumnailPath(String thumnailPath) {
		this.thumnailPath = thumnailPath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Raw status as stored; unlike FileUploadStatus there is no boolean helper, so compare with 1
	 * to test for uploaded.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
