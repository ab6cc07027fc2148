/* Part of the backend stand-in (see StubServer): the endpoints of the app's home screens. */
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeApi {

	private HomeApi() {
	}

	static void register(StubServer server) {
		server.on("v3/user/getMallCardSetting", r -> answer(byMid("settings", r)));
		server.on("Home/GetHomeTemplateVersion", HomeApi::version);
		server.on("mall/GetMallScrollPics_v2", r -> list("scrollPics", r).put("hc", byMid("dailyPicks", r) == null ? 0 : 1));
		server.on("Home/GetHomeTemplateInfo_v2", HomeApi::templateOne);
		server.on("Mall/MallGrouponAndProduct", HomeApi::grouponsAndSales);
		server.on("home/template", HomeApi::template);
		server.on("api/TrackPageview", r -> track("pageviews", r));
		server.on("api/trackevent", r -> track("events", r));
		JSONObject icons = home().optJSONObject("icons");
		for (Iterator<String> paths = icons.keys(); paths.hasNext();) {
			String path = paths.next();
			String color = icons.optString(path);
			String word = path.startsWith("tab/") ? path.substring(4).replace("_on.png", "").replace(".png", "") : null;
			server.on(path, r -> png(color, word, r));
		}
	}

	/**
	 * A picture of the home screen (tab and module icons, mall logos, banner pages on images.shopcdn.example): a plain square in the
	 * icon's colour, at the width and height the app asks for; a tab's icon carries the tab's name, as the tab has no label.
	 */
	private static byte[] png(String color, String word, StubServer.Request r) throws IOException {
		int w = Math.max(1, Math.min(r.getInt("w", 48), 512));
		int h = Math.max(1, Math.min(r.getInt("h", 48), 512));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(color.substring(1), 16);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		if (word != null) {
			Graphics2D g = image.createGraphics();
			g.setColor(Color.BLACK);
			int size = Math.max(8, h / 4);
			while (size > 8 && g.getFontMetrics(new Font(Font.SANS_SERIF, Font.BOLD, size)).stringWidth(word) > w - 4) {
				size--;
			}
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
			g.drawString(word, Math.max(0, (w - g.getFontMetrics().stringWidth(word)) / 2), (h + g.getFontMetrics().getAscent()) / 2 - 2);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Statistics: page views (from "f" to "t") and user actions ("a" on page "p") are kept in order. */
	private static JSONObject track(String list, StubServer.Request r) throws JSONException {
		JSONObject home = home();
		synchronized (home) {
			if (!home.has(list)) {
				home.put(list, new JSONArray());
			}
			home.getJSONArray(list).put(new JSONObject(r.params));
		}
		return new JSONObject().put("m", 1);
	}

	private static JSONObject home() {
		return Data.file("home");
	}

	/** The entry of a per-mall list for the request's mall, or null. */
	private static JSONObject byMid(String list, StubServer.Request r) {
		return Data.find(home().optJSONArray(list), "mid", r.get("mid"));
	}

	/** m 1 with the object as "d", or m -4 (no data) when there is none. */
	private static JSONObject answer(JSONObject d) throws JSONException {
		return d == null ? new JSONObject().put("m", -4) : new JSONObject().put("m", 1).put("d", d);
	}

	private static JSONObject list(String list, StubServer.Request r) throws JSONException {
		return new JSONObject().put("m", 1).put("d", Data.ofMall(home().optJSONArray(list), r.get("mid")));
	}

	/**
	 * The home 团购 · 特卖 rows: the mall's groupons, then its sales, that are on sale and not sold out, each
	 * with the name, price and picture that its details show and the details it opens (category 2; type 4
	 * a groupon, 5 a sale, whose price is its first kind's).
	 */
	private static JSONObject grouponsAndSales(StubServer.Request r) throws JSONException {
		JSONArray d = new JSONArray();
		JSONArray groupons = Data.ofMall(GrouponApi.data().optJSONArray("groupons"), r.get("mid"));
		for (int i = 0; i < groupons.length(); i++) {
			JSONObject g = groupons.optJSONObject(i);
			if (GrouponApi.onSale(g) && g.optInt("rc") > 0) {
				d.put(row(4, g, g.optString("gp"), g.optString("p")));
			}
		}
		JSONArray sales = Data.ofMall(GrouponApi.data().optJSONArray("sales"), r.get("mid"));
		for (int i = 0; i < sales.length(); i++) {
			JSONObject p = sales.optJSONObject(i);
			if (GrouponApi.onSale(p) && GrouponApi.stock(p) > 0) {
				d.put(row(5, p, p.optJSONArray("pl").optJSONObject(0).optString("cp"), p.optJSONArray("p").optString(0)));
			}
		}
		return new JSONObject().put("m", 1).put("d", d);
	}

	private static JSONObject row(int type, JSONObject item, String price, String picture) throws JSONException {
		return new JSONObject().put("category", 2).put("type", type).put("activityID", item.optInt("id"))
				.put("n", item.optString("n")).put("pr", price).put("p", picture);
	}

	/** The version of one part of the home configuration ("pm"); 0 while the mall has none. */
	private static JSONObject version(StubServer.Request r) throws JSONException {
		JSONArray versions = Data.ofMall(home().optJSONArray("versions"), r.get("mid"));
		JSONObject v = Data.find(versions, "pm", r.get("pm"));
		return new JSONObject().put("m", 1).put("v", v == null ? 0 : v.optInt("v"));
	}

	private static JSONObject templateOne(StubServer.Request r) throws JSONException {
		JSONObject t = byMid("templateOne", r);
		return t == null ? new JSONObject().put("m", -4)
				: new JSONObject().put("m", 1).put("s", t.optInt("s")).put("d", t.optJSONArray("d"));
	}

	/**
	 * The home web template: a page of the mall's links, each naming its target the way the app's
	 * web views read it (_targetType, _actType). The app loads it without a mall id; the first
	 * mall's page is served then.
	 */
	private static String template(StubServer.Request r) {
		JSONArray all = home().optJSONArray("template");
		JSONObject t = r.get("mid").isEmpty() ? all.optJSONObject(0) : Data.find(all, "mid", r.get("mid"));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		html.append(t == null ? "" : t.optString("title")).append("</title></head><body><ul>");
		JSONArray links = t == null ? new JSONArray() : t.optJSONArray("links");
		for (int i = 0; i < links.length(); i++) {
			JSONObject link = links.optJSONObject(i);
			html.append("<li><a href=\"http://lapp.vendor.example/home/open?_targetType=")
					.append(link.optInt("_targetType")).append("&_actType=").append(link.optInt("_actType"))
					.append("\">").append(link.optString("n")).append("</a></li>");
		}
		return html.append("</ul></body></html>").toString();
	}
}
