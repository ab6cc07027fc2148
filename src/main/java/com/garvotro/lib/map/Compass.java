/*
 * Keeps one shared compass per process: the first context passed to getInstance supplies the
 * sensor service, and registerListener starts orientation updates into mCurAngle, which
 * getCurAngle reads. Updates stop only after unregisterListener. Until the first reading arrives,
 * the angle is 0.
 */
package com.garvotro.lib.map;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class Compass {

	/**
	 * Created lazily on the first getInstance call; later calls reuse it and ignore their context
	 * argument.
	 */
	private static Compass mCompass = null;
	private static final String TAG = "Compass";
	private Context mContext;
	private SensorManager sm = null;
	private int mCurAngle = 0;
	private int mPreDegree = 0;
	private SensorListener mListener = null;

	private Compass(Context context) {
		mContext = context;
		sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mListener = new SensorListener() {

			@Override
			public void onSensorChanged(int sensor, float[] values) {
				if (sensor == SensorManager.SENSOR_ORIENTATION) {
					// A 3-degree deadband suppresses jitter. For example, with 90 stored, a
					// reading of 92.5 keeps 90, while 94 stores 94. The reading is truncated to an
					// int.
					if (Math.abs(values[0] - mPreDegree) > 3.0F) {
						mCurAngle = (int) values[0];
						mPreDegree = mCurAngle;
					} else
						mCurAngle = mPreDegree;
				}
			}

			@Override
			public void onAccuracyChanged(int arg0, int arg1) {

			}
		};
	}

	public static Compass getInstance(Context context) {
		if (mCompass == null) {
			mCompass = new Compass(context);
		}
		return mCompass;
	}

	public int getCurAngle() {
		return mCurAngle;
	}

	public void registerListener() {
		sm.registerListener(mListener, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unregisterListener() {
		sm.unregisterListener(mListener);
	}
}
