/*
 * Stand-in for the Baidu location SDK's options (the SDK is not served). Only the address type
 * changes what the stand-in client reports ("all": with an address); the coordinate type, service
 * name and cache switch have nothing to steer here.
 */
package com.baidu.location;

public class LocationClientOption {

	String addrType;

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void disableCache(boolean disable) {
	}
}
