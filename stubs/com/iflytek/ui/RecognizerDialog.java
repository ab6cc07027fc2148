/* Stand-in for the iFlytek speech SDK's recognition dialog (the SDK can't be had here): this machine has no microphone or
 * recogniser, so once shown it hands the listener (later, on the main thread, as after the user spoke) the text that a test
 * set through setSpokenText, and an error when none is set. */
package com.iflytek.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog {

	private static String spokenText;

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
	}

	/** Sets the text that the next dialogs recognise; null makes them end with an error. */
	public static void setSpokenText(String text) {
		spokenText = text;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answer();
			}
		});
	}

	private void answer() {
		if (listener == null) {
			return;
		}
		if (spokenText == null) {
			listener.onEnd(new SpeechError("no speech recognised"));
			return;
		}
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(new RecognizerResult(spokenText));
		listener.onResults(results, true);
		listener.onEnd(null);
	}
}
