package com.garvotro.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class UiUtil {

	/** A canvas that draws into the bitmap. */
	public static Canvas createCanvas(Bitmap bmp) {
		return new Canvas(bmp);
	}
}
