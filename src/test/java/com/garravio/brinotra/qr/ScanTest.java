/*
 * Covers what the app does with scanned QR codes, against StubServer. Codes arrive in one of two
 * ways. Either a QR image is built with QRCode and pushed through CameraManager as a preview frame
 * into CaptureActivity or PosterActivity, or a URL is handed straight to MultiQRUtil, MovieQRUtil,
 * FoodQRUtil or QRCodeUtil. Outcomes are read from started intents, toasts, the latest dialog's
 * msg text and the server's data files. logIn also uses those files to give user 1001 the same
 * token as the app.
 */
package com.garravio.brinotra.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.poster.PosterActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.zxing.camera.CameraManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * A plain activity that serves as the Context for the QR utilities and UserData.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns an empty string, not null, when no dialog is up or it has no msg view, so the waits
	 * can call equals or startsWith directly.
	 */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || d.findViewById(R.id.msg) == null ? "" : ((TextView) d.findViewById(R.id.msg)).getText().toString();
	}

	private void logIn() throws Exception {
		// The user's t2 in the server's users file is set to the token the app stores, so both
		// sides hold t-1001 for user 1001.
		Data.find(Data.file("users").getJSONArray("users"), "u", "1001").put("t2", "t-1001");
		UserData.setUserUID(host, "1001");
		UserData.setUserToken(host, "t-1001");
	}

	@Test
	public void aShopCodeScannedFromTheHomeTabOpensTheShop() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait covers both the home tab and its share button being in the view tree before the
		// click.
		Await.until(() -> main.findViewById(R.id.main_home) != null && main.findViewById(R.id.main_home).findViewById(R.id.new_share) != null);
		main.findViewById(R.id.main_home).findViewById(R.id.new_share).performClick();
		// The scanner is only recorded, so its intent is built into a CaptureActivity by hand, and
		// the result is later fed back under the same intent.
		Intent scanning = shadowOf(main).getNextStartedActivity();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, scanning).setup().get();
		// surfaceCreated is called by hand, with no surface, before any frame is pushed.
		scan.surfaceCreated(null);
		// A 300 by 300 QR image of a shop URL; its sid 501 and mid 20 are what the shop intent
		// must carry.
		CameraManager.get().previewFrame(new QRCode().create2DCode("http://mall.example/qr?m=2002&sid=501&mid=20", 300, 300));
		Await.until(scan::isFinishing);

		// Handing the scanner's code and intent back to MainActivity lets it act on the scan as on
		// any returned result.
		shadowOf(main).receiveResult(scanning, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopDetailsActivityV4.class.getName(), shop.getComponent().getClassName());
		assertEquals(501, shop.getIntExtra("sid", 0));
		assertEquals(20, shop.getIntExtra("mid", 0));
	}

	@Test
	public void thePosterSwitchOpensPosterRecognition() throws Exception {
		logIn();
		// The scanner is opened with isPoster true before the poster switch is clicked.
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("isPoster", true)).setup().get();
		scan.findViewById(R.id.poster_select).performClick();
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(PosterActivity.class.getName(), next.getComponent().getClassName());

		PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, next).setup().get();
		poster.surfaceCreated(null);
		// submit is pressed before the frame arrives, and the outcome is read from poster_details.
		poster.findViewById(R.id.submit).performClick();
		CameraManager.get().previewFrame(new QRCode().create2DCode("poster", 300, 300));
		TextView details = (TextView) poster.findViewById(R.id.poster_details);
		// the poster recogniser is a native library that can't be had here
		Await.until(() -> "未识别出海报".equals(details.getText().toString()));
	}

	@Test
	public void aReceiptCodeGivesItsPointsOnce() throws Exception {
		logIn();
		JSONObject card = Data.find(Data.file("vip").getJSONArray("cards"), "cn", "88000001");
		// The points are read before the scan, so the gain is checked as a difference, e.g. 500
		// must become 588.
		int points = card.getInt("p");
		new MultiQRUtil(host).checkQR("http://mall.example/qr?m=2001&mid=20&d=R20001", null, null);
		Await.until(() -> dialogText().startsWith("积分成功"));
		assertEquals(points + 88, card.getInt("p"));

		// Scanning the same receipt code again must show the dialog and leave the total at points
		// plus 88.
		new MultiQRUtil(host).checkQR("http://mall.example/qr?m=2001&mid=20&d=R20001", null, null);
		Await.until(() -> dialogText().equals("该小票已积分"));
		assertEquals(points + 88, card.getInt("p"));
	}

	@Test
	public void aStampCodeStampsTheEventCard() throws Exception {
		logIn();
		String[] stamped = new String[1];
		// The listener must get eventID 31 and eventSid 502, the code's peid and sid, along with
		// the progress message.
		new MultiQRUtil(host).checkQR("http://mall.example/qr?m=2004&mid=20&sid=502&peid=31&st=1&et=2",
				(url, message, name, eventID, eventSid) -> stamped[0] = eventID + " " + eventSid + " " + message, null);
		Await.until(() -> stamped[0] != null);
		assertEquals("31 502 集章成功，已集1/3", stamped[0]);
	}

	@Test
	public void cinemaAndRestaurantCodesPrintOnce() throws Exception {
		logIn();
		// One flag per print callback: index 0 for the cinema and 1 for the restaurant.
		boolean[] printed = new boolean[2];
		MovieQRUtil movie = new MovieQRUtil(host);
		movie.setOnCallBackListener(() -> printed[0] = true);
		movie.getTicketInfo("http://cinema.example/qr?oid=7001&id=1");
		Await.until(() -> printed[0]);
		assertEquals("已经成功出票！", ShadowToast.getTextOfLatestToast());
		// The same ticket code again must not print; a dialog reports it instead.
		movie.getTicketInfo("http://cinema.example/qr?oid=7001&id=1");
		Await.until(() -> dialogText().equals("该电影票已出票"));

		FoodQRUtil food = new FoodQRUtil(host);
		food.setOnCallBackListener(() -> printed[1] = true);
		food.printMenu("http://mall.example/qr?m=2002&sid=501&pn=P1&sn=8");
		Await.until(() -> printed[1]);
		// The restaurant print is checked in the server's search file: its first print entry must
		// carry sn 8 from the code.
		assertEquals("8", Data.file("search").getJSONArray("prints").getJSONObject(0).getString("sn"));
	}

	@Test
	public void otherCodesAreAddressesNumbersOrText() {
		QRCodeUtil util = new QRCodeUtil(host);
		// A run of digits is dialled as a tel: URI; the text after it starts nothing and is shown
		// in a dialog.
		util.checkOther("13800138000");
		assertEquals("tel:13800138000", shadowOf(host).getNextStartedActivity().getDataString());
		util.checkOther("下午三点见");
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals("下午三点见", dialogText());
	}
}
