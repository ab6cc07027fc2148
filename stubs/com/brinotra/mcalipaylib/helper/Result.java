/* Stand-in for the Alipay wrapper library's result helper (the library can't be had here): reads an Alipay answer. */
package com.brinotra.mcalipaylib.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {

	public Result(String result) {
	}

	/**
	 * The key=value pairs of src, split at separator, as JSON; braces and quotes around a value are
	 * dropped, so "resultStatus={9000}" gives resultStatus 9000 and success="true" gives success true.
	 */
	public JSONObject string2JSON(String src, String separator) {
		JSONObject json = new JSONObject();
		if (src == null) {
			return json;
		}
		for (String pair : src.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = pair.substring(eq + 1).trim();
			if (value.startsWith("{")) {
				value = value.substring(1);
			}
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			try {
				json.put(pair.substring(0, eq).trim(), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
