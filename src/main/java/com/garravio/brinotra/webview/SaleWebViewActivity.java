/*
 * Shows a product terms page in a WebView for the product id in the "pid" extra, with JavaScript
 * and zoom enabled. The header text depends on the merchant id from Common.getMid, and
 * Constant.getApi chooses the base host. A progress dialog stays up until a page finishes loading,
 * and cancelling it closes the activity. The back key steps back through the WebView history
 * before it leaves the screen.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;

public class SaleWebViewActivity extends BaseActivityForWebView implements View.OnClickListener{
	private WebView webView;	
	private Header mHeader;
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_webview);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		mHeader = (Header) findViewById(R.id.header);
		// The header wording depends only on whether the merchant id equals "103".
		if(Common.getMid(this).equals("103")){
			mHeader.setHeaderText("商品购买、退换货条款");
		}else{
			mHeader.setHeaderText("退换货流程");
		}		
		mHeader.setLeftClickListener(this);
		// A missing extra gives -1, and that value is still formatted into the url.
		int saleId = getIntent().getIntExtra("pid",-1);							
		String url = String.format("http://m.portal.example/Product/Terms?mid=%s&id=%s&t=%s", Common.getMid(this),saleId,1);
		if(Constant.getApi()){
			url = String.format("http://test.m.portal.example/Product/Terms?mid=%s&id=%s&t=%s", Common.getMid(this),saleId,1);
		}
		Common.println("SaleWebViewActivity ======== url: " + url);
		mUrlList.add(url);
		dialog = new LoadingDialog();
		dialog.progressDialogShow(SaleWebViewActivity.this, "加载中请耐心等待...",
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(
							android.content.DialogInterface arg0) {
						SaleWebViewActivity.this.finish();
					}
				});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling never runs.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports progress from 0 to 100, while the window progress bar expects 0
				// to 10000, so 50 becomes 5000.
				SaleWebViewActivity.this.setProgress(newProgress * 100);
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView and returns true, so navigation never
				// leaves the activity.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, not just the first, so later navigations also
				// close the dialog and inject the script URL from Common.getJSUrl.
				dialog.progressDialogClose();
				webView.loadUrl(Common.getJSUrl(SaleWebViewActivity.this, true, null));				
				super.onPageFinished(view, url);
			}
		});
		
		webView.loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is = false;
		// The key event is consumed only while the WebView has history; otherwise the default back
		// handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			is = true;
		}else{
			is = super.onKeyDown(keyCode, event);
		}
		return is;
		
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){
			finish();
		}
	}
	
	
	
}
