/*
 * Adapts a slice [start, end) of a video's episode list to single-line, centred TextViews, with
 * positions counted from the slice start. The cell whose absolute index equals the playing
 * position gets the playing style; a cell with a non-empty offline path gets the offlined style;
 * every other cell gets the unwatched style. The stretch value picks the label: 0 the name, 1 the
 * tag plus introduction, any other value the tag.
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

public class EpisodeAdapter extends BaseAdapter {

    private VideoInfo mVideoInfo;
    private int mPlayingPosition;
    private int mStart;
    private int mEnd;
    private int mStretch;

    public EpisodeAdapter(VideoInfo videoInfo, int playingPosition, int start, int end, int stretch) {
        mVideoInfo = videoInfo;
        mPlayingPosition = playingPosition;
        mStart = start;
        mEnd = end;
        mStretch = stretch;
    }

    @Override
    public int getCount() {
        // Start 20 and end 35 give 15 cells; end must not exceed the list size, or getItem throws
        // for the last cells.
        return mEnd - mStart;
    }

    @Override
    public Object getItem(int position) {
        return mVideoInfo.getVideoDetailList().get(mStart + position);
    }

    @Override
    public long getItemId(int position) {
        return mStart + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new TextView is made only when none is recycled; background, colour and text are
            // set on every call, since a recycled view still holds its last values.
            convertView = new TextView(parent.getContext());
            ((TextView) convertView).setGravity(Gravity.CENTER);
            ((TextView) convertView).setSingleLine();
            ((TextView) convertView).setEllipsize(TextUtils.TruncateAt.END);
        }

        VideoDetailInfo videoDetailInfo = (VideoDetailInfo) getItem(position);

        // Compares the absolute index, so in a slice starting at 20, position 3 is highlighted
        // when episode 23 plays.
        if (mStart + position == mPlayingPosition) {
            ((TextView) convertView).setBackgroundResource(R.drawable.episode_playing);
            ((TextView) convertView).setTextColor(parent.getResources().getColor(android.R.color.white));
        } else {
            if (!TextUtils.isEmpty(DownloadUtils.getOfflinePath(parent.getContext(), mVideoInfo.getId(), videoDetailInfo.getId()))) {
                ((TextView) convertView).setBackgroundResource(R.drawable.episode_offlined);
                ((TextView) convertView).setTextColor(parent.getResources().getColor(android.R.color.white));
            } else {
                ((TextView) convertView).setBackgroundResource(R.drawable.episode_unwatched);
                ((TextView) convertView).setTextColor(parent.getResources().getColor(android.R.color.black));
            }
        }

        if (mStretch == 0) {
            ((TextView) convertView).setText(videoDetailInfo.getName());
        } else if (mStretch == 1) {
        	// A null introduction is replaced by "" on the shared entity itself; otherwise the
        	// concatenation below would print "null".
        	if (videoDetailInfo.getIntroduction()==null) {
        		videoDetailInfo.setIntroduction("");
			}
            ((TextView) convertView).setText(TextUtils.isEmpty(videoDetailInfo.getTag()) ? "" : videoDetailInfo.getTag() + videoDetailInfo.getIntroduction());
        } else {
            ((TextView) convertView).setText(videoDetailInfo.getTag());
        }
        return convertView;
    }
}
