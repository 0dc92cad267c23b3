/*
 * Shows a video's episodes as a grid where the user picks episodes to download. Tapping an episode
 * that is not yet offline adds it to or removes it from a selection list and swaps its background.
 * Downloaded and selected episodes share one background and the rest use another, all with black
 * text. getView uses both the DownloadUtils offline check and the selection list, and
 * getSelectedToDownLoads returns the selection sorted by episode id.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridEpisodeAdapter3 extends BaseAdapter {

    private VideoInfo mVideoInfo;
    /**
     * Episodes the user has tapped for download, kept in tap order until getSelectedToDownLoads
     * sorts them; contains and remove rely on VideoDetailInfo equality.
     */
    private List<VideoDetailInfo> mSelectedToDownLoads;

    public GridEpisodeAdapter3(VideoInfo videoInfo) {
        this.mVideoInfo = videoInfo;
        mSelectedToDownLoads = new ArrayList<>();
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = new TextView(parent.getContext());
            ((TextView) convertView).setGravity(Gravity.CENTER);
        }
        final VideoDetailInfo videoDetailInfo = (VideoDetailInfo) getItem(position);// 视频选集
        if (DownloadUtils.isOffline(parent.getContext(), mVideoInfo.getId(), videoDetailInfo.getId())
                || mSelectedToDownLoads.contains(videoDetailInfo)) {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_offlined);
        } else {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_unwatched);
        }
        ((TextView) convertView).setTextColor(parent.getResources().getColor(R.color.black));
        ((TextView) convertView).setText(TextUtils.isEmpty(videoDetailInfo.getTag()) ? videoDetailInfo.getName() : videoDetailInfo.getTag());
        // The listener is set on every call because a recycled view still carries the listener of
        // an earlier position, whose captured episode would be the wrong one.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Episodes that are already offline can be neither selected nor unselected.
                if (DownloadUtils.isOffline(v.getContext(), mVideoInfo.getId(), videoDetailInfo.getId())) {
                    return;
                }
                if (mSelectedToDownLoads.contains(videoDetailInfo)) {
                    mSelectedToDownLoads.remove(videoDetailInfo);
                    // The tapped view's background is changed directly, so the toggle shows
                    // without notifyDataSetChanged.
                    v.setBackgroundResource(R.drawable.episode_unwatched);
                } else {
                    mSelectedToDownLoads.add(videoDetailInfo);
                    v.setBackgroundResource(R.drawable.episode_offlined);
                }
            }
        });
        return convertView;
    }

    public List<VideoDetailInfo> getSelectedToDownLoads() {
        // Sorts the list in place, which also changes the order the adapter holds; ids compare as
        // strings, so "10" sorts before "9".
        Collections.sort(mSelectedToDownLoads, new Comparator<VideoDetailInfo>() {

            @Override
            public int compare(VideoDetailInfo lhs, VideoDetailInfo rhs) {
                return lhs.getId().compareTo(rhs.getId());
            }
        });
        // Returns the adapter's own list, so later taps change the list a caller already holds.
        return mSelectedToDownLoads;
    }
}
