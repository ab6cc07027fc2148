/*
 * Stores one JSON text per mid in the CinemaList table and reads it back as a JSONObject. Reads
 * and writes both key on Common.getMid(context). insertCinemaListInfo first queries that mid, then
 * either inserts a new row or updates the existing rows for it. Every operation goes through a
 * DBStorage that opens the database, runs one statement and closes it again, so no connection
 * stays open between calls.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CinemaListDB {
    public static final String TABLE_NAME      = "CinemaList";
    public static final String MID             = "mid";
    public static final String CINEMA_LIST = "cinemaListInfo";
    /**
     * Each instance owns its own DBStorage, and with it its own DBHelper.
     */
    private DBStorage          dbStorage       = null;
    private Context            context;

    public CinemaListDB(Context ctx) {
        this.context = ctx;
        dbStorage = new DBStorage(context);
    }

    /**
     * Returns null when no row exists for the current mid, because query yields "" and new
     * JSONObject("") throws a JSONException that is caught here. Stored text that is not a JSON
     * object ends the same way.
     */
    public JSONObject getCinemaListInfo() {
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
     * Works as an upsert keyed on the current mid. An empty or missing stored value means insert;
     * anything else means every row with that mid is updated.
     */
    public void insertCinemaListInfo(String cinemaListInfo) {
        String oriInfo = query(Common.getMid(context));
        if((oriInfo == null) || (oriInfo.equals(""))) {
            insert(cinemaListInfo);
        } else {
            update(cinemaListInfo);
        }
    }


    private void insert(String cinemaListInfo) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(CINEMA_LIST, cinemaListInfo);
        dbStorage.insert(TABLE_NAME, values);
        dbStorage.clostDB();
    }

    private void update(String cinema_list_info) {
        ContentValues values = new ContentValues();
        values.put(MID, Common.getMid(context));
        values.put(CINEMA_LIST, cinema_list_info);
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
     * Reads the rows for mid ordered by id and keeps the value of the last one, so with rows id 3
     * and id 7 the id 7 text wins. With no match it returns "". The cursor is closed before the
     * database.
     */
    private String query(String mid) {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { CINEMA_LIST }, "mid=?", new String[] { mid }, null,
                null, "id");
        while (cursor.moveToNext()) {
            s = cursor.getString(cursor.getColumnIndex(CINEMA_LIST));
            Common.println("cinemaListInfoDB:mid:" + mid + ":cinemaListInfo:" + s);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }

    // Logs every stored row; the returned string stays empty.
    public String query() {
        String s = "";
        Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID, CINEMA_LIST }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String mid = cursor.getString(cursor.getColumnIndex(MID));
            String info = cursor.getString(cursor.getColumnIndex(CINEMA_LIST));
            Common.println("cinemaListInfoDB:mid:" + mid + ":cinemaListInfo:" + info);
        }
        cursor.close();
        dbStorage.clostDB();
        return s;
    }
}
