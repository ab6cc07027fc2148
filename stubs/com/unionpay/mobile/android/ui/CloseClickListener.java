/* Stand-in for the UnionPay plugin's close-icon listener (the SDK can't be had here): a click closes the tip popup. */
package com.unionpay.mobile.android.ui;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

	private final TipPopup popup;

	public CloseClickListener(TipPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss2();
	}
}
