/*
 * Exercises the old my-coupons module, MyPreferentialActivityV2 and
 * MyPreferentialDetailsActivityV2, as user 1001 against StubServer. text_old and text_new switch
 * the list, and each switch waits for a row of the new list. A row opens the coupon's details with
 * its code. The explanation link must start OpenUrlWebViewActivity, which is built by hand so that
 * its title and loaded URL can be read.
 */
package com.garravio.brinotra.preferential;

import static com.garravio.brinotra.preferential.CouponScreens.awaitStart;
import static com.garravio.brinotra.Screens.awaitText;
import static com.garravio.brinotra.preferential.CouponScreens.logIn;
import static com.garravio.brinotra.Screens.root;
import static com.garravio.brinotra.Screens.start;
import static com.garravio.brinotra.preferential.CouponScreens.started;
import static com.garravio.brinotra.preferential.CouponScreens.tapRow;
import static com.garravio.brinotra.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.webview.OpenUrlWebViewActivity;
import com.garravio.brinotra.webview.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** My coupons (the old module's list): unused and used ones, a coupon's code and its link to the shop's site. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsTest {

	/**
	 * logIn runs before every test, so both tests start with user 1001 stored.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Pages.newWebApi();
		logIn(RuntimeEnvironment.getApplication(), "1001");
	}

	@Test
	public void myCouponsListUnusedAndUsedOnesAndACouponsLinkOpensItsPage() {
		MyPreferentialActivityV2 list = start(MyPreferentialActivityV2.class, new Intent());
		awaitText(list, "Coffee House(示例购物中心)");
		// Shoe Shop appears only after text_old is clicked, so the first list leaves it out.
		assertNull(withText(root(list), "Shoe Shop"));
		// Each tab click sends a new request, so the test waits for text from the new list.
		list.findViewById(R.id.text_old).performClick();
		awaitText(list, "Shoe Shop(示例购物中心)");

		list.findViewById(R.id.text_new).performClick();
		awaitText(list, "Coffee House(示例购物中心)");
		// tapRow needs the row in the visible list, which is why text_new is clicked again first.
		tapRow(list, "Coffee House(示例购物中心)");
		MyPreferentialDetailsActivityV2 coupon = start(MyPreferentialDetailsActivityV2.class,
				started(list, MyPreferentialDetailsActivityV2.class));
		awaitText(coupon, "马上用券");
		// The code is matched with its spaces, exactly as the screen shows it.
		assertNotNull(withText(root(coupon), "验证码:0000 7129 4757"));

		coupon.findViewById(R.id.explanation_url).performClick();
		awaitStart(coupon);
		// The recorded intent is built into a real activity so that its title text and its
		// WebView's last URL can be checked.
		OpenUrlWebViewActivity page = start(OpenUrlWebViewActivity.class, started(coupon, OpenUrlWebViewActivity.class));
		assertNotNull(withText(root(page), "示例购物平台"));
		assertEquals("http://shop.vendor.example/auth?uid=1001",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void tappingTheLoadMoreRowBelowMyCouponsOpensNothing() {
		MyPreferentialActivityV2 list = start(MyPreferentialActivityV2.class, new Intent());
		awaitText(list, "Coffee House(示例购物中心)");
		ListView rows = (ListView) list.findViewById(R.id.mycoupons_list);
		// getCount includes the load-more footer, so count minus one is its position.
		int footer = rows.getCount() - 1;
		// The id is read from the list at that position, as a click on a real row would give.
		rows.performItemClick(null, footer, rows.getItemIdAtPosition(footer));
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
