package com.garravio.brinotra.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.user.food.MyFoodMenuActivity;
import com.garravio.brinotra.user.food.MyFoodQueueDetailsActivityV2;
import com.garravio.brinotra.user.food.MyFoodQueueListActivityV2;
import com.garravio.brinotra.user.food.MyFoodScheduledDetailsActivityV2;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Data;
import server.StubServer;

/** The food jobs: restaurants, queue numbers, booking a table, the menu; my queue numbers, bookings and menus. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Data.find(Data.file("users").optJSONArray("users"), "u", "1001").put("t2", "t-1001");
		UserData.setUserUID(RuntimeEnvironment.getApplication(), "1001");
		UserData.setUserToken(RuntimeEnvironment.getApplication(), "t-1001");
		// the mall's configuration, as the app's start stores it
		new MallConfigDB(RuntimeEnvironment.getApplication()).insertMallInfo("20",
				Data.find(Data.file("home").optJSONArray("configs"), "mid", "20").toString());
	}

	@After
	public void tearDown() {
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
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	/** The list a PullToRefresh put into the screen's "lin" layout. */
	private static ListView pulledList(Activity a) {
		return ((PullToRefreshListView) ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.lin))
				.getChildAt(0)).getChildAt(0)).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		Await.until(() -> rows(list).getCount() > position);
		return rows(list).getView(position, null, list);
	}

	private static void clickItem(ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}

	private static Intent awaitStarted(Activity a) {
		Intent[] next = new Intent[1];
		Await.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void restaurantsShowTheirQueuesAndOpenTheirServices() {
		FoodListActivityV2 food = Robolectric.buildActivity(FoodListActivityV2.class).setup().get();
		ListView list = ((PullToRefreshListView) food.findViewById(R.id.seats_list)).getRefreshableView();
		View coffee = row(list, 0);
		assertEquals("Coffee House", text(coffee, R.id.name));
		assertEquals("Coffee and cakes", text(coffee, R.id.type));
		assertEquals("Small table等位: ", text(((android.view.ViewGroup) coffee.findViewById(R.id.seat_lin)).getChildAt(0),
				R.id.seat_name));
		coffee.findViewById(R.id.neck_road_rel).performClick();
		Intent next = shadowOf(food).getNextStartedActivity();
		assertEquals(FoodCollarNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(501, next.getIntExtra("sid", -1));
	}

	@Test
	public void takeAQueueNumberAndCancelIt() throws Exception {
		LocationClient.setLocation(new BDLocation(39.93, 116.45, "北京市", "北京市朝阳区朝阳北路101号"));
		FoodCollarNumberActivity queue = start(FoodCollarNumberActivity.class,
				new Intent().putExtra("sid", 501).putExtra("deskNumber", 2).putExtra("shopName", "Coffee House"));
		Await.until(() -> text(queue.findViewById(R.id.header), R.id.text).equals("Coffee House"));
		((EditText) queue.findViewById(R.id.name)).setText("张三");
		((EditText) queue.findViewById(R.id.phone)).setText("13800138000");
		queue.findViewById(R.id.food_get).performClick(); // the first time only tells how queueing works
		queue.findViewById(R.id.food_get).performClick();
		Intent mine = awaitStarted(queue);
		assertEquals(MyFoodQueueListActivityV2.class.getName(), mine.getComponent().getClassName());

		MyFoodQueueListActivityV2 list = start(MyFoodQueueListActivityV2.class, mine);
		View ticket = row(pulledList(list), 0);
		assertEquals("A013", text(ticket, R.id.number));
		assertEquals("3", text(ticket, R.id.wait_number));
		clickItem(pulledList(list), 0);
		Intent details = awaitStarted(list);
		MyFoodQueueDetailsActivityV2 detail = start(MyFoodQueueDetailsActivityV2.class, details);
		Await.until(() -> text(detail, R.id.number).equals("A013"));
		detail.findViewById(R.id.cancel).performClick();
		Await.until(detail::isFinishing);
		assertEquals(details.getStringExtra("tid"), shadowOf(detail).getResultIntent().getStringExtra("tid"));
		JSONObject taken = Data.find(Data.file("food").getJSONArray("queues"), "tid", details.getStringExtra("tid"));
		assertEquals(-1, taken.getInt("ts"));
	}
}
