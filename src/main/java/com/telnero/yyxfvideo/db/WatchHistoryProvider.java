/*
 * Serves the watch history table as a content provider. It accepts either the collection URI or a
 * single row URI ending in a numeric id. Every operation matches the URI against the two patterns
 * registered in the constructor and rejects anything else with IllegalArgumentException. It opens
 * the database through the helper created in onCreate. Queries register their cursor for change
 * notification, and insert, update and delete notify the content resolver so those cursors and
 * other observers see changes.
 */
package com.telnero.yyxfvideo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;

import java.util.HashMap;

public class WatchHistoryProvider extends ContentProvider {
    private BeibeiSQLiteOpenHelper mOpenHelper;

    /**
     * Maps URIs to WATCH_HISTORY or WATCH_HISTORY_ID; any other URI gives NO_MATCH and falls to
     * the default branches.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int WATCH_HISTORY = 1;
    private static final int WATCH_HISTORY_ID = 2;

    /**
     * Maps each public column name to itself. SQLiteQueryBuilder then rejects requested columns
     * absent from the map, and a null projection selects all of them.
     */
    private final HashMap<String, String> mProjectionMap;

    public WatchHistoryProvider() {
        mUriMatcher.addURI(WatchHistoryTable.AUTHORITY, "watchhistories", WATCH_HISTORY);
        mUriMatcher.addURI(WatchHistoryTable.AUTHORITY, "watchhistories/#", WATCH_HISTORY_ID);

        mProjectionMap = new HashMap<String, String>();
        mProjectionMap.put(WatchHistoryTable._ID, WatchHistoryTable._ID);
        mProjectionMap.put(WatchHistoryTable.VIDEO_ID, WatchHistoryTable.VIDEO_ID);
        mProjectionMap.put(WatchHistoryTable.VIDEO_DETAIL_ID, WatchHistoryTable.VIDEO_DETAIL_ID);
        mProjectionMap.put(WatchHistoryTable.VIDEO_THIRD_TYPE, WatchHistoryTable.VIDEO_THIRD_TYPE);
        mProjectionMap.put(WatchHistoryTable.VIDEO_DETAIL, WatchHistoryTable.VIDEO_DETAIL);
        mProjectionMap.put(WatchHistoryTable.WATCH_TIME, WatchHistoryTable.WATCH_TIME);
        mProjectionMap.put(WatchHistoryTable.UPDATE_TIME, WatchHistoryTable.UPDATE_TIME);
        mProjectionMap.put(WatchHistoryTable.CREATE_TIME, WatchHistoryTable.CREATE_TIME);
    }

    @Override
    public boolean onCreate() {
        // The helper is made here rather than in the constructor because getContext is set only
        // once the provider is attached. The database opens lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new BeibeiSQLiteOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case WATCH_HISTORY:
                return WatchHistoryTable.CONTENT_TYPE;

            case WATCH_HISTORY_ID:
                return WatchHistoryTable.CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c;

        switch (mUriMatcher.match(uri)) {
            case WATCH_HISTORY: {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(getTableName(uri));
                qb.setProjectionMap(mProjectionMap);
                c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case WATCH_HISTORY_ID: {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(getTableName(uri));
                qb.setProjectionMap(mProjectionMap);
                qb.appendWhere(WatchHistoryTable._ID + "=?");

                // it uses ? last segment to query the uri parameter id
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                c = qb.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Lets the returned cursor observe the notifyChange calls that insert, update and delete
        // issue for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the collection URI accepts inserts; a row URI with an id is rejected.
        if (mUriMatcher.match(uri) != WATCH_HISTORY)
            throw new IllegalArgumentException("Unknown URI " + uri);

        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values rather than handing them on; null becomes an empty
            // ContentValues.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(WatchHistoryTable.TABLE_NAME, null, values);
        // insert returns -1 on failure and AUTOINCREMENT ids start at 1, so a positive id means
        // success. For id 12 the caller gets the content URI with /12 appended, and observers of
        // that row are notified.
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(WatchHistoryTable.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere;

        int count;

        switch (mUriMatcher.match(uri)) {
            case WATCH_HISTORY:
                count = db.delete(WatchHistoryTable.TABLE_NAME, where, whereArgs);
                break;
            case WATCH_HISTORY_ID:
                // The "#" pattern matches only digits, so the last segment is a numeric id. The
                // caller's where clause, if any, is ANDed onto this id test.
                finalWhere = WatchHistoryTable._ID + " = " + uri.getLastPathSegment();
                finalWhere = DatabaseUtilsCompat.concatenateWhere(finalWhere, where);
                count = db.delete(WatchHistoryTable.TABLE_NAME, finalWhere, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String finalWhere;

        switch (mUriMatcher.match(uri)) {
            case WATCH_HISTORY:
                count = db.update(WatchHistoryTable.TABLE_NAME, values, where, whereArgs);
                break;
            case WATCH_HISTORY_ID:
                // Combines the id and the caller's where clause the same way as delete.
                finalWhere = WatchHistoryTable._ID + " = " + uri.getLastPathSegment();
                finalWhere = DatabaseUtilsCompat.concatenateWhere(finalWhere, where);
                count = db.update(WatchHistoryTable.TABLE_NAME, values, finalWhere, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Both URI forms address the same table, so query can set its table from the URI alone.
     */
    private String getTableName(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case WATCH_HISTORY:
            case WATCH_HISTORY_ID:
                return WatchHistoryTable.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

}
