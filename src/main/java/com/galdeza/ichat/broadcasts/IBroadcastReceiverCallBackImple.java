/*
 * Gives every callback an empty body, so a subclass overrides only the actions it needs. Because
 * the class is abstract, it is used through a subclass such as an anonymous class.
 */
package com.galdeza.ichat.broadcasts;

import android.os.Bundle;

/**
 * 广播回调实现
 */
public abstract class IBroadcastReceiverCallBackImple implements IBroadcastReceiverCallBack {

	@Override
	public void onRefresh(Bundle mBundle) {
	}

	@Override
	public void onChange(Bundle mBundle) {
	}

	@Override
	public void onAgree2request(Bundle mBundle) {
	}

	@Override
	public void onRequest2addfriends(Bundle mBundle) {
	}

	@Override
	public void onLocatesuccess(Bundle mBundle) {
	}

	@Override
	public void onToUpdateGroup(Bundle mBundle) {
	}
}
