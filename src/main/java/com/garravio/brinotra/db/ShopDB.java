/*
 * Stores one JSON shop record per mid in the Shop table through DBStorage, keyed by the value
 * Common.getMid returns for the context. insertShopInfo looks up the current mid first and inserts
 * a row when nothing usable is stored, otherwise it overwrites that row; getMallInfo reads the
 * same row back and parses it. Each operation calls clostDB as soon as its own work ends, so no
 * connection is held between method calls.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDB {

	private Context context;
	private DBStorage dbStorage;

	public static final String TABLE_NAME = "Shop";
	public static final String SHOP_INFO = "shopInfo";
	public static final String MID = "mid";

	public ShopDB(Context context) {
		this.context = context;

		dbStorage = new DBStorage(context);

	}

	public JSONObject getMallInfo() {
		JSONObject shopJson = null;
		String json = query(Common.getMid(context));
		try {
			// query returns "" when no row matches, and JSONObject rejects an empty string, so a
			// missing record makes this method return null.
			shopJson = new JSONObject(json);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return shopJson;
	}

	public void insertShopInfo(String info) {
		String str = query(Common.getMid(context));
		// query yields "" when no row matches the mid and null when the stored shopInfo column is
		// null; either case inserts a new row instead of updating.
		if (str == null || str.equals("")) {
			insert(info);
		} else {
			update(info);
		}

	}

	private void insert(String info) {
		ContentValues values = new ContentValues();

		values.put(MID, Common.getMid(context));

		values.put(SHOP_INFO, info);

		dbStorage.insert(TABLE_NAME, values);
		dbStorage.clostDB();
	}

	private void update(String mallConfigInfo) {
		ContentValues values = new ContentValues();
		values.put(MID, Common.getMid(context));
		values.put(SHOP_INFO, mallConfigInfo);
		dbStorage.update(TABLE_NAME, values, MID + "=?",
				new String[] { Common.getMid(context) });
		dbStorage.clostDB();

	}

	private void delete() {
		dbStorage.delete(TABLE_NAME, "id=?", new String[] { "0" });
		dbStorage.clostDB();
	}

	private void delete(int id) {
		dbStorage.delete(TABLE_NAME, "id=?", new String[] { id + "" });
		dbStorage.clostDB();
	}

	private void delete(String mid) {
		dbStorage.delete(TABLE_NAME, "mid=?", new String[] { mid });
		dbStorage.clostDB();
	}

	private String query(String mid) {
		String mallInfo = "";
		Cursor cursor;
		cursor = dbStorage.query(TABLE_NAME, new String[] { SHOP_INFO },
				"mid=?", new String[] { mid }, null, null, "id");

		// Rows arrive ordered by id and each pass overwrites mallInfo, so with rows id 1 and id 2
		// for the same mid, the info from id 2 is returned.
		while (cursor.moveToNext()) {
			mallInfo = cursor
					.getString(cursor.getColumnIndex(SHOP_INFO));

			Common.println("MallInfoDB:mid:" + mid + ":mallInfo:" + mallInfo);

		}
		cursor.close();
		dbStorage.clostDB();
		return mallInfo;
	}

	public String query() {
		String mallInfo = "";
		Cursor cursor;
		cursor = dbStorage.query(TABLE_NAME, new String[] { MID, SHOP_INFO },
				null, null, null, null, null);

		while (cursor.moveToNext()) {
			String mid = cursor.getString(cursor.getColumnIndex(MID));

			String info = cursor.getString(cursor.getColumnIndex(SHOP_INFO));

			Common.println("MallInfoDB:mid:" + mid + ":info:" + info);

		}
		cursor.close();
		dbStorage.clostDB();
		return mallInfo;
	}

}
