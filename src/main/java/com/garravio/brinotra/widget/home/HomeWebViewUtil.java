/*
 * Configures a given WebView for the home screen and loads its start page as soon as it is
 * constructed. Page progress is forwarded to the completion listener. Links that the WebViewUtil
 * check rejects are not loaded; their query is turned into a JSON click event for the item
 * listener instead.
 */
package com.garravio.brinotra.widget.home;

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

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWebViewUtil {
	private Activity mActivity;
	private WebView webview;
	private TemplateFour.IDataLoadCompletedLinstener compleatedListener ;
	private TemplateFour.ITitleChangedLinstener  titleChangedListener;
	private HomeWidgetUtil.IClickListener itemClickListener;
	private String url = "";
	private JSONObject reloadJson = new JSONObject();
	private StartActivityUtil startActivityUtil;
	private boolean isFromHome;
	public HomeWebViewUtil(Activity activity,WebView webview,boolean isFromHome,String url,HomeWidgetUtil.IClickListener itemClickListener,TemplateFour.IDataLoadCompletedLinstener compleatedListener,TemplateFour.ITitleChangedLinstener  titleChangedListener){
		this.mActivity = activity;
		this.webview = webview;
		this.itemClickListener = itemClickListener;
		this.compleatedListener = compleatedListener;
		this.titleChangedListener = titleChangedListener;
		this.url =url;
		this.isFromHome = isFromHome;
		startActivityUtil = new StartActivityUtil(mActivity);
		getView();
	}
	
	private void getView() {
		// Enables JavaScript, turns zoom off, and fits pages to the screen width through overview
		// mode.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setLoadWithOverviewMode(true);
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Runs on every progress step, not only at completion, so the listener receives
				// each value on the way up to 100.
				compleatedListener.onDataLoadCompleted(newProgress);
			}
		});
		webview.setWebViewClient(new WebViewClient(){
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Common.println("isLoad:"+WebViewUtil.isLoadUrl(mActivity, url));
					// Allowed URLs are loaded into this same view. Returning true below means the
					// WebView never navigates by itself.
					if(WebViewUtil.isLoadUrl(mActivity, url)){
						webview.loadUrl(url);
					} else {
						// hand the link's query to the click listener instead of loading it
						try {
							String parameters = Common.getQuery(url);
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("parameters", parameters);
							// The query is wrapped as {"parameters": query} and tagged with
							// APP_LOCATION_WEB_VIEW (7) before it reaches the listener.
							JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
							itemClickListener.clickListener(jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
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
		// The field is overwritten with the URL that WebViewUtil builds, so it no longer holds the
		// value passed in.
		url = WebViewUtil.getUrl(mActivity, url,false);
		Common.println("url == "+url);
		webview.loadUrl(url);
	}
	
	public void reload(String mUrl){
		// Reloads from the mUrl argument.
		String url = WebViewUtil.getRedirectUrl(mActivity, mUrl);
		webview.loadUrl(url);
	}
	


}
