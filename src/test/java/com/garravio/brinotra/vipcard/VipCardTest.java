/*
 * Drives mall 20's member-card screens under Robolectric against VipServer's vip data. Each test
 * opens one screen and checks both what it shows and what the server then holds. Every test that
 * changes a card, gift, ticket or stock puts it back before it ends. The other tests count on card
 * 88000001 being held by user 1001 with 1200 points. The helpers find views by text or walk a form
 * for its text fields, and open builds any screen from a captured or bare intent.
 */
package com.garravio.brinotra.vipcard;

import static com.garravio.brinotra.HomeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The card screens of mall 20 that the card tab opens: QR, points, consume records, gifts, coupons, password, card change, bind, open, information. */
@RunWith(RobolectricTestRunner.class)
public class VipCardTest {

	private final android.app.Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each test starts as user 1001 in mall 20; tests that need a user without the card call start
	 * again with 1002.
	 */
	@Before
	public void logIn() throws Exception {
		VipServer.start(app, "20", "1001");
	}

	/**
	 * A null intent launches the screen plainly; otherwise setClass aims the given intent at it in
	 * place, so both an intent a screen started and a bare new Intent with extras can be used.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * The activity's content root, where the text searches start.
	 */
	private static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	/** Taps the item that holds the text: its click listener sits on the text or a parent. */
	private static void tap(View root, String text) {
		// Climbs from the view holding the text to the first one with a click listener; some
		// ancestor must have one.
		View item = withText(root, text);
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
	}

	@Test
	public void theHomesCardEntryShowsTheMembersCardWhichIsShownAsQrAndUnbound() throws Exception {
		com.garravio.brinotra.MainActivity main = Robolectric.buildActivity(com.garravio.brinotra.MainActivity.class).setup().get();
		Await.until(() -> withText(content(main), "会员卡") != null);
		tap(content(main), "会员卡");
		MallVipCardMainActivity card = open(MallVipCardMainActivity.class, shadowOf(main).getNextStartedActivity());
		TextView number = (TextView) card.findViewById(R.id.mall_vipcard_id);
		TextView points = (TextView) card.findViewById(R.id.score);
		Await.until(() -> number.length() > 0 && points.length() > 0); // two answers: the card's and its points'
		assertEquals("No.88000001", number.getText().toString());
		assertEquals("1200", points.getText().toString());
		card.findViewById(R.id.mall_show_card_qr).performClick();
		// The QR screen gets the bare number, without the No. prefix shown on the card.
		assertEquals("88000001", shadowOf(card).getNextStartedActivity().getStringExtra("cardNumber"));

		// Unbinding asks for confirmation in a dialog; after the answer, the server's card has no
		// holder and the screen shows its no-card view.
		card.findViewById(R.id.unbind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Await.until(() -> "成功解除会员卡绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", VipServer.card("88000001").optString("u"));
		Await.until(() -> card.findViewById(R.id.mall_vipcard_nocard).getVisibility() == View.VISIBLE);
		// Puts user 1001 back as the holder for the tests that follow.
		VipServer.holder("88000001", "1001");
	}

	@Test
	public void aGiftOfTheExchangeListIsExchangedForItsPointsIntoATicket() throws Exception {
		MallVipPointsExchangeListActivityV2 list = open(MallVipPointsExchangeListActivityV2.class, new Intent());
		Await.until(() -> VipServer.rows(content(list)) == 3);
		// List positions count the header views, so the first gift sits at getHeaderViewsCount.
		VipServer.list(content(list)).performItemClick(null, VipServer.list(content(list)).getHeaderViewsCount(), 0);
		MallVipGiftExchangeDetailsActivityV2 gift = open(MallVipGiftExchangeDetailsActivityV2.class, shadowOf(list).getNextStartedActivity());
		Await.until(() -> "保温杯".equals(((TextView) gift.findViewById(R.id.name)).getText().toString()));
		org.json.JSONArray tickets = server.Data.file("vip").getJSONArray("tickets");
		// Ticket count before the exchange; the new ticket is expected at this index.
		int before = tickets.length();
		gift.findViewById(R.id.exchange_now).performClick();
		// Waits until the latest dialog is one with an ok button, the confirmation, before tapping
		// it.
		Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // 您当前积分为1200.0,本次兑换需要500积分
		Await.until(() -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast()));
		Intent ticket = shadowOf(gift).getNextStartedActivity();
		assertEquals(MallVipGiftTicketDetailActivityV2.class.getName(), ticket.getComponent().getClassName());
		assertEquals(before + 1, tickets.length());
		assertEquals(tickets.getJSONObject(before).getString("cid"), ticket.getStringExtra("cid"));
		org.json.JSONObject card = VipServer.card("88000001");
		// 1200 points less the gift's 500 leaves 700.
		assertEquals(700, card.getInt("p"));
		org.json.JSONObject sold = server.Data.find(server.Data.file("vip").getJSONArray("gifts"), "id", "1");
		// Undoes the exchange on the server's data: stock back up, ec back down, points back to
		// 1200 with the last points record removed, and the new ticket dropped.
		sold.put("stock", sold.getInt("stock") + 1).put("ec", sold.getInt("ec") - 1);
		card.put("p", 1200).getJSONArray("points").remove(card.getJSONArray("points").length() - 1);
		tickets.remove(before);
	}

