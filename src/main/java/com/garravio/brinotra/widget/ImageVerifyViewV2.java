/*
 * Adds only a mall id to the parent's check.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The registration screen's picture check; the screen sets the mall it registers with before
 * the view is made.
 */
public class ImageVerifyViewV2 extends ImageVerifyView {
	/**
	 * Static, so one value is shared by every instance and can be set before any instance exists.
	 */
	private static int mallId;

	public ImageVerifyViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setMallId(int id) {
		mallId = id;
	}
}
