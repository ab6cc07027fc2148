/*
 * Adds nothing to Button; its one constructor lets layouts inflate it.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A button of the VIP card payment screen (pay, and the test entry), with its layout's text. */
public class LoadButton extends Button {

	public LoadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
