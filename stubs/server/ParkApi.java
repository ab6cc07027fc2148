/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's car park screens. The
 * mall's car parks (indoor on the map's parking floors, outdoor with their place) are the home
 * data's "parks" and "outParks"; data/park.json holds the cars that entered a car park by plate
 * (their entry time is set when the server starts, "ago" minutes back), the users' parking records
 * (where they left the car) and their bound plates. A parking fee is computed from the entry time
 * and the car park's rate ("free" minutes, then "rate" yuan a started hour), less what the plate
 * has paid since it entered (the parking orders of data/pay.json); 100 member points count as 1 yuan.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class ParkApi {

	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	private ParkApi() {
	}

	static void register(StubServer s) {
		s.on("v2/Park/GetMallParkList", ParkApi::indoorParks);
		s.on("Park/GetList_V2", r -> answer(1).put("d", parks(r, 2)));
		s.on("v2/Park/GetDetails", ParkApi::details);
		s.on("v2/park/GetEmptySpaceList", ParkApi::takenSpaces);
		s.on("v2/Park/IsExistsParkingNo", ParkApi::spaceExists);
		s.on("ParkLog/Add_V2", ParkApi::addLog);
		s.on("ParkLog/GetList_V2", ParkApi::myLogs);
		s.on("ParkLog/Details_V2", ParkApi::logDetails);
		s.on("ParkLog/GetParkDetails", ParkApi::logSpace);
		s.on("ParkLog/LeavePark", ParkApi::leave);
		s.on("v2/park/GetCarLocation", ParkApi::carLocation);
		s.on("v2/parkfee/GetCarParkFee", r -> answer(entry(r, boundPlate(r), "") != null ? 1 : 0));
		s.on("v2/ParkFee/GetCarLocAndParkFee", ParkApi::fee);
		s.on("v2/parkfee/OrderList", ParkApi::orders);
		s.on("v2/parkfee/ParkingLotDetails", ParkApi::invoice);
		s.on("v3/mallCard/GetPlateNos", r -> withUser(r, u -> answer(1).put("d", new JSONObject().put("pns", plates(u)))));
		s.on("v3/mallCard/BindPlateNo", ParkApi::bindPlate);
	}

	interface UserAction {
		JSONObject run(JSONObject user) throws JSONException;
	}

	private static synchronized JSONObject data() {
		JSONObject park = Data.file("park");
		JSONArray entries = park.optJSONArray("entries");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.optJSONObject(i);
			if (!e.has("it")) {
				try {
					e.put("it", format(new Date(System.currentTimeMillis() - e.optLong("ago") * 60000)));
				} catch (JSONException x) {
					throw new IllegalStateException(x);
				}
			}
		}
		return park;
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	/** A refusal the app shows: as a dialog ("msg") or, where it only toasts, as a toast ("_e"). */
	private static JSONObject message(String msg) throws JSONException {
		return answer(100000).put("msg", msg).put("_e", msg);
	}

	private static String format(Date date) {
		return new SimpleDateFormat(DATE, Locale.ROOT).format(date);
	}

	private static long minutesSince(String time) {
		try {
			return (System.currentTimeMillis() - new SimpleDateFormat(DATE, Locale.ROOT).parse(time).getTime()) / 60000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Runs the action for the logged-in user, or answers 1202 (log in again). */
	private static JSONObject withUser(StubServer.Request r, UserAction action) throws JSONException {
		JSONObject user = UserApi.me(r);
		return user == null ? answer(1202) : action.run(user);
	}

	/** The mall's car parks of a kind (1 indoor, 2 outdoor) with their spaces, "tc" all and "rc" free. */
	private static JSONArray parks(StubServer.Request r, int kind) throws JSONException {
		JSONArray parks = Data.ofMall(Data.file("home").getJSONArray(kind == 1 ? "parks" : "outParks"), r.get("mid"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < parks.length(); i++) {
			JSONObject p = new JSONObject(parks.getJSONObject(i).toString());
			out.put(p.put("tc", p.optInt("pc")).put("rc", p.optInt("pc") - taken(p, kind)));
		}
		return out;
	}

	private static JSONObject indoorParks(StubServer.Request r) throws JSONException {
		JSONArray parks = parks(r, 1);
		for (int i = 0; i < parks.length(); i++) {
			JSONObject p = parks.getJSONObject(i);
			p.put("pn", p.optString("n")).put("addr", p.optString("a"));
		}
		return answer(1).put("d", parks);
	}

	private static JSONObject park(String mid, int kind, String id) {
		JSONArray parks = Data.ofMall(Data.file("home").optJSONArray(kind == 2 ? "outParks" : "parks"), mid);
		return Data.find(parks, kind == 2 ? "id" : "pid", id);
	}

	private static String id(JSONObject park, int kind) {
		return park.optString(kind == 2 ? "id" : "pid");
	}

	/** How many cars stand in the car park now: entered by plate, or parked by a record not yet left. */
	private static int taken(JSONObject park, int kind) {
		int n = 0;
		JSONArray entries = data().optJSONArray("entries");
		for (int i = 0; kind == 1 && i < entries.length(); i++) {
			n += entries.optJSONObject(i).optString("pid").equals(id(park, kind)) ? 1 : 0;
		}
		JSONArray logs = data().optJSONArray("logs");
		for (int i = 0; i < logs.length(); i++) {
			JSONObject log = logs.optJSONObject(i);
			n += open(log) && log.optInt("t") == kind && log.optString("pid").equals(id(park, kind)) ? 1 : 0;
		}
		return n;
	}

	private static boolean open(JSONObject log) {
		return log.optString("lt").isEmpty();
	}

	/** A car park ("pid", kind "pt") with the user's open record there ("plid", -1 without). */
	private static JSONObject details(StubServer.Request r) throws JSONException {
		int kind = r.getInt("pt", 1);
		JSONObject park = park(r.get("mid"), kind, r.get("pid"));
		if (park == null) {
			return message("停车场不存在");
		}
		JSONObject d = new JSONObject().put("n", park.optString("n")).put("tel", park.optString("tel"))
				.put("tc", park.optInt("pc")).put("ft", park.optString("ft")).put("a", park.optString("a"))
				.put("pd", park.optString("pd"));
		if (kind == 1) {
			d.put("r", park.optInt("pc") - taken(park, kind));
		}
		JSONObject user = UserApi.me(r);
		JSONObject log = user == null ? null : openLog(user, r.get("mid"));
		boolean here = log != null && log.optInt("t") == kind && log.optString("pid").equals(r.get("pid"));
		return answer(1).put("plid", here ? log.getInt("plid") : -1).put("d", d);
	}

	private static JSONObject takenSpaces(StubServer.Request r) throws JSONException {
		return answer(1).put("d", heldSpaces(r.get("mid"), r.get("fid"), null));
	}

	/** The parking spaces of floor "fid" where a car stands now (entered, or parked by an open record but the one given), by their map id. */
	private static JSONArray heldSpaces(String mid, String fid, JSONObject except) throws JSONException {
		JSONArray d = new JSONArray();
		JSONArray entries = data().optJSONArray("entries");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.optJSONObject(i);
			if (e.optString("fid").equals(fid) && e.optString("mid").equals(mid)) {
				d.put(new JSONObject().put("id", e.optString("cwh")));
			}
		}
		JSONArray logs = data().optJSONArray("logs");
		for (int i = 0; i < logs.length(); i++) {
			JSONObject log = logs.optJSONObject(i);
			if (open(log) && log != except && log.optString("fid").equals(fid) && !log.optString("ppid").isEmpty()) {
				d.put(new JSONObject().put("id", log.optString("ppid")));
			}
		}
		return d;
	}

	/** The map's parking space named "pno" on floor "fid" (any parking floor without one), or null. */
	private static JSONObject space(String mid, String fid, String pno) throws JSONException {
		JSONObject b = MapApi.building(mid);
		JSONArray floors = b == null ? new JSONArray() : b.getJSONArray("floors");
		for (int i = 0; i < floors.length(); i++) {
			JSONObject f = floors.getJSONObject(i);
			if (f.optBoolean("park") && (fid.isEmpty() || f.optString("num").equals(fid))) {
				JSONArray pois = f.getJSONArray("pois");
				for (int j = 0; j < pois.length(); j++) {
					if (pois.getJSONObject(j).optString("name").equalsIgnoreCase(pno.trim())) {
						return new JSONObject(pois.getJSONObject(j).toString()).put("fid", f.optString("num"))
								.put("fn", f.optString("name"));
					}
				}
			}
		}
		return null;
	}

	private static JSONObject spaceExists(StubServer.Request r) throws JSONException {
		return space(r.get("mid"), r.get("fid"), r.get("pno")) != null ? answer(1) : message("该楼层没有这个车位号");
	}

	private static JSONObject openLog(JSONObject user, String mid) {
		JSONArray logs = data().optJSONArray("logs");
		for (int i = logs.length() - 1; i >= 0; i--) {
			JSONObject log = logs.optJSONObject(i);
			if (open(log) && log.optString("u").equals(user.optString("u")) && log.optString("mid").equals(mid)) {
				return log;
			}
		}
		return null;
	}

	/** The user's record "plid" (or "id"), or null. */
	private static JSONObject log(JSONObject user, StubServer.Request r) {
		String plid = r.get("plid").isEmpty() ? r.get("id") : r.get("plid");
		JSONObject log = Data.find(data().optJSONArray("logs"), "plid", plid);
		return log != null && log.optString("u").equals(user.optString("u")) ? log : null;
	}

	/**
	 * Saves where the user parked: in car park "pid" of kind "pt", on the map (floor "fid", space
	 * "pno" at "x","y", map id "ppid") or as a note ("d"). A record still open is closed, as the new
	 * one takes its place. A space where another car stands is refused.
	 */
	private static JSONObject addLog(StubServer.Request r) throws JSONException {
		return withUser(r, user -> {
			int kind = r.getInt("pt", 1);
			JSONObject park = park(r.get("mid"), kind, r.get("pid"));
			if (park == null) {
				return message("停车场不存在");
			}
			JSONObject log = new JSONObject().put("plid", data().getInt("next") + 1).put("u", user.optString("u"))
					.put("mid", r.get("mid")).put("pid", r.get("pid")).put("t", kind).put("n", park.optString("n"))
					.put("d", r.get("d")).put("pt", format(new Date())).put("lt", "");
			if (!r.get("pno").isEmpty()) {
				JSONObject space = space(r.get("mid"), r.get("fid"), r.get("pno"));
				if (space == null) {
					return message("该楼层没有这个车位号");
				}
				JSONArray held = heldSpaces(r.get("mid"), space.getString("fid"), openLog(user, r.get("mid")));
				if (Data.find(held, "id", space.optString("mapAreaId")) != null) {
					return message("该车位已有车辆停放");
				}
				log.put("fid", space.getString("fid")).put("fn", space.getString("fn")).put("pno", space.optString("name"))
						.put("ppid", space.optString("mapAreaId")).put("x", r.get("x")).put("y", r.get("y"));
			}
			JSONObject before = openLog(user, r.get("mid"));
			if (before != null) {
				before.put("lt", format(new Date()));
			}
			data().put("next", log.getInt("plid"));
			data().getJSONArray("logs").put(log);
			return answer(1).put("plid", log.getInt("plid"));
		});
	}

	private static JSONObject myLogs(StubServer.Request r) throws JSONException {
		return withUser(r, user -> {
			JSONArray logs = data().optJSONArray("logs");
			JSONArray d = new JSONArray();
			for (int i = logs.length() - 1; i >= 0; i--) {
				JSONObject log = logs.optJSONObject(i);
				if (log.optString("u").equals(user.optString("u")) && log.optString("mid").equals(r.get("mid"))) {
					d.put(log);
				}
			}
			return answer(1).put("d", d);
		});
	}

	/** A record as the find-the-car screens read it; an outdoor one ("t" 2) with its car park's place and photo. */
	private static JSONObject logDetails(StubServer.Request r) throws JSONException {
		return withUser(r, user -> {
			JSONObject log = log(user, r);
			if (log == null) {
				return message("没有这条停车记录");
			}
			JSONObject d = new JSONObject(log.toString());
			JSONObject park = park(log.optString("mid"), log.optInt("t"), log.optString("pid"));
			d.put("p", park == null ? "" : park.optString("p"));
			if (log.optInt("t") == 2 && park != null) {
				d.put("lat", park.optDouble("lat")).put("lng", park.optDouble("lng"));
			}
			if (d.optString("d").isEmpty()) {
				d.put("d", log.optString("fn") + "-" + log.optString("pno"));
			}
			return answer(1).put("d", d);
		});
	}

	/** The space of a record on the map (floor, name, place), for the find-the-car map. */
	private static JSONObject logSpace(StubServer.Request r) throws JSONException {
		return withUser(r, user -> {
			JSONObject log = log(user, r);
			if (log == null || log.optString("fid").isEmpty()) {
				return message("没有找到车位信息");
			}
			return answer(1).put("d", new JSONObject().put("pid", log.optString("pid")).put("pno", log.optString("pno"))
					.put("fid", log.optString("fid")).put("f", log.optString("fn")).put("x", log.optString("x"))
					.put("y", log.optString("y")));
		});
	}

	private static JSONObject leave(StubServer.Request r) throws JSONException {
		return withUser(r, user -> {
			JSONObject log = log(user, r);
			if (log == null || !open(log)) {
				return message("车辆已离场");
			}
			log.put("lt", format(new Date()));
			return answer(1);
		});
	}

	/** The car that entered the request's mall with plate "cph" or ticket "barcode", or null. */
	private static JSONObject entry(StubServer.Request r, String cph, String barcode) {
		JSONArray entries = Data.ofMall(data().optJSONArray("entries"), r.get("mid"));
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.optJSONObject(i);
			if ((!cph.isEmpty() && e.optString("cph").equalsIgnoreCase(cph.trim()))
					|| (!barcode.isEmpty() && e.optString("barcode").equals(barcode))) {
				return e;
			}
		}
		return null;
	}

	private static String boundPlate(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		JSONArray pns = user == null ? new JSONArray() : plates(user);
		for (int i = 0; i < pns.length(); i++) {
			if (entry(r, pns.getString(i), "") != null) {
				return pns.getString(i);
			}
		}
		return "";
	}

	private static JSONObject carLocation(StubServer.Request r) throws JSONException {
		JSONObject e = entry(r, r.get("cph"), "");
		if (e == null) {
			return message("没有找到您的爱车");
		}
		JSONObject park = park(r.get("mid"), 1, e.optString("pid"));
		return answer(1).put("d", new JSONObject().put("pid", e.optString("pid")).put("pn", park.optString("n"))
				.put("cwh", e.optString("cwh")).put("fid", e.optString("fid")).put("f", e.optString("f"))
				.put("x", e.optString("x")).put("y", e.optString("y")).put("pt", minutesSince(e.getString("it"))));
	}

	/** What the plate's parking comes to from its entry: started hours past the free minutes at the car park's rate. */
	static double fee(JSONObject park, long minutes) {
		long charged = minutes - park.optLong("free");
		return charged <= 0 ? 0 : Math.ceil(charged / 60.0) * park.optDouble("rate");
	}

	/** What the entry's plate or ticket has paid since it entered. */
	private static double paid(JSONObject e) {
		JSONArray orders = Data.file("pay").optJSONArray("parkOrders");
		double paid = 0;
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.optJSONObject(i);
			boolean same = o.optString("cph").equalsIgnoreCase(e.optString("cph"))
					|| (!o.optString("barcode").isEmpty() && o.optString("barcode").equals(e.optString("barcode")));
			if (same && o.optInt("s") == 2 && o.optString("ct").compareTo(e.optString("it")) >= 0) {
				paid += Double.parseDouble(o.optString("p", "0"));
			}
		}
		return paid;
	}

	/** The car of plate "cph" or ticket "barcode" (neither: the user's bound plate that stands in a car park), or null. */
	static JSONObject car(StubServer.Request r) throws JSONException {
		String cph = r.get("cph").isEmpty() && r.get("barcode").isEmpty() ? boundPlate(r) : r.get("cph");
		return entry(r, cph, r.get("barcode"));
	}

	/** The fee still due for a car that entered mall "mid": what its parking comes to, less what it has paid since. */
	static double due(JSONObject e, String mid) throws JSONException {
		return Math.max(0, fee(park(mid, 1, e.optString("pid")), minutesSince(e.getString("it"))) - paid(e));
	}

	/**
	 * The fee still due for the car (see car), with the user's member points ("iv" 1, "tb" held,
	 * "b" needed). A "tip" tells why nothing is to be paid.
	 */
	private static JSONObject fee(StubServer.Request r) throws JSONException {
		JSONObject e = car(r);
		if (e == null) {
			return message("没有查询到该车辆的停车信息");
		}
		JSONObject park = park(r.get("mid"), 1, e.optString("pid"));
		long minutes = minutesSince(e.getString("it"));
		double total = fee(park, minutes);
		double due = due(e, r.get("mid"));
		JSONObject d = new JSONObject().put("ftn", "收费标准").put("ftv", park.optString("ft")).put("n", park.optString("n"))
				.put("f", e.optString("f")).put("cwh", e.optString("cwh")).put("it", e.getString("it")).put("pt", minutes)
				.put("fee", String.format(Locale.ROOT, "%.2f", due)).put("msg", "");
		if (total == 0) {
			d.put("tip", "免费停车时间内，无需缴费");
		} else if (due == 0) {
			d.put("tip", "已缴费，请在15分钟内离场");
		}
		JSONObject user = UserApi.me(r);
		JSONObject card = user == null ? null : VipApi.cardOf(user, r.get("mid"));
		d.put("iv", card == null ? 0 : 1);
		if (card != null) {
			d.put("tb", card.optInt("p")).put("b", Math.round(due * 100));
		}
		return answer(1).put("d", d);
	}

	/** The user's parking fee payments, newest first, with the car park the plate stands in. */
	private static JSONObject orders(StubServer.Request r) throws JSONException {
		return withUser(r, user -> {
			JSONArray orders = Data.file("pay").optJSONArray("parkOrders");
			JSONArray d = new JSONArray();
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject o = orders.optJSONObject(i);
				if (o.optString("u").equals(user.optString("u")) && o.optString("mid").equals(r.get("mid"))) {
					JSONObject e = entry(r, o.optString("cph"), o.optString("barcode"));
					JSONObject park = e == null ? null : park(r.get("mid"), 1, e.optString("pid"));
					d.put(new JSONObject(o.toString()).put("n", park == null ? "停车场" : park.optString("n")));
				}
			}
			return answer(1).put("d", d);
		});
	}

	/** The invoice of a paid parking fee (the order "plid"): its code to show at the car park's desk. */
	private static JSONObject invoice(StubServer.Request r) throws JSONException {
		return withUser(r, user -> {
			JSONObject o = Data.find(Data.file("pay").optJSONArray("parkOrders"), "oid", r.get("plid"));
			if (o == null || !o.optString("u").equals(user.optString("u")) || o.optInt("s") != 2) {
				return message("该缴费未完成，不能开具发票");
			}
			JSONObject e = entry(r, o.optString("cph"), o.optString("barcode"));
			JSONObject park = e == null ? null : park(r.get("mid"), 1, e.optString("pid"));
			JSONObject mall = Data.find(Data.file("home").optJSONArray("malls"), "id", r.get("mid"));
			return answer(1).put("d", new JSONObject().put("bn", mall == null ? "" : mall.optString("n"))
					.put("pn", park == null ? "停车场" : park.optString("n")).put("pkn", e == null ? "" : e.optString("cwh"))
					.put("cph", o.optString("cph")).put("qrc", "INVOICE-" + o.optString("oid")).put("vn", "发票金额")
					.put("v", o.optString("p") + "元").put("msg", "请在缴费后30天内凭此码到停车场收费处开具发票"));
		});
	}

	private static JSONArray plates(JSONObject user) throws JSONException {
		JSONObject plates = data().getJSONObject("plates");
		if (!plates.has(user.optString("u"))) {
			plates.put(user.optString("u"), new JSONArray());
		}
		return plates.getJSONArray(user.optString("u"));
	}

	/** Binds plate "cph" to the user, two at most. */
	private static JSONObject bindPlate(StubServer.Request r) throws JSONException {
		return withUser(r, user -> {
			JSONArray pns = plates(user);
			String cph = r.get("cph").trim().toUpperCase(Locale.ROOT);
			for (int i = 0; i < pns.length(); i++) {
				if (pns.getString(i).equals(cph)) {
					return message("该车牌已绑定");
				}
			}
			if (pns.length() >= 2) {
				return message("最多绑定两个车牌");
			}
			pns.put(cph);
			return answer(1);
		});
	}
}
