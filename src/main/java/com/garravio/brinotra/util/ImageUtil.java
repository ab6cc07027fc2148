/*
 * Loads, stores and sends pictures. Loading from an address blocks the caller and gives null when
 * the bytes are not an image. readBitmap falls back from a file path to an asset of the same name.
 * saveBitmap and uploadImg resolve dir and name the same way under external storage, so a photo
 * saved with a dir and name can be uploaded with that same pair.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.garravio.brinotra.data.UserData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Pictures: fetched from an address (on a worker thread), read from and saved to the storage
 * (paths like "/Brinotra/img" lie on the external storage), rounded for avatars, and a saved photo
 * uploaded as a form file.
 */
public class ImageUtil {

	/**
	 * Blocks on the network read, so it must run off the main thread; connection errors are
	 * thrown, while a stream that does not decode gives null.
	 */
	public static Bitmap getBitmapFromUrl(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	public static Drawable getDrawableFromUrl(String url) throws Exception {
		Bitmap bitmap = getBitmapFromUrl(url);
		// A picture that did not decode comes back as null, not as an empty drawable.
		return bitmap == null ? null : new BitmapDrawable(null, bitmap);
	}

	/** The picture as a circle (the user's avatar). */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Crops to the shorter side. The CLAMP shader draws from the source's top-left, so a 200
		// by 100 picture becomes a 100 px circle cut from its left 100 by 100 square.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawOval(new RectF(0, 0, size, size), paint);
		return out;
	}

	/** A picture file (the chosen cover), or one of the app's assets by that name; null if neither. */
	public static Bitmap readBitmap(Activity activity, String path) {
		// decodeFile gives null for a missing or unreadable path, and that null is what starts the
		// asset lookup.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			try (InputStream in = activity.getAssets().open(path)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Common.println("readBitmap: " + e);
			}
		}
		return bitmap;
	}

	private static File file(String dir, String name) {
		// dir is resolved under the external storage root, so "/Brinotra/img" and "Brinotra/img"
		// name the same folder.
		return new File(new File(Environment.getExternalStorageDirectory(), dir), name);
	}

	/** Saves the picture as a JPEG file name in the folder dir of the external storage. */
	public static void saveBitmap(Bitmap bitmap, String dir, String name) {
		File file = file(dir, name);
		// Creates the folder on the first save; if the folder cannot be made, the open below
		// throws and the error is only printed.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90 of 100; an existing file with the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Common.println("saveBitmap: " + e);
		}
	}

	/**
	 * Uploads the saved file dir/name to the address as the form file field, with the user's id,
	 * token and mall (multipart/form-data).
	 */
	public void uploadImg(Context context, String dir, String name, String field, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// The millisecond stamp makes the boundary differ on each call; a part ends at the first
		// place the boundary appears.
		final String boundary = "----brinotra" + System.currentTimeMillis();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// Each text part is written as the boundary line, a Content-Disposition header, a
			// blank line and the value, ending with CRLF.
			String[][] texts = { { "m", UserData.getUserUID(context) }, { "t2", UserData.getUserToken(context) },
					{ "mid", Common.getMid(context) } };
			for (String[] text : texts) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + text[0] + "\"\r\n\r\n"
						+ text[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
					+ name + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			// Reads the whole file into memory; a missing file throws here, and then no request is
			// sent.
			body.write(Files.readAllBytes(file(dir, name).toPath()));
			// The CRLF ends the file part, and the trailing "--" marks the final delimiter.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Common.println("uploadImg: " + e);
			// A failure while building the body goes to the same error listener as network errors,
			// but on the calling thread and before any request exists.
			errorListener.onErrorResponse(new VolleyError(e));
			return;
		}
		final Response.Listener<String> done = listener;
		// A new queue is built on each call, on the application context, so the queue does not
		// hold on to the screen.
		Volley.newRequestQueue(context.getApplicationContext()).add(new Request<String>(Request.Method.POST, url, errorListener) {
			@Override
			public String getBodyContentType() {
				return "multipart/form-data; boundary=" + boundary;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// The body is built once above; each call returns a copy of the same bytes, so a
				// retry sends the same content.
				return body.toByteArray();
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// The reply is decoded as UTF-8 whatever charset the headers name, and its cache
				// entry follows the response's cache headers.
				return Response.success(new String(response.data, StandardCharsets.UTF_8),
						HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected void deliverResponse(String response) {
				// Volley calls this on the main thread with the decoded text.
				done.onResponse(response);
			}
		});
	}
}
