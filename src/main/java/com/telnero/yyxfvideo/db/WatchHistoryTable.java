/*
 * Holds the column names, content URI and MIME types for the WATCH_HISTORY table, along with its
 * CREATE statement. WatchHistoryProvider matches URIs using AUTHORITY and the "watchhistories"
 * path, and maps every column here in its projection. Its getType returns CONTENT_TYPE or
 * CONTENT_ITEM_TYPE.
 */
package com.telnero.yyxfvideo.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class WatchHistoryTable implements BaseColumns {

    public WatchHistoryTable() {
    }

    public static final String AUTHORITY = "com.dalsaren.kkvideo.provider.watchhistory";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.telnero.watchhistory";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.telnero.watchhistory";
    /**
     * Insert results append the new row id to this URI; for example, id 7 gives
     * .../watchhistories/7.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/watchhistories");

    public static final String TABLE_NAME = "WATCH_HISTORY";
    public static final String VIDEO_ID = "_VIDEO_ID";
    public static final String VIDEO_DETAIL_ID = "_VIDEO_DETAIL_ID";
    public static final String VIDEO_THIRD_TYPE = "_VIDEO_THIRD_TYPE";
    public static final String VIDEO_DETAIL = "_VIDEO_DETAIL";
    /**
     * 观看时间
     */
    public static final String WATCH_TIME = "_WATCH_TIME";
    public static final String UPDATE_TIME = "_UPDATE_TIME";
    public static final String CREATE_TIME = "_CREATE_TIME";

    /**
     * Creates the WatchHistory table
     */
    public static void createTables(SQLiteDatabase db) {
        // Runs when the database is first made. IF NOT EXISTS makes a repeat call a no-op, and _ID
        // autoincrements to supply the provider's row URIs.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + VIDEO_ID + " TEXT,"
                + VIDEO_DETAIL_ID + " TEXT,"
                + VIDEO_THIRD_TYPE + " TEXT,"
                + VIDEO_DETAIL + " TEXT,"
                + WATCH_TIME + " INTEGER,"
                + UPDATE_TIME + " INTEGER,"
                + CREATE_TIME + " INTEGER"
                + ")");
    }
}
