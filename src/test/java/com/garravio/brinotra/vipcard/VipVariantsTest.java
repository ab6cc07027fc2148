/*
 * Robolectric tests of the mall-specific VIP card screens: points lists and their details, the
 * points of the group-1 malls, mall 43's card information form, the member card package, parking
 * and consume points, cash tickets, and mall 42's password help. Each test first calls
 * VipServer.start with a mall id and user 1001, then opens a screen with open() and waits with
 * Await.until for the server's rows. It reads the rows through VipServer's helpers and follows a
 * tap into the next screen with the Intent the first screen started. Tests that add to or change
 * the server's data take the change out again at their end.
 */
package com.garravio.brinotra.vipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dyc.user.DycFindPwdActivity;
import com.garravio.brinotra.shdyc.user.member.MemberCardPackageActivity;
import com.garravio.brinotra.user.xhgc.MallVipCarPointQueryActivity;
import com.garravio.brinotra.user.xhgc.MallVipConsumePointQueryActivity;
import com.garravio.brinotra.user.xhgc.MyCashTicketsActivity;
import com.garravio.brinotra.user.xhgc.MyCashTicketsMainActivity;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsDetailsActivity;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsQureyListMainActivity;
import com.garravio.brinotra.vipcard.wfj.MallVipWfjPointsDetailsListActivityV2;
import com.garravio.brinotra.vipcard.wfj.MallVipWfjPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.xyh.ModifyXyhVipCardInfoActivity;
import com.garravio.brinotra.vipcard.xyh.ModifyXyhVipCardInfoItemActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The mall-specific card screens: points tabs, group-1 points, mall 43's information, the member card package, parking and consume points, cash tickets, mall 42's password help. */
@RunWith(RobolectricTestRunner.class)
public class VipVariantsTest {

	/**
	 * The application context, handed to VipServer.start for each test.
	 */
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	/**
	 * A null Intent becomes an empty one; setClass points any Intent at the screen, so an Intent
	 * started by another screen can be replayed directly.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, (intent == null ? new Intent() : intent).setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * The activity's content root, from which the VipServer helpers search for the list.
	 */
	private static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void theCumulativeTabListsItsRecordsAndOneOpensItsGoods() throws Exception {
		VipServer.start(app, "20", "1001");
		MallVipXsjPointsQureyListMainActivity tabs = open(MallVipXsjPointsQureyListMainActivity.class, null);
		// Switches the tabs screen to its cumulative tab before the rows are awaited.
		tabs.setFragment1(1);
		View cumulative = tabs.findViewById(R.id.cumulative);
		Await.until(() -> VipServer.rows(cumulative) == 2);
		assertEquals("单号：P20001", VipServer.row(cumulative, 0).get(0));
		// Clicks the position just past the header rows, which is the first record; its details
		// Intent carries type 1.
		VipServer.list(cumulative).performItemClick(null, VipServer.list(cumulative).getHeaderViewsCount(), 0);
		Intent details = shadowOf(tabs).getNextStartedActivity();
		assertEquals(1, details.getIntExtra("type", 0));
		MallVipXsjPointsDetailsActivity goods = open(MallVipXsjPointsDetailsActivity.class, details);
		LinearLayout lines = (LinearLayout) goods.findViewById(R.id.lin);
		Await.until(() -> lines.getChildCount() == 2);
		// Each goods line is a view of its own in the details layout; the first line lists shop,
		// item, unit price with quantity, and total, which is 40 × 2 = 80.
		assertEquals("[商户：星巴克, 拿铁, 单价：40  数量：2, ￥80]", VipServer.texts(lines.getChildAt(0)).toString());
	}

