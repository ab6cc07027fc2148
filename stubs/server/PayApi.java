/*
 * Part of the backend stand-in (see StubServer): the payment endpoints of the film, film member card
 * and parking screens (the groupon and sale ones are GrouponApi's). Film orders, the cinemas' member
 * cards (by their log-in token "t") with their recharges, and parking fee orders live in
 * data/pay.json. Paying by a payment provider records the trade and answers what the provider reads;
 * such an order or recharge turns paid only when the provider's stand-in says it was paid (as a
 * provider tells the backend), asked when the app reports the payment done. Card, points and member
 * points payments are settled here at once, when the balance covers the price.
 */
package server;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class PayApi {

	private PayApi() {
	}

	static void register(StubServer s) {
		s.on("Movie/Pay", PayApi::moviePay);
		s.on("movie/CinemaCardPayOrder", PayApi::cinemaCardPay);
		s.on("Movie/PointPayOrder", PayApi::moviePointPay);
		s.on("Movie/RechargeCard", PayApi::recharge);
		s.on("Movie/GetCardDetail", PayApi::cardDetail);
		s.on("v2/ParkFee/Pay", PayApi::parkPay);
		s.on("v2/parkfee/DealPayingOrder", PayApi::parkPaid);
	}

	private static JSONObject data() {
		return Data.file("pay");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	private static JSONObject message(String msg) throws JSONException {
		return answer(100000).put("msg", msg);
	}

	private static int nextId() throws JSONException {
		int id = data().getInt("next") + 1;
		data().put("next", id);
		return id;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	/** Records an order's trade with a provider ("pt") and answers what the provider reads ("d"). */
	private static JSONObject trade(JSONObject order, int pt) throws JSONException {
		String no = String.valueOf(30150000 + order.getInt("oid"));
		String sn = "out_trade_no=\"" + no + "\"&total_fee=\"" + order.getString("p") + "\"";
		order.put("trade", pt).put("no", no).put("sn", sn);
		JSONObject d = new JSONObject().put("oid", order.getInt("oid")).put("no", no).put("ct", order.getString("ct"))
				.put("sn", sn).put("tn", no).put("code", "00");
		if (pt == 9) { // WeChat's prepay order
			d.put("appId", "wx0000000000000000").put("partnerId", "1900000000").put("prepayId", "wx" + no)
					.put("nonceStr", Integer.toHexString(no.hashCode())).put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("sign", Integer.toHexString(sn.hashCode()));
		}
		return answer(1).put("oid", order.getInt("oid")).put("d", d);
	}

	/** Whether the provider's stand-in paid the order's trade (Alipay by its order info, UnionPay by its number). */
	static boolean providerPaid(JSONObject order) {
		return order.has("trade") && (AliPay.isPaid(order.optString("sn")) || PayActivity.isPaid(order.optString("no")));
	}

	private static JSONObject unpaidMovieOrder(StubServer.Request r) throws JSONException {
		JSONObject o = Data.find(MovieApi.orders(), "oid", r.get("oid"));
		return o != null && o.optInt("s") == 1 ? o : null;
	}

	private static JSONObject card(StubServer.Request r) {
		return r.get("t").isEmpty() ? null : Data.find(data().optJSONArray("cinemaCards"), "t", r.get("t"));
	}

	/** Pays an unpaid film order ("oid") in way "pt"; by member card (6) the app goes on to CinemaCardPayOrder. */
	private static JSONObject moviePay(StubServer.Request r) throws JSONException {
		JSONObject o = unpaidMovieOrder(r);
		if (o == null) {
			return message("订单已支付或已取消");
		}
		return r.getInt("pt", 0) == 6 ? answer(1).put("oid", o.getInt("oid")) : trade(o, r.getInt("pt", 0));
	}

	/** Pays a film order from the member card of token "t"; 10110 when the token is unknown (log in again). */
	private static JSONObject cinemaCardPay(StubServer.Request r) throws JSONException {
		JSONObject o = unpaidMovieOrder(r);
		JSONObject card = card(r);
		if (card == null) {
			return answer(10110);
		}
		if (o == null || card.getDouble("b") < o.getDouble("p")) {
			return message(o == null ? "订单已支付或已取消" : "会员卡余额不足");
		}
		card.put("b", card.getDouble("b") - o.getDouble("p"));
		o.put("s", 2).put("pay", 6);
		return answer(1);
	}

	/** Pays a film order with the user's points, when they hold the order's points price. */
	private static JSONObject moviePointPay(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		JSONObject o = unpaidMovieOrder(r);
		if (user == null) {
			return answer(1202);
		}
		if (o == null || user.optInt("p") < o.getInt("point")) {
			return message(o == null ? "订单已支付或已取消" : "积分不足");
		}
		user.put("p", user.optInt("p") - o.getInt("point"));
		o.put("s", 2).put("pay", 1001);
		return answer(1);
	}

	/** A recharge of "p" in way "py" onto the member card of token "t", handed to the provider; a way the card's recharges don't take ("ways") is refused. */
	private static JSONObject recharge(StubServer.Request r) throws JSONException {
		JSONObject card = card(r);
		if (card == null) {
			return answer(10110);
		}
		if (Data.find(card.getJSONArray("ways"), "pt", r.get("py")) == null) {
			return message("会员卡充值不支持该支付方式");
		}
		JSONObject recharge = new JSONObject().put("oid", nextId()).put("t", card.getString("t")).put("p", r.get("p"))
				.put("ct", now());
		data().getJSONArray("recharges").put(recharge);
		JSONObject d = trade(recharge, r.getInt("py", 0)).getJSONObject("d");
		return answer(1).put("oid", d.get("oid")).put("no", d.get("no")).put("ct", d.get("ct")).put("sn", d.get("sn"));
	}

	/** The member card of token "t"; asked with a recharge ("oid") the app reports paid, that recharge is credited first. */
	private static JSONObject cardDetail(StubServer.Request r) throws JSONException {
		JSONObject card = card(r);
		if (card == null) {
			return answer(10110);
		}
		JSONObject recharge = Data.find(data().getJSONArray("recharges"), "oid", r.get("oid"));
		if (recharge != null && providerPaid(recharge) && !recharge.optBoolean("paid")) {
			recharge.put("paid", true);
			card.put("b", card.getDouble("b") + Double.parseDouble(recharge.getString("p")));
		}
		return answer(1).put("b", String.format(Locale.ROOT, "%.2f", card.getDouble("b"))).put("c", card.getString("c"))
				.put("p", card.getString("p"));
	}

	/**
	 * A parking fee "p" for the car of plate "cph" or ticket "barcode" (see ParkApi.car), refused
	 * unless it is the fee due: with the card's points ("pt" 99, "b" points at 100 a yuan) it is paid
	 * at once; else it is handed to the provider in way "pt".
	 */
	private static JSONObject parkPay(StubServer.Request r) throws JSONException {
		JSONObject car = ParkApi.car(r);
		if (car == null) {
			return message("没有查询到该车辆的停车信息");
		}
		double due = ParkApi.due(car, r.get("mid"));
		long points = Math.round(due * 100);
		boolean pointsDue = r.getInt("pt", 0) != 99 || Math.round(amount(r.get("b"))) == points;
		if (due == 0 || Math.round(amount(r.get("p")) * 100) != points || !pointsDue) {
			return message(due == 0 ? "已缴费，请在15分钟内离场" : "停车费已变化，请重新查询");
		}
		JSONObject o = new JSONObject().put("oid", nextId()).put("mid", r.get("mid")).put("cph", car.optString("cph"))
				.put("barcode", car.optString("barcode")).put("p", r.get("p")).put("ct", now()).put("s", 1);
		if (r.getInt("pt", 0) != 99) {
			data().getJSONArray("parkOrders").put(o.put("u", r.get("m")));
			return trade(o, r.getInt("pt", 0));
		}
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONObject card = VipApi.cardOf(user, r.get("mid"));
		if (card == null || card.optInt("p") < points) {
			return message(card == null ? "请先绑定会员卡" : "积分不足");
		}
		card.put("p", card.optInt("p") - points);
		data().getJSONArray("parkOrders").put(o.put("u", user.optString("u")).put("s", 2).put("pay", 99));
		return answer(1).put("d", new JSONObject().put("oid", o.getInt("oid")));
	}

	/** A sent amount, or -1 when it is none. */
	private static double amount(String sent) {
		try {
			return Double.parseDouble(sent.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The app reports a parking payment done: the order turns paid if the provider paid it. */
	private static JSONObject parkPaid(StubServer.Request r) throws JSONException {
		JSONObject o = Data.find(data().getJSONArray("parkOrders"), "oid", r.get("oid"));
		if (o == null || !(o.optInt("s") == 2 || providerPaid(o))) {
			return message("订单未支付");
		}
		o.put("s", 2);
		return answer(1);
	}
}
