/*
 * Runs a video player screen in which playback is driven through a TransportMediator whose
 * performer forwards every call to the video view, so the on-screen controller, touch gestures and
 * media keys share one path. A VideoInfo event sets the series and selects its first episode. Each
 * VideoDetailInfo event resolves a playable address on a background task, sets it on the view with
 * a User-Agent header and restores the saved position from the watch-history content provider.
 * Player callbacks show buffering state, move to the next episode on completion, retry after
 * errors and re-resolve short clips from one host. Watch position is saved on pause while online,
 * on network loss and on episode changes, and the history table is trimmed once it holds more than
 * 30 rows.
 */
package com.telnero.yyxfvideo.ui.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.media.TransportMediator;
import android.support.v4.media.TransportPerformer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.db.WatchHistoryTable;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.util.GetRealPathTask;
import com.telnero.yyxfvideo.util.GetRealPathTask2;
import com.telnero.yyxfvideo.util.VideoPlayUrlUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallero.library.content.ConnectivityChangeHelper;
import com.rallero.library.util.common.StringUtils;
import com.rallero.library.videocomponents.GestureMediaController;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the controller's callback and as the listener for info, prepared, buffering, completion
 * and error events from the Vitamio player, all of which share mVideoInfo and mPlayingPosition as
 * the current-episode state.
 */
