package com.telnero.yyxfvideo.ui.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.jallemex.providers.downloads.DownloadProvider;
import com.jallemex.providers.downloads.DownloadService;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.db.DownloadTable;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.main.MainActivity;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.telnero.yyxfvideo.ui.mine.OfflineCacheActivity;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;


@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestServer server = new TestServer();
    private Activity a;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        wifi(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private void wifi(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void until(final String where, final int n) throws Exception {
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                Uri uri = where == null ? DownloadTable.CONTENT_URI : DownloadProvider.CONTENT_URI;
                Cursor c = app.getContentResolver().query(uri, null, where, null, null);
                int count = c.getCount();
                c.close();
                return count == n;
            }
        });
    }

    private String local() {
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
                return row != null && text.equals(((TextView) row.findViewById(id)).getText().toString());
            }
        });
    }

    private void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks episodes in DownLoadActivity's picker, the activity started with the extras a group row gives it. */
    private void cache(String id, int... episodes) throws Exception {
        final VideoInfo[] info = new VideoInfo[1];
        BeibeiVideoAPI.getVideoDetail(app, id, "2", new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int code, Header[] headers, JSONObject json) throws Exception {
                info[0] = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                        .fromJson(json.getString("data"), VideoInfo.class);
            }
        });
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return info[0] != null;
            }
        });
        a = Robolectric.buildActivity(DownLoadActivity.class, new Intent(app, DownLoadActivity.class).putExtra("video_id", id)
                .putExtra("video_info", info[0]).putExtra("video_name", info[0].getName())).setup().get();
        tap(a.findViewById(R.id.btn_episode_more));
        GridView grid = (GridView) a.findViewById(R.id.gv_episode3);
        for (int e : episodes) {
            tap(grid.getChildAt(e));
        }
        tap(a.findViewById(R.id.btn_offline_cache));
        until(null, episodes.length);
    }

    /** The download service's turn: downloads what is queued and drops what is marked deleted. */
    private void run() throws Exception {
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 1);
        until("status < 4 OR deleted = 1", 0);
    }

    /** The Mine tab's row opens the list. */
    private void open() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(a.findViewById(R.id.rb_nav_live));
        tap(a.findViewById(R.id.rl_offline_cache));
        a = Robolectric.buildActivity(OfflineCacheActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        list = (ListView) a.findViewById(android.R.id.list);
    }

    @Test
    public void pickedEpisodesReachTheListAndFinish() throws Exception {
        cache("107", 0, 1);
        assertNull(a.findViewById(R.id.gv_episode3));
        until("allowed_network_types = 2 AND useragent LIKE '%KKVideoStub%'", 2);
        String sent = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sent += item.msg.contains("user/getscoresave") ? item.msg : "";
        }
        assertTrue(sent, sent.contains("videoDetailId=[\"10701\",\"10702\"]"));
        open();
        until(R.id.tv_title, "纽约往事\n2个视频");
        run();
        until(R.id.tv_download_status, "已完成");
    }

    @Test
    public void pauseAndResume() throws Exception {
        cache("108", 0);
        open();
        until(R.id.tv_download_status, "准备中");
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
        File file = new File(Uri.parse(local()).getPath());
        open();
        until(R.id.tv_download_status, "已完成");
        tap(a.findViewById(R.id.btn_delete));
        tap(a.findViewById(R.id.btn_select_all));
        tap(a.findViewById(R.id.btn_delete_item));
        run();
        until(null, 0);
        assertFalse(file.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
        a = Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return file.equals(String.valueOf((Object) ReflectionHelpers.getField(a.findViewById(R.id.video_view), "mUri")));
            }
        });
    }

    @Test
    public void noNetworkBannerOpensSettingsAndStays() throws Exception {
        a = Robolectric.buildActivity(OfflineCacheActivity.class).setup().get();
        wifi(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_network).getVisibility());
        tap(a.findViewById(R.id.tv_no_network));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());
    }
}
