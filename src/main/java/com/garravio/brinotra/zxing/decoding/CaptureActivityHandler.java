/*
 * Decodes camera frames in a loop on this Handler's thread. The constructor sets the zxing hints,
 * starts the preview and asks for a frame. Each R.id.decode message carries a Bitmap, which is
 * decoded; a miss asks for the next frame. A hit goes to the activity and ends the loop, because
 * no further frame is requested here.
 */
package com.garravio.brinotra.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.garravio.brinotra.R;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan of CaptureActivity: asks the camera for preview frames and decodes each with zxing
 * until one holds a QR code or barcode, which goes to CaptureActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();

	/** Null formats mean QR codes, product and industrial barcodes and Data Matrix; a null charset, zxing's guess. */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty vector counts the same as null, so the reader always gets a non-empty list of
		// formats.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null && !decodeFormats.isEmpty() ? decodeFormats
				: EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
						BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.ITF,
						BarcodeFormat.DATA_MATRIX));
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		// startPreview has to come before the first request, because requestPreviewFrame ignores
		// requests while not previewing.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			Bitmap frame = (Bitmap) message.obj;
			Result result = decode(frame);
			if (result != null) {
				activity.handleDecode(result, frame);
			} else {
				CameraManager.get().requestPreviewFrame(this, R.id.decode);
			}
		}
	}

	private Result decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		// With the stride equal to width, the array is filled row by row with one ARGB int per
		// pixel, which is the layout RGBLuminanceSource reads.
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs after both a hit and a miss, so no state from decodeWithState carries over to
			// the next frame.
			reader.reset();
		}
	}

	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		// Removes decode messages that are already queued, so none of them reaches the activity
		// after quitting.
		removeMessages(R.id.decode);
	}

	private void restartPreviewAndDecode() {
		CameraManager.get().requestPreviewFrame(this, R.id.decode);
		// Invalidates the viewfinder so that the mask and frame are drawn over the preview.
		activity.drawViewfinder();
	}
}
