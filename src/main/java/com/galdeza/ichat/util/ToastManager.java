/*
 * Shows short toasts with the application context from any thread. Every show is posted to the
 * main looper, and the previous toast is cancelled there first, so only the newest text stays on
 * screen.
 */
package com.galdeza.ichat.util;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局提示（用应用的 Context）：同一时间只显示一条，新的替换旧的；可在任意线程调用
 */
public class ToastManager {

	private static ToastManager manager;

	/**
	 * Bound to the main looper so callers on worker threads never touch Toast directly.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Toast toast;

	public static synchronized ToastManager getManager() {
		if (manager == null) {
			manager = new ToastManager();
		}
		return manager;
	}

	public void show(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The toast field is read and written only inside runnables on the main thread, so
				// no locking is needed for it.
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
