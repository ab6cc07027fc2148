/*
 * Sets up the stub backend and the app's stored state for one mall and one user, and reads what
 * screens show. Call start first: it starts StubServer, stores the mall id, the mall's information
 * and its card setting from the server's "home" data, and puts a token on the server's user record
 * that matches the one the app stores. card and holder change the objects that Data.find returns
 * from the "vip" data. texts, list, rows and row walk a view tree depth first, in child order.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.db.MallSettingDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import server.Data;
import server.StubServer;

/** What the card tests set up (the mall the start stored, a logged-in user) and read (the server's cards, a screen's texts). */
final class VipServer {

	private VipServer() {
	}

	/**
	 * The app as its start leaves it in a mall: the mall's information and card setting stored from
	 * the server's, and the user logged in with the id and a token the server knows.
	 */
	static void start(Context context, String mid, String uid) throws Exception {
		StubServer.start();
		MallData.setMid(context, mid);
		JSONObject home = Data.file("home");
		JSONObject mall = Data.find(home.optJSONArray("malls"), "id", mid);
		// A mall missing from the home data stores no information row.
		if (mall != null) {
			new MallInfoDB(context).insertMallInfo(mid, mall.toString());
		}
		JSONObject setting = Data.find(home.optJSONArray("settings"), "mid", mid);
		// With no setting for the mall, "{}" is stored, so a setting row always exists.
		new MallSettingDB(context).insertMallSetting(mid, setting == null ? "{}" : setting.toString());
		// The uid must be in the server's users, or user is null and the put below throws
		// NullPointerException.
		JSONObject user = Data.find(Data.file("users").optJSONArray("users"), "u", uid);
		// Both sides get "t-" + uid, so uid 1001 gives "t-1001" under "t2" here and in the app
		// below.
		user.put("t2", "t-" + uid);
		UserData.setUserUID(context, uid);
		UserData.setUserToken(context, "t-" + uid);
	}

	/**
	 * Returns null when no card has this number, so holder then throws NullPointerException.
	 */
	static JSONObject card(String cn) {
		return Data.find(Data.file("vip").optJSONArray("cards"), "cn", cn);
	}

	/** Gives the card to a user ("" unbinds it), as a test found it. */
	static void holder(String cn, String uid) throws JSONException {
		card(cn).put("u", uid);
	}

	/** The visible texts of a view and its children, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; buttons and edit fields are TextViews, so their texts count
		// too.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** The first list of a screen. */
	static ListView list(View view) {
		// Pre-order search: a list is returned before its own children are looked at.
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

	/** The rows the list's adapter holds (the load-more footer aside). */
	static int rows(View screen) {
		ListView list = list(screen);
		// With headers or footers the adapter's count includes them, so 3 with one footer gives 2
		// rows; a screen without a list gives 0.
		return list == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	/** The texts of a row, as the list's adapter draws it. */
	static List<String> row(View screen, int position) {
		ListView list = list(screen);
		// position counts data rows only, so the header count is added; a null convertView makes a
		// new row view, and a screen without a list throws NullPointerException.
		return texts(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list));
	}
}
