/*
 * Maps the gift version row of the annotated table, with keyId as its id column.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * <div>礼物版本</div>
 */
@Table(name = "t_galdeza_gift_version")
public class GiftVersion implements Serializable{
	
	private static final long serialVersionUID = -8440040742609674635L;
	
	/**
	 * keyId is the primary key of t_galdeza_gift_version.
	 */
	@Id(name = "keyId")
	private String keyId;//业务id
	/**
	 * The field and its column are named gift_version, but the accessors and toString expose it as
	 * version; setVersion writes this same field.
	 */
	@Column(name = "gift_version")
	private String gift_version  ;//礼物版本
	
	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public String getVersion() {
		return gift_version;
	}
	public void setVersion(String version) {
		this.gift_version = version;
	}
	@Override
	public String toString() {
		return "GiftVersion [keyId=" + keyId + ", version=" + gift_version
				+ "]";
	}
	
	
}
