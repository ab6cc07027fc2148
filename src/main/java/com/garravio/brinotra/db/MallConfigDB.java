/*
 * Persists a mall configuration as JSON text per mid in the MallConfig table and rebuilds it as a
 * MallConfig object. Writes take the mid from the caller, while getMallConfig reads the row for
 * Common.getMid(context), so a stored value is visible to it only under that mid. insertMallInfo
 * queries first and then picks insert or update. The public delete(String) removes every row for a
 * mid, and each step opens and closes the database through DBStorage.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class MallConfigDB {
    public static final String TABLE_NAME      = "MallConfig";
    public static final String MID             = "mid";
    public static final String MALL_CONFIG = "config";
    private DBStorage          dbStorage       = null;
    private Context            context;

    public MallConfigDB(Context ctx) {
        this.context = ctx;
        dbStorage = new DBStorage(context);
    }

    /**
     * Returns null when nothing is stored for the current mid, since parsing "" throws
     * JSONException. A JSONException thrown inside the MallConfig constructor is caught the same
     * way.
     */
    public MallConfig getMallConfig() {
        MallConfig config = null;
        String jsonStr = query(Common.getMid(context));
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            config = new MallConfig(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Example: with no row for the given mid, query returns "" and a row is inserted. A second
     * call with the same mid updates that row instead of adding another one.
     */
    public void insertMallInfo(String mid, String mallConfig) {
        String oriInfo = query(mid);
        if ((oriInfo == null) || (oriInfo.equals(""))) {
            insert(mid, mallConfig);
        } else {
            update(mid, mallConfig);
        }
    }

    private void insert(String mid, String mallConfig) {
        ContentValues values = new ContentValues();
        values.put(MID, mid);
        values.put(MALL_CONFIG, mallConfig);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.clostDB();
    }

    private void update(String mid, String mall_config_info) {
        ContentValues values = new ContentValues();
        values.put(MID, mid);
        values.put(MALL_CONFIG, mall_config_info);
        dbStorage.update(TABLE_NAME, values, "mid=?", new String[] { mid });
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

    /**
     * Removes all rows whose mid matches; a later getMallConfig for that mid then returns null.
     */
    public void delete(String mid) {
        dbStorage.delete(TABLE_NAME, "mid=?", new String[] { mid });
        dbStorage.clostDB();
    }

    /**
     * The last row in id order wins; returns "" when no row matches.
     */
    private String query(String mid) {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MALL_CONFIG }, "mid=?", new String[] { mid }, null,
                null, "id");
        while (cursor.moveToNext()) {
            s = cursor.getString(cursor.getColumnIndex(MALL_CONFIG));
            Common.println("MallConfigDB:mid:" + mid + ":mallConfig:" + s);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }

    // Logs every stored row; the returned string stays empty.
    private String query() {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID, MALL_CONFIG }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info = cursor.getString(cursor.getColumnIndex(MALL_CONFIG));
            Common.println("MallConfigDB:mid:" + mid + ":config:" + info);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }
}
