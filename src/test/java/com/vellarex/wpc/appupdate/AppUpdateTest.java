/*
 * Drives the app's two update paths under Robolectric and checks that an installer activity opens
 * only after a complete download. The first test starts MainActivity against TestServer and waits
 * for the update dialog. It clicks the update button, runs the DownLoadFileService that was
 * started, and waits for the installer intent. The second test runs that service on an address the
 * server does not serve. The third runs UpdateService, which queues the file with the system
 * DownloadManager, and then fakes that download's completion.
 */
package com.vellarex.wpc.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rallero.library.upgrade.UpdateService;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.ui.main.MainActivity;
import com.vellarex.wpc.appupdate.download.FileUtils;
import com.vellarex.wpc.appupdate.service.DownLoadFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Shadow of the application: the started services and activities are read from it in the order
     * they were started.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * A field rather than a local, because the anonymous Callable below assigns it, which Java
     * does not allow for a local variable.
     */
    private Intent intent;

    @Test
    public void newerVersionDialogDownloadsApkAndOpensInstaller() throws Exception {
        StubServer server = TestServer.start();
        AppUpdate.destoryAppUpdate();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("最新版本：1.1", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        // a partial file from an earlier download is fetched again, not installed
        Files.write(new File(FileUtils.getRootPath(RuntimeEnvironment.getApplication()), "app.apk").toPath(), new byte[1536 * 1024 - 50]);
        dialog.findViewById(R.id.tv_atonce_update).performClick();
        while (!(intent = app.getNextStartedService()).getComponent().getClassName().endsWith("DownLoadFileService")) ;
        // Robolectric only records startService calls, so the service is built by hand from the
        // recorded intent to make it run.
        DownLoadFileService service = Robolectric.buildService(DownLoadFileService.class, intent).create().get();
        // the system must not restart it without its intent
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // Each check takes the next started activity, so intent ends up holding the first
                // one started, and any activity other than the installer would fail the assertions
                // below.
                return (intent = app.getNextStartedActivity()) != null;
            }
        });
        // Stopped only after the installer intent has arrived, because the download is served from
        // it until then.
        server.stop();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // 1536 * 1024 = 1572864, the full size StubServer serves, so a file left at the partial
        // 1572814 bytes fails here.
        assertEquals(1536 * 1024, new File(intent.getData().getPath()).length());
        // lastProgress is static, so this reads what the latest run of the service left, and 100
        // is expected after a finished download.
        assertEquals(100, DownLoadFileService.lastProgress);
    }

    @Test
    public void failedDownloadOpensNoInstaller() throws Exception {
        StubServer server = TestServer.start();
        // The inline executor runs AsyncTask work on the calling thread, so work the service
        // starts that way is finished before startCommand returns, and no waiting is needed.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Robolectric.buildService(DownLoadFileService.class, new Intent()
                .putExtra("downloadurl", "http://127.0.0.1:" + server.port() + "/missing.apk")).create().startCommand(0, 1);
        server.stop();
        // After the failed download, the static progress must be -1, not a leftover value from
        // another run.
        assertEquals(-1, DownLoadFileService.lastProgress);
        // Null means no activity was started at all, so no installer was opened.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void downloadManagerUpdateOpensInstallerWhenComplete() {
        // No server is needed: the file is handed to the system DownloadManager, which
        // Robolectric's shadow only records and never fetches.
        Robolectric.buildIntentService(UpdateService.class, new Intent().putExtra("download_url", "http://127.0.0.1/media/app.apk")
                .putExtra("file_name", "app.apk")).create().handleIntent().destroy();
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the one UpdateService queued, the shadow numbers requests from 0, and the
        // broadcast below names that same id.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        // Set by hand because the shadow never completes a download on its own.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling the main looper delivers the completion broadcast to the receiver that was
        // registered for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(request.getDestination(), app.getNextStartedActivity().getData());
        // Once it has handled the completion, the receiver must have unregistered itself, so later
        // completions no longer reach it.
        assertFalse(app.hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }
}
