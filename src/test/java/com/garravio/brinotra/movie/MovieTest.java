/*
 * Robolectric tests of the film flow against StubServer: the home's film entry, the mall's
 * cinemas, a cinema's films by day, a film's details and likes, its showings per day tab, seat
 * choice and order submission. Each test starts a screen, waits for text, taps by text and reads
 * the intent that screen started, then often starts the next screen from it. The helpers showings,
 * seat and submit build the extras and taps the showings, seat and order screens need. Orders
 * belong to the logged-in user and are read back with stored, so status changes are checked on the
 * server's records. One test changes a seeded showing and restores it.
 */
package com.garravio.brinotra.movie;

import static com.garravio.brinotra.Screens.awaitText;
import static com.garravio.brinotra.movie.MovieScreens.logIn;
import static com.garravio.brinotra.movie.MovieScreens.minutesAgo;
import static com.garravio.brinotra.Screens.root;
import static com.garravio.brinotra.movie.MovieScreens.row;
import static com.garravio.brinotra.Screens.start;
import static com.garravio.brinotra.movie.MovieScreens.started;
import static com.garravio.brinotra.movie.MovieScreens.stored;
import static com.garravio.brinotra.movie.MovieScreens.tap;
import static com.garravio.brinotra.movie.MovieScreens.text;
import static com.garravio.brinotra.Screens.withText;
import static com.garravio.brinotra.groupon.Screens.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.movie.seat.ChoiceMovieActivityV2;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.webview.OldWebViewActivity;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

