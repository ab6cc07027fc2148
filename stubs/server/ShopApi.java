/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's shop screens. Shops,
 * categories and comments come from data/shops.json, a shop's coupons from the coupon screens'
 * data/coupons.json; likes, follows, comments and shop VIP cards that users add are stored there
 * for the user the request comes from (UserApi's log-in: "m" and "t2").
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ShopApi {

	private ShopApi() {
	}

	static void register(StubServer server) {
		Registrar s = (path, endpoint) -> server.on(path, r -> {
			synchronized (ShopApi.class) {
				return endpoint.handle(r);
			}
		});
		s.on("mall/GetCategory", r -> answer(1).put("d", Data.ofMall(data().getJSONArray("categories"), r.get("mid"))));
		s.on("shop/GetList_V2", ShopApi::list);
		s.on("shop/BasicInfo", ShopApi::basicInfo);
		s.on("shop/NewProducts", r -> answer(1).put("d", shopOrEmpty(r).optJSONArray("photos")));
		s.on("shop/SeatsInfo", r -> answer(1).put("d", FoodApi.seats(r.getInt("sid", 0))));
		s.on("shop/CardAndPromotions", ShopApi::cardAndPromotions);
		s.on("shop/addlikecount", r -> toggle(r, "likes", r.getInt("sid", 0)));
		s.on("favorite/addshop", r -> toggle(r, "follows", r.getInt("sid", 0)));
		s.on("Favorite/GetList", ShopApi::follows);
		s.on("Favorite/Delete", ShopApi::unfollow);
		s.on("Shop/CommentInfo", ShopApi::commentInfo);
		s.on("Comment/GetList_V2", ShopApi::comments);
		s.on("Comment/AddShopComment_V2", ShopApi::addComment);
		s.on("UsersCard/ShopCardDetails_V2", ShopApi::cardDetails);
		s.on("UsersCard/GetShopCard_V2", ShopApi::registerCard);
	}

	/** Registers endpoints that read and change the shared seed data one request at a time. */
	private interface Registrar {
		void on(String path, StubServer.Endpoint endpoint);
	}

	private static JSONObject data() {
		return Data.file("shops");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	/** The id of the logged-in user the request comes from (the id and token of a log-in), or "". */
	private static String uid(StubServer.Request r) {
		JSONObject u = Data.find(Data.file("users").optJSONArray("users"), "u", r.get("m"));
		return u != null && !u.optString("t2").isEmpty() && u.optString("t2").equals(r.get("t2")) ? r.get("m") : "";
	}

	private static JSONObject shop(int sid) {
		return Data.find(data().optJSONArray("shops"), "id", String.valueOf(sid));
	}

	private static JSONObject shopOrEmpty(StubServer.Request r) {
		JSONObject shop = shop(r.getInt("sid", 0));
		return shop != null ? shop : new JSONObject();
	}

	/** The entries of a user list (likes, follows, cards) of this user, for one shop or (sid 0) all. */
	private static List<JSONObject> mine(String list, String uid, int sid) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = data().optJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.optJSONObject(i);
			if (e.optString("m").equals(uid) && (sid == 0 || e.optInt("sid") == sid)) {
				out.add(e);
			}
		}
		return out;
	}

	private static int count(String list, int sid) {
		int n = 0;
		JSONArray all = data().optJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			n += all.optJSONObject(i).optInt("sid") == sid ? 1 : 0;
		}
		return n;
	}

	/** The mall's coupons (kind "p") that name the shop, as the coupon screens' data holds them. */
	private static JSONArray promotions(int sid) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = Data.file("coupons").optJSONArray("promotions");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.optJSONObject(i);
			if (p.optString("kind").equals("p") && Data.find(p.optJSONArray("sl"), "sid", String.valueOf(sid)) != null) {
				out.put(new JSONObject().put("id", p.optInt("id")).put("n", p.optString("n")).put("p", p.optString("p"))
						.put("et", p.optString("et")));
			}
		}
		return out;
	}

	/** A shop as the lists and the details read it: its seed fields and what follows from them. */
	static JSONObject view(JSONObject shop) throws JSONException {
		int sid = shop.optInt("id");
		return new JSONObject(shop.toString()).put("vip", shop.has("card") ? 1 : 0)
				.put("hg", shop.optJSONArray("groupons").length() > 0 ? 1 : 0)
				.put("hp", promotions(sid).length() > 0 ? 1 : 0)
				.put("lc", shop.optInt("lc") + count("likes", sid)).put("score", shop.optDouble("s")).put("ytsid", "");
	}

	/** The mall's shops on floor "f" of block "bid", of category "c" and tag "tag", named like "n" (each when given), sorted by "o", paged. */
	private static JSONObject list(StubServer.Request r) throws JSONException {
		JSONArray all = Data.ofMall(data().optJSONArray("shops"), r.get("mid"));
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject shop = all.optJSONObject(i);
			if ((r.get("f").isEmpty() || shop.optString("fid").equals(r.get("f")))
					&& (r.getInt("bid", 0) == 0 || shop.optInt("bid") == r.getInt("bid", 0))
					&& (r.get("c").isEmpty() || shop.optString("cid").equals(r.get("c")))
					&& (r.get("tag").isEmpty() || shop.optString("tag").equals(r.get("tag")))
					&& shop.optString("n").toLowerCase(Locale.ROOT).contains(r.get("n").toLowerCase(Locale.ROOT))) {
				found.add(view(shop));
			}
		}
		found.sort(order(r));
		JSONArray d = Data.page(new JSONArray(found), r.getInt("pi", 1), r.getInt("ps", 10));
		String uid = uid(r);
		int followed = 0;
		for (JSONObject f : mine("follows", uid, 0)) {
			JSONObject shop = shop(f.optInt("sid"));
			followed += shop != null && shop.optString("mid").equals(r.get("mid")) ? 1 : 0;
		}
		return answer(1).put("d", d).put("fc", uid.isEmpty() ? 0 : followed);
	}

	/** Shops on the caller's floor ("cf") first, then by distance from the caller's place ("x", "y"). */
	static Comparator<JSONObject> nearest(StubServer.Request r) {
		double x = Double.parseDouble(r.get("x").isEmpty() ? "0" : r.get("x"));
		double y = Double.parseDouble(r.get("y").isEmpty() ? "0" : r.get("y"));
		return Comparator.comparing((JSONObject s) -> !s.optString("fid").equals(r.get("cf")))
				.thenComparingDouble(s -> Math.hypot(s.optDouble("x") - x, s.optDouble("y") - y));
	}

	/**
	 * Metres from the caller's position on the globe ("lat", "lng", else the phone's fix "_la", "_lo")
	 * to mall "mid"; 9999, which the app shows as none, without a position or such a mall.
	 */
	static int metres(StubServer.Request r, String mid) {
		JSONObject mall = Data.find(Data.file("home").optJSONArray("malls"), "id", mid);
		double lat, lng;
		try {
			lat = Double.parseDouble(r.get("lat").isEmpty() ? r.get("_la") : r.get("lat"));
			lng = Double.parseDouble(r.get("lng").isEmpty() ? r.get("_lo") : r.get("lng"));
		} catch (NumberFormatException e) {
			return 9999;
		}
		if (mall == null || lat == 0 && lng == 0) {
			return 9999;
		}
		double from = Math.toRadians(lat), to = Math.toRadians(mall.optDouble("lat"));
		double h = Math.pow(Math.sin((to - from) / 2), 2)
				+ Math.cos(from) * Math.cos(to) * Math.pow(Math.sin(Math.toRadians(mall.optDouble("lng") - lng) / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/**
	 * The sort "o": 2 nearest to the indoor fix (x, y on floor cf) first, 3 best score, 5 with
	 * coupons, 6 with groupons, 7 with a VIP card, 8 name a~z, 9 name z~a; else the seed order.
	 */
	private static Comparator<JSONObject> order(StubServer.Request r) {
		switch (r.get("o")) {
		case "2":
			return nearest(r);
		case "3":
			return Comparator.comparingDouble((JSONObject s) -> -s.optDouble("s"));
		case "5":
			return Comparator.comparingInt((JSONObject s) -> -s.optInt("hp"));
		case "6":
			return Comparator.comparingInt((JSONObject s) -> -s.optInt("hg"));
		case "7":
			return Comparator.comparingInt((JSONObject s) -> -s.optInt("vip"));
		case "8":
			return Comparator.comparing((JSONObject s) -> s.optString("n"));
		case "9":
			return Comparator.comparing((JSONObject s) -> s.optString("n")).reversed();
		default:
			return (a, b) -> 0;
		}
	}

	private static JSONObject basicInfo(StubServer.Request r) throws JSONException {
		int sid = r.getInt("sid", 0);
		JSONObject shop = shop(sid);
		if (shop == null) {
			return answer(1001).put("_e", "没有这个商户");
		}
		String uid = uid(r);
		JSONObject d = view(shop);
		return answer(1).put("l", mine("likes", uid, sid).isEmpty() ? 0 : 1).put("f", mine("follows", uid, sid).isEmpty() ? 0 : 1)
				.put("lc", d.optInt("lc")).put("d", d);
	}

	/** The shop's VIP card ("v"), groupons ("g"), coupons ("p") and parking offer ("pt"). */
	private static JSONObject cardAndPromotions(StubServer.Request r) throws JSONException {
		JSONObject shop = shopOrEmpty(r);
		JSONObject card = shop.optJSONObject("card");
		return answer(1).put("v", card == null ? "" : card.optString("dc"))
				.put("g", shop.has("groupons") ? shop.optJSONArray("groupons") : new JSONArray())
				.put("p", promotions(r.getInt("sid", 0))).put("pt", shop.optString("pt"));
	}

	/** Likes or follows the shop (t 1) or takes that back (t -1), for the logged-in user. */
	private static JSONObject toggle(StubServer.Request r, String list, int sid) throws JSONException {
		String uid = uid(r);
		if (uid.isEmpty()) {
			return answer(1202);
		}
		if (shop(sid) == null) {
			return answer(1001).put("_e", "没有这个商户");
		}
		JSONArray all = data().getJSONArray(list);
		List<JSONObject> had = mine(list, uid, sid);
		if (r.get("t").equals("1") && had.isEmpty()) {
			all.put(new JSONObject().put("id", nextId(all)).put("m", uid).put("sid", sid));
		} else if (r.get("t").equals("-1")) {
			remove(all, had);
		}
		return answer(1);
	}

	private static int nextId(JSONArray list) {
		int id = 0;
		for (int i = 0; i < list.length(); i++) {
			id = Math.max(id, list.optJSONObject(i).optInt("id"));
		}
		return id + 1;
	}

	private static void remove(JSONArray all, List<JSONObject> gone) {
		for (int i = all.length() - 1; i >= 0; i--) {
			if (gone.contains(all.optJSONObject(i))) {
				all.remove(i);
			}
		}
	}

	/** The shops the user follows (type t 2), each with its follow "id", the shop's "sid" and its distance "dis" (see metres). */
	private static JSONObject follows(StubServer.Request r) throws JSONException {
		String uid = uid(r);
		if (uid.isEmpty()) {
			return answer(1202);
		}
		JSONArray d = new JSONArray();
		for (JSONObject f : mine("follows", uid, 0)) {
			JSONObject shop = shop(f.optInt("sid"));
			if (shop != null && r.get("t").equals("2")) {
				d.put(view(shop).put("id", f.optInt("id")).put("sid", shop.optInt("id")).put("dis", metres(r, shop.optString("mid"))));
			}
		}
		return answer(1).put("d", d);
	}

	private static JSONObject unfollow(StubServer.Request r) throws JSONException {
		String uid = uid(r);
		if (uid.isEmpty()) {
			return answer(1202);
		}
		JSONArray all = data().getJSONArray("follows");
		JSONObject f = Data.find(all, "id", r.get("fid"));
		if (f == null || !f.optString("m").equals(uid)) {
			return answer(1001).put("_e", "没有这个关注");
		}
		remove(all, List.of(f));
		return answer(1);
	}

	/** The comments of the shop "rid" or "sid", or of the whole mall for none, newest first. */
	private static List<JSONObject> commentsOf(StubServer.Request r) {
		int sid = r.getInt("rid", r.getInt("sid", 0));
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = Data.ofMall(data().optJSONArray("comments"), r.get("mid"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.optJSONObject(i);
			if (sid == 0 || c.optInt("sid") == sid) {
				out.add(c);
			}
		}
		out.sort(Comparator.comparing((JSONObject c) -> c.optString("t")).thenComparingInt(c -> c.optInt("id")).reversed());
		return out;
	}

	private static JSONObject commentInfo(StubServer.Request r) throws JSONException {
		List<JSONObject> all = commentsOf(r);
		return answer(1).put("c", all.size()).put("d", all.isEmpty() ? new JSONObject() : all.get(0));
	}

	private static JSONObject comments(StubServer.Request r) throws JSONException {
		return answer(1).put("d", Data.page(new JSONArray(commentsOf(r)), r.getInt("pi", 1), r.getInt("ps", 10)));
	}

	/** Stores the logged-in user's comment on a shop: score "s" (0 to 10) and text "c". */
	private static JSONObject addComment(StubServer.Request r) throws JSONException {
		String uid = uid(r);
		if (uid.isEmpty()) {
			return answer(1202);
		}
		JSONObject shop = shop(r.getInt("sid", 0));
		if (shop == null) {
			return answer(1001).put("_e", "没有这个商户");
		}
		JSONObject user = Data.find(Data.file("users").optJSONArray("users"), "u", uid);
		String name = user.optString("nn").isEmpty() ? user.optString("n") : user.optString("nn");
		JSONArray all = data().getJSONArray("comments");
		all.put(new JSONObject().put("id", nextId(all)).put("mid", shop.optString("mid")).put("sid", shop.optInt("id")).put("m", uid)
				.put("n", name.isEmpty() ? uid : name).put("t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()))
				.put("s", Math.max(0, Math.min(10, r.getInt("s", 0)))).put("c", r.get("c")).put("p", ""));
		return answer(1);
	}

	/** The shop's card and the user's number on it ("cn" 0 when the user has none), with its offers. */
	private static JSONObject cardDetails(StubServer.Request r) throws JSONException {
		int sid = r.getInt("sid", 0);
		JSONObject shop = shop(sid);
		if (shop == null || !shop.has("card")) {
			return answer(1001).put("_e", "这个商户没有会员卡");
		}
		JSONObject card = shop.getJSONObject("card");
		List<JSONObject> mine = mine("cards", uid(r), sid);
		JSONObject d = new JSONObject().put("sn", shop.optString("n")).put("mn", data().getJSONObject("mallNames").optString(shop.optString("mid")))
				.put("cn", mine.isEmpty() ? "0" : mine.get(0).optString("cn")).put("n", mine.isEmpty() ? "" : mine.get(0).optString("n"))
				.put("bc", card.optString("bc")).put("p", card.optString("p")).put("dc", card.optString("dc")).put("d", card.optString("d"));
		JSONArray offers = new JSONArray();
		JSONArray promotions = promotions(sid);
		for (int i = 0; i < promotions.length(); i++) {
			offers.put(new JSONObject().put("pid", promotions.getJSONObject(i).optInt("id")).put("pn", promotions.getJSONObject(i).optString("n")));
		}
		return answer(1).put("d", d).put("p", offers);
	}

	/** Registers the logged-in user for the shop's card: name, gender, phone, birthday, ID number. */
	private static JSONObject registerCard(StubServer.Request r) throws JSONException {
		String uid = uid(r);
		if (uid.isEmpty()) {
			return answer(1202);
		}
		int sid = r.getInt("sid", 0);
		JSONObject shop = shop(sid);
		if (shop == null || !shop.has("card")) {
			return answer(1001).put("_e", "这个商户没有会员卡");
		}
		if (r.get("n").isEmpty() || !r.get("t").matches("1\\d{10}") || r.get("c").isEmpty()) {
			return answer(1107);
		}
		JSONArray all = data().getJSONArray("cards");
		if (mine("cards", uid, sid).isEmpty()) {
			all.put(new JSONObject().put("m", uid).put("sid", sid).put("cn", String.valueOf(sid * 100000 + all.length() + 1))
					.put("n", r.get("n")).put("g", r.get("g")).put("t", r.get("t")).put("b", r.get("b")).put("c", r.get("c")));
		}
		return answer(1);
	}
}
