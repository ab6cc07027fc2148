/*
 * Robolectric tests of the mall map screens, run against StubServer data for mall "20". setUp
 * starts the stub server and seeds what a map screen needs before it opens. Each test then builds
 * MapActivity, or a screen that leads to it, waits with Await.until for the map to be ready, and
 * drives it with taps, clicks, a set location or the intents that screens start. In these tests
 * floor id "1" is labelled "2F", and the Coffee House shop lies on floor "0", labelled "1F". Route
 * tests pass results between MapActivity, MapGotoActivity and MapChooseActivity by hand through
 * receiveResult.
 */
package com.garravio.brinotra.map;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.util.WebAPI;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.map.MapView;
import com.garvotro.loc.location.Coordinate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	@Before
	public void setUp() throws Exception {
		// Started first, so the requests the app makes during the seeding below find a server
		// answering.
		StubServer.start();
		// what the app's start does before a map screen opens: its first requests, the mall's
		// configuration, the map library
		Application app = RuntimeEnvironment.getApplication();
		WebAPI.getInstance(app);
		// Takes mall 20's entry from the "configs" array of the "home" data, found by its "mid"
		// field, and stores it as the mall info for "20".
		new MallConfigDB(app).insertMallInfo("20", Data.find(Data.file("home").getJSONArray("configs"), "mid", "20").toString());
		AppContext.init(app, 10001, "YOUR_APP_KEY");
		// Must name the same mall whose configuration was inserted above.
		AppContext.setMallId("20");
		// Runs the main looper's pending tasks, so work posted by the calls above is done before
		// any screen is built.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sends a down event and, 50 ms later, an up event at the same point, which the view takes as
	 * one short tap. The point is in view pixels, so callers convert a map position with
	 * mapPointToScreen first.
	 */
	private static void tap(View view, Point p) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	@Test
	public void mapShowsAFloorItsShopsTheirPromotionsAndAnotherFloor() {
		MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
		MapView map = (MapView) a.findViewById(R.id.mapView);
		TextView floor = (TextView) a.findViewById(R.id.txt_floor);
		// The map must be drawn and showing "1F" before the tap, or the tap would hit no shop.
		Await.until(() -> map.isMapReady() && "1F".equals(floor.getText().toString()));

		// Map position (70, 75) lies inside Coffee House on the first floor shown.
		tap(map, map.mapPointToScreen(new PointF(70, 75)));
		TextView name = (TextView) a.findViewById(R.id.shop_info_name);
		Await.until(() -> "Coffee House".equals(name.getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.shoplist_shop_info).getVisibility());

		a.findViewById(R.id.map_promotion_text).performClick();
		// The map's promotion flag turns on once the promotion text is clicked.
		Await.until(map::getPromotion);

		a.findViewById(R.id.shoplist_searchfloorcon).performClick();
		((ListView) a.findViewById(R.id.shopfloor)).performItemClick(null, 1, 1);
		Await.until(() -> "1".equals(map.getCurFloor().getId()));
		assertEquals("2F", floor.getText().toString());
	}

	/**
	 * Builds MapActivity through its full setup with the given intent and blocks until the map
	 * reports ready.
	 */
	private static MapActivity openMap(Intent intent) {
		MapActivity a = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		MapView map = (MapView) a.findViewById(R.id.mapView);
		Await.until(map::isMapReady);
		return a;
	}

	/**
	 * Puts the user at (x, y) on the given floor through the location service of AppContext, which
	 * the map screens react to.
	 */
	private static void at(String floorId, float x, float y) {
		Coordinate c = new Coordinate();
		c.setFloorId(floorId);
		c.setX(x);
		c.setY(y);
		AppContext.getService().setLocation(c);
	}

	@Test
	public void mapFollowsTheUserToTheFloorTheyAreOn() {
		MapActivity a = openMap(new Intent());
		MapView map = (MapView) a.findViewById(R.id.mapView);

		// The user stands on floor "1", so the map has to leave its first floor and show that one.
		at("1", 70, 140);
		Await.until(() -> "1".equals(map.getCurFloor().getId()) && map.isMapReady());
		assertEquals("2F", ((TextView) a.findViewById(R.id.txt_floor)).getText().toString());
	}

	@Test
	public void routeFromMyPositionToAChosenShopStartsOnMyFloor() {
		MapActivity a = openMap(new Intent());
		a.findViewById(R.id.map_path_text).performClick();
		// The route screen is started for a result; its intent is kept so that result can be
		// handed back to the map at the end.
		Intent toGoto = shadowOf(a).getNextStartedActivityForResult().intent;
		MapGotoActivity go = Robolectric.buildActivity(MapGotoActivity.class, toGoto).setup().get();
		// The position is set before the destination is chosen, so the route starts on floor "1".
		at("1", 70, 140);

		// Clicking this button inside the destination field opens MapChooseActivity for a result.
		go.findViewById(R.id.go_there_stop_location_edit).findViewById(R.id.clean_edit_text).performClick();
		Intent toChoose = shadowOf(go).getNextStartedActivityForResult().intent;
		MapChooseActivity choose = Robolectric.buildActivity(MapChooseActivity.class, toChoose).setup().get();
		((TextView) choose.findViewById(R.id.choose_edit)).setText("kids");
		ListView found = (ListView) choose.findViewById(R.id.shop_choose_recommend_list);
		// Typing "kids" must narrow the list to exactly one row, Kids Land.
		Await.until(() -> found.getCount() == 1 && found.getAdapter().getItem(0).toString().contains("Kids Land"));
		found.performItemClick(null, 0, 0);
		// Robolectric does not pass results between activities, so the chooser's result is handed
		// to the route screen here.
		shadowOf(go).receiveResult(toChoose, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		go.findViewById(R.id.new_share).performClick();
		// In this screen new_share submits the route, which sets RESULT_CODE.
		assertEquals(MapGotoActivity.RESULT_CODE, shadowOf(go).getResultCode());

		shadowOf(a).receiveResult(toGoto, shadowOf(go).getResultCode(), shadowOf(go).getResultIntent());
		MapView map = (MapView) a.findViewById(R.id.mapView);
		// The visible cancel button shows a route is drawn; floor "1" is the user's floor set by
		// at.
		Await.until(() -> a.findViewById(R.id.cancel_navigation).getVisibility() == View.VISIBLE
				&& "1".equals(map.getCurFloor().getId()));
	}

	@Test
	public void shopsPlaceOpensWithTheRouteToIt() {
		// Both points are built from their saved "@@"-joined strings: the start is on floor "1",
		// the stop is Coffee House on floor "0".
		MapPoint from = new MapPoint("我的位置@@70.0@@140.0@@1@@2F@@未知@@未知");
		MapPoint to = new MapPoint("Coffee House@@70.5@@75.5@@0@@1F@@Cafe@@A");
		Intent intent = new Intent().putExtra("service_path", true).putExtra("start_point", from.asSaveString())
				.putExtra("stop_point", to.asSaveString()).putExtra("first_choose", 3).putExtra("sid", 501);
		MapActivity a = openMap(intent);
		MapView map = (MapView) a.findViewById(R.id.mapView);
		Await.until(() -> a.findViewById(R.id.cancel_navigation).getVisibility() == View.VISIBLE);
		// The map opens on the start's floor "1", not on the shop's floor "0".
		assertEquals("1", map.getCurFloor().getId());
	}

	@Test
	public void shopsDetailsOpenTheMapAtItsPlace() {
		ShopDetailsActivityV4 shop = Robolectric.buildActivity(ShopDetailsActivityV4.class, new Intent().putExtra("sid", 501)).setup().get();
		TextView address = (TextView) shop.findViewById(R.id.shopdetails_address_v2);
		// Waits until the shop's details have loaded, shown by "1F" in its address, so the map
		// button opens a loaded shop.
		Await.until(() -> address.getText().toString().contains("1F"));
		shop.findViewById(R.id.new_share).performClick(); // 地图
		// The intent the details screen started opens the map at the shop's place.
		MapActivity a = openMap(shadowOf(shop).getNextStartedActivity());
		TextView name = (TextView) a.findViewById(R.id.shop_info_name);
		Await.until(() -> "Coffee House".equals(name.getText().toString()));
		assertEquals("0", ((MapView) a.findViewById(R.id.mapView)).getCurFloor().getId());
	}
}
