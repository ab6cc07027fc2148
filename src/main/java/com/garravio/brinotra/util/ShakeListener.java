/*
 * Turns accelerometer readings into shake events. At most one reading per INTERVAL ms is kept, and
 * each one is compared with the last to get a rate of change. The listener fires on every reading
 * whose rate reaches SPEED, so one long shake can fire several times. The vibration methods work
 * apart from the sensor.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * Tells when the phone is shaken (the accelerometer's speed of change passes SPEED within
 * INTERVAL ms), from creation until stop; it can also vibrate the phone while a shake is answered.
 */
public class ShakeListener implements SensorEventListener {

	private static final int SPEED = 3000;
	private static final int INTERVAL = 70;

	/** Called on each shake. */
	public interface OnShakeListener {
		void onShake();
	}

	private final Context context;
	private final OnShakeListener listener;
	private SensorManager sensorManager;
	private float lastX, lastY, lastZ;
	private long lastTime;

	public ShakeListener(Context context, OnShakeListener listener) {
		this.context = context;
		this.listener = listener;
		// Listening starts as soon as the object exists; stop must be called to release the
		// sensor.
		start();
	}

	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Without an accelerometer nothing is registered, and onShake never fires.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastTime;
		// A reading less than 70 ms after the last kept one is dropped, and lastTime stays as it
		// was.
		if (interval < INTERVAL) {
			return;
		}
		lastTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The change per ms is scaled by 10000: a change of 25 over 70 ms gives 25/70*10000 ≈
		// 3571, a shake, while 20 gives about 2857, not a shake. The first reading only seeds the
		// last values, because its gap from time 0 is huge.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void startVibrato() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The pattern is 500 ms off, 200 on, 500 off, 200 on, repeated from index 0 until
			// cancelVibrato.
			vibrator.vibrate(new long[] { 500, 200, 500, 200 }, 0);
		}
	}

	public void cancelVibrato() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.cancel();
		}
	}
}
