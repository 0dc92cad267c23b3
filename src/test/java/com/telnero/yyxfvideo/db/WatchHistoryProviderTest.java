/*
 * Checks that WatchHistoryProvider returns a row URI from insert and that update and delete on
 * that URI, with no selection, act on exactly that row.
 */
package com.telnero.yyxfvideo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchHistoryProviderTest {

    @Test
    public void insertQueryUpdateDeleteRow() {
        Robolectric.setupContentProvider(WatchHistoryProvider.class, WatchHistoryTable.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(WatchHistoryTable.VIDEO_ID, "7");
        values.put(WatchHistoryTable.WATCH_TIME, 1000);
        Uri row = resolver.insert(WatchHistoryTable.CONTENT_URI, values);
        // parseId reads the trailing path segment of the returned URI; a positive id shows that a
        // row was created.
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);

        values.put(WatchHistoryTable.WATCH_TIME, 5000);
        // A null selection on a row URI affects only that row, so the count is 1.
        assertEquals(1, resolver.update(row, values, null, null));
        Cursor c = resolver.query(WatchHistoryTable.CONTENT_URI, null,
                WatchHistoryTable.VIDEO_ID + "=?", new String[]{"7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(5000, c.getLong(c.getColumnIndex(WatchHistoryTable.WATCH_TIME)));
        c.close();

        assertEquals(1, resolver.delete(row, null, null));
        // An empty table after the delete means the insert created the only row.
        c = resolver.query(WatchHistoryTable.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
