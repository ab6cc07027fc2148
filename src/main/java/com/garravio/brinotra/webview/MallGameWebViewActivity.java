/*
 * Hosts a mall game page in a WebView and lets the game hand control back to native screens.
 * onCreate appends the user token, mall id, game id and user id to the given URL and loads it. The
 * header shows the page title, and each time loading reaches 100 percent a script URL from
 * Common.getJSUrl is injected. The game uses the game bridge to show a prize, open the user's
 * offers or quit, and onRestart runs the page's init hooks when the screen comes back to the
 * front.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.game.MallGamePrizeDetailsActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

public class MallGameWebViewActivity extends BaseActivityForWebView implements
		OnClickListener {
	private Header mHeader;
	private WebView webView;
	private LoadingDialog dialog;
	private String preActivity="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mall_game_webview);
		String url = getIntent().getStringExtra("url");
		String gid = getIntent().getStringExtra("gid");
		preActivity = getIntent().getStringExtra("preActivity");
		mUrlList.add(url);
		// The base class also receives the previous screen's name.
		this.preActivityName = preActivity;
		webView = (WebView) this.findViewById(R.id.game_webView);
		mHeader = (Header) this.findViewById(R.id.header);
		mHeader.setLeftClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		// Exposed to page scripts as game.
		webView.addJavascriptInterface(new GameJavaScriptInterface(),
				"game");
		// A wide viewport with overview mode lets the page lay out at its own width and then be
		// scaled to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "加载中请耐心等待...",
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The header text follows whatever title the loaded page reports.
				mHeader.setHeaderText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 网页加载完成时再调用
				if (newProgress == 100) {
					// Uses the false variant when preActivity contains NewWebView or OtherWebView,
					// and the true variant otherwise, including when preActivity is missing. There
					// is no once-only flag, so this repeats whenever progress reports 100.
					if(!TextUtils.isEmpty(preActivity)){
						if(preActivity.contains("NewWebView") || preActivity.contains("OtherWebView")){
							webView.loadUrl(Common.getJSUrl(MallGameWebViewActivity.this, false,null));
						}else{
							webView.loadUrl(Common.getJSUrl(MallGameWebViewActivity.this, true,null));
						}
					}else{
						webView.loadUrl(Common.getJSUrl(MallGameWebViewActivity.this, true,null));
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Common.println("url == " + url);
				// Links load in this same WebView, and each one is logged first.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only closes the dialog; script injection happens in onProgressChanged instead.
				dialog.progressDialogClose();
				super.onPageFinished(view, url);
			}
		});

		String params = "?token="
				+ UserData.getUserToken(MallGameWebViewActivity.this) + "&type="
				+ 1 + "&mid="
				+ Common.getMid(MallGameWebViewActivity.this) + "&gid=" + gid
				+ "&at=" + Common.checkMall(MallGameWebViewActivity.this)
				+ "&m="
				+ UserData.getUserUID(MallGameWebViewActivity.this);

		String postData = "";
		// Decides whether the parameter string begins with a question mark by checking whether the
		// URL already has one. The url extra must be present, since contains is called on it.
		if (url.contains("?")) {
			postData = "token="
					+ UserData.getUserToken(MallGameWebViewActivity.this) + "&type="
					+ 1 + "&mid="
					+ Common.getMid(MallGameWebViewActivity.this) + "&gid=" + gid
					+ "&at=" + Common.checkMall(MallGameWebViewActivity.this)
					+ "&m="
					+ UserData.getUserUID(MallGameWebViewActivity.this);
		} else {
			postData = "?token="
					+ UserData.getUserToken(MallGameWebViewActivity.this) + "&type="
					+ 1 + "&mid="
					+ Common.getMid(MallGameWebViewActivity.this) + "&gid=" + gid
					+ "&at=" + Common.checkMall(MallGameWebViewActivity.this)
					+ "&m="
					+ UserData.getUserUID(MallGameWebViewActivity.this);
		}

		webView.loadUrl(url + postData);
		// the query carries the user token, so only the base url is logged
		Common.println(url);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		webView.loadUrl("javascript:eval('if(window.fn_app){fn_app();};if(window.startapp && window.startapp.init){ startapp.init(); }')");
	}
	
	@Override
	protected void onDestroy() {
		// Destroys the WebView before the activity itself is torn down.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		}
	}
	
	class GameJavaScriptInterface {

		@JavascriptInterface
		public void gameOver(final String aid) {
			new Handler().post(new Runnable() {
				public void run() {
					Common.println("gameOver");
					Intent intent = new Intent(MallGameWebViewActivity.this,MallGamePrizeDetailsActivity.class);  
					intent.putExtra("aid", Integer.parseInt(aid));
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void gameQuit() {
			new Handler().post(new Runnable() {
				public void run() {
					Common.println("gameQuit");
					finish();
				}
			});

		}

		@JavascriptInterface
		public void toAward() {
			new Handler().post(new Runnable() {
				public void run() {
					Common.println("toAward");
					Intent intent = new Intent(MallGameWebViewActivity.this, MyPreferentialActivityV3.class);
					intent.putExtra("ct", 1);
					startActivity(intent);
				}
			});

		}
	}
}
