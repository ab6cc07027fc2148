/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's user screens. Users live
 * in data/users.json: log-in checks the stored password or the last SMS code sent to the phone,
 * registration stores a new user, the change screens change the stored one. A request is the
 * user's when its "m" (user id) and "t2" (token) match the ones issued at log-in. An SMS code is
 * not sent anywhere: it is kept under the phone number in "codes", where the phone would show it.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

final class UserApi {

	private static final Random random = new Random();

	private UserApi() {
	}

	static void register(StubServer s) {
		s.on("user/Login", r -> login(r, account(r.get("a")), md5shot(pwdOf(account(r.get("a")))).equals(r.get("p"))));
		s.on("v2/user/Login", r -> login(r, account(r.get("a")), pwdOf(account(r.get("a"))).equals(r.get("p"))));
		s.on("v3/User/Login", UserApi::loginV3);
		s.on("user/SendCheckCode", r -> sendCode(r.get("b")));
		s.on("v3/User/GetCheckCode", r -> sendCode(r.get("b")));
		s.on("user/FindPwd", r -> user("b", r.get("b")) == null ? answer(1123) : sendCode(r.get("b")));
		s.on("user/SendCodeForUpdate", r -> me(r) == null ? answer(1202) : sendCode(r.get("b")));
		s.on("V2/User/CheckCode", r -> answer(1).put("err", codeMatches(r) ? "" : "验证码不正确"));
		s.on("v3/User/CheckCode", r -> answer(codeMatches(r) ? 1 : 1111));
		s.on("V2/User/GetConfig", r -> answer(1).put("ic", users().optInt("ic")));
		s.on("V3/User/GetConfig", r -> answer(1).put("d", new JSONObject().put("ic", users().optInt("ic"))));
		s.on("V2/User/CheckMobileExist_V2", UserApi::checkMobile);
		s.on("v3/User/CheckMobile", UserApi::checkMobileV3);
		s.on("v2/user/CheckFindPwdMobile_ShJoycity", r -> user("b", r.get("b")) != null ? answer(1)
				: answer(1).put("msg", "该手机号还不是会员"));
		s.on("V2/User/Register", r -> registerV2(r, false));
		s.on("V2/User/Register_v2", r -> registerV2(r, true));
		s.on("v3/User/Register", r -> registerV3(r, r.get("b")));
		s.on("v3/User/RegisterOpenCard", r -> registerV3(r, phoneOf(r.get("mcSetting"))));
		s.on("v3/User/RegisterBindCard", r -> registerV3(r, phoneOf(r.get("mcSetting"))));
		s.on("v3/User/CheckOpenCard", r -> answer(phoneOf(r.get("mcSetting")).isEmpty() ? 1101 : 1));
		s.on("v2/user/BindAccount", UserApi::bindAccount);
		s.on("v3/User/ResetPassword", UserApi::resetPassword);
		s.on("user/UpdatePassword", UserApi::updatePassword);
		s.on("user/UpdateNickName", UserApi::updateNickName);
		s.on("user/UpdateName", r -> change(r, "n", r.get("n")));
		s.on("user/UpdateGender", r -> change(r, "g", r.get("g")));
		s.on("v3/User/UpdateMobile", UserApi::updateMobile);
		s.on("user/GetUserByID", UserApi::userInfo);
		s.on("User/GetUserInfoFromCache", UserApi::userInfo);
		s.on("v2/user/GetNoticeFavoriteAndCheckinCount", UserApi::topCount);
		s.on("V2/User/GetMyPageAllCounts", UserApi::pageCounts);
		s.on("V2/User/Checkin", UserApi::checkin);
		s.on("ActivityGiftCoupon/GetList", UserApi::signGifts);
		s.on("v3/Lottery/OrderList", r -> me(r) == null ? answer(1202)
				: answer(1).put("d", new JSONObject().put("olUrl", "http://lapp.vendor.example/lottery/orders?u=" + r.get("m"))));
		s.on("Mall/AddAppFeedBack", UserApi::feedback);
		s.on("Mall/GetArea", UserApi::communities);
	}

	static JSONObject users() {
		return Data.file("users");
	}

	private static JSONObject answer(int m) throws JSONException {
		return new JSONObject().put("m", m);
	}

	/** The user whose field has this value, or null. */
	private static JSONObject user(String field, String value) {
		return value.isEmpty() ? null : Data.find(users().optJSONArray("users"), field, value);
	}

