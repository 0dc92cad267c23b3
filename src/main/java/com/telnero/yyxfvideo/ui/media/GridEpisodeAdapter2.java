/*
 * Shows each episode of a VideoInfo as a centered, white-text TextView in a grid, with one
 * background for the playing episode, one for downloaded episodes and one for the rest. The count
 * and the items come straight from the VideoInfo's episode list. The playing index is stored here
 * and can be moved with setPlayingPosition.
 */
package com.telnero.yyxfvideo.ui.media;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.util.DownloadUtils;

public class GridEpisodeAdapter2 extends BaseAdapter {

    private VideoInfo mVideoInfo;
    /**
     * Index into the episode list of the episode drawn as playing; a value outside 0..count-1
     * highlights nothing.
     */
    private int mPlayingPosition;

    public GridEpisodeAdapter2(VideoInfo videoInfo, int playingPosition) {
        this.mVideoInfo = videoInfo;
        this.mPlayingPosition = playingPosition;
    }

    @Override
    public int getCount() {
        // A null VideoInfo or a null episode list gives an empty grid.
        return mVideoInfo != null && mVideoInfo.getVideoDetailList() != null ? mVideoInfo.getVideoDetailList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVideoInfo.getVideoDetailList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gravity is set only on new views, which recycled TextViews keep; background, color and
        // text are set again below for every position.
        if (convertView == null) {
            convertView = new TextView(parent.getContext());
            ((TextView) convertView).setGravity(Gravity.CENTER);
        }
        final VideoDetailInfo videoDetailInfo = (VideoDetailInfo) getItem(position);// 视频选集
        // The playing check comes first, so a downloaded episode that is playing shows the playing
        // background. An empty offline path means the episode is not downloaded.
        if (position == mPlayingPosition) {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_playing);
        } else if (TextUtils.isEmpty(DownloadUtils.getOfflinePath(parent.getContext(), mVideoInfo.getId(), videoDetailInfo.getId()))) {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_unwatched2);
        } else {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_offlined);
        }
        ((TextView) convertView).setTextColor(parent.getResources().getColor(android.R.color.white));
        ((TextView) convertView).setText(TextUtils.isEmpty(videoDetailInfo.getTag()) ? videoDetailInfo.getName() : videoDetailInfo.getTag());
        return convertView;
    }

    public int getPlayingPosition() {
        return mPlayingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        // Does not call notifyDataSetChanged, so rows already drawn keep their old background
        // until the caller does.
        this.mPlayingPosition = playingPosition;
    }
}
