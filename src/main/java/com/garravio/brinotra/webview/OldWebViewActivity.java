/*
 * Loads the "url" extra into a WebView with JavaScript and zoom enabled and shows a loading dialog
 * in the meantime. When progress reaches 100, the dialog is dismissed and a JavaScript URL from
 * Common.getJSUrl is loaded, with false passed only when the previous activity name contains
 * NewWebView or OtherWebView. Every link navigation stays inside the same WebView.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;

public class OldWebViewActivity extends BaseActivityForWebView {

    private WebView webView;

    private LoadingDialog dialog;
    //    前一个页面
    private String preActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_web_view);
        String url = getIntent().getStringExtra("url");
        preActivity = getIntent().getStringExtra("preActivity");
        // Registers the URL and the previous activity name with the base class's fields.
        mUrlList.add(url);
        preActivityName = preActivity;
        Common.println("MovieWebViewActivity::::::::" + url);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings localWebSettings = this.webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setSupportZoom(true);
        webView.requestFocus();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        dialog = new LoadingDialog();
        // The cancel listener is empty, so cancelling only closes the dialog while the page keeps
        // loading.
        dialog.progressDialogShow(this, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }

        });

        // Returning true consumes long presses and suppresses the default WebView handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000, so a page progress of 50 becomes 5000.
                OldWebViewActivity.this.setProgress(progress * 100);
                // Runs whenever progress reports 100, which includes every later navigation, so
                // the JavaScript URL is loaded again for each page.
                if (progress == 100) {
                    // Both this call and progressDialogClose in onPageFinished act on the same
                    // dialog, so whichever runs first hides it.
                    dialog.progressDialogDismiss();
                    if (!TextUtils.isEmpty(preActivity)) {
                        if (preActivity.contains("NewWebView") || preActivity.contains("OtherWebView")) {
                            webView.loadUrl(Common.getJSUrl(OldWebViewActivity.this, false, null));
                        } else {
                            webView.loadUrl(Common.getJSUrl(OldWebViewActivity.this, true, null));
                        }
                    } else {
                        webView.loadUrl(Common.getJSUrl(OldWebViewActivity.this, true, null));
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link targets inside this WebView instead of opening another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.progressDialogClose();
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(url);
    }
}
