/*
 * Stores mall information as JSON text per mid in the MallInfo table and turns it into a MallInfo
 * entity. insertMallInfo takes the mid from its caller, checks for existing text and chooses
 * insert or update. getMallInfo always reads under Common.getMid(context). Each DBStorage call is
 * followed by clostDB, so the database is opened and closed for each step.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class MallInfoDB {
    public static final String TABLE_NAME      = "MallInfo";
    public static final String MID             = "mid";
    public static final String MALL_INFO = "info";
    private DBStorage          dbStorage       = null;
    private Context            context;

    public MallInfoDB(Context ctx) {
        this.context = ctx;
        dbStorage = new DBStorage(context);
    }

    /**
     * Parses the stored text and passes the context and JSONObject to the MallInfo constructor.
     * Yields null when nothing is stored or any JSONException is raised.
     */
    public MallInfo getMallInfo() {
        MallInfo mallInfo = null;
        String jsonStr = query(Common.getMid(context));
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            mallInfo = new MallInfo(context, jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mallInfo;
    }

    /**
     * An empty or missing stored value leads to insert. Otherwise all rows for that mid are
     * overwritten with the new text, so repeated calls for one mid add no further rows.
     */
    public void insertMallInfo(String mid, String mallConfig) {
        String oriInfo = query(mid);
        if ((oriInfo == null) || (oriInfo.equals(""))) {
            insert(mid, mallConfig);
        } else {
            update(mid, mallConfig);
        }
    }

    private void insert(String mid, String info) {
        ContentValues values = new ContentValues();
        values.put(MID, mid);
        values.put(MALL_INFO, info);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.clostDB();
    }

    /**
     * The where argument and the written mid are the same value, so matched rows keep their key.
     */
    private void update(String mid, String mall_config_info) {
        ContentValues values = new ContentValues();
        values.put(MID, mid);
        values.put(MALL_INFO, mall_config_info);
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

    private void delete(String mid) {
        dbStorage.delete(TABLE_NAME, "mid=?", new String[] { mid });
        dbStorage.clostDB();
    }

    /**
     * Scans all rows for mid in id order and returns the last one's text, or "" when none match.
     * Closes the cursor before closing the database.
     */
    private String query(String mid) {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MALL_INFO }, "mid=?", new String[] { mid }, null,
                null, "id");
        while (cursor.moveToNext()) {
            s = cursor.getString(cursor.getColumnIndex(MALL_INFO));
            Common.println("MallInfoDB:mid:" + mid + ":mallInfo:" + s);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }

    // Logs every stored row; the returned string stays empty.
    public String query() {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID, MALL_INFO }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info = cursor.getString(cursor.getColumnIndex(MALL_INFO));
            Common.println("MallInfoDB:mid:" + mid + ":info:" + info);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }
}
