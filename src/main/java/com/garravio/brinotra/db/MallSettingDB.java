/*
 * Keeps mall settings as JSON text per mid in the MallSetting table and returns them as a raw
 * JSONObject. insertMallSetting writes under the caller's mid, choosing update when text is
 * already stored and insert otherwise. getMallSetting reads under Common.getMid(context). Every
 * access opens the database through DBStorage and closes it before returning.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class MallSettingDB {
    public static final String TABLE_NAME         = "MallSetting";
    public static final String MID                = "mid";
    /**
     * Column holding the JSON text; a null value is rejected by the not-null constraint in
     * DBHelper.
     */
    public static final String MALL_SETTING = "setting";
    private DBStorage          dbStorage          = null;
    private Context            context;

    public MallSettingDB(Context ctx) {
        this.context = ctx;
        dbStorage = new DBStorage(context);
    }

    /**
     * Gives null when no setting is stored for the current mid, because new JSONObject("") throws
     * and the exception is caught. Otherwise it returns the parsed object.
     */
    public JSONObject getMallSetting() {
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
     * Example: the first call for a mid finds "" and inserts. A later call finds that text and
     * updates every row with the mid.
     */
    public void insertMallSetting(String mid, String config) {
        String oriInfo = query(mid);
        if ((oriInfo == null) || (oriInfo.equals(""))) {
            insert(mid, config);
        } else {
            update(mid, config);
        }
    }

    private void insert(String mid, String config) {
        ContentValues values = new ContentValues();
        values.put(MID, mid);
        values.put(MALL_SETTING, config);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.clostDB();
    }

    private void update(String mid, String mall_config_info) {
        ContentValues values = new ContentValues();
        values.put(MID, mid);
        values.put(MALL_SETTING, mall_config_info);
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
     * Public removal of every row for mid; afterwards insertMallSetting for that mid inserts
     * again.
     */
    public void delete(String mid) {
        dbStorage.delete(TABLE_NAME, "mid=?", new String[] { mid });
        dbStorage.clostDB();
    }

    /**
     * Iterates the matching rows ordered by id and overwrites s each time, so the highest id's
     * setting is returned; returns "" when none match.
     */
    private String query(String mid) {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MALL_SETTING }, "mid=?", new String[] { mid }, null,
                null, "id");
        while (cursor.moveToNext()) {
            s = cursor.getString(cursor.getColumnIndex(MALL_SETTING));
            Common.println("MallSettingDB:mid:" + mid + ":mallSetting:" + s);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }

    // Logs every stored row; the returned string stays empty.
    public String query() {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID, MALL_SETTING }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info = cursor.getString(cursor.getColumnIndex(MALL_SETTING));
            Common.println("MallSettingDB:mid:" + mid + ":setting:" + info);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }
}
