/*
 * Single no-argument callback that fires when the contact list changes.
 */
package com.galdeza.ichat.cim.client.android;

public interface OnContactChangedListener {
	public void onContactChanged();
}