	/** The user a log-in names: by phone, by member number or by nickname. */
	private static JSONObject account(String a) {
		JSONObject u = user("b", a);
		u = u != null ? u : user("no", a);
		return u != null ? u : user("nn", a);
	}

	private static String pwdOf(JSONObject user) {
		return user == null ? "" : user.optString("pwd");
	}

	/** The user the request comes from, or null when its id and token don't match an issued log-in. */
	static JSONObject me(StubServer.Request r) {
		JSONObject u = user("u", r.get("m"));
		return u != null && !u.optString("t2").isEmpty() && u.optString("t2").equals(r.get("t2")) ? u : null;
	}

	/** The app's password hash (util.Common.md5shot): the hex MD5 of the text. */
	static String md5shot(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isPhone(String b) {
		return b.matches("1\\d{10}");
	}

	/** Issues a new token to the user and answers with its id and token, at the top or under "d". */
	private static JSONObject loggedIn(JSONObject user, boolean underD) throws JSONException {
		user.put("t2", UUID.randomUUID().toString());
		JSONObject ids = new JSONObject().put("u", user.optString("u")).put("t2", user.optString("t2"));
		if (underD) {
			return answer(1).put("d", ids.put("rp", user.optString("pwd").isEmpty() ? 1 : 0));
		}
		return answer(1).put("u", ids.get("u")).put("t2", ids.get("t2"));
	}

	private static JSONObject login(StubServer.Request r, JSONObject user, boolean pwdMatches) throws JSONException {
		if (user == null) {
			return answer(1127);
		}
		if (!pwdMatches) {
			return answer(1114);
		}
		// an account without a phone (a member number) must bind one first
		return user.optString("b").isEmpty() ? answer(-99) : loggedIn(user, false);
	}

	private static JSONObject loginV3(StubServer.Request r) throws JSONException {
		JSONObject user = user("b", r.get("b"));
		if (user == null) {
			return answer(1127);
		}
		if ("2".equals(r.get("lt"))) {
			return codeMatches(r.get("b"), r.get("v")) ? loggedIn(user, true) : answer(1111);
		}
		return user.optString("pwd").equals(r.get("pwd")) ? loggedIn(user, true) : answer(1114);
	}

	private static JSONObject sendCode(String phone) throws JSONException {
		if (!isPhone(phone)) {
			return answer(1107);
		}
		users().getJSONObject("codes").put(phone, String.format("%06d", random.nextInt(1000000)));
		return answer(1);
	}

	private static boolean codeMatches(StubServer.Request r) {
		return codeMatches(r.get("b"), r.get("co"));
	}

	private static boolean codeMatches(String phone, String code) {
		return !code.isEmpty() && code.equals(users().optJSONObject("codes").optString(phone));
	}

	/** t: 1 registration and 3 a new bound phone want an unused number, 2 (find password) a used one. */
	private static JSONObject checkMobile(StubServer.Request r) throws JSONException {
		if (!isPhone(r.get("b"))) {
			return answer(1107);
		}
		boolean used = user("b", r.get("b")) != null;
		String err = "";
		if (used && !"2".equals(r.get("t"))) {
			err = "该手机号已注册";
		} else if (!used && "2".equals(r.get("t"))) {
			err = "该手机号未注册";
		}
		return answer(1).put("err", err);
	}

	private static JSONObject checkMobileV3(StubServer.Request r) throws JSONException {
		JSONObject user = user("b", r.get("b"));
		if (!isPhone(r.get("b"))) {
			return answer(1107);
		}
		if (user == null) {
			return answer(1).put("d", new JSONObject());
		}
		if (user.optString("t2").isEmpty()) {
			user.put("t2", UUID.randomUUID().toString());
		}
		return answer(1).put("d", new JSONObject().put("u", user.optString("u")).put("t2", user.optString("t2")));
	}

	private static JSONObject newUser(String phone, String pwd) throws JSONException {
		JSONArray all = users().getJSONArray("users");
		JSONObject user = new JSONObject().put("u", String.valueOf(1001 + all.length())).put("b", phone).put("pwd", pwd)
				.put("n", "").put("nn", "").put("g", "").put("a", "").put("grade", "").put("p", 0)
				.put("checkins", new JSONArray()).put("gifts", new JSONArray());
		all.put(user);
		return user;
	}

	/** V2 registration: the phone is free and, when the mall asks for codes (ic 1), "co" is the one sent. */
	private static JSONObject registerV2(StubServer.Request r, boolean withCode) throws JSONException {
		String phone = r.get("b");
		if (!isPhone(phone)) {
			return answer(1107);
		}
		if (user("b", phone) != null) {
			return answer(1103);
		}
		if (withCode && users().optInt("ic") == 1 && !codeMatches(r)) {
			return answer(1111);
		}
		// the phone-binding registration (no code) sends only a hash: the user sets a password later
		JSONObject user = newUser(phone, withCode ? r.get("pwd") : "");
		if (!r.get("rname").isEmpty()) {
			user.put("rname", r.get("rname"));
		}
		return loggedIn(user, false).put("iv", 0).put("imq", 0);
	}

	/**
	 * Binds an old account (a, p) to the user who just registered a phone for it: the app sends this
	 * while it stores the new session, so the request's session says nothing; the old account's
	 * password must match.
	 */
	private static JSONObject bindAccount(StubServer.Request r) throws JSONException {
		JSONObject old = account(r.get("a"));
		return answer(old == null ? 1127 : old.optString("pwd").equals(r.get("p")) ? 1 : 1114);
	}

	private static JSONObject registerV3(StubServer.Request r, String phone) throws JSONException {
		if (!isPhone(phone)) {
			return answer(1107);
		}
		if (user("b", phone) != null) {
			return answer(1103);
		}
		JSONObject user = newUser(phone, r.get("pwd"));
		if (!r.get("mcSetting").isEmpty()) {
			user.put("card", new JSONObject(r.get("mcSetting")));
		}
		return loggedIn(user, true);
	}

	/** The phone number in a member-card form: its "Mobile" field. */
	private static String phoneOf(String mcSetting) {
		try {
			return mcSetting.isEmpty() ? "" : new JSONObject(mcSetting).optString("Mobile");
		} catch (JSONException e) {
			return "";
		}
	}

	/** With a code (find password) the phone's user gets the new password and logs in; without, the logged-in user. */
	private static JSONObject resetPassword(StubServer.Request r) throws JSONException {
		if (r.get("pwd").length() < 6) {
			return answer(1124);
		}
		JSONObject user = r.params.containsKey("co") ? user("b", r.get("b")) : me(r);
		if (user == null || !user.optString("b").equals(r.get("b"))) {
			return answer(r.params.containsKey("co") ? 1123 : 1202);
		}
		if (r.params.containsKey("co") && !codeMatches(r)) {
			return answer(1111);
		}
		user.put("pwd", r.get("pwd"));
		return r.params.containsKey("co") ? loggedIn(user, false) : answer(1);
	}

	private static JSONObject updatePassword(StubServer.Request r) throws JSONException {
		JSONObject user = me(r);
		if (user == null) {
			return answer(1202);
		}
		if (!user.optString("pwd").equals(r.get("op"))) {
			return answer(1122);
		}
		return change(r, "pwd", r.get("np"));
	}

	private static JSONObject updateNickName(StubServer.Request r) throws JSONException {
		JSONObject other = user("nn", r.get("n"));
		if (other != null && !other.optString("u").equals(r.get("m"))) {
			return answer(1105);
		}
		return change(r, "nn", r.get("n"));
	}

	private static JSONObject updateMobile(StubServer.Request r) throws JSONException {
		if (me(r) == null) {
			return answer(1202);
		}
		if (user("b", r.get("b")) != null) {
			return answer(1103);
		}
		return codeMatches(r) ? change(r, "b", r.get("b")) : answer(1111);
	}

	private static JSONObject change(StubServer.Request r, String field, String value) throws JSONException {
		JSONObject user = me(r);
		if (user == null) {
			return answer(1202);
		}
		if (value.isEmpty()) {
			return answer(field.equals("pwd") ? 1121 : 1104);
		}
		user.put(field, value);
		return answer(1);
	}

	private static JSONObject userInfo(StubServer.Request r) throws JSONException {
		JSONObject user = me(r);
		if (user == null) {
			return answer(1202);
		}
		return answer(1).put("u", user.optString("u")).put("n", user.optString("n")).put("nn", user.optString("nn"))
				.put("g", user.optString("g")).put("mb", user.optString("b")).put("a", user.optString("a"));
	}

	/** The rows of one of the user's lists, as its endpoint answers the request (with these parameters) on one page. */
	private static JSONArray rows(StubServer.Request r, String path, String... params) throws Exception {
		String[] all = Stream.concat(Stream.of("pi", "1", "ps", "1000"), Arrays.stream(params)).toArray(String[]::new);
		JSONArray d = StubServer.ask(path, r, all).optJSONArray("d");
		return d == null ? new JSONArray() : d;
	}

	/** How many of the user's messages in the mall are unread. */
	static int unread(StubServer.Request r) throws Exception {
		JSONArray messages = rows(r, "v2/UserNotice/GetList");
		int unread = 0;
		for (int i = 0; i < messages.length(); i++) {
			unread += messages.getJSONObject(i).optInt("readStatus") == 0 ? 1 : 0;
		}
		return unread;
	}

	/** The user's unread messages in the mall, followed shops, check-ins, points and grade. */
	private static JSONObject topCount(StubServer.Request r) throws Exception {
		JSONObject user = me(r);
		if (user == null) {
			return answer(1202);
		}
		return answer(1).put("unc", unread(r)).put("fc", rows(r, "Favorite/GetList", "t", "2").length())
				.put("cc", user.getJSONArray("checkins").length()).put("p", user.optInt("p")).put("g", user.optString("grade"));
	}

	/**
	 * The user centre's counts: each the rows of the list its row opens on (the usable coupons and
	 * vouchers, the unpaid orders, queue numbers, bookings, menus and game prizes).
	 */
	private static final String[][] COUNTS = {{"pc", "Promotion/PromotionCouponList", "t", "1", "ct", "2"},
			{"ac", "Promotion/PromotionCouponList", "t", "1", "ct", "1"}, {"gcc", "Groupon/CouponList", "t", "1"},
			{"goc", "Groupon/OrderList", "t", "1"}, {"pcc", "Product/CouponList", "t", "1"}, {"poc", "Product/OrderList", "t", "1"},
			{"moc", "Movie/GetMovieOrderList", "t", "1"}, {"loc", "V2/Food/GetLineUpList"}, {"bc", "V2/Food/GetBookList"},
			{"odc", "V2/Food/GetMyMenuList"}, {"adc", "mall/GameAwardsList"}};

	private static JSONObject pageCounts(StubServer.Request r) throws Exception {
		if (me(r) == null) {
			return answer(1202);
		}
		JSONObject out = answer(1);
		for (String[] count : COUNTS) {
			out.put(count[0], rows(r, count[1], Arrays.copyOfRange(count, 2, count.length)).length());
		}
		return out;
	}

	/**
	 * Check-in: once a day. A new one adds 5 points and, on the day count a sign gift names, that
	 * gift. "ischeckin" is 1 when the user had checked in today already; then there is no title, so
	 * no automatic dialog shows.
	 */
	private static JSONObject checkin(StubServer.Request r) throws JSONException {
		JSONObject user = me(r);
		if (user == null) {
			return answer(1202);
		}
		JSONArray days = user.getJSONArray("checkins");
		String today = LocalDate.now().toString();
		if (days.length() > 0 && today.equals(days.getString(days.length() - 1))) {
			return answer(1).put("ischeckin", 1).put("days", days.length()).put("msg", "今天已经签到过了");
		}
		days.put(today);
		user.put("p", user.optInt("p") + 5);
		String gift = "";
		JSONArray gifts = users().getJSONArray("signGifts");
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject g = gifts.getJSONObject(i);
			if (g.getInt("days") == days.length()) {
				gift = g.getString("n");
				user.getJSONArray("gifts").put(new JSONObject().put("id", user.optString("u") + "-" + days.length())
						.put("n", gift).put("st", today).put("et", LocalDate.now().plusDays(g.getInt("valid")).toString())
						.put("s", 0));
			}
		}
		return answer(1).put("ischeckin", 0).put("days", days.length()).put("title", "签到成功")
				.put("msg", "获得5积分").put("notice", gift.isEmpty() ? "" : "获得" + gift).put("photo", "");
	}

	private static JSONObject signGifts(StubServer.Request r) throws JSONException {
		JSONObject user = me(r);
		if (user == null) {
			return answer(1202);
		}
		return answer(1).put("d", Data.page(user.getJSONArray("gifts"), r.getInt("p", 1), r.getInt("n", 20)));
	}

	private static JSONObject feedback(StubServer.Request r) throws JSONException {
		if (r.get("c").trim().isEmpty()) {
			return answer(1109);
		}
		users().getJSONArray("feedback").put(new JSONObject().put("mid", r.get("mid")).put("u", r.get("m")).put("c", r.get("c")));
		return answer(1);
	}

	private static JSONObject communities(StubServer.Request r) throws JSONException {
		JSONArray all = users().getJSONArray("communities");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("rname").contains(r.get("n"))) {
				out.put(all.getJSONObject(i));
			}
		}
		return answer(1).put("d", out);
	}
}
