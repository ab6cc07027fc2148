/*
 * A static helper with one method that buffers the whole asset in memory before decoding it.
 */
package com.garravio.brinotra.widget.areaPicker;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the app's bundled files (assets) such as area.json and the home page's templates. */
public class FileUtil {

	/** The whole file as UTF-8 text, or "" when it cannot be read. */
	public static String readAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies 4KB chunks until read returns -1 at end of stream. Decoding waits until
				// all bytes are in, so a UTF-8 character split across chunks stays whole.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
