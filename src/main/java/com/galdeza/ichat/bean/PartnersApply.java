package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 一条合作伙伴申请（进度查询的一项）。
 */
public class PartnersApply implements Serializable {
	private static final long serialVersionUID = 1L;
	/* 被申请成为伙伴的用户 */
	private String applyUserId;
	/* 真实姓名 */
	private String applyRname;
	/* 0 审核中 1 审核通过 2 审核不通过 */
	private String auditStatus;
	/* 毫秒时间 */
	private String createTime;

	public String getApplyUserId() { return applyUserId; }
	public void setApplyUserId(String applyUserId) { this.applyUserId = applyUserId; }
	public String getApplyRname() { return applyRname; }
	public void setApplyRname(String applyRname) { this.applyRname = applyRname; }
	public String getAuditStatus() { return auditStatus; }
	public void setAuditStatus(String auditStatus) { this.auditStatus = auditStatus; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
