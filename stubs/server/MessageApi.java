/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's message screens and
 * pushes. Seed data: data/messages.json. A user's messages are the mall's messages to everyone
 * and to that user ("m"), newest first, with what the user has read; a shop activity near the
 * user's indoor position is pushed once to each user (its "nid" is read like a message's); the
 * push ids that the app registers are stored.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MessageApi {

	/** How near (in floor map units) a shop must be for its activity to be pushed. */
	private static final double PUSH_DISTANCE = 60;

	private MessageApi() {
	}

	static void register(StubServer s) {
		s.on("v2/UserNotice/GetList", MessageApi::list);
		s.on("v2/UserNotice/ReadUserNoticeByNoticeID", MessageApi::read);
		s.on("v2/MallEvent/GetShopActivity", MessageApi::shopActivities);
		s.on("v2/MallEvent/GetShopActivityByInnerLoc", MessageApi::activityByInnerLoc);
		s.on("Push/AddPushConfig", r -> pushConfig(r, "baidu", r.get("u") + "/" + r.get("c") + "/" + r.get("a")));
		s.on("Push/AddAndriodPushConfig", r -> pushConfig(r, "umeng", r.get("d")));
	}

	private static JSONObject data() {
		return Data.file("messages");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	private static synchronized JSONObject list(StubServer.Request r) throws JSONException {
		List<JSONObject> mine = new ArrayList<>();
		JSONArray all = Data.ofMall(data().optJSONArray("messages"), r.get("mid"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.optJSONObject(i);
			if (n.optString("uid").isEmpty() || n.optString("uid").equals(r.get("m"))) {
				mine.add(new JSONObject(n.toString()).put("readStatus", isRead(r.get("m"), n.optInt("nid")) ? 1 : 0));
			}
		}
		mine.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		return answer(1).put("d", Data.page(new JSONArray(mine), r.getInt("pi", 1), r.getInt("ps", 10)));
	}

	private static boolean isRead(String uid, int nid) {
		JSONArray reads = data().optJSONArray("reads");
		for (int i = 0; i < reads.length(); i++) {
			JSONObject e = reads.optJSONObject(i);
			if (e.optString("m").equals(uid) && e.optInt("nid") == nid) {
				return true;
			}
		}
		return false;
	}

	private static synchronized JSONObject read(StubServer.Request r) throws JSONException {
		JSONObject n = Data.find(data().optJSONArray("messages"), "nid", r.get("nid"));
		n = n != null ? n : Data.find(data().optJSONArray("activities"), "nid", r.get("nid"));
		if (n == null || r.get("m").isEmpty()) {
			return answer(0);
		}
		if (!isRead(r.get("m"), n.optInt("nid"))) {
			data().optJSONArray("reads").put(new JSONObject().put("m", r.get("m")).put("nid", n.optInt("nid")));
		}
		return answer(1);
	}

	/** The activities of the shops named in "sids" (comma separated). */
	private static JSONObject shopActivities(StubServer.Request r) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = data().optJSONArray("activities");
		for (String sid : r.get("sids").split(",")) {
			for (int i = 0; i < all.length(); i++) {
				if (all.optJSONObject(i).optString("sid").equals(sid.trim())) {
					out.put(all.optJSONObject(i));
				}
			}
		}
		return answer(1).put("d", out);
	}

	/**
	 * The nearest shop with an activity on the user's floor ("fid", "x", "y"): its activity is pushed
	 * (m 1) when it is within PUSH_DISTANCE and not yet pushed to this user, and becomes the user's
	 * message; m 0 when there is nothing to push here, m -1 when the mall has no activities at all.
	 * "shopDistanceDict" holds the distance of each shop on the floor.
	 */
	private static synchronized JSONObject activityByInnerLoc(StubServer.Request r) throws JSONException {
		JSONArray activities = Data.ofMall(data().optJSONArray("activities"), r.get("mid"));
		if (activities.length() == 0) {
			return answer(-1);
		}
		double x = Double.parseDouble(r.get("x")), y = Double.parseDouble(r.get("y"));
		JSONObject distances = new JSONObject();
		JSONObject nearest = null;
		double best = PUSH_DISTANCE;
		JSONArray shops = Data.ofMall(Data.file("shops").optJSONArray("shops"), r.get("mid"));
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.optJSONObject(i);
			if (!shop.optString("fid").equals(r.get("fid"))) {
				continue;
			}
			double d = Math.hypot(shop.optDouble("x") - x, shop.optDouble("y") - y);
			distances.put(shop.optString("id"), (int) d);
			JSONObject activity = Data.find(activities, "sid", shop.optString("id"));
			if (activity != null && d <= best && !pushed(r.get("m"), activity)) {
				best = d;
				nearest = activity;
			}
		}
		if (nearest == null) {
			return answer(0).put("shopDistanceDict", distances);
		}
		data().optJSONArray("pushed").put(new JSONObject().put("m", r.get("m")).put("sid", nearest.optInt("sid")));
		return new JSONObject(nearest.toString()).put("m", 1).put("shopDistanceDict", distances);
	}

	private static boolean pushed(String uid, JSONObject activity) {
		JSONArray pushed = data().optJSONArray("pushed");
		for (int i = 0; i < pushed.length(); i++) {
			JSONObject e = pushed.optJSONObject(i);
			if (e.optString("m").equals(uid) && e.optInt("sid") == activity.optInt("sid")) {
				return true;
			}
		}
		return false;
	}

	/** Stores the push ids of the user's device ("m"; "_i" the device) for the push service. */
	private static synchronized JSONObject pushConfig(StubServer.Request r, String service, String ids) throws JSONException {
		JSONArray configs = data().optJSONArray("pushConfigs");
		for (int i = configs.length() - 1; i >= 0; i--) {
			JSONObject c = configs.optJSONObject(i);
			if (c.optString("service").equals(service) && c.optString("device").equals(r.get("_i"))) {
				configs.remove(i);
			}
		}
		configs.put(new JSONObject().put("service", service).put("device", r.get("_i")).put("m", r.get("m")).put("ids", ids));
		return answer(1);
	}
}
