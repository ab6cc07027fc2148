/*
 * Exercises the parking screens: car parks and their free spaces, saving a car's space on the
 * indoor map, by floor and number or outdoors, finding a car by its plate, paying a fee and its
 * invoice, and binding plates. Every screen is opened with buildActivity(...).setup(), and each
 * hop is followed by taking the Intent the screen started and opening the next screen with it;
 * results going back are delivered with receiveResult. The park and pay fixtures of server.Data
 * are shared by the tests and grow as they run, so expected counts are derived from the fixture or
 * compared before and after.
 */
package com.garravio.brinotra.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.Screens;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.user.park.MyParkingBindActivity;
import com.garravio.brinotra.user.park.MyParkingInvoiceActivity;
import com.garravio.brinotra.user.park.MyParkingListActivityV2;
import com.garravio.brinotra.user.park.MyParkingPaymentListActivity;
import com.garravio.brinotra.util.WebAPI;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.map.MapView;
import com.alipay.android.app.sdk.AliPay;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParkTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// what the app's start leaves behind: the mall's configuration, the map library, a log-in
		Application app = RuntimeEnvironment.getApplication();
		// The WebAPI instance is created with the application before any screen asks for it.
		WebAPI.getInstance(app);
		new MallConfigDB(app).insertMallInfo("20", Data.find(Data.file("home").getJSONArray("configs"), "mid", "20").toString());
		AppContext.init(app, 10001, "YOUR_APP_KEY");
		AppContext.setMallId("20");
		// Runs the tasks that the initialisation posted to the main looper, so every test starts
		// after them.
		ShadowLooper.idleMainLooper();
		// The fixture user gets the same token that UserData holds, so the requests made for user
		// 1001 match the record.
		Data.find(Data.file("users").optJSONArray("users"), "u", "1001").put("t2", "t-1001");
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t-1001");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The one-element array carries the Intent out of the lambda; getNextStartedActivity removes
	 * the Intent it returns, so each call yields the next launch.
	 */
	private static Intent awaitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		Await.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * setup() takes the screen through create, start and resume, so its views exist and it has
	 * begun loading.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * A down and an up event at one point, 50 ms apart, count as a tap; the coordinates are
	 * relative to the view.
	 */
	private static void tap(View view, Point p) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/**
	 * Polls until the latest dialog's msg view shows exactly the given text.
	 */
	private static void awaitDialog(String text) {
		Await.until(() -> {
			TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg);
			return msg != null && text.equals(msg.getText().toString());
		});
	}

	/**
	 * The row is built through the adapter rather than read from the ListView's children, which
	 * Robolectric need not have laid out.
	 */
	private static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	@Test
	public void carParksWithTheirFreeSpacesAndOnesDetails() {
		CarParkListActivity list = open(CarParkListActivity.class, null);
		LinearLayout indoor = (LinearLayout) list.findViewById(R.id.indoor_lin);
		LinearLayout outdoor = (LinearLayout) list.findViewById(R.id.outdoor_lin);
		// Two indoor car parks and one outdoor car park come from the server.
		Await.until(() -> indoor.getChildCount() == 2 && outdoor.getChildCount() == 1);
		assertEquals("B1 停车场", text(indoor.getChildAt(0), R.id.park_name));
		// two cars entered B1, and the cars parked there by a record not yet left
		JSONArray logs = Data.file("park").optJSONArray("logs");
		// The free count starts at 118 and drops by one for each log of car park "1" with an empty
		// lt; one such log gives "停车位：117/120(空位数/车位总数)".
		int free = 118;
		for (int i = 0; i < logs.length(); i++) {
			free -= logs.optJSONObject(i).optString("pid").equals("1") && logs.optJSONObject(i).optString("lt").isEmpty() ? 1 : 0;
		}
		assertEquals("停车位：" + free + "/120(空位数/车位总数)", text(indoor.getChildAt(0), R.id.rich_text));
		assertEquals("距商场:150米", text(outdoor.getChildAt(0), R.id.park_dis));

		indoor.getChildAt(0).performClick();
		Intent intent = awaitStarted(list);
		// The first indoor row opens the details of car park 1.
		assertEquals(1, intent.getIntExtra("pid", 0));
		CarParkDetailsActivity details = open(CarParkDetailsActivity.class, intent);
		Await.until(() -> text(details, R.id.park_name).equals("B1 停车场"));
		assertEquals("停车费:15分钟内免费，之后每小时5元", text(details, R.id.park_price));
		assertEquals("当日消费满200元免2小时停车费", text(details, R.id.park_preferential));
	}

	@Test
	public void saveTheCarsSpaceOnTheMapAndFindItFromMyParking() {
		Intent indoor = new Intent().putExtra("pid", 1).putExtra("carPark", 1);
		CarParkDetailsActivity details = open(CarParkDetailsActivity.class, indoor);
		Await.until(() -> text(details, R.id.park_name).equals("B1 停车场"));
		details.findViewById(R.id.park_parking).performClick();
		Intent onMap = awaitStarted(details);
		ParkSaveCarMapActivity save = open(ParkSaveCarMapActivity.class, onMap);
		MapView map = (MapView) save.findViewById(R.id.mapView);
		Await.until(map::isMapReady);
		// Map point (130, 75) is converted to screen coordinates and tapped, which selects space
		// B102 on B1.
		tap(map, map.mapPointToScreen(new PointF(130, 75)));
		Await.until(() -> text(save, R.id.txtmyindoorloc).equals("当前车位 B1/B102"));
		save.findViewById(R.id.btnsaveloc).performClick();
		if (onMap.getBooleanExtra("isParked", false)) { // a record still open here (another test's) is replaced once confirmed
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		}
		Intent records = awaitStarted(save);
		// Saving hands result 200 back and opens the parking records.
		assertEquals(200, shadowOf(save).getResultCode());

		MyParkingListActivityV2 mine = open(MyParkingListActivityV2.class, records);
		ListView rows = (ListView) mine.findViewById(R.id.list);
		Await.until(() -> rows.getAdapter() != null);
		// The record shows the space as floor-space, "B1-B102".
		assertEquals("B1-B102", rowText(rows, 0, R.id.place));
		assertEquals("停车中", rowText(rows, 0, R.id.state));
		rows.performItemClick(null, 0, 0);
		Intent find = awaitStarted(mine);
		// stop_point carries the saved space as a MapPoint string.
		assertEquals("B102", new MapPoint(find.getStringExtra("stop_point")).getName());
		ParkGetCarMapActivityV2 car = open(ParkGetCarMapActivityV2.class, find);
		Await.until(() -> text(car, R.id.info).startsWith("B1 停车场 B1-B102\n停车计时："));

		// the way to the car from a shop on 1F, as the start picked on the map screen comes back
		car.findViewById(R.id.path_lin).performClick();
		// The route button starts a picker screen; receiveResult with request code 1003 answers it
		// as though a shop on 1F had been picked as the start.
		Intent pickStart = shadowOf(car).getNextStartedActivity();
		MapPoint shop = new MapPoint();
		shop.setName("Coffee House");
		shop.setFid("0");
		shop.setX(70);
		shop.setY(75);
		shop.setFloorName("1F");
		shop.setIndustry("咖啡");
		shop.setAddr("1F");
		shadowOf(car).receiveResult(pickStart, 1003, new Intent().putExtra("start_point", shop.asSaveString())
				.putExtra("stop_point", find.getStringExtra("stop_point")));
		// The cancel button appears once the car screen has used the returned start point.
		Await.until(() -> car.findViewById(R.id.cancel_navigation).getVisibility() == View.VISIBLE);
	}

	@Test
	public void saveTheCarsSpaceNumberOnAParkingFloor() throws JSONException {
		ParkSaveCarNoNavigationActivity save = open(ParkSaveCarNoNavigationActivity.class, new Intent().putExtra("pid", 1));
		EditText space = (EditText) save.findViewById(R.id.name);
		space.setText("B109");
		save.findViewById(R.id.new_share).performClick();
		// A number without a floor is refused before anything is checked.
		assertEquals("请选择楼层", ShadowToast.getTextOfLatestToast());
		View floor = save.findViewById(R.id.floor);
		ViewGroup[] floors = new ViewGroup[1];
		// The floor list may open before the floors have loaded; an empty list is tapped again to
		// close it, so the next poll reopens it fresh.
		Await.until(() -> { // the floor list opens once the car park floors have come
			floor.performClick();
			floors[0] = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
			boolean loaded = floors[0].getChildCount() > 0;
			if (!loaded) {
				floor.performClick();
			}
			return loaded;
		});
		assertEquals(2, floors[0].getChildCount()); // B1 and its divider
		floors[0].getChildAt(0).performClick();
		assertEquals("B1", text(save, R.id.floor));

		save.findViewById(R.id.new_share).performClick();
		// B109 does not exist on B1.
		awaitDialog("该楼层没有这个车位号");
		space.setText("B101"); // where 京A12345 stands
		save.findViewById(R.id.new_share).performClick();
		awaitDialog("该车位已有车辆停放");
		// The lowercase number is accepted, and the new log stores it as B104.
		space.setText("b104");
		save.findViewById(R.id.new_share).performClick();
		Intent records = awaitStarted(save);
		assertEquals(MyParkingListActivityV2.class.getName(), records.getComponent().getClassName());
		JSONArray logs = Data.file("park").getJSONArray("logs");
		// The new record is the last log in the fixture.
		assertEquals("B104", logs.getJSONObject(logs.length() - 1).getString("pno"));
	}

	@Test
	public void findTheCarByItsPlate() {
		SearchCarByCarActivity search = open(SearchCarByCarActivity.class, null);
		EditText plate = (EditText) search.findViewById(R.id.edit);
		plate.setText("京C00000");
		search.findViewById(R.id.search).performClick();
		// An unknown plate leads to the not-found screen.
		Intent notFound = awaitStarted(search);
		assertEquals(ParkNotFindCarActivity.class.getName(), notFound.getComponent().getClassName());

		plate.setText("京A12345");
		search.findViewById(R.id.search).performClick();
		// A known plate leads straight to the map with the car's space as stop_point.
		MapPoint car = new MapPoint(awaitStarted(search).getStringExtra("stop_point"));
		assertEquals("B101", car.getName());
		assertEquals("-1", car.getFid());
	}

	@Test
	public void payTheFeeThenItsInvoiceAndNothingIsDueAnyMore() {
		SearchCarByPaymentActivity search = open(SearchCarByPaymentActivity.class, null);
		((EditText) search.findViewById(R.id.edit)).setText("京A12345");
		search.findViewById(R.id.search).performClick();
		Intent fee = awaitStarted(search);
		ParkingPaymentActivity pay = open(ParkingPaymentActivity.class, fee);
		// 150 minutes in B1: 15 free, then three started hours at 5 yuan
		Await.until(() -> text(pay, R.id.rich_reequired_to_pay).equals("需支付：15.00元"));
		assertFalse(pay.findViewById(R.id.switch_button).isEnabled()); // 1500 points needed, 1200 held
		ViewGroup ways = (ViewGroup) pay.findViewById(R.id.pay_way_list_lin);
		Await.until(() -> ways.getChildCount() == 2);
		// Both payment screens choose the first way, Alipay.
		ways.getChildAt(0).performClick(); // Alipay
		// A second screen on the same fee Intent shows 15.00 before the payment, so it can later
		// attempt to pay a fee that is already paid.
		ParkingPaymentActivity stale = open(ParkingPaymentActivity.class, fee);
		ViewGroup staleWays = (ViewGroup) stale.findViewById(R.id.pay_way_list_lin);
		Await.until(() -> staleWays.getChildCount() == 2 && text(stale, R.id.rich_reequired_to_pay).equals("需支付：15.00元"));
		staleWays.getChildAt(0).performClick();
		// The number of park orders before paying, so the end can prove that exactly one was
		// added.
		int orders = Data.file("pay").optJSONArray("parkOrders").length();
		// Makes the payment succeed; it is reset in finally so later tests start without it.
		AliPay.setPaid(true);
		try {
			pay.findViewById(R.id.submit).performClick();
			Intent payments = awaitStarted(pay);
			assertEquals(200, shadowOf(pay).getResultCode());
			MyParkingPaymentListActivity list = open(MyParkingPaymentListActivity.class, payments);
			ListView rows = (ListView) list.findViewById(R.id.list);
			Await.until(() -> rows.getAdapter() != null);
			// A paid row offers to request the invoice.
			assertEquals("已支付 申请发票", rowText(rows, 0, R.id.state));
			rows.performItemClick(null, 0, 0);
			MyParkingInvoiceActivity invoice = open(MyParkingInvoiceActivity.class, awaitStarted(list));
			Await.until(() -> text(invoice, R.id.qr).equals("发票金额:15.00元"));
			assertEquals("示例购物中心B1 停车场  B101\n车牌号码：京A12345", text(invoice, R.id.name));
		} finally {
			AliPay.setPaid(false);
		}

		ParkingPaymentActivity again = open(ParkingPaymentActivity.class, fee);
		// A screen opened after the payment finds nothing due.
		Await.until(() -> text(again, R.id.rich_reequired_to_pay).equals("需支付：0.00元"));
		again.findViewById(R.id.submit).performClick();
		assertEquals("已缴费，请在15分钟内离场", ShadowToast.getTextOfLatestToast());
		stale.findViewById(R.id.submit).performClick(); // the 15.00 a screen showed before is no longer due
		awaitDialog("已缴费，请在15分钟内离场");
		// Only the real payment added an order; neither later tap did.
		assertEquals(orders + 1, Data.file("pay").optJSONArray("parkOrders").length());
	}

	@Test
	public void parkOutdoorsThenGoBackToTheCarAndTakeIt() {
		// Car park 11 is an outdoor one, carPark 2.
		Intent outdoor = new Intent().putExtra("pid", 11).putExtra("carPark", 2);
		CarParkDetailsActivity details = open(CarParkDetailsActivity.class, outdoor);
		Await.until(() -> text(details, R.id.park_name).equals("东门地面停车场"));
		details.findViewById(R.id.park_parking).performClick();
		ParkSaveCarOutdoorActivity save = open(ParkSaveCarOutdoorActivity.class, awaitStarted(details));
		((EditText) save.findViewById(R.id.desc)).setText("东门入口右侧第二排");
		save.findViewById(R.id.new_share).performClick();
		MyParkingListActivityV2 mine = open(MyParkingListActivityV2.class, awaitStarted(save));
		ListView rows = (ListView) mine.findViewById(R.id.list);
		Await.until(() -> rows.getAdapter() != null);
		assertEquals("东门入口右侧第二排", rowText(rows, 0, R.id.place));
		rows.performItemClick(null, 0, 0);

		Intent fetch = awaitStarted(mine);
		ParkGetCarOutdoorActivity car = open(ParkGetCarOutdoorActivity.class, fetch);
		Await.until(() -> text(car, R.id.park_pick_name_v2).equals("东门地面停车场"));
		assertEquals("东门入口右侧第二排", text(car, R.id.park_pick_text_v2));
		car.findViewById(R.id.park_pick_nav_layout_v2).performClick();
		Intent nav = shadowOf(car).getNextStartedActivity();
		// The navigation Intent carries the car park's latitude.
		assertEquals(39.9105, nav.getDoubleExtra("lat", 0), 0);
		// Fakes the device's location fix for the route; it is cleared in finally.
		LocationClient.setLocation(new BDLocation(39.93, 116.45, "北京市", "北京市朝阳区朝阳北路101号"));
		try {
			ParkNavActivity way = open(ParkNavActivity.class, nav);
			com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) way.findViewById(R.id.bmapsView);
			Await.until(() -> !map.getOverlays().isEmpty()); // the location fix
			way.findViewById(R.id.right_text).performClick(); // 导航
			// Degrees are scaled by 1E6 to integer GeoPoints: 39.93 and 116.45 give 39930000 and
			// 116450000, and the car park is 39910500, 116461200.
			Screens.assertRouteDrawn(map, new GeoPoint((int) (39.93 * 1E6), (int) (116.45 * 1E6)), new GeoPoint(39910500, 116461200));
		} finally {
			LocationClient.setLocation(null);
		}

		car.findViewById(R.id.park_pick_find_layout_v2).performClick();
		// Taking the car finishes the screen with result 200, which is then handed to the records
		// list.
		Await.until(car::isFinishing);
		assertEquals(200, shadowOf(car).getResultCode());
		shadowOf(mine).receiveResult(fetch, 200, null);
		// The state's first word turns to "已取车" once the records list has the result.
		Await.until(() -> "已取车".equals(rowText(rows, 0, R.id.state).split(" ")[0]));
	}

	@Test
	public void bindASecondPlate() throws JSONException {
		MyParkingBindActivity bind = open(MyParkingBindActivity.class, null);
		// The first plate is already bound, so its save button is not clickable.
		Await.until(() -> text(bind, R.id.car_plate_one).equals("京A12345"));
		assertFalse(bind.findViewById(R.id.save_one).isClickable());

		((EditText) bind.findViewById(R.id.car_plate_two)).setText("京A12345");
		bind.findViewById(R.id.save_two).performClick();
		// A plate that is already bound is refused as the second plate.
		Await.until(() -> "该车牌已绑定".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.car_plate_two)).setText("京C88888");
		bind.findViewById(R.id.save_two).performClick();
		Await.until(() -> "车牌号保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Bound plates are stored in order under user 1001 in the park fixture.
		assertEquals("[\"京A12345\",\"京C88888\"]", Data.file("park").getJSONObject("plates").getJSONArray("1001").toString());
	}
}
