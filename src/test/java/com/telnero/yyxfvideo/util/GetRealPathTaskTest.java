/*
 * Checks under Robolectric that an episode's play-page address is turned into a playable address
 * in two ways. Through a StubServer on a free port, both GetRealPathTask and GetDownLoadTask must
 * return that server's /media/NAME.mp4 for /play/NAME. From a finished download recorded in two
 * content providers, GetRealPathTask must return the local file's URI instead. setUp registers the
 * providers before every test, and the one test that needs the server starts and stops it itself.
 */
package com.telnero.yyxfvideo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.jallemex.providers.DownloadManager;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.db.DownloadProvider;
import com.telnero.yyxfvideo.db.DownloadTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GetRealPathTaskTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both providers must be registered before the resolver can reach them: the first holds
        // the app's download rows, the second the download-manager rows that those rows point at
        // through TASK_ID.
        Robolectric.setupContentProvider(DownloadProvider.class, DownloadTable.AUTHORITY);
        Robolectric.setupContentProvider(com.jallemex.providers.downloads.DownloadProvider.class,
                com.jallemex.providers.downloads.DownloadProvider.AUTHORITY);
    }

    @Test
    public void episodeUrlResolvesThroughTheServer() throws Exception {
        // Port 0 lets the system pick a free port, so every address below is built from
        // server.port() instead of a fixed number.
        StubServer server = StubServer.start(0);
        try {
            // BASE_URL is static, so this points every later API call in the process at this
            // server, and nothing here sets it back after the test.
            BeibeiVideoAPI.BASE_URL = server.baseUrl();
            String host = "http://127.0.0.1:" + server.port();
            // For the page /play/10101-1, the stub serves the media /media/10101-1.mp4 on the same
            // host, and both tasks must return exactly that.
            String media = host + "/media/10101-1.mp4";
            // step by step: getthirdvideorequest, the page, parsevideo
            String[] result = new GetRealPathTask(context).doInBackground(host + "/play/10101-1", "10101", host + "/play/");
            assertEquals(media, result[0]);
            // The second element only has to be non-empty; its value is not checked.
            assertFalse(result[1].isEmpty());
            // getrealurl
            assertEquals(media, new GetDownLoadTask(context).doInBackground(host + "/play/10101-1", "10101", "")[0]);
        } finally {
            // Stopping in finally frees the port and the server's threads even when an assertion
            // above fails.
            server.stop();
        }
    }

    @Test
    public void downloadedEpisodeResolvesToItsFile() throws Exception {
        // Three bytes are enough, because the test only checks which path comes back, not what the
        // file holds.
        File file = new File(context.getFilesDir(), "1-10101-1.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();
        ContentValues values = new ContentValues();
        values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
        values.put(DownloadManager.COLUMN_LOCAL_URI, Uri.fromFile(file).toString());
        // The download-manager row is inserted first because its generated id is what the app's
        // row stores as TASK_ID.
        long taskId = ContentUris.parseId(context.getContentResolver().insert(
                com.jallemex.providers.downloads.DownloadProvider.CONTENT_URI, values));
        values = new ContentValues();
        values.put(DownloadTable.TASK_ID, taskId);
        values.put(DownloadTable.VIDEO_ID, "101");
        values.put(DownloadTable.VIDEO_DETAIL_ID, "10101");
        // This row links video 101, episode 10101 to the finished download above; without it
        // neither lookup below has anything to find.
        context.getContentResolver().insert(DownloadTable.CONTENT_URI, values);

        assertEquals(file.getPath(), DownloadUtils.getOfflinePath(context, "101", "10101"));
        // Nothing in this test listens on port 1, and only two arguments are passed, so the
        // expected URI has to come from the download rows.
        assertEquals(Uri.fromFile(file).toString(),
                new GetRealPathTask(context).doInBackground("http://127.0.0.1:1/play/10101-1", "10101")[0]);
    }
}
