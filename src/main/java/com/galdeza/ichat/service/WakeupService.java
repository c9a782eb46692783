/*
 * Arms, on each start command, a repeating wakeup alarm that broadcasts the action
 * com.galdeza.ichat.call.cpu.wakeup, first one second later and then every second. The
 * PendingIntent uses the same request code and action with FLAG_UPDATE_CURRENT, so repeated starts
 * rearm one alarm instead of adding more. onCreate initializes the Baidu map SDK.
 */
package com.galdeza.ichat.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.baidu.mapapi.SDKInitializer;
import com.galdeza.ichat.app.GaldezaApplication;

/**
 * ClassName:WakeupService Description: 定时唤醒服务
 */
public class WakeupService extends Service {


	@Override
	public void onCreate() {
		//百度地图初始化
		SDKInitializer.initialize(getApplicationContext());
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent intents = new Intent();
		intents.setAction("com.galdeza.ichat.call.cpu.wakeup");
		PendingIntent sender = PendingIntent.getBroadcast(
				GaldezaApplication.getInstance(),
				0,
				intents,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME_WAKEUP counts from boot, so changing the wall clock does not move the
		// alarm, and it can wake the device from sleep.
		AlarmManager am = ((AlarmManager) GaldezaApplication.getInstance()
				.getSystemService(GaldezaApplication.getInstance().ALARM_SERVICE));
		//唤醒类型，唤醒时间，唤醒间隔，唤醒Intent
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000,
				sender);
		// START_STICKY asks the system to recreate the service if it is killed, which runs this
		// method again and rearms the alarm.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
