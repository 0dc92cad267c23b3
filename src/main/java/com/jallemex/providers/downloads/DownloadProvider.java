package com.jallemex.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.jallemex.providers.DownloadManager;

import java.io.File;

/**
 * The download rows. Inserting a row, or setting one pending or deleted, starts {@link DownloadService}.
 */
public class DownloadProvider extends ContentProvider {

    public static final String AUTHORITY = "com.dalsaren.kkvideo.downloads";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_DESTINATION = "destination";
    public static final String COLUMN_USER_AGENT = "useragent";
    public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
    public static final String COLUMN_VISIBLE = "is_visible_in_downloads_ui";
    public static final String COLUMN_PACKAGE = "notificationpackage";
    public static final String COLUMN_DELETED = "deleted";

    private static final String TABLE = "downloads";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + DownloadManager.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + COLUMN_URI + " TEXT," + COLUMN_DESTINATION + " TEXT," + COLUMN_USER_AGENT + " TEXT,"
                        + COLUMN_ALLOWED_NETWORK_TYPES + " INTEGER DEFAULT -1," + COLUMN_VISIBLE + " INTEGER DEFAULT 1,"
                        + COLUMN_PACKAGE + " TEXT," + COLUMN_DELETED + " INTEGER DEFAULT 0,"
                        + DownloadManager.COLUMN_TITLE + " TEXT DEFAULT ''," + DownloadManager.COLUMN_DESCRIPTION + " TEXT DEFAULT '',"
                        + DownloadManager.COLUMN_MEDIA_TYPE + " TEXT," + DownloadManager.COLUMN_LOCAL_URI + " TEXT,"
                        + DownloadManager.COLUMN_STATUS + " INTEGER DEFAULT " + DownloadManager.STATUS_PENDING + ","
                        + DownloadManager.COLUMN_REASON + " INTEGER DEFAULT 0,"
                        + DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR + " INTEGER DEFAULT 0,"
                        + DownloadManager.COLUMN_TOTAL_SIZE_BYTES + " INTEGER DEFAULT -1,"
                        + DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        changed(true);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        Integer status = values.getAsInteger(DownloadManager.COLUMN_STATUS);
        if (count > 0) {
            changed(values.containsKey(COLUMN_DELETED) || status != null && status == DownloadManager.STATUS_PENDING);
        }
        return count;
    }

    /** Deletes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor c = db.query(TABLE, new String[] {DownloadManager.COLUMN_LOCAL_URI}, selection, selectionArgs, null, null, null);
        while (c.moveToNext()) {
            if (c.getString(0) != null) {
                new File(Uri.parse(c.getString(0)).getPath()).delete();
            }
        }
        c.close();
        int count = db.delete(TABLE, selection, selectionArgs);
        changed(false);
        return count;
    }

    private void changed(boolean startService) {
        Context context = getContext();
        context.getContentResolver().notifyChange(CONTENT_URI, null);
        if (startService) {
            context.startService(new Intent(context, DownloadService.class));
        }
    }
}
