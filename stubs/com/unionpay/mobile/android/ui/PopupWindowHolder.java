/* Stand-in for the UnionPay plugin's popup holder (the SDK can't be had here): a popup window whose view the factory builds,
 * shown below an anchor view, as high as it is given. */
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowHolder {

	public interface ViewFactory {
		View getView();
	}

	private final int height;
	private final ViewFactory factory;
	private PopupWindow popupWindow;

	public PopupWindowHolder(int height, ViewFactory factory) {
		this.height = height;
		this.factory = factory;
	}

	/** The window, or null before the first show. */
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void show(View anchor) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(factory.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
					height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.showAsDropDown(anchor);
	}
}
