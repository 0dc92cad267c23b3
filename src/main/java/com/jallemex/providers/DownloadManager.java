package com.jallemex.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.jallemex.providers.downloads.DownloadProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own download manager: rows live in {@link DownloadProvider}, and
 * {@link com.jallemex.providers.downloads.DownloadService} downloads them.
 */
public class DownloadManager {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_MEDIA_TYPE = "media_type";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
    public static final String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    public static final int PAUSED_QUEUED_FOR_WIFI = 3;
    public static final int ERROR_UNKNOWN = 1000;

    private final ContentResolver mResolver;
    private final String mPackageName;
    private boolean mAccessAllDownloads;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    /** Without it, queries see only the downloads this package enqueued. */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        mAccessAllDownloads = accessAllDownloads;
    }

    public long enqueue(Request request) {
        ContentValues values = request.toContentValues();
        values.put(DownloadProvider.COLUMN_PACKAGE, mPackageName);
        return ContentUris.parseId(mResolver.insert(DownloadProvider.CONTENT_URI, values));
    }

    public Cursor query(Query query) {
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder(DownloadProvider.COLUMN_DELETED + " = 0");
        if (!mAccessAllDownloads) {
            where.append(" AND " + DownloadProvider.COLUMN_PACKAGE + " = ?");
            args.add(mPackageName);
        }
        if (query.mOnlyVisible) {
            where.append(" AND " + DownloadProvider.COLUMN_VISIBLE + " != 0");
        }
        if (query.mIds != null) {
            where.append(" AND ").append(idsWhere(query.mIds, args));
        }
        return mResolver.query(DownloadProvider.CONTENT_URI, null, where.toString(),
                args.toArray(new String[args.size()]), query.mOrderBy);
    }

    /** Stops the downloads and deletes their rows and files. */
    public int remove(long... ids) {
        List<String> args = new ArrayList<String>();
        return mResolver.delete(DownloadProvider.CONTENT_URI, idsWhere(ids, args), args.toArray(new String[args.size()]));
    }

    /** Hides the rows at once; the service deletes them and their files. */
    public int markRowDeleted(long... ids) {
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_DELETED, 1);
        return update(values, null, ids);
    }

    public void pauseDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PAUSED);
        values.put(COLUMN_REASON, 0);
        update(values, COLUMN_STATUS + " < " + STATUS_PAUSED, ids);
    }

    public void resumeDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PENDING);
        values.put(COLUMN_REASON, 0);
        update(values, COLUMN_STATUS + " = " + STATUS_PAUSED, ids);
    }

    /** Downloads a finished or failed download again from its start. */
    public void restartDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PENDING);
        values.put(COLUMN_REASON, 0);
        values.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
        values.put(COLUMN_TOTAL_SIZE_BYTES, -1);
        if (update(values, COLUMN_STATUS + " >= " + STATUS_SUCCESSFUL, ids) != ids.length) {
            throw new IllegalArgumentException("Cannot restart incomplete download");
        }
    }

    private int update(ContentValues values, String condition, long[] ids) {
        List<String> args = new ArrayList<String>();
        String where = idsWhere(ids, args);
        return mResolver.update(DownloadProvider.CONTENT_URI, values,
                condition == null ? where : where + " AND " + condition, args.toArray(new String[args.size()]));
    }

    private static String idsWhere(long[] ids, List<String> args) {
        StringBuilder where = new StringBuilder(COLUMN_ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(ids[i]));
        }
        return where.append(")").toString();
    }

    public static class Request {
        public static final int NETWORK_WIFI = 1 << 1;

        private final ContentValues mValues = new ContentValues();

        public Request(Uri uri) {
            mValues.put(DownloadProvider.COLUMN_URI, uri.toString());
        }

        /** A directory, or the file to write. */
        public Request setDestinationUri(Uri uri) {
            mValues.put(DownloadProvider.COLUMN_DESTINATION, uri.toString());
            return this;
        }

        public Request setUserAgent(String userAgent) {
            mValues.put(DownloadProvider.COLUMN_USER_AGENT, userAgent);
            return this;
        }

        public Request setAllowedNetworkTypes(int flags) {
            mValues.put(DownloadProvider.COLUMN_ALLOWED_NETWORK_TYPES, flags);
            return this;
        }

        public Request setTitle(CharSequence title) {
            mValues.put(COLUMN_TITLE, title.toString());
            return this;
        }

        public Request setDescription(CharSequence description) {
            mValues.put(COLUMN_DESCRIPTION, description.toString());
            return this;
        }

        ContentValues toContentValues() {
            return new ContentValues(mValues);
        }
    }

    public static class Query {
        private long[] mIds;
        private boolean mOnlyVisible;
        private String mOrderBy = COLUMN_LAST_MODIFIED_TIMESTAMP + " DESC";

        public Query setFilterById(long... ids) {
            mIds = ids;
            return this;
        }

        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            mOnlyVisible = value;
            return this;
        }

        /** direction: 1 ascending, 2 descending. */
        public Query orderBy(String column, int direction) {
            mOrderBy = column + (direction == 2 ? " DESC" : " ASC");
            return this;
        }
    }
}
