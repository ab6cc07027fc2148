/*
 * Wraps a GestureDetector whose listener reacts only to flings. The distance from the first touch
 * to the last one picks a direction, which is passed to the OnGestureResult given at construction.
 * Each call to Buile makes a new detector, and the caller has to feed it touch events.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Builds a gesture detector that reports the direction of each fling: 0 up, 1 down, 2 left,
 * 3 right (lists hide their search bar on 0 and show it on 1).
 */
public class BuileGestureExt {

	private static final int GESTURE_UP = 0;
	private static final int GESTURE_DOWN = 1;
	private static final int GESTURE_LEFT = 2;
	private static final int GESTURE_RIGHT = 3;

	/**
	 * Pixels a fling must cover along its main axis before any direction is reported.
	 */
	private static final int MIN_DISTANCE = 50;

	/** Gets the direction of a fling. */
	public interface OnGestureResult {
		void onGestureResult(int direction);
	}

	private final Context context;
	private final OnGestureResult onGestureResult;

	public BuileGestureExt(Context context, OnGestureResult onGestureResult) {
		this.context = context;
		this.onGestureResult = onGestureResult;
	}

	public GestureDetector Buile() {
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Vertical wins ties: dx 60 with dy -60 reports up, and dx 80 with dy 30 reports
				// right. A move of 40 both ways reports nothing.
				if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) > MIN_DISTANCE) {
					onGestureResult.onGestureResult(dy < 0 ? GESTURE_UP : GESTURE_DOWN);
				} else if (Math.abs(dx) > MIN_DISTANCE) {
					onGestureResult.onGestureResult(dx < 0 ? GESTURE_LEFT : GESTURE_RIGHT);
				}
				// False leaves the fling marked as not handled by the detector.
				return false;
			}
		});
	}
}
