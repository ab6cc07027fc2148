/*
 * Delivers messages on the main thread to a screen that it holds by a weak reference.
 */
package com.garravio.brinotra.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that passes each message to its screen (an IHandler) while the screen is
 * still there; it holds the screen weakly so a pending message does not keep a closed screen.
 */
public class MyHandler<T> extends Handler {

	private final WeakReference<T> target;

	public MyHandler(T target) {
		// Bound to the main looper, so messages run on the UI thread whatever thread builds the
		// handler.
		super(Looper.getMainLooper());
		this.target = new WeakReference<T>(target);
	}

	@Override
	public void handleMessage(Message msg) {
		T t = target.get();
		// When the screen has been collected, or is not an IHandler, the message is dropped
		// silently.
		if (t instanceof IHandler) {
			((IHandler) t).getResult(msg);
		}
	}
}
