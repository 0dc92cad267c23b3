package com.telnero.yyxfvideo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {

    @Test
    public void insertQueryUpdateDeleteRowNotifiesObserver() {
        Robolectric.setupContentProvider(DownloadProvider.class, DownloadTable.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final int[] changes = {0};
        resolver.registerContentObserver(DownloadTable.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        ContentValues values = new ContentValues();
        values.put(DownloadTable.TASK_ID, 42);
        values.put(DownloadTable.VIDEO_ID, "7");
        assertNotNull(resolver.insert(DownloadTable.CONTENT_URI, values));

        values.put(DownloadTable.VIDEO_DETAIL_ID, "9");
        assertEquals(1, resolver.update(DownloadTable.CONTENT_URI, values, "_TASK_ID = ? ", new String[]{"42"}));
        Cursor c = resolver.query(DownloadTable.CONTENT_URI, null, "_VIDEO_ID = ? ", new String[]{"7"}, null);
        assertEquals(DownloadTable.CONTENT_URI, c.getNotificationUri());
        assertTrue(c.moveToFirst());
        assertEquals(42, c.getLong(c.getColumnIndexOrThrow("_TASK_ID")));
        assertEquals("9", c.getString(c.getColumnIndexOrThrow("_VIDEO_DETAIL_ID")));
        c.close();

        assertEquals(1, resolver.delete(DownloadTable.CONTENT_URI, "_TASK_ID = ? ", new String[]{"42"}));
        c = resolver.query(DownloadTable.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(3, changes[0]);
    }
}
