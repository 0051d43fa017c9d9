package com.solvobex.live;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tracks which way the device is held, for the face tracker, as a rotation code from gravity: 0
 * when its right edge points up, 1 upright (portrait), 2 when its left edge points up, 3 upside
 * down. The code is static and starts at 1; the last value stays readable after stop.
 */
public class Accelerometer {

	private static volatile int direction = 1;

	private SensorManager sensorManager;

	private SensorEventListener accListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			// Lying nearly flat leaves the last direction unchanged.
			if (Math.abs(x) > 3 || Math.abs(y) > 3) {
				if (Math.abs(x) > Math.abs(y)) {
					direction = x > 0 ? 0 : 2;
				} else {
					direction = y > 0 ? 1 : 3;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public Accelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		sensorManager.registerListener(accListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stop() {
		sensorManager.unregisterListener(accListener);
	}

	public static int getDirection() {
		return direction;
	}
}
