/*
 * Opens MVideosActivity directly with home_type 4 against a StubServer and checks that dragging up
 * at the end of its PullToRefreshGridView appends a second page, taking the grid from 10 items to
 * 12.
 */
package com.telnero.yyxfvideo.ui.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.dalsaren.kkvideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telnero.yyxfvideo.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MVideosActivityTest {

    @Test
    public void pullUpAppendsPage2() throws Exception {
        StubServer server = TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MVideosActivity.class).putExtra("home_type", "4");
        PullToRefreshGridView pull = (PullToRefreshGridView) Robolectric.buildActivity(MVideosActivity.class, intent)
                .setup().get().findViewById(R.id.gv_video);
        final GridView grid = pull.getRefreshableView();
        // The first idle lets the activity's start-up posts run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestServer.until(() -> grid.getCount() == 10);
        grid.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Nine events 1 ms apart: down at y 400, moves every 40 pixels to 120, and up at 80, an
        // upward drag of 320 pixels.
        for (int i = 0; i <= 8; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 100, 400 - i * 40, 0));
        }
        TestServer.until(() -> grid.getCount() == 12);
        // The server was started directly rather than through the rule, so the test stops it
        // itself.
        server.stop();
    }
}
