/*
 * Builds its cursor in two steps on the loader's background thread. First it reads every task id
 * stored in DownloadTable through the provider. Then it asks the download manager for only those
 * ids, limited to downloads visible in the downloads UI and ordered by last-modified time. One
 * observer, registered in the constructor and removed in onReset, watches DownloadTable. A second
 * one is attached to each new manager cursor, so both task-list changes and download progress
 * force a reload.
 */
package com.telnero.yyxfvideo.ui.recent;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.telnero.yyxfvideo.db.DownloadTable;
import com.jallemex.providers.DownloadManager;

/**
 * Loads the download manager rows of the tasks recorded in DownloadTable, newest first, and
 * reloads when either of them changes.
 */
public class DownloadCursorLoader extends CursorLoader {
    private DownloadManager mDownloadManager;
    /**
     * Observes the table URI for the loader's whole life until onReset.
     */
    private ForceLoadContentObserver mTableObserver = new ForceLoadContentObserver();
    /**
     * Attached to each returned cursor, so changes in the download manager's rows trigger
     * forceLoad.
     */
    private ForceLoadContentObserver mCursorObserver = new ForceLoadContentObserver();

    public DownloadCursorLoader(Context context, DownloadManager downloadManager) {
        super(context);
        mDownloadManager = downloadManager;
        // notifyForDescendants is true, so the row URIs that TableProvider.insert notifies, the
        // table URI plus an id, also reach this observer.
        getContext().getContentResolver().registerContentObserver(DownloadTable.CONTENT_URI, true, mTableObserver);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(DownloadTable.CONTENT_URI,
                new String[] { DownloadTable.TASK_ID }, null, null, null);
        // Sized to the row count, so each row fills exactly one slot. With no rows the id filter
        // is empty.
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        cursor = mDownloadManager.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true)
                .orderBy(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, 2).setFilterById(ids));
        // Calling getCount makes the cursor fill its window here, on the background thread, not
        // later on the UI thread.
        cursor.getCount();
        cursor.registerContentObserver(mCursorObserver);
        return cursor;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Removes the table observer that the constructor registered.
        getContext().getContentResolver().unregisterContentObserver(mTableObserver);
    }
}
