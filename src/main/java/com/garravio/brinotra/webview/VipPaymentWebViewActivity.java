/*
 * Loads the cinema's card log-in page and watches every address the page goes to. The first
 * address with a non-empty "t" query value ends the screen: token and expiry go to MovieData and
 * the caller gets RESULT_OK. Leaving any other way, such as back, gives the caller Android's
 * default canceled result.
 */
package com.garravio.brinotra.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.widget.header.Header;

import java.util.Map;

/**
 * 会员卡登录: the cinema's member card log-in page (cinema "cinema_id", shop "sid"), opened by the
 * card payment when the card's token has expired. When the page goes on to an address carrying the
 * card's new token ("t") and its expiry ("e"), they are kept (MovieData) and the screen closes, so
 * the payment goes on.
 */
public class VipPaymentWebViewActivity extends BaseActivityForWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_vip_payment_webview);
		((Header) findViewById(R.id.header)).setHeaderText("会员卡登录");
		// A missing cinema_id or sid extra goes into the address as -1.
		String url = (Constant.getApi() ? "http://test.lapp.example" : "http://lapp.example") + "/movie/card/login?cid="
				+ getIntent().getIntExtra("cinema_id", -1) + "&sid=" + getIntent().getIntExtra("sid", -1);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Map<String, String> params = Common.getParseParameters(Common.getQuery(url));
				// Only a non-empty "t" ends the log-in; "e" is stored as found, even when it is
				// absent.
				if (!TextUtils.isEmpty(params.get("t"))) {
					MovieData.setMovieToken(VipPaymentWebViewActivity.this, params.get("t"));
					MovieData.setMovieExpires(VipPaymentWebViewActivity.this, params.get("e"));
					setResult(RESULT_OK);
					finish();
					// Returning true stops this view from loading the token address, since the
					// screen is closing.
					return true;
				}
				// Any other address loads in this same view.
				return false;
			}
		});
		webView.loadUrl(WebViewUtil.getUrl(this, url, true));
	}
}
