/*
 * Holds one record linking a fromUserId to a toUserId, mapped to the t_ichat_contactfriendbean
 * table with keyId as its identifier column. It also keeps the sender's icon, name and account, an
 * attached message, a status, a creation time and a message id, all as Strings. The accessors copy
 * values in and out without checks, and toString prints every field.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name="t_ichat_contactfriendbean")
public class ContactFriendBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The fields are package-private, so code in the same package can set them without going
	 * through the setters.
	 */
	@Id(name="keyId")
	String keyId;
	@Column(name="status")
	String status;
	@Column(name="createTime")
	String createTime;
	
	@Column(name="toUserId")
	String toUserId;
	@Column(name="fromUserId")
	String fromUserId;
	/**
	 * The sender detail fields use the form prefix in both field and column names, while the
	 * sender id uses from.
	 */
	@Column(name="formUserIcon")
	String formUserIcon;
	@Column(name="formUserName")
	String formUserName;
	@Column(name="addMsg")
	String addMsg;
	@Column(name="formUserAccount")
	String formUserAccount;
	/**
	 * msgid is lower case in both the column and the field name, unlike the camelCase keyId.
	 */
	@Column(name="msgid")
	String msgid;
	
	/**
	 * The explicit super() call only invokes Object's constructor, so all fields start null.
	 */
	public ContactFriendBean() {
		super();
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	public String getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	public String getFormUserIcon() {
		return formUserIcon;
	}
	public void setFormUserIcon(String formUserIcon) {
		this.formUserIcon = formUserIcon;
	}
	public String getFormUserName() {
		return formUserName;
	}
	public void setFormUserName(String formUserName) {
		this.formUserName = formUserName;
	}
	public String getAddMsg() {
		return addMsg;
	}
	public void setAddMsg(String addMsg) {
		this.addMsg = addMsg;
	}
	public String getFormUserAccount() {
		return formUserAccount;
	}
	public void setFormUserAccount(String formUserAccount) {
		this.formUserAccount = formUserAccount;
	}
	
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	@Override
	public String toString() {
		return "ContactFriendBean [keyId=" + keyId + ", status=" + status
				+ ", createTime=" + createTime + ", toUserId=" + toUserId
				+ ", fromUserId=" + fromUserId + ", formUserIcon="
				+ formUserIcon + ", formUserName=" + formUserName
				+ ", addMsg=" + addMsg + ", formUserAccount=" + formUserAccount
				+ ", msgid=" + msgid + "]";
	}
	
}
