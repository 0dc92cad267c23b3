package com.telnero.yyxfvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellarex.wpc.appupdate.api.AppUpdateAPI;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Test helper: the server stand-in on a free port with the app pointed at it, and waiting on the main looper. */
public final class TestServer {

    private TestServer() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        BeibeiVideoAPI.BASE_URL = server.baseUrl();
        AppUpdateAPI.BASE_URL = server.baseUrl() + "other/";
        return server;
    }

    /** Runs the main looper (and lets server calls and background tasks run) until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
