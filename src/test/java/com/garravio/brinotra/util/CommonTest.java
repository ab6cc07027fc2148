/*
 * Pins Common's helpers under Robolectric. It covers the app's own mall against the one the user
 * picks, the session and signature WebAPI adds to a request, the formats of server times, and
 * number formatting.
 */
package com.garravio.brinotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void theAppsMallStaysWhileTheUserPicksAnother() {
		Application app = RuntimeEnvironment.getApplication();
		// The app's own mall is 20 and it serves many malls; picking 21 changes getMid, but
		// checkMall still reports 20.
		assertEquals("20", Common.getMid(app));
		assertTrue(Common.isManyMall(app));
		MallData.setMid(app, "21");
		assertEquals("21", Common.getMid(app));
		assertEquals(20, Common.checkMall(app));
		assertEquals("http://api.vendor.example/", Constant.brinotraWebRootURL);
	}

	@Test
	public void requestsCarryTheSessionAndTheirSignature() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServer.start();
		UserData.setUserUID(app, "7");
		UserData.setUserToken(app, "t-7");
		// requestPost fills the map handed to it with the session, the mall and the signature
		// under _sg, which the test reads back.
		Map<String, String> map = new HashMap<String, String>();
		String[] answer = { null };
		WebAPI.getInstance(app).requestPost(Constant.GET_MALLINFO_V2, map, r -> answer[0] = r, e -> answer[0] = "" + e);
		Await.until(() -> answer[0] != null);
		assertEquals("示例购物中心", new JSONObject(answer[0]).getJSONObject("d").getString("n"));
		assertEquals("7", map.get("m"));
		assertEquals("t-7", map.get("t2"));
		assertEquals("20", map.get("mid"));

		// The signature is rebuilt: _sg removed, the rest joined as key=value with & in this
		// HashMap's order, the lower-cased API path appended, and the whole put through md5shot.
		String sg = map.remove("_sg");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		signed.append(Constant.GET_MALLINFO_V2.toLowerCase());
		assertEquals(Common.md5shot(signed.toString()), sg);
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Common.md5shot("123456"));
	}

	@Test
	public void serverTimesAreShownInTheGivenPattern() {
		assertEquals("2015年03月08日 14:05", Common.formatDateTime("2015-03-08 14:05:09", "yyyy年MM月dd日 HH:mm"));
		assertEquals("03/08", Common.formatDateTime("2015-03-08", "MM/dd"));
		assertEquals("长期有效", Common.formatDateTime("长期有效", "yyyy.MM.dd"));
		assertEquals("周日", Common.getWeek("2015-03-08 14:05:09"));

		Date start = Common.getDate("2015-03-08 12:00:00");
		// End is 15 minutes after start. Five seconds in, 14:55 is left; twenty minutes in, the
		// end has passed and countdown gives zeros.
		Date end = Common.getendDate(start, 15);
		assertEquals("00:14:55", Common.countdown(Common.getDate("2015-03-08 12:00:05"), end));
		assertEquals("00:00:00", Common.countdown(Common.getDate("2015-03-08 12:20:00"), end));
		// A past time gives 1, tomorrow gives -1, and an empty string gives 0.
		assertEquals(1, Common.checkTime("2015-03-08 12:00:00"));
		assertEquals(-1, Common.checkTime(Common.getTomorrow()));
		assertEquals(0, Common.checkTime(""));
		assertTrue(Common.isAfterSix("21:30") && Common.isBeforeSix("01:10") && !Common.isAfterSix("12:00"));
	}

	@Test
	public void numbersAreRoundedAndGrouped() {
		// 12.345 to two places is 12.35. 800 stays in metres and 1500 becomes 1.5 km. Ten digits
		// in groups of 4 leave a last group of 2, and 65 minutes read as 1 hour 5 minutes.
		assertEquals("12.35", Common.decimalPlace("12.345", 2));
		assertEquals("800米", Common.formatDistance(800));
		assertEquals("1.5公里", Common.formatDistance(1500));
		assertEquals("1234 5678 90", Common.resolveString(4, "1234567890"));
		assertEquals("138****5678", Common.phoneToStar("13812345678"));
		assertEquals("1小时5分钟", Common.minuteToHour(65));
	}
}
