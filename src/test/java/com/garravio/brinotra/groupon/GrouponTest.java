/*
 * Walks the groupon screens through the Screens helpers and checks each hand-off by the intent the
 * current screen starts and its extras. The screens are the list, the details, the buy form, the
 * list of shops, and the older details opened from a message. Server-side effects are read
 * directly from Data.file("groupons"). Stock (rc) and the order count are read before an action
 * that changes them, so each test compares against whatever the file holds rather than against
 * fixed numbers.
 */
package com.garravio.brinotra.groupon;

import static com.garravio.brinotra.groupon.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.util.MessageUtil;
import com.garravio.brinotra.user.groupon.MyGrouponDetailsActivityV2;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Data;

/** Groupons of mall 20: the list, a groupon's details, buying it. */
@RunWith(RobolectricTestRunner.class)
public class GrouponTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts logged in; the stored order's m field is later expected to be this
		// user, 1001.
		logIn();
	}

	@Test
	public void theListShowsTheMallsGrouponsAndOpensOne() {
		GrouponListActivity list = open(GrouponListActivity.class, new Intent());
		// Rows load asynchronously; the test waits for three groupons.
		Await.until(() -> rows(list) == 3);
		List<String> first = row(list, 0);
		// The row's texts are passed as the assertion message, so a failed match shows what the
		// row held.
		assertTrue(first.toString(), first.contains("Coffee for two") && first.contains("￥45") && first.contains("7.5折"));
		// Tapping the third row must open the details of groupon 303.
		tap(list, 2);
		Intent details = started(list);
		assertEquals(GrouponDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(303, details.getIntExtra("gid", 0));
	}

	@Test
	public void buyingTheGrouponStoresAnUnpaidOrderAndOpensIt() throws Exception {
		GrouponDetailsActivity details = open(GrouponDetailsActivity.class, new Intent().putExtra("gid", 301));
		// The buy button's label changes once the details load, so the test uses it as the signal
		// that the screen is ready.
		Await.until(() -> "立即抢购".equals(text(details, R.id.groupon_details_footer_buy)));
		assertEquals("Coffee for two", text(details, R.id.groupon_details_titlename));
		details.findViewById(R.id.groupon_details_footer_buy).performClick();
		Intent buyIntent = started(details);
		GrouponBuyActivity buy = open(GrouponBuyActivity.class, buyIntent);
		// Stock is read before submitting, so the drop can be checked without knowing the starting
		// number.
		int stock = Data.find(Data.file("groupons").optJSONArray("groupons"), "id", "301").optInt("rc");
		// One tap on add raises the count to 2, so the total is 2 × 45 = 90.0元.
		buy.findViewById(R.id.add).performClick();
		assertEquals("90.0元", text(buy, R.id.groupon_buy_totle_price));
		((EditText) buy.findViewById(R.id.groupon_buy_name_input)).setText("张三");
		((EditText) buy.findViewById(R.id.groupon_buy_phone_input)).setText("13800138000");
		buy.findViewById(R.id.groupon_buy_submit).performClick();
		Intent order = started(buy);
		assertEquals(MyGrouponDetailsActivityV2.class.getName(), order.getComponent().getClassName());
		// The order is found by the oid extra; s 1 is the unpaid state this test names, m is the
		// buyer and tp is the total as a string.
		JSONObject stored = order("orders", order.getIntExtra("oid", 0));
		assertEquals(1, stored.optInt("s"));
		assertEquals("1001", stored.optString("m"));
		assertEquals("90", stored.optString("tp"));
		// Buying two must take exactly two off the groupon's rc.
		assertEquals(stock - 2, Data.find(Data.file("groupons").optJSONArray("groupons"), "id", "301").optInt("rc"));
	}

	@Test
	public void aGrouponOfSeveralShopsListsThemAndOpensOne() {
		GrouponDetailsActivity details = open(GrouponDetailsActivity.class, new Intent().putExtra("gid", 301));
		// The test polls whether the more-shops line is shown, because it appears only after the
		// details load.
		Await.until(() -> details.findViewById(R.id.groupon_details_more_shops).isShown());
		assertEquals("查看全部2家商户", text(details, R.id.groupon_details_more_shops));
		details.findViewById(R.id.groupon_details_more_shops).performClick();
		GrouponAppropriateShopListActivity shops = open(GrouponAppropriateShopListActivity.class, started(details));
		android.view.ViewGroup list = (android.view.ViewGroup) shops.findViewById(R.id.groupon_shop_list_lin);
		// Child 1 is a shop row whose texts are the shop name followed by the mall in parentheses,
		// then the floor.
		assertEquals("[Book Corner(示例购物中心), 2F]", texts(list.getChildAt(1)).toString());
		list.getChildAt(1).findViewById(R.id.groupon_details_shopitem_shop).performClick();
		Intent shop = started(shops);
		assertEquals(ShopDetailsActivityV4.class.getName(), shop.getComponent().getClassName());
		// That shop row must open shop 503.
		assertEquals(503, shop.getIntExtra("sid", 0));
	}

	@Test
	public void aGrouponMessageOpensTheOlderDetailsThatBuyInItsShop() throws Exception {
		// MessageUtil turns a type 17 message with aid 302 into an intent; a plain Activity serves
		// as its context.
		Intent opened = new MessageUtil(open(android.app.Activity.class, new Intent()))
				.getIntent(new JSONObject().put("t", 17).put("aid", 302));
		DetailsActivity_v2 details = open(DetailsActivity_v2.class, opened);
		Await.until(() -> "单价: ￥58".equals(text(details, R.id.groupon_details_price_v2)));
		assertEquals("立即抢购", text(details, R.id.groupon_details_footer_buy_v2));
		details.findViewById(R.id.groupon_details_footer_buy_v2).performClick();
		Intent buy = started(details);
		assertEquals(GrouponBuyActivity.class.getName(), buy.getComponent().getClassName());
		// The buy intent carries shop id 501 and the groupon's current rc as storeCount.
		assertEquals(501, buy.getIntExtra("sid", 0));
		assertEquals(Data.find(Data.file("groupons").optJSONArray("groupons"), "id", "302").optInt("rc"), buy.getIntExtra("storeCount", 0));
	}

	@Test
	public void aSoldOutGrouponCantBeBoughtNorMoreThanItsStock() {
		GrouponDetailsActivity soldOut = open(GrouponDetailsActivity.class, new Intent().putExtra("gid", 303));
		Await.until(() -> "卖光了".equals(text(soldOut, R.id.groupon_details_footer_buy)));
		// A sold-out groupon's buy button is disabled as well as relabelled.
		assertFalse(soldOut.findViewById(R.id.groupon_details_footer_buy).isEnabled());

		// The order count is taken before the attempt, so the last assertion can prove that
		// nothing was stored.
		int orders = Data.file("groupons").optJSONArray("orders").length();
		// The buy screen is opened directly from extras: gid 311, a storeCount of 20 and a price
		// of 20.
		GrouponBuyActivity buy = open(GrouponBuyActivity.class, new Intent().putExtra("gid", 311).putExtra("storeCount", 20)
				.putExtra("type", 1).putExtra("name", "Tea for one").putExtra("price", "20"));
		((EditText) buy.findViewById(R.id.groupon_buy_number).findViewById(R.id.count)).setText("11");
		((EditText) buy.findViewById(R.id.groupon_buy_name_input)).setText("张三");
		((EditText) buy.findViewById(R.id.groupon_buy_phone_input)).setText("13800138000");
		// The count of 11 is below the storeCount extra of 20, yet the test expects the 库存不足
		// dialog after submitting.
		buy.findViewById(R.id.groupon_buy_submit).performClick();
		// The dialog appears only after a round trip, so the test polls the latest dialog for the
		// message.
		Await.until(() -> ShadowDialog.getLatestDialog() != null && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("库存不足"));
		// The rejected purchase must leave the orders array the same length.
		assertEquals(orders, Data.file("groupons").optJSONArray("orders").length());
	}
}
