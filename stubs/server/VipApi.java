/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's member (VIP) card
 * screens. Malls' card settings, the cards (with their points and consume records), gifts, gift
 * tickets and member coupons live in data/vip.json. A card belongs to a mall ("mid") and, once
 * bound, to a user ("u"); the request's user is the logged-in one (UserApi.me). Binding takes an
 * unbound card of the mall by its phone (and number), opening creates one, exchanging a gift
 * takes its points off the card and gives the user a gift ticket. Record dates are kept as days
 * before today ("ago"), so the seed stays inside the app's query ranges.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class VipApi {

	private static final Random random = new Random();

	private VipApi() {
	}

	static void register(StubServer s) {
		s.on("V2/Gift/GetGiftCategoryList", r -> new JSONObject().put("m", 1)
				.put("d", Data.ofMall(vip().optJSONArray("giftCategories"), r.get("mid"))));
		s.on("MallCard/MyMallCard_V2", VipApi::myCard);
		s.on("V2/MallCard/IsValidateVCode", r -> answer(1).put("iv", mall(r) == null ? 0 : mall(r).optInt("iv")));
		s.on("MallCard/GetMallCardQrCode", r -> withCard(r, card -> {
			String v = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
			return answer(1).put("r", "VIP" + card.optString("cn") + v).put("v", v);
		}));
		s.on("v2/mallcard/Refresh", VipApi::refresh);
		s.on("Refresh", VipApi::refresh);
		s.on("MallCard/UnbindMallCard", r -> withCard(r, card -> {
			card.put("u", "");
			return answer(1);
		}));
		s.on("v3/mallcard/Bind", VipApi::bindV3);
		s.on("v2/mallcard/Bind", VipApi::bindV2);
		s.on("v2/mallcard/GetSZJFCardInfo", VipApi::cardsToChange);
		s.on("v2/mallcard/register", VipApi::open);
		s.on("V3/MallCard/Register", VipApi::open);
		s.on("v3/User/GetVipCard", VipApi::cardsByPhone);
		s.on("UsersCard/MyCards_V2", VipApi::myCards);
		s.on("v3/mallCard/GetVipCardBonus", r -> withCard(r, card -> answer(1).put("d", new JSONObject()
				.put("p", r.get("type").isEmpty() ? card.optInt("p") : card.optJSONObject("typeP").optInt(r.get("type"))))));
		s.on("v2/MallCard/JoycityMember", r -> withCard(r, card -> answer(1).put("d", new JSONObject()
				.put("cn", card.optString("cn")).put("ct", card.optString("ct")).put("p", card.optInt("p")))));
		s.on("v3/mallCard/GetUpgrade", r -> withCard(r, card -> answer(1).put("d", new JSONObject()
				.put("ug", canUpgrade(r, card) ? 1 : 0).put("msg", "积分满" + mall(r).optInt("upgradeP") + "可升级"))));
		s.on("v3/mallCard/Upgrade", VipApi::upgrade);
		s.on("v2/MallCard/QueryPoint", VipApi::points);
		s.on("V2/MallCard/QueryConsume", VipApi::consume);
		s.on("V2/MallCard/QuerySHXSJBonusDetails", VipApi::pointDetails);
		s.on("QueryYearPoint", VipApi::yearPoints);
		s.on("QueryDayPoint", VipApi::dayPoints);
		s.on("QueryPointDetail", VipApi::storePoints);
		s.on("V2/MallCard/GetGiftList", r -> withCard(r, card -> page(r, gifts(r, 0))));
		s.on("V2/Gift/GetMallGiftList", r -> page(r, gifts(r, r.getInt("gcid", 0))));
		s.on("V2/Gift/Details", VipApi::giftDetails);
		s.on("v3/mallCard/CheckVipBonus", r -> withCard(r, card -> answer(1).put("d", new JSONObject()
				.put("p", card.optInt("p")).put("cphp", card.optString("pwd").isEmpty() ? 0 : 1))));
		s.on("V2/Gift/DoExchange", VipApi::exchange);
		s.on("V2/Gift/CouponList", VipApi::tickets);
		s.on("V2/Gift/CouponDetails", VipApi::ticket);
		s.on("v2/mallcard/UpdateCardInfo", r -> withCard(r, card -> {
			if (!r.get("c").isEmpty()) {
				card.put("idno", r.get("c"));
			}
			return updateInfo(r, card);
		}));
		s.on("v3/MallCard/UpdateCardInfo", r -> withCard(r, card -> updateInfo(r, card)));
		s.on("v2/mallcard/GetCardInfoForUpdate", VipApi::info);
		s.on("v3/MallCard/GetCardInfoForUpdate", VipApi::info);
		s.on("v2/mallcard/YGXYGetAllCardInfo", r -> withCard(r, card -> answer(1).put("d", card.getJSONObject("info"))));
		s.on("v2/mallcard/YGXYUpdateCardInfo", r -> withCard(r, card -> {
			for (String key : new String[] { "n", "e", "hobbies", "attention", "receive" }) {
				card.getJSONObject("info").put(key, r.get(key));
			}
			return answer(1);
		}));
		s.on("v3/mallCard/UpdateCardPassword", r -> withCard(r, card -> {
			if (!card.optString("pwd").isEmpty() && !card.optString("pwd").equals(r.get("opwd"))) {
				return answer(1122);
			}
			card.put("pwd", r.get("pwd"));
			return answer(1);
		}));
		s.on("v2/mallcard/GetRecommend", r -> withCard(r, card -> answer(1).put("d", new JSONObject().put("rn", card.optString("rn")))));
		s.on("v2/mallcard/UpdateRecommend", r -> withCard(r, card -> {
			JSONObject referee = Data.find(Data.ofMall(cards(), r.get("mid")), "cn", r.get("rn"));
			if (referee == null || referee == card) {
				return answer(8104);
			}
			card.put("rn", r.get("rn"));
			return answer(1);
		}));
		s.on("V2/MallCard/GetMyPromotions", r -> withCard(r, card -> page(r, Data.ofMall(vip().optJSONArray("promotions"), r.get("mid")))));
		s.on("v3/mallCard/GetMemberCoupon", VipApi::memberCoupons);
		s.on("v2/bonus/UploadPosTicket", r -> withCard(withTextParts(r), card -> {
			card.put("receipts", card.optInt("receipts") + 1);
			return answer(1).put("_e", "小票已上传，审核通过后积分将计入会员卡");
		}));
		s.on("v2/user/FindPwd_ShJoycity", VipApi::findPwd);
	}

	/** The request with the text parts of its multipart body (the photo upload's user, token, mall) as parameters. */
	private static StubServer.Request withTextParts(StubServer.Request r) {
		java.util.Map<String, String> params = new java.util.HashMap<>(r.params);
		java.util.regex.Matcher part = java.util.regex.Pattern.compile("name=\"([^\"]+)\"\r\n\r\n([^\r]*)\r\n")
				.matcher(new String(r.body, java.nio.charset.StandardCharsets.UTF_8));
		while (part.find()) {
			params.put(part.group(1), part.group(2));
		}
		return new StubServer.Request(r.host, r.path, params, r.body);
	}

	/** What an endpoint does with the user's card of the request's mall. */
	private interface CardAction {
		Object with(JSONObject card) throws Exception;
	}

	private static synchronized JSONObject vip() {
		return Data.file("vip");
	}

	private static JSONArray cards() {
		return vip().optJSONArray("cards");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	/** The card setting of the request's mall, or null where the mall has no member card. */
	private static JSONObject mall(StubServer.Request r) {
		return Data.find(vip().optJSONArray("malls"), "mid", r.get("mid"));
	}

	/** The card of the mall that the user holds, or null. */
	static JSONObject cardOf(JSONObject user, String mid) {
		for (int i = 0; i < cards().length(); i++) {
			JSONObject card = cards().optJSONObject(i);
			if (card.optString("mid").equals(mid) && card.optString("u").equals(user.optString("u"))) {
				return card;
			}
		}
		return null;
	}

	/** Runs the action on the user's card: 1202 without a log-in, 14103 without a card. */
	private static Object withCard(StubServer.Request r, CardAction action) throws Exception {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONObject card = cardOf(user, r.get("mid"));
		return card == null ? answer(14103) : action.with(card);
	}

	private static JSONObject page(StubServer.Request r, JSONArray items) throws JSONException {
		return answer(1).put("d", Data.page(items, r.getInt("pi", 1), r.getInt("ps", 10))).put("c", items.length());
	}

	private static String day(int daysAgo, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat(pattern, Locale.ROOT).format(c.getTime());
	}

	/** A date as the app writes it (2024-3-5 or 2024-03-05, with or without a day) in one sortable form. */
	private static String normal(String date) {
		String[] p = date.trim().split("[- ]");
		StringBuilder out = new StringBuilder(p[0]);
		for (int i = 1; i < Math.min(p.length, 3); i++) {
			out.append('-').append(p[i].length() == 1 ? "0" + p[i] : p[i]);
		}
		return out.toString();
	}

	/** Whether a record's day is inside the request's bd..ed range (compared at the range's precision). */
	private static boolean inRange(StubServer.Request r, String day) {
		String bd = r.get("bd").isEmpty() ? "" : normal(r.get("bd"));
		String ed = r.get("ed").isEmpty() ? "" : normal(r.get("ed"));
		return (bd.isEmpty() || day.substring(0, Math.min(day.length(), bd.length())).compareTo(bd) >= 0)
				&& (ed.isEmpty() || day.substring(0, Math.min(day.length(), ed.length())).compareTo(ed) <= 0);
	}

	/** A card's records with their day ("d") set from "ago", newest first. */
	private static List<JSONObject> records(JSONObject card, String list, String pattern) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray items = card.optJSONArray(list);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = new JSONObject(items.optJSONObject(i).toString());
			out.add(item.put("d", day(item.optInt("ago"), pattern)));
		}
		out.sort((a, b) -> a.optInt("ago") - b.optInt("ago"));
		return out;
	}

	private static JSONObject withShare(JSONObject answer) throws JSONException {
		JSONObject share = vip().optJSONObject("share");
		for (Iterator<String> k = share.keys(); k.hasNext();) {
			String key = k.next();
			answer.put(key, share.get(key));
		}
		return answer;
	}

	private static Object myCard(StubServer.Request r) throws JSONException {
		JSONObject mall = mall(r);
		if (mall == null) {
			return answer(2103);
		}
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONObject card = cardOf(user, r.get("mid"));
		JSONObject d = new JSONObject();
		if (card != null) {
			d.put("cn", card.optString("cn")).put("bg", card.optString("bg")).put("bp", card.optString("bp"))
					.put("ct", card.optString("ct")).put("qrc", "VIP" + card.optString("cn"));
		}
		return answer(1).put("oc", mall.optInt("oc")).put("bc", mall.optInt("bc")).put("mcn", mall.optString("mcn")).put("d", d);
	}

	private static Object refresh(StubServer.Request r) throws Exception {
		return withCard(r, card -> answer(1).put("cn", card.optString("cn")).put("bgi", card.optString("bp"))
				.put("fc", card.optString("bg")));
	}

	/** Binds the mall's unbound card with the form's phone ("Mobile") and, when given, number ("CardNo"). */
	private static Object bindV3(StubServer.Request r) throws JSONException {
		JSONObject form = new JSONObject(r.get("mcSetting").isEmpty() ? "{}" : r.get("mcSetting"));
		return bind(r, form.optString("CardNo"), "", form.optString("Mobile"));
	}

	/** Binds (or changes to) a card by number "cn" or phone "t", checking the holder's name "n" when given. */
	private static Object bindV2(StubServer.Request r) throws JSONException {
		return bind(r, r.get("cn"), r.get("n"), r.get("t"));
	}

	private static Object bind(StubServer.Request r, String cn, String name, String phone) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		if (mall(r) == null || mall(r).optInt("bc") != 1) {
			return answer(14106);
		}
		JSONObject found = null;
		JSONArray mine = Data.ofMall(cards(), r.get("mid"));
		for (int i = 0; i < mine.length() && found == null; i++) {
			JSONObject card = mine.optJSONObject(i);
			boolean free = card.optString("u").isEmpty();
			if (free && (cn.isEmpty() ? card.optString("t").equals(phone) : card.optString("cn").equals(cn))) {
				found = card;
			}
		}
		if (found == null) {
			return answer(14109);
		}
		if (!phone.isEmpty() && !found.optString("t").equals(phone)) {
			return answer(14305);
		}
		if (!name.isEmpty() && !found.optString("n").equals(name)) {
			return answer(14304);
		}
		JSONObject held = cardOf(user, r.get("mid"));
		if (held != null) {
			held.put("u", "");
		}
		found.put("u", user.optString("u"));
		return withShare(answer(1));
	}

	/** The mall's cards under the user's phone that the user may change to; "isbind" 1 marks the one held. */
	private static Object cardsToChange(StubServer.Request r) throws Exception {
		return withCard(r, held -> {
			JSONArray out = new JSONArray();
			JSONArray mine = Data.ofMall(cards(), r.get("mid"));
			for (int i = 0; i < mine.length(); i++) {
				JSONObject card = mine.optJSONObject(i);
				if (card == held || card.optString("u").isEmpty() && card.optString("t").equals(held.optString("t"))) {
					out.put(shown(card).put("isbind", card == held ? 1 : 0));
				}
			}
			return page(r, out);
		});
	}

	/** A card as the card choosers show it. */
	private static JSONObject shown(JSONObject card) throws JSONException {
		return new JSONObject().put("cn", card.optString("cn")).put("n", card.optString("n")).put("t", card.optString("t"))
				.put("ct", card.optString("ct")).put("bgi", card.optString("bp"));
	}

	/** Opens a card of the mall for the user with the open-card form ("mcSetting": Mobile, Name, ...). */
	private static Object open(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		if (mall(r) == null || mall(r).optInt("oc") != 1) {
			return answer(14110);
		}
		if (cardOf(user, r.get("mid")) != null) {
			return answer(14101);
		}
		JSONObject form = new JSONObject(r.get("mcSetting").isEmpty() ? "{}" : r.get("mcSetting"));
		if (form.optString("Mobile").isEmpty()) {
			return answer(14302);
		}
		String cn = String.valueOf(88000000 + r.get("mid").hashCode() % 100 * 10000 + cards().length() + 1);
		cards().put(new JSONObject().put("cn", cn).put("mid", r.get("mid")).put("u", user.optString("u"))
				.put("t", form.optString("Mobile")).put("n", form.optString("Name")).put("idno", form.optString("IDCard"))
				.put("ct", "普卡").put("p", 0).put("typeP", new JSONObject()).put("bg", "1").put("bp", "").put("pwd", "")
				.put("rn", "").put("info", form).put("points", new JSONArray()).put("consume", new JSONArray()));
		return withShare(answer(1));
	}

	/** The mall's unbound cards under a phone ("b") or an ID number ("c"), with the values a registration binds them by ("ov"). */
	private static Object cardsByPhone(StubServer.Request r) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray mine = Data.ofMall(cards(), r.get("mid"));
		for (int i = 0; i < mine.length(); i++) {
			JSONObject card = mine.optJSONObject(i);
			boolean phone = r.get("b").isEmpty() || card.optString("t").equals(r.get("b"));
			boolean id = r.get("c").isEmpty() || card.optString("idno").equals(r.get("c"));
			if (card.optString("u").isEmpty() && phone && id && !(r.get("b").isEmpty() && r.get("c").isEmpty())) {
				JSONArray ov = new JSONArray().put(new JSONObject().put("n", "Mobile").put("v", card.optString("t")))
						.put(new JSONObject().put("n", "CardNo").put("v", card.optString("cn")));
				out.put(shown(card).put("ov", ov));
			}
		}
		return answer(1).put("d", out);
	}

	/** The user's cards of every mall, with the mall's name. */
	private static Object myCards(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONArray out = new JSONArray();
		JSONArray malls = Data.file("home").optJSONArray("malls");
		for (int i = 0; i < cards().length(); i++) {
			JSONObject card = cards().optJSONObject(i);
			if (card.optString("u").equals(user.optString("u"))) {
				JSONObject mall = Data.find(malls, "id", card.optString("mid"));
				out.put(new JSONObject().put("mid", card.optString("mid")).put("mn", mall == null ? "" : mall.optString("n"))
						.put("cn", card.optString("cn")).put("ct", card.optString("ct")).put("p", card.optInt("p")));
			}
		}
		return page(r, out);
	}

	private static boolean canUpgrade(StubServer.Request r, JSONObject card) {
		JSONObject mall = mall(r);
		return !card.optString("ct").equals(mall.optString("nextGrade")) && card.optInt("p") >= mall.optInt("upgradeP");
	}

	/** Raises the card to the mall's next grade when its points reach the mall's line, keeping the form's values. */
	private static Object upgrade(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			if (!canUpgrade(r, card)) {
				return answer(14111);
			}
			card.put("ct", mall(r).optString("nextGrade"));
			return updateInfo(r, card);
		});
	}

	private static Object points(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			JSONArray out = new JSONArray();
			for (JSONObject point : records(card, "points", "yyyy-MM-dd")) {
				if (inRange(r, point.optString("d")) && (r.get("bt").isEmpty() || point.optString("bt").equals(r.get("bt")))) {
					point.remove("goods");
					out.put(point);
				}
			}
			return page(r, out);
		});
	}

	private static Object consume(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			JSONArray out = new JSONArray();
			for (JSONObject record : records(card, "consume", "yyyy-MM-dd HH:mm")) {
				if (inRange(r, record.optString("d"))) {
					out.put(record);
				}
			}
			return page(r, out);
		});
	}

	/** The goods of one points record ("sno") of the card. */
	private static Object pointDetails(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			for (JSONObject point : records(card, "points", "yyyy-MM-dd HH:mm:ss")) {
				if (point.optString("no").equals(r.get("sno"))) {
					return answer(1).put("d", new JSONObject().put("p", point.optString("p")).put("m", point.optString("m"))
							.put("t", point.optString("d")).put("d", point.optJSONArray("goods")));
				}
			}
			return answer(17101);
		});
	}

	/** The card's points added up by year (the group-1 malls' total query). */
	private static Object yearPoints(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			JSONObject byYear = new JSONObject();
			for (JSONObject point : records(card, "points", "yyyy")) {
				byYear.put(point.optString("d"), byYear.optInt(point.optString("d")) + point.optInt("p"));
			}
			JSONArray out = new JSONArray();
			for (int y = Integer.parseInt(day(0, "yyyy")); y > Integer.parseInt(day(0, "yyyy")) - 3; y--) {
				if (byYear.has(String.valueOf(y))) {
					out.put(new JSONObject().put("y", y).put("p", byYear.optInt(String.valueOf(y))));
				}
			}
			return page(r, out);
		});
	}

	/** One day's ("endDate") points added up by store. */
	private static Object dayPoints(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			JSONObject byStore = new JSONObject();
			JSONArray out = new JSONArray();
			for (JSONObject point : records(card, "points", "yyyy-MM-dd")) {
				if (!point.optString("sc").isEmpty() && point.optString("d").equals(normal(r.get("endDate")))) {
					JSONObject store = byStore.optJSONObject(point.optString("sc"));
					if (store == null) {
						store = new JSONObject().put("c", point.optString("sc")).put("n", point.optString("n")).put("p", 0);
						byStore.put(point.optString("sc"), store);
						out.put(store);
					}
					store.put("p", store.optInt("p") + point.optInt("p"));
				}
			}
			return page(r, out);
		});
	}

	/** One day's ("date") points records of one store ("mc"). */
	private static Object storePoints(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			JSONArray out = new JSONArray();
			for (JSONObject point : records(card, "points", "yyyy-MM-dd")) {
				if (point.optString("sc").equals(r.get("mc")) && point.optString("d").equals(normal(r.get("date")))) {
					point.remove("goods");
					out.put(point);
				}
			}
			return page(r, out);
		});
	}

	/** The mall's gifts, of one category where gcid is not 0. */
	private static JSONArray gifts(StubServer.Request r, int gcid) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = Data.ofMall(vip().optJSONArray("gifts"), r.get("mid"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject gift = all.optJSONObject(i);
			if (gcid == 0 || gift.optInt("gcid") == gcid) {
				out.put(new JSONObject().put("id", gift.optInt("id")).put("n", gift.optString("n")).put("b", gift.optInt("b"))
						.put("p", gift.optString("p")).put("t", gift.optInt("t")));
			}
		}
		return out;
	}

	private static JSONObject gift(StubServer.Request r) {
		JSONObject gift = Data.find(vip().optJSONArray("gifts"), "id", r.get("gid"));
		return gift != null && gift.optString("mid").equals(r.get("mid")) ? gift : null;
	}

	private static Object giftDetails(StubServer.Request r) throws JSONException {
		JSONObject gift = gift(r);
		if (gift == null) {
			return answer(17101);
		}
		JSONObject user = UserApi.me(r);
		JSONObject card = user == null ? null : cardOf(user, r.get("mid"));
		boolean noId = gift.optInt("needId") == 1 && card != null && card.optString("idno").isEmpty();
		JSONObject d = withShare(new JSONObject().put("n", gift.optString("n")).put("b", gift.optString("b"))
				.put("c", gift.optString("c")).put("d", gift.optString("d")).put("p", gift.optString("p"))
				.put("et", gift.optInt("stock") > 0 ? 1 : -1).put("ec", gift.optInt("ec"))
				.put("IdCardIsEmpty", noId ? 1 : 0).put("isReserve", gift.optInt("isReserve")));
		return answer(1).put("d", d);
	}

	/** Exchanges the card's points ("bonus", with the card's password "pwd" where it has one) for a gift ticket ("gcid"). */
	private static Object exchange(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			JSONObject gift = gift(r);
			if (gift == null || gift.optInt("stock") <= 0) {
				return answer(17101).put("_e", "礼品已兑完");
			}
			if (!card.optString("pwd").isEmpty() && !card.optString("pwd").equals(r.get("pwd"))) {
				return answer(1122);
			}
			int price = gift.optInt("b");
			if (card.optInt("p") < price) {
				return answer(17101).put("_e", "积分不足");
			}
			card.put("p", card.optInt("p") - price);
			card.getJSONArray("points").put(new JSONObject().put("ago", 0).put("p", -price).put("n", "").put("sc", "")
					.put("g", "积分兑换").put("m", "0").put("t", "兑换" + gift.optString("n")).put("bt", 0).put("no", "")
					.put("goods", new JSONArray()));
			gift.put("stock", gift.optInt("stock") - 1).put("ec", gift.optInt("ec") + 1);
			JSONArray tickets = vip().getJSONArray("tickets");
			String cid = String.valueOf(tickets.length() + 1);
			String code = String.format(Locale.ROOT, "%012d", Math.abs(random.nextLong()) % 1000000000000L);
			tickets.put(new JSONObject().put("cid", cid).put("mid", r.get("mid")).put("u", card.optString("u"))
					.put("gid", gift.optInt("id")).put("n", gift.optString("n")).put("b", price).put("p", gift.optString("p"))
					.put("d", gift.optString("d")).put("ct", day(0, "yyyy-MM-dd HH:mm:ss")).put("st", day(0, "yyyy-MM-dd"))
					.put("et", day(-gift.optInt("days"), "yyyy-MM-dd")).put("ut", "").put("v", code));
			return answer(1).put("gcid", cid);
		});
	}

	private static boolean used(JSONObject ticket) {
		return !ticket.optString("ut").isEmpty() || ticket.optString("et").compareTo(day(0, "yyyy-MM-dd")) < 0;
	}

	/** The user's gift tickets of the mall: "status" 1 those to use, 2 the used and expired ones. */
	private static Object tickets(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONArray out = new JSONArray();
		JSONArray all = Data.ofMall(vip().optJSONArray("tickets"), r.get("mid"));
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject ticket = all.optJSONObject(i);
			if (ticket.optString("u").equals(user.optString("u")) && used(ticket) == r.get("status").equals("2")) {
				int status = !ticket.optString("ut").isEmpty() ? 2 : used(ticket) ? -1 : 1;
				out.put(new JSONObject().put("cid", ticket.optString("cid")).put("n", ticket.optString("n"))
						.put("tno", ticket.optString("v")).put("p", ticket.optString("p")).put("ct", ticket.optString("ct"))
						.put("et", "有效期至：" + ticket.optString("et")).put("couponStatus", status));
			}
		}
		return page(r, out);
	}

	private static Object ticket(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONObject ticket = Data.find(vip().optJSONArray("tickets"), "cid", r.get("cid"));
		if (ticket == null || !ticket.optString("u").equals(user.optString("u"))) {
			return answer(4101);
		}
		JSONObject share = vip().optJSONObject("share");
		JSONObject d = new JSONObject().put("str", share.optString("sr")).put("wr", share.optString("wr"))
				.put("wu", share.optString("wu")).put("au", share.optString("au")).put("p", ticket.optString("p"))
				.put("n", ticket.optString("n")).put("b", ticket.optString("b")).put("ct", ticket.optString("ct"))
				.put("d", ticket.optString("d")).put("ut", ticket.optString("ut")).put("st", ticket.optString("st"))
				.put("et", ticket.optString("et")).put("qrc", ticket.optString("v")).put("vn", "券号").put("v", ticket.optString("v"));
		return answer(1).put("d", d);
	}

	/** Stores the form's values ("mcSetting") on the card. */
	private static JSONObject updateInfo(StubServer.Request r, JSONObject card) throws JSONException {
		if (!r.get("mcSetting").isEmpty()) {
			JSONObject form = new JSONObject(r.get("mcSetting"));
			for (Iterator<String> k = form.keys(); k.hasNext();) {
				String key = k.next();
				card.getJSONObject("info").put(key, form.get(key));
			}
		}
		return answer(1);
	}

	/** The card's stored values, as the card setting's form reads them: [{n, v}]. */
	private static Object info(StubServer.Request r) throws Exception {
		return withCard(r, card -> {
			JSONArray out = new JSONArray();
			JSONObject info = card.getJSONObject("info");
			for (Iterator<String> k = info.keys(); k.hasNext();) {
				String key = k.next();
				out.put(new JSONObject().put("n", key).put("v", info.get(key)));
			}
			return answer(1).put("d", out);
		});
	}

	/** The member's coupons of the mall: "t" 0 cash tickets, 1 raffle tickets in state "s". */
	private static Object memberCoupons(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONArray out = new JSONArray();
		JSONArray all = Data.ofMall(vip().optJSONArray("memberCoupons"), r.get("mid"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject coupon = all.optJSONObject(i);
			if (coupon.optString("u").equals(user.optString("u")) && coupon.optString("t").equals(r.get("t"))
					&& (r.get("s").isEmpty() || coupon.optString("s").equals(r.get("s")))) {
				out.put(coupon);
			}
		}
		return page(r, out);
	}

	/** Mall 42's password help: the phone's member with that name and card ID number gets a new password by SMS. */
	private static Object findPwd(StubServer.Request r) throws JSONException {
		JSONObject user = Data.find(UserApi.users().optJSONArray("users"), "b", r.get("b"));
		JSONObject card = null;
		for (int i = 0; user != null && i < cards().length(); i++) {
			JSONObject c = cards().optJSONObject(i);
			if (c.optString("u").equals(user.optString("u")) && c.optString("idno").equals(r.get("idno"))) {
				card = c;
			}
		}
		if (card == null || !card.optString("n").equals(r.get("n"))) {
			return answer(0).put("_e", "姓名或证件号与会员信息不符");
		}
		user.put("pwd", String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
		UserApi.users().getJSONObject("codes").put(r.get("b"), user.optString("pwd"));
		return answer(1).put("msg", "新密码已发送至您的手机");
	}
}
