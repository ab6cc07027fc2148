/*
 * Part of the backend stand-in (see StubServer): the mall Wi-Fi portal (the gateway at
 * 10.5.4.11:8888, reached here through the proxy setting like every other host) and the app's log
 * upload. Seed data: data/wifi.json, the portal's devices (address, MAC, the phone bound to it,
 * whether it is on line). The portal keeps who is on line: a device is put on line by a phone and
 * the SMS code sent to it (code, bindOnline), again by its MAC once a phone is bound (appAuth, the
 * page that the gateway's answer to an app's probe names), and off line (appOffLine).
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
		s.on("", WifiApi::probe);
		s.on("appAuth.html", WifiApi::appAuth);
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

	/** The portal's device with this field's value; with checkMarket, only when the request names the portal's market. */
	private static JSONObject device(StubServer.Request r, boolean checkMarket, String field) {
		String value = r.get(field);
		if (value.isEmpty() || checkMarket && !r.get("marketId").equals(data().optString("marketId"))) {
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

	/** 3 on line; 0 off line with a phone bound (its MAC puts it on line); 1 off line without one; 2 not the portal's. */
	private static synchronized JSONObject ifOnline(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, true, "userip");
		if (device == null) {
			return error(2, "未连接商场WiFi");
		}
		return answer(device.optBoolean("online") ? 3 : device.optString("phone").isEmpty() ? 1 : 0, device);
	}

	/** The gateway's answer to an app's probe (by the Wi-Fi MAC it sends): a page naming the portal's address for it. */
	private static Object probe(StubServer.Request r) {
		JSONObject device = Data.find(data().optJSONArray("devices"), "endUserMac", r.get("_mc"));
		if (device == null) {
			return "<html><body>baidu</body></html>";
		}
		return "<html><body><script>location.href='http://10.5.4.11:8888/appAuth.html?endUserMac="
				+ device.optString("endUserMac") + "&userip=" + device.optString("userip") + "'</script></body></html>";
	}

	/** 0 put on line by its MAC (a phone is bound), 1 not (no phone bound yet), 2 already on line. */
	private static synchronized JSONObject appAuth(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, false, "endUserMac");
		if (device == null || device.optString("phone").isEmpty()) {
			return answer(1, device);
		}
		if (device.optBoolean("online")) {
			return answer(2, device);
		}
		device.put("online", true);
		return answer(0, device);
	}

	/** Sends (stores) a new 6-digit code for the phone and device. */
	private static synchronized JSONObject code(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, true, "endUserMac");
		if (device == null || !r.get("phone").matches("1\\d{10}")) {
			return error(0, device == null ? "未连接商场WiFi" : "手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		data().optJSONObject("codes").put(device.optString("endUserMac"), new JSONObject().put("phone", r.get("phone")).put("code", code));
		return answer(1, device);
	}

	/** Binds the phone to the device and puts it on line when the code is the one sent to that phone. */
	private static synchronized JSONObject bindOnline(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, true, "endUserMac");
		JSONObject sent = device == null ? null : data().optJSONObject("codes").optJSONObject(device.optString("endUserMac"));
		if (sent == null || !sent.optString("phone").equals(r.get("phone")) || !sent.optString("code").equals(r.get("code"))) {
			return error(0, "验证码不正确");
		}
		data().optJSONObject("codes").remove(device.optString("endUserMac"));
		device.put("phone", r.get("phone")).put("online", true);
		return answer(1, device);
	}

	private static synchronized JSONObject offLine(StubServer.Request r) throws JSONException {
		JSONObject device = device(r, true, "endUserMac");
		if (device == null) {
			return error(0, "未连接商场WiFi");
		}
		device.put("online", false);
		return answer(1, device);
	}
}
