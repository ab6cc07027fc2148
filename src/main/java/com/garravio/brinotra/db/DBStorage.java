/*
 * Thin wrapper over a DBHelper that opens the database for each insert, update, delete or query
 * and keeps the last opened handle so clostDB can close it. Callers pair each call with clostDB;
 * after a query they read and close the returned cursor first.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBStorage {
    /**
     * Holds whichever handle was opened last; clostDB closes only that one.
     */
    private SQLiteDatabase sqliteDatabase;
    private DBHelper       dbHelper = null;

    public DBStorage(Context context) {
        dbHelper = new DBHelper(context, DBHelper.DB_NAME);
    }

    public void insert(String tableName, ContentValues cv) {
        sqliteDatabase = dbHelper.getWritableDatabase();
        sqliteDatabase.insert(tableName, null, cv);
    }


    public void update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        sqliteDatabase = dbHelper.getWritableDatabase();
        sqliteDatabase.update(tableName, cv, whereClause, whereArgs);
    }

    public void delete(String tableName, String whereClause, String[] whereArgs) {
        sqliteDatabase = dbHelper.getWritableDatabase();
        sqliteDatabase.delete(tableName, whereClause, whereArgs);
    }

    /**
     * The returned cursor reads from the open handle, so it must be used before clostDB.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        sqliteDatabase = dbHelper.getReadableDatabase();
        return sqliteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    
    public void clostDB() {
        if (sqliteDatabase != null) {
            sqliteDatabase.close();
        }
    }
}
