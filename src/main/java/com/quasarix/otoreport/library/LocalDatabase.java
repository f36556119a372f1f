/*
 * Hands out one shared helper per application context. getUserDetails reads row id 1 as
 * column-name pairs, and updateRecord rewrites one row chosen by its id.
 */
package com.quasarix.otoreport.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

// The app's own SQLite store: table user holds the signed-in member in row id 1.
public class LocalDatabase extends SQLiteOpenHelper {
    private static LocalDatabase instance;
    private final Context appContext;

    private LocalDatabase(Context appContext) {
        super(appContext, "otoreport.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized LocalDatabase getInstance(Context context) {
        // A different application context, such as a fresh app under tests, gets a new helper
        // instead of one tied to the old context.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LocalDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, idmem TEXT, pengirim TEXT, kunci TEXT, level TEXT,"
                + " saldo TEXT, komisi TEXT, poin TEXT, nama TEXT, flashnews TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // the signed-in member's row; empty when nobody is signed in
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM user WHERE id = 1", null)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Keys are the column names, id included; a NULL column is stored as a null
                    // value.
                    user.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        return user;
    }

    public void updateRecord(String table, String setClause, String id) {
        // setClause is SQL text such as idmem='X9999'; only the id is bound, so if no row has that
        // id nothing changes.
        getWritableDatabase().execSQL("UPDATE " + table + " SET " + setClause + " WHERE id = ?", new Object[]{id});
    }
}
