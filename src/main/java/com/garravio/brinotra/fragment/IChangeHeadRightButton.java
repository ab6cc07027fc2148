/*
 * Single-method contract: the host receives the button's LinearLayout and applies its own setup to
 * it.
 */
package com.garravio.brinotra.fragment;

import android.widget.LinearLayout;

/** Implemented by a host activity that sets up the right button of HeaderFragment's title bar. */
public interface IChangeHeadRightButton {
	void SetButton(LinearLayout new_share);
}
