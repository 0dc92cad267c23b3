/*
 * Hosts a video's detail page. It reads the VideoInfo from the intent and adds a detail fragment.
 * When the episode list is missing it asks the server for full details, then passes the result on
 * by posting the VideoInfo and one episode on EventBus. In landscape the player area fills the
 * screen and the detail fragment is hidden; in portrait the player gets a 16:9 box and the
 * fragment is shown. The play button writes a watch-history row through the content provider and
 * opens a player with the first episode's URL, a failure image lets the user retry, and a
 * ChangeVideoEvent received while resumed reloads the page for another video.
 */
package com.telnero.yyxfvideo.ui.media;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.db.WatchHistoryTable;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.util.VideoPlayUrlUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.util.common.DimenUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情页
 */

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * iv_download_failure may be absent from the layout, so its listener is set only when the view
     * is found.
     */
    private ImageView iv_download_failure, iv_bg, iv_play;

    private VideoInfo mVideoInfo;
    /**
     * Episode index used when saving watch history; a value past the end of the list falls back to
     * episode 0.
     */
    private int mPosition = 0;

    /**
     * Set from the "orientation_landscape" extra; when true, back leaves the page directly instead
     * of first returning to portrait.
     */
    private boolean mLandscape;

    private TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs only when the Vitamio check returns true; otherwise the activity gets no
        // content view.
        if (LibsChecker.checkVitamioLibs(this)) {
            mLandscape = getIntent().getBooleanExtra("orientation_landscape", false);
            if (mLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.video_detail_activity);
            iv_download_failure = (ImageView) findViewById(R.id.iv_download_failure);
            iv_bg = (ImageView) findViewById(R.id.iv_bg);
            iv_play = (ImageView) findViewById(R.id.iv_play);
            tv_title = (TextView) findViewById(R.id.tv_title);

            iv_play.setOnClickListener(this);
            if (iv_download_failure != null) {
                iv_download_failure.setOnClickListener(this);
            }
            // A serialized VideoInfo extra takes priority. Otherwise a bare VideoInfo is built
            // from the "Id", "Share" and "ThirdType" extras with no episodes, so iNet will fetch
            // them.
            if (getIntent().getSerializableExtra("video_info") != null) {
                mVideoInfo = (VideoInfo) getIntent().getSerializableExtra("video_info");
            } else {
                mVideoInfo = new VideoInfo();
                Bundle arguments = getIntent().getExtras();
                mVideoInfo.setId(arguments.getString("Id"));
                mVideoInfo.setShare(arguments.getString("Share"));
                mVideoInfo.setThirdType(arguments.getString("ThirdType"));
            }
            // Reports a null VideoInfo through setVideoError with an empty response handler, and
            // setup then continues.
            if (mVideoInfo == null) {
                BeibeiVideoAPI.setVideoError(this, "VideoDetailActivity:传入的VideoInfo为空", new JsonHttpResponseHandler() {
                });
            }
            FragmentManager fm = getSupportFragmentManager();
            // The lookup by tag keeps the fragment the FragmentManager restored after recreation
            // instead of adding a second one.
            Fragment fragment = fm.findFragmentByTag("VideoDetailFragment");
            if (fragment == null) {
                fragment = new VideoDetailFragment();
                fm.beginTransaction().add(R.id.fragment_video_detail_container, fragment, "VideoDetailFragment").commitAllowingStateLoss();
            }
            // Applies the layout for the current orientation right away, because
            // onConfigurationChanged fires only on later changes.
            checkConfiguration(getResources().getConfiguration());
            iNet();
            Glide.with(this).load(mVideoInfo.getPicture()).into(iv_bg);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: when launched in portrait and then rotated to landscape, the first back press
        // forces portrait and the second one leaves. When launched with the landscape extra, back
        // always leaves.
        if (!mLandscape && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkConfiguration(newConfig);
    }

    private void checkConfiguration(Configuration newConfig) {
        if (newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("VideoDetailFragment");
                if (fragment != null && !fragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
                // In landscape the player container fills its parent, and hiding the detail
                // fragment frees the rest of the screen.
                findViewById(R.id.fragment_video_play_container).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                findViewById(R.id.fragment_video_play_container).requestLayout();
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("VideoDetailFragment");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
                }
                try {
                    ViewGroup.LayoutParams layoutParams = findViewById(R.id.fragment_video_play_container).getLayoutParams();
                    // Height is 9/16 of the screen width; for example, 1080 px gives 607.5, which
                    // is truncated to 607 px.
                    layoutParams.height = (int) (DimenUtils.getScreenWidth(this) * 9f / 16f);
                    findViewById(R.id.fragment_video_play_container).requestLayout();
                } catch (Exception e) {
                    System.out.println("VideoDetailActivity：获取LayoutParams异常");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so ChangeVideoEvent arrives only
        // while the page is in the foreground; EventBus calls onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ChangeVideoEvent changeVideoEvent) {
        // Events tagged for other receivers are ignored. The reload runs with isSetup false, which
        // rebuilds the detail fragment and posts the first episode.
        if ("VideoDetailActivity".equals(changeVideoEvent.getTag())) {
            VideoInfo videoInfo = changeVideoEvent.getVideoInfo();
            getVideoDetail(this, videoInfo.getId(), videoInfo.getThirdType(), false);
        }
    }

    public static class ChangeVideoEvent {
        private VideoInfo videoInfo;
        private String tag;

        public VideoInfo getVideoInfo() {
            return videoInfo;
        }

        public void setVideoInfo(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * isSetup true means the page's first load, false means a switch to another video. Both paths
     * show or hide the same three views according to the response, but only a switch replaces the
     * fragment.
     */
    private void getVideoDetail(final Context context, String id, String thirdType, final boolean isSetup) {
        BeibeiVideoAPI.getVideoDetail(context, id, thirdType, new BasicTextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Hides the detail and episode areas and shows the failure image, whose tap calls
                // iNet again.
                findViewById(R.id.fragment_video_detail_container).setVisibility(View.GONE);
                findViewById(R.id.fragment_video_episode_container).setVisibility(View.GONE);
                findViewById(R.id.iv_download_failure).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response) throws Exception {
                try {
                    // Stops if the activity was destroyed while the request ran. isDestroyed
                    // exists only from API 17, so older platforms throw NoSuchMethodError, which
                    // is caught, and handling continues.
                    if (((Activity) context).isDestroyed()) return;
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }

                // A false "ispost" is handled like a failure and gets the same failure view.
                boolean isPost = response.getBoolean("ispost");
                if (isPost) {
                    findViewById(R.id.fragment_video_detail_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.fragment_video_episode_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_download_failure).setVisibility(View.GONE);
                    if (!isSetup) {
                        update();
                    }


                    // UPPER_CAMEL_CASE maps a Java field such as videoDetailList to the JSON key
                    // "VideoDetailList" inside "data".
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                    TypeToken<VideoInfo> token = new TypeToken<VideoInfo>() {
                    };
                    final VideoInfo videoInfo = gson.fromJson(response.getJSONObject("data").toString(),
                            token.getType());

                    JSONArray extra = response.optJSONArray("extra");
                    if (extra != null) {
                        videoInfo.setExtraData(extra.toString());
                    }
                    // A video with no episodes cannot be played, so the page shows a message and
                    // closes.
                    if (videoInfo.getVideoDetailList() == null || videoInfo.getVideoDetailList().isEmpty()) {
                        Toast.makeText(VideoDetailActivity.this, "影片已删除", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    // Assigned only after the episode check, so mVideoInfo keeps its previous
                    // value when the page closes.
                    mVideoInfo = videoInfo;

                    if (isSetup) {
                        EventBus.getDefault().post(videoInfo);
                        int playingPosition = getIntent().getIntExtra("playing_position", 0);
                        boolean isFromWatchHistory = getIntent().getBooleanExtra("isFromWatchHistory", false);
                        // When the page is opened from watch history, the saved "playing_position"
                        // picks the episode; otherwise VideoPlayUrlUtil chooses the index. The
                        // VideoInfo is posted before the episode on both paths.
                        if (isFromWatchHistory) {
                            EventBus.getDefault().post(videoInfo.getVideoDetailList().get(getIntent().getIntExtra("playing_position", 0)));
                        } else {
                            int position = VideoPlayUrlUtil.getVideoDetailPosition(context, videoInfo);
                            EventBus.getDefault().post(videoInfo.getVideoDetailList().get(position));
                        }
                    } else {
                        // For a switch, the VideoInfo and its first episode are posted 200 ms
                        // later on the main thread.
                        findViewById(android.R.id.content).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(videoInfo);
                                EventBus.getDefault().post(videoInfo.getVideoDetailList().get(0));
                            }
                        }, 200);
                    }
                } else {
                    findViewById(R.id.fragment_video_detail_container).setVisibility(View.GONE);
                    findViewById(R.id.fragment_video_episode_container).setVisibility(View.GONE);
                    findViewById(R.id.iv_download_failure).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void update() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        VideoDetailFragment videoDetailFragment = new VideoDetailFragment();
        // Replaces the detail fragment with a new instance under the same tag, so later lookups by
        // that tag find the new one.
        fragmentTransaction.replace(R.id.fragment_video_detail_container, videoDetailFragment, "VideoDetailFragment");
        fragmentTransaction.commitAllowingStateLoss();
        checkConfiguration(getResources().getConfiguration());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // Does nothing until the detail request has filled the episode list.
                if (mVideoInfo.getVideoDetailList() == null || mVideoInfo.getVideoDetailList().isEmpty()) {
                    break;
                }
                // The watch history is written before the player opens.
                saveWatchHistory();

                Intent intent = new Intent(VideoDetailActivity.this, VideoPlayerBrowserActivity.class);
                // Always plays the first URL of the first episode. An empty URL list makes get
                // throw.
                intent.putExtra("url", mVideoInfo.getVideoDetailList().get(0).getUrls().get(0).getUrl());
                startActivity(intent);
                break;
            case R.id.iv_download_failure:// 失败页点击后从新请求数据
                iNet();
                break;
        }
    }

    private void iNet() {
        // No episodes yet means a server fetch. Otherwise the intent already brought a full
        // VideoInfo, which is posted after 200 ms on the main thread, once onCreate has returned.
        if (mVideoInfo.getVideoDetailList() == null || mVideoInfo.getVideoDetailList().isEmpty()) {
            getVideoDetail(VideoDetailActivity.this, mVideoInfo.getId(), mVideoInfo.getThirdType(), true);
        } else {
            findViewById(android.R.id.content).postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(mVideoInfo);
                    // "playing_position" defaults to 0 and has to be a valid index into the
                    // intent's episode list.
                    EventBus.getDefault().post(mVideoInfo.getVideoDetailList().get(getIntent().getIntExtra("playing_position", 0)));
                }
            }, 200);
        }
    }

    private void saveWatchHistory() {
        // Nothing is saved when there is no episode to record.
        if (mVideoInfo == null || mVideoInfo.getVideoDetailList() == null || mVideoInfo.getVideoDetailList().size() == 0) {
            return;
        }
        String watchVideoDetailId = "";
        if (mPosition >= mVideoInfo.getVideoDetailList().size()) {// 列表中不存在此位置，取第0个
            watchVideoDetailId = mVideoInfo.getVideoDetailList().get(0).getId();
        } else {
            watchVideoDetailId = mVideoInfo.getVideoDetailList().get(mPosition).getId();
        }
        // Rows are written only when both queries return non-null cursors; the second cursor also
        // shows whether this video already has rows.
        Cursor watchHistoryCursor = getContentResolver().query(WatchHistoryTable.CONTENT_URI, null, "_VIDEO_DETAIL_ID = ? ", new String[]{watchVideoDetailId}, null);
        Cursor cursor = getContentResolver().query(WatchHistoryTable.CONTENT_URI, null, "_VIDEO_ID = ? ", new String[]{mVideoInfo.getId()}, null);
        if (watchHistoryCursor != null && cursor != null) {
            long currentTimeMillis = System.currentTimeMillis();
            if (cursor.getCount() > 0) {
                // Removes every earlier row of this video, so history keeps one row per video; for
                // example, going from episode 3 to episode 5 leaves only the row for episode 5.
                getContentResolver().delete(WatchHistoryTable.CONTENT_URI, "_VIDEO_ID = ? ", new String[]{mVideoInfo.getId()});
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("_VIDEO_ID", mVideoInfo.getId());
            values.put("_VIDEO_DETAIL_ID", watchVideoDetailId);
            values.put("_VIDEO_THIRD_TYPE", mVideoInfo.getThirdType());
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
            // The whole VideoInfo is stored as JSON with the same naming policy used to parse it,
            // so the same Gson setup can read it back.
            values.put("_VIDEO_DETAIL", gson.toJson(mVideoInfo));
            values.put("_WATCH_TIME", 0);
            values.put("_UPDATE_TIME", currentTimeMillis);
            values.put("_CREATE_TIME", currentTimeMillis);
            // A failing insert is caught, so the cursor close and the update below still run.
            try {
                getContentResolver().insert(WatchHistoryTable.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            watchHistoryCursor.close();
            // 根据ID更新
            getContentResolver().update(WatchHistoryTable.CONTENT_URI, values, "_VIDEO_DETAIL_ID = ? ", new String[]{watchVideoDetailId});
            String[] projection = new String[]{"_id"};
            // Reads the _id of every history row, newest id first, into ids.
            Cursor idCursor = getContentResolver().query(WatchHistoryTable.CONTENT_URI, projection, null, null, "_id desc");
            List<Long> ids = new ArrayList<>();
            while (idCursor.moveToNext()) {// 存放查到的表中所有的ID
                ids.add(idCursor.getLong(0));
            }
            idCursor.close();
        }
    }
}
