/*
 * Keeps one JSON text per mid in the foodInfo column of the Food table. getMallInfo parses the
 * text stored for Common.getMid(context). insertShopInfo writes for that same mid, updating when a
 * value is already stored and inserting otherwise. Each helper opens the database through
 * DBStorage and closes it when done, so consecutive calls reopen it.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodDB {
    public static final String TABLE_NAME      = "Food";
    public static final String MID             = "mid";
    public static final String FOOD_INFO = "foodInfo";
    private DBStorage          dbStorage       = null;
    private Context            context;

    public FoodDB(Context context) {
        this.context = context;
        dbStorage = new DBStorage(context);
    }

    /**
     * Reads the Food row for the current mid. It gives null when no row exists or the text is not
     * a JSON object, since the JSONException from parsing is caught.
     */
    public JSONObject getMallInfo() {
        JSONObject object = null;
        String jsonStr = query(Common.getMid(context));
        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Empty or missing text for the current mid leads to insert; otherwise every row with that mid
     * gets the new text.
     */
    public void insertShopInfo(String shopInfo) {
        String oriInfo = query(Common.getMid(context));
        if((oriInfo == null) || (oriInfo.equals(""))) {
            insert(shopInfo);
        } else {
            update(shopInfo);
        }
    }

    private void insert(String shopInfo) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(FOOD_INFO, shopInfo);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.clostDB();
    }

    /**
     * Writes the mid column back with the same value it is matched on, so the key stays unchanged.
     */
    private void update(String mall_config_info) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(FOOD_INFO, mall_config_info);
        dbStorage.update(TABLE_NAME, values, "mid=?", new String[] { Common.getMid(context) });
        dbStorage.clostDB();
    }


    private void delete() {
        dbStorage.delete(TABLE_NAME, "id=?", new String[] { "" + 0 });
        dbStorage.clostDB();
    }

    private void delete(int id) {
        dbStorage.delete(TABLE_NAME, "id=?", new String[] { "" + id });
        dbStorage.clostDB();
    }

    private void delete(String mid) {
        dbStorage.delete(TABLE_NAME, "mid=?", new String[] { mid });
        dbStorage.clostDB();
    }

    /**
     * Keeps the last row in id order, so if several rows share a mid the highest id wins. Returns
     * "" when none match, which callers treat as absent.
     */
    private String query(String mid) {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { FOOD_INFO }, "mid=?", new String[] { mid }, null,
                null, "id");
        while (cursor.moveToNext()) {
            s = cursor.getString(cursor.getColumnIndex(FOOD_INFO));
            Common.println("MallInfoDB:mid:" + mid + ":mallInfo:" + s);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }

    // Logs every stored row; the returned string stays empty.
    public String query() {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID, FOOD_INFO }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info = cursor.getString(cursor.getColumnIndex(FOOD_INFO));
            Common.println("MallInfoDB:mid:" + mid + ":info:" + info);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }
}
