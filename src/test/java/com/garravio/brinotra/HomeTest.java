/*
 * Robolectric tests for the home screen's parts: the icon and card templates, the groupon-and-sale
 * strip, the promotion banner, web-template links, the home tabs, the mall config switches and the
 * local mall stores. Each test builds widgets on a fresh bare Activity and shows them, waiting
 * with Await where loading is asynchronous. It then reads the visible texts and taps items by
 * their text. Every tap lands in the shared tapped list in tap order, and ReconstructionUtil turns
 * a tapped item into the screen JSON (type, id, title) that the assertions check. The current mall
 * is global state set through MallData.setMid.
 */
package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.webview.CydycFoodWebViewActivity;
import com.garravio.brinotra.widget.home.CydycHomeWebViewUtil;
import com.garravio.brinotra.widget.home.GrouponAndSale;
import com.garravio.brinotra.widget.home.HomeTabUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.Promotions;
import com.garravio.brinotra.widget.home.PromotionsUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateOne;
import com.garravio.brinotra.widget.home.TemplateTwo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * A plain Activity, rebuilt before each test, used as context and window for every widget
	 * shown.
	 */
	private Activity activity;
	/**
	 * Items the widgets report as clicked, in click order, so a test's first tap is at index 0,
	 * its second at 1, and so on across the whole test.
	 */
	private final List<JSONObject> tapped = new ArrayList<JSONObject>();
	/**
	 * Click listener handed to every widget; it only records the item, and the screen lookup is
	 * left to ReconstructionUtil in the assertions.
	 */
	private final HomeWidgetUtil.IClickListener tap = tapped::add;

	@Before
	public void setUp() throws Exception {
		// Started before each test so that requests made by widgets later in the test get answers.
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Sets the view as the activity's content and returns it, so building, showing and keeping a
	 * widget fit in one expression.
	 */
	private View show(View view) {
		activity.setContentView(view);
		return view;
	}

	/**
	 * Collects, depth-first with parents before children, the text of each TextView whose own
	 * visibility is VISIBLE; only the view itself is checked, so a visible TextView inside a
	 * hidden parent is still collected.
	 */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			into.add(((TextView) view).getText().toString());
		}
		// The loop condition both guards the cast and stops after the last child, so a view that
		// is not a group ends here without recursing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), into);
		}
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text, visible or not;
	 * returns null when nothing in the tree matches.
	 */
	public static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the item holding the text: its click listener sits on a parent of the text. */
	public static void tapItem(View root, String text) {
		View v = withText(root, text);
		// Climbs from the text toward the root until it reaches a view with a click listener; the
		// text must be present and some ancestor must listen, or the walk cannot finish.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	@Test
	public void iconTemplateShowsTheMallsModulesAndATapNamesItsScreen() {
		// The one-element array lets the lambda set a flag the test can read; asserting it
		// straight after init means the icon template finishes before initTemplateTwo returns.
		final boolean[] done = { false };
		View view = show(new TemplateTwo(activity).initTemplateTwo(tap, () -> done[0] = true));
		assertTrue(done[0]);
		List<String> shown = new ArrayList<String>();
		texts(view, shown);
		// Eight module labels in the order the template lays them out.
		assertEquals("[商户, 美食, 团购, 停车, 会员卡, 活动, 优惠, 电影]", shown.toString());

		tapItem(view, "电影");
		// tapped.get(0) is the 电影 item; read as an item-location entry, it names the movie list
		// screen and keeps its title.
		JSONObject item = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_ITEM, tapped.get(0));
		assertEquals(HomeWidgetUtil.MOVIE_LIST, item.optInt("type"));
		assertEquals("电影", item.optString("title"));
	}

	@Test
	public void serverModulesFillTemplateOneGrouponsAndSalesAndTheBanner() {
		final boolean[] done = { false };
		View one = show(new TemplateOne(activity).initTemplateOne(tap, () -> done[0] = true));
		// TemplateOne completes later, so the test waits for its callback before reading texts.
		Await.until(() -> done[0]);
		List<String> shown = new ArrayList<String>();
		texts(one, shown);
		// Four cards, each a title followed by its subtitle.
		assertEquals("[商场活动, 本周新活动, 优惠券, 领券更划算, 特卖, 限时抢购, 电影, 今日热映]", shown.toString());
		tapItem(one, "优惠券");
		assertEquals(HomeWidgetUtil.PREFERENTIAL_LIST,
				ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_ITEM, tapped.get(0)).optInt("type"));

		View hot = show(new GrouponAndSale(activity).init(tap));
		// The strip is waited on through its visibility, which turns VISIBLE once its items are
		// in.
		Await.until(() -> hot.getVisibility() == View.VISIBLE);
		shown.clear();
		texts(hot, shown);
		// the groupons and sales on sale, at the prices their details show; groupon 303 is sold out
		assertEquals("[团购 · 特卖, Coffee for two, ¥45, Coffee and cake set, ¥58, 运动鞋限时特卖, ¥199]", shown.toString());
		tapItem(hot, "Coffee for two");
		// Index 1, because the 优惠券 tap came first; the groupon resolves to GROUPON_DETAILS with id
		// 301.
		JSONObject groupon = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_GROUPON_AND_SALE, tapped.get(1));
		assertEquals(HomeWidgetUtil.GROUPON_DETAILS, groupon.optInt("type"));
		assertEquals(301, groupon.optInt("id"));
		tapItem(hot, "运动鞋限时特卖");
		// Index 2 is the sale tap; read with the same location, it resolves to SALE_DETAILS
		// instead.
		JSONObject sale = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_GROUPON_AND_SALE, tapped.get(2));
		assertEquals(HomeWidgetUtil.SALE_DETAILS, sale.optInt("type"));
		assertEquals(401, sale.optInt("id"));

		// initPromotions gets null and a do-nothing callback; only the pages and their indicators
		// are checked.
		ViewGroup banner = (ViewGroup) show(new Promotions(activity).initPromotions(tap, null, jo -> { }));
		ViewGroup pages = (ViewGroup) banner.findViewById(R.id.view_flipper);
		// Two banner pages go with two indicator children under prompt, one per page.
		Await.until(() -> pages.getChildCount() == 2);
		assertEquals(2, ((ViewGroup) banner.findViewById(R.id.prompt)).getChildCount());
		// The banner data is read back from local storage after loading; entry 1 of its "d" array
		// is the second page, and read as a scroll-banner entry it opens shop details for shop
		// 506.
		JSONObject second = PromotionsUtil.getLocalData(activity).optJSONArray("d").optJSONObject(1);
		JSONObject page = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_SCROLL, second);
		assertEquals(HomeWidgetUtil.SHOP_DETAILS, page.optInt("type"));
		assertEquals(506, page.optInt("id"));
	}

	@Test
	public void bannerOfAMallWithNoPagesStopsLoading() {
		// Mall 99 has no banner pages; the loading view turning GONE shows the banner stops
		// loading even with nothing to show.
		MallData.setMid(RuntimeEnvironment.getApplication(), "99");
		View loading = show(new Promotions(activity).initPromotions(tap, null, jo -> { })).findViewById(R.id.loadingpage);
		Await.until(() -> loading.getVisibility() == View.GONE);
	}

	@Test
	public void webTemplateLinksNameTheirScreenByTargetOrByHost() throws Exception {
		// Each link's parameters are a query string: _targetType=1 gives the shop list, 2 with a
		// host gives the food list, and 2 with sid gives shop details whose id stays the string
		// "5".
		JSONObject shops = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW,
				new JSONObject().put("parameters", "_targetType=1&_actType=7"));
		assertEquals(HomeWidgetUtil.SHOP_LIST, shops.optInt("type"));
		JSONObject food = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW,
				new JSONObject().put("parameters", "host=food&path=/list&_targetType=2&_actType=7"));
		assertEquals(HomeWidgetUtil.FOOD_LIST, food.optInt("type"));
		JSONObject shop = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW,
				new JSONObject().put("parameters", "_targetType=2&_actType=7&sid=5"));
		assertEquals(HomeWidgetUtil.SHOP_DETAILS, shop.optInt("type"));
		assertEquals("5", shop.optString("id"));
		// Parameters with no target leave the result without a type, while an unknown location,
		// 99, gives null instead of an object.
		assertFalse(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW,
				new JSONObject().put("parameters", "a=1")).has("type"));
		assertNull(ReconstructionUtil.reconstruction(99, new JSONObject()));
	}

	@Test
	public void webTemplateLinkWhoseTargetIsNoNumberNamesNoScreen() throws Exception {
		// A target that is not a number yields no type rather than an exception.
		assertFalse(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW,
				new JSONObject().put("parameters", "_targetType=shop&_actType=7")).has("type"));
	}

	@Test
	public void foodHomeLinkToTheShopHostItselfOpensTheFoodScreenThere() {
		WebView web = new WebView(activity);
		// Building the helper installs a WebViewClient on web; the progress and title callbacks do
		// nothing here.
		new CydycHomeWebViewUtil(activity, web, true, "http://app.shop-help.example/Mall/Help", tap, progress -> {}, title -> {});
		// Calls the installed client as the WebView would for a link to the food host; it starts
		// the food screen with that URL as urlOpen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://food.shop.example/");
		Intent food = shadowOf(activity).getNextStartedActivity();
		assertEquals(CydycFoodWebViewActivity.class.getName(), food.getComponent().getClassName());
		assertEquals("http://food.shop.example/", food.getStringExtra("urlOpen"));
	}

	@Test
	public void tabsFollowTheMallTheUserIsInAndFallBackToTheAppsMall() {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> types = new ArrayList<String>();
		// Records the "t" of each tab in the order given; the listener runs before getHomeTabData
		// returns, since the asserts follow the call directly.
		HomeTabUtil.IDataLoadCompletedLinstener collect = (tabs, bg) -> {
			for (int i = 0; i < tabs.length(); i++) {
				types.add(tabs.optJSONObject(i).optString("t"));
			}
		};
		HomeTabUtil.getHomeTabData(app, collect);
		// With no mall chosen, these are the default tabs.
		assertEquals("[1, 2, 3, 11, 4, 5]", types.toString());
		types.clear();
		MallData.setMid(app, "21");
		HomeTabUtil.getHomeTabData(app, collect);
		// Mall 21 has its own tab set.
		assertEquals("[1, 10, 11, 12, 4, 5]", types.toString());
		types.clear();
		MallData.setMid(app, "99");
		HomeTabUtil.getHomeTabData(app, collect);
		// Mall 99 has no tabs of its own, so the default set comes back.
		assertEquals("[1, 2, 3, 11, 4, 5]", types.toString());
	}

	@Test
	public void configSwitchesAreOnOnlyAtOneAndLocalStoresKeepOneRowPerMall() throws Exception {
		// Only the value 1, as a number or a string, turns a switch on: product 1 and wtMovie "1"
		// are on, while groupon 2 and food true are off.
		MallConfig config = new MallConfig(new JSONObject("{\"product\":1,\"groupon\":2,\"wtMovie\":\"1\",\"food\":true}"));
		assertTrue(config.getSale());
		assertFalse(config.getGroupon());
		assertTrue(config.isMovieWait());
		assertFalse(config.getFood());

		Application app = RuntimeEnvironment.getApplication();
		MallInfoDB info = new MallInfoDB(app);
		// The store starts empty, so getMallInfo returns null.
		assertNull(info.getMallInfo());
		info.insertMallInfo("20", "{\"id\":\"20\",\"n\":\"旧名\"}");
		// A second insert for mall 20 replaces the first row, so the newer name wins.
		info.insertMallInfo("20", "{\"id\":\"20\",\"n\":\"新名\",\"c\":\"北京市\"}");
		info.insertMallInfo("21", "{\"id\":\"21\",\"n\":\"另一家\"}");
		// Mall 21's row was inserted last, yet the name read is mall 20's, so getMallInfo follows
		// the current mall rather than the last insert.
		assertEquals("新名", info.getMallInfo().getName());
		// The city 北京市 in the stored row reads back through MallData as 北京.
		assertEquals("北京", MallData.getCity(app));
		MallData.setMid(app, "21");
		// After switching to mall 21, a new store reads mall 21's row.
		assertEquals("另一家", new MallInfoDB(app).getMallInfo().getName());
		MallConfigDB configs = new MallConfigDB(app);
		configs.insertMallInfo("21", "{\"wtShop\":1}");
		assertTrue(configs.getMallConfig().isShopWait());
		// Deleting the current mall's config row leaves getMallConfig returning null.
		configs.delete("21");
		assertNull(configs.getMallConfig());
	}
}
