/*
 * Serializable record for one row of im_articleIds, mapped by annotations. objectId is the key
 * column, and submitTime, isShowFlag and rangeId are the columns that ArticleIdDBManager stores,
 * filters and counts on.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name = "im_articleIds")
public class CircleArticleIds implements Serializable {
	private static final long serialVersionUID = -3118958470280099954L;
	@Id(name = "objectId")
	private String objectId;
	@Column(name = "submitTime")
	private String submitTime;
	/**
	 * Stored as an int. The manager's count queries match it against "1" and "0", and its list
	 * filter matches it against the decimal text of the flag passed in.
	 */
	@Column(name = "isShowFlag")
	private int isShowFlag;
	/**
	 * The manager matches this as a string in its filter maps and writes it as a plain int into
	 * its count SQL.
	 */
	@Column(name = "rangeId")
	private int rangeId;
	
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	public int getIsShowFlag() {
		return isShowFlag;
	}
	public void setIsShowFlag(int isShowFlag) {
		this.isShowFlag = isShowFlag;
	}
	public int getRangeId() {
		return rangeId;
	}
	public void setRangeId(int rangeId) {
		this.rangeId = rangeId;
	}
	/**
	 * Lists all four fields in declaration order, with null text for any unset string.
	 */
	@Override
	public String toString() {
		return "CircleArticleIds [objectId=" + objectId + ", submitTime="
				+ submitTime + ", isShowFlag=" + isShowFlag + ", rangeId="
				+ rangeId + "]";
	}
	
	

}
