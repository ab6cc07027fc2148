/* Stand-in for the Umeng share SDK's image (the SDK can't be had here): a drawable resource or a bitmap. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends UMediaObject {

	final int resId;
	final Bitmap bitmap;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.bitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.resId = 0;
		this.bitmap = bitmap;
	}
}
