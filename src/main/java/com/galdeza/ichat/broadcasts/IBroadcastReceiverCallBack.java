/*
 * Declares the callbacks a registered receiver invokes, one per recognised action. Each callback
 * is given the intent's extras, which may be null.
 */
package com.galdeza.ichat.broadcasts;

import android.os.Bundle;

/**
 * 广播回调
 */
public interface IBroadcastReceiverCallBack {

	public void onRefresh(Bundle mBundle);

	public void onChange(Bundle mBundle);

	public void onAgree2request(Bundle mBundle);

	public void onRequest2addfriends(Bundle mBundle);

	public void onLocatesuccess(Bundle mBundle);

	public void onToUpdateGroup(Bundle mBundle);
}