	@Test
	public void aGiftThatNeedsTheIdNumberIsExchangedOnceTheNumberIsSaved() throws Exception {
		org.json.JSONObject cup = server.Data.find(server.Data.file("vip").getJSONArray("gifts"), "id", "1");
		// needId 1 makes the exchange first ask for an id number in a dialog with an edit field.
		cup.put("needId", 1);
		MallVipGiftExchangeDetailsActivityV2 gift = open(MallVipGiftExchangeDetailsActivityV2.class, new Intent().putExtra("gid", "1"));
		Await.until(() -> "保温杯".equals(((TextView) gift.findViewById(R.id.name)).getText().toString()));
		gift.findViewById(R.id.exchange_now).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("110101199001011234");
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The id dialog is replaced by the confirmation, the latest dialog with an ok button and
		// no edit field.
		Await.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit) == null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // 您当前积分为1200.0,本次兑换需要500积分
		Await.until(() -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(gift.isFinishing());
		org.json.JSONObject card = VipServer.card("88000001");
		assertEquals("110101199001011234", card.getString("idno"));
		org.json.JSONArray tickets = server.Data.file("vip").getJSONArray("tickets");
		tickets.remove(tickets.length() - 1);
		cup.put("needId", 0).put("stock", cup.getInt("stock") + 1).put("ec", cup.getInt("ec") - 1);
		// Restores the gift, the card's id number and points, and drops the ticket this exchange
		// added.
		card.put("idno", "").put("p", 1200).getJSONArray("points").remove(card.getJSONArray("points").length() - 1);
	}

