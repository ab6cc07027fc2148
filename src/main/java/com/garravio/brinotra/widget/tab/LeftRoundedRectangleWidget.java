/*
 * Only the first and last x/y pairs, top-left and bottom-left, carry r; the other two corners stay
 * square.
 */
package com.garravio.brinotra.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

/** The first segment of TabWidget: its left corners are rounded. */
public class LeftRoundedRectangleWidget extends CenterRectangleWidget {

	public LeftRoundedRectangleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float[] radii(float r) {
		return new float[] { r, r, 0, 0, 0, 0, r, r };
	}
}
