/*
 * Supplies the two tabs of the video detail pager: position 0 builds the episode fragment from the
 * video, playing index and URL, and position 1 builds the introduction fragment from the video
 * alone, with titles in the same order.
 */
package com.telnero.yyxfvideo.ui.media;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.entity.VideoUrl;

/**
 * 视频详情介绍viewpager
 * 包括 选集 和 简介
 * 2个子fragment
 * 继承于FragmentPagerAdapter
 */
public class VideoDetailAdapter extends FragmentPagerAdapter{
    private VideoInfo mVideoInfo;
    private int mPlayingPosition;
    private VideoUrl mVideoUrl;
	public VideoDetailAdapter(FragmentManager fm,VideoInfo videoInfo, int playingPosition,VideoUrl videoUrl) {
		super(fm);
		mVideoInfo = videoInfo;
		mPlayingPosition = playingPosition;
		mVideoUrl = videoUrl;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = VideoEpisodeFragment.newInstance(mVideoInfo, mPlayingPosition,mVideoUrl);
			break;
		case 1:
			fragment = VideoIntroductionFragment.newInstance(mVideoInfo);
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// A null video gives zero pages, so getItem is never asked for a position it would answer
		// with null.
		return mVideoInfo == null ? 0 : 2;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
        case 0:
            title = "选集";
            break;
        case 1:
            title = "简介";
            break;
        default:
            break;
        }
        return title;
    }
	
	/**
	 * 更新当前播放位置
	 * @param position 播放位置
	 */
	public void setPlayingPosition(int position) {
		// Fragments the pager already got from getItem keep the index they were built with; only
		// fragments built after this call see the new value.
		mPlayingPosition = position;
	}

}
