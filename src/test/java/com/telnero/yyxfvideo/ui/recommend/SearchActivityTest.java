/*
 * Checks the search flow under Robolectric against TestServer: the main screen's hint and menu
 * key, suggestions and search history on SearchActivity, and paging and searching again on
 * SearchResultActivity. Each activity is built from the intent the previous one started, and waits
 * on server data go through TestServer.until.
 */
package com.telnero.yyxfvideo.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.category.MVideosActivityTest;
import com.telnero.yyxfvideo.ui.main.MainActivity;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void searchBarAndMenuKeyBringTheHotHint() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView hint = (TextView) main.findViewById(R.id.tv_main_search);
        // The hint comes from the server, so it stays empty until the reply arrives.
        TestServer.until(() -> hint.getText().length() > 0);
        main.findViewById(R.id.fl_main_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The search screen must use the main screen's hint text as its own hint.
        assertEquals(hint.getText(), ((TextView) search.findViewById(R.id.et_search_key)).getHint().toString());
        final ViewGroup hot = (ViewGroup) search.findViewById(R.id.fl_hot_search);
        // Six hot-search chips are expected.
        TestServer.until(() -> hot.getChildCount() == 6);

        // The menu key opens search with the hint passed as the text extra.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(hint.getText(), shadowOf(main).getNextStartedActivity().getStringExtra("text"));
    }

    @Test
    public void typingSuggestsAndASearchBecomesAHistoryChip() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        final AutoCompleteTextView box = (AutoCompleteTextView) controller.get().findViewById(R.id.et_search_key);
        box.setText("江湖");
        // Typing 江湖 must fill the suggestion adapter with 12 entries.
        TestServer.until(() -> box.getAdapter() != null && box.getAdapter().getCount() == 12);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The search screen is paused while the result screen runs and resumed afterwards, as when
        // the user returns, so its resume work runs before the chips are read.
        controller.pause();
        Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
        // Lets result-screen work delayed by up to 300 ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        controller.resume();

        ViewGroup history = (ViewGroup) controller.get().findViewById(R.id.fl_history_search);
        assertEquals(1, history.getChildCount());
        assertEquals("江湖", ((TextView) history.getChildAt(0)).getText().toString());
        // Clearing removes every history chip.
        controller.get().findViewById(R.id.tv_search_clear_his).performClick();
        assertEquals(0, history.getChildCount());
    }

    @Test
    public void resultsPageToTheEndThenSearchAgainFromTheBox() throws Exception {
        // Written before the result screen is built, so the value is in place during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("adshow", "0").commit();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("key", "江湖")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final ListView list = (ListView) results.findViewById(R.id.gv_video_search);
        // Position 0 holds an entry that is not a result, so counts are written as 1 plus the
        // results: a first page holds 10.
        TestServer.until(() -> list.getCount() == 1 + 10);
        MVideosActivityTest.loadMore(list);
        // One more page adds a single result; the next load adds none and shows the end toast.
        assertEquals(1 + 11, list.getCount());
        MVideosActivityTest.loadMore(list);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 11, list.getCount());

        AutoCompleteTextView box = (AutoCompleteTextView) results.findViewById(R.id.et_search_key);
        box.setText("往事");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new search from the box replaces the list, here with 2 results and no further pages.
        TestServer.until(() -> list.getCount() == 1 + 2);
        MVideosActivityTest.loadMore(list);
        assertEquals(1 + 2, list.getCount());
        assertEquals("长城往事", ((VideoInfo) list.getItemAtPosition(1)).getName());
        list.getChildAt(1).performClick();
        // Tapping a result opens the detail screen.
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());

        box.setText("星际");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.until(() -> list.getCount() == 1 + 1);
        list.getChildAt(1).performClick(); // Share 1 asks for a review; no store is installed
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the review prompt must not start the detail screen or any other activity.
        assertNull(shadowOf(results).getNextStartedActivity());
    }
}