	@Test
	public void aGroupOneMallsPointsGoFromTheYearToTheDaysStoresToTheirRecords() throws Exception {
		VipServer.start(app, "21", "1001");
		MallVipWfjPointsQureyListActivityV2 years = open(MallVipWfjPointsQureyListActivityV2.class, null);
		Await.until(() -> VipServer.rows(content(years)) == 1);
		// The year row is labelled with the current year, so the expected text is built from the
		// clock rather than fixed.
		String year = new SimpleDateFormat("yyyy", Locale.ROOT).format(Calendar.getInstance().getTime());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("[" + year + "年, 450积分]", VipServer.row(content(years), 0).toString());

		// the date picked on the detail tab, as the screen hands it on
		String et = yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.DAY_OF_MONTH);
		MallVipWfjPointsDetailsListActivityV2 stores = open(MallVipWfjPointsDetailsListActivityV2.class, new Intent().putExtra("et", et));
		Await.until(() -> VipServer.rows(content(stores)) == 2);
		assertEquals("[百货一店, 250积分]", VipServer.row(content(stores), 0).toString());
		// Tapping the first store opens its records, the first of which adds 150 points.
		VipServer.list(content(stores)).performItemClick(null, 0, 0);
		MallVipPointsQureyListActivityV2 records = open(MallVipPointsQureyListActivityV2.class, shadowOf(stores).getNextStartedActivity());
		Await.until(() -> VipServer.rows(content(records)) == 2);
		assertTrue(VipServer.texts(content(records)).contains("积分明细查询"));
		assertTrue(VipServer.row(content(records), 0).contains("+150.0积分"));
	}

	@Test
	public void tappingTheLoadMoreRowOfTheDaysStoresOpensNothing() throws Exception {
		VipServer.start(app, "21", "1001");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String et = yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.DAY_OF_MONTH);
		MallVipWfjPointsDetailsListActivityV2 stores = open(MallVipWfjPointsDetailsListActivityV2.class, new Intent().putExtra("et", et));
		Await.until(() -> VipServer.rows(content(stores)) == 2);
		// With two data rows, position 2 is the row after them, the load-more row, and a tap on it
		// starts nothing.
		VipServer.list(content(stores)).performItemClick(null, 2, 2);
		assertNull(shadowOf(stores).getNextStartedActivity());
	}

	@Test
	public void theDaysStoresPastTheFirstPageComeOnceEach() throws Exception {
		VipServer.start(app, "21", "1001");
		// Adds ten stores, numbered 3 to 12, each with 10 points one day ago; with the two stores
		// already in the data that makes 12, of which the first page shows 10.
		org.json.JSONArray points = VipServer.card("21000001").getJSONArray("points");
		for (int i = 3; i <= 12; i++) {
			points.put(new org.json.JSONObject().put("ago", 1).put("p", 10).put("n", "百货" + i + "店").put("sc", "B" + i));
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String et = yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.DAY_OF_MONTH);
		MallVipWfjPointsDetailsListActivityV2 stores = open(MallVipWfjPointsDetailsListActivityV2.class, new Intent().putExtra("et", et));
		Await.until(() -> VipServer.rows(content(stores)) == 10);
		// scrolled to the load-more row
		stores.onScroll(VipServer.list(content(stores)), 0, 11, 11);
		stores.onScrollStateChanged(VipServer.list(content(stores)), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Exactly 12 rows means the second page added only the 2 stores the first page lacked; row
		// 11 is the last store added.
		Await.until(() -> VipServer.rows(content(stores)) == 12);
		assertEquals("[百货12店, 10积分]", VipServer.row(content(stores), 11).toString());
		for (int i = 3; i <= 12; i++) {
			// Removes the ten appended entries from the end, leaving the card's points as before
			// the test.
			points.remove(points.length() - 1);
		}
	}

	@Test
	public void mall43sChoicesAreChosenOnTheirOwnScreenAndSaved() throws Exception {
		VipServer.start(app, "43", "1001");
		ModifyXyhVipCardInfoActivity info = open(ModifyXyhVipCardInfoActivity.class, null);
		TextView hobbies = (TextView) info.findViewById(R.id.modify_vipcard_hobbies);
		Await.until(() -> "购物,电影".equals(hobbies.getText().toString()));
		hobbies.performClick();
		Intent choose = shadowOf(info).getNextStartedActivity();
		// The choice screen receives the current choices as ids joined by ";".
		assertEquals("1;3", choose.getStringExtra("id"));
		ModifyXyhVipCardInfoItemActivity item = open(ModifyXyhVipCardInfoItemActivity.class, choose);
		LinearLayout boxes = (LinearLayout) item.findViewById(R.id.checkbox_lin);
		assertTrue(((CheckBox) boxes.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		((CheckBox) boxes.getChildAt(3).findViewById(R.id.checkbox)).setChecked(true);
		item.findViewById(R.id.new_share).performClick();
		assertTrue(item.isFinishing());
		// Hands the choice screen's result back to the info screen, which rewrites the hobbies
		// text from it.
		shadowOf(info).receiveResult(choose, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		assertEquals("购物,电影,运动", hobbies.getText().toString());
		info.findViewById(R.id.new_share).performClick();
		Await.until(info::isFinishing);
		// Saving stores the chosen ids, now 1, 3 and 4, in the server's card record; the next line
		// sets them back to the two the test started with.
		assertEquals("1;3;4", VipServer.card("43000001").getJSONObject("info").optString("hobbies"));
		VipServer.card("43000001").getJSONObject("info").put("hobbies", "1;3");
	}

	@Test
	public void theMemberCardPackageShowsTheCardAndTheRightsItsPointsBuy() throws Exception {
		VipServer.start(app, "20", "1001");
		MemberCardPackageActivity pack = open(MemberCardPackageActivity.class, new Intent().putExtra("type", 1));
		TextView number = (TextView) pack.findViewById(R.id.card_number);
		// The card number and the 3 reward rows arrive from the server, so both are awaited
		// together.
		Await.until(() -> number.length() > 0 && VipServer.rows(content(pack)) == 3);
		assertEquals("No.88000001", number.getText().toString());
		assertEquals("1200积分", ((TextView) pack.findViewById(R.id.score)).getText().toString());
		assertEquals("[保温杯, 500积分]", VipServer.row(content(pack), 0).toString());
	}

	@Test
	public void theMembersCashTicketsAreListedAndOneShowsItsCode() throws Exception {
		VipServer.start(app, "20", "1001");
		MyCashTicketsMainActivity cash = open(MyCashTicketsMainActivity.class, null);
		Await.until(() -> VipServer.rows(content(cash)) == 1);
		assertTrue(VipServer.row(content(cash), 0).contains("现金券 50 元"));
		// The position past the headers is the first ticket; its details Intent carries ct 1.
		VipServer.list(content(cash)).performItemClick(null, VipServer.list(content(cash)).getHeaderViewsCount(), 0);
		Intent details = shadowOf(cash).getNextStartedActivity();
		assertEquals(1, details.getIntExtra("ct", 0));
		MyCashTicketsActivity ticket = open(MyCashTicketsActivity.class, details);
		// The message argument prints every text of the ticket screen if the code isn't found.
		assertTrue(VipServer.texts(content(ticket)).toString(), VipServer.texts(content(ticket)).contains("券号:CASH 0001"));
	}

	@Test
	public void parkingAndConsumePointsAreTheCardsOwnTotals() throws Exception {
		VipServer.start(app, "20", "1001");
		// Each screen shows its own total from the card: 300 for parking and 900 for consume
		// points.
		MallVipCarPointQueryActivity park = open(MallVipCarPointQueryActivity.class, null);
		TextView parkScore = (TextView) park.findViewById(R.id.score);
		Await.until(() -> parkScore.length() > 0);
		assertEquals("300", parkScore.getText().toString());
		MallVipConsumePointQueryActivity consume = open(MallVipConsumePointQueryActivity.class, null);
		TextView consumeScore = (TextView) consume.findViewById(R.id.score);
		Await.until(() -> consumeScore.length() > 0);
		assertEquals("900", consumeScore.getText().toString());
	}

	@Test
	public void mall42sPasswordHelpChecksTheNameAndIdNumber() throws Exception {
		VipServer.start(app, "42", "1001");
		// The user record is fetched before the request so its password can be compared, and
		// reset, after the server has changed it.
		org.json.JSONObject user = server.Data.find(server.Data.file("users").optJSONArray("users"), "u", "1001");
		DycFindPwdActivity help = open(DycFindPwdActivity.class, new Intent().putExtra("phone", "13800138000"));
		((EditText) help.findViewById(R.id.name_edit)).setText("张三");
		((EditText) help.findViewById(R.id.number_edit)).setText("310101199001011111");
		help.findViewById(R.id.new_share).performClick();
		// The dialog is checked through its message view, because the success is shown only in
		// that dialog.
		Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null
				&& "新密码已发送至您的手机".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString()));
		assertEquals(1200, shadowOf(help).getResultCode());
		// The user's new password must equal the code the server holds for the phone number passed
		// in the Intent.
		assertEquals(server.Data.file("users").getJSONObject("codes").optString("13800138000"), user.optString("pwd"));
		// Resets the user's password after the test.
		user.put("pwd", "123456");
	}
}
