/*
 * Single-method callback that hands a string id and an int flag to whoever implements it.
 */
package com.galdeza.ichat.ui.contact;

public interface Adapterback{
	public void adapterback(String id, int flag);
}
