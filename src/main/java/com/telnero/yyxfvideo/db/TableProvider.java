/*
 * Serves one SQLite table, opened through BeibeiSQLiteOpenHelper, behind exactly one collection
 * URI. Every call first checks the URI with the single UriMatcher entry the constructor registers.
 * It then runs on the table named by the subclass. Writes notify the ContentResolver, so cursors
 * registered through query and observers such as DownloadCursorLoader reload. onCreate must run
 * before any other call, because it is what creates the helper.
 */
package com.telnero.yyxfvideo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

/**
 * 一张表的 ContentProvider，只服务它的集合 URI (DownloadProvider, MessageProvider)
 */
public abstract class TableProvider extends ContentProvider {
    /**
     * Created in onCreate, not in the constructor, because getContext() is only usable once the
     * provider is attached.
     */
    private BeibeiSQLiteOpenHelper mOpenHelper;

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Uri mContentUri;
    private final String mTable;
    private final String mType;

    protected TableProvider(Uri contentUri, String table, String type) {
        mContentUri = contentUri;
        mTable = table;
        mType = type;
        // getPath() starts with "/", which UriMatcher patterns must not have, so substring(1)
        // drops it. Code 1 is the only match, so a row URI such as the collection URI plus "/5"
        // does not match and checkUri rejects it.
        mUriMatcher.addURI(contentUri.getAuthority(), contentUri.getPath().substring(1), 1);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new BeibeiSQLiteOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        return mType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        Cursor c = mOpenHelper.getReadableDatabase().query(mTable, projection,
                selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the request URI. insert notifies a row URI beneath it, and delete and
        // update notify the URI itself, so an open cursor refreshes after any write.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long rowId = mOpenHelper.getWritableDatabase().insert(mTable, null, values);
        // SQLiteDatabase.insert returns -1 when it fails, and this check treats any id that is not
        // positive as a failure, which it reports by throwing instead of returning null.
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(mContentUri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        checkUri(uri);
        int count = mOpenHelper.getWritableDatabase().delete(mTable, where, whereArgs);
        // The notification is sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        checkUri(uri);
        int count = mOpenHelper.getWritableDatabase().update(mTable, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only the exact collection URI matches, so every public method throws
     * IllegalArgumentException for any other URI, including row URIs this class returns from
     * insert.
     */
    private void checkUri(Uri uri) {
        if (mUriMatcher.match(uri) != 1)
            throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
