/*
 * Shows one page of episodes as a grid built in code. newInstance stores the video, playing
 * position, slice bounds and stretch in the arguments. onCreateView reads them back and binds an
 * EpisodeAdapter over that slice to a MyGridView. Clicking a cell posts the chosen VideoDetailInfo
 * on the default EventBus for any subscriber. MobclickAgent is told when the page starts and ends,
 * using the class's simple name.
 */
package com.telnero.yyxfvideo.ui.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.rallero.library.util.common.DimenUtils;
import com.rallero.library.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class EpisodeFragment extends Fragment {

    private int mPlayingPosition, mStart, mEnd;
    private int mStretch;

    /**
     * Everything goes into the arguments Bundle, so a fragment the system recreates can rebuild
     * the same page in onCreateView.
     */
    public static EpisodeFragment newInstance(VideoInfo videoInfo, int playingPosition, int start, int end, int stretch) {
        EpisodeFragment episodeFragment = new EpisodeFragment();
        Bundle args = new Bundle();
        args.putSerializable("video_info", videoInfo);
        args.putInt("playing_position", playingPosition);
        args.putInt("start", start);
        args.putInt("end", end);
        args.putInt("stretch", stretch);
        episodeFragment.setArguments(args);
        return episodeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoInfo videoInfo = (VideoInfo) getArguments().getSerializable("video_info");
        // The fields are filled only here; before this runs all are 0, and isPlaying returns
        // false.
        mPlayingPosition = getArguments().getInt("playing_position");
        mStart = getArguments().getInt("start");
        mEnd = getArguments().getInt("end");
        mStretch = getArguments().getInt("stretch");

        GridView gv_episode = new MyGridView(getActivity());
        gv_episode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One 8 dp value serves as padding and as both cell spacings.
        int padding = DimenUtils.dipToPixels(8, getActivity());
        // Stretch 0 and 1 show long labels (a name, or tag plus introduction) in one column; other
        // values show short tags in five columns.
        if (mStretch == 0 || mStretch == 1) {
            gv_episode.setNumColumns(1);
        } else {
            gv_episode.setNumColumns(5);
        }
        gv_episode.setPadding(padding, padding, padding, padding);
        gv_episode.setHorizontalSpacing(padding);
        gv_episode.setVerticalSpacing(padding);
        gv_episode.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        gv_episode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, which adds the slice
                // start, so the posted item is the absolute episode.
                VideoDetailInfo videoDetailInfo = (VideoDetailInfo) parent.getItemAtPosition(position);
                EventBus.getDefault().post(videoDetailInfo);
            }
        });
        gv_episode.setAdapter(new EpisodeAdapter(videoInfo, mPlayingPosition, mStart, mEnd, mStretch));

        return gv_episode;
    }

    public boolean isPlaying() {
        // Half-open range: with start 20 and end 40, playing position 39 gives true and 40 gives
        // false.
        return mStart <= mPlayingPosition && mPlayingPosition < mEnd;
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
