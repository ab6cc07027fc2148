/*
 * Defines the SQLite schema for brinotra.db and runs it when the framework creates or upgrades the
 * file. onCreate executes seven CREATE TABLE IF NOT EXISTS statements, one for each store class in
 * this package. onUpgrade re-runs the ParkList and CinemaList statements and then calls onCreate,
 * so tables that already exist keep their rows.
 */
package com.garravio.brinotra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the schema of brinotra.db; every table holds an AUTOINCREMENT id, a non-null mid and
 * non-null JSON text columns.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Schema version used by the two-argument constructor; a file stored with a lower version
     * triggers onUpgrade when the database is next opened.
     */
    private static final int VERSION = 2;

    /**
     * Shared file name that DBStorage passes when it builds a helper.
     */
    public static String DB_NAME = "brinotra.db";

    private String foodListSql = "CREATE TABLE if not exists Food" + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mid VARCHAR not null , " + "foodInfo VARCHAR not null " + ");";

    private String shopListSql = "CREATE TABLE if not exists Shop" + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mid VARCHAR not null , " + "shopInfo VARCHAR not null " + ");";

    private String mallInfoSql = "CREATE TABLE if not exists MallInfo" + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mid VARCHAR not null , " + "info VARCHAR not null " + ");";

    private String mallConfigSql = "CREATE TABLE if not exists MallConfig" + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mid VARCHAR not null , " + "config VARCHAR not null " + ");";

    private String mallSettingSql = "CREATE TABLE if not exists MallSetting" + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mid VARCHAR not null , " + "setting VARCHAR not null " + ");";
    
    /**
     * ParkList is the only table with two JSON columns, both not null, so an insert must supply
     * both.
     */
    private String parkListSql = "CREATE TABLE if not exists ParkList" + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mid VARCHAR not null , " + "mallParkListInfo VARCHAR not null , " + "outParkListInfo VARCHAR not null "+ ");";

    private String cinemaListSql = "CREATE TABLE if not exists CinemaList" + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mid VARCHAR not null , " + "cinemaListInfo VARCHAR not null " + ");";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * Constructor used by DBStorage: no cursor factory and the current VERSION.
     */
    public DBHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    /**
     * Executes the statements in sequence. Each is IF NOT EXISTS, so running it over tables that
     * already exist leaves them and their data untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("create a database: " + foodListSql);
        db.execSQL(foodListSql);
        System.out.println("create a database: " + shopListSql);
        db.execSQL(shopListSql);
        System.out.println("create a database: " + mallInfoSql);
        db.execSQL(mallInfoSql);
        System.out.println("create a database: " + mallConfigSql);
        db.execSQL(mallConfigSql);
        System.out.println("create a database: " + mallSettingSql);
        db.execSQL(mallSettingSql);
        System.out.println("create a database: " + parkListSql);
        db.execSQL(parkListSql);
        System.out.println("create a database: " + cinemaListSql);
        db.execSQL(cinemaListSql);
    }

    /**
     * Changes no columns on tables that already exist, because IF NOT EXISTS skips them; only
     * missing tables are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("upgrade a database");
        db.execSQL(parkListSql);
        db.execSQL(cinemaListSql);
        onCreate(db);
    }

}
