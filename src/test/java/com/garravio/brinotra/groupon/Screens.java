/*
 * Shared helpers for the groupon and sale tests. logIn starts the test server and puts the app in
 * a logged-in state. open builds a screen through its full start-up, started waits for the screen
 * an activity launches, and buy and saleOrder fill in and submit the order screens. The list
 * helpers find the first ListView under a screen's content view and read or tap its rows by
 * position, leaving out header and footer views. order reads a stored order straight from the
 * server's data.
 */
package com.garravio.brinotra.groupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.sale.SaleSubmitOrderActicity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.Data;
import server.StubServer;

/** What the groupon and sale tests set up (the server, a logged-in user) and read (screens, lists, the server's orders). */
public final class Screens {

	private Screens() {
	}

	/** The app in mall 20 with user 1001 logged in, as the log-in screen leaves it. */
	public static void logIn() throws Exception {
		// Started before the user record is changed. The token set on user 1001 there is the same
		// one stored in the app below, so the two agree.
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Data.find(Data.file("users").optJSONArray("users"), "u", "1001").put("t2", "t-1001");
		UserData.setUserUID(context, "1001");
		UserData.setUserToken(context, "t-1001");
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass replaces any component the Intent already names, so an Intent taken from
		// started() can be reopened as the screen given. setup takes the activity through create,
		// start and resume to visible.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The screen the activity started next, once an answer has started it. */
	public static Intent started(Activity activity) {
		// A one-element array lets the lambda keep the Intent it polled.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so each started Intent is handed
		// out once and a second call waits for a newer one.
		Await.until(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Buys c of groupon gid on the buy screen, as the details start it; the new order's id. */
	public static int buy(int gid, String price, int c) {
		GrouponBuyActivity buy = open(GrouponBuyActivity.class, new Intent().putExtra("gid", gid).putExtra("storeCount", 10)
				.putExtra("type", 1).putExtra("name", "groupon " + gid).putExtra("price", price));
		// Taps add c - 1 times: c of 1 never taps, and c of 3 taps twice.
		for (int i = 1; i < c; i++) {
			buy.findViewById(R.id.add).performClick();
		}
		((EditText) buy.findViewById(R.id.groupon_buy_name_input)).setText("张三");
		((EditText) buy.findViewById(R.id.groupon_buy_phone_input)).setText("13800138000");
		buy.findViewById(R.id.groupon_buy_submit).performClick();
		return started(buy).getIntExtra("oid", 0);
	}

	/** Orders c of sale 401's kind spid on the order screen, as the sale's details start it; the new order's id. */
	public static int saleOrder(int spid, String cp, int c) {
		// cp goes into the JSON unquoted, so it must be a number such as 199; sale 401, shop 504
		// and the name are fixed.
		SaleSubmitOrderActicity submit = open(SaleSubmitOrderActicity.class, new Intent().putExtra("data",
				"{\"pid\":401,\"sid\":504,\"n\":\"运动鞋限时特卖\",\"count\":" + c + ",\"spid\":" + spid + ",\"cp\":" + cp + "}"));
		((EditText) submit.findViewById(R.id.sale_submit_user_name)).setText("张三");
		((EditText) submit.findViewById(R.id.sale_submit_phone)).setText("13800138000");
		submit.findViewById(R.id.sale_submit_button).performClick();
		return started(submit).getIntExtra("oid", 0);
	}

	/** A stored order of the server ("orders" or "saleOrders") by its id. */
	public static JSONObject order(String list, int oid) {
		// Looks the order up by its oid field in the named list of the groupons data file.
		return Data.find(Data.file("groupons").optJSONArray(list), "oid", "" + oid);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view and its children, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A hidden or gone view drops its whole subtree, so none of its texts are collected.
		if (view.getVisibility() == View.VISIBLE) {
			// Empty TextViews are skipped; EditText and Button are TextViews too, so their texts
			// count.
			if (view instanceof TextView && ((TextView) view).length() > 0) {
				out.add(((TextView) view).getText().toString());
			}
			// Children are walked depth first, so the texts come in layout order.
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The first list of a screen. */
	public static ListView list(View view) {
		// Depth-first search where the first ListView met wins; null when the screen has none, so
		// row and tap need a list to be there.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The rows the first list of the screen holds. */
	public static int rows(Activity activity) {
		ListView list = list(activity.findViewById(android.R.id.content));
		// Adapter count less headers and footers. With 2 rows and a loading footer, the adapter
		// counts 3 and this returns 2; no list gives 0.
		return list == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	/** The texts of a row, as the list's adapter draws it. */
	public static List<String> row(Activity activity, int position) {
		ListView list = list(activity.findViewById(android.R.id.content));
		// position counts rows only, so the header count is added. The adapter draws a fresh view
		// with no convertView, independent of what is on screen.
		return texts(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list));
	}

	/** Taps a row of the first list. */
	public static void tap(Activity activity, int position) {
		ListView list = list(activity.findViewById(android.R.id.content));
		// The adapter position includes headers, while the id passed is the plain row position.
		list.performItemClick(null, position + list.getHeaderViewsCount(), position);
	}
}
