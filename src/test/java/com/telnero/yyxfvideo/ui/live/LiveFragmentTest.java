/*
 * Walks MainActivity's live tab: the category grid loads, tapping category 1 opens
 * LiveChannelActivity, a downward drag refreshes its channel grid, and with the server stopped
 * each category falls back to its own cache. loaded() waits until a grid's adapter is new and its
 * refresh has ended. offline() builds a fresh LiveChannelActivity and returns whatever adapter it
 * shows after 500 ms.
 */
package com.telnero.yyxfvideo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dalsaren.kkvideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.entity.ZhiBo;
import com.telnero.yyxfvideo.entity.ZhiBoClass;
import com.telnero.yyxfvideo.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    @Test
    public void liveTabOpensChannelsThatPullToRefresh() throws Exception {
        StubServer server = TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_nav_zhibo).performClick();
        GridView classes = loaded((PullToRefreshGridView) main.findViewById(R.id.live_gridview), null);
        assertEquals("卫视", ((ZhiBoClass) classes.getItemAtPosition(1)).getName());
        // Clicks position 1 with no view; the id 1 matches the position.
        classes.performItemClick(null, 1, 1);
        Intent next;
        while (!(next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).hasExtra("mClass")) ;
        PullToRefreshGridView ptr = (PullToRefreshGridView) Robolectric.buildActivity(LiveChannelActivity.class, next)
                .setup().get().findViewById(R.id.channel_gridview);
        ListAdapter channels = loaded(ptr, null).getAdapter();
        assertEquals("湖南卫视", ((ZhiBo) channels.getItem(0)).getName());
        // Fourteen events, down at y 50, moves every 50 pixels and up at y 700: a downward drag of
        // 650 pixels that pulls the grid to refresh.
        for (int y = 50; y <= 700; y += 50) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 50 ? 0 : y == 700 ? 1 : 2, 100, y, 0));
        }
        // Passing the previous adapter makes the wait hold out for the one the refresh sets; the
        // refreshed list has two channels.
        assertEquals(2, loaded(ptr, channels).getCount());
        // From here no server answers, so the channels can only come from what each category
        // cached while online.
        server.stop();
        assertEquals("湖南卫视", ((ZhiBo) offline(main, (ZhiBoClass) classes.getItemAtPosition(1)).getItem(0)).getName());
        // Category 0 was never opened, so it has nothing cached and its grid has no adapter.
        assertNull(offline(main, (ZhiBoClass) classes.getItemAtPosition(0)));
    }

    /** A category's channels with no server: what its own cache holds. */
    private static ListAdapter offline(MainActivity main, ZhiBoClass category) {
        GridView grid = ((PullToRefreshGridView) Robolectric.buildActivity(LiveChannelActivity.class,
                new Intent(main, LiveChannelActivity.class).putExtra("mClass", category)).setup().get()
                .findViewById(R.id.channel_gridview)).getRefreshableView();
        // A fixed 500 ms of looper time replaces until() here, because a null adapter is an
        // expected result for an empty cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return grid.getAdapter();
    }

    /** Waits for a list other than old, with the refresh ended. */
    private static GridView loaded(final PullToRefreshGridView ptr, final ListAdapter old) throws Exception {
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances 500 ms of looper time; the adapter is compared with old by
                // identity.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                ListAdapter adapter = ptr.getRefreshableView().getAdapter();
                return adapter != null && adapter != old && !ptr.isRefreshing();
            }
        });
        return ptr.getRefreshableView();
    }
}
