package com.telnero.yyxfvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellarex.wpc.appupdate.api.AppUpdateAPI;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test helper: the server stand-in on a free port with the app pointed at it (also as a rule, for each test), and
 * waiting on the main looper.
 */
public final class TestServer extends ExternalResource {

    private StubServer server;

    public String baseUrl() {
        return server.baseUrl();
    }

    @Override
    protected void before() throws Exception {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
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
