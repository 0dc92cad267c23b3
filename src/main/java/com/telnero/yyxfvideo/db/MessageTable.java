/*
 * Holds the column names, content URI and MIME types for the MESSAGE table, along with its CREATE
 * statement. The open helper calls createTables when the database is first created and again on
 * upgrade to version 2.
 */
package com.telnero.yyxfvideo.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class MessageTable implements BaseColumns {

    public MessageTable() {
    }

    public static final String AUTHORITY = "com.dalsaren.kkvideo.provider.message";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.telnero.message";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.telnero.message";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/messages");

    public static final String TABLE_NAME = "MESSAGE";
    public static final String MESSAGE_ID = "_MESSAGE_ID";
    public static final String MESSAGE_TITLE = "_MESSAGE_TITLE";
    public static final String MESSAGE_CONTENT = "_MESSAGE_CONTENT";
    public static final String MESSAGE_STATUS = "_MESSAGE_STATUS";
    public static final String UPDATE_TIME = "_UPDATE_TIME";
    public static final String CREATE_TIME = "_CREATE_TIME";

    /**
     * Creates the Message table
     */
    public static void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets the upgrade path run this on a database that may already have the
        // table. The message id is stored as TEXT, while status and both times are INTEGER
        // columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MESSAGE_ID + " TEXT,"
                + MESSAGE_TITLE + " TEXT,"
                + MESSAGE_CONTENT + " TEXT,"
                + MESSAGE_STATUS + " INTEGER,"
                + UPDATE_TIME + " INTEGER,"
                + CREATE_TIME + " INTEGER"
                + ")");
    }
}
