/*
 * Changes only how the pressed and disabled states look.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text used as a button (log in, submit, next): it dims while pressed or disabled, so that
 * its states can be told apart.
 */
public class RewriteTextView extends TextView {

	public RewriteTextView(Context context) {
		super(context);
	}

	public RewriteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every press or enable change: 60% opacity in either state, full opacity
		// otherwise.
		setAlpha(isPressed() || !isEnabled() ? 0.6f : 1f);
	}
}
