/*
 * Builds the episode picker for one video from the fragment arguments: the episode count and the
 * video's root type choose a mode for EpisodePagerAdapter, and the pager is moved to the page of
 * twenty episodes that holds the playing one. Two seconds after the view is built it loads the
 * guess-you-like list. While resumed it follows VideoDetailInfo events over EventBus and, when the
 * episode index changes, pushes the new position into the adapter and refreshes it.
 */
package com.telnero.yyxfvideo.ui.media;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ScrollView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.entity.VideoUrl;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.telnero.yyxfvideo.ui.common.StarWorksAdapter;
import com.telnero.yyxfvideo.util.VideoTypeUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.widget.MyListView;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选集界面
 */
public class VideoEpisodeFragment extends BaseFragment {

	private ViewPager vp_episode;
	private TabPageIndicator indicator_episode;
	private MyListView lv_video_guess_like;
	/**
	 * 视频信息对象
	 */
	private VideoInfo mVideoInfo;
    /**
     * 当前位置
     */
    private int mPlayingPosition;
	private EpisodePagerAdapter mEpisodePagerAdapter;

	private ScrollView sv_detail;
	
	/**
	 * The fragment should be created here, since onCreateView reads the "video_info" and
	 * "playing_position" arguments stored by this method.
	 */
	public static VideoEpisodeFragment newInstance(VideoInfo videoInfo,
            int playingPosition,VideoUrl url) {
        VideoEpisodeFragment videoEpisodeFragment = new VideoEpisodeFragment();
        Bundle args = new Bundle();
        args.putSerializable("video_info", videoInfo);
        args.putInt("playing_position", playingPosition);
        videoEpisodeFragment.setArguments(args);
        return videoEpisodeFragment;
    }

	@Override
	public int getContentResource() {
		return R.layout.video_episode_fragment;
	}

	@Override
	public void onCreateView(View contentView, Bundle savedInstanceState) {
		sv_detail = (ScrollView)contentView.findViewById(R.id.sv_detail);
		mVideoInfo = (VideoInfo) getArguments().getSerializable("video_info");
		mPlayingPosition = getArguments().getInt("playing_position");
		int position;
		indicator_episode = (TabPageIndicator) contentView.findViewById(R.id.indicator_episode);
		indicator_episode.setVisibility(View.GONE);
		vp_episode = (ViewPager) contentView.findViewById(R.id.vp_episode);
		vp_episode.setVisibility(View.GONE);
		lv_video_guess_like = (MyListView) contentView.findViewById(R.id.lv_video_guess_like);
		
		// Mode for EpisodePagerAdapter: 0 for a single episode whose root name is not "综艺", 1 for
		// any root name "综艺", 2 otherwise; e.g. a one-episode "综艺" video gets 1, because the first
		// test excludes that name.
		if (mVideoInfo.getVideoDetailList().size() == 1 && !VideoTypeUtil.getVideoRootName(mVideoInfo.getVideoType()).equalsIgnoreCase("综艺")) {
			indicator_episode.setVisibility(View.GONE);
			position = 0;
		} else if(VideoTypeUtil.getVideoRootName(mVideoInfo.getVideoType()).equalsIgnoreCase("综艺")){
		    indicator_episode.setVisibility(View.GONE);
		    position = 1;
		} else {
			position = 2;
		}
		mEpisodePagerAdapter = new EpisodePagerAdapter(getChildFragmentManager(), mVideoInfo, mPlayingPosition,position);
		vp_episode.setAdapter(mEpisodePagerAdapter);
		indicator_episode.setViewPager(vp_episode);
		// Posted so the page change runs after the adapter and indicator are attached.
		vp_episode.post(new Runnable() {
			@Override
			public void run() {
			    // 每页20集, 计算当前播放所在页
			    int page;
			    // Pages count from 1 here: index 19 gives 20 % 20 == 0, so page 1; index 20 gives
			    // 21 / 20 + 1, so page 2; setCurrentItem then takes page - 1.
			    if((mPlayingPosition + 1) %20 == 0 ){
			        page = (mPlayingPosition + 1) /20;
			    } else {
			        page = (mPlayingPosition + 1) /20 + 1;
			    }
				vp_episode.setCurrentItem(page - 1);
				// An IllegalStateException from this refresh is ignored, leaving the page change
				// in place.
				try {
					mEpisodePagerAdapter.notifyDataSetChanged();
				} catch (IllegalStateException e) {
				}
			}
		});
		
		// Recommendations load 2000 ms later; guessLike checks getActivity, so a fragment detached
		// by then sends no request.
		lv_video_guess_like.postDelayed(new Runnable() {
			public void run() {
				guessLike();
			}
		},2000);
	}

	/**
	 * 猜你喜欢
	 * */
	private void guessLike() {
		if (getActivity() != null) {
			BeibeiVideoAPI.guessLike(getActivity(),mVideoInfo.getId() ,new BasicTextHttpResponseHandler() {
                public void onSuccessPerfect(int statusCode, Header[] headers,JSONObject response) throws Exception {
					if (response.getBoolean("ispost")) {
						Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
						List<VideoInfo>videoInfos = gson.fromJson(response.getJSONObject("data").getJSONArray("data").toString(), new TypeToken<List<VideoInfo>>() {}.getType());
						lv_video_guess_like.setAdapter(new StarWorksAdapter(videoInfos, getActivity()));
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		EventBus.getDefault().register(this);
	}

	public void onPause() {
		super.onPause();

		EventBus.getDefault().unregister(this);
	}
	

	/**
	 * Maps the posted episode id to its index, 0 when absent, and refreshes the adapter only if
	 * that index changed; e.g. playing index 3 and an event for index 3 does nothing.
	 * mEpisodePagerAdapter is set in onCreateView, before onResume registers this handler.
	 */
	public void onEventMainThread(VideoDetailInfo videoDetailInfo) {
	    int viewpageSelected = 0;
        for (int i = 0; i < mVideoInfo.getVideoDetailList().size(); i++) {
            if (videoDetailInfo.getId().equals(
                    mVideoInfo.getVideoDetailList().get(i).getId())) {
                viewpageSelected = i;
                break;
            }
        }
        if(mPlayingPosition != viewpageSelected ){
            mPlayingPosition = viewpageSelected;
            mEpisodePagerAdapter.setPlayingPosition(mPlayingPosition);
            mEpisodePagerAdapter.notifyDataSetChanged();
        }
	}

}
