/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's coupon and activity
 * screens. Promotions (kind "p" coupons, kind "a" activities) and the coupons users took come from
 * data/coupons.json; taking a coupon stores it for the user (request parameter "m") and counts it
 * against the coupon type's stock.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class CouponApi {

	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	private CouponApi() {
	}

	static void register(StubServer s) {
		s.on("Promotion/IsMallHaveHotActivity", r -> titles(r, "a", "热门活动", "全部活动", "商场活动"));
		s.on("Promotion/IsMallHaveHotPromotion", r -> titles(r, "p", "热门优惠", "全部优惠", "商场优惠"));
		s.on("Promotion/GetActivityList", r -> list(r, "a"));
		s.on("Promotion/MallActivityList", r -> list(r, "a"));
		s.on("Promotion/MallPromotionList", r -> list(r, "p"));
		s.on("Promotion/GetPromotionList_V2", r -> list(r, "p"));
		s.on("Promotion/Details_V3", CouponApi::detailsV3);
		s.on("Promotion/GetPromotionCoupon", r -> take(r, r.getInt("ctid", 0), "cid"));
		s.on("Promotion/PromotionCouponList", CouponApi::myCoupons);
		s.on("Promotion/CouponDetails", r -> myCoupon(r, "cid"));
		s.on("Promotion/Details_V2", CouponApi::detailsV2);
		s.on("Promotion/JoinPromotion_V2", r -> take(r, -1, "tid"));
		s.on("promotion/GetMyPromotions_V2", CouponApi::myCoupons);
		s.on("Promotion/TicketDetails_V2", r -> myCoupon(r, "tid"));
		s.on("v2/user/Wfj_MobileAuth", CouponApi::wfjAuth);
	}

	private static synchronized JSONObject data() {
		return Data.file("coupons");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	private static boolean past(String date) {
		try {
			return new SimpleDateFormat(DATE, Locale.ROOT).parse(date).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	private static JSONObject promotion(StubServer.Request r) {
		return Data.find(data().optJSONArray("promotions"), "id", r.get("pid"));
	}

	private static JSONObject couponType(JSONObject promotion, int ctid) {
		JSONArray types = promotion.optJSONArray("coupons");
		return ctid < 0 ? types.optJSONObject(0) : Data.find(types, "ctid", String.valueOf(ctid));
	}

	/** The mall's promotions of one kind, those still running first; hot=1 keeps the hot ones. */
	private static JSONArray ofKind(StubServer.Request r, String kind, boolean hotOnly) {
		JSONArray all = Data.ofMall(data().optJSONArray("promotions"), r.get("mid"));
		JSONArray running = new JSONArray(), ended = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.optJSONObject(i);
			if (p.optString("kind").equals(kind) && (!hotOnly || p.optInt("hot") == 1)) {
				(past(p.optString("et")) ? ended : running).put(p);
			}
		}
		for (int i = 0; i < ended.length(); i++) {
			running.put(ended.opt(i));
		}
		return running;
	}

	/** Two tab titles when the mall has hot promotions of the kind, else one. */
	private static String titles(StubServer.Request r, String kind, String hot, String all, String one)
			throws JSONException {
		JSONArray tl = new JSONArray();
		if (ofKind(r, kind, true).length() > 0) {
			tl.put(hot).put(all);
		} else {
			tl.put(one);
		}
		return answer(1).put("tl", tl).toString();
	}

	private static String list(StubServer.Request r, String kind) throws JSONException {
		JSONArray page = Data.page(ofKind(r, kind, "1".equals(r.get("hot"))), r.getInt("pi", 1), r.getInt("ps", 10));
		JSONArray d = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject p = page.optJSONObject(i);
			JSONObject first = p.optJSONArray("coupons").optJSONObject(0);
			d.put(new JSONObject().put("id", p.optInt("id")).put("n", p.optString("n")).put("sn", p.optString("sn"))
					.put("a", p.optString("addr")).put("st", p.optString("st")).put("et", p.optString("et"))
					.put("p", p.optString("p")).put("pre", past(p.optString("et")) ? 1 : 0)
					.put("tt", first == null ? -1 : first.optInt("tt")).put("sc", p.optString("sc"))
					.put("f", p.optString("f")).put("s", p.optString("s")).put("dis", ShopApi.metres(r, p.optString("mid", r.get("mid")))));
		}
		return answer(1).put("d", d).toString();
	}

	private static JSONObject share(JSONObject p) throws JSONException {
		String url = data().optString("shareUrl") + p.optInt("id");
		return new JSONObject().put("sr", p.optString("n") + " " + url).put("wr", p.optString("n"))
				.put("wu", url).put("au", url);
	}

	/** The user's coupon of a type that is still unused, or null. */
	private static JSONObject unusedOf(String user, int pid, int ctid) {
		JSONArray mine = data().optJSONArray("mine");
		for (int i = 0; i < mine.length(); i++) {
			JSONObject c = mine.optJSONObject(i);
			if (c.optString("m").equals(user) && c.optInt("pid") == pid && c.optInt("ctid") == ctid
					&& c.optInt("used") == 0) {
				return c;
			}
		}
		return null;
	}

	/** 0 when the user may take a coupon of this type now, else the result code that refuses it. */
	private static int refusal(JSONObject p, JSONObject type, String user) {
		if (type == null) {
			return 4105;
		} else if (past(type.optString("et")) || past(p.optString("et"))) {
			return 4103;
		} else if (!past(p.optString("st"))) {
			return 4102;
		} else if (unusedOf(user, p.optInt("id"), type.optInt("ctid")) != null) {
			return 4107;
		} else if (type.optInt("taken") >= type.optInt("stock")) {
			return 4104;
		}
		return 0;
	}

	private static String detailsV3(StubServer.Request r) throws JSONException {
		JSONObject p = promotion(r);
		if (p == null) {
			return answer(4101).toString();
		}
		JSONArray cl = new JSONArray();
		JSONArray types = p.optJSONArray("coupons");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.optJSONObject(i);
			int refused = refusal(p, t, r.get("m"));
			String btn = refused == 0 ? "立即领取" : refused == 4107 ? "已领取" : refused == 4104 ? "已领完" : "不可领取";
			cl.put(new JSONObject().put("ctid", t.optInt("ctid")).put("tt", t.optInt("tt")).put("gc", t.optInt("taken"))
					.put("bts", refused == 0 ? 1 : 0).put("n", t.optString("n")).put("et", t.optString("et"))
					.put("btn", btn));
		}
		JSONObject pd = new JSONObject().put("n", p.optString("n")).put("st", p.optString("st"))
				.put("et", p.optString("et")).put("addr", p.optString("addr"))
				.put("pre", past(p.optString("et")) ? 1 : 0).put("c", p.optString("c"))
				.put("chtml", p.optString("chtml")).put("p", p.optString("p"));
		JSONObject d = new JSONObject().put("pd", pd).put("clogo", p.optString("logo")).put("csn", p.optString("sn"))
				.put("cl", cl).put("sl", p.optJSONArray("sl")).put("rd", share(p));
		return answer(1).put("d", d).toString();
	}

	/** Takes a coupon of type ctid (the promotion's first type when ctid < 0); answers its id under idName. */
	private static String take(StubServer.Request r, int ctid, String idName) throws JSONException {
		synchronized (CouponApi.class) {
			String user = r.get("m");
			JSONObject p = promotion(r);
			if (user.isEmpty()) {
				return answer(1205).toString();
			} else if (p == null) {
				return answer(4101).toString();
			}
			JSONObject type = couponType(p, ctid);
			int refused = refusal(p, type, user);
			if (refused != 0) {
				return answer(refused).toString();
			}
			JSONArray mine = data().optJSONArray("mine");
			int id = 9001;
			for (int i = 0; i < mine.length(); i++) {
				id = Math.max(id, mine.optJSONObject(i).optInt("id") + 1);
			}
			type.put("taken", type.optInt("taken") + 1);
			mine.put(new JSONObject().put("id", id).put("m", user).put("pid", p.optInt("id"))
					.put("ctid", type.optInt("ctid")).put("used", 0));
			return answer(1).put(idName, id).toString();
		}
	}

	/** Status of a taken coupon: 1 usable, 0 expired, -1 used. */
	private static int status(JSONObject coupon, JSONObject type) {
		return coupon.optInt("used") == 1 ? -1 : past(type.optString("et")) ? 0 : 1;
	}

	/** A coupon the user took, with its promotion and type, or null when it is not the user's. */
	private static JSONObject[] mine(StubServer.Request r, String idName) {
		JSONObject c = Data.find(data().optJSONArray("mine"), "id", r.get(idName));
		if (c == null || !c.optString("m").equals(r.get("m"))) {
			return null;
		}
		JSONObject p = Data.find(data().optJSONArray("promotions"), "id", c.optString("pid"));
		return new JSONObject[] {c, p, couponType(p, c.optInt("ctid"))};
	}

	private static String code(JSONObject coupon) {
		return String.format(Locale.ROOT, "%012d", coupon.optLong("id") * 7919L);
	}

	/** t=1 usable coupons, t=2 used or expired; ct=1 activity coupons, ct=2 promotion coupons. */
	private static String myCoupons(StubServer.Request r) throws JSONException {
		JSONArray mine = data().optJSONArray("mine");
		JSONArray found = new JSONArray();
		String kind = r.getInt("ct", 0) == 1 ? "a" : r.getInt("ct", 0) == 2 ? "p" : null;
		for (int i = 0; i < mine.length(); i++) {
			JSONObject c = mine.optJSONObject(i);
			JSONObject p = Data.find(data().optJSONArray("promotions"), "id", c.optString("pid"));
			JSONObject type = couponType(p, c.optInt("ctid"));
			int st = status(c, type);
			if (c.optString("m").equals(r.get("m")) && p.optString("mid").equals(r.get("mid"))
					&& (kind == null || kind.equals(p.optString("kind"))) && (st == 1) == (r.getInt("t", 1) == 1)) {
				found.put(new JSONObject().put("id", c.optInt("id")).put("cid", c.optInt("id")).put("tt", type.optInt("tt"))
						.put("cst", st).put("st", st).put("sn", p.optString("sn")).put("mn", p.optString("mn"))
						.put("cn", type.optString("n")).put("n", type.optString("n")).put("et", type.optString("et"))
						.put("logo", p.optString("logo")).put("p", p.optString("p")));
			}
		}
		return answer(1).put("d", Data.page(found, r.getInt("pi", 1), r.getInt("ps", 10))).toString();
	}

	private static String myCoupon(StubServer.Request r, String idName) throws JSONException {
		JSONObject[] found = mine(r, idName);
		if (found == null) {
			return answer(4101).toString();
		}
		JSONObject c = found[0], p = found[1], type = found[2];
		String code = code(c);
		JSONObject d = new JSONObject().put("spd", 1).put("tt", type.optInt("tt")).put("csn", p.optString("sn"))
				.put("sn", p.optString("sn")).put("mn", p.optString("mn")).put("n", type.optString("n"))
				.put("c", p.optString("c")).put("pid", p.optInt("id")).put("d", p.optString("d")).put("vn", "验证码")
				.put("v", code).put("qrc", code).put("sv", 1).put("et", type.optString("et"))
				.put("st", status(c, type)).put("p", p.optString("p"));
		if (p.has("surl")) {
			d.put("surl", p.optString("surl"));
		}
		JSONObject answer = answer(1).put("d", d);
		JSONObject share = share(p);
		for (String k : new String[] {"sr", "wr", "wu", "au"}) {
			answer.put(k, share.optString(k));
		}
		return answer.toString();
	}

	/** The old details: j joined, rj may join again, tid the user's last coupon of it, d the promotion. */
	private static String detailsV2(StubServer.Request r) throws JSONException {
		JSONObject p = promotion(r);
		if (p == null) {
			return answer(4101).toString();
		}
		JSONObject type = couponType(p, -1);
		int stock = -1, taken = 0, tid = 0;
		if (type != null) {
			stock = type.optInt("stock");
			taken = type.optInt("taken");
		}
		JSONArray mine = data().optJSONArray("mine");
		for (int i = 0; i < mine.length(); i++) {
			JSONObject c = mine.optJSONObject(i);
			if (c.optString("m").equals(r.get("m")) && c.optInt("pid") == p.optInt("id")) {
				tid = c.optInt("id");
			}
		}
		boolean unused = type != null && unusedOf(r.get("m"), p.optInt("id"), type.optInt("ctid")) != null;
		JSONArray sl = p.optJSONArray("sl");
		JSONObject d = share(p).put("ie", past(p.optString("et")) ? 1 : 0).put("at", 1).put("ra", 1)
				.put("cl", stock).put("jc", taken).put("he", type == null ? 0 : 1).put("sn", p.optString("sn"))
				.put("mn", p.optString("mn")).put("n", p.optString("n")).put("st", p.optString("st"))
				.put("et", p.optString("et")).put("c", p.optString("c")).put("d", p.optString("d"))
				.put("chtml", p.optString("chtml")).put("p", p.optString("p")).put("a", p.optString("addr"));
		return answer(1).put("j", tid == 0 ? 0 : 1).put("rj", unused ? 0 : 1).put("v", r.get("m").isEmpty() ? 0 : 1)
				.put("tid", tid).put("sid", sl.length() > 0 ? sl.optJSONObject(0).optInt("sid") : 0).put("d", d)
				.toString();
	}

	/** Signs the user in to the shopping site: its address carries the user. */
	private static String wfjAuth(StubServer.Request r) throws JSONException {
		if (r.get("m").isEmpty() || r.get("p").isEmpty()) {
			return answer(1114).toString();
		}
		return answer(1).put("url", data().optString("wfjUrl") + "?uid=" + r.get("m")).toString();
	}
}
