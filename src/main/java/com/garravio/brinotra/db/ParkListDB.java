/*
 * Stores two JSON texts per mid in the ParkList table, one in mallParkListInfo and one in
 * outParkListInfo, and returns either as a JSONObject. Reads and writes all use
 * Common.getMid(context) as the key. insertParkListInfo queries both columns separately and
 * inserts a new row only when both are empty; otherwise it updates both columns of every row with
 * that mid. All readers share query(mid, column), which takes the name of the column to read.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkListDB {
    public static final String TABLE_NAME      = "ParkList";
    public static final String MID             = "mid";
    public static final String MALL_PARK_LIST = "mallParkListInfo";
    /**
     * Both columns are not null in the schema, so insert and update set them together.
     */
    public static final String OUT_PARK_LIST = "outParkListInfo";
    private DBStorage          dbStorage       = null;
    private Context                context;

    public ParkListDB(Context ctx) {
        this.context = ctx;
        dbStorage = new DBStorage(context);
    }

    /**
     * Parses mallParkListInfo for the current mid; returns null when no row exists or the text is
     * not a JSON object.
     */
    public JSONObject getMallParkListInfo() {
        JSONObject object = null;
        String jsonStr = query(Common.getMid(context), MALL_PARK_LIST);
        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same as getMallParkListInfo but for outParkListInfo; each of the two getters opens and
     * closes the database once.
     */
    public JSONObject getOutParkListInfo() {
        JSONObject object = null;
        String jsonStr = query(Common.getMid(context), OUT_PARK_LIST);
        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Example: a row holding "" in mallParkListInfo and "{}" in outParkListInfo counts as
     * existing, so update runs. Only when both lookups give "" is a row inserted.
     */
    public void insertParkListInfo(String mallParkListInfo, String outParkListInfo) {
        String oriInfo1 = query(Common.getMid(context), MALL_PARK_LIST);
        String oriInfo2 = query(Common.getMid(context), OUT_PARK_LIST);
        if (((oriInfo1 == null) || (oriInfo1.equals(""))) && ((oriInfo2 == null) || (oriInfo2.equals("")))) {
            insert(mallParkListInfo, outParkListInfo);
        } else {
            update(mallParkListInfo, outParkListInfo);
        }
    }


    private void insert(String mallParkInfo, String outParkInfo) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(MALL_PARK_LIST, mallParkInfo);
        values.put(OUT_PARK_LIST, outParkInfo);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.clostDB();
    }

    private void update(String mall_park_list_info, String out_park_list_info) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(MALL_PARK_LIST, mall_park_list_info);
        values.put(OUT_PARK_LIST, out_park_list_info);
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
     * The parkList argument is used both as the selected column and to read it from the cursor, so
     * it must be one of the two column names. The last row in id order wins, and "" means no row
     * matched.
     */
    private String query(String mid, String parkList) {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { parkList }, "mid=?", new String[] { mid }, null,
                null, "id");
        while (cursor.moveToNext()) {
            s = cursor.getString(cursor.getColumnIndex(parkList));
            Common.println("parkList:"+parkList+":parkListInfo:" + s);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }

    // Logs every stored row; the returned string stays empty.
    public String query() {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID, MALL_PARK_LIST }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info = cursor.getString(cursor.getColumnIndex(MALL_PARK_LIST));
            Common.println("parkListInfoDB:mid:" + mid + ":parkListInfo:" + info);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }
}
