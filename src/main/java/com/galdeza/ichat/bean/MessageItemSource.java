/*
 * Lets callers treat any message source uniformly through its icons, name and id.
 */
package com.galdeza.ichat.bean;

public interface MessageItemSource {
	public final static String SOURCE = "SOURCE";

	public int getDefaultIconRID();

	public String getWebIcon();

	public String getName();

	public String getId();
}
