/*
 * Part of the backend stand-in (see StubServer): the seed data, read once from stubs/server/data/NAME.json
 * and kept in memory, where requests that store something (a user, an order) change it.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Data {

	private static final Map<String, JSONObject> files = new HashMap<>();

	private Data() {
	}

	/** The seed file stubs/server/data/NAME.json, as the server now holds it. */
	public static synchronized JSONObject file(String name) {
		JSONObject data = files.get(name);
		if (data == null) {
			File f = new File(System.getProperty("user.dir"), "stubs/server/data/" + name + ".json");
			try {
				data = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("seed data " + f, e);
			}
			files.put(name, data);
		}
		return data;
	}

	/** The items of a list whose "mid" is the given mall (items without "mid" belong to every mall). */
	public static JSONArray ofMall(JSONArray items, String mid) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && (!item.has("mid") || item.optString("mid").equals(mid))) {
				out.put(item);
			}
		}
		return out;
	}

	/** The item of a list whose field has the given value, or null. */
	public static JSONObject find(JSONArray items, String field, String value) {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && item.optString(field).equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** Page p (from 1) of size n of a list. */
	public static JSONArray page(JSONArray items, int p, int n) {
		JSONArray out = new JSONArray();
		int from = Math.max(0, (p - 1) * n);
		for (int i = from; i < items.length() && i < from + n; i++) {
			out.put(items.opt(i));
		}
		return out;
	}
}
