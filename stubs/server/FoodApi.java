/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's food screens. The
 * restaurants, their cuisines, desk types (queue desks and bookable rooms), opening hours and menus
 * come from data/food.json; a restaurant is a shop of data/shops.json with the same id, whose name,
 * place and badges the lists show. Queue tickets, bookings and the menus users order are stored
 * there for the user the request comes from (UserApi's log-in).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

final class FoodApi {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private FoodApi() {
	}

	static void register(StubServer server) {
		Registrar s = (path, endpoint) -> server.on(path, r -> {
			synchronized (FoodApi.class) {
				return endpoint.handle(r);
			}
		});
		s.on("mall/GetDinningCategory_V2", FoodApi::cuisines);
		s.on("V2/Food/GetFoodShopList", FoodApi::restaurants);
		s.on("V2/Food/SitInfoList", FoodApi::desks);
		s.on("V2/Food/LineUp", FoodApi::lineUp);
		s.on("V2/Food/GetLineUpList", r -> myList(r, "queues", "tid", t -> t.optInt("ts") != -1, FoodApi::ticket));
		s.on("V2/Food/GetLineUpDetail", FoodApi::ticketDetails);
		s.on("V2/Food/CancelLineUp", FoodApi::cancelTicket);
		s.on("V2/Food/GetBookTime", FoodApi::bookTimes);
		s.on("V2/Food/Book", FoodApi::book);
		s.on("V2/Food/GetBookList", r -> myList(r, "bookings", "bid", b -> true, FoodApi::booking));
		s.on("V2/Food/BookDetails", FoodApi::bookingDetails);
		s.on("V2/Food/CancelBook", FoodApi::cancelBooking);
		s.on("V2/Food/GetMenuCategoryList", r -> answer(1).put("d", categories(r.getInt("sid", 0))));
		s.on("V2/Food/GetMenuList", FoodApi::dishes);
		s.on("V2/Food/PostUserMenu", FoodApi::postMenu);
		s.on("V2/Food/GetMyMenuList", r -> myList(r, "userMenus", "meid", m -> true, FoodApi::menuSummary));
		s.on("V2/Food/GetMyMenuDetails", FoodApi::menuDetails);
	}

	/** Registers endpoints that read and change the shared seed data one request at a time. */
	private interface Registrar {
		void on(String path, StubServer.Endpoint endpoint);
	}

	/** Turns a stored item into the row a list shows. */
	private interface Row {
		JSONObject of(JSONObject item) throws JSONException;
	}

	private static JSONObject data() {
		return Data.file("food");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	private static JSONObject message(String msg) throws JSONException {
		return answer(100000).put("msg", msg);
	}

	private static String now() {
		return new SimpleDateFormat(TIME, Locale.CHINA).format(new Date());
	}

	private static JSONObject shop(int sid) {
		return Data.find(Data.file("shops").optJSONArray("shops"), "id", String.valueOf(sid));
	}

	private static JSONObject restaurant(int sid) {
		return Data.find(data().optJSONArray("restaurants"), "sid", String.valueOf(sid));
	}

	private static List<JSONObject> items(String list, Predicate<JSONObject> which) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = data().optJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (which.test(all.optJSONObject(i))) {
				out.add(all.optJSONObject(i));
			}
		}
		return out;
	}

	/** The next id of a stored list: one more than the largest. */
	private static int nextId(String list, String field) {
		int max = 0;
		for (JSONObject item : items(list, i -> true)) {
			max = Math.max(max, item.optInt(field));
		}
		return max + 1;
	}

	/** The mall's cuisines, after an entry for all of them (scid 0). */
	private static JSONObject cuisines(StubServer.Request r) throws JSONException {
		JSONArray d = new JSONArray().put(new JSONObject().put("scid", "0").put("val", "全部菜系"));
		JSONArray mine = Data.ofMall(data().optJSONArray("categories"), r.get("mid"));
		for (int i = 0; i < mine.length(); i++) {
			d.put(new JSONObject().put("scid", mine.getJSONObject(i).optString("scid")).put("val",
					mine.getJSONObject(i).optString("val")));
		}
		return answer(1).put("d", d);
	}

	/** The queued tickets at a desk, first come first. */
	private static List<JSONObject> waiting(int sitid) {
		List<JSONObject> out = items("queues", t -> t.optInt("sitid") == sitid && t.optInt("ts") == 1);
		out.sort(Comparator.comparingInt(t -> t.optInt("no")));
		return out;
	}

	private static String number(JSONObject desk, int no) {
		return String.format(Locale.ROOT, "%s%03d", desk.optString("prefix"), no);
	}

	/** A desk type as the lists read it; queue desks carry the number called ("cn") and how many wait ("wc"). */
	private static JSONObject desk(JSONObject desk) throws JSONException {
		JSONObject d = new JSONObject().put("sitid", desk.optInt("sitid")).put("st", desk.optString("st"))
				.put("pc", desk.optInt("pc"));
		if (desk.optString("kind").equals("book")) {
			return d.put("mc", desk.optString("mc"));
		}
		List<JSONObject> waiting = waiting(desk.optInt("sitid"));
		return d.put("wc", waiting.size()).put("cn", waiting.isEmpty() ? "" : number(desk, waiting.get(0).optInt("no")));
	}

	private static List<JSONObject> desks(int sid, String kind) {
		return items("desks", k -> k.optInt("sid") == sid && k.optString("kind").equals(kind));
	}

	/** A restaurant as the list reads it: its shop (name, place, badges), cuisine, price, services and queue desks. */
	private static JSONObject row(JSONObject restaurant) throws JSONException {
		int sid = restaurant.optInt("sid");
		JSONObject row = ShopApi.view(shop(sid));
		JSONObject cuisine = Data.find(Data.ofMall(data().optJSONArray("categories"), restaurant.optString("mid")), "scid",
				restaurant.optString("scid"));
		return row.put("t", cuisine == null ? "" : cuisine.optString("val")).put("p", restaurant.optInt("p"))
				.put("hq", restaurant.optInt("hq")).put("hb", restaurant.optInt("hb")).put("hm", restaurant.optInt("hm"))
				.put("sl", seats(sid));
	}

	/** A restaurant's queue desks, each with how many wait there (also the shop details' desks, ShopApi). */
	static synchronized JSONArray seats(int sid) throws JSONException {
		JSONArray seats = new JSONArray();
		for (JSONObject desk : desks(sid, "queue")) {
			seats.put(desk(desk));
		}
		return seats;
	}

	/**
	 * The mall's restaurants of cuisine "t" (0 all), named like "n", of price range "swt" (4 under
	 * 50, 5 50~100, 6 over 100; 1, 2 and 3 put those with coupons, groupons or a VIP card first),
	 * sorted by "st" (1 nearest to the indoor fix x, y on floor cf, 2 best score, 3 cheapest, 4
	 * dearest, 5 coupons, 6 groupons, 7 VIP card first), paged; "fc" counts the restaurants the user follows.
	 */
	private static JSONObject restaurants(StubServer.Request r) throws JSONException {
		String t = r.get("t").isEmpty() ? "0" : r.get("t");
		int swt = r.getInt("swt", 0);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject restaurant : items("restaurants", x -> x.optString("mid").equals(r.get("mid")))) {
			JSONObject row = row(restaurant);
			int price = restaurant.optInt("p");
			boolean inRange = swt == 4 ? price < 50 : swt == 5 ? price >= 50 && price <= 100 : swt != 6 || price > 100;
			if ((t.equals("0") || restaurant.optString("scid").equals(t)) && inRange
					&& row.optString("n").toLowerCase(Locale.ROOT).contains(r.get("n").toLowerCase(Locale.ROOT))) {
				found.add(row);
			}
		}
		JSONObject user = UserApi.me(r);
		JSONArray follows = Data.file("shops").optJSONArray("follows");
		int followed = 0;
		for (int i = 0; user != null && i < follows.length(); i++) {
			JSONObject restaurant = restaurant(follows.getJSONObject(i).optInt("sid"));
			followed += follows.getJSONObject(i).optString("m").equals(user.optString("u")) && restaurant != null
					&& restaurant.optString("mid").equals(r.get("mid")) ? 1 : 0;
		}
		Comparator<JSONObject> first = swt == 1 ? order("5", r) : swt == 2 ? order("6", r) : swt == 3 ? order("7", r) : null;
		found.sort(first == null ? order(r.get("st"), r) : first.thenComparing(order(r.get("st"), r)));
		return answer(1).put("d", Data.page(new JSONArray(found), r.getInt("pi", 1), r.getInt("ps", 10))).put("fc", followed);
	}

	private static Comparator<JSONObject> order(String st, StubServer.Request r) {
		switch (st) {
		case "1":
			return ShopApi.nearest(r);
		case "2":
			return Comparator.comparingDouble((JSONObject s) -> -s.optDouble("s"));
		case "3":
			return Comparator.comparingInt((JSONObject s) -> s.optInt("p"));
		case "4":
			return Comparator.comparingInt((JSONObject s) -> -s.optInt("p"));
		case "5":
			return Comparator.comparingInt((JSONObject s) -> -s.optInt("hp"));
		case "6":
			return Comparator.comparingInt((JSONObject s) -> -s.optInt("hg"));
		case "7":
			return Comparator.comparingInt((JSONObject s) -> -s.optInt("vip"));
		default:
			return (a, b) -> 0;
		}
	}

	/** The restaurant's queue desks (t 1) or bookable tables and rooms (t 2), with its name ("sn"). */
	private static JSONObject desks(StubServer.Request r) throws JSONException {
		int sid = r.getInt("sid", 0);
		if (restaurant(sid) == null) {
			return message("没有找到该餐厅");
		}
		JSONArray d = new JSONArray();
		for (JSONObject desk : desks(sid, r.getInt("t", 1) == 2 ? "book" : "queue")) {
			d.put(desk(desk));
		}
		return answer(1).put("sn", shop(sid).optString("n")).put("d", d);
	}

	/** Takes the next number at a queue desk for the user; answers the number and how many wait before it. */
	private static JSONObject lineUp(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONObject desk = Data.find(data().optJSONArray("desks"), "sitid", r.get("sitid"));
		if (desk == null || desk.optInt("sid") != r.getInt("sid", 0) || !desk.optString("kind").equals("queue")) {
			return message("请选择座位类型");
		}
		int no = 1;
		for (JSONObject t : items("queues", t -> t.optInt("sitid") == desk.optInt("sitid"))) {
			no = Math.max(no, t.optInt("no") + 1);
		}
		int ahead = waiting(desk.optInt("sitid")).size();
		JSONObject ticket = new JSONObject().put("tid", String.valueOf(nextId("queues", "tid"))).put("sid", desk.optInt("sid"))
				.put("sitid", desk.optInt("sitid")).put("u", user.optString("u")).put("n", r.get("n")).put("b", r.get("b"))
				.put("g", r.get("g")).put("no", no).put("gt", now()).put("ts", 1);
		data().getJSONArray("queues").put(ticket);
		return answer(1).put("d", new JSONObject().put("tid", ticket.optString("tid")).put("td", number(desk, no)).put("wc", ahead));
	}

	/** The user's items of a stored list (those "which" keeps), the newest first, paged. */
	private static JSONObject myList(StubServer.Request r, String list, String id, Predicate<JSONObject> which, Row row)
			throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		List<JSONObject> mine = items(list, i -> i.optString("u").equals(user.optString("u")) && which.test(i));
		mine.sort(Comparator.comparingInt((JSONObject i) -> -i.optInt(id)));
		JSONArray d = new JSONArray();
		for (JSONObject item : mine) {
			d.put(row.of(item));
		}
		return answer(1).put("d", Data.page(d, r.getInt("pi", 1), r.getInt("ps", 10)));
	}

	/** A queue ticket with its restaurant, desk, number and (while queued, "ts" 1) how many wait before it. */
	private static JSONObject ticket(JSONObject t) throws JSONException {
		JSONObject shop = shop(t.optInt("sid"));
		JSONObject desk = Data.find(data().optJSONArray("desks"), "sitid", t.optString("sitid"));
		int ahead = 0;
		for (JSONObject w : waiting(t.optInt("sitid"))) {
			ahead += w.optInt("no") < t.optInt("no") ? 1 : 0;
		}
		return new JSONObject().put("tid", t.optString("tid")).put("sid", t.optInt("sid")).put("sn", shop.optString("n"))
				.put("stel", shop.optString("tel")).put("bn", shop.optString("bn")).put("f", shop.optString("f"))
				.put("dn", shop.optString("dn")).put("n", t.optString("n")).put("b", t.optString("b"))
				.put("pc", desk.optInt("pc")).put("td", number(desk, t.optInt("no"))).put("gt", t.optString("gt"))
				.put("ts", t.optInt("ts")).put("wc", t.optInt("ts") == 1 ? ahead : 0);
	}

	/** The user's ticket named by "tid", or null. */
	private static JSONObject myTicket(StubServer.Request r) {
		JSONObject user = UserApi.me(r);
		JSONObject t = Data.find(data().optJSONArray("queues"), "tid", r.get("tid"));
		return user != null && t != null && t.optString("u").equals(user.optString("u")) ? t : null;
	}

	private static JSONObject ticketDetails(StubServer.Request r) throws JSONException {
		JSONObject t = myTicket(r);
		return t == null ? message("没有找到该排号单") : answer(1).put("d", ticket(t));
	}

	/** Gives a queued ticket back: its number no longer waits, and those after it move up. */
	private static JSONObject cancelTicket(StubServer.Request r) throws JSONException {
		JSONObject t = myTicket(r);
		if (t == null || t.optInt("ts") != 1) {
			return message("该排号单不能取消");
		}
		t.put("ts", -1);
		return answer(1);
	}

	/**
	 * The times a table can be booked: every half hour from the restaurant's opening until an hour
	 * before it closes, today (from half an hour on) and tomorrow.
	 */
	private static JSONObject bookTimes(StubServer.Request r) throws JSONException {
		JSONObject restaurant = restaurant(r.getInt("sid", 0));
		if (restaurant == null || restaurant.optInt("hb") != 1) {
			return message("该餐厅暂不支持预订");
		}
		return answer(1).put("d", times(restaurant));
	}

	private static JSONArray times(JSONObject restaurant) throws JSONException {
		JSONArray d = new JSONArray();
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.MINUTE, 30);
		String[] open = restaurant.optString("open").split(":");
		String[] close = restaurant.optString("close").split(":");
		for (int day = 0; day < 2; day++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, day);
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(open[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(open[1]));
			c.set(Calendar.SECOND, 0);
			Calendar last = (Calendar) c.clone();
			last.set(Calendar.HOUR_OF_DAY, Integer.parseInt(close[0]) - 1);
			last.set(Calendar.MINUTE, Integer.parseInt(close[1]));
			for (; !c.after(last); c.add(Calendar.MINUTE, 30)) {
				if (c.after(earliest)) {
					d.put(new JSONObject().put("id", d.length() + 1).put("t", out.format(c.getTime())));
				}
			}
		}
		return d;
	}

	/** Books a table or room ("stid") for "pc" people at one of the offered times ("ot"); the restaurant confirms it later. */
	private static JSONObject book(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		int sid = r.getInt("sid", 0);
		JSONObject restaurant = restaurant(sid);
		JSONObject room = Data.find(data().optJSONArray("desks"), "sitid", r.get("stid"));
		if (restaurant == null || room == null || room.optInt("sid") != sid || !room.optString("kind").equals("book")) {
			return message("请选择一种座位类型");
		}
		String ot = r.get("ot").length() > 16 ? r.get("ot").substring(0, 16) : r.get("ot");
		if (Data.find(times(restaurant), "t", ot) == null) {
			return message("请选择可预订的时间");
		}
		JSONObject booking = new JSONObject().put("bid", nextId("bookings", "bid")).put("u", user.optString("u")).put("sid", sid)
				.put("sitid", room.optInt("sitid")).put("pc", r.get("pc")).put("n", r.get("n")).put("b", r.get("b"))
				.put("g", r.get("g")).put("ot", ot + ":00").put("sm", r.get("sm")).put("su", r.get("su")).put("nw", r.get("nw"))
				.put("it", r.get("it")).put("s", 0).put("v", "");
		data().getJSONArray("bookings").put(booking);
		return answer(1).put("d", new JSONObject().put("bid", booking.optInt("bid")));
	}

	/** A booking with its restaurant, table, time and state ("s"/"st": 0 waiting, 1 confirmed, -1 cancelled). */
	private static JSONObject booking(JSONObject b) throws JSONException {
		JSONObject shop = shop(b.optInt("sid"));
		JSONObject room = Data.find(data().optJSONArray("desks"), "sitid", b.optString("sitid"));
		return new JSONObject().put("bid", b.optInt("bid")).put("sid", b.optInt("sid")).put("sn", shop.optString("n"))
				.put("fn", shop.optString("f")).put("dn", shop.optString("dn")).put("tel", shop.optString("tel"))
				.put("n", b.optString("n")).put("b", b.optString("b")).put("sitn", room.optString("st"))
				.put("pc", b.optString("pc")).put("ot", b.optString("ot")).put("s", b.optInt("s")).put("st", b.optInt("s"))
				.put("v", b.optString("v"));
	}

	private static JSONObject myBooking(StubServer.Request r) {
		JSONObject user = UserApi.me(r);
		JSONObject b = Data.find(data().optJSONArray("bookings"), "bid", r.get("bid"));
		return user != null && b != null && b.optString("u").equals(user.optString("u")) ? b : null;
	}

	private static JSONObject bookingDetails(StubServer.Request r) throws JSONException {
		JSONObject b = myBooking(r);
		return b == null ? message("没有找到该订座单") : answer(1).put("d", booking(b));
	}

	/** Cancels a booking that waits or is confirmed: the restaurant no longer keeps the table. */
	private static JSONObject cancelBooking(StubServer.Request r) throws JSONException {
		JSONObject b = myBooking(r);
		if (b == null || (b.optInt("s") != 0 && b.optInt("s") != 1)) {
			return message("该订座单不能取消");
		}
		b.put("s", -1);
		return answer(1);
	}

	private static JSONObject menu(int sid) {
		return Data.find(data().optJSONArray("menus"), "sid", String.valueOf(sid));
	}

	/** The categories of the restaurant's menu ({cid, n}). */
	private static JSONArray categories(int sid) throws JSONException {
		JSONArray d = new JSONArray();
		JSONObject menu = menu(sid);
		JSONArray all = menu == null ? new JSONArray() : menu.optJSONArray("categories");
		for (int i = 0; i < all.length(); i++) {
			d.put(new JSONObject().put("cid", all.getJSONObject(i).optInt("cid")).put("n", all.getJSONObject(i).optString("n")));
		}
		return d;
	}

	private static JSONObject category(int sid, String cid) {
		JSONObject menu = menu(sid);
		return menu == null ? null : Data.find(menu.optJSONArray("categories"), "cid", cid);
	}

	/** The dishes of one category of the restaurant's menu, each with its sizes and prices ("s"). */
	private static JSONObject dishes(StubServer.Request r) throws JSONException {
		JSONObject category = category(r.getInt("sid", 0), r.get("cid"));
		return answer(1).put("d", category == null ? new JSONArray() : new JSONArray(category.optJSONArray("dishes").toString()));
	}

	/**
	 * Stores the dishes the user chose at a restaurant ("ml": [{muid, msid, c}]) as a menu with a
	 * print number, which the restaurant's printer takes; answers its id ("meid").
	 */
	private static JSONObject postMenu(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		int sid = r.getInt("sid", 0);
		JSONArray chosen = new JSONArray(r.get("ml").isEmpty() ? "[]" : r.get("ml"));
		JSONArray l = new JSONArray();
		for (int i = 0; i < chosen.length(); i++) {
			JSONObject c = chosen.getJSONObject(i);
			if (dish(sid, c) == null || c.optInt("c") <= 0) {
				return message("菜品已下架，请重新点菜");
			}
			l.put(new JSONObject().put("muid", c.optInt("muid")).put("msid", c.optInt("msid")).put("c", c.optInt("c")));
		}
		if (menu(sid) == null || l.length() == 0) {
			return message("请选择菜品");
		}
		int meid = nextId("userMenus", "meid");
		data().getJSONArray("userMenus").put(new JSONObject().put("meid", meid).put("u", user.optString("u")).put("sid", sid)
				.put("pn", String.format(Locale.ROOT, "%d%06d", sid, meid)).put("ct", now()).put("l", l));
		return answer(1).put("d", new JSONObject().put("meid", meid));
	}

	/** The category, dish and size of a chosen {muid, msid}, as {p1, n, msn, p}; null when the menu has none. */
	private static JSONObject dish(int sid, JSONObject chosen) throws JSONException {
		JSONObject menu = menu(sid);
		JSONArray categories = menu == null ? new JSONArray() : menu.optJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject dish = Data.find(categories.getJSONObject(i).optJSONArray("dishes"), "muid", chosen.optString("muid"));
			JSONObject size = dish == null ? null : Data.find(dish.optJSONArray("s"), "msid", chosen.optString("msid"));
			if (size != null) {
				return new JSONObject().put("p1", categories.getJSONObject(i).optString("n")).put("n", dish.optString("n"))
						.put("msn", size.optString("n")).put("p", size.optString("p"));
			}
		}
		return null;
	}

	/** A stored menu in the user's list: its restaurant, when, how many dishes ("c") and the total ("tp"). */
	private static JSONObject menuSummary(JSONObject menu) throws JSONException {
		int count = 0;
		double total = 0;
		JSONArray l = menu.optJSONArray("l");
		for (int i = 0; i < l.length(); i++) {
			JSONObject dish = dish(menu.optInt("sid"), l.getJSONObject(i));
			count += l.getJSONObject(i).optInt("c");
			total += dish == null ? 0 : dish.optDouble("p") * l.getJSONObject(i).optInt("c");
		}
		return new JSONObject().put("meid", menu.optInt("meid")).put("sid", menu.optInt("sid"))
				.put("sn", shop(menu.optInt("sid")).optString("n")).put("ct", menu.optString("ct")).put("c", count).put("tp", total);
	}

	/** One of the user's menus: its print number ("pn") and each chosen dish ({p1, n, msn, c, p}). */
	private static JSONObject menuDetails(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		JSONObject menu = Data.find(data().optJSONArray("userMenus"), "meid", r.get("meid"));
		if (user == null || menu == null || !menu.optString("u").equals(user.optString("u"))) {
			return message("没有找到该菜单");
		}
		JSONArray l = new JSONArray();
		for (int i = 0; i < menu.optJSONArray("l").length(); i++) {
			JSONObject chosen = menu.optJSONArray("l").getJSONObject(i);
			JSONObject dish = dish(menu.optInt("sid"), chosen);
			if (dish != null) {
				l.put(dish.put("c", chosen.optInt("c")));
			}
		}
		return answer(1).put("d", new JSONObject().put("pn", menu.optString("pn")).put("l", l));
	}
}
