/*
 * Pages for a PagerAdapter from the vertical view pager library, one per MySelfAd. instantiateItem
 * builds a full-size ImageView, loads the ad picture through the shared ImageLoader and adds it to
 * the container. destroyItem removes it again. The page object is the view itself, which is why
 * isViewFromObject compares identity. A tap starts BrowserActivity with the ad url.
 */
package com.telnero.yyxfvideo.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnero.yyxfvideo.entity.MySelfAd;
import com.telnero.yyxfvideo.ui.mine.BrowserActivity;
import com.rallero.library.widget.verticalviewpager.PagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Pages of the app's own ads on the home screen: the ad picture, and a tap opens its url.
 */
public class RecommendAdAdapter extends PagerAdapter {
    private List<MySelfAd> mAds;
    private Context mContext;
    private DisplayImageOptions options;

    public RecommendAdAdapter(List<MySelfAd> ads, Context context) {
        this.mAds = ads;
        this.mContext = context;
        // One set of options serves every page. Pictures are cached in memory and on disk, scaled
        // to the exact view size, and decoded as RGB_565, which takes 2 bytes a pixel where
        // ARGB_8888 takes 4 and has no alpha.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mAds == null ? 0 : mAds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView view = new ImageView(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the picture to fill the page without keeping its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is looked up by position at tap time, so if the list changes after the
                // page is built, the ad opened is whatever sits at that position then.
                Intent intent = new Intent(mContext, BrowserActivity.class);
                // The key matches BrowserActivity, which reads the extra "url".
                intent.putExtra("url", mAds.get(position).getUrl());
                mContext.startActivity(intent);
            }
        });
        // Relies on BeibeiVideoApplication having set up ImageLoader. Cached pictures come back
        // without downloading again.
        ImageLoader.getInstance().displayImage(mAds.get(position).getPicture(), view, options);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem added and returned for this page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
