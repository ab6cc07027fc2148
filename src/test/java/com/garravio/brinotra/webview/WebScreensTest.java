/*
 * Robolectric tests of web screens reached from other screens: the help page of the More menu, a
 * stamp event reached by QR code, the daily picks of the home banner, the service and favourites
 * tabs, the lottery page of the user centre, and the browser screen. Each test clicks or calls its
 * way from the opening screen to the web screen. It then checks the page through Pages.page and
 * calls the page's JavaScript bridge through Pages.js, checking the Intent, result or finish that
 * follows. setUp starts the stub server and a new web API before each test and stores user 1001
 * with token t1001.
 */
package com.garravio.brinotra.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.garravio.brinotra.Await;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.Screens;
import com.garravio.brinotra.data.HomeTabData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.map.MapGotoActivity;
import com.garravio.brinotra.more.MoreActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.user.UserActivityV5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Pages.newWebApi();
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t1001");
	}

	private static String started(android.app.Activity from) {
		// Throws NullPointerException if the activity has started nothing since the last check.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void helpPageOfTheMoreMenuAndTheRestaurantMallsOrderMark() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_help_layout_v2).performClick();
		NewWebViewActivity help = Robolectric.buildActivity(NewWebViewActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		assertEquals("使用帮助", ((TextView) help.findViewById(R.id.text)).getText().toString());
		WebView web = (WebView) help.findViewById(R.id.webView);
		assertTrue(Pages.page(web).contains("如何停车缴费"));

		// the restaurant mall's page (by its title) shows its orders button, marked while an order is in process
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "良食局");
		assertEquals(View.VISIBLE, help.findViewById(R.id.new_share).getVisibility());
		Await.until(() -> help.findViewById(R.id.line).getVisibility() == View.VISIBLE);
		// a device link of the page dials the number it names
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mallcooapp://open?host=device&path=/call&number=01088886666");
		assertEquals("tel:01088886666", shadowOf(help).getNextStartedActivity().getDataString());
	}

	@Test
	public void aStampCodesEventPageShowsTheStampAfterTheFixAndItsBridgeScansAndOpensModules() throws Exception {
		// Gives the server's user record the same token the app stores, so the requests made as
		// user 1001 match.
		Data.find(Data.file("users").getJSONArray("users"), "u", "1001").put("t2", "t1001");
		String[] url = new String[1];
		// The callback gets the event URL the QR check builds; a one-element array lets the lambda
		// store it, since captured locals must be effectively final.
		new MultiQRUtil(Robolectric.buildActivity(android.app.Activity.class).setup().get()).checkQR(
				"http://mall.example/qr?m=2004&mid=20&sid=504&peid=31&st=1&et=2", (u, message, n, id, sid) -> url[0] = u, null);
		Await.until(() -> url[0] != null);
		// Sets a fixed location for the event screen; finally clears it even when an assertion
		// fails.
		LocationClient.setLocation(new BDLocation(39.9, 116.4, "北京", ""));
		try {
			MallEventWebViewActivity event = Robolectric.buildActivity(MallEventWebViewActivity.class, new Intent()
					.putExtra("url", url[0]).putExtra("n", "集章有礼").putExtra("id", 31)
					.putExtra("preActivity", "MainActivity")).setup().get();
			WebView web = (WebView) event.findViewById(R.id.webview);
			Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
			assertTrue(Pages.page(web).contains("<li>Shoe Shop 已集章</li>"));
			// scanQR starts the capture screen for a result with request code 1234.
			Pages.js(web, "PointEvent", "scanQR");
			ShadowActivity.IntentForResult scan = shadowOf(event).getNextStartedActivityForResult();
			assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
			assertEquals(1234, scan.requestCode);
			// openModule with "2" sets MALL_EVENT with fragment "activities" as the result and
			// finishes the event screen.
			Pages.js(web, "PointEvent", "openModule", "2");
			assertEquals(MallEventWebViewActivity.MALL_EVENT, shadowOf(event).getResultCode());
			assertEquals("activities", shadowOf(event).getResultIntent().getStringExtra("fragment"));
			assertTrue(event.isFinishing());
		} finally {
			LocationClient.setLocation(null);
		}
	}

	@Test
	public void dailyPicksPageOfTheHomeBannerOpensThePickedGroupon() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The choice view exists only once the home data has loaded, so the wait checks that it
		// exists before asking whether it is shown.
		Await.until(() -> main.findViewById(R.id.choice) != null && main.findViewById(R.id.choice).isShown());
		main.findViewById(R.id.choice).performClick();
		MallFeaturedAcitvity picks = Robolectric.buildActivity(MallFeaturedAcitvity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = (WebView) picks.findViewById(R.id.push_webView);
		assertEquals("http://m.shop-portal.example/selected/list?type=1&mid=20", shadowOf(web).getLastLoadedUrl());
		assertTrue(Pages.page(web).contains("dailyPick.gotoActivity('3','301')"));
		// The bridge's ids name a groupon; the started Intent opens its details, which load the
		// groupon's title.
		Pages.js(web, "dailyPick", "gotoActivity", "3", "301");
		Intent groupon = shadowOf(picks).getNextStartedActivity();
		assertEquals(DetailsActivity_v2.class.getName(), groupon.getComponent().getClassName());
		Screens.awaitText(Screens.start(DetailsActivity_v2.class, groupon), "Coffee for two");
		// With empty ids the bridge opens nothing and closes the picks screen.
		Pages.js(web, "dailyPick", "gotoActivity", "", "");
		assertTrue(picks.isFinishing());
	}

	@Test
	public void serviceTabShowsTheDeskOnTheMapAndCallsTheService() throws Exception {
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ServiceWebViewFragment tab = new ServiceWebViewFragment();
		// commitNow attaches the fragment at once, so its view exists on the next line.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		WebView web = (WebView) tab.getView().findViewById(R.id.webView);
		assertTrue(Pages.page(web).contains("server.startInformationDesk('2001','120.5','80')"));
		// The bridge's floor and point become a map Intent for the service desk.
		Pages.js(web, "server", "startInformationDesk", "2001", "120.5", "80");
		Intent desk = shadowOf(main).getNextStartedActivity();
		assertEquals(MapGotoActivity.class.getName(), desk.getComponent().getClassName());
		assertEquals("服务台", desk.getStringExtra("name"));
		assertTrue(desk.getStringExtra("map_choosed_point").contains("2001"));
		Pages.js(web, "server", "startCalling", "01088886666");
		assertEquals("tel:01088886666", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void favouritesTabLoadsItsTabsPage() throws Exception {
		// Stores tab data for mall 20 whose type-14 entry names the page the favourites tab loads.
		HomeTabData.setTabData(app, "[{\"mid\":\"20\",\"d\":[{\"t\":14,\"weburl\":\"http://app.shop-help.example/Mall/Help\"}]}]");
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FavoriteWebViewFragment tab = new FavoriteWebViewFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		WebView web = (WebView) tab.getView().findViewById(R.id.webView);
		assertTrue(Pages.page(web).contains("使用帮助"));
		// Full progress hides the loading page.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, tab.getView().findViewById(R.id.loadingpage).getVisibility());
	}

	@Test
	public void myLotteryOfTheUserCentreShowsTheUsersOrders() throws Exception {
		Data.find(Data.file("users").getJSONArray("users"), "u", "1001").put("t2", "t1001");
		UserActivityV5 centre = Robolectric.buildActivity(UserActivityV5.class).setup().get();
		centre.findViewById(R.id.my_lottery_ticket_layout_v3).performClick();
		// The centre starts the lottery page only after the server answers, so the start is
		// awaited with peek, which leaves the Intent in the queue for the next line to take.
		Await.until(() -> shadowOf(centre).peekNextStartedActivity() != null);
		OtherWebViewActivity lottery = Robolectric.buildActivity(OtherWebViewActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		assertTrue(Pages.page((WebView) lottery.findViewById(R.id.webView)).contains("<li>大乐透 LT20260105001 2注 4元"));
	}

	@Test
	public void myLotteryAnswerAfterTheCentreClosedStillOpensThePage() throws Exception {
		Data.find(Data.file("users").getJSONArray("users"), "u", "1001").put("t2", "t1001");
		ActivityController<UserActivityV5> centre = Robolectric.buildActivity(UserActivityV5.class).setup();
		centre.get().findViewById(R.id.my_lottery_ticket_layout_v3).performClick();
		// Leaves and destroys the centre before the answer arrives; the started page is still
		// recorded afterwards.
		centre.get().findViewById(R.id.new_back).performClick();
		centre.pause().stop().destroy();
		Await.until(() -> shadowOf(centre.get()).peekNextStartedActivity() != null);
		assertEquals(OtherWebViewActivity.class.getName(), shadowOf(centre.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void browserScreenGoesBackAndForthAndOpensTheUserCentre() throws Exception {
		OtherWebViewActivity other = Robolectric.buildActivity(OtherWebViewActivity.class, new Intent()
				.putExtra("url", "http://app.shop-help.example/Mall/Help").putExtra("title", "帮助")).setup().get();
		WebView web = (WebView) other.findViewById(R.id.webView);
		assertTrue(Pages.page(web).contains("使用帮助"));
		// With back possible, the back button goes back inside the web view and counts one goBack
		// instead of leaving the screen.
		shadowOf(web).setCanGoBack(true);
		other.findViewById(R.id.webview_back).performClick();
		other.findViewById(R.id.webview_refresh).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		other.findViewById(R.id.new_share).performClick();
		assertEquals(UserActivityV5.class.getName(), started(other));
	}
}
