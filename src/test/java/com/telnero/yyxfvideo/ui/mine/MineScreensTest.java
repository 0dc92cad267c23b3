/*
 * Exercises the Mine section's screens under Robolectric: watch history, server-side favourites,
 * system messages with the unread badge on the main screen, and the settings screen's storage,
 * Wi-Fi and image-cache options. Tests seed data through content providers or BeibeiVideoAPI, then
 * move between screens with start. start builds each activity from the intent the previous one
 * started and keeps it in current. Waits go through the local until helper, which encodes either a
 * row count or a visibility in one int. tap idles the main looper after each click so list and
 * dialog changes are in place before asserting.
 */
package com.telnero.yyxfvideo.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.db.MessageTable;
import com.telnero.yyxfvideo.db.WatchHistoryTable;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.main.MainActivity;
import com.telnero.yyxfvideo.util.SDCardUtil;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;


@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    @Rule
    public final TestServer server = new TestServer();
    /**
     * Reused for every insert in a test; each put overwrites the same keys, and JUnit makes a new
     * instance per test, so rows never leak between tests.
     */
    private final ContentValues row = new ContentValues();
    /**
     * Holds the screen most recently built by start or set by a test; start reads the next intent
     * this screen started.
     */
    private Activity current;

    // n >= 0: the list shows n rows; n < 0: the view's visibility is ~n
    private static void until(final View v, final int n) throws Exception {
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // ~ is the bitwise complement, so the non-negative visibility constants encode as
                // negatives and decode back: ~View.VISIBLE is -1, ~View.GONE is -9, and ~(-9)
                // gives 8 again. Counts are attached child views, not adapter items.
                return n < 0 ? v.getVisibility() == ~n : ((ViewGroup) v).getChildCount() == n;
            }
        });
    }

    private Activity start(Class<? extends Activity> type) {
        // With no current screen the activity gets no intent; otherwise it takes the intent the
        // current screen started last, or null if that screen started none.
        return current = Robolectric.buildActivity(type, current == null ? null : shadowOf(current).getNextStartedActivity()).setup().get();
    }

    private String text(View v, int id) {
        // A null view means the id is looked up in current.
        return ((TextView) (v == null ? current.findViewById(id) : v.findViewById(id))).getText().toString();
    }

    private void tap(View v) {
        v.performClick();
        // Runs posted main-thread work so that clicks which post updates take effect before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchHistoryListsPlaysPicksAndDeletes() throws Exception {
        for (int i = 1; i <= 2; i++) {
            // For i = 1 this writes video 101 with detail 10102, which is the second entry, Tag 2,
            // of its own detail list.
            row.put("_VIDEO_ID", "10" + i);
            row.put("_VIDEO_DETAIL_ID", "10" + i + "02");
            row.put("_VIDEO_DETAIL", "{\"Id\":\"10" + i + "\",\"Share\":\"" + i + "\",\"Name\":\"剧" + i + "\",\"VideoDetailList\":"
                    + "[{\"Id\":\"10" + i + "01\",\"Tag\":\"1\"},{\"Id\":\"10" + i + "02\",\"Tag\":\"2\"}]}");
            // 65000 ms for 剧1 and 130000 ms for 剧2; 130000 ms is 2 min 10 s, shown as 02:10.
            row.put("_WATCH_TIME", 65000 * i);
            // 剧2 gets the larger update time and is expected as the first row.
            row.put("_UPDATE_TIME", i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(WatchHistoryTable.CONTENT_URI, row);
        }
        ListView l = (ListView) start(WatchHistoryActivity.class).findViewById(android.R.id.list);
        until(l, 2);
        assertEquals("剧2\n第2集", text(l.getChildAt(0), R.id.tv_title));
        assertEquals("观看至 02:10", text(l.getChildAt(0), R.id.tv_watch_time));
        tap(l.getChildAt(0));
        // Detail 10202 is index 1 in 剧2's VideoDetailList, which is the position the player is
        // asked to open.
        assertEquals(1, shadowOf(current).getNextStartedActivity().getIntExtra("playing_position", 0));
        tap(l.getChildAt(1)); // 剧1 (Share 1) asks for a review; no store is installed
        // Confirming the review prompt must close it without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(current).getNextStartedActivity());

        // Enters edit mode; select all marks both rows, and pressing it again clears them so that
        // one row can be picked alone.
        tap(current.findViewById(R.id.iv_top_bar_right1));
        tap(current.findViewById(R.id.btn_select_all1));
        assertEquals("删除(2)", text(null, R.id.btn_delete_item1));
        tap(current.findViewById(R.id.btn_select_all1));
        tap(l.getChildAt(0));
        // Deletes only 剧2, leaving 剧1 as the single row.
        tap(current.findViewById(R.id.btn_delete_item1));
        until(l, 1);
        assertEquals("剧1\n第2集", text(l.getChildAt(0), R.id.tv_title));
        tap(l.getChildAt(0));
        assertEquals("删除(1)", text(null, R.id.btn_delete_item1));
    }

    @Test
    public void favouritesOpenPickAndDeleteOnServer() throws Exception {
        // A one-slot array lets the anonymous handler hand back the response while the local
        // variable stays final.
        final JSONObject[] added = new JSONObject[1];
        // Adds 101 and 102 as favourites on the server, with the parallel list "1,1" and a final
        // "1"; the wait below holds until the reply arrives.
        BeibeiVideoAPI.getScoreCollect(RuntimeEnvironment.getApplication(), "101,102", "1,1", "1",
                new BasicTextHttpResponseHandler() {
                    @Override
                    public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject json) {
                        added[0] = json;
                    }
                });
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return added[0] != null;
            }
        });
        ListView l = (ListView) start(MyFavouriteActivity.class).findViewById(R.id.gv_video);
        until(l, 2);
        assertEquals("笑看人生", text(l.getChildAt(0), R.id.tv_title));
        tap(l.getChildAt(1));
        // The second row is the one for video 101.
        assertEquals("101", ((VideoInfo) shadowOf(current).getNextStartedActivity().getSerializableExtra("video_info")).getId());

        // Enters edit mode; the first deletion removes the picked row, and the second removes all
        // remaining rows through select all.
        tap(current.findViewById(R.id.iv_top_bar_right));
        tap(l.getChildAt(0));
        tap(current.findViewById(R.id.btn_delete_item));
        until(l, 1);
        tap(current.findViewById(R.id.btn_select_all));
        tap(current.findViewById(R.id.btn_delete_item));
        until(l, 0);
        // A fresh screen must show the empty view once the server list is empty.
        until(start(MyFavouriteActivity.class).findViewById(R.id.favourite_empty), ~View.VISIBLE);
    }

    @Test
    public void messagesNewestFirstReadOneBackAndBadge() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        current = main.get();
        // Opens the tab that holds the message row; the badge is that row's sibling at index 1 in
        // their shared parent.
        tap(current.findViewById(R.id.rb_nav_live));
        View mine = current.findViewById(R.id.rl_mine_message);
        View badge = ((ViewGroup) mine.getParent()).getChildAt(1);
        assertEquals(View.GONE, badge.getVisibility());
        for (int i = 1; i <= 2; i++) {
            row.put("_MESSAGE_TITLE", "标题" + i);
            row.put("_MESSAGE_CONTENT", "内容" + i);
            // Status 0 inserts both messages unread, which must make the badge show.
            row.put("_MESSAGE_STATUS", 0);
            row.put("_UPDATE_TIME", i);
            current.getContentResolver().insert(MessageTable.CONTENT_URI, row);
        }
        until(badge, ~View.VISIBLE);
        tap(mine);
        // The main screen is paused and stopped while the message list is in front, and restarted
        // later, so the badge is checked after a return.
        main.pause().stop();
        ListView l = (ListView) start(SystemMessageActivity.class).findViewById(R.id.lv_message_list);
        until(l, 2);
        // The message with update time 2 is expected first.
        assertEquals("标题2", text(l.getChildAt(0), R.id.tv_title));
        shadowOf(l).performItemClick(0);
        assertEquals("内容2", text(null, R.id.tv_text));
        // Back closes the opened message and shows the list again with both rows.
        current.onBackPressed();
        assertEquals(View.VISIBLE, l.getVisibility());
        assertEquals(2, l.getAdapter().getCount());
        // Opening a message must mark it read, which hides the unread dot on its row.
        until(l.getChildAt(0).findViewById(R.id.iv_unread), ~View.GONE);
        current.finish();
        main.restart().resume();
        // 标题1 was never opened, so the badge must still show after the return.
        until(badge, ~View.VISIBLE);
    }

    @Test
    public void settingsKeepWifiAndStorageAndClearImageCache() throws Exception {
        File sd = RuntimeEnvironment.getApplication().getExternalFilesDirs("video")[0];
        // Marks the external files directory as mounted so it is listed as a second storage entry.
        ShadowEnvironment.setExternalStorageState(sd, "mounted");
        ListView l = (ListView) start(SettingsActivity.class).findViewById(R.id.lv_storage);
        assertTrue(text(l.getChildAt(0), R.id.tv_storage).startsWith("手机存储: 总量:"));
        // The total is derived as bytes / 1024 / 1024 with integer division before formatting, so
        // 68719476736 bytes give 65536.
        assertTrue(text(l.getChildAt(1), R.id.tv_storage).startsWith("SD卡1: 总量:"
                + SDCardUtil.getSotrageSize(sd.getTotalSpace() / 1024 / 1024) + "   可用:"));
        tap(l.getChildAt(0).findViewById(R.id.cb_storage));
        tap(current.findViewById(R.id.chb_only_wifi_download));
        // Ticking the phone storage entry makes downloads go to the video folder under the app's
        // files directory.
        assertEquals(new File(current.getFilesDir(), "video").getPath(), SDCardUtil.getDownLoadPath(current));

        l = (ListView) start(SettingsActivity.class).findViewById(R.id.lv_storage);
        assertTrue(((CheckBox) l.getChildAt(0).findViewById(R.id.cb_storage)).isChecked());
        // The Wi-Fi box was tapped once above; it is expected unchecked on a new screen, so the
        // choice persisted.
        assertFalse(((CheckBox) current.findViewById(R.id.chb_only_wifi_download)).isChecked());
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // A one-byte entry under key u gives the cache something to clear.
        cache.save("u", new ByteArrayInputStream(new byte[1]), null);
        tap(current.findViewById(R.id.rl_clear_cache));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清空图片缓存？", shadowOf(d).getMessage());
        // Showing the confirm dialog alone must not clear anything.
        assertTrue(cache.get("u").exists());
        tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(cache.get("u").exists());
    }
}
