/*
 * Sets up a WebView supplied by the caller for home-widget content and loads it. The constructor
 * stores the listeners and then configures and loads right away, so everything must be ready when
 * the object is built. Links that WebViewUtil.isLoadUrl accepts load in place. Any other link
 * becomes a JSON click event passed to itemClickListener. Load progress goes straight to
 * compleatedListener.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWebViewUtil {
	
	private Activity mActivity;
	private WebView webview;
	private HomeWidgetUtil.IClickListener itemClickListener;
	private TemplateFour.IDataLoadCompletedLinstener compleatedListener;
	private TemplateFour.ITitleChangedLinstener titleChangedListener;
	private StartActivityUtil startActivityUtil;
	private String url = "";
	private JSONObject reloadJson = new JSONObject();
	
	private boolean isFromHome;
	
	public HomeWebViewUtil(Activity mActivity, WebView webview, boolean isFromHome, String url
			,HomeWidgetUtil.IClickListener itemClickListener, TemplateFour.IDataLoadCompletedLinstener compleatedListener
			,TemplateFour.ITitleChangedLinstener titleChangedListener) {
		this.mActivity = mActivity;
		this.webview = webview;
		this.itemClickListener = itemClickListener;
		this.compleatedListener = compleatedListener;
		this.titleChangedListener = titleChangedListener;
		this.url = url;
		this.isFromHome = isFromHome;
		
		startActivityUtil = new StartActivityUtil(mActivity);
		// getView runs inside the constructor, so every listener must be set by now. A null
		// compleatedListener throws on the first progress callback.
		getView();
	}
	
	private void getView(){
		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		// Zoom is off, and narrow columns with overview mode make the page fit the view's width.
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				compleatedListener.onDataLoadCompleted(newProgress);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			// 点击链接或按钮
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				Common.println("isLoad:" + WebViewUtil.isLoadUrl(mActivity, url));
				if(WebViewUtil.isLoadUrl(mActivity, url)){
				    webview.loadUrl(url);
				} else {
					try{
						// The link's query string is wrapped as a "parameters" field and passed
						// through ReconstructionUtil for the web-view location before it reaches
						// the listener. A JSONException is only printed, and that click is
						// dropped.
						String parameters = Common.getQuery(url);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("parameters", parameters);
						JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
						itemClickListener.clickListener(jo);
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				// Returns true in both branches, so the WebView never navigates on its own. Each
				// link is either loaded explicitly or handed to the listener.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		
		// The constructor's address is rewritten by WebViewUtil.getUrl before the first load, and
		// the field keeps the rewritten value.
		url = WebViewUtil.getUrl(mActivity, url, false);
	    
		Common.println("url == " + url);
		webview.loadUrl(url);
	}
	
	
	
	
	/**
	 * Loads the redirect form of the given address. The local variable shadows the field, so the
	 * stored url stays unchanged.
	 */
	public void reload(String mUrl){
		String url = WebViewUtil.getRedirectUrl(mActivity, mUrl);
		webview.loadUrl(url);
	}

}
