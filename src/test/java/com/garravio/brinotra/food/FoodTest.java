/*
 * End-to-end tests of the food screens against StubServer. When a screen starts another, the test
 * takes the started intent from the shadow and builds the next screen from it, because Robolectric
 * does not launch it. Results go back with receiveResult. Each flow is checked both on screen and
 * in the records StubServer keeps in server.Data files such as food and search. setUp logs user
 * 1001 in on both sides and stores mall 20's configuration; tearDown clears the static location.
 */
package com.garravio.brinotra.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.user.food.MyFoodMenuActivity;
import com.garravio.brinotra.user.food.MyFoodQueueDetailsActivityV2;
import com.garravio.brinotra.user.food.MyFoodQueueListActivityV2;
import com.garravio.brinotra.user.food.MyFoodScheduledDetailsActivityV2;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Data;
import server.StubServer;

/** The food jobs: restaurants, queue numbers, booking a table, the menu; my queue numbers, bookings and menus. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The server's user record gets the same token the app is given below, so requests as user
		// 1001 carry a token that matches the record.
		Data.find(Data.file("users").optJSONArray("users"), "u", "1001").put("t2", "t-1001");
		UserData.setUserUID(RuntimeEnvironment.getApplication(), "1001");
		UserData.setUserToken(RuntimeEnvironment.getApplication(), "t-1001");
		// the mall's configuration, as the app's start stores it
		new MallConfigDB(RuntimeEnvironment.getApplication()).insertMallInfo("20",
				Data.find(Data.file("home").optJSONArray("configs"), "mid", "20").toString());
	}

	@After
	public void tearDown() {
		// LocationClient.setLocation is static, so clearing it keeps one test's location out of
		// the later ones.
		LocationClient.setLocation(null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The rows of a list, without its header and footer views. */
	private static ListAdapter rows(ListView list) {
		// A list with header or footer views wraps its adapter; the wrapped adapter counts data
		// rows only, so position 0 is the first data row.
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	/** The list a PullToRefresh put into the screen's "lin" layout. */
	private static ListView pulledList(Activity a) {
		// The PullToRefreshListView is the first child of the first child of lin, and
		// getRefreshableView gives the inner ListView.
		return ((PullToRefreshListView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.lin))
				.getChildAt(0)).getChildAt(0)).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		// Waits for at least position + 1 data rows, then builds the row with no convertView; the
		// view shows the adapter's current data but is not the one on screen.
		Await.until(() -> list.getAdapter() != null && rows(list).getCount() > position);
		return rows(list).getView(position, null, list);
	}

	private static void clickItem(ListView list, int position) {
		// performItemClick takes a full list position, so the header count is added: with one
		// header, data row 0 is at 1.
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}

	private static Intent awaitStarted(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started screen is handed
		// out once.
		Await.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass replaces any component in the intent, so both bare intents and intents taken
		// from a started queue work.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Opens the picker the caller starts for a result, picks a row once it shows, and hands the answer back. */
	private static Intent pick(Activity caller, Class<? extends Activity> screen, int position) {
		// The result-start is taken first; it is also in the plain started queue, and the next
		// line drains it there so a later awaitStarted does not return it.
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		shadowOf(caller).getNextStartedActivity(); // the same start, as the plain list holds it
		// The picker is built from the very intent the caller sent, so it sees the caller's
		// extras.
		Activity picker = Robolectric.buildActivity(screen, asked.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list);
		row(list, position);
		clickItem(list, position);
		Intent answer = shadowOf(picker).getResultIntent();
		// The picker's result code and intent reach the caller as onActivityResult would deliver
		// them, which updates the caller's fields.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), answer);
		return answer;
	}

	@Test
	public void restaurantsShowTheirQueuesAndOpenTheirServices() {
		FoodListActivityV2 food = Robolectric.buildActivity(FoodListActivityV2.class).setup().get();
		ListView list = ((PullToRefreshListView) food.findViewById(R.id.seats_list)).getRefreshableView();
		View coffee = row(list, 0);
		assertEquals("Coffee House", text(coffee, R.id.name));
		assertEquals("Coffee and cakes", text(coffee, R.id.type));
		// The seat line joins the desk name with the fixed waiting label, giving "Small table等位:
		// ".
		assertEquals("Small table等位: ", text(((ViewGroup) coffee.findViewById(R.id.seat_lin)).getChildAt(0),
				R.id.seat_name));
		// The restaurant's queue button starts FoodCollarNumberActivity with the restaurant's sid,
		// 501.
		coffee.findViewById(R.id.neck_road_rel).performClick();
		Intent next = shadowOf(food).getNextStartedActivity();
		assertEquals(FoodCollarNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(501, next.getIntExtra("sid", -1));

		// The cuisines come in an answer of their own, which the menu shows as it stood when opened.
		Await.until(() -> System.currentTimeMillis() - StubServer.lastServed() > 300);
		food.findViewById(R.id.cuisines_lin).performClick();
		ListView cuisines = (ListView) food.findViewById(R.id.pop_list);
		assertEquals("Noodles", text(row(cuisines, 2), R.id.text));
		clickItem(cuisines, 2);
		// Moves the main looper on 100 ms so the reload posted by the pick runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// No restaurant serves Noodles, so the loading page shows its no-data text and the list is
		// empty.
		Await.until(() -> text(food.findViewById(R.id.loadingpage), R.id.loading_view_text).equals("美食暂无数据"));
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void takeAQueueNumberAndCancelIt() throws Exception {
		// The queue screen gets a fixed location through LocationClient, which tearDown clears.
		LocationClient.setLocation(new BDLocation(39.93, 116.45, "北京市", "北京市朝阳区朝阳北路101号"));
		FoodCollarNumberActivity queue = start(FoodCollarNumberActivity.class,
				new Intent().putExtra("sid", 501).putExtra("deskNumber", 2).putExtra("shopName", "Coffee House"));
		Await.until(() -> text(queue.findViewById(R.id.header), R.id.text).equals("Coffee House"));
		((EditText) queue.findViewById(R.id.name)).setText("张三");
		((EditText) queue.findViewById(R.id.phone)).setText("13800138000");
		queue.findViewById(R.id.food_get).performClick(); // the first time only tells how queueing works
		queue.findViewById(R.id.food_get).performClick();
		// A taken number leads straight to my queue list.
		Intent mine = awaitStarted(queue);
		assertEquals(MyFoodQueueListActivityV2.class.getName(), mine.getComponent().getClassName());

		MyFoodQueueListActivityV2 list = start(MyFoodQueueListActivityV2.class, mine);
		View ticket = row(pulledList(list), 0);
		assertEquals("A013", text(ticket, R.id.number));
		// A013 is the new ticket, with 3 numbers waiting ahead of it.
		assertEquals("3", text(ticket, R.id.wait_number));
		// the shop's details count the waiting at each desk from the numbers taken
		ViewGroup desks = (ViewGroup) start(ShopDetailsActivityV4.class, new Intent().putExtra("sid", 501))
				.findViewById(R.id.shopdetails_ticketlist_v2);
		// The shop details lay out one child per desk; the wait ends once both desks are shown.
		Await.until(() -> desks.getChildCount() == 2);
		assertEquals("4", text(desks.getChildAt(0), R.id.shopdetails_waitnumber_v2));
		clickItem(pulledList(list), 0);
		Intent details = awaitStarted(list);
		MyFoodQueueDetailsActivityV2 detail = start(MyFoodQueueDetailsActivityV2.class, details);
		Await.until(() -> text(detail, R.id.number).equals("A013"));
		detail.findViewById(R.id.cancel).performClick();
		// Cancelling finishes the details screen with the ticket's tid as its result, and the
		// server's queue record gets status -1.
		Await.until(detail::isFinishing);
		assertEquals(details.getStringExtra("tid"), shadowOf(detail).getResultIntent().getStringExtra("tid"));
		JSONObject taken = Data.find(Data.file("food").getJSONArray("queues"), "tid", details.getStringExtra("tid"));
		assertEquals(-1, taken.getInt("ts"));
	}

	@Test
	public void bookATableForSomePeopleAtATimeInARoom() throws Exception {
		FoodScheduledActivity book = start(FoodScheduledActivity.class, new Intent().putExtra("sid", 501).putExtra("shopName", "Coffee House"));
		book.findViewById(R.id.number_rel).performClick();
		// Rows start at one person, so row 3 gives "4人"; time row 0 is the first slot; box row 1
		// is the 10-seat private room.
		pick(book, FoodScheduledPersonActivity.class, 3);
		book.findViewById(R.id.time_rel).performClick();
		// The chosen time is kept, because the booking stored on the server must hold it with
		// ":00" appended.
		String time = pick(book, FoodScheduledTimeActivity.class, 0).getStringExtra("data");
		book.findViewById(R.id.sit_rel).performClick();
		pick(book, FoodScheduledBoxActivity.class, 1);
		assertEquals("4人", text(book, R.id.number));
		assertEquals("10人位", text(book, R.id.sit));
		((EditText) book.findViewById(R.id.name)).setText("张三");
		((EditText) book.findViewById(R.id.phone)).setText("13800138000");
		book.findViewById(R.id.book_now).performClick(); // the first time only tells how booking works
		JSONArray bookings = Data.file("food").getJSONArray("bookings");
		// The number of bookings before the real send, so exactly one new record can be expected.
		int before = bookings.length();
		book.findViewById(R.id.book_now).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_lin).performClick(); // given up while it is sent
		// Even when the user gives up while it is sending, the booking is stored on the server,
		// yet no screen is opened.
		Await.until(() -> bookings.length() == before + 1);
		Await.until(() -> true);
		assertNull(shadowOf(book).getNextStartedActivity());
		// A new tap sends the booking again, and this time my booking list opens.
		book.findViewById(R.id.book_now).performClick();
		Intent mine = awaitStarted(book);
		assertEquals(MyFoodScheduledListActivityV2.class.getName(), mine.getComponent().getClassName());

		MyFoodScheduledListActivityV2 list = start(MyFoodScheduledListActivityV2.class, mine);
		View booking = row(pulledList(list), 0);
		assertEquals("Coffee House", text(booking, R.id.shop_name));
		// The seat line is the room name, two spaces, then the person count.
		assertEquals("Private room  4人", text(booking, R.id.sit));
		assertEquals("等待确认", text(booking, R.id.status));
		assertEquals(time + ":00", bookings.getJSONObject(bookings.length() - 1).getString("ot"));
	}

	@Test
	public void orderDishesFromTheMenuAndConfirmThem() {
		FoodMenuActivityV2 menu = start(FoodMenuActivityV2.class, new Intent().putExtra("sid", 501).putExtra("shopName", "Coffee House"));
		ListView dishes = (ListView) menu.findViewById(R.id.right_list);
		assertEquals("Coffee", text(row((ListView) menu.findViewById(R.id.left_list), 0), R.id.left_item_text));
		// Two taps add two of the first dish; its second size (Large, as the confirm screen shows)
		// is then chosen, and one of the second dish is added: three dishes in the cart.
		row(dishes, 0).findViewById(R.id.dish_plus).performClick();
		row(dishes, 0).findViewById(R.id.dish_plus).performClick();
		((ViewGroup) row(dishes, 0).findViewById(R.id.scroll_layout)).getChildAt(1).findViewById(R.id.dish_size)
				.performClick();
		row(dishes, 1).findViewById(R.id.dish_plus).performClick();
		assertEquals("3个菜", text(menu, R.id.shopping_cart));
		assertEquals("￥74.0", text(menu, R.id.totle_price));
		menu.findViewById(R.id.menu_confirm).performClick();
		Intent confirm = awaitStarted(menu);
		assertEquals("Coffee House", confirm.getStringExtra("shopName"));

		FoodMenuConfirmActivity chosen = start(FoodMenuConfirmActivity.class, confirm);
		// The confirm screen rebuilds the cart from the intent and waits for its own answer, so
		// its count and price must match the menu's: "3个菜" and "￥74.0".
		Await.until(() -> text(chosen, R.id.food_number).equals("3个菜"));
		assertEquals("￥74.0", text(chosen, R.id.food_price));
		View coffee = ((ViewGroup) chosen.findViewById(R.id.food_type_layout)).getChildAt(0);
		assertEquals("Coffee", text(coffee, R.id.food_type_name));
		// A dish line is its name followed by the size in parentheses with spaces inside.
		assertEquals("Latte ( Large )", text(((ViewGroup) coffee.findViewById(R.id.food_type_item_layout))
				.getChildAt(0), R.id.food_item_name));

		// at the table: scanning its code prints the menu there, and both screens close
		chosen.findViewById(R.id.food_order).performClick();
		Intent scan = shadowOf(chosen).getNextStartedActivityForResult().intent;
		// The scanner is answered with CaptureActivity.QR and a scanned URL giving shop 501 and
		// table T08 in "str".
		shadowOf(chosen).receiveResult(scan, CaptureActivity.QR,
				new Intent().putExtra("str", "http://m.vendor.example/qr?m=2002&sid=501&sn=T08"));
		Await.until(chosen::isFinishing);
		JSONArray prints = Data.file("search").optJSONArray("prints");
		JSONArray menus = Data.file("food").optJSONArray("userMenus");
		// The print record in the search file carries the pn of the menu just saved and the table
		// code T08.
		assertEquals(menus.optJSONObject(menus.length() - 1).optString("pn"), prints.optJSONObject(prints.length() - 1).optString("pn"));
		assertEquals("T08", prints.optJSONObject(prints.length() - 1).optString("sn"));
		// Passing the confirm screen's result code back to the menu screen makes it finish too, so
		// both close.
		shadowOf(menu).receiveResult(confirm, shadowOf(chosen).getResultCode(), null);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void myBookingIsCancelledFromItsDetails() throws Exception {
		// Booking 900 is added straight into the server data with status 1, which the list shows
		// as "订座成功"; its code "80015678" is shown in the details as "8001 5678".
		Data.file("food").getJSONArray("bookings").put(new JSONObject("{\"bid\":900,\"u\":\"1001\",\"sid\":501,\"sitid\":21,"
				+ "\"pc\":\"2\",\"n\":\"张三\",\"b\":\"13800138000\",\"ot\":\"2030-02-01 12:00:00\",\"s\":1,\"v\":\"80015678\"}"));
		MyFoodScheduledListActivityV2 list = Robolectric.buildActivity(MyFoodScheduledListActivityV2.class).setup().get();
		assertEquals("订座成功", text(row(pulledList(list), 0), R.id.status));
		clickItem(pulledList(list), 0);
		Intent open = awaitStarted(list);
		MyFoodScheduledDetailsActivityV2 details = start(MyFoodScheduledDetailsActivityV2.class, open);
		Await.until(() -> text(details, R.id.qr).equals("8001 5678"));
		details.findViewById(R.id.scheduled).performClick();
		// Confirming in the dialog cancels the booking; the server's record gets status -1 and the
		// details screen finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Await.until(details::isFinishing);
		assertEquals(-1, Data.find(Data.file("food").getJSONArray("bookings"), "bid", "900").getInt("s"));

		int before = rows(pulledList(list)).getCount();
		// Handing the cancel result back to the list removes that booking's row, so the count
		// drops by one.
		shadowOf(list).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertEquals(before - 1, rows(pulledList(list)).getCount());
	}

	@Test
	public void myMenusOpenToBePrintedButNotChanged() throws Exception {
		// A saved menu with one line: two of dish 201 in size 2011. The list shows "共2个菜" and
		// "￥52.0", so that size costs 26.
		Data.file("food").getJSONArray("userMenus").put(new JSONObject("{\"meid\":900,\"u\":\"1001\",\"sid\":501,"
				+ "\"pn\":\"501000900\",\"ct\":\"2024-05-01 12:00:00\",\"l\":[{\"muid\":201,\"msid\":2011,\"c\":2}]}"));
		MyFoodMenuActivity mine = Robolectric.buildActivity(MyFoodMenuActivity.class).setup().get();
		View menu = row(pulledList(mine), 0);
		assertEquals("共2个菜", text(menu, R.id.number));
		assertEquals("￥52.0", text(menu, R.id.price));
		clickItem(pulledList(mine), 0);
		Intent open = awaitStarted(mine);
		// The saved menu is opened by its meid, and the confirm screen keeps new_share invisible.
		assertEquals(900, open.getIntExtra("meid", -1));
		FoodMenuConfirmActivity confirm = start(FoodMenuConfirmActivity.class, open);
		assertEquals(View.INVISIBLE, confirm.findViewById(R.id.new_share).getVisibility());
	}

	@Test
	public void aMenusDishesWithoutCategoryCountOnceUnderOthers() throws Exception {
		// Menu 599 has three categories, the third with an empty name. The saved menu holds Latte
		// 22, Cake 26 and two Water at 5: 4 dishes, 22 + 26 + 10 = 58.
		Data.file("food").getJSONArray("menus").put(new JSONObject("{\"sid\":599,\"categories\":["
				+ "{\"n\":\"Coffee\",\"dishes\":[{\"muid\":901,\"n\":\"Latte\",\"s\":[{\"msid\":9011,\"n\":\"Small\",\"p\":\"22\"}]}]},"
				+ "{\"n\":\"Food\",\"dishes\":[{\"muid\":902,\"n\":\"Cake\",\"s\":[{\"msid\":9021,\"n\":\"Slice\",\"p\":\"26\"}]}]},"
				+ "{\"n\":\"\",\"dishes\":[{\"muid\":903,\"n\":\"Water\",\"s\":[{\"msid\":9031,\"n\":\"Cup\",\"p\":\"5\"}]}]}]}"));
		Data.file("food").getJSONArray("userMenus").put(new JSONObject("{\"meid\":901,\"u\":\"1001\",\"sid\":599,\"pn\":\"599000901\","
				+ "\"ct\":\"2024-05-01 12:00:00\",\"l\":[{\"muid\":901,\"msid\":9011,\"c\":1},{\"muid\":902,\"msid\":9021,\"c\":1},"
				+ "{\"muid\":903,\"msid\":9031,\"c\":2}]}"));
		// meid with type 1 makes the confirm screen load the saved menu; its layout holds three
		// groups: Coffee, Food, and one group for the dish with no category.
		FoodMenuConfirmActivity confirm = start(FoodMenuConfirmActivity.class, new Intent().putExtra("meid", 901).putExtra("type", 1));
		Await.until(() -> text(confirm, R.id.food_number).equals("4个菜"));
		assertEquals("￥58.0", text(confirm, R.id.food_price));
		assertEquals(3, ((ViewGroup) confirm.findViewById(R.id.food_type_layout)).getChildCount());
	}
}
