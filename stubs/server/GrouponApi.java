/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's groupon and flash-sale
 * screens. Groupons, sales, pay ways and refund reasons come from data/groupons.json; a submitted
 * order is stored unpaid for the user (request parameter "m") and holds its stock until it is
 * cancelled. Paying records the trade the app hands to the payment provider; when the app then
 * reports the payment done (DealPayingOrder), the order turns paid and gets its vouchers only if
 * the provider's stand-in says it was paid, and stays unpaid otherwise. Cancelling and refunding
 * change the stored state.
 */
package server;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.uppay.PayActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class GrouponApi {

	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	private GrouponApi() {
	}

	static void register(StubServer s) {
		s.on("groupon/List", GrouponApi::list);
		s.on("groupon/Details", GrouponApi::details);
		s.on("Groupon/SubmitOrder", GrouponApi::submit);
		s.on("groupon/ConfirmPay", GrouponApi::confirmPay);
		s.on("groupon/Cancel", GrouponApi::cancel);
		s.on("groupon/pay", r -> pay(r, order(r)));
		s.on("Groupon/DealPayingOrder", r -> dealPaying(r, order(r)));
		s.on("groupon/OrderDetails_V2", GrouponApi::orderDetails);
		s.on("Groupon/OrderList", GrouponApi::orderList);
		s.on("Groupon/CouponList", GrouponApi::couponList);
		s.on("groupon/GetMyCoupon", GrouponApi::myCoupon);
		s.on("Groupon/GroupCouponList", GrouponApi::couponSet);
		s.on("Groupon/GotoRefundFromOrder", r -> refundForm(orderUnits(order(r))));
		s.on("Groupon/RefundFromOrder", r -> refund(r, orderUnits(order(r)), r.getInt("c", 0)));
		s.on("Groupon/GotoRefund", r -> refundForm(couponUnit(r)));
		s.on("Groupon/Refund", r -> refund(r, couponUnit(r), 1));
		s.on("Groupon/RefundDetails", GrouponApi::refundDetails);
		s.on("pay/GetPayType_v2", r -> answer(1).put("d", payWays(r)));
		s.on("Product/List", GrouponApi::saleList);
		s.on("Product/Details", GrouponApi::saleDetails);
		s.on("Product/BuyAndLock", GrouponApi::buyAndLock);
		s.on("Product/ConfirmPay", GrouponApi::saleConfirmPay);
		s.on("Product/CancelOrder", GrouponApi::saleCancel);
		s.on("Product/Pay", r -> pay(r, saleOrder(r)));
		s.on("Product/DealPayingOrder", r -> dealPaying(r, saleOrder(r)));
		s.on("Product/OrderList", GrouponApi::saleOrderList);
		s.on("Product/OrderDetails", GrouponApi::saleOrderDetails);
		s.on("Product/CouponList", GrouponApi::saleCouponList);
		s.on("Product/CouponDetails", GrouponApi::saleCoupon);
		s.on("Product/GotoRefund", r -> refundForm(saleUnit(r)));
		s.on("Product/Refund", r -> refund(r, saleUnit(r), 1));
	}

	static JSONObject data() {
		return Data.file("groupons");
	}

	/**
	 * The pay ways of business "pt" at shop "sid": for films (1) the cinema's own, for groupons (3),
	 * sales (4) and parking (5) the mall's of that business; none for another business or cinema.
	 */
	private static JSONArray payWays(StubServer.Request r) {
		JSONArray ways = data().optJSONObject("payWays").optJSONArray(r.get("pt"));
		return r.get("pt").equals("1") ? MovieApi.payWays(r.get("sid"), new JSONArray()) : ways != null ? ways : new JSONArray();
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	private static JSONObject message(String msg) throws JSONException {
		return answer(100000).put("msg", msg);
	}

	private static String now() {
		return new SimpleDateFormat(DATE, Locale.ROOT).format(new Date());
	}

	private static long time(String date) {
		try {
			return new SimpleDateFormat(DATE, Locale.ROOT).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static boolean past(String date) {
		return time(date) < System.currentTimeMillis();
	}

	/** Whether a groupon or sale is between its start and end. */
	static boolean onSale(JSONObject item) {
		return past(item.optString("st")) && !past(item.optString("et"));
	}

	private static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
	}

	private static int nextId() throws JSONException {
		int id = data().optInt("nextId");
		data().put("nextId", id + 1);
		return id;
	}

	private static JSONObject shop(int sid) {
		return Data.find(Data.file("shops").optJSONArray("shops"), "id", String.valueOf(sid));
	}

	private static JSONObject groupon(String gid) {
		return Data.find(data().optJSONArray("groupons"), "id", gid);
	}

	private static JSONObject sale(String pid) {
		return Data.find(data().optJSONArray("sales"), "id", pid);
	}

	private static JSONObject share(JSONObject answer, String kind, JSONObject item) throws JSONException {
		String url = data().optString("shareUrl") + kind + "/" + item.optInt("id");
		return answer.put("sr", item.optString("n") + " " + url).put("wr", item.optString("n")).put("wu", url)
				.put("au", url);
	}

	/** The user's item of a stored list whose id field is the request's parameter, or null. */
	private static JSONObject mine(StubServer.Request r, String list, String id) {
		JSONObject o = Data.find(data().optJSONArray(list), id, r.get(id));
		return o != null && !r.get("m").isEmpty() && o.optString("m").equals(r.get("m")) ? o : null;
	}

	private static JSONObject order(StubServer.Request r) {
		return mine(r, "orders", "oid");
	}

	private static JSONObject saleOrder(StubServer.Request r) {
		return timedOut(mine(r, "saleOrders", "oid"));
	}

	/** An unpaid sale order past its time to pay ends as -2 and gives its items back. */
	private static JSONObject timedOut(JSONObject o) {
		if (o != null && o.optInt("s") == 1 && time(o.optString("ct")) + o.optInt("wt") * 60000L < System.currentTimeMillis()) {
			release(o, -2);
		}
		return o;
	}

	// ---------------------------------------------------------------- groupons

	private static String list(StubServer.Request r) throws JSONException {
		JSONArray page = Data.page(Data.ofMall(data().optJSONArray("groupons"), r.get("mid")), r.getInt("pi", 1),
				r.getInt("ps", 10));
		JSONArray d = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject g = page.optJSONObject(i);
			d.put(new JSONObject().put("id", g.optInt("id")).put("n", g.optString("n")).put("p", g.optString("p"))
					.put("gp", g.optString("gp")).put("op", g.optString("op")).put("r", g.optInt("r"))
					.put("ms", g.optInt("ms")).put("bc", g.optInt("bc")).put("desc", g.optString("desc"))
					.put("ct", now()).put("st", g.optString("st")).put("et", g.optString("et")).put("rc", g.optInt("rc")));
		}
		return answer(1).put("d", d).toString();
	}

	private static String details(StubServer.Request r) throws JSONException {
		JSONObject g = groupon(r.get("gid"));
		if (g == null) {
			return message("团购不存在").toString();
		}
		JSONArray sl = new JSONArray();
		JSONArray sids = g.has("sids") ? g.optJSONArray("sids") : new JSONArray().put(g.optInt("sid"));
		for (int i = 0; i < sids.length(); i++) {
			JSONObject shop = shop(sids.optInt(i));
			if (shop != null) {
				String mall = Data.file("shops").optJSONObject("mallNames").optString(shop.optString("mid"));
				sl.put(new JSONObject().put("id", shop.optInt("id")).put("sn", shop.optString("n")).put("mn", mall)
						.put("f", shop.optString("f")).put("tel", shop.optString("tel")).put("p", shop.optString("logo"))
						.put("sc", shop.optString("cn")).put("s", shop.optString("s")));
			}
		}
		JSONObject d = new JSONObject().put("id", g.optInt("id")).put("sid", g.optInt("sid")).put("n", g.optString("n"))
				.put("p", g.optString("p")).put("gp", g.optString("gp")).put("op", g.optString("op"))
				.put("ms", g.optInt("ms")).put("bc", g.optInt("bc")).put("rc", g.optInt("rc")).put("rf", g.optInt("rf"))
				.put("ct", now()).put("startt", g.optString("st")).put("endt", g.optString("et"))
				.put("et", past(g.optString("et")) ? 1 : 0).put("estartt", g.optString("st"))
				.put("eendt", g.optString("vt")).put("c", g.optString("c")).put("d", g.optString("d"))
				.put("chtml", g.optString("chtml")).put("sl", sl);
		return share(answer(1).put("r", g.optInt("r")), "groupon", g).put("d", d).toString();
	}

	/** Stores an unpaid order of c vouchers for the user and holds them from the groupon's stock. */
	private static String submit(StubServer.Request r) throws JSONException {
		JSONObject g = groupon(r.get("gid"));
		int c = r.getInt("c", 0);
		if (r.get("m").isEmpty()) {
			return answer(1205).toString();
		} else if (g == null) {
			return message("团购不存在").toString();
		} else if (!onSale(g)) {
			return message("不在团购时间内").toString();
		} else if (c < 1 || c > g.optInt("rc")) {
			return message("库存不足").toString();
		}
		int oid = nextId();
		double up = Double.parseDouble(g.optString("gp"));
		g.put("rc", g.optInt("rc") - c);
		data().optJSONArray("orders").put(new JSONObject().put("oid", oid).put("no", String.valueOf(20150000 + oid))
				.put("m", r.get("m")).put("gid", g.optInt("id")).put("sid", g.optInt("sid")).put("c", c)
				.put("un", r.get("un")).put("mb", r.get("mb")).put("up", money(up)).put("tp", money(up * c))
				.put("ct", now()).put("s", 1));
		return answer(1).put("oid", oid).toString();
	}

	private static String confirmPay(StubServer.Request r) throws JSONException {
		JSONObject o = order(r);
		if (o == null || o.optInt("s") != 1) {
			return answer(6102).toString();
		}
		JSONObject g = groupon(o.optString("gid"));
		return answer(1).put("d", new JSONObject().put("oid", o.optInt("oid")).put("gid", g.optInt("id"))
				.put("gn", g.optString("n")).put("gc", o.optString("up")).put("bc", o.optInt("c"))
				.put("rc", g.optInt("rc") + o.optInt("c"))).toString();
	}

	private static String cancel(StubServer.Request r) throws JSONException {
		JSONObject o = order(r);
		if (o == null || o.optInt("s") != 1) {
			return answer(6104).toString();
		}
		o.put("s", -1);
		JSONObject g = groupon(o.optString("gid"));
		g.put("rc", g.optInt("rc") + o.optInt("c"));
		return answer(1).toString();
	}

	/** Hands an unpaid order to the payment provider: records the trade and answers what the provider reads. */
	private static String pay(StubServer.Request r, JSONObject o) throws JSONException {
		if (o == null || o.optInt("s") != 1) {
			return answer(6104).toString();
		}
		String no = o.optString("no"), sn = "out_trade_no=\"" + no + "\"&total_fee=\"" + o.optString("tp") + "\"";
		o.put("trade", r.getInt("pt", 0)).put("sn", sn);
		if (!r.get("n").isEmpty()) {
			o.put("un", r.get("n"));
		}
		if (!r.get("t").isEmpty()) {
			o.put("mb", r.get("t"));
		}
		JSONObject d = new JSONObject().put("oid", o.optInt("oid")).put("no", no).put("ct", o.optString("ct"))
				.put("sn", sn).put("tn", no).put("code", "00");
		return answer(1).put("oid", o.optInt("oid")).put("d", d).toString();
	}

	/**
	 * The app reports a payment done: the provider is asked whether the order's trade was paid (Alipay
	 * by its order info, UnionPay by its number); a paid order gets its vouchers. gs 1 when paid.
	 */
	private static String dealPaying(StubServer.Request r, JSONObject o) throws JSONException {
		if (o == null) {
			return answer(6102).toString();
		}
		if (o.optInt("s") == 1 && o.has("trade")
				&& (AliPay.isPaid(o.optString("sn")) || PayActivity.isPaid(o.optString("no")))) {
			o.put("s", 2).put("pt", now());
			if (o.has("pid")) {
				o.put("coupon", new JSONObject().put("cid", nextId()).put("s", 1).put("pt", 0));
			} else {
				issue(o);
			}
		}
		return answer(1).put("gs", o.optInt("s") == 2 ? 1 : 0).toString();
	}

	/** Vouchers of a paid groupon order: one a unit, or for a set groupon a set of its items a unit. */
	private static void issue(JSONObject o) throws JSONException {
		JSONObject g = groupon(o.optString("gid"));
		g.put("bc", g.optInt("bc") + o.optInt("c"));
		JSONArray items = g.optJSONArray("items");
		for (int u = 0; u < o.optInt("c"); u++) {
			int set = 0;
			if (items != null) {
				set = nextId();
				data().optJSONArray("sets").put(new JSONObject().put("cid", set).put("oid", o.optInt("oid"))
						.put("m", o.optString("m")).put("gid", g.optInt("id")));
			}
			for (int i = 0; i < (items == null ? 1 : items.length()); i++) {
				int cid = nextId();
				data().optJSONArray("coupons").put(new JSONObject().put("cid", cid).put("oid", o.optInt("oid"))
						.put("m", o.optString("m")).put("gid", g.optInt("id")).put("set", set)
						.put("n", items == null ? g.optString("n") : items.optString(i))
						.put("v", String.format(Locale.ROOT, "%012d", cid * 7919L)).put("s", 1).put("pt", 0));
			}
		}
	}

	/** Use state of a voucher: 1 unused, 2 used, -1 expired. */
	private static int useState(JSONObject coupon, JSONObject g) {
		return coupon.optInt("s") == 1 && past(g.optString("vt")) ? -1 : coupon.optInt("s");
	}

	private static String useName(int s) {
		return s == 2 ? "已使用" : s == -1 ? "已过期" : "未使用";
	}

	private static String refundName(int pt) {
		return pt == 1 ? "退款中" : pt == 2 ? "已退款" : pt == 3 ? "退款失败" : "";
	}

	private static JSONObject voucher(JSONObject c, JSONObject g) throws JSONException {
		int s = useState(c, g), pt = c.optInt("pt");
		return new JSONObject().put("cid", c.optInt("cid")).put("gid", g.optInt("id")).put("n", c.optString("n"))
				.put("v", c.optString("v")).put("s", s).put("sn", useName(s)).put("pt", pt).put("pn", refundName(pt))
				.put("et", g.optString("vt")).put("ept", g.optString("vt")).put("ut", c.optString("ut"))
				.put("rat", c.optString("rat")).put("rst", c.optString("rst")).put("p", g.optString("p"));
	}

	private static List<JSONObject> couponsWhere(String field, int value) {
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = data().optJSONArray("coupons");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optInt(field) == value) {
				found.add(all.optJSONObject(i));
			}
		}
		return found;
	}

	/** State of a paid order for the lists: 2 while a voucher is still to use, -3 when those expired, else 3. */
	private static int orderState(JSONObject o) {
		if (o.optInt("s") != 2) {
			return o.optInt("s");
		}
		JSONObject g = groupon(o.optString("gid"));
		int t = 3;
		for (JSONObject c : couponsWhere("oid", o.optInt("oid"))) {
			if (c.optInt("pt") == 0 && useState(c, g) == 1) {
				return 2;
			} else if (c.optInt("pt") == 0 && useState(c, g) == -1) {
				t = -3;
			}
		}
		return t;
	}

	/** t=1 unpaid, t=2 paid with vouchers to use, t=3 used, refunded or expired. */
	private static String orderList(StubServer.Request r) throws JSONException {
		JSONArray orders = data().optJSONArray("orders"), found = new JSONArray();
		int want = r.getInt("t", 1);
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.optJSONObject(i);
			int t = orderState(o);
			if (o.optString("m").equals(r.get("m")) && (t == want || want == 3 && t == -3)) {
				JSONObject g = groupon(o.optString("gid"));
				found.put(new JSONObject().put("oid", o.optInt("oid")).put("gid", g.optInt("id")).put("sid", o.optInt("sid"))
						.put("n", g.optString("n")).put("c", o.optInt("c")).put("tp", o.optString("tp"))
						.put("ept", g.optString("vt")).put("t", t).put("pay", 0).put("p", g.optString("p"))
						.put("up", o.optString("up")).put("mb", o.optString("mb")));
			}
		}
		return answer(1).put("d", Data.page(found, r.getInt("pi", 1), r.getInt("ps", 10))).toString();
	}

	private static String orderDetails(StubServer.Request r) throws JSONException {
		JSONObject o = order(r);
		if (o == null || o.optInt("s") == -1) {
			return answer(6102).toString();
		}
		JSONObject g = groupon(o.optString("gid"));
		JSONArray cl = new JSONArray();
		for (JSONObject c : couponsWhere("oid", o.optInt("oid"))) {
			cl.put(voucher(c, g).put("cn", "券" + (cl.length() + 1)));
		}
		int t = orderState(o);
		boolean refundable = g.optInt("rf") == 1 && !orderUnits(o).isEmpty();
		JSONObject d = new JSONObject().put("oid", o.optInt("oid")).put("gid", g.optInt("id")).put("no", o.optString("no"))
				.put("gn", g.optString("n")).put("pic", g.optString("p")).put("p", o.optString("tp"))
				.put("tp", o.optString("tp")).put("up", o.optString("up")).put("op", g.optString("op"))
				.put("c", o.optInt("c")).put("un", o.optString("un")).put("mb", o.optString("mb"))
				.put("ct", o.optString("ct")).put("s", t == 3 ? 2 : t).put("rf", refundable ? 1 : 0).put("spp", 0)
				.put("cl", cl);
		return answer(1).put("d", d).toString();
	}

	/** A voucher list row: a set groupon's set (gt 1) or a single voucher (gt 2). */
	private static JSONObject couponRow(JSONObject c, int cid, int gt) throws JSONException {
		JSONObject g = groupon(c.optString("gid"));
		JSONObject shop = shop(g.optInt("sid"));
		return voucher(c, g).put("cid", cid).put("gt", gt).put("t", g.optString("n")).put("gp", g.optString("gp"))
				.put("cn", shop == null ? g.optString("n") : shop.optString("n"));
	}

	/** t=1 unused, t=2 expired, t=3 used or refunded; "c" is the total count. */
	private static String couponList(StubServer.Request r) throws JSONException {
		JSONArray all = data().optJSONArray("coupons"), found = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.optJSONObject(i);
			int set = c.optInt("set");
			if (!c.optString("m").equals(r.get("m")) || set != 0 && couponsWhere("set", set).get(0) != c) {
				continue;
			}
			int s = useState(c, groupon(c.optString("gid")));
			int t = c.optInt("pt") > 0 || s == 2 ? 3 : s == -1 ? 2 : 1;
			if (t == r.getInt("t", 1)) {
				found.put(couponRow(c, set != 0 ? set : c.optInt("cid"), set != 0 ? 1 : 2));
			}
		}
		return answer(1).put("c", found.length()).put("d", Data.page(found, r.getInt("pi", 1), r.getInt("ps", 10)))
				.toString();
	}

	private static String myCoupon(StubServer.Request r) throws JSONException {
		JSONObject c = mine(r, "coupons", "cid");
		if (c == null) {
			return answer(6102).toString();
		}
		JSONObject g = groupon(c.optString("gid"));
		JSONObject d = couponRow(c, c.optInt("cid"), 2).put("oid", c.optInt("oid")).put("cn", c.optString("n"))
				.put("cd", g.optString("d")).put("p", g.optString("gp")).put("e", g.optString("vt"))
				.put("qrc", c.optString("v"));
		return share(answer(1), "groupon", g).put("d", d).toString();
	}

	/** A voucher set: its vouchers, or with paging ("pi") the plain list rows of them. */
	private static String couponSet(StubServer.Request r) throws JSONException {
		JSONObject set = mine(r, "sets", "cid");
		if (set == null) {
			return answer(6102).toString();
		}
		JSONObject g = groupon(set.optString("gid"));
		JSONArray l = new JSONArray();
		for (JSONObject c : couponsWhere("set", set.optInt("cid"))) {
			l.put(voucher(c, g).put("cn", c.optString("n")));
		}
		if (!r.get("pi").isEmpty()) {
			return answer(1).put("d", Data.page(l, r.getInt("pi", 1), r.getInt("ps", 10))).toString();
		}
		return answer(1).put("d", new JSONObject().put("t", g.optString("n")).put("gid", g.optInt("id"))
				.put("c", g.optString("c")).put("d", "有效期至:" + g.optString("vt")).put("l", l)).toString();
	}

	// ---------------------------------------------------------------- refunds

	/**
	 * What a refund takes back: units of vouchers that are unused and not refunded, each the list of
	 * vouchers refunded together (a set, a single voucher, or a sale order's voucher). Empty when none.
	 */
	private static List<List<JSONObject>> orderUnits(JSONObject o) {
		List<List<JSONObject>> units = new ArrayList<>();
		if (o == null || o.optInt("s") != 2) {
			return units;
		}
		JSONObject g = groupon(o.optString("gid"));
		for (JSONObject c : couponsWhere("oid", o.optInt("oid"))) {
			int set = c.optInt("set");
			if (refundable(c, g) && (set == 0 || couponsWhere("set", set).get(0) == c)) {
				units.add(set == 0 ? List.of(c) : couponsWhere("set", set));
			}
		}
		return units;
	}

	private static boolean refundable(JSONObject c, JSONObject g) {
		return g.optInt("rf", 1) == 1 && c.optInt("pt") == 0 && useState(c, g) == 1;
	}

	/** The unit of a voucher or voucher set ("cid") of the user, when it may be refunded. */
	private static List<List<JSONObject>> couponUnit(StubServer.Request r) {
		JSONObject set = mine(r, "sets", "cid"), c = mine(r, "coupons", "cid");
		List<JSONObject> unit = set != null ? couponsWhere("set", set.optInt("cid")) : c != null ? List.of(c) : List.of();
		List<List<JSONObject>> units = new ArrayList<>();
		if (!unit.isEmpty() && refundable(unit.get(0), groupon(unit.get(0).optString("gid")))) {
			units.add(unit);
		}
		return units;
	}

	/** The voucher of the user's paid sale order ("cid"), as a unit, when it may be refunded. */
	private static List<List<JSONObject>> saleUnit(StubServer.Request r) {
		List<List<JSONObject>> units = new ArrayList<>();
		JSONObject o = saleOrderOf(r);
		if (o != null && refundable(o.optJSONObject("coupon"), sale(o.optString("pid")))) {
			units.add(List.of(o.optJSONObject("coupon")));
		}
		return units;
	}

	private static JSONObject saleOrderOf(StubServer.Request r) {
		JSONArray all = data().optJSONArray("saleOrders");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i), c = o.optJSONObject("coupon");
			if (c != null && c.optString("cid").equals(r.get("cid")) && o.optString("m").equals(r.get("m"))) {
				return o;
			}
		}
		return null;
	}

	/** The refund form: what is refunded (gid its groupon or sale), its unit price and the reasons. */
	private static String refundForm(List<List<JSONObject>> units) throws JSONException {
		if (units.isEmpty()) {
			return answer(6104).toString();
		}
		JSONObject c = units.get(0).get(0);
		JSONObject o = c.has("oid") ? Data.find(data().optJSONArray("orders"), "oid", c.optString("oid")) : null;
		JSONObject item = o != null ? groupon(o.optString("gid")) : null;
		String up = o != null ? o.optString("up") : null;
		if (o == null) {
			o = ownerOf(c);
			item = sale(o.optString("pid"));
			up = o.optString("tp");
		}
		return answer(1).put("d", new JSONObject().put("gid", item.optInt("id")).put("gn", item.optString("n"))
				.put("up", up).put("t", "退款申请提交后，券将被冻结，款项原路退回")
				.put("rl", data().optJSONArray("refundReasons"))).toString();
	}

	/** The sale order a sale voucher belongs to. */
	private static JSONObject ownerOf(JSONObject coupon) {
		JSONArray all = data().optJSONArray("saleOrders");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optJSONObject("coupon") == coupon) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	/** Asks a refund of n units: their vouchers turn refunding with the reason given ("rid", or "r" for 9999). */
	private static String refund(StubServer.Request r, List<List<JSONObject>> units, int n) throws JSONException {
		JSONObject reason = Data.find(data().optJSONArray("refundReasons"), "k", r.get("rid"));
		if (n < 1 || n > units.size() || reason == null || r.getInt("rid", 0) == 9999 && r.get("r").isEmpty()) {
			return answer(6104).toString();
		}
		for (List<JSONObject> unit : units.subList(0, n)) {
			for (JSONObject c : unit) {
				c.put("pt", 1).put("rat", now()).put("r", r.getInt("rid", 0) == 9999 ? r.get("r") : reason.optString("v"));
			}
		}
		return answer(1).toString();
	}

	private static String refundDetails(StubServer.Request r) throws JSONException {
		JSONObject c = mine(r, "coupons", "cid");
		if (c == null || c.optInt("pt") == 0) {
			return answer(6102).toString();
		}
		JSONObject o = Data.find(data().optJSONArray("orders"), "oid", c.optString("oid"));
		JSONObject g = groupon(c.optString("gid"));
		return answer(1).put("d", voucher(c, g).put("gn", g.optString("n")).put("up", o.optString("up"))
				.put("r", c.optString("r"))).toString();
	}

	// ---------------------------------------------------------------- sales

	static int stock(JSONObject sale) {
		int rc = 0;
		JSONArray pl = sale.optJSONArray("pl");
		for (int i = 0; i < pl.length(); i++) {
			rc += pl.optJSONObject(i).optInt("rc");
		}
		return rc;
	}

	private static String saleList(StubServer.Request r) throws JSONException {
		JSONArray page = Data.page(Data.ofMall(data().optJSONArray("sales"), r.get("mid")), r.getInt("pi", 1),
				r.getInt("ps", 10));
		JSONArray d = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject p = page.optJSONObject(i), first = p.optJSONArray("pl").optJSONObject(0);
			d.put(new JSONObject().put("id", p.optInt("id")).put("n", p.optString("n"))
					.put("p", p.optJSONArray("p").optString(0)).put("gp", first.optString("cp"))
					.put("op", first.optString("op")).put("r", 1).put("rc", stock(p)).put("desc", p.optString("d"))
					.put("ct", now()).put("st", p.optString("st")).put("et", p.optString("et")));
		}
		return answer(1).put("d", d).toString();
	}

	private static String saleDetails(StubServer.Request r) throws JSONException {
		JSONObject p = sale(r.get("pid"));
		if (p == null) {
			return message("商品不存在").toString();
		}
		JSONObject d = new JSONObject().put("sid", p.optInt("sid")).put("n", p.optString("n")).put("lc", p.optInt("lc"))
				.put("un", p.optString("un")).put("et", p.optString("et")).put("desc", p.optString("desc"))
				.put("pf", p.optString("pf")).put("d", p.optString("d")).put("chtml", p.optString("chtml"))
				.put("p", p.optJSONArray("p")).put("sl", p.optJSONArray("sl")).put("pl", p.optJSONArray("pl"));
		return share(answer(1), "product", p).put("d", d).toString();
	}

	/** Stores an unpaid order of c items of one kind ("spid") and locks them from its stock. */
	private static String buyAndLock(StubServer.Request r) throws JSONException {
		JSONObject p = sale(r.get("pid"));
		JSONObject item = p == null ? null : Data.find(p.optJSONArray("pl"), "id", r.get("spid"));
		int c = r.getInt("c", 0);
		if (r.get("m").isEmpty()) {
			return answer(1205).toString();
		} else if (item == null) {
			return message("商品不存在").toString();
		} else if (past(p.optString("et"))) {
			return message("特卖已结束").toString();
		} else if (c < 1 || c > item.optInt("rc") || p.optInt("lc") > 0 && c > p.optInt("lc")) {
			return message("库存不足").toString();
		}
		int oid = nextId();
		double up = Double.parseDouble(item.optString("cp"));
		item.put("rc", item.optInt("rc") - c);
		data().optJSONArray("saleOrders").put(new JSONObject().put("oid", oid).put("no", String.valueOf(30150000 + oid))
				.put("m", r.get("m")).put("pid", p.optInt("id")).put("sid", p.optInt("sid")).put("spid", item.optInt("id"))
				.put("sz", item.optString("s")).put("cl", item.optString("c")).put("c", c).put("up", money(up))
				.put("tp", money(up * c)).put("un", r.get("un")).put("mb", r.get("mb")).put("ct", now())
				.put("wt", p.optInt("wt")).put("s", 1));
		return answer(1).put("oid", oid).put("sid", p.optInt("sid")).toString();
	}

	/** An unpaid order ends (s -1 cancelled, -2 not paid in time) and gives its items back. */
	private static void release(JSONObject o, int s) {
		try {
			o.put("s", s);
			JSONObject item = Data.find(sale(o.optString("pid")).optJSONArray("pl"), "id", o.optString("spid"));
			item.put("rc", item.optInt("rc") + o.optInt("c"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject saleFields(JSONObject o) throws JSONException {
		JSONObject p = sale(o.optString("pid"));
		return new JSONObject().put("oid", o.optInt("oid")).put("on", o.optString("no")).put("pid", p.optInt("id"))
				.put("sid", o.optInt("sid")).put("n", p.optString("n")).put("sz", o.optString("sz"))
				.put("cl", o.optString("cl")).put("c", o.optInt("c")).put("up", o.optString("up"))
				.put("tp", o.optString("tp")).put("un", o.optString("un")).put("mb", o.optString("mb"))
				.put("ct", o.optString("ct")).put("pt", o.optString("pt")).put("p", p.optJSONArray("p").optString(0))
				.put("photo", p.optJSONArray("p").optString(0)).put("ept", p.optString("vt")).put("pay", 0);
	}

	private static String saleConfirmPay(StubServer.Request r) throws JSONException {
		JSONObject o = saleOrder(r);
		if (o == null || o.optInt("s") != 1) {
			return answer(6103).toString();
		}
		return answer(1).put("d", saleFields(o).put("d", sale(o.optString("pid")).optString("desc"))
				.put("wt", o.optString("wt")).put("dt", now())).toString();
	}

	private static String saleCancel(StubServer.Request r) throws JSONException {
		JSONObject o = saleOrder(r);
		if (o == null || o.optInt("s") != 1) {
			return answer(6104).toString();
		}
		release(o, -1);
		return answer(1).toString();
	}

	/** The sale voucher's row: its use ("s", "sn") and refund ("pt", "pn") states. */
	private static JSONObject saleVoucher(JSONObject o) throws JSONException {
		JSONObject c = o.optJSONObject("coupon");
		JSONObject v = voucher(c, sale(o.optString("pid")));
		JSONObject row = saleFields(o);
		for (String k : new String[] {"cid", "s", "sn", "pt", "pn", "ut", "rat", "rst"}) {
			row.put(k, v.opt(k));
		}
		return row.put("v", String.format(Locale.ROOT, "%012d", c.optInt("cid") * 7919L)).put("vn", "券号")
				.put("d", sale(o.optString("pid")).optString("desc"));
	}

	/** Order state for the lists: 1 unpaid, 2 paid, 3 refunding, 4 refunded, 5 used, -1 cancelled, -2 timed out. */
	private static int saleState(JSONObject o) {
		if (o.optInt("s") != 2) {
			return o.optInt("s");
		}
		JSONObject c = o.optJSONObject("coupon");
		return c.optInt("pt") == 1 ? 3 : c.optInt("pt") == 2 ? 4 : c.optInt("s") == 2 ? 5 : 2;
	}

	private static final String[] SALE_STATES = {"已超时", "已取消", "", "待付款", "已付款", "退款中", "已退款", "已使用"};

	/** t=1 unpaid, t=2 paid, t=3 the rest. */
	private static String saleOrderList(StubServer.Request r) throws JSONException {
		JSONArray all = data().optJSONArray("saleOrders"), found = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.optJSONObject(i);
			if (!o.optString("m").equals(r.get("m"))) {
				continue;
			}
			int s = saleState(timedOut(o)), t = s == 1 ? 1 : s == 2 ? 2 : 3;
			if (t == r.getInt("t", 1)) {
				long left = Math.max(0, time(o.optString("ct")) + o.optInt("wt") * 60000L - System.currentTimeMillis()) / 1000;
				JSONObject row = saleFields(o).put("s", s).put("sn", SALE_STATES[s + 2]).put("pwt", left / 60 + "分" + left % 60 + "秒");
				if (o.has("coupon")) {
					row.put("cid", o.optJSONObject("coupon").optInt("cid")).put("rat", o.optJSONObject("coupon").optString("rat"))
							.put("rst", o.optJSONObject("coupon").optString("rst"));
				}
				found.put(row);
			}
		}
		return answer(1).put("d", Data.page(found, r.getInt("pi", 1), r.getInt("ps", 10))).toString();
	}

	private static String saleOrderDetails(StubServer.Request r) throws JSONException {
		JSONObject o = saleOrder(r);
		if (o == null) {
			return answer(6102).toString();
		}
		int s = saleState(o);
		JSONObject d = saleFields(o).put("s", s).put("sn", SALE_STATES[s + 2]);
		if (o.has("coupon")) {
			d.put("cd", saleVoucher(o));
		}
		return answer(1).put("d", d).toString();
	}

	/** The user's sale vouchers: t=1 unused, t=2 expired, t=3 used or refunded. */
	private static String saleCouponList(StubServer.Request r) throws JSONException {
		JSONArray all = data().optJSONArray("saleOrders"), found = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.optJSONObject(i);
			if (o.optString("m").equals(r.get("m")) && o.has("coupon")) {
				JSONObject row = saleVoucher(o);
				int t = row.optInt("pt") > 0 || row.optInt("s") == 2 ? 3 : row.optInt("s") == -1 ? 2 : 1;
				if (t == r.getInt("t", 1)) {
					found.put(row);
				}
			}
		}
		return answer(1).put("d", Data.page(found, r.getInt("pi", 1), r.getInt("ps", 10))).toString();
	}

	private static String saleCoupon(StubServer.Request r) throws JSONException {
		JSONObject o = saleOrderOf(r);
		if (o == null) {
			return answer(6102).toString();
		}
		JSONObject d = saleVoucher(o);
		return answer(1).put("d", d.put("qrc", d.optString("v"))).toString();
	}
}
