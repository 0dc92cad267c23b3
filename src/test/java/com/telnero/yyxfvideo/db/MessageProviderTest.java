/*
 * Registers MessageProvider under its authority and runs one row through insert, query, update and
 * delete via the application's ContentResolver, counting the change notifications the provider
 * sends along the way.
 */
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
public class MessageProviderTest {

    @Test
    public void insertQueryUpdateDeleteRowNotifiesObserver() {
        Robolectric.setupContentProvider(MessageProvider.class, MessageTable.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final int[] changes = {0};
        // Observes the table URI and its descendants; insert, update and delete must each notify
        // once, giving 3 at the end, while the queries add nothing.
        resolver.registerContentObserver(MessageTable.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        ContentValues values = new ContentValues();
        values.put(MessageTable.MESSAGE_TITLE, "通知");
        values.put(MessageTable.MESSAGE_STATUS, 0);
        assertNotNull(resolver.insert(MessageTable.CONTENT_URI, values));

        // The selection is written as raw SQL, so the column names in it must match the table's
        // actual column names.
        Cursor c = resolver.query(MessageTable.CONTENT_URI, null, "_MESSAGE_STATUS = ? ", new String[]{"0"}, null);
        // The cursor is registered on the table URI, so observers of that URI can refresh it.
        assertEquals(MessageTable.CONTENT_URI, c.getNotificationUri());
        assertTrue(c.moveToFirst());
        assertEquals("通知", c.getString(c.getColumnIndexOrThrow("_MESSAGE_TITLE")));
        String id = c.getString(c.getColumnIndexOrThrow("_id"));
        c.close();

        // Reuses the same values with the status changed to 1; updating by _id must touch exactly
        // one row, after which no row has status 0.
        values.put(MessageTable.MESSAGE_STATUS, 1);
        assertEquals(1, resolver.update(MessageTable.CONTENT_URI, values, "_id = ? ", new String[]{id}));
        c = resolver.query(MessageTable.CONTENT_URI, null, "_MESSAGE_STATUS = ? ", new String[]{"0"}, null);
        assertEquals(0, c.getCount());
        c.close();

        assertEquals(1, resolver.delete(MessageTable.CONTENT_URI, "_id = ? ", new String[]{id}));
        assertEquals(3, changes[0]);
    }
}
