/*
 * Loads the page named by the extras into one web view, with the back view as the only control.
 */
package com.garravio.brinotra.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

/**
 * Shows the web page of the "url" extra under the "title" extra; links open in the same view.
 */
public class OpenUrlWebViewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_url_web_view);
		Header header = (Header) findViewById(R.id.header);
		// Subclasses put "title" and "url" on the intent before calling this onCreate.
		header.setHeaderText(getIntent().getStringExtra("title"));
		header.setLeftClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the links the page follows inside this view instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
