/*
 * Covers offline caching end to end under Robolectric. That includes picking episodes from the
 * player's full-screen picker, the rows this writes to the app's DownloadTable and the download
 * provider, and the offline list reached from the Mine tab. It also covers pause and resume,
 * deletion, playback from a finished file, and the no-network banner. Every test starts on Wi-Fi
 * through setUp, and network changes replace the shadow's active NetworkInfo. Downloads only
 * progress inside run, which has MainActivity react to a connectivity broadcast, checks that it
 * starts DownloadService, runs one start command directly and waits until no provider row matches
 * its filter. Tests therefore follow the order cache, then optionally run, then open.
 */
package com.telnero.yyxfvideo.ui.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.google.gson.Gson;
import com.jallemex.providers.downloads.DownloadProvider;
import com.jallemex.providers.downloads.DownloadService;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.db.DownloadTable;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.main.MainActivity;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.telnero.yyxfvideo.ui.media.VideoEpisodeFragment4;
import com.telnero.yyxfvideo.ui.mine.OfflineCacheActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;


@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    /**
     * Robolectric's application, used for content queries, broadcasts and service checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestServer server = new TestServer();
    private Activity a;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Each test begins with a connected Wi-Fi network as the active one.
        wifi(connected(ConnectivityManager.TYPE_WIFI));
    }

    private static NetworkInfo connected(int type) {
        // The arguments are the detailed state, network type, subtype 0, available true and the
        // CONNECTED state.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private void wifi(NetworkInfo info) {
        // Passing null leaves no active network, which the no-network banner test relies on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void until(final String where, final int n) throws Exception {
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // The table depends on whether a filter is given: null counts all rows of the
                // app's DownloadTable, and any other value filters the provider's rows, so neither
                // table can be queried the other way.
                Uri uri = where == null ? DownloadTable.CONTENT_URI : DownloadProvider.CONTENT_URI;
                Cursor c = app.getContentResolver().query(uri, null, where, null, null);
                int count = c.getCount();
                c.close();
                return count == n;
            }
        });
    }

    private String local() {
        // Reads local_uri of the first provider row; callers must already have a finished
        // download, because the result of moveToFirst is not checked.
        Cursor c = app.getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] {"local_uri"}, null, null, null);
        c.moveToFirst();
        String uri = c.getString(0);
        c.close();
        return uri;
    }

    private void until(final int id, final String text) throws Exception {
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                View row = list.getChildAt(0);
                // The first row may not be laid out yet, so a null row just means the condition
                // does not hold yet.
                return row != null && text.equals(((TextView) row.findViewById(id)).getText().toString());
            }
        });
    }

    private void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks episodes in the player's picker: the detail screen as a tile opens it, full screen, then "缓存". */
    private void cache(String id, int... episodes) throws Exception {
        VideoInfo tile = new VideoInfo();
        tile.setId(id);
        tile.setThirdType("2");
        ActivityController<VideoDetailActivity> detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(app, VideoDetailActivity.class).putExtra("video_info", tile)).setup();
        a = detail.get();
        // Waits only until the player has any URI, a sign that the detail has loaded.
        TestServer.until(() -> ReflectionHelpers.getField(a.findViewById(R.id.video_view), "mUri") != null);
        tap(a.findViewById(R.id.full_screen));
        // Adds the landscape qualifier and delivers the change, which must bring up the
        // full-screen download button.
        RuntimeEnvironment.setQualifiers("+land");
        detail.configurationChange();
        assertEquals(View.VISIBLE, a.findViewById(R.id.download).getVisibility());
        tap(a.findViewById(R.id.download));
        Dialog picker = ((DialogFragment) detail.get().getSupportFragmentManager()
                .findFragmentByTag("VideoEpisodeFragment4")).getDialog();
        GridView grid = (GridView) picker.findViewById(R.id.gv_episode4);
        for (int e : episodes) {
            // Each tapped cell must show the picked background when the adapter binds it again.
            tap(grid.getChildAt(e));
            assertEquals(R.drawable.episode_offlined2, background(grid, e));
        }
        // Confirming must add one DownloadTable row per picked episode.
        tap(picker.findViewById(R.id.btn_offline_cache));
        until(null, episodes.length);
    }

    /** The background resource of a grid cell bound again, as a scroll or refresh binds it. */
    private static int background(GridView grid, int position) {
        // Binding with a null convertView builds a fresh view, so the background comes from the
        // adapter's state rather than from the view that was tapped.
        return shadowOf(grid.getAdapter().getView(position, null, grid).getBackground()).getCreatedFromResId();
    }

    /** The service's turn, as MainActivity starts it when Wi-Fi comes: downloads what waits, drops what is deleted. */
    private void run() throws Exception {
        wifi(connected(ConnectivityManager.TYPE_WIFI));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the services MainActivity started during setup, so the next started service is the
        // one the broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Creates the service and calls onStartCommand directly with start id 1, so the download
        // work runs inside this test.
        Robolectric.buildService(DownloadService.class, start).create().get().onStartCommand(start, 0, 1);
        // The wait ends once no provider row matches this filter on status, the deleted flag and
        // reason.
        until("status < 4 OR deleted = 1 OR reason = 3", 0);
    }

    /** The Mine tab's row opens the list. */
    private void open() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rb_nav_live leads to the tab whose offline-cache row starts the list screen.
        tap(a.findViewById(R.id.rb_nav_live));
        tap(a.findViewById(R.id.rl_offline_cache));
        a = Robolectric.buildActivity(OfflineCacheActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        list = (ListView) a.findViewById(android.R.id.list);
    }

    @Test
    public void pickedEpisodesFinishAndTheirGroupTakesMore() throws Exception {
        cache("107", 0, 1);
        // Both provider rows must carry allowed_network_types 2 and a user agent containing
        // KKVideoStub.
        until("allowed_network_types = 2 AND useragent LIKE '%KKVideoStub%'", 2);
        open();
        // The group row shows the video's name and its number of episodes.
        until(R.id.tv_title, "纽约往事\n2个视频");
        run();
        until(R.id.tv_download_status, "已完成");
        tap(list.getChildAt(0));
        Intent group = shadowOf(a).getNextStartedActivity();
        Activity more = Robolectric.buildActivity(DownLoadActivity.class, group).setup().get();
        // More opens a picker on the group screen; cell 2 is the third episode, which has no
        // download yet.
        tap(more.findViewById(R.id.btn_episode_more));
        GridView grid = (GridView) more.findViewById(R.id.gv_episode3);
        tap(grid.getChildAt(2));
        assertEquals(R.drawable.episode_offlined, background(grid, 2));
        tap(more.findViewById(R.id.btn_offline_cache));
        // Confirming closes the picker, so its grid is gone.
        assertNull(more.findViewById(R.id.gv_episode3));
        String sent = "";
        // Joins all matching log messages so that a failure shows what was sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sent += item.msg.contains("user/getscoresave") ? item.msg : "";
        }
        // Caching the third episode of video 107 must report detail id 10703 to the score
        // endpoint.
        assertTrue(sent, sent.contains("videoDetailId=[\"10703\"]"));
        // Once a new episode waits, the group row's status must return to 准备中 and be visible.
        until(R.id.tv_download_status, "准备中");
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_download_status).getVisibility());
        // The group screen: a finished row's view reused for the new episode shows its status.
        ListView rows = (ListView) Robolectric.buildActivity(DownLoadActivity.class, group).setup().get()
                .findViewById(android.R.id.list);
        // Hands the adapter a finished row's view as convertView for position 2, so the status
        // text and its visibility must be reset on rebind.
        View row = rows.getAdapter().getView(2, rows.getChildAt(0), rows);
        assertEquals("准备中", ((TextView) row.findViewById(R.id.tv_download_status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_download_status).getVisibility());
    }

    @Test
    public void groupWithoutStoredDetailStaysShut() throws Exception {
        cache("107", 0, 1);
        ContentValues empty = new ContentValues();
        // Gives every DownloadTable row an empty stored detail, since the update has no filter.
        empty.put("_VIDEO_DETAIL", "");
        app.getContentResolver().update(DownloadTable.CONTENT_URI, empty, null, null);
        open();
        until(R.id.tv_title, "纽约往事\n2个视频");
        tap(list.getChildAt(0));
        // The group is still listed, but tapping it must start nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pickersOfAVideoWithoutEpisodesAskForAPick() throws Exception {
        // Tries both an empty episode list and a missing one; Gson's lenient parsing accepts the
        // single quotes.
        for (String episodes : new String[] {"[]", "null"}) {
            // The toast count is reset on each pass, so each pass must show exactly two toasts.
            ShadowToast.reset();
            VideoInfo none = new Gson().fromJson("{id:'108',videoType:{name:'电影'},videoDetailList:" + episodes + "}", VideoInfo.class);
            DownLoadActivity more = Robolectric.buildActivity(DownLoadActivity.class, new Intent(app, DownLoadActivity.class)
                    .putExtra("video_id", "108").putExtra("video_info", none)).setup().get();
            tap(more.findViewById(R.id.btn_episode_more));
            // Confirming the group screen's picker with nothing picked gives the first toast; the
            // second comes from the player's picker shown directly.
            tap(more.findViewById(R.id.btn_offline_cache));
            VideoEpisodeFragment4.newInstance(none).show(more.getSupportFragmentManager(), "picker");
            shadowOf(Looper.getMainLooper()).idle();
            tap(((DialogFragment) more.getSupportFragmentManager().findFragmentByTag("picker")).getDialog()
                    .findViewById(R.id.btn_offline_cache));
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("请选择剧集", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void heldForWifiRunsWhenWifiComesBack() throws Exception {
        cache("108", 0);
        // Switching to mobile before the service runs makes it hold the row, which is then marked
        // with reason 3.
        wifi(connected(ConnectivityManager.TYPE_MOBILE));
        // A start with a null intent must still process the waiting row.
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 1);
        until("reason = 3", 1);
        open();
        // A held row shows 等待中 until run brings Wi-Fi back.
        until(R.id.tv_download_status, "等待中");
        run();
        until(R.id.tv_download_status, "已完成");
    }

    @Test
    public void pauseAndResume() throws Exception {
        cache("108", 0);
        open();
        until(R.id.tv_download_status, "准备中");
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        // Rebinds the first row into its own view; binding must not notify observers, because a
        // notify during layout would make the list bind again.
        list.getAdapter().getView(0, list.getChildAt(0), list);
        assertEquals("a bind notifies the list", 0, changes[0]);
        // The same button pauses and then resumes.
        tap(list.getChildAt(0).findViewById(R.id.btn_pause_download));
        until(R.id.tv_download_status, "已暂停");
        tap(list.getChildAt(0).findViewById(R.id.btn_pause_download));
        until(R.id.tv_download_status, "准备中");
        run();
        until(R.id.tv_download_status, "已完成");
    }

    @Test
    public void deleteRemovesFileAndRows() throws Exception {
        cache("108", 0);
        run();
        // The local file path is taken before deleting, so the test can check afterwards that the
        // file was removed.
        File file = new File(Uri.parse(local()).getPath());
        open();
        until(R.id.tv_download_status, "已完成");
        tap(a.findViewById(R.id.btn_delete));
        tap(a.findViewById(R.id.btn_select_all));
        tap(a.findViewById(R.id.btn_delete_item));
        // Deleting from the list is completed by the service's next turn, which removes the file
        // and the rows.
        run();
        until(null, 0);
        assertFalse(file.exists());
        // Lets delayed main-thread work of up to 500 ms run before checking the empty state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With no rows left, the empty view shows and the bottom edit bar hides.
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_recent_bottom).getVisibility());
    }

    @Test
    public void finishedEpisodePlaysItsFile() throws Exception {
        cache("108", 0);
        run();
        final String file = local();
        open();
        until(R.id.tv_download_status, "已完成");
        tap(list.getChildAt(0));
        // The row starts the detail screen, which must play the stored local_uri.
        a = Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // Uses the same 100 ms looper step as the other waits.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return file.equals(String.valueOf((Object) ReflectionHelpers.getField(a.findViewById(R.id.video_view), "mUri")));
            }
        });
    }

    @Test
    public void noNetworkBannerOpensSettingsAndStays() throws Exception {
        a = Robolectric.buildActivity(OfflineCacheActivity.class).setup().get();
        // Clearing the active network and broadcasting a connectivity change must show the banner.
        wifi(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_network).getVisibility());
        tap(a.findViewById(R.id.tv_no_network));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Opening the system settings must leave this screen open.
        assertFalse(a.isFinishing());
    }
}
