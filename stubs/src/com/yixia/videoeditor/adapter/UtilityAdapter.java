/*
 * Stand-in for the Yixia SDK's native filter bridge (not served): the stand-in recorder applies
 * no filters, so there is no parser to set up or free.
 */
package com.yixia.videoeditor.adapter;

public class UtilityAdapter {

	public static void initFilterParser() {
	}

	public static void freeFilterParser() {
	}
}
