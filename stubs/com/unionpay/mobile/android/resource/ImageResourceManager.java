/* Stand-in for the UnionPay plugin's image store (the SDK can't be had here): it ships no images, so it has none to give and
 * callers fall back to their own. */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageResourceManager {

	private static final ImageResourceManager instance = new ImageResourceManager();

	public static ImageResourceManager getInstance(Context context) {
		return instance;
	}

	/** The image with this id, or null when there is none. */
	public Drawable getDrawable(int id) {
		return null;
	}
}
