/*
 * Holds one partner application as a plain serializable holder with getters and setters and no
 * logic.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 合作伙伴申请（进度查询的一行）。
 */
public class PartnersApply implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 申请人 */
	private String applyUserId;
	/** 申请人真实姓名 */
	private String applyRname;
	/** 申请时间（毫秒） */
	private String createTime;
	/** 0 审核中，1 通过，2 未通过 */
	private String auditStatus;

	public String getApplyUserId() {
		return applyUserId;
	}

	public void setApplyUserId(String applyUserId) {
		this.applyUserId = applyUserId;
	}

	public String getApplyRname() {
		return applyRname;
	}

	public void setApplyRname(String applyRname) {
		this.applyRname = applyRname;
	}

	/**
	 * Millisecond text; parse it with Long.parseLong before formatting it as a date.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * The status is a String, so compare it as "1".equals(getAuditStatus()) rather than as a
	 * number.
	 */
	public String getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}
}