public class VideoPlayerFragment extends Fragment implements BeibeiMediaController.MediaControllerCallback,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Refers to the same object as mMediaController once onCreateView has run, and is null before
     * that.
     */
    public BeibeiMediaController mediaController;
    Dialog dialog;
    private BeibeiVideoView mVideoView;
    private BeibeiMediaController mMediaController;
    private TextView downloadRateView, loadRateView;
    private ProgressBar pb;
    private TextView load_tip;
    private TextView brightness;
    private TextView volumeness;
    private TextView progressness;
    /**
     * Index of the current episode in mVideoInfo's detail list. Nearly every handler indexes the
     * list with it, so it must stay within the list's bounds.
     */
    private int mPlayingPosition;
    private VideoInfo mVideoInfo;
    /**
     * Counts playback errors. Only the third-error branch of onError sets it back to zero, so a
     * later error starts a new count of three.
     */
    private int playFailedtime = 0;
    private TransportMediator mTransportMediator;
    /**
     * Bridges TransportMediator calls to mVideoView. The controller and the gesture handlers go
     * through the mediator, so their play, pause and seek requests all reach the view through
     * these methods.
     */
    private TransportPerformer mTransportPerformer = new TransportPerformer() {
        @Override
        public void onStart() {
            mVideoView.start();
        }

        @Override
        public void onStop() {
            mVideoView.pause();
        }

        @Override
        public void onPause() {
            mVideoView.pause();
            // Every pause that goes through the mediator lands here, including one made by tapping
            // or by a media key. When the "adshow" preference is "1", or was never stored, each
            // such pause requests an interstitial ad.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            if (sharedPreferences.getString("adshow", "1").equalsIgnoreCase("1")) {
                showInterstitialAd();
            }
        }

        @Override
        public long onGetDuration() {
            return mVideoView.getDuration();
        }

        @Override
        public long onGetCurrentPosition() {
            return mVideoView.getCurrentPosition();
        }

        @Override
        public void onSeekTo(long pos) {
            // Positions are in milliseconds and are narrowed from long to int before they reach
            // the view.
            mVideoView.seekTo((int) pos);
        }

        @Override
        public boolean onIsPlaying() {
            return mVideoView.isPlaying();
        }

        @Override
        public int onGetBufferPercentage() {
            return mVideoView.getBufferPercentage();
        }

        @Override
        public int onGetTransportControlFlags() {
            // Only these four key flags are reported to the mediator. No skip or fast-forward keys
            // are advertised.
            return TransportMediator.FLAG_KEY_MEDIA_PLAY | TransportMediator.FLAG_KEY_MEDIA_PLAY_PAUSE |
                    TransportMediator.FLAG_KEY_MEDIA_PAUSE | TransportMediator.FLAG_KEY_MEDIA_STOP;
        }
    };

    private GestureMediaController mGestureMediaController;
    /**
     * Reads duration and position through the mediator rather than the view, so gesture seeks use
     * the same values that the controller shows.
     */
    private GestureMediaController.GestureTransportController mGestureTransportController =
            new GestureMediaController.SimpleGestureTransportController() {

                @Override
                public Activity getActivityInstance() {
                    return VideoPlayerFragment.this.getActivity();
                }

                @Override
                public long getDuration() {
                    return mTransportMediator.getDuration();
                }

                @Override
                public long getCurrentPosition() {
                    return mTransportMediator.getCurrentPosition();
                }

                @Override
                public void toggleController() {
                    if (mMediaController.isShowing()) {
                        mMediaController.hide();
                    } else {
                        mMediaController.show();
                    }
                }

                @Override
                public void togglePausePlay() {
                    // Pausing through the mediator also runs the performer's onPause, so a gesture
                    // pause can request an ad in the same way as a controller pause.
                    if (mTransportMediator.isPlaying()) {
                        mTransportMediator.pausePlaying();
                    } else {
                        mTransportMediator.startPlaying();
                    }
                }

                @Override
                public void showAdjustVolume(int requestVolumeness, int maxStreamVolume) {
                    if (requestVolumeness == 0) {
                        volumeness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_media_volume_mute, 0, 0);
                    } else {
                        volumeness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_media_volume, 0, 0);
                    }
                    // Shows the level as a rounded percentage of the stream maximum. For example,
                    // 7 of 15 gives 46.67, which prints as "47%".
                    volumeness.setText("音量:" + String.format("%1$1.0f%%", requestVolumeness * 100f / maxStreamVolume));
                    setVolumenessVisibility(true);
                }

                @Override
                public void showAdjustBrightness(float requestBrightness) {
                    brightness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_brightness, 0, 0);
                    // Treats the brightness as a fraction. For example, 0.35 is shown as "35%".
                    brightness.setText("亮度:" + String.format("%1$1.0f%%", requestBrightness * 100));
                    setBrightnessVisibility(true);
                }

                @Override
                public void showAdjustProgress(int requestProgress) {
                }

                @Override
                public void stopAdjustProgress(int requestProgress) {
                    // Converts requestProgress from seconds to milliseconds and applies it
                    // relative to the current position. For example, a position of 60000 with -10
                    // seeks to 50000.
                    mTransportMediator.seekTo(mTransportMediator.getCurrentPosition() + requestProgress * 1000);
                    progressness.setVisibility(View.GONE);
                }
            };

    /**
     * Showing the label reschedules its hider, so the label disappears one second after the last
     * adjustment. Removing the pending callback first keeps at most one hider queued. If the view
     * is not attached, its handler is null and the label stays up until it is hidden some other
     * way.
     */
    private void setBrightnessVisibility(boolean show) {
        if (show) {
            Handler handler = brightness.getHandler();
            if (handler != null) {
                handler.removeCallbacks(mBrightnessHider);
                handler.postDelayed(mBrightnessHider, 1000);
            }
        }
        brightness.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls back with false, which only hides the label and posts nothing new.
     */
    Runnable mBrightnessHider = new Runnable() {

        @Override
        public void run() {
            setBrightnessVisibility(false);
        }
    };

    /**
     * Follows the same one-second auto-hide rule as setBrightnessVisibility, using its own hider
     * runnable.
     */
    private void setVolumenessVisibility(boolean show) {
        if (show) {
            Handler handler = volumeness.getHandler();
            if (handler != null) {
                handler.removeCallbacks(mVolumenessHider);
                handler.postDelayed(mVolumenessHider, 1000);
            }
        }
        volumeness.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    Runnable mVolumenessHider = new Runnable() {

        @Override
        public void run() {
            setVolumenessVisibility(false);
        }
    };
    private ConnectivityChangeHelper mChangeHelper;
    /**
     * Becomes false on network loss and true again on any Wi-Fi or mobile callback. onPause saves
     * history only while this is true, which is why the loss handler saves at once.
     */
    private boolean isNetworkAvailable = true;
    AudioManager audioManager;
    MyVolumeReceiver mVolumeReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_player_fragment, container, false);
        // The helper's receiver is registered in onResume and unregistered in onPause, so these
        // callbacks fire only while the fragment is resumed.
        mChangeHelper = new ConnectivityChangeHelper(getActivity(),
                new ConnectivityChangeHelper.OnConnectivityChangeListener() {
                    @Override
                    public void onNetworkUnAvailable() {
                        isNetworkAvailable = false;
                        // Saves progress at the moment of loss, because onPause will skip saving
                        // while the flag is false.
                        saveWatchHistory();
                        Toast.makeText(getActivity(), "网络已断开", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onWiFiAvailable() {
                        if (!isNetworkAvailable) {
                            isNetworkAvailable = true;
                        }
                        Toast.makeText(getActivity(), "当前为WIFI网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onMobileAvailable() {
                        if (!isNetworkAvailable) {
                            isNetworkAvailable = true;
                        }
                        Toast.makeText(getActivity(), "当前为移动网络", Toast.LENGTH_SHORT).show();
                    }
                });
        pb = (ProgressBar) view.findViewById(R.id.probar);
        downloadRateView = (TextView) view.findViewById(R.id.download_rate);
        loadRateView = (TextView) view.findViewById(R.id.load_rate);
        load_tip = (TextView) view.findViewById(R.id.load_tip);
        brightness = (TextView) view.findViewById(R.id.brightness);
        volumeness = (TextView) view.findViewById(R.id.volumeness);
        this.audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // This registration is paired with the unregister call in onDestroyView, so each created
        // view must eventually be destroyed.
        this.myRegisterReceiver();

        progressness = (TextView) view.findViewById(R.id.progressness);
        mVideoView = (BeibeiVideoView) view.findViewById(R.id.video_view);
        // The order of setup matters. The mediator wraps the view and the performer, the
        // controller is then given the mediator, and the gesture controller wraps the view and
        // reads through the mediator, so mVideoView must be found before any of them is built.
        mTransportMediator = new TransportMediator(mVideoView, mTransportPerformer);
        mMediaController = (BeibeiMediaController) view.findViewById(R.id.media_controller);
        mMediaController.setMediaPlayer(mTransportMediator);
        mMediaController.setCallback(this);
        mMediaController.setUseFastForward(false);
        // Exposes this controller to other classes. It is replaced each time the view is created.
        mediaController = mMediaController;
        mVideoView.setMediaController(mMediaController);
        // 手势控制
        mGestureMediaController = new GestureMediaController(mVideoView, mGestureTransportController);
        mVideoView.setGestureMediaController(mGestureMediaController);
        // 设置其他属性等
        mVideoView.requestFocus();
        mVideoView.setHardwareDecoder(true);
        // listener
        mVideoView.requestFocus();
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setWrapedOnCompletionListener(this);
        mVideoView.setWrapedOnPreparedListener(this);
        // Applies the current configuration to the controller at startup, so it matches the
        // orientation the activity already has.
        onConfigurationChanged(getActivity().getResources().getConfiguration());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Requests an ad each time the view is created, under the same preference rule as the
        // transport pause.
        if (sharedPreferences.getString("adshow", "1").equalsIgnoreCase("1")) {
            showInterstitialAd();
        }
        return view;
    }

    /**
     * Registers on the activity, so unregistering must also go through an attached activity.
     */
    private void myRegisterReceiver() {
        this.mVolumeReceiver = new MyVolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(mVolumeReceiver, filter);

    }

    /**
     * Does nothing when called before onCreateView has found the view.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        if (mVideoView != null) {
            mVideoView.setVideoLayout(layout, aspectRatio);
        }
    }

    /**
     * Moves to the next episode only when one exists. For example, with three episodes, playback
     * that completes at index 2 posts nothing. The posted VideoDetailInfo is handled by
     * onEventMainThread(VideoDetailInfo), which updates mPlayingPosition and loads the address.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mPlayingPosition < mVideoInfo.getVideoDetailList().size() - 1) {
            EventBus.getDefault().post(mVideoInfo.getVideoDetailList().get(mPlayingPosition + 1));
            if (StringUtils.isEmpty(mVideoInfo.getVideoDetailList().get(mPlayingPosition).getTag())) {
                mMediaController.setTitle(mVideoInfo.getName());
            } else {
                mMediaController.setTitle(
                        mVideoInfo.getName() + "  " + mVideoInfo.getVideoDetailList().get(mPlayingPosition).getTag());
            }
            Toast.makeText(getActivity(), "正为你播放下一集", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first two consecutive errors replay the same episode by reposting its VideoDetailInfo,
     * which resolves its address again while isError holds (until the next prepared).
     * The third resets the counter, reports "videoId::what::extra" and shows a dialog that cannot
     * be cancelled. A non-blank ERROR_NOTICE replaces the local error text.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playFailedtime = playFailedtime + 1;
        // While this flag is set, a repost of the same episode with the same address takes the
        // address-switching branch of onEventMainThread(VideoDetailInfo).
        isError = true;
        if (playFailedtime < 3) {
            EventBus.getDefault().post(mVideoInfo.getVideoDetailList().get(mPlayingPosition));
        } else {
            playFailedtime = 0;
            BeibeiVideoAPI.setVideoError(getActivity(), mVideoInfo.getId() + "::" + what + "::" + extra, new
                    JsonHttpResponseHandler() {});
            // Looks up the string resources by name in the app package. The progressive-playback
            // text is chosen only for that specific error code, and every other code uses the
            // title string as its message.
            int errorTextId = what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ?
                    getResources().getIdentifier("VideoView_error_text_invalid_progressive_playback", "string",
                            getActivity().getPackageName()) : getResources()
                    .getIdentifier("VideoView_error_title", "string", getActivity().getPackageName());
            String errorMessage = getResources().getString(errorTextId);
            if (!StringUtils.isBlank(BeibeiVideoAPI.ERROR_NOTICE)) {
                errorMessage = BeibeiVideoAPI.ERROR_NOTICE;
            }
            new AlertDialog.Builder(getActivity()).setTitle(getResources()
                    .getIdentifier("VideoView_error_title", "string", getActivity().getPackageName())).setMessage
                    (errorMessage).setPositiveButton(getResources().getIdentifier("VideoView_error_button", "string",
                    getActivity().getPackageName()), null).setCancelable(false).show();
        }


        // Returning true marks the error as handled by this listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A successful prepare ends the error state, so the next same-episode repost is no longer
        // treated as an address switch.
        isError = false;
        // Re-resolves only clips shorter than 60000 ms whose chosen address is on the one matching
        // host. For example, a 45000 ms preview from that host is re-resolved, while a 45000 ms
        // clip from any other host plays as it is.
        if (mTransportMediator.getDuration() < 1000 * 60 && VideoPlayUrlUtil
                .getVideoUrl(mVideoInfo.getVideoDetailList().get(mPlayingPosition)).getUrl().contains
                        ("http://cloud.letv.com")) {
            // Resolves the address by episode id. A non-empty result replaces the view's URI and
            // overwrites the first stored URL of the episode, so later lookups of that episode
            // return the resolved address.
            new GetRealPathTask2(getActivity()) {
                @Override
                protected void onPostExecute(String[] s) {
                    if (!TextUtils.isEmpty(s[0])) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", s[1]);
                        mVideoView.setVideoURI(Uri.parse(s[0]), headers);
                        mVideoInfo.getVideoDetailList().get(mPlayingPosition).getUrls().get(0).setUrl(s[0]);
                    }
                }
            }.execute(mVideoInfo.getVideoDetailList().get(mPlayingPosition).getId());
            // Stops the short stream on a later pass of the view's queue, after this callback has
            // returned.
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    mVideoView.stopPlayback();
                }
            });
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // Pauses and shows the spinner and rate labels only if the view was actually playing.
            // The labels are cleared so that old rates are not shown.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);
                }

                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Restarts only when the view reports itself valid. The buffering indicators are
                // hidden in either case.
                if (mVideoView.isValid()) {
                    mVideoView.start();
                }
                pb.setVisibility(View.GONE);
                downloadRateView.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // Shows the rate reported in extra. For example, 256 displays as "256kb/s"
                // followed by two spaces.
                downloadRateView.setText(extra + "kb/s" + "  ");
                break;
        }
        // Every info code is reported as handled, including the codes that no case matches.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The first buffering update also hides the loading tip. After that the check fails and
        // nothing more is done to the tip.
        loadRateView.setText(percent + "%");
        if (load_tip.getVisibility() == View.VISIBLE) {
            load_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception thrown by the controller is printed and ignored. This also covers the call
        // made from onCreateView.
        try {
            mMediaController.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFullScreenClick() {
        // Does nothing until an activity and a VideoInfo are both present.
        if (getActivity() == null || mVideoInfo == null) {
            return;
        }
        try {
            // Only switches from portrait to landscape, and a click in landscape does nothing. The
            // controller is told whether the video can be saved before the rotation happens.
            if (getActivity().getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_PORTRAIT) {
                mMediaController.isCansave(mVideoInfo.isCanSave());
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved position of the current episode when returning to the screen. With no
        // history row, playback starts from 0.
        if (mVideoInfo != null) {
            Cursor cursor = getActivity().getContentResolver().query(WatchHistoryTable.CONTENT_URI,
                    null, "_VIDEO_DETAIL_ID = ? ",
                    new String[]{mVideoInfo.getVideoDetailList().get(mPlayingPosition).getId()}, null);
            if (cursor.moveToFirst()) {
                mVideoView.setLastPosition(cursor.getLong(cursor.getColumnIndex("_WATCH_TIME")));//设置播放的上次进度
            } else {
                mVideoView.setLastPosition(0);//初始化播放进入
            }
            cursor.close();
        }
        // EventBus registration lasts from onResume to onPause, so episode, play and favourite
        // events reach this fragment only while it is resumed.
        EventBus.getDefault().register(this);
        mChangeHelper.registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses before saving, so the position that gets stored is the one at which playback
        // stopped.
        mVideoView.pause();
        if (isNetworkAvailable) {
            saveWatchHistory();
        }
        EventBus.getDefault().unregister(this);
        mChangeHelper.unregisterReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the controller's ad thread and unregisters the volume receiver of onCreateView
        // before stopping playback. Errors while stopping are printed and ignored.
        mMediaController.clearAdThread();
        getActivity().unregisterReceiver(mVolumeReceiver);
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current episode's progress before the activity acts on the change. Retagging the
     * event before reposting it means this handler ignores its own repost while the activity
     * receives it.
     */
    public void onEventMainThread(VideoDetailActivity.ChangeVideoEvent changeVideoEvent) {
        if ("VideoPlayerFragment".equals(changeVideoEvent.getTag())) {
            saveWatchHistory();
            changeVideoEvent.setTag("VideoDetailActivity");
            EventBus.getDefault().post(changeVideoEvent);
        }
    }

    /**
     * A new VideoInfo restarts at position 0 (the old index may be past the end of its list); the
     * VideoDetailInfo posted after it picks the episode. The next button is installed only when
     * there is more than one episode, and it stops at the last one.
     */
    public void onEventMainThread(VideoInfo videoInfo) {//当VideoInfo传递过来后会回调这个方法
        mVideoInfo = videoInfo;
        mPlayingPosition = 0;
        // Builds the title from the first episode's tag when the tag is non-null, and otherwise
        // from the name alone.
        if (mVideoInfo.getVideoDetailList().get(mPlayingPosition).getTag() != null) {
            mMediaController.setTitle(
                    mVideoInfo.getName() + "  " + mVideoInfo.getVideoDetailList().get(mPlayingPosition).getTag());
        } else {
            mMediaController.setTitle(mVideoInfo.getName());
        }
        if (mVideoInfo.getVideoDetailList().size() > 1) {
            // The next button posts the following episode and shows a toast on the last one. The
            // second argument installs no previous-episode listener.
            mMediaController.setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayingPosition < mVideoInfo.getVideoDetailList().size() - 1) {
                        EventBus.getDefault().post(mVideoInfo.getVideoDetailList().get(mPlayingPosition + 1));
                        mMediaController.setTitle(mVideoInfo.getName() + "  " + mVideoInfo.getVideoDetailList().get
                                (mPlayingPosition).getTag());
                    } else {
                        Toast.makeText(getActivity(), "没有下一集了", Toast.LENGTH_SHORT).show();
                    }
                }
            }, null);
        }
        // Queries the collect state of the new video from the server.
        isCollect();
    }

    /**
     * Set to 2 whenever an address is loaded, increased by one on each address switch, and reset
     * to 0 when the episode changes.
     */
    int index = 0;
    /**
     * Set by onError and cleared by onPrepared.
     */
    private boolean isError = false;

    public void onEventMainThread(VideoDetailInfo videoDetailInfo) {
        // Clearing the three cached addresses means every event resolves its address again through
        // GetRealPathTask, because the empty checks below then succeed.
        path1 = "";
        path2 = "";
        path3 = "";
        int position = 0;
        // Finds the episode by id. An id that is not in the list falls back to position 0.
        for (int i = 0; i < mVideoInfo.getVideoDetailList().size(); i++) {
            if (videoDetailInfo.getId().equals(mVideoInfo.getVideoDetailList().get(i).getId())) {
                position = i;
                break;
            }
        }
        VideoPlayUrlUtil.initVideoDetailUrl(mVideoInfo.getVideoDetailList().get(position));
        if (mPlayingPosition != position) {
            index = 0;
        }
        // Chooses one of three paths. The first runs for index 0 or a different episode, loads the
        // list entry's address and requests a watch score. The second runs for the same episode
        // with a different address, saves history and loads the incoming address. The third runs
        // for the same episode and address after an error, and retries it. For example, while
        // index 3 is playing, an error repost of episode 3 takes the third path and raises index
        // from 2 to 3. A repost while index 0 is playing always takes the first path.
        if (mPlayingPosition == 0 || mPlayingPosition != position) {
            mPlayingPosition = position;
            index = 2;
            //点击调用接口给加分
            String videoDetailId = mVideoInfo.getVideoDetailList().get(mPlayingPosition).getId();
            if (TextUtils.isEmpty(path1)) {
                // Holds the unresolved URL until the task finishes, and then the resolved one.
                path1 = VideoPlayUrlUtil.getVideoUrl(mVideoInfo.getVideoDetailList().get(mPlayingPosition)).getUrl();
                new GetRealPathTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String[] s) {
                        // The task returns the address in s[0] and the User-Agent in s[1], and the
                        // view receives the agent as a request header.
                        userAgent1 = s[1];
                        path1 = s[0];
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", s[1]);
                        mVideoView.setVideoURI(Uri.parse(s[0]), headers);
                    }
                }.execute(path1, videoDetailId, GetRealPathTask.getNeedSecondConnectServerUrl(mVideoInfo
                        .getExtraData()));
            } else {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", userAgent1);
                mVideoView.setVideoURI(Uri.parse(path1), headers);
            }
            // Looks up the saved watch time for this episode, so a revisited episode resumes where
            // it stopped.
            Cursor cursor = getActivity().getContentResolver().query(WatchHistoryTable.CONTENT_URI,
                    null, "_VIDEO_DETAIL_ID = ? ",
                    new String[]{videoDetailId}, null);
            if (cursor.moveToFirst()) {
                mVideoView.setLastPosition(cursor.getLong(cursor.getColumnIndex("_WATCH_TIME")));//设置播放的上次进度
            } else {
                mVideoView.setLastPosition(0);//初始化播放进入
            }
            cursor.close();

            // Requests a watch score for the episode. The response body is not used.
            BeibeiVideoAPI.getScoreWatch(getActivity(), videoDetailId, new BasicTextHttpResponseHandler() {
                @Override
                public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response) throws Exception {

                }
            });
        } else if (mPlayingPosition == position) {//否则就去比较剧集是否一样
            // Compares the incoming detail with the stored list entry. When their addresses
            // differ, the current progress is saved before the new address is loaded.
            if (!VideoPlayUrlUtil.isSameVideoUrl(videoDetailInfo, mVideoInfo.getVideoDetailList().get(mPlayingPosition))) {//一样的就不需要再加载剧集列表
                saveWatchHistory();
                mPlayingPosition = position;
                index = 2;
                String videoDetailId = mVideoInfo.getVideoDetailList().get(mPlayingPosition).getId();
                if (TextUtils.isEmpty(path2)) {
                    // Resolves the address of the incoming videoDetailInfo rather than that of the
                    // stored list entry.
                    path2 = VideoPlayUrlUtil.getVideoUrl(videoDetailInfo).getUrl();
                    new GetRealPathTask(getActivity()) {
                        @Override
                        protected void onPostExecute(String[] s) {
                            userAgent2 = s[1];
                            path2 = s[0];
                            Map<String, String> headers = new HashMap<>();
                            headers.put("User-Agent", s[1]);
                            mVideoView.setVideoURI(Uri.parse(s[0]), headers);
                        }
                    }.execute(path2, videoDetailId);

                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", userAgent2);
                    mVideoView.setVideoURI(Uri.parse(path2), headers);
                }
                Cursor cursor = getActivity().getContentResolver().query(WatchHistoryTable.CONTENT_URI,
                        null, "_VIDEO_DETAIL_ID = ? ",
                        new String[]{videoDetailId}, null);
                if (cursor.moveToFirst()) {
                    mVideoView.setLastPosition(cursor.getLong(cursor.getColumnIndex("_WATCH_TIME")));//设置播放的上次进度
                } else {
                    mVideoView.setLastPosition(0);//初始化播放进入
                }
                cursor.close();
            } else if (isError && mPlayingPosition == position) {//如果是播放不了，切换线路
                index = index + 1;
                String videoDetailId = mVideoInfo.getVideoDetailList().get(mPlayingPosition).getId();
                if (TextUtils.isEmpty(path3)) {
                    // Resolves the incoming detail's address for the retry. The saved position is
                    // then restored so the retry resumes rather than restarts.
                    path3 = VideoPlayUrlUtil.getVideoUrl(videoDetailInfo).getUrl();
                    new GetRealPathTask(getActivity()) {
                        @Override
                        protected void onPostExecute(String[] s) {
                            userAgent3 = s[1];
                            path3 = s[0];
                            Map<String, String> headers = new HashMap<>();
                            headers.put("User-Agent", s[1]);
                            mVideoView.setVideoURI(Uri.parse(s[0]), headers);
                        }
                    }.execute(path3, videoDetailId);

                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", userAgent3);
                    mVideoView.setVideoURI(Uri.parse(path3), headers);
                }
                Cursor cursor = getActivity().getContentResolver().query(WatchHistoryTable.CONTENT_URI,
                        null, "_VIDEO_DETAIL_ID = ? ",
                        new String[]{videoDetailId}, null);
                if (cursor.moveToFirst()) {
                    mVideoView.setLastPosition(cursor.getLong(cursor.getColumnIndex("_WATCH_TIME")));//设置播放的上次进度
                } else {
                    mVideoView.setLastPosition(0);//初始化播放进入
                }
                cursor.close();
            }
        }

        // Refreshes the title for whichever path ran, using the tag only when it is non-empty.
        if (StringUtils.isEmpty(mVideoInfo.getVideoDetailList().get(mPlayingPosition).getTag())) {
            mMediaController.setTitle(mVideoInfo.getName());
        } else {
            mMediaController.setTitle(
                    mVideoInfo.getName() + "  " + mVideoInfo.getVideoDetailList().get(mPlayingPosition).getTag());
        }
    }

    /**
     * Hold the address and User-Agent last resolved by each of the three loading paths, used by
     * their else branches.
     */
    String path1, path2, path3;
    String userAgent1, userAgent2, userAgent3;

    public void onEventMainThread(PlayEvent playEvent) {
        // Starts playback through the mediator, so the controller state stays in step with the
        // view.
        mTransportMediator.startPlaying();
    }

    public static class PlayEvent {
    }

    /**
     * Posted by getScoreCollect after a successful collect or cancel, so the collect state is
     * queried again.
     */
    public void onEventMainThread(FavouriteEvent favouriteEvent) {
        isCollect();
    }

    public static class FavouriteEvent {
    }

    /**
     * Writes the current episode's position to the watch-history provider. Nothing is written
     * until a VideoInfo has arrived.
     */
    public void saveWatchHistory() {
        if (mVideoInfo != null) {
            String videoDetailId = mVideoInfo.getVideoDetailList().get(mPlayingPosition).getId();
            Cursor cursor = getActivity().getContentResolver().query(WatchHistoryTable.CONTENT_URI, null,
                    "_VIDEO_DETAIL_ID = ? ", new String[]{videoDetailId}, null);
            long now = System.currentTimeMillis();
            // A first visit inserts a full row, with the whole VideoInfo stored as JSON whose
            // field names are capitalised by the Gson naming policy.
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("_VIDEO_ID", mVideoInfo.getId());
                values.put("_VIDEO_DETAIL_ID", videoDetailId);
                values.put("_VIDEO_THIRD_TYPE", mVideoInfo.getThirdType());
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                        .create();
                values.put("_VIDEO_DETAIL", gson.toJson(mVideoInfo));
                values.put("_WATCH_TIME", mVideoView.getCurrentPosition());
                values.put("_UPDATE_TIME", now);
                values.put("_CREATE_TIME", now);
                getActivity().getContentResolver().insert(WatchHistoryTable.CONTENT_URI, values);
            } else {
                // A later visit updates only when the position is non-zero, so a view that has not
                // started cannot overwrite saved progress with 0.
                if (mVideoView.getCurrentPosition() != 0) {

                    ContentValues values = new ContentValues();
                    values.put("_WATCH_TIME", mVideoView.getCurrentPosition());
                    values.put("_UPDATE_TIME", now);
                    getActivity().getContentResolver().update(WatchHistoryTable.CONTENT_URI, values,
                            "_VIDEO_DETAIL_ID = ? ", new String[]{videoDetailId});
                }
            }
            cursor.close();
            cursor = getActivity().getContentResolver().query(WatchHistoryTable.CONTENT_URI, new String[]{"_id"}, null,
                    null, "_id desc");//只保留观看历史的数量,默认为30
            // Collects every row id, highest first. For example, with ids 1 to 32 the list starts
            // at 32, get(30) is 2, and the delete removes id 1, leaving the 31 highest ids.
            List<Long> longList = new ArrayList<>();
            while (cursor.moveToNext()) {
                longList.add(cursor.getLong(0));
            }
            cursor.close();
            if (longList.size() > 30) {
                getActivity().getContentResolver().delete(WatchHistoryTable.CONTENT_URI, "_id<?",
                        new String[]{String.valueOf(longList.get(30))});
            }
        }
    }

    /**
     * A type of "1" is shown to the user as collecting, and any other value as cancelling. The
     * reply's IsPost flag decides between the success and failure toasts.
     */
    private void getScoreCollect(final String type, final String thirdType) {

        BeibeiVideoAPI.getScoreCollect(getActivity(), mVideoInfo.getId(), thirdType, type, new
                BasicTextHttpResponseHandler() {


                    @Override
                    public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response)
                            throws Exception {
                        if (response.getBoolean("IsPost")) {
                            if (type.equals("1")) {
                                Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_LONG).show();
                            }

                            // Triggers isCollect through the FavouriteEvent handler, so the
                            // collect state is read again after a change succeeds.
                            EventBus.getDefault().post(new FavouriteEvent());
                        } else {

                            if (type.equals("1")) {

                                Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_LONG).show();
                            } else {

                                Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_LONG).show();
                            }

                        }

                    }
                });
    }


    private void isCollect() {
        // Sends the video id and third type of the current VideoInfo, so it needs mVideoInfo to be
        // set.
        BeibeiVideoAPI.isCollect(getActivity(), mVideoInfo.getId(), mVideoInfo.getThirdType(), new
                BasicTextHttpResponseHandler() {

                    @Override
                    public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response)
                            throws Exception {

                    }
                });

    }

    private class MyVolumeReceiver extends BroadcastReceiver {//音量变化监听

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            }
        }
    }

    /**
     * Builds a new ad object on every call. It is shown once it arrives and destroyed when closed,
     * while a failed request is only logged.
     */
    private void showInterstitialAd() {
        final InterstitialAD inAd = new InterstitialAD(getActivity(), "YOUR_AD_APP_ID", "YOUR_AD_POS_ID");
        inAd.setADListener(new InterstitialADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.i("mResult", "广告请求失败");
            }

            @Override
            public void onADReceive() {
                inAd.show();
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClosed() {
                inAd.destroy();
            }

            @Override
            public void onADClicked() {

            }
        });
        inAd.loadAD();
    }

    @Override
    public void onChooseEpClick() {
        // Hides the controller before opening the episode picker, which is given the series and
        // the current index.
        mMediaController.hide();
        VideoEpisodeFragment2.newInstance(mVideoInfo, mPlayingPosition).show(getActivity()
                .getSupportFragmentManager(), "VideoEpisodeFragment2");
    }

    /**
     * Hides the controller before opening the download picker for this video.
     */
    @Override
    public void onDownloadClick() {
        mMediaController.hide();
        VideoEpisodeFragment4.newInstance(mVideoInfo).show(getActivity()
                .getSupportFragmentManager(), "VideoEpisodeFragment4");
    }
}
