/*
 * Stored row for one group-size price, in table t_ichat_groupSizeList with keyId as its id.
 * GroupSizeActivity sends keyId as groupSizeId. It uses payType (0 or 1) to choose the currency
 * label and shows payValue as the amount in the password dialog.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name="t_ichat_groupSizeList")
public class GroupSizeListInfo implements Serializable{
	private static final long serialVersionUID = 3862358329567058957L;

	@Id(name="keyId")
	private int keyId;
	
	@Column(name="payValue")
	private int payValue;
	
	@Column(name="max")
	private int max;
	
	@Column(name="payType")
	private int payType;
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}

	
	public int getKeyId() {
		return keyId;
	}
	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}
	
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public int getPayValue() {
		return payValue;
	}
	public void setPayValue(int payValue) {
		this.payValue = payValue;
	}
	
	
	


}
