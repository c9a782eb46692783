/*
 * Holds one delivery address as a table row through @Id and @Column annotations, with public
 * fields and no accessors or logic. An absent isDefault reads as 0, so only a value of 1 marks the
 * default.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 收货地址（MYRECEIVEADDLIST 的一行），本地存一份。
 */
@Table(name = "t_ichat_receive_address")
public class ReceiveAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	public String keyId;
	/** 收货人 */
	@Column(name = "recPerson")
	public String recPerson;
	@Column(name = "phone")
	public String phone;
	@Column(name = "address")
	public String address;
	/** 邮编 */
	@Column(name = "zipCode")
	public String zipCode;
	/** 1 为默认地址 */
	@Column(name = "isDefault")
	public int isDefault;
}
