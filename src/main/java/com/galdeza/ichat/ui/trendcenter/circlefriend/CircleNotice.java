/*
 * Row model for one circle notification, keyed by keyId. Every column is a String, including
 * status and createTime, so codes are compared as text and times must be parsed by the reader. The
 * fields are public and there are no accessors.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 朋友圈通知（推送 type 9、conTy 8xx：800 新动态，801-803 评论、赞等），存在 im_ncirclenotice。
 * status "0" 未读，"1" 已读；content 是 JSON（其中 icon 为发送者头像）。
 */
@Table(name = "im_ncirclenotice")
public class CircleNotice implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id(name = "keyId")
	public String keyId;
	@Column(name = "key")
	public String key;
	/* 发送者 */
	@Column(name = "userId")
	public String userId;
	@Column(name = "type")
	public String type;
	@Column(name = "msgType")
	public String msgType;
	@Column(name = "content")
	public String content;
	@Column(name = "status")
	public String status;
	@Column(name = "createTime")
	public String createTime;
}
