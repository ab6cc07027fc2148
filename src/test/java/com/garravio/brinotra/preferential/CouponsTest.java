/*
 * Robolectric tests for the coupon and activity screens, new and old, against StubServer: listing,
 * opening, taking or joining, a coupon's shops, the user's own coupons by tab, and a coupon's
 * link. Each test logs a user in where needed, starts a screen, waits for text and taps a row or
 * button. It then follows the started intent into the next screen with awaitStart and started.
 * Tests that take or join log in their own users.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.activity.ActivitiesListActivityV4;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3;
import com.garravio.brinotra.webview.OpenUrlWebViewActivity;
import com.garravio.brinotra.webview.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** Coupons and activities: browse, open, take, shops; my coupons unused and used, and a coupon's link. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/**
	 * Application context used for logins, config rows and intents in each test.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Pages.newWebApi();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void couponTabListsTheMallsHotCouponsAndOpensOne() {
		PreferentialListActivityV4 list = start(PreferentialListActivityV4.class, new Intent());
		// Waits for the hot coupon first; the hot list has its section title and lacks New books.
		awaitText(list, "Coffee 20 off 100");
		assertNotNull(withText(root(list), "热门优惠"));
		assertNull(withText(root(list), "New books"));
		tapRow(list, "Coffee 20 off 100");
		// The coupon's id, 101, goes to the details screen as pid.
		assertEquals(101, started(list, PreferentialDetailsActivityV3.class).getIntExtra("pid", 0));

		// All coupons: the ended ones come last, under their title row.
		withText(root(list), "全部优惠").performClick();
		// The full list adds the ended coupons under their 已结束的优惠 title row.
		awaitText(list, "Spring sale");
		assertNotNull(withText(root(list), "New books 20% off"));
		assertNotNull(withText(root(list), "已结束的优惠"));
	}

	@Test
	public void takingACouponStoresItOnceWhileStockLastsAndItsShopsOpen() {
		logIn(app, "taker");
		// Coupon 102, opened by the user taker.
		Intent details = new Intent(app, PreferentialDetailsActivityV3.class).putExtra("pid", 102);
		PreferentialDetailsActivityV3 coupon = start(PreferentialDetailsActivityV3.class, details);
		awaitText(coupon, "立即领取");
		assertEquals("New books 20% off", ((TextView) coupon.findViewById(R.id.name)).getText().toString());

		// Taking starts the user's own coupon screen; awaitStart waits for that start before it is
		// read.
		coupon.findViewById(R.id.ticket_action).performClick();
		awaitStart(coupon);
		Intent mine = started(coupon, MyPreferentialDetailsActivityV3.class);
		MyPreferentialDetailsActivityV3 ticket = start(MyPreferentialDetailsActivityV3.class, mine);
		// The taken coupon shows its verification code and terms.
		awaitText(ticket, "验证码:");
		assertNotNull(withText(root(ticket), "20% off"));

		// Taken: the same user sees it as taken, another one finds the only coupon gone.
		awaitText(start(PreferentialDetailsActivityV3.class, details), "已领取");
		// A second user, late, finds the single coupon gone, and the take button then starts
		// nothing.
		logIn(app, "late");
		PreferentialDetailsActivityV3 late = start(PreferentialDetailsActivityV3.class, details);
		awaitText(late, "已领完");
		late.findViewById(R.id.ticket_action).performClick();
		assertNull(shadowOf(late).getNextStartedActivity());

		// A config row for mall 20 is written before the shop tap, so the shop screen can read it
		// when it opens.
		new MallConfigDB(app).insertMallInfo("20", "{\"idm\":1}");
		late.findViewById(R.id.goto_shop).performClick();
		PreferentialShopListActivity shops = start(PreferentialShopListActivity.class,
				started(late, PreferentialShopListActivity.class));
		// The shop list's count line and one of its two shops.
		assertNotNull(withText(root(shops), "全部2家商户"));
		assertNotNull(withText(root(shops), "Book Corner"));
	}

	@Test
	public void activitiesTabListsHotActivitiesAndOpensOneWithItsVoucher() {
		ActivitiesListActivityV4 list = start(ActivitiesListActivityV4.class, new Intent());
		awaitText(list, "Family weekend");
		assertNotNull(withText(root(list), "热门活动"));

		// The started intent is passed on to the V4 details screen, which shows the voucher, the
		// location and the taken-count text.
		tapRow(list, "Family weekend");
		ActivitiesDetailsActivityV4 details = start(ActivitiesDetailsActivityV4.class,
				started(list, ActivitiesDetailsActivityV4.class));
		awaitText(details, "Gift voucher");
		assertNotNull(withText(root(details), "Atrium 1F"));
		assertNotNull(withText(root(details), "人已经领取"));
	}

	@Test
	public void myCouponsTabsListUnusedAndUsedOnesAndACouponsLinkOpensItsPage() {
		logIn(app, "1001");
		// ct 2 is passed as the screen's starting extra; the unused tab shows Coffee House and not
		// the used Free socks.
		MyPreferentialActivityV3 mine = start(MyPreferentialActivityV3.class,
				new Intent(app, MyPreferentialActivityV3.class).putExtra("ct", 2));
		awaitText(mine, "Coffee House");
		assertNull(withText(root(mine), "Free socks"));

		// 历史 switches to the used coupons, and 可用 switches back before one is opened.
		withText(root(mine), "历史").performClick();
		awaitText(mine, "Free socks");

		withText(root(mine), "可用").performClick();
		tapRow(mine, "Coffee House");
		MyPreferentialDetailsActivityV3 coupon = start(MyPreferentialDetailsActivityV3.class,
				started(mine, MyPreferentialDetailsActivityV3.class));
		awaitText(coupon, "验证码:");
		coupon.findViewById(R.id.explanation_url).performClick();
		awaitStart(coupon);
		// The link's URL carries uid=1001, the logged-in user.
		assertEquals("http://shop.vendor.example/auth?uid=1001",
				started(coupon, OpenUrlWebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void oldCouponScreensListOpenAndTake() {
		logIn(app, "old");
		// Setting a fix, requesting it once and idling the main looper delivers it; clearing it
		// afterwards leaves only the delivered fix for the list's requests, which shows 2382米 to
		// the mall.
		LocationClient.setLocation(new BDLocation(39.93, 116.45, "北京市", "北京市朝阳区"));
		BaiduLocationAPI.getInstance(app).requestLocationInfo(fix -> { }); // the phone's fix, which requests carry
		ShadowLooper.idleMainLooper();
		LocationClient.setLocation(null);
		PreferentialActivity list = start(PreferentialActivity.class, new Intent());
		awaitText(list, "New books 20% off");
		assertNotNull(withText(root(list), "2382米")); // from the phone's fix to the mall
		tapRow(list, "Coffee 20 off 100");
		PreferentialDetailsActivityV2 coupon = start(PreferentialDetailsActivityV2.class,
				started(list, PreferentialDetailsActivityV2.class));
		// The old details screen shows the taken and remaining counts, 12 and 38.
		awaitText(coupon, "已有12人领取，还剩38张");
		assertNotNull(withText(root(coupon), "立即领取"));

		// Joining relabels the button 已领取 and opens the new ticket with a positive tid.
		coupon.findViewById(R.id.join).performClick();
		awaitStart(coupon);
		assertEquals("已领取", ((TextView) coupon.findViewById(R.id.join)).getText().toString());
		assertTrue(started(coupon, MyPreferentialDetailsActivityV2.class).getIntExtra("tid", 0) > 0);
	}

	@Test
	public void oldActivityScreensListOpenAndJoin() {
		logIn(app, "joiner");
		ActivitiesList list = start(ActivitiesList.class, new Intent());
		awaitText(list, "New year show");
		tapRow(list, "Family weekend");
		Intent open = started(list, ActivitiesDetailsActivityV3.class);
		ActivitiesDetailsActivityV3 activity = start(ActivitiesDetailsActivityV3.class, open);
		awaitText(activity, "地点:Atrium 1F");
		assertNotNull(withText(root(activity), "立即参加"));

		// Joining opens the ticket; its tid is kept to compare with the reopened screen.
		activity.findViewById(R.id.join).performClick();
		awaitStart(activity);
		int tid = started(activity, MyPreferentialDetailsActivityV2.class).getIntExtra("tid", 0);
		assertTrue(tid > 0);

		// Opened again once joined: the ticket button opens the ticket taken.
		activity = start(ActivitiesDetailsActivityV3.class, open);
		awaitText(activity, "已参加");
		// On the joined activity, the tickets button opens the same tid.
		activity.findViewById(R.id.tickets).performClick();
		assertEquals(tid, started(activity, MyPreferentialDetailsActivityV2.class).getIntExtra("tid", 0));
	}

	@Test
	public void tappingTheOldActivityListsFooterOpensNothing() {
		ActivitiesList list = start(ActivitiesList.class, new Intent());
		awaitText(list, "New year show");
		View row = withText(root(list), "New year show");
		// Climbs from the text to the view whose parent is the ListView, which is the row; the
		// text has to sit inside a ListView for the loop to stop.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView rows = (ListView) row.getParent();
		// The footer takes the last position, after the activity rows.
		int footer = rows.getCount() - 1;
		// Clicking the footer's position, with a null view and the same value as id, must start
		// nothing.
		rows.performItemClick(null, footer, footer);
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
