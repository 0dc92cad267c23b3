package com.vellarex.wpc.appupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.ui.main.MainActivity;
import com.vellarex.wpc.appupdate.service.DownLoadFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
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
        dialog.findViewById(R.id.tv_atonce_update).performClick();
        while (!(intent = app.getNextStartedService()).getComponent().getClassName().endsWith("DownLoadFileService")) ;
        Robolectric.buildService(DownLoadFileService.class, intent).create().startCommand(0, 1);
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return (intent = app.getNextStartedActivity()) != null;
            }
        });
        server.stop();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(1536 * 1024, new File(intent.getData().getPath()).length());
        assertEquals(100, DownLoadFileService.j);
    }
}
