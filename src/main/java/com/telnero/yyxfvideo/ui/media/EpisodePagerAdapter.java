/*
 * Splits a video's episode list into pages of 20, one EpisodeFragment per page, titled like
 * "21-40". getItemPosition returns POSITION_NONE for the page holding the playing episode and for
 * the visible page. So after setPlayingPosition and notifyDataSetChanged those pages are rebuilt
 * with the new highlight.
 */
package com.telnero.yyxfvideo.ui.media;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telnero.yyxfvideo.entity.VideoInfo;

public class EpisodePagerAdapter extends FragmentStatePagerAdapter {

    private VideoInfo mVideoInfo;
    private int mPlayingPosition;
    private int mStretch;

    public EpisodePagerAdapter(FragmentManager fm, VideoInfo videoInfo, int playingPosition, int stretch) {
        super(fm);
        mVideoInfo = videoInfo;
        mPlayingPosition = playingPosition;
        mStretch = stretch;
    }

    @Override
    public Fragment getItem(int position) {
        // With 45 episodes, page 2 gets start 40 and end 60, and end is clamped to 45.
        int start = position * 20;
        int end = start + 20;
        if (end > mVideoInfo.getVideoDetailList().size()) {
            end = mVideoInfo.getVideoDetailList().size();
        }
        return EpisodeFragment.newInstance(mVideoInfo, mPlayingPosition, start, end, mStretch);
    }

    @Override
    public int getCount() {
        // Ceiling division: 45 episodes give 3 pages, 40 give exactly 2, and a null video or list
        // gives 0.
        return mVideoInfo != null && mVideoInfo.getVideoDetailList() != null ? (mVideoInfo.getVideoDetailList().size() % 20 == 0 ? mVideoInfo.getVideoDetailList().size() / 20 : mVideoInfo.getVideoDetailList().size() / 20 + 1) : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int start = position * 20;
        int end = start + 20;
        if (end > mVideoInfo.getVideoDetailList().size()) {
            end = mVideoInfo.getVideoDetailList().size();
        }
        // Shows start as 1-based and end as inclusive, so page 2 of 45 episodes reads "41-45".
        return new StringBuilder().append(start + 1).append("-").append(end).toString();
    }

    @Override
    public int getItemPosition(Object object) {
        // Any other page keeps the superclass's answer and is not recreated on a data change.
        return ((EpisodeFragment) object).isPlaying() || ((EpisodeFragment) object).isVisible() ? POSITION_NONE : super.getItemPosition(object);
    }

    public int getPlayingPosition() {
        return mPlayingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        mPlayingPosition = playingPosition;
    }
}
