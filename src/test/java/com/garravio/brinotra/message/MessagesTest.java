/*
 * Tests the message list and how messages and pushes turn into screens, against stub data for user
 * "1001". setUp starts the stub server and logs that user in by storing their uid and token. The
 * list tests find the ListView inside the message view with listIn, then reach MessageAdapter
 * through the HeaderViewListAdapter the list wraps it in, so rows can be read and rebuilt straight
 * from the adapter.
 */
package com.garravio.brinotra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.Screens;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.beacons.BeaconsUtil;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.util.MessageUtil;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsQureyListMainActivity;
import com.garravio.brinotra.webview.PushWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * One Robolectric application, shared by setUp and the tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t1001");
	}

	/**
	 * Depth-first search of the view tree: returns root if it is a ListView, else the first
	 * ListView found among its children in child order, or null.
	 */
	private static ListView listIn(View root) {
		if (root instanceof ListView) {
			return (ListView) root;
		}
		// The loop condition also checks that root is a ViewGroup, so a leaf view skips the loop
		// and yields null.
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			ListView found = listIn(((android.view.ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theUsersMessagesListNewestFirstAndOpeningOneReadsIt() {
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = listIn(activity.findViewById(R.id.message));
		// A ListView with header or footer views wraps its adapter, so it is unwrapped to reach
		// MessageAdapter.
		final MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The stub holds three messages for this user; the wait covers the load.
		Await.until(() -> adapter.getCount() == 3);
		// With no view to reuse, getView builds a fresh row from the item's current state.
		View first = adapter.getView(0, null, list);
		assertEquals("Summer night market", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.unread).getVisibility());

		list.performItemClick(first, 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PushWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.shop.example/event/summer", opened.getStringExtra("url"));
		// Opening the message sets readStatus to 1 on the adapter's JSON item, after which a
		// rebuilt row hides the unread mark.
		Await.until(() -> ((JSONObject) adapter.getItem(0)).optInt("readStatus") == 1);
		assertEquals(View.INVISIBLE, adapter.getView(0, null, list).findViewById(R.id.unread).getVisibility());

		// Back sets MESSAGE_REFRESH as the result, which the opening screen uses to reload its
		// unread count.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MessageActivity.MESSAGE_REFRESH, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theShopMessageAndTheShopPushesOpenTheItemsTheyName() throws Exception {
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = listIn(activity.findViewById(R.id.message));
		final MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Await.until(() -> adapter.getCount() == 3);
		// Row 1 is a shop message, which opens ActivitiesDetailsActivityV4 with the item it names.
		list.performItemClick(adapter.getView(1, null, list), 1, 0);
		Screens.awaitText(Screens.start(ActivitiesDetailsActivityV4.class, shadowOf(activity).getNextStartedActivity()), "Coffee 20 off 100");
		// The first push opens activity details and the second opens sale details, each through
		// BeaconsUtil.getIntent.
		JSONArray pushes = Data.file("messages").getJSONArray("activities");
		Screens.awaitText(Screens.start(ActivitiesDetailsActivityV4.class, new BeaconsUtil().getIntent(app, pushes.getJSONObject(0))), "Family weekend");
		Screens.awaitText(Screens.start(SaleDetailsActivityV3.class, new BeaconsUtil().getIntent(app, pushes.getJSONObject(1))), "运动鞋限时特卖");
	}

	@Test
	public void aMessageOpensTheScreenOfItsType() throws Exception {
		MessageUtil util = new MessageUtil(app);
		// Field "t" picks the screen; "aid" comes back as the extra "pid".
		Intent sale = util.getIntent(new JSONObject().put("t", MessageType.SALE_DETAILS).put("aid", 7));
		assertEquals(SaleDetailsActivityV3.class.getName(), sale.getComponent().getClassName());
		assertEquals(7, sale.getIntExtra("pid", 0));
		// The mall is set to "54" before the points query type is asked for, which then opens
		// MallVipXsjPointsQureyListMainActivity.
		MallData.setMid(app, "54");
		assertEquals(MallVipXsjPointsQureyListMainActivity.class.getName(),
				util.getIntent(new JSONObject().put("t", MessageType.POINTS_QUREY)).getComponent().getClassName());
		// Type 1 gives no intent at all.
		assertNull(util.getIntent(new JSONObject().put("t", 1)));
	}
}
