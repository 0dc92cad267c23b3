package com.telnero.yyxfvideo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

/**
 * 离线缓存表 DOWNLOAD 的 ContentProvider，只服务集合 URI {@link DownloadTable#CONTENT_URI}
 */
public class DownloadProvider extends ContentProvider {
    private BeibeiSQLiteOpenHelper mOpenHelper;

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int DOWNLOAD = 1;

    public DownloadProvider() {
        mUriMatcher.addURI(DownloadTable.AUTHORITY, "downloads", DOWNLOAD);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new BeibeiSQLiteOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        return DownloadTable.CONTENT_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        Cursor c = mOpenHelper.getReadableDatabase().query(DownloadTable.TABLE_NAME, projection,
                selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long rowId = mOpenHelper.getWritableDatabase().insert(DownloadTable.TABLE_NAME, null, values);
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(DownloadTable.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        checkUri(uri);
        int count = mOpenHelper.getWritableDatabase().delete(DownloadTable.TABLE_NAME, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        checkUri(uri);
        int count = mOpenHelper.getWritableDatabase().update(DownloadTable.TABLE_NAME, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private void checkUri(Uri uri) {
        if (mUriMatcher.match(uri) != DOWNLOAD)
            throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
