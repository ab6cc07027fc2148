/*
 * Runs the render loop for a surface. While running and not paused, it locks the holder's canvas,
 * has the MapView draw into it, and posts it, about every 30 ms. While paused, it blocks on the
 * holder's monitor. Resuming therefore needs setPauseState(false) followed by a notify on the
 * holder, and stopping a paused thread likewise needs a notify after setRunState(false).
 */
package com.garvotro.lib.map;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.garvotro.lib.utils.LogMgr;

public class MapDrawThread extends Thread {

	/**
	 * Pause of about 30 ms per frame, taken while the canvas is still locked.
	 */
	private final int KSleepInterval = 30;

	private SurfaceHolder mHolder;
	private MapView mBgSwitcher;
	private boolean mIsRun = true;
	private boolean mPause;

	private static final String TAG = MapDrawThread.class.getSimpleName();

	public MapDrawThread(SurfaceHolder holder, MapView backGroundSwitcher) {
		mHolder = holder;
		mBgSwitcher = backGroundSwitcher;
		mPause = false;
	}

	public void setRunState(boolean state) {
		mIsRun = state;
	}

	public void setPauseState(boolean state) {
		mPause = state;
	}
	
	@Override
	public void run() {
		while (mIsRun) {
			if (!mPause) {
				Canvas canvas = null;
				try {
					// Holding the holder's monitor makes drawing exclusive with other code that
					// synchronizes on the holder.
					synchronized (mHolder) {
						canvas = mHolder.lockCanvas(null);
						mBgSwitcher.draw(canvas);
						Thread.sleep(KSleepInterval);
					}
				} catch (Exception e) {
					LogMgr.d(TAG, e);
				} finally {
					// The canvas is posted only if locking succeeded, so a failed lock or draw
					// does not post a null canvas.
					if (canvas != null) {
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
			} else {
				synchronized (mHolder) {
					try {
						// Releases the monitor and sleeps until another thread notifies the
						// holder; the loop then rechecks both flags.
						mHolder.wait();
					} catch (InterruptedException e) {
						LogMgr.d(TAG, e);
					}
				}
			}
		}
	}

}
