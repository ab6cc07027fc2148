/*
 * Part of the backend stand-in (see StubServer): the mall Wi-Fi portal (the gateway at
 * 10.5.4.11:8888, reached here through the proxy setting like every other host) and the app's log
 * upload. Seed data: data/wifi.json, the portal's devices (address, MAC, the phone bound to it,
 * whether it is on line). The portal keeps who is on line: a device is put on line by a phone and
 * the SMS code sent to it (code, bindOnline) and off line (appOffLine). The gateway's answer to the
 * app's probe (http://www.baidu.com?isAppClient=1) is not served: a URL with an empty path finds no
 * context in the JDK server, so the probe fails as it does off the portal's network.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

final class WifiApi {

	private static final Random random = new Random();

	private WifiApi() {
	}

	static void register(StubServer s) {
		s.on("ifOnline.html", WifiApi::ifOnline);
		s.on("code.html", WifiApi::code);
		s.on("bindOnline.html", WifiApi::bindOnline);
		s.on("appOffLine.html", WifiApi::offLine);
		s.on("app/LogSystemError", r -> {
			Data.file("wifi").optJSONArray("logs").put(r.get("e"));
			return new JSONObject().put("m", 1);
		});
	}

	private static JSONObject data() {
		return Data.file("wifi");
	}

	/** The portal's device with this field's value, when the request names the portal's market. */
	private static JSONObject device(StubServer.Request r, String field) {
		String value = r.get(field);
		if (value.isEmpty() || !r.get("marketId").equals(data().optString("marketId"))) {
			return null;
		}
		return Data.find(data().optJSONArray("devices"), field, value);
	}

	private static JSONObject answer(int msg, JSONObject device) throws JSONException {
		JSONObject result = new JSONObject().put("marketId", data().optString("marketId"));
		if (device != null) {
			result.put("endUserMac", device.optString("endUserMac")).put("userip", device.optString("userip"))
					.put("userurl", data().optString("userurl"));
		}
		return new JSONObject().put("msg", msg).put("result", result);
	}

	private static JSONObject error(int msg, String info) throws JSONException {
		JSONObject answer = answer(msg, null);
		answer.optJSONObject("result").put("errorInfo", info);
		return answer;
	}

	/**
	 * As the app reads the codes: 1 off line with no phone bound (ask for one), 3 off line with a
	 * phone bound, 2 on line; 0 not the portal's device (the app asks the gateway, which fails off
	 * the portal's network).
	 */
	private static synchronized JSONObject ifOnline(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, "userip");
		if (device == null) {
			return error(0, "未连接商场WiFi");
		}
		if (device.optBoolean("online")) {
			JSONObject answer = answer(2, device);
			answer.optJSONObject("result").put("errorInfo", "您已在线");
			return answer;
		}
		return answer(device.optString("phone").isEmpty() ? 1 : 3, device);
	}

	/** Sends (stores) a new 6-digit code for the phone and device. */
	private static synchronized JSONObject code(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, "endUserMac");
		if (device == null || !r.get("phone").matches("1\\d{10}")) {
			return error(0, device == null ? "未连接商场WiFi" : "手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		data().optJSONObject("codes").put(device.optString("endUserMac"), new JSONObject().put("phone", r.get("phone")).put("code", code));
		return answer(1, device);
	}

	/** Binds the phone to the device and puts it on line when the code is the one sent to that phone. */
	private static synchronized JSONObject bindOnline(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, "endUserMac");
		JSONObject sent = device == null ? null : data().optJSONObject("codes").optJSONObject(device.optString("endUserMac"));
		if (sent == null || !sent.optString("phone").equals(r.get("phone")) || !sent.optString("code").equals(r.get("code"))) {
			return error(0, "验证码不正确");
		}
		data().optJSONObject("codes").remove(device.optString("endUserMac"));
		device.put("phone", r.get("phone")).put("online", true);
		return answer(1, device);
	}

	private static synchronized JSONObject offLine(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, "endUserMac");
		if (device == null) {
			return error(0, "未连接商场WiFi");
		}
		device.put("online", false);
		return answer(1, device);
	}
}
