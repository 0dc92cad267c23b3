/*
 * Drives VideoDetailActivity under Robolectric against the TestServer rule. It covers detail
 * loading, favouriting, picking and switching episodes, resuming from watch history, resolving
 * again after playback errors, and writing history on pause. Tests start through open, which
 * stores the controller, activity and player view in fields that every helper reads, so helpers
 * only work after open or after a test sets a itself. Each step is confirmed by waiting until the
 * player's private mUri equals the expected media URL. Watch times are read back through the
 * WatchHistoryTable provider, and resolve requests are counted from logged request text.
 */
package com.telnero.yyxfvideo.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.TestServer;
import com.telnero.yyxfvideo.db.WatchHistoryTable;
import com.telnero.yyxfvideo.entity.VideoInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @Rule
    public final TestServer server = new TestServer();
    /**
     * Kept so pauseWritesWatchHistory can step the lifecycle through pause, stop and destroy.
     */
    private ActivityController<VideoDetailActivity> controller;
    private VideoDetailActivity a;
    /**
     * The tests read its private mUri and mHeaders fields by reflection through field.
     */
    private BeibeiVideoView video;

    /** Opens video 105 (4 episodes) as a home tile does; waits until the player has media (episode-source). */
    private void open(String media) throws Exception {
        VideoInfo tile = new VideoInfo();
        tile.setId("105");
        tile.setThirdType("2");
        // setup() creates, starts and resumes the activity; its only input is the serialized tile
        // under "video_info", with id 105 and third type "2".
        controller = Robolectric.buildActivity(VideoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("video_info", tile)).setup();
        a = controller.get();
        video = (BeibeiVideoView) a.findViewById(R.id.video_view);
        playing(media);
    }

    private void playing(String media) throws Exception {
        // Maps an episode name to the URL the player should receive: the nv/api/client segment of
        // the server base URL becomes media and .mp4 is appended, so "10501-1" expects
        // .../media/10501-1.mp4.
        String url = server.baseUrl().replace("nv/api/client", "media") + media + ".mp4";
        TestServer.until(() -> {
            // Each check first advances the main looper by 100 ms so posted and delayed work,
            // including server callbacks, can run; without this the condition could never change.
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
            return url.equals(field("mUri"));
        });
    }

    private String field(String name) {
        // The cast selects String.valueOf(Object), so a field that is still null reads as the text
        // null and never matches a URL.
        return String.valueOf((Object) ReflectionHelpers.getField(video, name));
    }

    @Test
    public void detailLoadsFromServer() throws Exception {
        open("10501-1");
        assertEquals("山海情缘", ((TextView) a.findViewById(R.id.video_detail_tv_name)).getText().toString());
    }

    @Test
    public void playBeforeTheDetailLoadsStartsNothing() throws Exception {
        // Uses the plain Id and ThirdType extras instead of a tile, with id 999, for which the
        // detail never loads.
        a = Robolectric.buildActivity(VideoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("Id", "999").putExtra("ThirdType", "2")).setup().get();
        // Play is pressed only once the failure icon shows, so the click lands while no detail is
        // held.
        TestServer.until(() -> a.findViewById(R.id.iv_download_failure).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.iv_play).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void favouriteToggleIsSeenByIsCollected() throws Exception {
        open("10501-1");
        ImageView star = (ImageView) a.findViewById(R.id.tv_add_to_favourite);
        star.performClick();
        TestServer.until(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_favourite_two_highlight);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guessLikeSwitchesFromAnEpisodePastTheNewList() throws Exception {
        open("10501-1");
        a.findViewById(R.id.choose_ep).performClick();
        // Lets the picker dialog fragment commit before it is looked up by its tag; position 3 is
        // then the fourth episode, which must play 10504-1.
        shadowOf(a.getMainLooper()).idle();
        ((GridView) ((VideoEpisodeFragment2) a.getSupportFragmentManager().findFragmentByTag("VideoEpisodeFragment2"))
                .getDialog().findViewById(R.id.gv_episode2)).performItemClick(null, 3, 3);
        playing("10504-1");
        ListView guess = (ListView) a.findViewById(R.id.lv_video_guess_like);
        TestServer.until(() -> guess.getAdapter() != null);
        // The position set here must be saved for episode 10504 when the guess-like tile switches
        // videos.
        video.seekTo(2500L);
        guess.getAdapter().getView(2, null, guess).performClick(); // 108, 2 episodes
        playing("10801-3");
        assertEquals(2500, watchTime("10504"));
        // Switching must not log any error under the Event tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Event")) {
            assertTrue(item.msg, item.type != Log.ERROR);
        }
    }

    @Test
    public void episodePlaysResolvedUrlFromHistoryPosition() throws Exception {
        ContentValues row = new ContentValues();
        row.put("_VIDEO_ID", "105");
        row.put("_VIDEO_DETAIL_ID", "10502");
        // A stored position of 5000 ms for episode 10502 makes opening video 105 start at that
        // episode instead of the first.
        row.put("_WATCH_TIME", 5000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(WatchHistoryTable.CONTENT_URI, row);
        open("10502-1");
        // The player must receive headers containing KKVideoStub for the resolved URL.
        assertTrue(field("mHeaders").contains("KKVideoStub"));
        // Fires the prepared listener that the activity registered on the view, which is where the
        // stored position is applied.
        shadowOf(video).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(5000, video.getCurrentPosition());
    }

    @Test
    public void errorsOnALaterEpisodeResolveItAgain() throws Exception {
        open("10501-1");
        a.findViewById(R.id.next).performClick();
        playing("10502-1");
        // The baseline is taken after switching, because the first two episodes' resolves are
        // already in the log.
        long before = resolves();
        // Each error on episode two must cause exactly one more resolve request, and a second
        // error must not be ignored after the first.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        TestServer.until(() -> resolves() == before + 1);
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        TestServer.until(() -> resolves() == before + 2);
    }

    private long resolves() {
        // Counts each logged message containing other/getrealurl as one resolve, so it depends on
        // request URLs reaching the log.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains("other/getrealurl")).count();
    }

    @Test
    public void nextEpisodeUntilTheLast() throws Exception {
        open("10501-1");
        for (int i = 2; i <= 4; i++) {
            a.findViewById(R.id.next).performClick();
            // For i from 2 to 4 this expects 10502-1, 10503-1 and 10504-1, the remaining episodes
            // of video 105.
            playing("1050" + i + "-1");
        }
        // A fifth press, on the last episode, only shows a toast.
        a.findViewById(R.id.next).performClick();
        assertEquals("没有下一集了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseWritesWatchHistory() throws Exception {
        open("10501-1");
        video.seekTo(7000L);
        // Pausing alone, before stop, must already store the 7000 ms position.
        controller.pause();
        assertEquals(7000, watchTime("10501"));
        controller.stop().destroy();
        // After destroy, no receiver for volume changes may stay registered.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("android.media.VOLUME_CHANGED_ACTION"));
        }
    }

    private long watchTime(String videoDetailId) {
        Cursor c = a.getContentResolver().query(WatchHistoryTable.CONTENT_URI, new String[] {"_WATCH_TIME"},
                "_VIDEO_DETAIL_ID = ?", new String[] {videoDetailId}, null);
        // The test fails when no row exists for the detail id; if there are several rows, only the
        // first is read.
        assertTrue(c.moveToFirst());
        long time = c.getLong(0);
        c.close();
        return time;
    }
}
