/*
 * Opens VideosLiveActivity with home_type 1111 against the partner-host StubServer and checks that
 * its grid pages in rooms: ten grid entries first, thirteen after one pull-up, and no change once
 * past the last page. pullUp() drives each drag and then waits on the toast count, since the test
 * expects a load to show a toast whether or not it finds more rooms.
 */
package com.telnero.yyxfvideo.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telnero.yyxfvideo.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideosLiveActivityTest {

    @Test
    public void roomsListedFromPartnerHost() throws Exception {
        // The finally block stops the server even when an assertion fails.
        StubServer partners = StubServer.startPartnerHosts();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, VideosLiveActivity.class).putExtra("home_type", "1111");
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // the phone's own task list
            task.topActivity = intent.getComponent();
            // The shadow ActivityManager now reports one task whose top activity is the screen
            // under test.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            PullToRefreshGridView ptr = (PullToRefreshGridView) Robolectric.buildActivity(VideosLiveActivity.class, intent)
                    .setup().get().findViewById(R.id.mm_gv_video);
            final GridView grid = ptr.getRefreshableView();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            TestServer.until(() -> grid.getCount() == 10); // 20 rooms, two a row
            assertEquals("甜甜", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_movie_title1)).getText());
            pullUp(ptr);
            TestServer.until(() -> grid.getCount() == 13);
            // The second pull must still show a toast, since pullUp waits for one, but add no
            // entries.
            pullUp(ptr); // past the last page
            assertEquals(13, grid.getCount());
        } finally {
            partners.stop();
        }
    }

    /** Pulls up at the end of the list, then waits until the load it starts shows its toast. */
    private static void pullUp(PullToRefreshGridView ptr) throws Exception {
        ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Counting toasts before the drag lets the wait tell a new toast from older ones.
        int toasts = ShadowToast.shownToastCount();
        for (int y = 400; y >= 0; y -= 50) {
            // Nine events from y 400 to 0 in 50-pixel steps, each 50 ms after the last: action 0
            // (down) at the start, 1 (up) at the end and 2 (move) between.
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 400 - y, y == 400 ? 0 : y == 0 ? 1 : 2, 100, y, 0));
        }
        TestServer.until(() -> {
            // Each poll also advances the looper clock by 100 ms, so delayed posts can run before
            // the count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.shownToastCount() > toasts;
        });
    }
}
