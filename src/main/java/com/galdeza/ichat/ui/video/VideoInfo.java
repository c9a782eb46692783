/*
 * Holds one video with its publisher, counters and local flags, mapped onto t_ichat_videoInfo by
 * the annotations. _id is the key column, and each other annotated field becomes the column named
 * in its @Column. Fields are public, so they can be filled directly as well as through the
 * accessors. Several fields hold raw JSON text that this class never parses; callers decode video,
 * giftList, watchList and comments themselves.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 热门视频（附近、热门、关注列表及视频详情），由 fastjson 从服务器返回的 JSON 解析，缓存在 t_ichat_videoInfo。
 * video、giftList、watchList、comments 是 JSON 文本：video 为 {img,sight,w,h,t}，
 * giftList 为 VideoGift 数组，watchList 为 WatcherInfo 数组，comments 为 CircleCommenter 数组。
 */
@Table(name = "t_ichat_videoInfo")
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Key column, read through getId; with no setter it is set by writing the field.
	 */
	@Id(name = "_id")
	public String _id;

	@Column(name = "userId")
	public int userId;

	@Column(name = "name")
	public String name;

	@Column(name = "icon")
	public String icon;

	/** 0 女，1 男 */
	@Column(name = "sex")
	public int sex;

	@Column(name = "age")
	public int age;

	@Column(name = "article")
	public String article;

	/**
	 * Raw JSON object text; getVideo returns it unparsed.
	 */
	@Column(name = "video")
	public String video;

	/** 审核状态，1 表示已删除 */
	@Column(name = "status")
	public int status;

	/**
	 * A long here, while the index classes store updateTime as a String, so comparing the two
	 * needs parsing.
	 */
	@Column(name = "updateTime")
	public long updateTime;

	/**
	 * Counters are plain ints with setters. Nothing here keeps them in step with giftList,
	 * watchList or comments, so a local change to one does not touch the others.
	 */
	@Column(name = "playCount")
	public int playCount;

	@Column(name = "praiseCount")
	public int praiseCount;

	@Column(name = "commentCount")
	public int commentCount;

	@Column(name = "charmTotal")
	public int charmTotal;

	@Column(name = "totalPoints")
	public int totalPoints;

	@Column(name = "watchCount")
	public int watchCount;

	@Column(name = "giftList")
	public String giftList;

	@Column(name = "watchList")
	public String watchList;

	@Column(name = "comments")
	public String comments;

	/** 本地标记：不为空表示已播放过 */
	@Column(name = "isPlayed")
	public String isPlayed;

	/** 本地标记：不为空表示已点赞 */
	@Column(name = "isPraised")
	public String isPraised;

	/** 是否已关注发布者：0 否，1 是 */
	@Column(name = "focusStatus")
	public int focusStatus;

	/**
	 * Exposes _id under a conventional getter name; there is no matching setter.
	 */
	public String getId() {
		return _id;
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getVideo() {
		return video;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCharmTotal() {
		return charmTotal;
	}

	public void setCharmTotal(int charmTotal) {
		this.charmTotal = charmTotal;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	public void setWatchCount(int watchCount) {
		this.watchCount = watchCount;
	}

	public String getComments() {
		return comments;
	}

	public String getIsPlayed() {
		return isPlayed;
	}

	public void setIsPlayed(String isPlayed) {
		this.isPlayed = isPlayed;
	}

	public String getIsPraised() {
		return isPraised;
	}

	public void setIsPraised(String isPraised) {
		this.isPraised = isPraised;
	}

	public int getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(int focusStatus) {
		this.focusStatus = focusStatus;
	}
}
