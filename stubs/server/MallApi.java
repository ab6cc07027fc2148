/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's mall screens. The malls
 * and their configuration are the home data's; data/mall.json holds each mall's introduction, its
 * notices and the questions users asked it with the mall's answers (asking stores a question).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class MallApi {

	private MallApi() {
	}

	static void register(StubServer server) {
		server.on("Mall/MallConfig", MallApi::config);
		server.on("Mall/GetMall_V2", MallApi::mallInfo);
		server.on("mall/GetCityList_V2", MallApi::cities);
		server.on("mall/GetList_V2", MallApi::malls);
		server.on("Mall/GetMallDesc", MallApi::introduction);
		server.on("Notification/GetList", MallApi::notices);
		server.on("Notification/GetDetails", MallApi::notice);
		server.on("Mall/MallCommentList", MallApi::questions);
		server.on("Mall/AddComment", MallApi::ask);
	}

	private static JSONArray malls() {
		return Data.file("home").optJSONArray("malls");
	}

	private static JSONObject mall() {
		return Data.file("mall");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	/** The cities that have malls ("n"), in the malls' order. */
	private static JSONObject cities(StubServer.Request r) throws JSONException {
		Set<String> names = new LinkedHashSet<>();
		for (int i = 0; i < malls().length(); i++) {
			names.add(malls().getJSONObject(i).optString("c"));
		}
		JSONArray d = new JSONArray();
		for (String n : names) {
			d.put(new JSONObject().put("n", n));
		}
		return answer(1).put("d", d);
	}

	/**
	 * Page "pi" (of "ps") of the malls in city "c" (a name with or without 市; all without one),
	 * nearest to the position sent first with their distance "dis" (see ShopApi.metres), with the count "c".
	 */
	private static JSONObject malls(StubServer.Request r) throws JSONException {
		String city = r.get("c").replace("市", "").trim();
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < malls().length(); i++) {
			JSONObject m = malls().getJSONObject(i);
			if (city.isEmpty() || m.optString("c").replace("市", "").equals(city)) {
				found.add(new JSONObject(m.toString()).put("dis", ShopApi.metres(r, m.optString("id"))));
			}
		}
		found.sort(Comparator.comparingInt(m -> m.optInt("dis")));
		return answer(1).put("c", found.size()).put("d", Data.page(new JSONArray(found), r.getInt("pi", 1), r.getInt("ps", 10)));
	}

	/** The mall's profile: its home data (name, address, logo, place) with its introduction. */
	private static JSONObject introduction(StubServer.Request r) throws JSONException {
		JSONObject m = Data.find(malls(), "id", r.get("mid"));
		JSONObject intro = Data.find(mall().getJSONArray("intros"), "mid", r.get("mid"));
		if (m == null || intro == null) {
			return answer(-4);
		}
		JSONObject d = new JSONObject(intro.toString()).put("n", m.optString("n"))
				.put("a", m.optString("c") + m.optString("dt") + m.optString("adr")).put("l", m.optString("p"))
				.put("lat", m.optDouble("lat")).put("lng", m.optDouble("lng"));
		d.remove("mid");
		return answer(1).put("d", d);
	}

	/** Page "pi" (of "ps") of the mall's notices, newest first, without their text. */
	private static JSONObject notices(StubServer.Request r) throws JSONException {
		JSONArray all = Data.ofMall(mall().getJSONArray("notices"), r.get("mid"));
		JSONArray newest = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject n = all.getJSONObject(i);
			newest.put(new JSONObject().put("id", n.getInt("id")).put("n", n.optString("n")).put("t", n.optString("t")));
		}
		return answer(1).put("d", Data.page(newest, r.getInt("pi", 1), r.getInt("ps", 10)));
	}

	private static JSONObject notice(StubServer.Request r) throws JSONException {
		JSONObject n = Data.find(Data.ofMall(mall().getJSONArray("notices"), r.get("mid")), "id", r.get("ntid"));
		if (n == null) {
			return answer(-4);
		}
		return answer(1).put("d", new JSONObject().put("n", n.optString("n")).put("t", n.optString("t"))
				.put("c", n.optString("c")).put("p", n.optString("p")));
	}

	/**
	 * Page "pi" (of "ps") of the user's questions to the mall with its answers ("q" asked at "qt",
	 * "a" answered at "at"), newest first; "c" counts them, "mp" and "up" are the mall's and the
	 * user's pictures. Without a log-in there are none.
	 */
	private static JSONObject questions(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		JSONArray all = mall().getJSONArray("comments");
		JSONArray mine = new JSONArray();
		for (int i = all.length() - 1; user != null && i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			if (c.optString("mid").equals(r.get("mid")) && c.optString("u").equals(user.optString("u"))) {
				mine.put(c);
			}
		}
		JSONObject m = Data.find(malls(), "id", r.get("mid"));
		return answer(1).put("c", mine.length()).put("mp", m == null ? "" : m.optString("p"))
				.put("up", user == null ? "" : user.optString("a")).put("d", Data.page(mine, r.getInt("pi", 1), r.getInt("ps", 5)));
	}

	/** Stores the logged-in user's question "c" to the mall, unanswered. */
	private static JSONObject ask(StubServer.Request r) throws JSONException {
		JSONObject user = UserApi.me(r);
		if (user == null) {
			return answer(1202);
		}
		if (r.get("c").trim().isEmpty()) {
			return answer(100000).put("msg", "请填写内容");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		mall().getJSONArray("comments").put(new JSONObject().put("mid", r.get("mid")).put("u", user.optString("u"))
				.put("q", r.get("c")).put("qt", now).put("a", "").put("at", ""));
		return answer(1);
	}

	/** The mall's feature switches, under "data" (the app reads no status here); {} for an unknown mall. */
	private static JSONObject config(StubServer.Request r) throws Exception {
		JSONObject config = Data.find(Data.file("home").optJSONArray("configs"), "mid", r.get("mid"));
		if (config == null) {
			return new JSONObject();
		}
		JSONObject data = new JSONObject(config.toString());
		data.remove("mid");
		return new JSONObject().put("data", data);
	}

	private static JSONObject mallInfo(StubServer.Request r) throws Exception {
		JSONObject mall = Data.find(Data.file("home").optJSONArray("malls"), "id", r.get("mid"));
		return mall == null ? new JSONObject().put("m", -4) : new JSONObject().put("m", 1).put("d", mall);
	}
}
