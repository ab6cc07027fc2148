/*
 * Shows a camera preview and runs poster recognition on one preview frame each time the submit
 * button is pressed. The camera driver opens when the preview surface is created and is closed in
 * onPause. The requested frame arrives through frameHandler, recognition runs on a new background
 * thread, and the result text is posted back to the UI thread.
 */
package com.garravio.brinotra.poster;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.micode.Micode;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.zxing.camera.CameraManager;

import java.io.IOException;

/**
 * 海报识别 (the scan screen's coupon exchange switch): the camera's frame of a mall poster goes to
 * the poster recogniser (Micode), and the poster it names is shown.
 */
public class PosterActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private TextView details;

	/**
	 * This handler is passed to requestPreviewFrame with message code 0, and it casts every
	 * message's obj to a Bitmap.
	 */
	private final Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			recognise((Bitmap) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poster);
		((Header) findViewById(R.id.header)).setHeaderText("海报识别");
		details = (TextView) findViewById(R.id.poster_details);
		findViewById(R.id.submit).setOnClickListener(this);
		CameraManager.init(this);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CameraManager.get().closeDriver();
	}

	@Override
	public void onClick(View v) {
		details.setText("请对准海报");
		// Each press requests one frame. Pressing again before the answer arrives starts another
		// recognition thread.
		CameraManager.get().requestPreviewFrame(frameHandler, 0);
	}

	private void recognise(final Bitmap frame) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String poster;
				try {
					poster = new Micode().enginePoster(PosterActivity.this, frame);
				} catch (UnsatisfiedLinkError e) {
					poster = "";
				}
				final String id = poster;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both an empty result and "0" mean that no poster was found.
						details.setText(TextUtils.isEmpty(id) || id.equals("0") ? "未识别出海报" : "海报:" + id);
					}
				});
			}
		}).start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
			CameraManager.get().startPreview();
		} catch (IOException e) {
			// If the driver fails to open, the preview is not started and only this message is
			// shown.
			details.setText("无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
