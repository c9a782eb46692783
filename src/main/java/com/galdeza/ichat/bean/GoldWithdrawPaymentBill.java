/*
 * Serializable holder of an application number and a keyId, both private and without accessors in
 * this class.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 提现账单
 *
 */
public class GoldWithdrawPaymentBill implements Serializable {


	private static final long serialVersionUID = 4786428254172785508L;
	
	/**
	 * 申请单号
	 */
	private String applicationNo;
	
	private String keyId;
}
