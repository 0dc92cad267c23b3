/*
 * Shows a download-selection grid of a video's episodes in white text with three backgrounds: one
 * for episodes already offline, one for episodes picked for download and one for the rest. Tapping
 * an episode that is not offline adds it to or removes it from the selection list and swaps its
 * background at once. getSelectedToDownLoads returns that list in tap order.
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
import java.util.List;

public class GridEpisodeAdapter4 extends BaseAdapter {

    private VideoInfo mVideoInfo;
    private List<VideoDetailInfo> mSelectedToDownLoads;

    public GridEpisodeAdapter4(VideoInfo videoInfo) {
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
        // Offline state is checked first, so an episode that was selected and has since finished
        // downloading shows the offline background.
        if (DownloadUtils.isOffline(parent.getContext(), mVideoInfo.getId(), videoDetailInfo.getId())) {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_offlined);
        } else if (mSelectedToDownLoads.contains(videoDetailInfo)) {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_offlined2);
        } else {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_unwatched2);
        }
        ((TextView) convertView).setTextColor(parent.getResources().getColor(android.R.color.white));
        ((TextView) convertView).setText(TextUtils.isEmpty(videoDetailInfo.getTag()) ? videoDetailInfo.getName() : videoDetailInfo.getTag());
        // Set again for every position, because a recycled view carries the listener bound to an
        // earlier episode.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Downloaded episodes ignore taps and never enter the selection.
                if (DownloadUtils.isOffline(v.getContext(), mVideoInfo.getId(), videoDetailInfo.getId())) {
                    return;
                }
                if (mSelectedToDownLoads.contains(videoDetailInfo)) {
                    mSelectedToDownLoads.remove(videoDetailInfo);
                    v.setBackgroundResource(R.drawable.episode_unwatched2);
                } else {
                    mSelectedToDownLoads.add(videoDetailInfo);
                    v.setBackgroundResource(R.drawable.episode_offlined2);
                }
            }
        });
        return convertView;
    }

    public List<VideoDetailInfo> getSelectedToDownLoads() {
        // Returned unsorted and uncopied: entries keep the order they were tapped in, and the
        // caller shares the adapter's list.
        return mSelectedToDownLoads;
    }
}
