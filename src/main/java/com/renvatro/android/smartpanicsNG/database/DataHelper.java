package com.renvatro.android.smartpanicsNG.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the "log" table behind ReadWriteLog. Each instance opens the
 * database for writing; callers close it when done.
 */
public class DataHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "smartpanics.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_LOG = "CREATE TABLE log (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, day TEXT, hour TEXT, action TEXT, alarmCode TEXT, packetid TEXT, json TEXT)";

    private final SQLiteDatabase db;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_LOG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS log");
        onCreate(database);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Runs INSERT INTO table (columns) VALUES (values); values is the caller's SQL literal list.
     */
    public void insert(String table, String columns, String values) {
        db.execSQL("INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")");
    }

    public void deleteAll(String table) {
        db.delete(table, null, null);
    }
}
