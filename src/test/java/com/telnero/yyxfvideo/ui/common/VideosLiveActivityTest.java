package com.telnero.yyxfvideo.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideosLiveActivityTest {

    @Test
    public void roomsListedFromPartnerHost() throws Exception {
        StubServer partners = StubServer.startPartnerHosts();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, VideosLiveActivity.class).putExtra("home_type", "1111");
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // the phone's own task list
            task.topActivity = intent.getComponent();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            final GridView grid = ((PullToRefreshGridView) Robolectric.buildActivity(VideosLiveActivity.class, intent)
                    .setup().get().findViewById(R.id.mm_gv_video)).getRefreshableView();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            TestServer.until(() -> grid.getChildCount() == 3);
            assertEquals("甜甜", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_movie_title1)).getText());
        } finally {
            partners.stop();
        }
    }
}
