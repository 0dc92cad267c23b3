/*
 * Opens the Beibei.db database and builds its watch history, download and message tables when the
 * database is first created. On an upgrade it adds the message table. Each CREATE TABLE IF NOT
 * EXISTS leaves tables that already exist untouched.
 */
package com.telnero.yyxfvideo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BeibeiSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Beibei.db";

    /**
     * This version is passed to SQLiteOpenHelper; a device database with a lower version gets
     * onUpgrade when it is next opened.
     */
    private static int DATABASE_VERSION = 2;

    private static final String TAG = "BeibeiSQLiteOpenHelper";

    public BeibeiSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WatchHistoryTable.createTables(db);
        DownloadTable.createTables(db);
        MessageTable.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade");
        switch (newVersion) {
        /*
         * Called when a higher database version is detected on the device;
         * creates the tables added in the new version.
         */
            case 2:
                MessageTable.createTables(db);
        }
    }
}
