/*
 * Shows the wallet payment confirmation page in a WebView and reports the payment outcome to the
 * caller. onCreate builds the confirm URL from the oid and no extras and picks the test host when
 * Constant.getApi() is true. setView configures the WebView, shows a loading dialog that
 * onPageFinished closes, and loads the URL through WebViewUtil.getUrl. Navigations whose decoded
 * URL mentions targetType are intercepted: type 6 ends the activity with result code
 * BAI_DU_PAYMENT, and other types open a screen built by ReconstructionUtil. The back key and the
 * header back button step through WebView history before finishing.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe : 百度钱包的确认支付接口的webView
 */
public class BaiduPaymentWebView extends BaseActivityForWebView implements View.OnClickListener {

	private LoadingDialog dialog;
	private Header header;
	private LinearLayout lin;
	private WebView webView;
	private String url = "";
	/** 开启activity的工具 **/
	private StartActivityUtil startActivityUtil;

	/** 用来返回结果值 **/
	public static int BAI_DU_PAYMENT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baidu_payment_web_view);
		startActivityUtil = new StartActivityUtil(this);

		String oid = getIntent().getStringExtra("oid");
		String no = getIntent().getStringExtra("no");

		// Example: oid "12" and no "A1" produce a query of "?oid=12&no=A1" on the chosen host.
		url = Constant.getApi() ? "http://test.lapp.example/baidu/wallet/confirm?oid="
				+ oid + "&no=" + no : "http://lapp.example/baidu/wallet/confirm?oid="
				+ oid + "&no=" + no;

		setView();
	}

	private void setView() {
		header = (Header) findViewById(R.id.header);
		lin = (LinearLayout) findViewById(R.id.webview_lin);
		header.setHeaderText("确认支付");
		header.setLeftClickListener(this);

		// 载入页面
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		dialog = new LoadingDialog();
		// Cancelling the loading dialog finishes the activity, so the user can leave while the
		// page is still loading.
		dialog.progressDialogShow(this, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// 长按屏蔽
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling never runs.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports progress as 0–100, while Activity.setProgress expects 0–10000,
				// hence the ×100.
				BaiduPaymentWebView.this.setProgress(progress * 100);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// The decoded form is used only for the targetType check; the parameters are
					// parsed from the raw url. A malformed escape or a non-numeric targetType
					// throws an IllegalArgumentException subtype, which the catch below absorbs.
					String decodeUrl = URLDecoder.decode(url, "UTF-8");
					if (decodeUrl.contains("targetType")) {
						String parameters = Common.getQuery(url);
						Map<String, String> map = Common
								.getParseParameters(parameters);
						int targetType = Integer.parseInt(map
								.get("targetType"));
						if (targetType == 6) {  //百度钱包的回调
							Intent intent = new Intent();
							// Example: a query of "targetType=6&result=1&Id=88" yields result true
							// and oid "88"; any result other than "1" gives false. Note the key is
							// "Id" with a capital I.
							intent.putExtra("result", map.get("result").equals("1"));
							intent.putExtra("oid", map.get("Id"));
							setResult(BAI_DU_PAYMENT, intent);
							finish();
							
							
						} else {
							try {
								// For other target types the raw query string is wrapped under
								// "parameters" and turned into a launch description for the
								// web-view location.
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("parameters", parameters);
								JSONObject jo = ReconstructionUtil
										.reconstruction(
												HomeWidgetUtil.APP_LOCATION_WEB_VIEW,
												jsonObject);
								startActivityUtil
										.startActivity(jo, null, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Returning true tells the WebView the app handled the navigation, so this
				// explicit loadUrl is what keeps the page moving.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error aborts that load rather than proceeding.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.progressDialogClose();
				super.onPageFinished(view, url);
			}
		});
		Common.println("mUrl1 == " + WebViewUtil.getUrl(this, url, true));
		webView.loadUrl(WebViewUtil.getUrl(this, url, true));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and only falls through to the default handling, which
		// closes the screen, when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The header back button mirrors the back key: go back in history, else finish without
		// setting a result.
		if (v.getId() == R.id.new_back) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}
}
