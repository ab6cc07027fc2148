/*
 * Turns Android MotionEvents into two-finger zoom callbacks on an OnZoomChangedListener. At
 * construction it uses reflection to check that MotionEvent offers the pointer methods it needs;
 * without them onTouchEvent ignores every event. mInMultiTouchMode tracks whether a zoom has
 * started, so that a move is reported only during a zoom and an end is reported only once.
 */
package com.garvotro.lib.map.gesture;

import android.view.MotionEvent;

import com.garvotro.lib.map.interfaces.OnZoomChangedListener;
import com.garvotro.lib.utils.LogMgr;

import java.lang.reflect.Method;

public class MultiTouchDetector {
	private static final String TAG=MultiTouchDetector.class.getSimpleName();
	private final OnZoomChangedListener mListener;
	private boolean mInMultiTouchMode = false;
	private boolean mMultiTouchAPISupported = false;

	public MultiTouchDetector(OnZoomChangedListener zoomListener) {
		mListener = zoomListener;
		checkAPISupport();
	}

	/**
	 * Check if Android API can handle multi-touch.
	 */
	private void checkAPISupport() {
		try {
			Method[] methods = MotionEvent.class.getMethods();
			int multiAPIFound = 0;
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				String methodName = method.getName();
				Class[] params = method.getParameterTypes();
				if (methodName.equals("getPointerCount")) {
					multiAPIFound++;
				} else if (methodName.equals("getPointerId") && params.length == 1 && params[0] == int.class) {
					multiAPIFound++;
				} else if (methodName.equals("getX") && params.length == 1 && params[0] == int.class) {
					multiAPIFound++;
				} else if (methodName.equals("getY") && params.length == 1 && params[0] == int.class) {
					multiAPIFound++;
				}
			}
			// Support means exactly four matches across the name and signature checks above.
			mMultiTouchAPISupported = multiAPIFound == 4;
		} catch (Exception ex) {
			mMultiTouchAPISupported = false;
		}
	}

	/**
	 * Is the MultiTouchDetector having a zoom ongoing.
     */
	public boolean isInMultiTouchMode() {
		return mInMultiTouchMode;
	}

	/**
	 * Detect if this API version supports multi touch
     */
	public boolean isMultiTouchSupported() {
		return mMultiTouchAPISupported;
	}

	/**
	 * Pass through MotionEvents to this multi-touch detector
	 * @return If the event was multi-touch related
     */
	public boolean onTouchEvent(MotionEvent event) {
		boolean multitouchConsumedEvent = false;
		if (isMultiTouchSupported()) {
			try {
				// When fewer than two fingers remain during a zoom, the no-argument onZoomEnded
				// closes it, and only that case counts as consumed.
				if (event.getPointerCount() < 2) {
					if (mInMultiTouchMode) {
						mListener.onZoomEnded();
						mInMultiTouchMode = false;
						multitouchConsumedEvent = true;
					}
				}
				else {
					// The mask strips the pointer index bits, so pointer-down and pointer-up match
					// their constants for any finger.
					int action = event.getAction() & MotionEvent.ACTION_MASK;
					float x0 = event.getX(0);
					float x1 = event.getX(1);
					float y0 = event.getY(0);
					float y1 = event.getY(1);
					switch (action) {
						case MotionEvent.ACTION_POINTER_DOWN : {
							// The zoom is always reported with pointers 0 and 1, even if a third
							// finger caused this event.
							mListener.onZoomStarted(x0, y0, x1, y1);
							mInMultiTouchMode = true;
							break;
						}
						case MotionEvent.ACTION_MOVE : {
							if (mInMultiTouchMode) {
								mListener.onZooming(x0, y0, x1, y1);
							}
							break;
						}
						case MotionEvent.ACTION_POINTER_UP : {
							if (mInMultiTouchMode) {
								mListener.onZoomEnded(x0, y0, x1, y1);
								mInMultiTouchMode = false;
							}
							break;
						}
					}
					// Every event with two or more pointers is reported as consumed, including
					// actions the switch does not handle.
					multitouchConsumedEvent = true;
				}
			} catch (Exception ex) {
				// The event is logged and, unless the flag was already set, returned as not
				// consumed.
				LogMgr.e(TAG, "onTouchEvent", ex);
			}
		}
		return multitouchConsumedEvent;
	}
}
