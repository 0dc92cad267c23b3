/*
 * Adapts a video's full episode list to centred TextViews, one per episode, styled by playing
 * index and offline path like the slice adapter. Labels are 1-based numbers unless the list holds
 * a single entry, which shows its tag, or its name when the tag is empty. setPlayingPosition only
 * stores the index; the highlight moves when the cells are bound again.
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

public class GridEpisodeAdapter extends BaseAdapter {

    private VideoInfo mVideoInfo;
    private int mPlayingPosition;

    public GridEpisodeAdapter(VideoInfo videoInfo, int playingPosition) {
        mVideoInfo = videoInfo;
        mPlayingPosition = playingPosition;
    }

    @Override
    public int getCount() {
        // A null video or list gives an empty grid instead of a crash.
        return mVideoInfo != null && mVideoInfo.getVideoDetailList() != null ? mVideoInfo.getVideoDetailList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVideoInfo.getVideoDetailList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index is the id, with no offset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TextView(parent.getContext());
            ((TextView) convertView).setGravity(Gravity.CENTER);
        }

        VideoDetailInfo videoDetailInfo = (VideoDetailInfo) getItem(position);

        // Positions here are absolute list indexes, so they match the playing index directly.
        if (position == mPlayingPosition) {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_playing);
            ((TextView) convertView).setTextColor(parent.getResources().getColor(android.R.color.white));
        } else {
            // The offline path is looked up again on every bind of every cell, so it reflects
            // downloads finished since the last bind.
            if (!TextUtils.isEmpty(DownloadUtils.getOfflinePath(parent.getContext(), mVideoInfo.getId(), videoDetailInfo.getId()))) {
                ((TextView) convertView).setBackgroundResource(R.drawable.episode_offlined);
                ((TextView) convertView).setTextColor(parent.getResources().getColor(android.R.color.white));
            } else {
                ((TextView) convertView).setBackgroundResource(R.drawable.episode_unwatched);
                ((TextView) convertView).setTextColor(parent.getResources().getColor(android.R.color.black));
            }
        }

        // Ten episodes are labelled "1" to "10"; a single episode with tag "Movie" shows "Movie".
        if (mVideoInfo.getVideoDetailList().size() == 1) {
            ((TextView) convertView).setText(TextUtils.isEmpty(videoDetailInfo.getTag()) ? videoDetailInfo.getName() : videoDetailInfo.getTag());
        } else {
            ((TextView) convertView).setText(String.valueOf(position + 1));
        }

        return convertView;
    }

    public int getPlayingPosition() {
        return mPlayingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        // Does not call notifyDataSetChanged itself, so the caller must refresh the grid.
        mPlayingPosition = playingPosition;
    }
}
