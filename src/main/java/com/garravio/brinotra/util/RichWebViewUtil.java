/*
 * Shows HTML rich text in a WebView. init inflates the rich_text_webview layout and hands its
 * WebView to setWebView. setWebView sets the background, wraps the content with
 * Common.getMatchScreenHTML and loads it in a single-column layout with zoom turned off.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garravio.brinotra.R;

/**
 * 富文本WebView统一配置
 */
public class RichWebViewUtil {
	
	public static View init(Context context, String content) {
		Common.println("======================== 富文本内容： " + content);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the caller must attach the returned view itself.
		View richWebViewLayout = layoutInflater.inflate(R.layout.rich_text_webview, null);
		WebView webView = (WebView) richWebViewLayout.findViewById(R.id.webview);
		setWebView(context, webView, content);
		return richWebViewLayout;
	}
	
	public static void setWebView(Context context, WebView webViw, String content) {
		
		webViw.setBackgroundColor(context.getResources().getColor(R.color.white_bg));
		//适配屏幕
		String content_html = Common.getMatchScreenHTML(content);
		
		//设置WebSettings
		WebSettings settings = webViw.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置网页自适应屏幕大小
		settings.setSupportZoom(false);//设置不支持缩放
		settings.setBuiltInZoomControls(false);//设置是否支持使用屏幕控制缩放比例
        // A null base URL makes the WebView use about:blank as the page origin.
        webViw.loadDataWithBaseURL(null, content_html, "text/html", "utf-8", null);
	}
}
