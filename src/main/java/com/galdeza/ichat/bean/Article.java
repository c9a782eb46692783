/*
 * Represents one posted item with its text, image, link and counters, plus in-memory lists of
 * comments and praises. Only fields with a Column or Id annotation map to the t_ichat_article
 * table; the praise count and both lists have none.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "t_ichat_article")
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	public String keyId;
	@Column(name = "type")
	public String type;// 动态类型 （20.文字，21.文章图片，22.纯图片，23.带标题图片，24.带标题链接，25.推荐用户）,
	@Column(name = "userId")
	public String userId;// 发表用户Keyid,
	@Column(name = "content")
	public String content;// 文字内容 type为 20，21，24有效,
	@Column(name = "image")
	public String image;// 图片 type为 21，23 有效,
	@Column(name = "thumbnail")
	public String thumbnail;// 略缩图 type为 22 有效,
	@Column(name = "link")
	public String link;// url链接 type 为24 有效,
	@Column(name = "timestamp")
	public String timestamp;// 创建时间戳,
	@Column(name = "comment")
	public String comment;// 评论数量,
	@Column(name = "account")
	public String account;// 帐户id,
	public String praise;// 点赞数量
	public List<Comment> commentList;// 评论列表
	public ArrayList<PraiseBean> praiseList;// 点赞列表

	/**
	 * Creates the list on first use, so a fresh Article has a null commentList until the first
	 * add, and readers must still handle null.
	 */
	public void addComment(Comment c) {
		if (commentList == null) {
			commentList = new ArrayList<Comment>();
		}
		commentList.add(c);
	}

	/**
	 * Uses the same lazy creation as addComment: praiseList stays null until a praise is added,
	 * and a repeated praise is appended again without any check.
	 */
	public void addPraise(PraiseBean praise) {
		if (praiseList == null) {
			praiseList = new ArrayList<PraiseBean>();
		}
		praiseList.add(praise);
	}

}
