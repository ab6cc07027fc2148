/*
 * Adds no behaviour to TextView; the cutting and the ellipsis come from TextView's own attributes.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A shop's description: several lines that end in an ellipsis when cut short (maxLines with
 * ellipsize END), shown whole when the screen lifts the limit.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
