/*
 * Runs the app from GuideActivity to MainActivity with TestServer as a rule, and checks that
 * startup stores a numeric uid in the user preferences and fills the search hint from the server.
 */
package com.telnero.yyxfvideo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void startReachesMainRegistersAndShowsHotSearchHint() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(GuideActivity.class).setup();
        // peek waits without taking the intent from the queue; the get below then takes it.
        TestServer.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the captured intent passes on any extras GuideActivity set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        final TextView hint = (TextView) main.findViewById(R.id.tv_main_search);
        // The registration and the hint both arrive asynchronously, so one wait covers them; uid
        // reads as an empty string until it is saved.
        TestServer.until(() -> !user.getString("uid", "").isEmpty() && hint.getText().length() > 0);
        assertTrue(user.getString("uid", "").matches("\\d+"));
    }
}
