/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's search screens and of
 * what a scanned QR code names. Suggestions come from the shop and promotion seed data (a mall's
 * restaurants are its shops of the food categories in data/search.json). The receipts that the
 * self-service points code redeems, the stamp-collecting events, the film tickets a cinema's code
 * prints and the restaurant menu prints live in data/search.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

final class SearchApi {

	private SearchApi() {
	}

	static void register(StubServer s) {
		s.on("book/GetRestaurantSuggest", SearchApi::restaurantSuggest);
		s.on("Promotion/Suggest", SearchApi::promotionSuggest);
		s.on("v2/Mallcard/AutoRedeemBonus", SearchApi::redeemReceipt);
		s.on("PointEvent/QR", SearchApi::stamp);
		s.on("movie/GetTicketInfo", SearchApi::printTicket);
		s.on("V2/Food/PrintMenu", SearchApi::printMenu);
	}

	private static JSONObject data() {
		return Data.file("search");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	private static JSONObject message(String msg) throws JSONException {
		return answer(100000).put("msg", msg);
	}

	private static boolean matches(JSONObject item, StubServer.Request r) {
		return item.optString("n").toLowerCase(Locale.ROOT).contains(r.get("n").toLowerCase(Locale.ROOT));
	}

	private static boolean has(JSONArray items, String value) {
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The mall's restaurants named like "n", at most "ps", as the text of a list of {id, n} ("l"). */
	private static JSONObject restaurantSuggest(StubServer.Request r) throws JSONException {
		JSONArray food = data().getJSONObject("foodCategories").optJSONArray(r.get("mid"));
		JSONArray shops = Data.ofMall(Data.file("shops").getJSONArray("shops"), r.get("mid"));
		JSONArray l = new JSONArray();
		for (int i = 0; i < shops.length() && l.length() < r.getInt("ps", 10); i++) {
			JSONObject shop = shops.getJSONObject(i);
			if (has(food, shop.optString("cid")) && matches(shop, r)) {
				l.put(new JSONObject().put("id", shop.getInt("id")).put("n", shop.getString("n")));
			}
		}
		return answer(1).put("l", l.toString());
	}

	/** The mall's promotions named like "n", at most "ps". */
	private static JSONObject promotionSuggest(StubServer.Request r) throws JSONException {
		JSONArray all = Data.ofMall(Data.file("coupons").getJSONArray("promotions"), r.get("mid"));
		JSONArray d = new JSONArray();
		for (int i = 0; i < all.length() && d.length() < r.getInt("ps", 10); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.optString("kind").equals("p") && matches(p, r)) {
				d.put(new JSONObject().put("id", p.getInt("id")).put("n", p.getString("n")));
			}
		}
		return answer(1).put("d", d);
	}

	/** Redeems the receipt of a points code ("d") once: its points go onto the user's card of its mall. */
	private static JSONObject redeemReceipt(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONObject receipt = Data.find(data().getJSONArray("receipts"), "d", r.get("d"));
		if (receipt == null || receipt.optBoolean("used")) {
			return message(receipt == null ? "无效的小票" : "该小票已积分");
		}
		JSONObject card = VipApi.cardOf(user, receipt.getString("mid"));
		if (card == null) {
			return message("请先绑定会员卡");
		}
		int points = receipt.getInt("p");
		receipt.put("used", true);
		card.put("p", card.optInt("p") + points);
		card.getJSONArray("points").put(new JSONObject().put("ago", 0).put("p", points).put("n", receipt.getString("n"))
				.put("g", receipt.getString("n")).put("m", receipt.getString("m")).put("no", receipt.getString("d")));
		return answer(1).put("msg", "积分成功，获得" + points + "积分");
	}

	/** Stamps the user's card of a stamp-collecting event ("peid") at one of its shops ("sid"). */
	private static JSONObject stamp(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONObject event = Data.find(data().getJSONArray("pointEvents"), "peid", r.get("peid"));
		if (event == null || !has(event.getJSONArray("shops"), r.get("sid"))) {
			return message("该商铺不在集章活动中");
		}
		JSONArray stamps = data().getJSONArray("stamps");
		int mine = 0;
		boolean stamped = false;
		for (int i = 0; i < stamps.length(); i++) {
			JSONObject s = stamps.getJSONObject(i);
			if (s.optString("u").equals(user.optString("u")) && s.optString("peid").equals(r.get("peid"))) {
				mine++;
				stamped |= s.optString("sid").equals(r.get("sid"));
			}
		}
		if (!stamped) {
			stamps.put(new JSONObject().put("u", user.optString("u")).put("peid", r.get("peid")).put("sid", r.get("sid")));
			mine++;
		}
		return answer(1).put("url", event.getString("url") + "?u=" + user.optString("u")).put("n", event.getString("n"))
				.put("msg", (stamped ? "本店已集章，" : "集章成功，") + "已集" + mine + "/" + event.getJSONArray("shops").length());
	}

	/** Prints a film ticket ("oid", "id") at the cinema's machine, once. */
	private static JSONObject printTicket(StubServer.Request r) throws JSONException {
		JSONArray tickets = data().getJSONArray("movieTickets");
		for (int i = 0; i < tickets.length(); i++) {
			JSONObject t = tickets.getJSONObject(i);
			if (t.optString("oid").equals(r.get("oid")) && t.optString("id").equals(r.get("id"))) {
				if (t.optBoolean("printed")) {
					return message("该电影票已出票");
				}
				t.put("printed", true);
				return answer(1);
			}
		}
		return message("没有找到该订单");
	}

	/** Sends the user's menu to the printer ("pn") of a restaurant ("sid"), for a table ("sn") where given. */
	private static JSONObject printMenu(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONObject shop = Data.find(Data.file("shops").getJSONArray("shops"), "id", r.get("sid"));
		if (shop == null) {
			return message("没有找到该餐厅");
		}
		data().getJSONArray("prints").put(new JSONObject().put("u", user.optString("u")).put("sid", r.get("sid"))
				.put("pn", r.get("pn")).put("sn", r.get("sn")));
		return answer(1);
	}
}
