/*
 * Row and JSON model for one post: the annotations map each field to a column of im_circleArticle
 * with _id as the key, and parsed JSON fills the same fields through public fields or setters.
 * Nested data stays as raw JSON text, so any reader must parse images, size, voice, video,
 * coordinates, praises and comments itself. Counts and flags are plain ints, and nothing here
 * validates them.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 微友圈的一条帖子，由 fastjson 从列表或详情接口解析，缓存在 im_circleArticle（rangeId 1 附近，2 好友）。
 * images、size、voice、video、coordinates、praises、comments 是 JSON 文本：
 * images 如 ["k1","k2"]，size 如 {"tw":"800","th":"600"}，voice 如 {"filePath":"k","length":"3.2"}，
 * video 如 {w,h,img,sight,byte,t}，coordinates 如 [经度,纬度]，praises 为 CirclePraiserInfo 数组，comments 为 CircleCommenter 数组。
 */
@Table(name = "im_circleArticle")
public class CircleListItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * String primary key, public, so it can be set directly as well as through set_id.
	 */
	@Id(name = "_id")
	public String _id;
	/**
	 * userId, icon, sex, age, video, praiseFlag, rangeId, status and submitTime are public and can
	 * be written directly; the remaining fields go through setters only.
	 */
	@Column(name = "userId")
	public int userId;
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	public String icon;
	/** 0 女，1 男 */
	@Column(name = "sex")
	public int sex;
	@Column(name = "age")
	public int age;
	@Column(name = "article")
	private String article;
	/**
	 * Kept as the raw array text; entries cut from it keep their quotes, which
	 * CircleImageGridAdapter and ImageBrowserActivity strip before use.
	 */
	@Column(name = "images")
	private String images;
	/**
	 * The tw and th values are strings in this JSON, so readers convert them before using them as
	 * numbers.
	 */
	@Column(name = "size")
	private String size;
	/**
	 * length arrives as text such as "3.2" and must be parsed as a decimal.
	 */
	@Column(name = "voice")
	private String voice;
	@Column(name = "video")
	public String video;
	/**
	 * Longitude comes first, the reverse of the common latitude-then-longitude order.
	 */
	@Column(name = "coordinates")
	private String coordinates;
	/**
	 * praiseCount and commentCount are separate columns; nothing here ties them to the lengths of
	 * the praises and comments arrays.
	 */
	@Column(name = "praiseCount")
	private int praiseCount;
	@Column(name = "commentCount")
	private int commentCount;
	/** 我是否赞过：1 是，0 否 */
	@Column(name = "praiseFlag")
	public int praiseFlag;
	/**
	 * One table caches both feeds, and this value tells which feed a row belongs to.
	 */
	@Column(name = "rangeId")
	public int rangeId;
	/** 1 已删除 */
	@Column(name = "status")
	public int status;
	@Column(name = "submitTime")
	public long submitTime;
	/** 发布到现在的时间，如 "5分钟" */
	@Column(name = "timeRange")
	private String timeRange;
	@Column(name = "showFlag")
	private int showFlag;
	@Column(name = "praises")
	private String praises;
	@Column(name = "comments")
	private String comments;

	/**
	 * getId and set_id both work on the same _id field despite their different names.
	 */
	public String getId() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public void setAge(int age) {
		this.age = age;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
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

	public int getPraiseFlag() {
		return praiseFlag;
	}

	public void setPraiseFlag(int praiseFlag) {
		this.praiseFlag = praiseFlag;
	}

	public int getRangeId() {
		return rangeId;
	}

	public void setRangeId(int rangeId) {
		this.rangeId = rangeId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public String getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}

	public int getShowFlag() {
		return showFlag;
	}

	public void setShowFlag(int showFlag) {
		this.showFlag = showFlag;
	}

	public String getPraises() {
		return praises;
	}

	public void setPraises(String praises) {
		this.praises = praises;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
