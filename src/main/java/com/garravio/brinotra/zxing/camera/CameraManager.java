/*
 * One instance for the whole process, made by init and fetched by get, that keeps open and
 * previewing flags and hands preview frames to a Handler. A frame is delivered only once a request
 * (requestPreviewFrame) and a frame (previewFrame) are both pending, whichever comes first. Each
 * delivery uses both up, so every further frame needs a new request. The framing square is
 * computed from the display once and then cached.
 */
package com.garravio.brinotra.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scan screens' camera. The camera and its lamp are a device that can't be had here: this is a
 * plain stand-in camera that sees nothing, so it yields a preview frame only when one is handed in
 * (previewFrame, as a test does); that frame then takes the real decode path through zxing
 * (CaptureActivityHandler).
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Rect framingRect;
	private boolean opened;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;
	private Bitmap frame;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		// The static field holds the instance for the life of the process, so it keeps the
		// application context rather than the caller's.
		cameraManager = new CameraManager(context.getApplicationContext());
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Opens the camera onto the preview surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		opened = true;
	}

	public void closeDriver() {
		stopPreview();
		opened = false;
	}

	public void startPreview() {
		// Previewing starts only after openDriver; before that the flag stays false and
		// requestPreviewFrame ignores requests.
		previewing = opened;
	}

	public void stopPreview() {
		previewing = false;
		// Dropping the handler cancels a pending request: a frame handed in later is kept but not
		// delivered.
		previewHandler = null;
	}

	/** Asks for the next preview frame: it reaches the handler as the message's obj (a Bitmap). */
	public void requestPreviewFrame(Handler handler, int message) {
		if (previewing) {
			previewHandler = handler;
			previewMessage = message;
			deliver();
		}
	}

	/** What the camera sees: the device gives nothing here, so only a test hands a frame in. */
	public void previewFrame(Bitmap seen) {
		frame = seen;
		deliver();
	}

	private void deliver() {
		if (previewHandler != null && frame != null) {
			previewHandler.obtainMessage(previewMessage, frame).sendToTarget();
			previewHandler = null;
			frame = null;
		}
	}

	/** The square in the middle of the screen where a code is to be held, three quarters of the shorter side. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// For 1080 x 1920 px: side = 1080 * 3 / 4 = 810, left = (1080 - 810) / 2 = 135, top =
			// (1920 - 810) / 2 = 555.
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
			int left = (metrics.widthPixels - side) / 2;
			int top = (metrics.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/** The torch: there is none here. */
	public static void openLamp() {
	}

	public static void closeLamp() {
	}
}
