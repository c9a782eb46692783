/*
 * Describes one device image or video, set once by the constructor, with a single mutable select
 * flag that the album screen toggles to track picks. equals is not overridden, so list lookups
 * such as contains and remove match only the same instance.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import java.io.Serializable;

/**
 * 本机相册里的一张图片或一段视频（选择图片时用）
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The path is what gets compared against, and added to, Bimp.drr.
	 */
	private String path;
	private String thumbnailPath;
	private int width;
	private int height;
	private long size;
	/** 视频时长（毫秒） */
	private long duration;
	private boolean video;
	private boolean select;
	private long createTime;

	public PhotoItem(String path, String thumbnailPath, int width, int height, long size, long duration,
			boolean video, long createTime) {
		this.path = path;
		this.thumbnailPath = thumbnailPath;
		this.width = width;
		this.height = height;
		this.size = size;
		this.duration = duration;
		this.video = video;
		this.createTime = createTime;
	}

	public String getPath() {
		return path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public long getSize() {
		return size;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isVideo() {
		return video;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public long getCreateTime() {
		return createTime;
	}
}
