/*
 * Restores tiling on a view's background when it is a bitmap; any other kind of background is left
 * as it is.
 */
package com.garravio.brinotra.util;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Makes a view's bitmap background tile again (a background that lost its repeat mode stretches). */
public class FixRepeat {

	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg instanceof BitmapDrawable) {
			BitmapDrawable bitmap = (BitmapDrawable) bg;
			// Mutating first keeps the tile change on this view's drawable instead of on the state
			// it shares with other drawables from the same resource.
			bitmap.mutate();
			bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}
}
