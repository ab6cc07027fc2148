/*
 * Hosts a WebView for the fourth home template and drives it through one of two helper classes,
 * chosen when init runs. Back, forward and refresh act directly on the WebView.
 */
package com.garravio.brinotra.widget.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class TemplateFourWidget extends LinearLayout {
	private Context context;
	private WebView webView;
	private View view;
	private HomeWebViewUtil homeWebUtil;
	private CydycHomeWebViewUtil cyHomeWebUtil;
	private String mUrl = "";

	@SuppressLint("NewApi")
	public TemplateFourWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		view = LayoutInflater.from(context).inflate(R.layout.item_template_four_widget, null);
		webView = (WebView) view.findViewById(R.id.webView);

		addView(view);

	}

	public void init(String url, boolean isFromHome, HomeWidgetUtil.IClickListener itemClickListener, TemplateFour.IDataLoadCompletedLinstener compleatedListener,
			TemplateFour.ITitleChangedLinstener titleChangedListener) {
		mUrl = url;
		
		// A value of "48" from Common.getMid selects CydycHomeWebViewUtil. Any other value uses
		// HomeWebViewUtil, which casts the context to Activity, so the widget must then be
		// inflated from an Activity context or this throws ClassCastException.
		if(Common.getMid(context).equals("48")){
			cyHomeWebUtil = new CydycHomeWebViewUtil(context, webView, isFromHome, url, itemClickListener, compleatedListener, titleChangedListener);
		}else{
			homeWebUtil = new HomeWebViewUtil((Activity) context, webView, isFromHome, url, itemClickListener, compleatedListener, titleChangedListener);
		}
		
	}

	/**
	 * 网页后退
	 */
	public void goBack() {
		if (webView != null) {
			// Does nothing when there is no history in that direction, so repeated taps at either
			// end have no effect.
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}
	}

	/**
	 * 网页前进
	 */
	public void goForward() {
		if (webView != null) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		}
	}

	/**
	 * 刷新网页
	 */
	public void refreshWebview() {
		if (webView != null) {
			webView.reload();
		}
	}

}
