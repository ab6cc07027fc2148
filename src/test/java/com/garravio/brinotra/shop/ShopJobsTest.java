/*
 * Robolectric tests of the shop screens: the shop list with its filters, the shop details,
 * comments, following, and the VIP card. They run against a stub server whose JSON data, read and
 * edited through Data, answers the screens' requests. Each test builds an activity, waits with
 * Await.until for the answer to reach the views, then clicks buttons, filter entries and list
 * rows. It then checks the texts, the Intents the screen started, or the result it set. setUp runs
 * before every test, and the tests that act as a user call logIn first. Tests that edit the data
 * put the old value back afterwards, so later tests start from the same data.
 */
package com.garravio.brinotra.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.StartTest;
import com.garravio.brinotra.comment.CommentActivityV2;
import com.garravio.brinotra.comment.CommentFallActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.food.FoodMenuActivityV2;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each screen built afterwards finds the stub server answering
		// and mall 20's configuration already in the database.
		StubServer.start();
		// The mall's configuration as the main screen stores it at the start (MallUtil).
		new MallConfigDB(RuntimeEnvironment.getApplication()).insertMallInfo("20",
				Data.find(Data.file("home").getJSONArray("configs"), "mid", "20").toString());
	}

	/** Logs user 1001 in on both sides, as a log-in would leave them. */
	static void logIn() throws Exception {
		// Gives the server's record of user 1001 the token "shop-test" and stores the same uid and
		// token in the app, so both sides hold matching credentials.
		JSONObject user = Data.find(Data.file("users").getJSONArray("users"), "u", "1001");
		user.put("t2", "shop-test");
		UserData.setUserUID(RuntimeEnvironment.getApplication(), "1001");
		UserData.setUserToken(RuntimeEnvironment.getApplication(), "shop-test");
	}

	/** The rows a list screen shows under the view with this id (PullToRefresh puts a ListView there). */
	static List<JSONObject> rows(Activity screen, int id) {
		// Searches depth-first under the view, because the id names a wrapper and the ListView
		// sits somewhere inside it; a missing list or adapter yields an empty result.
		ListView list = find(screen.findViewById(id), ListView.class);
		List<JSONObject> rows = new ArrayList<>();
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// Unwrapping drops header and footer rows, so index 0 is the first data row and the size
		// counts only data rows.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// A non-JSON item is kept as null rather than skipped, so the result's indexes stay
			// equal to the adapter's positions.
			rows.add(row instanceof JSONObject ? (JSONObject) row : null);
		}
		return rows;
	}

	/**
	 * Maps each row to its "n" field, the shop name; optString yields "" where a row has no name.
	 */
	static List<String> names(List<JSONObject> rows) {
		List<String> names = new ArrayList<>();
		for (JSONObject row : rows) {
			names.add(row.optString("n"));
		}
		return names;
	}

	/**
	 * Pre-order search that checks the view itself first, then each child subtree in order,
	 * returning the first match; a null view or a leaf that doesn't match gives null.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(Activity screen, int id) {
		// Throws ClassCastException if the id names a view that isn't a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main thread a moment, for an answer whose only trace is in the screen's own state. */
	static void settle() {
		// The condition ignores the screen and only watches the clock, so Await.until simply keeps
		// running for about 300 ms before returning.
		long end = System.currentTimeMillis() + 300;
		Await.until(() -> System.currentTimeMillis() > end);
	}

	/** Runs what the main thread has due in the next moment (the filters answer a choice after 100 ms). */
	static void idle() {
		// Robolectric's paused main looper runs nothing by itself; idleFor advances its clock 150
		// ms and runs every task due by then, which covers the 100 ms delay with room to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	@Test
	public void listFiltersByCategorySortAndFloorThenOpensTheMapSearchAndAShop() {
		// setup() takes the activity through create, start and resume; the unfiltered list then
		// fills with the 6 shops of the data.
		Activity screen = Robolectric.buildActivity(ShopListActivityV2.class).setup().get();
		Await.until(() -> rows(screen, R.id.lin).size() == 6);

		screen.findViewById(R.id.category_lin).performClick();
		// The category panel and the sort panel both hold a child with id sequence, so each lookup
		// starts from its own panel to reach the right one.
		ViewGroup categories = (ViewGroup) screen.findViewById(R.id.category_filter).findViewById(R.id.sequence);
		Await.until(() -> categories.getChildCount() == 6);
		// The third entry of the six picks the Books category; the screen applies it after a
		// delay, hence idle() before waiting on the rows.
		categories.getChildAt(2).performClick();
		idle();
		Await.until(() -> names(rows(screen, R.id.lin)).equals(Arrays.asList("Book Store", "Book Corner")));
		assertEquals("Books", text(screen, R.id.category_text));
		// Picking an entry also closes the panel.
		assertEquals(View.GONE, screen.findViewById(R.id.category_filter).getVisibility());

		screen.findViewById(R.id.sequence_lin).performClick();
		ViewGroup sorts = (ViewGroup) screen.findViewById(R.id.sequence_filter).findViewById(R.id.sequence);
		// Index 6, the seventh sort entry, sorts by name, which flips the two book shops into name
		// order.
		sorts.getChildAt(6).performClick();
		idle();
		Await.until(() -> names(rows(screen, R.id.lin)).equals(Arrays.asList("Book Corner", "Book Store")));
		assertEquals("名称a~..", text(screen, R.id.sequence_text));

		screen.findViewById(R.id.floor_lin).performClick();
		ListView floors = (ListView) screen.findViewById(R.id.floor_filter).findViewById(R.id.floor_list);
		Await.until(() -> floors.getAdapter().getCount() == 4);
		// Position 2 of the floor list's 4 entries narrows the two book shops down to Book Store
		// alone; the label shows the floor's shortened text.
		floors.performItemClick(null, 2, 0);
		Await.until(() -> names(rows(screen, R.id.lin)).equals(Arrays.asList("Book Store")));
		assertEquals("A..2F", text(screen, R.id.floor_text));

		screen.findViewById(R.id.search_right).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1", map.getStringExtra("floor"));
		screen.findViewById(R.id.new_text).performClick();
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(2, search.getIntExtra("type", 0));

		// After the floor filter only Book Store is left, so position 0 opens it, and the details
		// Intent carries its sid 502.
		find(screen.findViewById(R.id.lin), ListView.class).performItemClick(null, 0, 0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShopDetailsActivityV4.class.getName(), details.getComponent().getClassName());
		assertEquals(502, details.getIntExtra("sid", 0));
	}

	/**
	 * Builds and resumes the details screen for a shop id, as the list screen would start it.
	 */
	static Activity details(int sid) {
		return Robolectric.buildActivity(ShopDetailsActivityV4.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivityV4.class).putExtra("sid", sid)).setup().get();
	}

	@Test
	public void detailsShowTheShopWithPhotosOffersMenuAndNewestComment() {
		Activity screen = details(501);
		// All four parts are awaited in one condition, so every assert below reads a screen on
		// which each part has already been filled.
		Await.until(() -> text(screen, R.id.shopdetails_name_v2).equals("Coffee House")
				&& screen.findViewById(R.id.shopdetails_discountlist_layout_v2).getVisibility() == View.VISIBLE
				&& text(screen, R.id.common_footer_details_comment_v2).equals("2")
				&& ((ViewPager) screen.findViewById(R.id.shopdetails_shopimg_viewpager_v2)).getAdapter() != null);
		assertEquals("A 1F 101", text(screen, R.id.shopdetails_address_v2));
		assertEquals("12", text(screen, R.id.shop_like_number));
		// Four photos, three a page: two pages, two cursor dots.
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.shopdetails_shopimg_viewpager_v2)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.shopdetails_shopimg_cursor_v2)).getChildCount());
		// The VIP card, a groupon, a coupon of the coupon screens and the parking offer.
		assertEquals("/共4条", text(screen, R.id.shopdetails_discount_count));
		assertEquals("Best cheesecake in town.", text(screen, R.id.comment_content_v2));

		// The ordering button starts the menu screen for the same shop id the details were opened
		// with.
		screen.findViewById(R.id.shopdetails_ordering_v2).performClick();
		Intent menu = shadowOf(screen).getNextStartedActivity();
		assertEquals(FoodMenuActivityV2.class.getName(), menu.getComponent().getClassName());
		assertEquals(501, menu.getIntExtra("sid", 0));
	}

	@Test
	public void aPhotoWithoutAPictureCanStillBeTapped() throws Exception {
		// Takes the first photo of shop 501 in the server's data and removes its "p" field; the
		// removed value is kept in p so finally can put it back.
		JSONObject latte = Data.find(Data.file("shops").getJSONArray("shops"), "id", "501").getJSONArray("photos").getJSONObject(0);
		Object p = latte.remove("p");
		try {
			Activity screen = details(501);
			ViewPager pager = (ViewPager) screen.findViewById(R.id.shopdetails_shopimg_viewpager_v2);
			Await.until(() -> pager.getChildCount() > 0);
			// Clicking the photo item is the whole check: the test passes if the click throws
			// nothing.
			pager.getChildAt(0).findViewById(R.id.shopdetails_pohotoitem_photo_v2).performClick();
		} finally {
			latte.put("p", p);
		}
	}

	@Test
	public void aShopWithAMenuButNoBookingStillOffersTheMenu() throws Exception {
		// Setting hm to 1 on shop 502 changes what the server answers for that shop, and the
		// asserts check the screen that results: booking box shown, book button hidden, menu still
		// reachable.
		JSONObject shop = Data.find(Data.file("shops").getJSONArray("shops"), "id", "502");
		shop.put("hm", 1);
		try {
			Activity screen = details(502);
			Await.until(() -> text(screen, R.id.shopdetails_name_v2).equals("Book Store"));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.shopdetails_bookcon_v2).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.shopdetails_btnbook_v2).getVisibility());
			screen.findViewById(R.id.shopdetails_ordering_v2).performClick();
			assertEquals(FoodMenuActivityV2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Resets hm to 0 even when an assertion fails.
			shop.put("hm", 0);
		}
	}

	@Test
	public void aCommentWrittenFromTheDetailsShowsThereAndInTheFullList() throws Exception {
		logIn();
		ActivityController<ShopDetailsActivityV4> details = Robolectric.buildActivity(ShopDetailsActivityV4.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivityV4.class).putExtra("sid", 504)).setup();
		Activity screen = details.get();
		// Shop 504 starts with one comment; waiting for "1" makes sure the details have loaded
		// before the footer is clicked.
		Await.until(() -> text(screen, R.id.common_footer_details_comment_v2).equals("1"));

		screen.findViewById(R.id.common_footer_details_comment_layout_v2).performClick();
		Intent write = shadowOf(screen).getNextStartedActivity();
		assertEquals(504, write.getIntExtra("sid", 0));
		// The comment screen is built from the very Intent the details started, so it receives the
		// same sid 504.
		CommentActivityV2 comment = Robolectric.buildActivity(CommentActivityV2.class, write).setup().get();
		((RatingBar) comment.findViewById(R.id.comment_rating)).setRating(4);
		((EditText) comment.findViewById(R.id.comment_content)).setText("Comfortable running shoes.");
		comment.findViewById(R.id.new_share).performClick();
		// Posting finishes the comment screen once the server has answered; only then is its
		// result code set.
		Await.until(comment::isFinishing);
		assertEquals(CommentActivityV2.COMMENT_POSTED, shadowOf(comment).getResultCode());

		// Hands the comment screen's result back to the details as onActivityResult, with the
		// original Intent and no data; the details then reload and show two comments, the newest
		// one on top.
		shadowOf(screen).receiveResult(write, shadowOf(comment).getResultCode(), null);
		Await.until(() -> text(screen, R.id.common_footer_details_comment_v2).equals("2"));
		assertEquals("Comfortable running shoes.", text(screen, R.id.comment_content_v2));

		screen.findViewById(R.id.comment_layout_v2).performClick();
		Intent all = shadowOf(screen).getNextStartedActivity();
		// The full comment list is built from the Intent the comment block started; its first row
		// holds the new comment, the second the comment already in the data.
		Activity list = Robolectric.buildActivity(CommentFallActivity.class, all).setup().get();
		Await.until(() -> rows(list, R.id.lin).size() == 2);
		assertEquals(8, rows(list, R.id.lin).get(0).optInt("s"));
		assertEquals("Nice shoes, a bit pricey.", rows(list, R.id.lin).get(1).optString("c"));
	}

	@Test
	public void followAShopThenUnfollowItFromTheFollowedList() throws Exception {
		logIn();
		Activity screen = details(502);
		Await.until(() -> text(screen, R.id.shopdetails_name_v2).equals("Book Store"));
		screen.findViewById(R.id.common_footer_details_fav_v2).performClick();
		// The follow is checked in the server's data rather than on screen, because the request
		// answers asynchronously.
		Await.until(() -> Data.find(Data.file("shops").optJSONArray("follows"), "sid", "502") != null);
		// Gives the details screen time to take in the answer to the follow before back is
		// pressed.
		settle();
		screen.findViewById(R.id.new_back).performClick();
		// Leaving the details hands the list screens RESET_FOLLOW and the follow count of 1
		// through the result Intent.
		assertEquals(ShopDetailsActivityV4.RESET_FOLLOW, shadowOf(screen).getResultCode());
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("count", 0));

		MyFollowActivity follows = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
		// Two followed shops: Shoe Shop was already followed in the data, and Book Store was just
		// added.
		Await.until(() -> followed(follows).size() == 2);
		assertEquals(Arrays.asList("Shoe Shop", "Book Store"), names(followed(follows)));
		ListAdapter rows = ((HeaderViewListAdapter) follows.mlistView.getAdapter()).getWrappedAdapter();
		// getView builds the row view for position 1 of the wrapped adapter, which is Book Store,
		// and clicking its holder sends the unfollow, so the data ends as it started.
		rows.getView(1, null, follows.mlistView).findViewById(R.id.holder).performClick();
		Await.until(() -> Data.find(Data.file("shops").optJSONArray("follows"), "sid", "502") == null);
		settle();
		// Runs main-thread tasks due within 400 ms, so the list removes the row it drops after the
		// unfollow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(Arrays.asList("Shoe Shop"), names(followed(follows)));
	}

	/**
	 * Walks the unwrapped adapter positions and keeps only MessageItem entries, so header and
	 * other rows are left out; each kept entry contributes its mList JSON.
	 */
	static List<JSONObject> followed(MyFollowActivity follows) {
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < follows.mlistView.getAdapter().getCount(); i++) {
			Object item = follows.mlistView.getAdapter().getItem(i);
			if (item instanceof MyFollowActivity.MessageItem) {
				rows.add(((MyFollowActivity.MessageItem) item).mList);
			}
		}
		return rows;
	}

	@Test
	public void registerForAShopsVipCardThenShowIt() throws Exception {
		logIn();
		Activity card = Robolectric.buildActivity(ShopVipCardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopVipCardActivity.class).putExtra("sid", 504)).setup().get();
		Await.until(() -> text(card, R.id.shop_vipcard_shopname).equals("Shoe Shop"));
		// Before registering, the card screen shows a zero card number and the no-card notice.
		assertEquals("NO.00000000", text(card, R.id.shop_vipcard_id));
		assertEquals(View.VISIBLE, card.findViewById(R.id.shop_vipcard_nocard).getVisibility());

		// On the card screen, new_share opens the registration form for shop 504.
		card.findViewById(R.id.new_share).performClick();
		Intent register = shadowOf(card).getNextStartedActivity();
		Activity form = Robolectric.buildActivity(RegisterVipCardActivity.class, register).setup().get();
		// The form fills the user's name from the server, so waiting for it means the form has
		// loaded before its fields are edited.
		Await.until(() -> text(form, R.id.registervipcard_username).equals("张三"));
		assertEquals("Shoe Shop", text(form, R.id.text));
		((TextView) form.findViewById(R.id.registervipcard_birthday)).setText("1990-5-20");
		((TextView) form.findViewById(R.id.registervipcard_number)).setText("110101199005200011");
		// A successful submit finishes the form and starts the card screen again; the card built
		// from that Intent loads the new card number and the holder's name.
		form.findViewById(R.id.registervipcard_submit).performClick();
		Await.until(form::isFinishing);
		Intent back = shadowOf(form).getNextStartedActivity();
		assertEquals(ShopVipCardActivity.class.getName(), back.getComponent().getClassName());

		Activity shown = Robolectric.buildActivity(ShopVipCardActivity.class, back).setup().get();
		Await.until(() -> text(shown, R.id.shop_vipcard_id).equals("NO.50400001"));
		assertEquals("姓名：张三", text(shown, R.id.shop_vipcard_username));
	}

	@Test
	public void unknownShopTooFarForDistanceSortAndEmptyCommentAreRefused() throws Exception {
		// Shop id 999 is not in the data, so the details screen shows the server's not-found
		// message in its loading view.
		Activity unknown = details(999);
		Await.until(() -> "没有这个商户".equals(text(unknown, R.id.loading_view_text)));

		Activity list = Robolectric.buildActivity(ShopListActivityV2.class).setup().get();
		Await.until(() -> rows(list, R.id.lin).size() == 6);
		list.findViewById(R.id.sequence_lin).performClick();
		((ViewGroup) list.findViewById(R.id.sequence_filter).findViewById(R.id.sequence)).getChildAt(1).performClick();
		idle();
		assertEquals("您距离商场太远了", ShadowToast.getTextOfLatestToast());
		assertEquals(6, rows(list, R.id.lin).size());

		logIn();
		// The comment count is taken before posting, so the assert below shows that a comment with
		// no rating adds nothing.
		int comments = Data.file("shops").getJSONArray("comments").length();
		CommentActivityV2 comment = Robolectric.buildActivity(CommentActivityV2.class,
				new Intent().putExtra("sid", 501).putExtra("shopName", "Coffee House")).setup().get();
		((EditText) comment.findViewById(R.id.comment_content)).setText("No stars given");
		comment.findViewById(R.id.new_share).performClick();
		// The refusal has no trace except in the screen's own state, so settle() waits instead of
		// polling for a change; the screen must still be open afterwards.
		settle();
		assertEquals(comments, Data.file("shops").getJSONArray("comments").length());
		assertTrue(!comment.isFinishing());
	}

	@Test
	public void theShopsTabOfTheMainScreenListsTheMallsShops() {
		// Switches the stored mall to 21 before the main screen starts, so it loads that mall's
		// info and config, and its shop tab lists mall 21's only shop.
		MallData.setMid(RuntimeEnvironment.getApplication(), "21");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Await.until(() -> new MallInfoDB(main).getMallInfo() != null && new MallConfigDB(main).getMallConfig() != null);
		StartTest.tab(main.findViewById(R.id.home_tab), HomeWidgetUtil.TAB_SHOP_LIST).performClick();
		Await.until(() -> names(rows(main, R.id.main_shop_list)).equals(Arrays.asList("Tea Room")));
	}
}
