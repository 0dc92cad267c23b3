/*
 * Starts a StubServer on a free port and points BeibeiVideoAPI and AppUpdateAPI at it; used as a
 * JUnit rule, it does this before each test and stops the server after. until() is the shared wait
 * loop that tests run between actions.
 */
package com.telnero.yyxfvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellarex.wpc.appupdate.api.AppUpdateAPI;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

/**
 * Test helper: the server stand-in on a free port with the app pointed at it (also as a rule, for each test, with a
 * new event bus after it), and waiting on the main looper.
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
        // Screens a test left open stay registered on the bus; the next test starts with a new one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        // Both base URLs are static fields, so every later request in the same JVM goes to this
        // server until a test changes them again.
        BeibeiVideoAPI.BASE_URL = server.baseUrl();
        // Update checks go to the other/ path of the same server.
        AppUpdateAPI.BASE_URL = server.baseUrl() + "other/";
        return server;
    }

    /** Runs the main looper (and lets server calls and background tasks run) until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is fifteen seconds of real time; each pass runs whatever the main looper
        // has queued, then sleeps 20 ms so network threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so one that turns true on the last
            // pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
