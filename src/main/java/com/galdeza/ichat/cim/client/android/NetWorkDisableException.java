/*
 * Checked exception that signals the network is unavailable; it can carry an optional detail
 * message.
 */
package com.galdeza.ichat.cim.client.android;

public class NetWorkDisableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetWorkDisableException() {
		super();
	}

	/**
	 * <p>
	 * 功能描述：构造方法
	 * </p>
	 * 
	 * @param detailMessage
	 */
	public NetWorkDisableException(String detailMessage) {
		super(detailMessage);
	}

}
