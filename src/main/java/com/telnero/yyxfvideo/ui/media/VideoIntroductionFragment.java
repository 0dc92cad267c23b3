/*
 * Shows a video's introduction text. newInstance stores the VideoInfo under "video_info",
 * getContentResource names the layout, and onCreateView reads the VideoInfo back and puts its
 * introduction into the layout's text view.
 */
package com.telnero.yyxfvideo.ui.media;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseFragment;

public class VideoIntroductionFragment extends BaseFragment {
    
    public static VideoIntroductionFragment newInstance(VideoInfo videoInfo) {
        VideoIntroductionFragment videoIntroductionFragment = new VideoIntroductionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_info", videoInfo);
        videoIntroductionFragment.setArguments(bundle);
        return videoIntroductionFragment;
    }

    @Override
    public int getContentResource() {
        return R.layout.video_introduction_fragment;
    }

    @Override
    public void onCreateView(View contentView, Bundle savedInstanceState) {
        VideoInfo videoInfo = (VideoInfo) getArguments().getSerializable("video_info");
        TextView tv_introduction = (TextView) contentView.findViewById(R.id.tv_video_introduction);
        // The text is set as getIntroduction returns it, with no formatting.
        tv_introduction.setText(videoInfo.getIntroduction());
    }

}
