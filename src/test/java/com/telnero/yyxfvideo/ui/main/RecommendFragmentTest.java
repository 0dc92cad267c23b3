/*
 * Checks MainActivity's recommend page, its list of sections and its banner pager, against
 * TestServer as a rule. start() builds the activity and, when asked, waits for content; tiles()
 * reads the tile grid of list child 1; started() takes the next recorded activity start, so each
 * call consumes it.
 */
package com.telnero.yyxfvideo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.entity.HomeType;
import com.telnero.yyxfvideo.entity.VideoInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    @Rule
    public final TestServer server = new TestServer();
    private MainActivity main;
    private ListView list;
    private ViewPager banner;

    private void start(boolean load) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list = (ListView) main.findViewById(R.id.lv_recommend);
        banner = (ViewPager) main.findViewById(R.id.vp_recommend);
        // && binds before ||, so with load false the condition holds at once and start returns
        // without waiting; with load true it waits for more than one list child and more than one
        // banner page.
        TestServer.until(() -> !load || list.getChildCount() > 1 && banner.getChildCount() > 1);
    }

    private GridView tiles() {
        return (GridView) list.getChildAt(1).findViewById(R.id.item_recommend_gv);
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sectionsAndTilesFromServer() throws Exception {
        start(true);
        assertEquals(5, list.getCount());
        assertEquals("热门推荐", ((TextView) list.getChildAt(1).findViewById(R.id.item_recommend_tv_name)).getText());
        assertEquals("星际远航", ((TextView) tiles().getChildAt(0).findViewById(R.id.tv_movie_title)).getText());
        // The banner adapter holds three pages, more than the children the wait above required.
        assertEquals(3, banner.getAdapter().getCount());
    }

    @Test
    public void tileOpensDetailAndLockedBannerOnlyAsksForReview() throws Exception {
        start(true);
        // Clicks tile 1 through the grid's item-click path; the recorded intent carries that
        // tile's VideoInfo, whose id must be 105.
        tiles().performItemClick(tiles().getChildAt(1), 1, 1);
        assertEquals("105", ((VideoInfo) started().getSerializableExtra("video_info")).getId());
        // Banner page 1 is locked: the click shows an alert, and after its positive button and a
        // looper pass no activity start may be recorded.
        banner.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
    }

    @Test
    public void moreOfASectionWhoseScreenIsUnknownOpensNothing() throws Exception {
        start(true);
        ((HomeType) list.getItemAtPosition(1)).setActivity("com.telnero.yyxfvideo.ui.NoSuchActivity");
        // With the check on, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves instead of recording it, so the tap on more must neither throw nor
        // record a start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.getChildAt(1).findViewById(R.id.item_recommend_tv_more).performClick();
        assertNull(started());
    }

    @Test
    public void failureImageTapLoadsAgain() throws Exception {
        // Swapping /nv/ for /down/ sends requests to another path of the same server, which the
        // test expects to fail so the failure image appears; start(false) does not wait for
        // content that will not come.
        BeibeiVideoAPI.BASE_URL = server.baseUrl().replace("/nv/", "/down/");
        start(false);
        final View failure = main.findViewById(R.id.recommend_iv);
        TestServer.until(() -> failure.isShown());
        // Restored before the tap, so the reload reaches the working path and the list shows rows
        // again.
        BeibeiVideoAPI.BASE_URL = server.baseUrl();
        failure.performClick();
        TestServer.until(() -> list.isShown() && list.getChildCount() > 1);
    }
}
