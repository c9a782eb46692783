package com.galdeza.ichat.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 电源键监听：按下电源键灭屏时回调
 */
public class PowerKeyObserver {

	public interface OnPowerKeyListener {
		void onPowerKeyPressed();
	}

	private final Context context;

	private OnPowerKeyListener listener;

	private boolean listening;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && listener != null) {
				listener.onPowerKeyPressed();
			}
		}
	};

	public PowerKeyObserver(Context context) {
		this.context = context;
	}

	public void setPowerKeyListener(OnPowerKeyListener listener) {
		this.listener = listener;
	}

	public void startListen() {
		if (!listening) {
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			listening = true;
		}
	}

	public void stopListen() {
		if (listening) {
			context.unregisterReceiver(receiver);
			listening = false;
		}
	}
}
