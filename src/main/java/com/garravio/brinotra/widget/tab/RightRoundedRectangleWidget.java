/*
 * Only the second and third x/y pairs, top-right and bottom-right, carry r; the other two corners
 * stay square.
 */
package com.garravio.brinotra.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

/** The last segment of TabWidget: its right corners are rounded. */
public class RightRoundedRectangleWidget extends CenterRectangleWidget {

	public RightRoundedRectangleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float[] radii(float r) {
		return new float[] { 0, 0, r, r, r, r, 0, 0 };
	}
}
