/*
 * Holds the column names, content URI and MIME types for the DOWNLOAD table, along with the SQL
 * that creates it. Queries and the CREATE statement share these constants, so they stay in step.
 * _ID comes from BaseColumns.
 */
package com.telnero.yyxfvideo.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class DownloadTable implements BaseColumns {

    public DownloadTable() {
    }

    public static final String AUTHORITY = "com.dalsaren.kkvideo.provider.download";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.telnero.download";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.telnero.download";
    /**
     * Built from AUTHORITY plus the "downloads" path; a single row's URI appends its numeric id.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/downloads");

    public static final String TABLE_NAME = "DOWNLOAD";
    public static final String TASK_ID = "_TASK_ID";
    public static final String VIDEO_ID = "_VIDEO_ID";
    public static final String VIDEO_DETAIL_ID = "_VIDEO_DETAIL_ID";
    public static final String VIDEO_THIRD_TYPE = "_VIDEO_THIRD_TYPE";
    public static final String VIDEO_DETAIL = "_VIDEO_DETAIL";

    /**
     * Creates the Download table
     */
    public static void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat call a no-op. _ID uses AUTOINCREMENT, so ids of deleted
        // rows are not reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TASK_ID + " INTEGER,"
                + VIDEO_ID + " TEXT,"
                + VIDEO_DETAIL_ID + " TEXT,"
                + VIDEO_THIRD_TYPE + " TEXT,"
                + VIDEO_DETAIL + " TEXT"
                + ")");
    }
}
