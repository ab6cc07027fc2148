/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's more screens (more
 * menu, switch of the test API, share texts, app version and its download, mall games and their
 * prizes) and the backend's web pages that the app's web screens load: small plain HTML pages
 * computed from the request, whose links call the screens' JavaScript bridges. Seed data:
 * data/more.json; a game page that is played stores the prize it gives for the user.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class MoreApi {

	private MoreApi() {
	}

	static void register(StubServer s) {
		s.on("Mall/GetMoreInfo", MoreApi::moreInfo);
		s.on("Mall/ChangeApi", r -> answer(r.get("p").equals(data().optString("changeApiPassword")) ? 1 : 0));
		s.on("Mall/GetShareAppDocs", MoreApi::shareDocs);
		s.on("app/GetAPKVers", MoreApi::version);
		s.on("android/brinotra.apk", MoreApi::apk);
		s.on("mall/GameList", r -> answer(1).put("d", Data.ofMall(data().optJSONArray("games"), r.get("mid"))));
		s.on("mall/GameAwardsList", MoreApi::awards);
		s.on("mall/GameAwardsDetails", MoreApi::award);
		s.on("MMall/User/WantProcessingOrderCount", MoreApi::processingOrders);
		s.on("Mall/Help", r -> page("使用帮助", list(data().optJSONArray("help"))));
		s.on("game/play", MoreApi::gamePage);
		JSONArray events = Data.file("search").optJSONArray("pointEvents");
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.optJSONObject(i);
			s.on(URI.create(event.optString("url")).getPath(), r -> eventPage(event, r));
		}
		s.on("lottery/orders", MoreApi::lotteryPage);
		s.on("Checkin/Index", MoreApi::signPage);
		s.on("groupon/terms", r -> page("团购流程", "<p>" + mallName(r.get("mid")) + "团购" + r.get("id") + "的购买与退款流程</p>"));
		s.on("Product/Terms", r -> page("退换货流程", "<p>" + mallName(r.get("mid")) + "商品" + r.get("id") + "的购买与退换货条款</p>"));
		s.on("selected/list", MoreApi::featuredPage);
		s.on("home/service", MoreApi::servicePage);
		s.on("user/pact", r -> page("用户协议", "<p>欢迎使用" + mallName(r.get("mid")) + "APP，注册即表示同意本协议。</p>"));
		s.on("MallCard/instructions", r -> page("会员卡说明", "<p>" + mall(r.get("mid")).optString("card") + "</p>"));
	}

	private static JSONObject data() {
		return Data.file("more");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	/** The seed mall of this id (an empty one when there is none). */
	private static JSONObject mall(String mid) {
		JSONObject mall = Data.find(data().optJSONArray("malls"), "mid", mid);
		return mall == null ? new JSONObject() : mall;
	}

	private static String mallName(String mid) {
		return mall(mid).optString("n", "商场");
	}

	/** How many of the user's questions to the mall have the mall's answer. */
	private static int replies(StubServer.Request r) throws Exception {
		JSONArray questions = StubServer.ask("Mall/MallCommentList", r, "pi", "1", "ps", "1000").getJSONArray("d");
		int answered = 0;
		for (int i = 0; i < questions.length(); i++) {
			answered += questions.getJSONObject(i).optString("a").isEmpty() ? 0 : 1;
		}
		return answered;
	}

	/** Which entries the more menu shows for the mall, and the user's unread messages and answered questions. */
	private static JSONObject moreInfo(StubServer.Request r) throws Exception {
		JSONObject more = Data.find(data().optJSONArray("more"), "mid", r.get("mid"));
		return answer(1).put("sn", more == null ? 0 : more.optInt("sn")).put("sg", more == null ? 0 : more.optInt("sg"))
				.put("unc", UserApi.unread(r)).put("rc", replies(r));
	}

	/** The texts for sharing the app: the link to download it (in "sr"), the WeChat and QQ links. */
	private static JSONObject shareDocs(StubServer.Request r) throws JSONException {
		String name = mallName(r.get("mid"));
		String download = "http://update.shopapp.example/android/brinotra.apk?mid=" + r.get("mid");
		return answer(1).put("sr", "我在用" + name + "APP，逛商场、领优惠、停车缴费都方便，下载地址：" + download)
				.put("wr", name + "APP，逛商场、领优惠、停车缴费都方便").put("wu", download).put("au", download);
	}

	/** The newest version of the app: its code, name, notes and download address. */
	private static JSONObject version(StubServer.Request r) throws JSONException {
		JSONObject apk = data().optJSONObject("apk");
		return answer(1).put("v", apk.optInt("v")).put("vn", apk.optString("vn")).put("d", apk.optString("d"))
				.put("u", "http://update.shopapp.example/android/brinotra.apk?v=" + apk.optInt("v"));
	}

	/** The download of the newest version: a small file of the seed's size naming that version. */
	private static byte[] apk(StubServer.Request r) {
		JSONObject apk = data().optJSONObject("apk");
		byte[] line = ("brinotra " + apk.optString("vn") + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[apk.optInt("size")];
		for (int i = 0; i < file.length; i++) {
			file[i] = line[i % line.length];
		}
		return file;
	}

	/** The user's prizes in the mall; a request without a user is answered with 1202 (log in again). */
	private static JSONObject awards(StubServer.Request r) throws JSONException {
		if (r.get("m").isEmpty()) {
			return answer(1202);
		}
		JSONArray mine = new JSONArray();
		JSONArray all = Data.ofMall(data().optJSONArray("awards"), r.get("mid"));
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("u").equals(r.get("m"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		return answer(1).put("d", mine);
	}

	/** One of the user's prizes: its name, code to show at the desk, how to exchange it, its state. */
	private static JSONObject award(StubServer.Request r) throws JSONException {
		JSONObject a = Data.find(data().optJSONArray("awards"), "id", r.get("aid"));
		if (a == null || !a.optString("u").equals(r.get("m"))) {
			return answer(0).put("_e", "奖品不存在");
		}
		return answer(1).put("n", a.optString("an")).put("v", a.optString("v")).put("d", a.optString("d")).put("s", a.optInt("s"));
	}

	/** The user's orders at the restaurant mall that are still being processed. */
	private static JSONObject processingOrders(StubServer.Request r) throws JSONException {
		int n = 0;
		JSONArray orders = data().optJSONArray("lsjOrders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.optString("u").equals(r.get("m")) && o.optInt("s") == 1) {
				n++;
			}
		}
		return answer(1).put("d", n);
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	private static String list(JSONArray items) {
		StringBuilder ul = new StringBuilder("<ul>");
		for (int i = 0; i < items.length(); i++) {
			ul.append("<li>").append(items.optString(i)).append("</li>");
		}
		return ul.append("</ul>").toString();
	}

	private static String call(String js, String text) {
		return "<p><a href=\"javascript:" + js + "\">" + text + "</a></p>";
	}

	/**
	 * A play of a mall game (request parameters gid and m, the user): the prize it gives, stored
	 * for the user, with the page's calls to the game screen's bridge ("game").
	 */
	private static synchronized String gamePage(StubServer.Request r) throws JSONException {
		JSONObject game = Data.find(data().optJSONArray("games"), "id", r.get("gid"));
		if (game == null) {
			return page("游戏", "<p>游戏不存在</p>" + call("game.gameQuit()", "返回"));
		}
		JSONArray prizes = game.optJSONArray("prizes");
		if (r.get("m").isEmpty() || prizes.length() == 0) {
			return page(game.optString("n"), "<p>请登录后参与</p>" + call("game.gameQuit()", "返回"));
		}
		JSONArray awards = data().optJSONArray("awards");
		int id = 0;
		for (int i = 0; i < awards.length(); i++) {
			id = Math.max(id, awards.getJSONObject(i).optInt("id"));
		}
		id++;
		String prize = prizes.optString(id % prizes.length());
		awards.put(new JSONObject().put("id", id).put("mid", game.optString("mid")).put("u", r.get("m"))
				.put("gid", game.optInt("id")).put("n", game.optString("n")).put("an", prize).put("s", 0)
				.put("v", String.format("GA%04d%04d", id, game.optInt("id"))).put("d", game.optString("d"))
				.put("t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())));
		return page(game.optString("n"), "<p>恭喜您获得" + prize + "</p>" + call("game.gameOver('" + id + "')", "查看奖品")
				+ call("game.toAward()", "我的奖品") + call("game.gameQuit()", "返回"));
	}

	/** The user's check-in page: the days the user has checked in so far (the users' seed data of UserApi). */
	private static String signPage(StubServer.Request r) {
		JSONObject user = r.get("m").isEmpty() ? null : Data.find(UserApi.users().optJSONArray("users"), "u", r.get("m"));
		JSONArray days = user == null ? null : user.optJSONArray("checkins");
		return page("签到", "<p>会员" + r.get("m") + "在" + mallName(r.get("mid")) + "签到</p><p>已签到"
				+ (days == null ? 0 : days.length()) + "天</p>");
	}

	/**
	 * A stamp-collecting event's page, at its address in data/search.json: its shops, each marked as
	 * stamped or not for the user ("u"), with its calls to the event screen's bridge ("PointEvent").
	 */
	private static String eventPage(JSONObject event, StubServer.Request r) {
		JSONArray shops = event.optJSONArray("shops"), stamps = Data.file("search").optJSONArray("stamps"), rows = new JSONArray();
		int mine = 0;
		for (int i = 0; i < shops.length(); i++) {
			boolean stamped = false;
			for (int j = 0; j < stamps.length(); j++) {
				JSONObject stamp = stamps.optJSONObject(j);
				stamped |= !r.get("u").isEmpty() && stamp.optString("u").equals(r.get("u"))
						&& stamp.optString("peid").equals(event.optString("peid")) && stamp.optString("sid").equals(shops.optString(i));
			}
			mine += stamped ? 1 : 0;
			JSONObject shop = Data.find(Data.file("shops").optJSONArray("shops"), "id", shops.optString(i));
			rows.put(shop.optString("n") + (stamped ? " 已集章" : " 未集章"));
		}
		return page(event.optString("n"), "<p>已集" + mine + "/" + shops.length() + "</p>" + list(rows)
				+ call("PointEvent.scanQR()", "扫一扫") + call("PointEvent.openModule('1')", "逛商户")
				+ call("PointEvent.openModule('2')", "看活动"));
	}

	/** The user's ("u") lottery orders. */
	private static String lotteryPage(StubServer.Request r) {
		JSONArray all = data().optJSONArray("lotteryOrders"), mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (!r.get("u").isEmpty() && o.optString("u").equals(r.get("u"))) {
				mine.put(o.optString("n") + " " + o.optString("no") + " " + o.optInt("c") + "注 " + o.optString("tp") + "元 "
						+ o.optString("t") + " " + o.optString("s"));
			}
		}
		return page("我的彩票", mine.length() == 0 ? "<p>暂无彩票订单</p>" : list(mine));
	}

	/** The mall's daily picks, each opening its details through the screen's bridge ("dailyPick"). */
	private static String featuredPage(StubServer.Request r) {
		JSONArray picks = Data.ofMall(data().optJSONArray("featured"), r.get("mid"));
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < picks.length(); i++) {
			JSONObject p = picks.optJSONObject(i);
			body.append(call("dailyPick.gotoActivity('" + p.optString("type") + "','" + p.optString("id") + "')", p.optString("n")));
		}
		return page("每日精选", body.append(call("dailyPick.NotificationQuit()", "关闭")).toString());
	}

	/**
	 * The mall's service page: the information desk on the map and its phone, through the service
	 * tab's bridge ("server"). The tab loads it without a mall id; the first mall's desk is shown then.
	 */
	private static String servicePage(StubServer.Request r) {
		JSONArray all = data().optJSONArray("service");
		JSONObject desk = r.get("mid").isEmpty() ? all.optJSONObject(0) : Data.find(all, "mid", r.get("mid"));
		if (desk == null) {
			return page("服务", "<p>暂无服务信息</p>");
		}
		return page("服务", call("server.startInformationDesk('" + desk.optString("fid") + "','" + desk.optString("x") + "','"
				+ desk.optString("y") + "')", "服务台在哪") + call("server.startCalling('" + desk.optString("tel") + "')", "联系客服"));
	}
}
