/*
 * Builds a small tip popup that shows text next to a close icon, sized from the measured height of
 * the text. TipViewSupplier creates the popup's content and stores its TextView in this object.
 * show later fills that TextView with text before asking PopupWindowHolder to display the popup at
 * a view.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public final class TipPopup {
	PopupWindowHolder popup	= null;
	Context context				= null;
	TextView textView			= null;
	int iconSize;

	public TipPopup(Context c, String content) {
		context	= c;

		// The icon side is twice the content's text height; for example, text bounds 18 pixels
		// high give a 36 by 36 icon.
		iconSize	= measureTextHeight(content) * 2;
		TipViewSupplier supplier	= new TipViewSupplier(this);
		TextPaint paint				= createTextView().getPaint();
		if (null != paint && null != content) {
			Rect bounds				= new Rect();
			// 测量文本宽度(结果未使用)
			paint.getTextBounds(content, 0, content.length(), bounds);
			bounds.width();
		}
		popup	= new PopupWindowHolder(measureTextHeight(content), supplier);
	}
	
	/**
	 * Returns 0 for null content; otherwise returns the pixel height of the text bounds, using the
	 * paint of a fresh 14 sp TextView.
	 */
	private int measureTextHeight(String content) {
		int textHeight						= 0;      //设定的最初高度  
		TextPaint paint						= createTextView().getPaint();
		if (null != paint && null != content) {
			Rect bounds 					= new Rect();
			paint.getTextBounds(content, 0, content.length(), bounds);
			textHeight						= bounds.height();
		}
		return textHeight;
	}

	final TextView createTextView() {
		TextView textView					= new TextView(context);
		
		textView.setTextColor(-10466801);	// 设置文本控件文字颜色
		textView.setTextSize(14.0F); 
		
		return textView;
	}

	public final void dismiss2() {
		if (null != popup && null != popup.getPopupWindow() && popup.getPopupWindow().isShowing()) {
			popup.getPopupWindow().dismiss();
		}
	}
	
	/**
	 * 展示提示弹窗
	 * @param v		视图
	 * @param content		显示的文本提示文字
	 */
	public final void show(View v, String content) {
		// textView stays null until TipViewSupplier.getView has built the content, and in that
		// case the text is left unset.
		if (null != content && null != textView) {
			textView.setText(content);
		}
		
		popup.show(v);
	}

	public final boolean isShowing2() {
		return null != popup && null != popup.getPopupWindow() && popup.getPopupWindow().isShowing();
	}
}
