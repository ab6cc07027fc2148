/*
 * Opens VipPaymentWebViewActivity with a cinema id and a sid and checks that the card log-in URL
 * it loads carries them as cid and sid. Through the WebView's client it then feeds a page link,
 * which must not be overridden. It also feeds a done link whose t and e query values MovieData
 * must keep as the movie token and expiry before the activity finishes.
 */
package com.garravio.brinotra.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.webview.VipPaymentWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipPaymentWebViewTest {

	@Test
	public void theCardLogInPageHandsTheCardPaymentANewToken() {
		Intent intent = new Intent().putExtra("cinema_id", 7).putExtra("sid", 801);
		VipPaymentWebViewActivity page = Robolectric.buildActivity(VipPaymentWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The loaded URL is also the assertion message, so a failure prints what was actually
		// loaded.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/movie/card/login?cid=7&sid=801"));
		// the page's own links stay in the page
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://lapp.example/movie/card/help"));
		// The return value is not checked here; the test looks only at what MovieData then holds
		// and at the finish.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://lapp.example/movie/card/done?t=CT-2002&e=2099-01-01");
		assertEquals("CT-2002", MovieData.getMovieToken(page));
		assertEquals("2099-01-01", MovieData.getMovieExpires(page));
		assertTrue(page.isFinishing());
	}
}
