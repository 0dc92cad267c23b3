/*
 * Runs DownloadService under Robolectric against a local stub server and the real
 * DownloadProvider, drives downloads through DownloadManager, and checks status columns and file
 * contents. Each test asserts as soon as updateDownloads returns, so the tests rely on that call
 * finishing its work before it returns.
 */
package com.jallemex.providers.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.jallemex.providers.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private StubServer server;
    private String url;
    private Context context;
    private DownloadManager manager;
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which the url then uses.
        server = StubServer.start(0);
        url = "http://127.0.0.1:" + server.port() + "/media/10101-1.mp4";
        // Registers the provider under its authority so the manager's resolver reaches it.
        Robolectric.setupContentProvider(DownloadProvider.class, DownloadProvider.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        manager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadEndsSuccessfulWithItsBytesOnDisk() throws Exception {
        long id = enqueue();
        service.updateDownloads();
        assertFinished(id);
    }

    /** Pausing a running row and, meanwhile, the pending row after it: both stay paused. */
    @Test
    public void pausedDownloadResumesToTheEnd() throws Exception {
        final long id = enqueue();
        final long next = enqueue();
        // On any change notice, once the first row reports downloaded bytes, pauses both rows so
        // the pause lands mid-transfer; it may fire more than once.
        ContentObserver pauser = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                Cursor c = row(id);
                if (c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) > 0) {
                    manager.pauseDownload(id, next);
                }
                c.close();
            }
        };
        context.getContentResolver().registerContentObserver(DownloadProvider.CONTENT_URI, false, pauser);
        service.updateDownloads();
        // Unregistered before the resume so the second run is not paused again.
        context.getContentResolver().unregisterContentObserver(pauser);
        Cursor c = row(id);
        assertEquals(DownloadManager.STATUS_PAUSED, c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
        long part = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        assertTrue(part < c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
        // The partial file on disk must hold exactly the recorded byte count.
        assertEquals(part, file(c).length());
        c.close();
        c = row(next);
        assertEquals(DownloadManager.STATUS_PAUSED, c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
        // The pending row was paused before it started, so it has no bytes.
        assertEquals(0, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
        c.close();

        manager.resumeDownload(id);
        service.updateDownloads();
        assertFinished(id);
    }

    private long enqueue() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The destination is a directory; the actual file path is read back later from
        // COLUMN_LOCAL_URI.
        request.setDestinationUri(Uri.fromFile(context.getFilesDir()));
        return manager.enqueue(request);
    }

    private Cursor row(long id) {
        Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
        // Returned already on its row; the caller reads it and closes it.
        c.moveToFirst();
        return c;
    }

    private File file(Cursor c) {
        return new File(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
    }

    private void assertFinished(long id) throws Exception {
        // Fetches the same url straight from the server as the expected bytes, then requires
        // success status and a file that is equal byte for byte.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            expected.write(buffer, 0, n);
        }
        in.close();
        Cursor c = row(id);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file(c).toPath()));
        c.close();
    }
}
