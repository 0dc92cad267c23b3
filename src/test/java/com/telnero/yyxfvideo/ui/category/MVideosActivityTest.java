/*
 * Exercises MVideosActivity the way a user reaches it: MainActivity's category tab, a cell of its
 * grid, then the first page of the activity's pager. openCategory() does that walk, waiting on the
 * server through TestServer.until, and leaves activity and page set for the test. loadMore()
 * imitates an upward drag at the end of a list. The asserted counts include one view besides the
 * video rows, so the first video is child 1 and a first page of five reads as 1 + 5.
 */
package com.telnero.yyxfvideo.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.ui.main.MainActivity;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class MVideosActivityTest {

    @Rule
    public final TestServer server = new TestServer();
    private MVideosActivity activity;
    private View page;

    private ListView openFirstCategory() throws Exception {
        return openCategory(0);
    }

    /** The n-th category of the category tab (0: 电影): the list of its first tab. */
    private ListView openCategory(int n) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_nav_category).performClick();
        final GridView grid = (GridView) main.findViewById(R.id.gv_video_category);
        TestServer.until(() -> grid.getChildCount() > 0);
        grid.getChildAt(n).performClick();
        // The cell click only records an intent; the activity is then built from that intent by
        // hand.
        activity = Robolectric.buildActivity(MVideosActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        TestServer.until(() -> pager.getChildCount() > 0);
        // Waits 300 ms of looper time after the first page appears so it can finish attaching
        // before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        page = pager.getChildAt(0);
        final ListView list = (ListView) page.findViewById(R.id.gv_video);
        // More than one entry means at least one video row besides the extra view.
        TestServer.until(() -> list.getCount() > 1);
        return list;
    }

    /** Scrolls to the end and drags up, as a user asks for more; waits for the load to end. */
    public static void loadMore(final ListView list) throws Exception {
        // Selecting the last row first puts the list at its end, where an upward drag asks for the
        // next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            ((View) list.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? 300 : 100, 0));
        }
        // The footer is present while a load runs, so its removal marks the end, whether the load
        // added rows, found none or failed.
        TestServer.until(() -> list.getFooterViewsCount() == 0);
    }

    @Test
    public void categoryOpensTabsWithVideoLists() throws Exception {
        ListView list = openFirstCategory();
        // Digs two levels into the first child of fl_indicator to reach the row of tab views; the
        // first of the three starts selected.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_indicator)).getChildAt(0)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals("长城往事", ((TextView) list.getChildAt(1).findViewById(R.id.tv_movie_title)).getText().toString());
        // Clicking the row's first cell must record a start of VideoDetailActivity.
        list.getChildAt(1).findViewById(R.id.ll_moive_item).performClick();
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockedVideoOnlyAsksForReviewWithNoStore() throws Exception {
        // Category 1's first video sits in the row's second cell, hence the ids ending in 1.
        ListView list = openCategory(1);
        assertEquals("都市之光", ((TextView) list.getChildAt(1).findViewById(R.id.tv_movie_title1)).getText().toString());
        list.getChildAt(1).findViewById(R.id.ll_moive_item1).performClick();
        // The click shows an alert; after its positive button and a looper pass, no activity start
        // may be recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBlankCellReusedForACategoryShowsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_nav_category).performClick();
        final GridView grid = (GridView) main.findViewById(R.id.gv_video_category);
        // Waits for at least five cells so that cell 4 exists to be reused.
        TestServer.until(() -> grid.getChildCount() > 4);
        // Passes cell 4 as the convert view for position 0, as a recycling grid would; the adapter
        // must reset icon, name and visibility for the new position.
        View cell = grid.getAdapter().getView(0, grid.getChildAt(4), grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_category_icon).getVisibility());
        assertEquals("电影", ((TextView) cell.findViewById(R.id.tv_category_name)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_category_name).getVisibility());
    }

    @Test
    public void listLoadsItsSecondPageThenNoRepeatsAndRetriesAFailedLoad() throws Exception {
        ListView list = openFirstCategory();
        // Five videos on the first page, six after the second page added one; the third load adds
        // nothing and shows a toast instead.
        assertEquals(1 + 5, list.getCount());
        loadMore(list);
        assertEquals(1 + 6, list.getCount());
        loadMore(list);
        assertEquals(1 + 6, list.getCount());
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        String base = BeibeiVideoAPI.BASE_URL;
        // Replacing client with none in the static base URL sends the next request to another
        // path, which the test expects to fail and show the failure image.
        BeibeiVideoAPI.BASE_URL = base.replace("client", "none");
        final View failed = page.findViewById(R.id.iv_videosfragment_download_failure);
        loadMore(list);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // The URL is restored before the tap, so the retry reaches the server and the failure
        // image hides again.
        BeibeiVideoAPI.BASE_URL = base;
        failed.performClick();
        TestServer.until(() -> failed.getVisibility() == View.GONE);
    }
}
