/*
 * Shows a video's episodes as a grid in a full-screen sliding dialog and lets the user switch
 * episodes. newInstance packs the VideoInfo and the playing index into arguments, and onCreateView
 * unpacks them and builds the grid. A tap posts the chosen VideoDetailInfo on the default EventBus
 * and then closes the dialog. While resumed, the fragment is itself a subscriber, so episode
 * changes posted anywhere, including by its own taps, move the playing position in the adapter.
 * Closing the dialog posts a PlayEvent.
 */
package com.telnero.yyxfvideo.ui.media;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseDialogFragment;
import com.telnero.yyxfvideo.util.VideoTypeUtil;
import com.rallero.library.dialog.SlidingDialog;

import de.greenrobot.event.EventBus;

public class VideoEpisodeFragment2 extends BaseDialogFragment {

    /**
     * Arguments survive fragment recreation, so onCreateView reads both values back from the
     * bundle rather than from fields set here.
     */
    public static VideoEpisodeFragment2 newInstance(VideoInfo videoInfo, int playingPosition) {
        VideoEpisodeFragment2 videoEpisodeFragment = new VideoEpisodeFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_info", videoInfo);
        bundle.putInt("playing_position", playingPosition);
        videoEpisodeFragment.setArguments(bundle);
        return videoEpisodeFragment;
    }

    /**
     * Index into the video's detail list of the episode marked as playing; onEventMainThread keeps
     * it in step with the adapter.
     */
    private int mPlayingPosition;
    private VideoInfo mVideoInfo;
    private GridView gv_episode2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A SlidingDialog replaces the default dialog, and the fullscreen flag is set on its
        // window before it is returned.
        Dialog dialog = new SlidingDialog(getActivity());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mVideoInfo = (VideoInfo) getArguments().getSerializable("video_info");
        mPlayingPosition = getArguments().getInt("playing_position");
        View view = inflater.inflate(R.layout.video_episode_fragment2, container, false);
        gv_episode2 = (GridView) view.findViewById(R.id.gv_episode2);

        // && binds tighter than ||, so the grid gets one column when there is exactly one episode
        // and the root type is not 综艺, or whenever the root type is 综艺; a one-episode film and a
        // 20-episode 综艺 show both get one column, while a 20-episode drama keeps the layout's
        // column count.
        if (mVideoInfo.getVideoDetailList() != null && mVideoInfo.getVideoDetailList().size() == 1 &&
                !VideoTypeUtil.getVideoRootName(mVideoInfo.getVideoType()).equalsIgnoreCase("综艺") ||
                VideoTypeUtil.getVideoRootName(mVideoInfo.getVideoType()).equalsIgnoreCase("综艺"))
        gv_episode2.setNumColumns(1);

        // With no episodes the grid is hidden and no adapter or click listener is set.
        if (mVideoInfo.getVideoDetailList() == null || mVideoInfo.getVideoDetailList().isEmpty()) {
            gv_episode2.setVisibility(View.GONE);
        } else {
            gv_episode2.setAdapter(new GridEpisodeAdapter2(mVideoInfo, mPlayingPosition));
            gv_episode2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VideoDetailInfo videoDetailInfo = (VideoDetailInfo) parent.getItemAtPosition(position);
                    // The click runs on the main thread while this fragment is registered, so its
                    // own onEventMainThread also receives this episode before the dialog closes.
                    EventBus.getDefault().post(videoDetailInfo);
                    try {
                        // Any exception from dismiss is swallowed, so the tap cannot throw after
                        // the event has gone out.
                        dismiss();
                    } catch (Exception e) {
                        // no-op
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so episode events posted while the
        // dialog is paused are not seen.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every close, by a tap or otherwise, posts a new VideoPlayerFragment.PlayEvent to the
        // default bus.
        EventBus.getDefault().post(new VideoPlayerFragment.PlayEvent());
    }

    public void onEventMainThread(VideoDetailInfo videoDetailInfo) {

        // A linear scan matches by id; if no episode matches, the index stays 0 and the first cell
        // becomes the playing one. The adapter is updated and redrawn only when the index actually
        // changes.
        int playingPosition = 0;
        for (int i = 0; i < mVideoInfo.getVideoDetailList().size(); i++) {
            if (videoDetailInfo.getId().equals(mVideoInfo.getVideoDetailList().get(i).getId())) {
                playingPosition = i;
                break;
            }
        }
        if (mPlayingPosition != playingPosition) {
            mPlayingPosition = playingPosition;
            ((GridEpisodeAdapter2) gv_episode2.getAdapter()).setPlayingPosition(mPlayingPosition);
            ((GridEpisodeAdapter2) gv_episode2.getAdapter()).notifyDataSetChanged();

        }
    }

}
