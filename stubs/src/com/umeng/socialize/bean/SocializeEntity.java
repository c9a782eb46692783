/*
 * Stand-in for the Umeng social SDK's share subject (the SDK is not served): the descriptor that
 * the share service was asked for.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
