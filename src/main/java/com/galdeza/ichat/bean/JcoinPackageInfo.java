/*
 * Maps one coin red packet record to the annotated table, covering the sender, the total and
 * number of splits, the status and the amount this user received. Unlike the other table beans
 * here, keyId carries a plain @Column annotation and no @Id. Every field is private with getters
 * and setters that store values unchecked. The amounts are of mixed types: totalFee and splitNum
 * are ints while selfRemark is a String.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 *
 * JCoin红包实体类
 */
@Table(name = "send_jcoinpackage_info")
public class JcoinPackageInfo implements Serializable{

	private static final long serialVersionUID = 3886334848569719492L;
	@Column(name = "keyId")
	private String keyId;// 业务id
	@Column(name = "sendId")
	private String sendId;// 冻结id
	@Column(name = "createTime")
	private long createTime;// 创建时间
	/**
	 * An int total, so values above Integer.MAX_VALUE cannot be stored, and no unit conversion is
	 * applied here.
	 */
	@Column(name = "totalFee")
	private int  totalFee; // 总数
	@Column(name = "orderNo")
	private String  orderNo;// 发放的订单号，最后一次收到的红包的订单号
	/**
	 * packStatus is a String code, so compare it with "0" or "1" as text.
	 */
	@Column(name = "packStatus")
	private String  packStatus;// 包状态 0：已经领取完 1：未领取完
	@Column(name = "leaveMsg")
	private String leaveMsg;// 留言
	@Column(name = "userId")
	private String  userId;// 发放人
	@Column(name = "userIcon")
	private String  userIcon;// 发放人icon
	@Column(name = "userName")
	private String  userName;// 发放人名字
	/**
	 * Stored independently of totalFee; nothing here divides the total by the split count or
	 * checks that splitNum is positive.
	 */
	@Column(name = "splitNum")
	private int  splitNum;//红包条目数
	@Column(name = "msgId")
	private String  msgId;//该红包在主列表中的id

	@Column(name = "packageId")
	private String  packageId;
	/**
	 * Held as a String rather than a number, so any arithmetic needs the caller to parse it first.
	 */
	@Column(name = "selfRemark")
	private String selfRemark;//自己领取的金额
	@Column(name = "changeComment")
	private String changeComment;//kcoin交易流水表中的comment字段

	public String getChangeComment() {
		return changeComment;
	}

	public void setChangeComment(String changeComment) {
		this.changeComment = changeComment;
	}

	public String getSelfRemark() {
		return selfRemark;
	}

	public void setSelfRemark(String selfRemark) {
		this.selfRemark = selfRemark;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPackStatus() {
		return packStatus;
	}

	public void setPackStatus(String packStatus) {
		this.packStatus = packStatus;
	}

	public String getLeaveMsg() {
		return leaveMsg;
	}

	public void setLeaveMsg(String leaveMsg) {
		this.leaveMsg = leaveMsg;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getSplitNum() {
		return splitNum;
	}

	public void setSplitNum(int splitNum) {
		this.splitNum = splitNum;
	}

	@Override
	public String toString() {
		// Starts with sendId rather than keyId and lists all fifteen mapped fields.
		return "JcoinPackageInfo [sendId=" + sendId + ", createTime="
				+ createTime + ", totalFee=" + totalFee + ", orderNo="
				+ orderNo + ", packStatus=" + packStatus + ", keyId=" + keyId
				+ ", leaveMsg=" + leaveMsg + ", userId=" + userId
				+ ", userIcon=" + userIcon + ", userName=" + userName
				+ ", splitNum=" + splitNum + ", msgId=" + msgId
				+ ", packageId=" + packageId + ", selfRemark=" + selfRemark
				+ ", changeComment=" + changeComment + "]";
	}
}
