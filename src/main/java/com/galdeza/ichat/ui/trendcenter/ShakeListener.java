/*
 * Turns accelerometer readings into shake callbacks by comparing each reading with the previous
 * one. The constructor registers at once, and start and stop register and unregister with the
 * sensor service. onSensorChanged keeps the last reading in fields and fires the listener when the
 * distance between consecutive readings exceeds the threshold.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：监听加速度传感器，相邻两次读数的加速度变化超过阈值即算一次摇动。
 * 创建后即开始监听；stop() 停止，start() 重新开始。
 */
public class ShakeListener implements SensorEventListener {
	/* 相邻两次读数之差（m/s²）超过它算摇动 */
	private static final float SHAKE_THRESHOLD = 12f;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private boolean hasLast;

	public ShakeListener(Context context) {
		// If no sensor service is returned, start and stop both do nothing.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Clearing hasLast makes the first reading after a restart only a baseline, so a
			// reading taken before stop cannot count toward a shake.
			hasLast = false;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		// Example: readings (0,0,9.8) then (9,0,-1) give deltas (9,0,-10.8), a length of about
		// 14.06, which is above 12, so a shake fires.
		boolean shaken = hasLast && Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD;
		// The baseline and hasLast are updated before the callback, so a listener that calls
		// start() inside onShake keeps its reset of hasLast.
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
		if (shaken && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
