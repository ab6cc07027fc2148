/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's film screens. Cinemas,
 * films and showings (each on a day from today: 0 today, 1 tomorrow, 2 the day after, with its hall's
 * seat map and the seats sold at the box office) come from data/movies.json. Buying locks seats in a
 * film order, stored unpaid for the user (request parameter "m") with the other film orders in
 * data/pay.json, where PayApi pays them; a paid order holds its seats, an unpaid one for its cinema's
 * hold time ("wt" minutes), after which it has timed out; a timed-out or cancelled one frees them. A
 * showing sells until it starts. Tickets (the pick-up codes) are given for paid orders only.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class MovieApi {

	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	private MovieApi() {
	}

	static void register(StubServer s) {
		s.on("Movie/GetCinemaList", r -> answer(1).put("d",
				Data.page(Data.ofMall(data().getJSONArray("cinemas"), r.get("mid")), r.getInt("pi", 1), r.getInt("ps", 10))));
		s.on("Movie/CinemaMovieList", MovieApi::cinemaFilms);
		s.on("Movie/GetMovieDetailsByID_V2", MovieApi::filmDetails);
		s.on("Movie/AddLikeCount", MovieApi::like);
		s.on("Movie/GetMovieListOnScreenInDay", MovieApi::showings);
		s.on("Movie/GetPlaySeatStatus", MovieApi::seatMap);
		s.on("Movie/BuyAndLockSeat", MovieApi::lockSeats);
		s.on("Movie/GetOrderDetails", MovieApi::orderDetails);
		s.on("Movie/CencelOrder", MovieApi::cancel);
		s.on("Movie/GetMovieOrderList", r -> orderList(r, r.getInt("t", 1)));
		s.on("movie/GetMyOrder", r -> orderList(r, 0));
		s.on("movie/GetPayResult", MovieApi::ticket);
	}

	private static JSONObject data() {
		return Data.file("movies");
	}

	/** The film orders; an unpaid one past its hold has timed out (-2). */
	static JSONArray orders() throws JSONException {
		JSONArray orders = Data.file("pay").optJSONArray("movieOrders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.optJSONObject(i);
			if (o.optInt("s") == 1 && left(o) <= 0) {
				o.put("s", -2);
			}
		}
		return orders;
	}

	/** What is left of an order's hold: its cinema's "wt" minutes from its time "ct", in milliseconds. */
	private static long left(JSONObject o) {
		try {
			return new SimpleDateFormat(DATE, Locale.ROOT).parse(o.optString("ct")).getTime()
					+ cinema(o.opt("sid")).optInt("wt") * 60000L - new Date().getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	private static JSONObject message(String msg) throws JSONException {
		return answer(100000).put("msg", msg).put("_e", msg);
	}

	private static String format(Date date) {
		return new SimpleDateFormat(DATE, Locale.ROOT).format(date);
	}

	private static JSONObject cinema(Object sid) {
		return Data.find(data().optJSONArray("cinemas"), "sid", String.valueOf(sid));
	}

	private static JSONObject film(Object fid) {
		return Data.find(data().optJSONArray("films"), "id", String.valueOf(fid));
	}

	private static JSONObject show(Object pid) {
		return Data.find(data().optJSONArray("shows"), "pid", String.valueOf(pid));
	}

	/** When a showing starts: its day from today at its time. */
	private static Date start(JSONObject show) {
		String[] hm = show.optString("t").split(":");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, show.optInt("day"));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}

	/** Whether a showing sells on line: one that does, until it starts. */
	private static boolean sells(JSONObject show) {
		return show.optInt("b") == 1 && start(show).after(new Date());
	}

	/** The day from today of a date sent as "yyyy-MM-dd ...". */
	private static int dayOf(String date) {
		Calendar today = Calendar.getInstance();
		String t = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(today.getTime());
		for (int day = 0; day < 7; day++) {
			if (date.startsWith(t)) {
				return day;
			}
			today.add(Calendar.DAY_OF_MONTH, 1);
			t = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(today.getTime());
		}
		return -1;
	}

	private static List<JSONObject> showsOf(int sid, int fid, int day) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray shows = data().optJSONArray("shows");
		for (int i = 0; i < shows.length(); i++) {
			JSONObject show = shows.optJSONObject(i);
			if (show.optInt("sid") == sid && (fid == 0 || show.optInt("fid") == fid) && show.optInt("day") == day) {
				out.add(show);
			}
		}
		return out;
	}

	/** The seats of a showing held by its box office sales and by the unpaid and paid orders. */
	private static List<String> taken(JSONObject show) throws JSONException {
		List<String> taken = new ArrayList<>();
		JSONArray sold = show.optJSONArray("sold");
		for (int i = 0; sold != null && i < sold.length(); i++) {
			taken.add(sold.optString(i));
		}
		JSONArray orders = orders();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.optJSONObject(i);
			JSONArray seats = o.optJSONArray("seats");
			if (o.optInt("pid") == show.optInt("pid") && (o.optInt("s") == 1 || o.optInt("s") == 2) && seats != null) {
				for (int j = 0; j < seats.length(); j++) {
					taken.add(seats.optString(j));
				}
			}
		}
		return taken;
	}

	/** A cinema's films of today, then those showing only tomorrow, each with that day's times ("t"). */
	private static JSONObject cinemaFilms(StubServer.Request r) throws JSONException {
		JSONArray d = new JSONArray();
		List<Integer> listed = new ArrayList<>();
		for (int day = 0; day < 2; day++) {
			JSONArray films = data().optJSONArray("films");
			for (int i = 0; i < films.length(); i++) {
				JSONObject film = films.optJSONObject(i);
				List<JSONObject> shows = showsOf(r.getInt("sid", 0), film.optInt("id"), day);
				if (shows.isEmpty() || listed.contains(film.optInt("id"))) {
					continue;
				}
				listed.add(film.optInt("id"));
				JSONArray times = new JSONArray();
				for (JSONObject show : shows) {
					times.put(show.optString("t"));
				}
				d.put(new JSONObject(film.toString()).put("day", day == 0 ? "today" : "tomorrow").put("t", times));
			}
		}
		return answer(1).put("d", d);
	}

	/** A film as a cinema shows it, with the cinema's name ("cn") and whether it sells on line ("ib"). */
	private static JSONObject filmDetails(StubServer.Request r) throws JSONException {
		JSONObject film = film(r.get("fid"));
		JSONObject cinema = cinema(r.get("sid"));
		if (film == null || cinema == null) {
			return message("影片不存在");
		}
		return answer(1).put("d", new JSONObject(film.toString()).put("cn", cinema.optString("n")).put("ib", cinema.optBoolean("ib")));
	}

	private static JSONObject like(StubServer.Request r) throws JSONException {
		JSONObject film = film(r.get("fid"));
		if (film == null) {
			return message("影片不存在");
		}
		film.put("l", film.optInt("l") + 1);
		return answer(1).put("l", film.optInt("l"));
	}

	/**
	 * A film's showings at a cinema on the day "dt", with the cinema's partner type ("pt"); each
	 * with its stock "s": 1 plenty, 2 few (under a third free), 0 sold out, and whether it sells ("b").
	 */
	private static JSONObject showings(StubServer.Request r) throws JSONException {
		JSONObject cinema = cinema(r.get("sid"));
		JSONObject film = film(r.get("fid"));
		JSONArray d = new JSONArray();
		if (cinema == null || film == null) {
			return answer(1).put("d", d);
		}
		for (JSONObject show : showsOf(r.getInt("sid", 0), r.getInt("fid", 0), dayOf(r.get("dt")))) {
			int seats = show.optInt("rows") * show.optInt("cols");
			int free = seats - taken(show).size();
			Date st = start(show);
			d.put(new JSONObject().put("pid", show.optInt("pid")).put("st", format(st))
					.put("et", format(new Date(st.getTime() + film.optInt("du") * 60000L))).put("l", film.optString("lang"))
					.put("v", show.optString("v")).put("h", show.optString("h")).put("p", show.optString("p"))
					.put("b", sells(show) ? 1 : 0).put("s", free <= 0 ? 0 : free * 3 < seats ? 2 : 1));
		}
		return answer(1).put("pt", cinema.optInt("pt")).put("d", d);
	}

	/** A showing's seats row by row ("r" rows of "c" seats), each free (0) or taken (1). */
	private static JSONObject seatMap(StubServer.Request r) throws JSONException {
		JSONObject show = show(r.get("pid"));
		if (show == null) {
			return message("场次不存在");
		}
		List<String> taken = taken(show);
		JSONArray d = new JSONArray();
		for (int row = 1; row <= show.optInt("rows"); row++) {
			for (int col = 1; col <= show.optInt("cols"); col++) {
				String id = row + "-" + col;
				d.put(new JSONObject().put("id", id).put("sno", show.optInt("pid") + "-" + id).put("r", "" + row)
						.put("c", "" + col).put("s", taken.contains(id) ? 1 : 0));
			}
		}
		return answer(1).put("r", show.optInt("rows")).put("c", show.optInt("cols")).put("ut", show.optInt("pid")).put("d", d);
	}

	/** Locks seats "id" (or partner seat numbers "pid-row-col") of showing "pid" in a new unpaid order. */
	private static JSONObject lockSeats(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		JSONObject show = show(r.get("pid"));
		if (user == null) {
			return answer(1202);
		}
		if (show == null || !sells(show)) {
			return message("该场次不支持售票");
		}
		List<String> taken = taken(show);
		JSONArray seats = new JSONArray();
		for (String id : r.get("id").split(",")) {
			id = id.startsWith(show.optInt("pid") + "-") ? id.substring(id.indexOf('-') + 1) : id;
			if (id.isEmpty() || taken.contains(id) || !id.matches("\\d+-\\d+")) {
				return message("座位已被占用，请重新选择");
			}
			taken.add(id);
			seats.put(id);
		}
		int oid = 7100;
		for (int i = 0; i < orders().length(); i++) {
			oid = Math.max(oid, orders().optJSONObject(i).optInt("oid"));
		}
		double price = Double.parseDouble(show.optString("p")) * seats.length();
		orders().put(new JSONObject().put("oid", oid + 1).put("u", user.optString("u")).put("sid", show.optString("sid"))
				.put("pid", show.optInt("pid")).put("fid", show.optInt("fid")).put("seats", seats).put("mb", r.get("mb"))
				.put("p", String.format(Locale.ROOT, "%.2f", price)).put("point", (int) (price * 10)).put("s", 1)
				.put("ct", format(new Date())));
		return answer(1).put("oid", "" + (oid + 1));
	}

	/** The user's film order of "oid", or null. */
	private static JSONObject order(StubServer.Request r) throws JSONException {
		JSONObject o = Data.find(orders(), "oid", r.get("oid"));
		return o != null && o.optString("u").equals(r.get("m")) ? o : null;
	}

	private static String seatNames(JSONObject o, String separator) {
		StringBuilder names = new StringBuilder();
		JSONArray seats = o.optJSONArray("seats");
		for (int i = 0; seats != null && i < seats.length(); i++) {
			String[] rc = seats.optString(i).split("-");
			names.append(i == 0 ? "" : separator).append(rc[0]).append("排").append(rc[1]).append("座");
		}
		return names.toString();
	}

	/** An order with its showing: film "n", mall "mn", cinema "sn", hall "hn", showing time "st", seats "t". */
	private static JSONObject orderView(JSONObject o) throws JSONException {
		JSONObject show = show(o.opt("pid"));
		JSONObject film = film(o.opt("fid"));
		JSONObject cinema = cinema(o.opt("sid"));
		JSONObject mall = Data.find(Data.file("home").optJSONArray("malls"), "id", cinema.optString("mid"));
		return new JSONObject().put("oid", o.optInt("oid")).put("sid", cinema.optInt("sid")).put("fid", film.optInt("id"))
				.put("n", film.optString("n")).put("p", film.optString("p")).put("l", film.optString("lang"))
				.put("e", show.optString("v")).put("mn", mall == null ? "" : mall.optString("n")).put("sn", cinema.optString("n"))
				.put("hn", show.optString("h")).put("st", format(start(show))).put("ct", o.optString("ct"))
				.put("mb", o.optString("mb")).put("s", o.optInt("s")).put("t", seatNames(o, ","))
				.put("c", o.optJSONArray("seats").length()).put("wt", "" + cinema.optInt("wt"));
	}

	/** An unpaid order to pay: its hold ("wt" minutes from "ct", server time "dt") and its price in each of the cinema's pay ways. */
	private static JSONObject orderDetails(StubServer.Request r) throws JSONException {
		JSONObject o = order(r);
		if (o == null) {
			return message("订单不存在");
		}
		JSONObject d = orderView(o).put("o", "M" + o.optInt("oid")).put("op", Double.parseDouble(o.optString("p")))
				.put("cid", cinema(o.opt("sid")).optInt("cid")).put("dt", format(new Date()));
		JSONArray pay = new JSONArray();
		JSONArray ways = cinema(o.opt("sid")).optJSONArray("ways");
		for (int i = 0; i < ways.length(); i++) {
			pay.put(new JSONObject().put("pt", ways.optJSONObject(i).optInt("pt")).put("p", o.optString("p")));
		}
		return answer(1).put("d", d.put("pay", pay));
	}

	/** Cancels an unpaid order of the user, freeing its seats. */
	private static JSONObject cancel(StubServer.Request r) throws JSONException {
		JSONObject o = order(r);
		if (o == null || o.optInt("s") != 1) {
			return message("订单已支付或已取消");
		}
		o.put("s", -1);
		return answer(1);
	}

	/**
	 * The user's film orders, newest first: unpaid (t 1), paid (t 2) or all (0), with the minutes left
	 * to pay ("wt"); a paid one's ticket waits at the machine ("t" 2).
	 */
	private static JSONObject orderList(StubServer.Request r, int state) throws JSONException {
		if (UserApi.me(r) == null) {
			return answer(1202);
		}
		JSONArray d = new JSONArray();
		JSONArray orders = orders();
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.optJSONObject(i);
			if (o.optString("u").equals(r.get("m")) && o.has("pid") && (state == 0 || o.optInt("s") == state)) {
				JSONObject row = orderView(o);
				JSONArray sit = new JSONArray();
				for (String seat : seatNames(o, ",").split(",")) {
					sit.put(seat);
				}
				d.put(row.put("sit", sit).put("t", o.optInt("s") == 2 ? 2 : 0)
						.put("wt", "" + Math.max(0, (left(o) + 59999) / 60000)));
			}
		}
		return answer(1).put("d", Data.page(d, r.getInt("pi", 1), r.getInt("ps", 10)));
	}

	/**
	 * The pay result of an order: a paid one's ticket, with the pick-up serial ("tf"), its code ("tfc"),
	 * the machine ("tmn") and the QR text. An order that the provider it was handed to (PayApi) paid
	 * turns paid here.
	 */
	private static JSONObject ticket(StubServer.Request r) throws JSONException {
		JSONObject o = order(r);
		if (o != null && o.optInt("s") == 1 && PayApi.providerPaid(o)) {
			o.put("s", 2);
		}
		if (o == null || o.optInt("s") != 2) {
			return message("订单未支付");
		}
		JSONObject cinema = cinema(o.opt("sid"));
		String serial = String.format(Locale.ROOT, "%d%06d", cinema.optInt("cid"), o.optInt("oid"));
		String code = String.format(Locale.ROOT, "%08d", (o.optInt("oid") * 7919L) % 100000000L);
		JSONObject d = orderView(o).put("no", "M" + o.optInt("oid")).put("tp", "￥" + o.optString("p"))
				.put("mt", film(o.opt("fid")).optString("lang") + " " + show(o.opt("pid")).optString("v"))
				.put("tmn", cinema.optString("machine")).put("tf", serial).put("tfc", code)
				.put("u", "http://images.shopcdn.example/cinema/" + cinema.optInt("sid") + "-machine.jpg")
				.put("qrc", serial + "|" + code).put("s", 2);
		return answer(1).put("d", d);
	}

	/** The pay ways of shop "sid": a cinema's own (card payment among them), else the given ways. */
	static JSONArray payWays(String sid, JSONArray otherwise) {
		JSONObject cinema = cinema(sid);
		return cinema != null && cinema.has("ways") ? cinema.optJSONArray("ways") : otherwise;
	}
}
