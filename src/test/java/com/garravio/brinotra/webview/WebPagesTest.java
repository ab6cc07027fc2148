/*
 * Robolectric tests of the web view screens that show server pages: check-in, sale and groupon
 * terms, the user agreement, the card instructions, a plain browser screen and the food pages.
 * Each test builds a screen and checks the URL the WebView loaded, the page behind it through
 * Pages.page, and, through Pages.js, the effect of calls into the page's JavaScript bridge. setUp
 * starts the stub server and a new web API before each test and stores user 1001 with token t1001.
 */
package com.garravio.brinotra.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Pages.newWebApi();
		// The check-in URL and page below carry this stored user id.
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t1001");
	}

	@Test
	public void signPageIsTheUsersInTheMall() throws Exception {
		MySignWebViewActivity sign = Robolectric.buildActivity(MySignWebViewActivity.class,
				new Intent().putExtra("preActivity", "MainActivity")).setup().get();
		WebView web = (WebView) sign.findViewById(R.id.webview);
		// (?s) lets .* span line breaks in the page, and \d+ accepts any number of check-in days.
		assertEquals("http://m.shop.example/Checkin/Index?mid=20&m=1001&type=20", shadowOf(web).getLastLoadedUrl());
		assertTrue(Pages.page(web).matches("(?s).*会员1001在示例购物中心签到</p><p>已签到\\d+天.*"));
	}

	@Test
	public void saleTermsPageNamesTheProduct() throws Exception {
		SaleWebViewActivity terms = Robolectric.buildActivity(SaleWebViewActivity.class, new Intent().putExtra("pid", 7)).setup().get();
		assertEquals("退换货流程", ((TextView) terms.findViewById(R.id.text)).getText().toString());
		assertTrue(Pages.page((WebView) terms.findViewById(R.id.webView)).contains("示例购物中心商品7的购买与退换货条款"));
	}

	@Test
	public void grouponTermsPageNamesTheGroupon() throws Exception {
		GrouponWebViewActivity terms = Robolectric.buildActivity(GrouponWebViewActivity.class, new Intent().putExtra("gid", 3)).setup().get();
		assertTrue(Pages.page((WebView) terms.findViewById(R.id.webView)).contains("示例购物中心团购3的购买与退款流程"));
	}

	@Test
	public void agreementAndCardInstructionsArePagesOfTheMall() throws Exception {
		RegisterPactWebViewActivity pact = Robolectric.buildActivity(RegisterPactWebViewActivity.class).setup().get();
		assertEquals("用户协议", ((TextView) pact.findViewById(R.id.text)).getText().toString());
		assertTrue(Pages.page((WebView) pact.findViewById(R.id.webView)).contains("欢迎使用示例购物中心APP"));
		MallVipCardInstructionsWebViewActivity card = Robolectric.buildActivity(MallVipCardInstructionsWebViewActivity.class).setup().get();
		assertTrue(Pages.page((WebView) card.findViewById(R.id.webView)).contains("持示例购物中心会员卡消费可累积积分"));
	}

	@Test
	public void plainWebScreenLoadsItsPageAndThenStartsThePagesAppBridge() throws Exception {
		OldWebViewActivity old = Robolectric.buildActivity(OldWebViewActivity.class, new Intent()
				.putExtra("url", "http://app.shop-help.example/Mall/Help").putExtra("preActivity", "CinemaActivity")).setup().get();
		WebView web = (WebView) old.findViewById(R.id.webView);
		assertTrue(Pages.page(web).contains("如何领取优惠券"));
		// Reporting full progress makes the screen run the app bridge's init through a javascript:
		// URL, which becomes the last loaded URL.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:eval('if(window.startapp && window.startapp.init)"));
	}

	@Test
	public void foodPagesLogTheUserInAndOutThroughTheirBridge() throws Exception {
		// The queue page's URL carries this stored phone number.
		UserData.setUserPhone(app, "13800138000");
		CydycFoodWebViewActivity food = Robolectric.buildActivity(CydycFoodWebViewActivity.class,
				new Intent().putExtra("isQueue", true)).setup().get();
		WebView web = (WebView) food.findViewById(R.id.webView);
		assertEquals("http://queue.example/api/web/client/mall/mine/?mobile=13800138000", shadowOf(web).getLastLoadedUrl());

		// The bridge trims the user id it is given, so " 1002 " is stored as "1002".
		Pages.js(web, "food", "signOn", " 1002 ", "t1002");
		assertEquals("1002", UserData.getUserUID(app));
		assertEquals("t1002", UserData.getUserToken(app));
		Pages.js(web, "food", "signOut");
		assertEquals("", UserData.getUserUID(app));
		// A page of another site that a link led to can't log anybody in.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page");
		Pages.js(web, "food", "signOn", "1003", "t1003");
		assertEquals("", UserData.getUserUID(app));
		// The bridge can close its own screen.
		Pages.js(web, "food", "finishWebView");
		assertTrue(food.isFinishing());
	}
}
