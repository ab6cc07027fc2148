/*
 * Encodes text into a QR bit matrix with zxing's QRCodeWriter using UTF-8, then copies each module
 * into an ARGB pixel array to build the bitmap.
 */
package com.garravio.brinotra.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/** The QR code image of a text (a ticket's, a card's or a page's code), drawn by zxing. */
public class QRCode {

	/** A width x height bitmap of the text's QR code, black on white; null if zxing can't encode it. */
	public Bitmap create2DCode(String text, int width, int height) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 makes non-Latin text such as Chinese encode correctly.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// The array is row-major: pixel (x, y) sits at y * width + x, so in a 200-wide image (3,
		// 2) is index 403.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules become black and everything else becomes white, quiet zone included.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