/** Films: cinemas, a cinema's films, a film, its showings by day, seats, submitting the order. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {

	@Before
	public void setUp() throws Exception {
		// Started before every test so each screen's requests get answers.
		StubServer.start();
	}

	@Test
	public void theHomesFilmEntryOpensTheMallsCinemasAndACinemasFilmsOfTodayAndTomorrow() throws Exception {
		Activity home = start(Activity.class, new Intent());
		// Mall 20's info and config rows, copied from the home data file, give StartActivityUtil a
		// mall to read; the wait below lets its cinema list arrive before the film entry is used.
		new MallInfoDB(home).insertMallInfo("20", Data.find(Data.file("home").getJSONArray("malls"), "id", "20").toString());
		new MallConfigDB(home).insertMallInfo("20", Data.find(Data.file("home").getJSONArray("configs"), "mid", "20").toString());
		StartActivityUtil entries = new StartActivityUtil(home);
		Await.until(() -> !entries.cinemaJson.isEmpty());
		// Asks for the MOVIE_LIST screen the way a home tap would; the intent it starts then opens
		// the cinema list.
		entries.startActivity(new JSONObject().put("type", HomeWidgetUtil.MOVIE_LIST), null, null);
		CinemaActivity cinemas = start(CinemaActivity.class, started(home, CinemaActivity.class));
		awaitText(cinemas, "星光影城");
		tap(cinemas, "月光影院");
		// 月光影院 opens in a web screen at the vendor's URL, while 星光影城 opens the native film list
		// for cinema 801.
		assertEquals("http://m.vendor.example/cinema/802", started(cinemas, OldWebViewActivity.class).getStringExtra("url"));
		tap(cinemas, "星光影城");
		Intent films = started(cinemas, MovieListActivityV3.class);
		assertEquals(801, films.getIntExtra("sid", 0));

		MovieListActivityV3 list = start(MovieListActivityV3.class, films);
		awaitText(list, "今日排片");
		// Compared by row position: today's films come first, then the 明日排片 header, then
		// tomorrow's films.
		assertTrue(row(list, "星际快递") < row(list, "明日排片") && row(list, "明日排片") < row(list, "小猫侦探"));
		list.findViewById(R.id.new_share).performClick(); // 海报
		// In poster mode the big frame shows, with one indicator per film, three here.
		assertEquals(View.VISIBLE, list.findViewById(R.id.big_fra).getVisibility());
		assertEquals(3, ((ViewGroup) list.findViewById(R.id.movie_prompt)).getChildCount());
		list.findViewById(R.id.new_share).performClick(); // 列表
		tap(list, "小猫侦探");
		Intent film = started(list, MovieDetailsActivityV3.class);
		assertEquals(503, film.getIntExtra("fid", 0));
		// The film opened from under tomorrow's header carries day "tomorrow" to its details.
		assertEquals("tomorrow", film.getStringExtra("day"));
	}

	@Test
	public void aFilmWithoutTimesDrawnIntoAReusedRowShowsNoneOfTheEarlierFilmsTimes() throws Exception {
		// Row 0 has one time, 10:30; row 1 has no "t" at all.
		ArrayList<JSONObject> films = new ArrayList<>(Arrays.asList(new JSONObject().put("n", "远方的灯塔").put("day", "today")
				.put("t", new JSONArray().put("10:30")), new JSONObject().put("n", "小猫侦探").put("day", "today")));
		MovieListSmallAdapterV3 adapter = new MovieListSmallAdapterV3(start(Activity.class, new Intent()), films);
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null); // the list hands the scrolled-out row back
		// The reused row must lose row 0's time, so the adapter has to clear time_view before
		// adding a film's times, and not only when times exist.
		assertEquals(0, ((ViewGroup) row.findViewById(R.id.time_view)).getChildCount());
	}

	@Test
	public void aFilmIsLikedAndOpensItsShowingsOnTheListsDay() throws Exception {
		Intent intent = new Intent().putExtra("sid", 801).putExtra("fid", 502).putExtra("day", "today");
		MovieDetailsActivityV3 film = start(MovieDetailsActivityV3.class, intent);
		awaitText(film, "星际快递");
		// The label reads like "128人喜欢"; stripping the suffix gives 128, so after one tap "129人喜欢"
		// is awaited.
		int likes = Integer.parseInt(text(film, R.id.like).replace("人喜欢", ""));
		film.findViewById(R.id.like).performClick();
		awaitText(film, (likes + 1) + "人喜欢");
		// The like is handed back through the result intent to the screen that opened the film.
		assertTrue(shadowOf(film).getResultIntent().getBooleanExtra("like", false));

		film.findViewById(R.id.submit).performClick();
		// Booking opens the showings screen with a JSON string that holds the cinema name, the
		// list's day and isBooking.
		JSONObject data = new JSONObject(started(film, MovieSubprimeListMainActivity.class).getStringExtra("data"));
		assertEquals("星光影城", data.getString("cinemaName"));
		assertEquals("today", data.getString("day"));
		assertTrue(data.getBoolean("isBooking"));
	}

	/**
	 * Builds the "data" extra the showings screen reads, for cinema 801 and today; fid picks the
	 * film, and booking says whether the mall sells tickets online.
	 */
	private static Intent showings(int fid, boolean booking) throws Exception {
		return new Intent().putExtra("data", new JSONObject().put("name", "远方的灯塔").put("cinemaName", "星光影城").put("fid", fid)
				.put("sid", 801).put("day", "today").put("isBooking", booking).toString());
	}

	@Test
	public void theShowingsOfTodayTomorrowAndTheDayAfterOpenTheSeatsOfOne() throws Exception {
		MovieSubprimeListMainActivity days = start(MovieSubprimeListMainActivity.class, showings(501, true));
		// The today tab shows 19:30 first.
		awaitText(days, "19:30");
		tap(days, "明天");
		awaitText(days, "13:00");
		// withText looks at hidden views too, so null here means today's 19:30 row is no longer in
		// the tree at all.
		assertNull(withText(root(days), "19:30"));
		tap(days, "13:00");
		// The seat screen gets showing 9004, with the cinema name in c and partner type 1.
		JSONObject info = new JSONObject(started(days, ChoiceMovieActivityV2.class).getStringExtra("info"));
		assertEquals(9004, info.getInt("pid"));
		assertEquals("星光影城", info.getString("c"));
		assertEquals(1, info.getInt("pt"));

		tap(days, "后天");
		awaitText(days, "15:00");
	}

	@Test
	public void theDaysShowingsRebuiltWithTheScreenKeepTheirFilmCinemaAndBooking() throws Exception {
		ActivityController<MovieSubprimeListMainActivity> shown = Robolectric.buildActivity(MovieSubprimeListMainActivity.class,
				showings(501, true)).setup();
		tap(shown.get(), "明天");
		tap(shown.get(), "后天");
		MovieSubprimeListMainActivity days = shown.recreate().get(); // as after a rotation
		awaitText(days, "19:30");
		// Each pair is a tab's fragment tag and the showing id its first row must open.
		for (String[] day : new String[][] {{"tomorrow", "9004"}, {"acquired", "9006"}}) {
			ListView list = list(days.getSupportFragmentManager().findFragmentByTag(day[0]).getView());
			Await.until(() -> list.getCount() > 1); // a showing besides the footer
			// Item 0 is the day's first showing; its pid shows the fragment kept its film, cinema
			// and booking across the rebuild.
			list.performItemClick(null, 0, 0);
			assertEquals(day[1], new JSONObject(started(days, ChoiceMovieActivityV2.class).getStringExtra("info")).getString("pid"));
		}
	}

	@Test
	public void showingsThatDontSellOnLineOpenNoSeats() throws Exception {
		MovieSubprimeListMainActivity days = start(MovieSubprimeListMainActivity.class, showings(502, true));
		// Film 502 is marked 停止售票; tapping its time shows a toast and opens nothing.
		awaitText(days, "停止售票");
		tap(days, "12:00");
		assertEquals("该场次不支持售票!", ShadowToast.getTextOfLatestToast());

		// With booking off, tapping a time only explains that online purchase is unsupported.
		days = start(MovieSubprimeListMainActivity.class, showings(501, false));
		awaitText(days, "10:30");
		tap(days, "10:30");
		assertEquals("商场暂不支持网上购票哦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(days).getNextStartedActivity());
	}

	@Test
	public void aShowingThatHasStartedSellsNoMoreNorItsSeatsChosenBefore() throws Exception {
		// The seeded showing 9001 is changed in place to start this minute, and the finally block
		// puts its time back so later tests see the seed.
		JSONObject show = Data.find(Data.file("movies").getJSONArray("shows"), "pid", "9001");
		String seedTime = show.getString("t");
		// HH:mm carries no date, so the showing reads as today at the current minute.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		show.put("t", now); // started this minute
		try {
			MovieSubprimeListMainActivity days = start(MovieSubprimeListMainActivity.class, showings(501, true));
			awaitText(days, now);
			tap(days, now);
			// A showing that has started cannot be opened for seats.
			assertEquals("该场次不支持售票!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(days).getNextStartedActivity());

			// Submitting seats of 9001 as user 1013 is refused as well; this toast has no
			// exclamation mark.
			logIn(RuntimeEnvironment.getApplication(), "1013");
			MovieOrderSubmit order = submit(9001, "4-4");
			Await.until(() -> "该场次不支持售票".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(order).getNextStartedActivity());
		} finally {
			show.put("t", seedTime);
		}
	}

	/**
	 * Seat rows are the children of seatviewcont, numbered from 1, so row 2 is child 1; col is
	 * used unchanged as the child index within the row.
	 */
	private static TextView seat(ChoiceMovieActivityV2 seats, int row, int col) {
		return (TextView) ((ViewGroup) ((ViewGroup) seats.findViewById(R.id.seatviewcont)).getChildAt(row - 1)).getChildAt(col);
	}

	@Test
	public void freeSeatsAreChosenAndHandedToTheOrderTakenOnesNot() throws Exception {
		// Price p is 35 per seat, and pt 1 is the partner type passed on to the order.
		JSONObject info = new JSONObject().put("pid", 9001).put("sid", 801).put("fid", 501).put("n", "远方的灯塔")
				.put("c", "星光影城").put("h", "1号厅").put("p", "35").put("st", "2026-12-14 10:30:00").put("pt", 1);
		ChoiceMovieActivityV2 seats = start(ChoiceMovieActivityV2.class, new Intent().putExtra("info", info.toString()));
		// Five rows mean the seat map has loaded.
		Await.until(() -> ((ViewGroup) seats.findViewById(R.id.seatviewcont)).getChildCount() == 5);
		seat(seats, 3, 4).performClick(); // sold at the box office
		// A sold seat can't be chosen, so the prompt stays.
		assertEquals("请选择座位", text(seats, R.id.seat_name));
		seat(seats, 2, 3).performClick();
		seat(seats, 2, 4).performClick();
		// Two seats at 35 each: 2 × 35 = ￥70.0.
		assertEquals("￥70.0", text(seats, R.id.price));
		// A second tap on 2-4 deselects it, leaving 2排3座.
		seat(seats, 2, 4).performClick();
		assertEquals("2排3座", text(seats, R.id.seat_name));

		seats.findViewById(R.id.submit).performClick();
		Intent submit = started(seats, MovieOrderSubmit.class);
		JSONArray chosen = new JSONObject(submit.getStringExtra("movieJson")).getJSONArray("list");
		// Only the one chosen seat, 2-3, reaches the order, with the partner type taken from pt.
		assertEquals(1, chosen.length());
		assertEquals("2-3", chosen.getJSONObject(0).getString("id"));
		assertEquals(1, submit.getIntExtra("partnerType", 0));
	}

	/**
	 * Builds the order screen's movieJson for showing pid, with seats given as "row-col", fills a
	 * phone number and taps submit. For pid 9004 and "4-1" the entry is id "4-1", sno "9004-4-1",
	 * r "4", c "1", seatName "4排1座". It returns right after the tap, so callers wait for what
	 * follows.
	 */
	private static MovieOrderSubmit submit(int pid, String... seats) throws Exception {
		JSONArray list = new JSONArray();
		for (String seat : seats) {
			String[] rc = seat.split("-");
			list.put(new JSONObject().put("id", seat).put("sno", pid + "-" + seat).put("r", rc[0]).put("c", rc[1])
					.put("seatName", rc[0] + "排" + rc[1] + "座"));
		}
		// ut carries the showing id as a string.
		JSONObject movie = new JSONObject().put("pid", pid).put("sid", 801).put("fid", 501).put("n", "远方的灯塔")
				.put("c", "星光影城").put("h", "1号厅").put("v", "3D").put("p", "35").put("st", "2026-12-15 13:00:00")
				.put("ut", "" + pid).put("list", list);
		MovieOrderSubmit order = start(MovieOrderSubmit.class,
				new Intent().putExtra("movieJson", movie.toString()).putExtra("partnerType", 1));
		((MyEditText) order.findViewById(R.id.phone_input)).setText("13900139000");
		order.findViewById(R.id.submit).performClick();
		return order;
	}

	@Test
	public void anOrderLocksItsSeatsUnpaidAndANewOneReplacesTheUnpaidOne() throws Exception {
		logIn(RuntimeEnvironment.getApplication(), "1010");
		// Two seats at 35 make ￥70.0; the stored order has status 1, price "70.00" and both seats.
		MovieOrderSubmit order = submit(9004, "4-1", "4-2");
		assertEquals("￥70.0", text(order, R.id.movie_total_price));
		Intent details = started(order, MovieOrderDetailsActivityV2.class);
		// stored reads the order the server recorded under that id.
		JSONObject first = stored(details.getStringExtra("oid"));
		assertEquals(1, first.getInt("s"));
		assertEquals("70.00", first.getString("p"));
		assertEquals("[\"4-1\",\"4-2\"]", first.getJSONArray("seats").toString());

		// Ordering again while an unpaid order exists makes the screen ask first; its exit button
		// continues.
		MovieOrderSubmit again = submit(9004, "4-2");
		Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.exit) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick(); // 继续提交
		JSONObject second = stored(started(again, MovieOrderDetailsActivityV2.class).getStringExtra("oid"));
		// first is read after the second submit, so this check relies on stored having returned
		// the server's own record; the earlier unpaid order now has status -1, and the new one
		// holds only 4-2.
		assertEquals(-1, first.getInt("s"));
		assertEquals("[\"4-2\"]", second.getJSONArray("seats").toString());
	}

	@Test
	public void continuingPastTwoUnpaidOrdersCancelsBothAndLocksTheSeatsOnce() throws Exception {
		logIn(RuntimeEnvironment.getApplication(), "1015");
		// Two unpaid orders for user 1015 on showing 9004, one seat each.
		JSONObject first = MovieScreens.order("1015", 9004, 1, "5-3");
		JSONObject second = MovieScreens.order("1015", 9004, 1, "5-4");
		MovieOrderSubmit again = submit(9004, "5-5");
		Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.exit) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick(); // 继续提交
		started(again, MovieOrderDetailsActivityV2.class);
		// Waits until no request has been served for 300 ms, so any trailing cancel or lock
		// request has finished before the checks.
		Await.until(() -> System.currentTimeMillis() - StubServer.lastServed() > 300);
		assertEquals(-1, first.getInt("s"));
		assertEquals(-1, second.getInt("s"));
		// Both orders end at -1, and the missing seat-taken toast shows the seats were locked
		// once.
		assertNotEquals("座位已被占用，请重新选择", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnpaidOrderPastTheCinemasHoldTimeEndsAndFreesItsSeats() throws Exception {
		logIn(RuntimeEnvironment.getApplication(), "1014");
		JSONObject old = MovieScreens.order("1014", 9004, 1, "5-1");
		old.put("ct", minutesAgo(16)); // the cinema holds an unpaid order 15 minutes
		MovieOrderSubmit order = submit(9004, "5-1");
		JSONObject next = stored(started(order, MovieOrderDetailsActivityV2.class).getStringExtra("oid"));
		// The stale order ends with status -2, and its seat 5-1 goes to the new order.
		assertEquals(-2, old.getInt("s"));
		assertEquals("[\"5-1\"]", next.getJSONArray("seats").toString());
	}

	@Test
	public void seatsTakenMeanwhileAreNotLocked() throws Exception {
		logIn(RuntimeEnvironment.getApplication(), "1011");
		// User 1012 holds 5-8 in an order with status 2, so a request for 5-7 and 5-8 is refused
		// whole: a toast and no details screen.
		MovieScreens.order("1012", 9004, 2, "5-8");
		MovieOrderSubmit order = submit(9004, "5-7", "5-8");
		Await.until(() -> "座位已被占用，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(order).getNextStartedActivity());
	}
}
