/*
 * Shows the group-buy terms page for the group id passed as the "gid" extra, with a cancelable
 * loading dialog and a header fragment. The address points to the test host when Constant.getApi()
 * is true, and to the normal host otherwise. It is also added to mUrlList from the base class.
 * Every finished page closes the dialog and then loads a script address from Common.getJSUrl. Back
 * walks the WebView history before leaving the activity.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivityForWebView;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

public class GrouponWebViewActivity extends BaseFragmentActivityForWebView {

	private WebView webView;
	private LoadingDialog dialog;
	HeaderFragment headerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_webview);
		
		webView = (WebView) findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具

		// A missing "gid" gives 0, which is still formatted into the address. With mid M and gid
		// 12, the query becomes mid=M&id=12&t=1.
		int groupID = getIntent().getIntExtra("gid", 0);
		String url = String.format("http://m.vendor.example/groupon/terms?mid=%s&id=%s&t=%s", Common.getMid(this), groupID, 1);
		if (Constant.getApi()) {
			url = String.format("http://test.m.vendor.example/groupon/terms?mid=%s&id=%s&t=%s", Common.getMid(this), groupID, 1);
		}
		mUrlList.add(url);
		dialog = new LoadingDialog();
		// Cancelling the dialog while the page loads finishes the whole activity.
		dialog.progressDialogShow(GrouponWebViewActivity.this,
				"加载中请耐心等待...", new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		
		// 禁止长按事件
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				GrouponWebViewActivity.this.setProgress(newProgress * 100);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView. Returning true tells the WebView that the
				// app has handled the navigation.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is closed on every finish. The script address is loaded only after
				// the page finishes, so it runs against the loaded page.
				dialog.progressDialogClose();
				webView.loadUrl(Common.getJSUrl(GrouponWebViewActivity.this,
						true, null));
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
		
		getHeaderFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			rt = true;
		} else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}
	
	public void getHeaderFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// The existing fragment is reused, and replace swaps what sits in the container, so
		// repeated calls leave a single header tagged "header".
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstanceForShare(0,"团购流程");
		}
		ft.replace(R.id.groupon_webview_title_v2, headerFragment, "header");
		ft.commit();
	}
}
