/*
 * Part of the backend stand-in (see StubServer): the map's GIS endpoints (a mall's building with
 * its floors and places, each floor's SVG, the common icons, routes between two places) and the
 * mall's floor list, from the seed data/map.json. A route is the shortest way along the roads
 * drawn in the floors' SVG (the lines of the group "roads"); floors are joined where an elevator,
 * escalator or stair with the same id stands on both, the kind the user prefers (rm: 2 elevator,
 * 3 escalator, 4 stairs) costing less. Shop suggestions and the floor's shops with promotions
 * come from the shop and coupon screens' data (shops.json, coupons.json).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import javax.xml.parsers.DocumentBuilderFactory;

final class MapApi {

	private MapApi() {
	}

	static void register(StubServer server) {
		try {
			registerFloors(server);
		} catch (JSONException e) {
			throw new IllegalStateException("seed data map", e);
		}
		server.on("Services/MallFloorPOI", r -> buildingPoi(r.get("mallid")));
		server.on("mall/Getfloorlist", r -> floorList(r.get("mid")));
		server.on("Mall/GetBlockAndFloorList", r -> blockList(r.get("mid")));
		server.on("Navigation/GetGSegment", MapApi::route);
		server.on("shop/GetShopSuggest", MapApi::shopSuggest);
		server.on("Promotion/GetFloorPromotionShopList", MapApi::floorPromotions);
	}

	/** The common icons and each floor's SVG, under the names the map library asks for them by. */
	private static void registerFloors(StubServer server) throws JSONException {
		JSONObject seed = Data.file("map");
		server.on("map/common.svg", r -> seed.getString("common"));
		JSONArray buildings = seed.getJSONArray("buildings");
		for (int i = 0; i < buildings.length(); i++) {
			JSONObject b = buildings.getJSONObject(i);
			JSONArray floors = b.getJSONArray("floors");
			for (int j = 0; j < floors.length(); j++) {
				JSONObject f = floors.getJSONObject(j);
				server.on("map/" + b.getString("bid") + "_" + f.getString("num"), r -> f.getString("svg"));
			}
		}
	}

	static JSONObject building(String mid) throws JSONException {
		return Data.find(Data.file("map").getJSONArray("buildings"), "mid", mid);
	}

	/** The building as the map library reads it: floors by number with their places (bizList). */
	private static String buildingPoi(String mallId) throws JSONException {
		JSONObject b = building(mallId);
		if (b == null) {
			return new JSONObject().put("status", -1).put("errorCode", 1).toString();
		}
		JSONArray floorList = new JSONArray();
		JSONArray floors = b.getJSONArray("floors");
		for (int i = 0; i < floors.length(); i++) {
			JSONObject f = floors.getJSONObject(i);
			JSONArray bizList = new JSONArray();
			JSONArray pois = f.getJSONArray("pois");
			for (int j = 0; j < pois.length(); j++) {
				JSONObject p = pois.getJSONObject(j);
				bizList.put(new JSONObject().put("bizId", p.getString("bizId")).put("mapAreaId", p.getString("mapAreaId"))
						.put("name", p.getString("name")));
			}
			floorList.put(new JSONObject().put("num", f.getString("num")).put("bizList", bizList));
		}
		JSONObject data = new JSONObject().put("bid", b.getString("bid")).put("heading", b.getDouble("heading"))
				.put("floorList", floorList);
		return new JSONObject().put("status", 0).put("errorCode", 0).put("data", data).toString();
	}

	/** The mall's floors, the first one as the default floor. */
	private static String floorList(String mid) throws JSONException {
		JSONObject b = building(mid);
		if (b == null) {
			return new JSONObject().put("m", 0).put("msg", "no map of this mall").toString();
		}
		JSONArray floors = b.getJSONArray("floors");
		return new JSONObject().put("m", 1).put("fid", floors.getJSONObject(0).getString("num")).put("d", floors(b, null))
				.toString();
	}

	/** The building's floors (those of the given numbers, or all) as the app lists them. */
	private static JSONArray floors(JSONObject b, JSONArray nums) throws JSONException {
		JSONArray d = new JSONArray();
		JSONArray floors = b.getJSONArray("floors");
		for (int i = 0; i < floors.length(); i++) {
			JSONObject f = floors.getJSONObject(i);
			if (nums == null || nums.toString().contains("\"" + f.getString("num") + "\"")) {
				d.put(new JSONObject().put("ID", f.getString("num")).put("Name", f.getString("name"))
						.put("IsHavePark", f.getBoolean("park")).put("IsHaveShop", f.getJSONArray("pois").length() > 0));
			}
		}
		return d;
	}

	/** The mall's blocks, each with its floors. */
	private static String blockList(String mid) throws JSONException {
		JSONObject b = building(mid);
		if (b == null) {
			return new JSONObject().put("m", 0).put("msg", "no map of this mall").toString();
		}
		JSONArray d = new JSONArray();
		JSONArray blocks = b.getJSONArray("blocks");
		for (int i = 0; i < blocks.length(); i++) {
			JSONObject block = blocks.getJSONObject(i);
			d.put(new JSONObject().put("ID", block.getInt("ID")).put("Name", block.getString("Name"))
					.put("Floors", floors(b, block.getJSONArray("floors"))));
		}
		return new JSONObject().put("m", 1).put("d", d).toString();
	}

	/** The mall's shops whose name holds "n" (any case), at most "ps", with their place on the map. */
	private static String shopSuggest(StubServer.Request r) throws JSONException {
		JSONArray shops = Data.ofMall(Data.file("shops").getJSONArray("shops"), r.get("mid"));
		String name = r.get("n").toLowerCase(java.util.Locale.ROOT);
		JSONArray d = new JSONArray();
		for (int i = 0; i < shops.length() && d.length() < r.getInt("ps", 10); i++) {
			JSONObject s = shops.getJSONObject(i);
			if (s.getString("n").toLowerCase(java.util.Locale.ROOT).contains(name)) {
				boolean exact = s.optDouble("dx", -1) > 0 && s.optDouble("dy", -1) > 0;
				d.put(new JSONObject().put("id", s.getInt("id")).put("n", s.getString("n")).put("cn", s.optString("cn"))
						.put("bn", s.optString("bn")).put("f", s.optString("f")).put("fid", s.getInt("fid"))
						.put("x", exact ? s.getDouble("dx") : s.getDouble("x")).put("y", exact ? s.getDouble("dy") : s.getDouble("y")));
			}
		}
		return new JSONObject().put("m", 1).put("d", d).toString();
	}

	/**
	 * The shops on floor "fid" that a coupon promotion of the mall names (data/coupons.json), each
	 * with the ticket type of the promotion's first coupon.
	 */
	private static String floorPromotions(StubServer.Request r) throws JSONException {
		JSONArray shops = Data.file("shops").getJSONArray("shops");
		JSONArray promotions = Data.ofMall(Data.file("coupons").getJSONArray("promotions"), r.get("mid"));
		JSONArray d = new JSONArray();
		JSONArray sp = new JSONArray();
		for (int i = 0; i < promotions.length(); i++) {
			JSONObject p = promotions.getJSONObject(i);
			JSONArray sl = p.optJSONArray("sl");
			JSONArray coupons = p.optJSONArray("coupons");
			for (int j = 0; p.optString("kind").equals("p") && sl != null && j < sl.length(); j++) {
				String sid = sl.getJSONObject(j).optString("sid");
				JSONObject shop = Data.find(shops, "id", sid);
				if (shop != null && shop.optString("fid").equals(r.get("fid")) && !d.toString().contains(sid)) {
					d.put(Integer.parseInt(sid));
					int tt = coupons == null || coupons.length() == 0 ? 0 : coupons.getJSONObject(0).optInt("tt");
					sp.put(new JSONObject().put("sid", Integer.parseInt(sid)).put("tt", tt));
				}
			}
		}
		return new JSONObject().put("m", 1).put("d", d).put("sp", sp).toString();
	}

	private static String route(StubServer.Request r) throws Exception {
		JSONObject b = building(r.get("mid"));
		if (b == null) {
			return new JSONObject().put("m", 0).put("msg", "no map of this mall").toString();
		}
		Graph g = new Graph(b);
		String from = g.join(r.get("fpfid"), Float.parseFloat(r.get("fpx")), Float.parseFloat(r.get("fpy")));
		String to = g.join(r.get("tpfid"), Float.parseFloat(r.get("tpx")), Float.parseFloat(r.get("tpy")));
		List<String> path = from == null || to == null ? null : g.shortest(from, to, r.getInt("rm", 1));
		if (path == null) {
			return new JSONObject().put("m", 0).put("msg", "no route").toString();
		}
		JSONArray gs = new JSONArray();
		JSONObject seg = null;
		for (String key : path) {
			String[] k = key.split("\\|");
			if (seg == null || !k[0].equals(String.valueOf(seg.getInt("FloorID")))) {
				seg = new JSONObject().put("FloorID", Integer.parseInt(k[0])).put("Points", new JSONArray());
				gs.put(seg);
			}
			seg.getJSONArray("Points").put(new JSONObject().put("X", Double.parseDouble(k[1])).put("Y", Double.parseDouble(k[2])));
			seg.put("LPntCount", seg.getJSONArray("Points").length());
		}
		return new JSONObject().put("m", 1).put("gs", gs).toString();
	}

	/** The roads of all floors of a building as one graph; a node is "floor|x|y". */
	static final class Graph {
		private static final String[] KINDS = { "elevator", "escalator", "stair" };
		private final Map<String, Map<String, Double>> edges = new HashMap<>();
		private final Map<String, List<float[]>> roads = new HashMap<>();
		/** For each link between floors, the kind of its elevator, escalator or stair. */
		private final Map<String, String> linkKind = new HashMap<>();

		Graph(JSONObject building) throws Exception {
			Map<String, Map<String, String>> connectors = new LinkedHashMap<>();
			JSONArray floors = building.getJSONArray("floors");
			for (int i = 0; i < floors.length(); i++) {
				String fid = floors.getJSONObject(i).getString("num");
				Element svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(floors.getJSONObject(i).getString("svg").getBytes(StandardCharsets.UTF_8)))
						.getDocumentElement();
				List<float[]> lines = new ArrayList<>();
				roads.put(fid, lines);
				NodeList groups = svg.getElementsByTagName("g");
				for (int j = 0; j < groups.getLength(); j++) {
					Element group = (Element) groups.item(j);
					if (!group.getAttribute("id").equals("roads")) {
						continue;
					}
					NodeList ls = group.getElementsByTagName("line");
					for (int k = 0; k < ls.getLength(); k++) {
						Element l = (Element) ls.item(k);
						float[] line = { num(l, "x1"), num(l, "y1"), num(l, "x2"), num(l, "y2") };
						lines.add(line);
						boolean oneWay = l.getAttribute("class").equals("oneway");
						link(key(fid, line[0], line[1]), key(fid, line[2], line[3]), dist(line[0], line[1], line[2], line[3]), oneWay);
					}
				}
				NodeList rects = svg.getElementsByTagName("rect");
				for (int j = 0; j < rects.getLength(); j++) {
					Element e = (Element) rects.item(j);
					for (String kind : KINDS) {
						if (e.getAttribute("class").equals(kind) && !e.getAttribute("id").isEmpty()) {
							String at = nearestNode(fid, num(e, "x") + num(e, "width") / 2, num(e, "y") + num(e, "height") / 2);
							connectors.computeIfAbsent(kind + "#" + e.getAttribute("id"), c -> new LinkedHashMap<>()).put(fid, at);
						}
					}
				}
			}
			for (Map.Entry<String, Map<String, String>> c : connectors.entrySet()) {
				List<String> at = new ArrayList<>(c.getValue().values());
				for (int i = 0; i < at.size(); i++) {
					for (int j = i + 1; j < at.size(); j++) {
						if (at.get(i) != null && at.get(j) != null) {
							link(at.get(i), at.get(j), 0, false);
							linkKind.put(at.get(i) + ">" + at.get(j), c.getKey().split("#")[0]);
							linkKind.put(at.get(j) + ">" + at.get(i), c.getKey().split("#")[0]);
						}
					}
				}
			}
		}

		private static float num(Element e, String name) {
			String v = e.getAttribute(name);
			return v.isEmpty() ? 0 : Float.parseFloat(v);
		}

		private static String key(String fid, float x, float y) {
			return fid + "|" + x + "|" + y;
		}

		private static double dist(float x1, float y1, float x2, float y2) {
			return Math.hypot(x2 - x1, y2 - y1);
		}

		private void link(String a, String b, double d, boolean oneWay) {
			edges.computeIfAbsent(a, k -> new HashMap<>()).put(b, d);
			edges.computeIfAbsent(b, k -> new HashMap<>());
			if (!oneWay) {
				edges.get(b).put(a, d);
			}
		}

		private String nearestNode(String fid, float x, float y) {
			String best = null;
			double bestDist = Double.MAX_VALUE;
			for (String node : edges.keySet()) {
				String[] k = node.split("\\|");
				double d = dist(x, y, Float.parseFloat(k[1]), Float.parseFloat(k[2]));
				if (k[0].equals(fid) && d < bestDist) {
					best = node;
					bestDist = d;
				}
			}
			return best;
		}

		/** The point on the floor's nearest road, joined into the graph; null on a floor without roads. */
		String join(String fid, float x, float y) {
			float[] best = null;
			float[] bestPoint = null;
			double bestDist = Double.MAX_VALUE;
			for (float[] l : roads.getOrDefault(fid, new ArrayList<>())) {
				float dx = l[2] - l[0];
				float dy = l[3] - l[1];
				float t = Math.max(0, Math.min(1, ((x - l[0]) * dx + (y - l[1]) * dy) / (dx * dx + dy * dy)));
				float[] p = { l[0] + t * dx, l[1] + t * dy };
				double d = dist(x, y, p[0], p[1]);
				if (d < bestDist) {
					best = l;
					bestPoint = p;
					bestDist = d;
				}
			}
			if (best == null) {
				return null;
			}
			String at = key(fid, bestPoint[0], bestPoint[1]);
			String a = key(fid, best[0], best[1]);
			String b = key(fid, best[2], best[3]);
			if (!at.equals(a) && !at.equals(b)) {
				boolean oneWay = !edges.get(b).containsKey(a);
				link(a, at, dist(best[0], best[1], bestPoint[0], bestPoint[1]), oneWay);
				link(at, b, dist(bestPoint[0], bestPoint[1], best[2], best[3]), oneWay);
			}
			return at;
		}

		/** Dijkstra; a change of floor costs 10 by the preferred kind and 100 by another. */
		List<String> shortest(String from, String to, int rm) {
			String preferred = rm >= 2 && rm <= 4 ? KINDS[rm - 2] : null;
			Map<String, Double> best = new HashMap<>();
			Map<String, String> prev = new HashMap<>();
			PriorityQueue<Object[]> open = new PriorityQueue<>((p, q) -> Double.compare((Double) p[1], (Double) q[1]));
			open.add(new Object[] { from, 0.0 });
			best.put(from, 0.0);
			HashSet<String> done = new HashSet<>();
			while (!open.isEmpty()) {
				Object[] top = open.poll();
				String node = (String) top[0];
				if (!done.add(node)) {
					continue;
				}
				if (node.equals(to)) {
					List<String> path = new ArrayList<>();
					for (String n = to; n != null; n = prev.get(n)) {
						path.add(0, n);
					}
					return path;
				}
				for (Map.Entry<String, Double> e : edges.getOrDefault(node, new HashMap<>()).entrySet()) {
					String kind = linkKind.get(node + ">" + e.getKey());
					double cost = e.getValue() + (kind == null ? 0 : preferred == null || kind.equals(preferred) ? 10 : 100);
					double d = (Double) top[1] + cost;
					if (d < best.getOrDefault(e.getKey(), Double.MAX_VALUE)) {
						best.put(e.getKey(), d);
						prev.put(e.getKey(), node);
						open.add(new Object[] { e.getKey(), d });
					}
				}
			}
			return null;
		}
	}
}