	@Test
	public void aReceiptPhotoIsUploadedForItsPoints() throws Exception {
		// the scan screen's points switch opens the camera page, whose shot arrives as a JPEG
		MallVipPointsPicturesActivity camera = open(MallVipPointsPicturesActivity.class, new Intent());
		// A 40×60 bitmap compressed to JPEG at quality 80 is fed to the callback as if the camera
		// had taken it.
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.RGB_565);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpeg);
		int before = VipServer.card("88000001").optInt("receipts");
		camera.myjpegCallback.onPictureTaken(jpeg.toByteArray(), null);
		// The dialog is awaited both showing and with an ok button, which comes once the upload is
		// answered and the receipt counted.
		Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before + 1, VipServer.card("88000001").optInt("receipts"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(camera.isFinishing());
	}

	@Test
	public void theCardShowsItsQrCodeWithNumberAndDynamicCode() {
		MallVipCardQRActivity qr = open(MallVipCardQRActivity.class, new Intent().putExtra("cardNumber", "88000001"));
		TextView code = (TextView) qr.findViewById(R.id.code);
		// The dynamic code is shown only once its answer has come, so its visibility is the wait.
		Await.until(() -> code.getVisibility() == View.VISIBLE);
		assertEquals("No: 88000001", ((TextView) qr.findViewById(R.id.qr_number)).getText().toString());
		assertTrue(code.getText().toString().matches("动态验证码： \\d{6}"));
		assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr)).getDrawable()).getBitmap());
	}

	@Test
	public void pointsOfTheLastYearComeWithTheBalance() {
		MallVipPointsQureyListActivityV2 points = open(MallVipPointsQureyListActivityV2.class, null);
		TextView note = (TextView) points.findViewById(R.id.list_note);
		// Rows and the balance note are filled separately, so both are awaited.
		Await.until(() -> VipServer.rows(content(points)) > 0 && note.length() > 0);
		assertEquals("当前积分: 1200 积分", note.getText().toString());
		// the record of 500 days ago is outside the twelve months asked for
		assertEquals(3, VipServer.rows(content(points)));
		List<String> first = VipServer.row(content(points), 0);
		assertTrue(first.toString(), first.contains("星巴克消费200元") && first.contains("+200.0积分"));
		// Points are shown with one decimal and a sign, so a spend of 300 reads -300.0.
		assertTrue(VipServer.row(content(points), 2).contains("-300.0积分"));
	}

	@Test
	public void consumeRecordsAndTheMembersCouponsAreListed() {
		MallVipConsumeQueryActivityV2 consume = open(MallVipConsumeQueryActivityV2.class, null);
		Await.until(() -> VipServer.rows(content(consume)) == 3);
		assertEquals("海底捞", VipServer.row(content(consume), 2).get(0));
		MallVipPreferentialTicketsListActivity coupons = open(MallVipPreferentialTicketsListActivity.class, null);
		Await.until(() -> VipServer.rows(content(coupons)) == 2);
		// A row's texts in layout order: title, deadline, amount.
		assertEquals("[会员日 满 100 减 20, 截止日期:2030.12.31, ￥20]", VipServer.row(content(coupons), 0).toString());
	}

	@Test
	public void theGiftListShowsTheMallsGiftsWithTheirPoints() {
		MallVipGiftListActivity gifts = open(MallVipGiftListActivity.class, null);
		Await.until(() -> VipServer.rows(content(gifts)) == 3);
		assertEquals("[保温杯, 500积分]", VipServer.row(content(gifts), 0).toString());
	}

	@Test
	public void thePaymentPasswordIsSetThenChangedOnlyWithTheOldOne() throws Exception {
		MallVipPointPasswordActivity screen = open(MallVipPointPasswordActivity.class, null);
		((EditText) screen.findViewById(R.id.new_password_input)).setText("135790");
		// The first save types only the new password and succeeds, finishing the screen.
		screen.findViewById(R.id.save_password).performClick();
		Await.until(screen::isFinishing);
		assertEquals("135790", VipServer.card("88000001").optString("pwd"));

		MallVipPointPasswordActivity again = open(MallVipPointPasswordActivity.class, null);
		((EditText) again.findViewById(R.id.old_password_input)).setText("000000");
		((EditText) again.findViewById(R.id.new_password_input)).setText("246800");
		again.findViewById(R.id.save_password).performClick();
		// With a password set, the old one must match; a wrong one gives a toast and leaves the
		// card's password unchanged.
		Await.until(() -> "您输入的密码与账户密码不一致，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("135790", VipServer.card("88000001").optString("pwd"));
		// Clears the password so later tests start without one.
		VipServer.card("88000001").put("pwd", "");
	}

	@Test
	public void changingTheCardBindsAnotherCardOfTheMembersPhone() throws Exception {
		MallVipCardChangeActivity change = open(MallVipCardChangeActivity.class, null);
		// Two cards share the member's phone: the bound one first, then 88000003.
		Await.until(() -> VipServer.rows(content(change)) == 2);
		assertTrue(VipServer.row(content(change), 0).contains("已绑定"));
		assertTrue(VipServer.row(content(change), 1).contains("卡号：88000003"));
		// The second row is at position 1 after the headers; the dialog's ok confirms the change.
		VipServer.list(content(change)).performItemClick(null, 1 + VipServer.list(content(change)).getHeaderViewsCount(), 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Await.until(change::isFinishing);
		assertEquals(MallVipCardChangeActivity.VIP_CARD_CHANGE, shadowOf(change).getResultCode());
		assertEquals("1001", VipServer.card("88000003").optString("u"));
		assertEquals("", VipServer.card("88000001").optString("u"));
		// Moves the holders back: 88000003 free, 88000001 to user 1001.
		VipServer.holder("88000003", "");
		VipServer.holder("88000001", "1001");
	}

	@Test
	public void bindingTakesTheMallsCardOfTheFormsPhoneAndNumber() throws Exception {
		VipServer.start(app, "20", "1002");
		// the card tab asks its register-or-bind screen to bind
		MallVipRegisterOrBindActivityV2 bind = open(MallVipRegisterOrBindActivityV2.class, new Intent().putExtra("isBind", true));
		LinearLayout form = (LinearLayout) bind.findViewById(R.id.setting_lin);
		Await.until(() -> form.getChildCount() > 0);
		// Fields in form order: phone, then card number.
		List<EditText> fields = edits(form);
		fields.get(0).setText("13900139000");
		// No card of mall 20 matches this phone and number, so binding fails with a toast;
		// 88000002 is then accepted.
		fields.get(1).setText("88000009");
		bind.findViewById(R.id.bind).performClick();
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("会员卡绑定失败", ShadowToast.getTextOfLatestToast());

		fields.get(1).setText("88000002");
		bind.findViewById(R.id.bind).performClick();
		Await.until(bind::isFinishing);
		assertEquals(MallVipBindFragmentV4.CARD_BIND, shadowOf(bind).getResultCode());
		// The result intent also carries a share link under wu.
		assertEquals("http://lapp.vendor.example/vipcard/share", shadowOf(bind).getResultIntent().getStringExtra("wu"));
		assertEquals("1002", VipServer.card("88000002").optString("u"));
		VipServer.holder("88000002", "");
	}

	/** The text fields of a form, in order. */
	private static List<EditText> edits(View form) {
		List<EditText> out = new java.util.ArrayList<EditText>();
		collectEdits(form, out);
		return out;
	}

	/**
	 * Walks the tree depth first, a parent before its children, so the list keeps the form's
	 * order.
	 */
	private static void collectEdits(View view, List<EditText> out) {
		if (view instanceof EditText) {
			out.add((EditText) view);
		}
		// The loop tests for a group on every turn, so a plain view ends the walk there.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			collectEdits(((android.view.ViewGroup) view).getChildAt(i), out);
		}
	}

	@Test
	public void openingACardCreatesTheMembersCardOfThePhone() throws Exception {
		VipServer.start(app, "20", "1002");
		MallVipRegisterOrBindActivityV2 register = open(MallVipRegisterOrBindActivityV2.class, new Intent().putExtra("isRegister", true));
		List<EditText> fields = edits(register.findViewById(R.id.register_setting_lin));
		fields.get(0).setText("13700137000");
		register.findViewById(R.id.register).performClick();
		Await.until(register::isFinishing);
		assertEquals(MallVipRegisterOrBindActivity.CARD_REGISTER, shadowOf(register).getResultCode());
		org.json.JSONArray cards = server.Data.file("vip").getJSONArray("cards");
		// The opened card is appended last. Holder, mall, phone and card kind are compared in one
		// string, then the card is removed.
		org.json.JSONObject opened = cards.getJSONObject(cards.length() - 1);
		assertEquals("1002|20|13700137000|普卡", opened.optString("u") + "|" + opened.optString("mid") + "|"
				+ opened.optString("t") + "|" + opened.optString("ct"));
		cards.remove(cards.length() - 1);
	}

	@Test
	public void theCardInformationIsShownAndSaved() throws Exception {
		ModifyVipCardInfoActivityV3 info = open(ModifyVipCardInfoActivityV3.class, new Intent().putExtra("isFromMallVip", true));
		LinearLayout form = (LinearLayout) info.findViewById(R.id.setting_lin);
		List<EditText> fields = new java.util.ArrayList<EditText>();
		// The rows are built after the card's answer, so the fields are collected again on every
		// poll until two exist and the second is filled.
		Await.until(() -> {
			fields.clear();
			collectEdits(form, fields);
			return fields.size() == 2 && fields.get(1).length() > 0;
		});
		assertEquals("张三", fields.get(0).getText().toString());
		fields.get(1).setText("san@mail.example");
		info.findViewById(R.id.new_share).performClick();
		Await.until(info::isFinishing);
		assertEquals("san@mail.example", VipServer.card("88000001").getJSONObject("info").optString("Email"));
		// Puts the card's email back to the value the data starts with.
		VipServer.card("88000001").getJSONObject("info").put("Email", "zhangsan@mail.example");
	}

	@Test
	public void anUpgradeWithEnoughPointsRaisesTheGradeAndReloadsTheCard() throws Exception {
		SupplyVipCardInfoActivity supply = open(SupplyVipCardInfoActivity.class, null);
		List<EditText> fields = edits(supply.findViewById(R.id.setting_lin));
		fields.get(0).setText("110101199001011234");
		supply.findViewById(R.id.update).performClick();
		Await.until(supply::isFinishing);
		assertEquals(SupplyVipCardInfoActivity.CARD_SUPPLY, shadowOf(supply).getResultCode());
		// Supplying the id number raises the card from 金卡 to 钻石卡, which is set back after.
		assertEquals("钻石卡", VipServer.card("88000001").optString("ct"));
		VipServer.card("88000001").put("ct", "金卡");
	}

	@Test
	public void theRefereeIsBoundByAnotherCardOfTheMall() throws Exception {
		// An unknown card number is refused by toast. A card of the mall is taken and stored on
		// 88000001 as rn, which is cleared again at the end.
		MallVipStAndStalRefereeActivity referee = open(MallVipStAndStalRefereeActivity.class, null);
		View input = referee.findViewById(R.id.vip_card_referee_input_lin);
		Await.until(() -> input.getVisibility() == View.VISIBLE);
		((EditText) referee.findViewById(R.id.vip_card_num_edit)).setText("99999999");
		referee.findViewById(R.id.vip_card_referee_text).performClick();
		Await.until(() -> "不存在该会员卡".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) referee.findViewById(R.id.vip_card_num_edit)).setText("88000002");
		referee.findViewById(R.id.vip_card_referee_text).performClick();
		TextView filled = (TextView) referee.findViewById(R.id.vip_card_filled_num_text);
		Await.until(() -> filled.getVisibility() == View.VISIBLE);
		assertEquals("您的推荐人：88000002", filled.getText().toString());
		assertEquals("88000002", VipServer.card("88000001").optString("rn"));
		VipServer.card("88000001").put("rn", "");
	}

	@Test
	public void giftTicketsToUseAndUsedAreListedAndATicketShowsItsCode() {
		MallVipGiftTicketListActivityV2 tickets = open(MallVipGiftTicketListActivityV2.class, null);
		View unused = tickets.findViewById(R.id.unused_activity_fra);
		// The to-use list lives in its own fragment with one ticket; the history fragment holds
		// one used ticket.
		Await.until(() -> VipServer.rows(unused) == 1);
		assertEquals("[保温杯, 凭证号：600100200300, 有效期至：2099-12-31]", VipServer.row(unused, 0).toString());
		View historyTab = withText(tickets.findViewById(R.id.tab_header), "历史");
		// Climbs from the tab's text to the first clickable view, which takes the tap.
		while (!historyTab.isClickable()) {
			historyTab = (View) historyTab.getParent();
		}
		historyTab.performClick();
		View used = tickets.findViewById(R.id.used_activity_fra);
		Await.until(() -> VipServer.rows(used) == 1);
		assertTrue(VipServer.row(used, 0).contains("已使用"));

		VipServer.list(unused).performItemClick(null, VipServer.list(unused).getHeaderViewsCount(), 0);
		MallVipGiftTicketDetailActivityV2 ticket = open(MallVipGiftTicketDetailActivityV2.class, shadowOf(tickets).getNextStartedActivity());
		TextView code = (TextView) ticket.findViewById(R.id.qr);
		Await.until(() -> code.length() > 0);
		// The ticket number 600100200300 is shown in groups of four: 6001 0020 0300.
		assertEquals("券号:6001 0020 0300", code.getText().toString());
		assertEquals("请在2026/01/05至2099/12/31前到服务台凭此页面兑换礼品", ((TextView) ticket.findViewById(R.id.receive_time)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.qr_img)).getDrawable()).getBitmap());
	}

	@Test
	public void theOldBindFormNeedsItsFieldsAndTheCardsHolder() throws Exception {
		// User 1002 holds no card, so 88000002 can be bound to them.
		VipServer.start(app, "20", "1002");
		// the old log-in's card tab binds through the fixed form
		MallVipRegisterOrBindActivity bind = open(MallVipRegisterOrBindActivity.class, new Intent().putExtra("isBind", true));
		EditText name = (EditText) bind.findViewById(R.id.name_input);
		// An empty name puts an error on its field.
		bind.findViewById(R.id.bind_card_lin).performClick();
		assertEquals("姓名不能为空", name.getError().toString());
		name.setText("王五");
		((EditText) bind.findViewById(R.id.phone_input)).setText("13900139000");
		((EditText) bind.findViewById(R.id.permit_input)).setText("310101198501012345");
		((TextView) bind.findViewById(R.id.birthday_input)).setText("1985-1-1");
		((EditText) bind.findViewById(R.id.card_number_input)).setText("88000002");
		bind.findViewById(R.id.bind_card_lin).performClick();
		// The server checks the name against the card: the first name is refused, the second
		// binds.
		Await.until(() -> "姓名与会员卡卡号不匹配".equals(ShadowToast.getTextOfLatestToast()));
		name.setText("李四");
		bind.findViewById(R.id.bind_card_lin).performClick();
		Await.until(bind::isFinishing);
		assertEquals(MallVipBindFragment.CARD_BIND, shadowOf(bind).getResultCode());
		assertEquals("1002", VipServer.card("88000002").optString("u"));
		// Frees 88000002 again.
		VipServer.holder("88000002", "");
	}
}
