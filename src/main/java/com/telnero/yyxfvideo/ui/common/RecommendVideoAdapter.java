/*
 * Binds a flat list of VideoInfo entries, one per list row, showing each entry's cover, name and
 * tag through a recycled ViewHolder. Covers load through the shared ImageLoader with options built
 * once in the constructor.
 */
package com.telnero.yyxfvideo.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.rallero.library.util.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class RecommendVideoAdapter extends BaseAdapter {

    private List<VideoInfo> mVideoInfos;

    private DisplayImageOptions options;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public RecommendVideoAdapter(List<VideoInfo> videoInfos, Context context) {
        mVideoInfos = videoInfos;
        // Covers are decoded as RGB_565, which takes two bytes per pixel where ARGB_8888 takes
        // four. The default cover stands in while loading, on failure and for empty URLs, and
        // resetViewBeforeLoading clears a recycled image before the new one arrives.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_cover)
                .showImageOnFail(R.drawable.ic_default_cover)
                .showImageOnLoading(R.drawable.ic_default_cover)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mVideoInfos != null ? mVideoInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVideoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A view is inflated only when none is recycled; the holder saved as its tag spares
            // the lookups on later binds.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item2, parent, false);
            viewHolder.iv_movie_cover = (ImageView) convertView.findViewById(R.id.iv_movie_cover);
            viewHolder.tv_movie_title = (TextView) convertView.findViewById(R.id.tv_movie_title);
            viewHolder.tv_movie_rating = (TextView) convertView.findViewById(R.id.tv_movie_rating);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        VideoInfo videoInfo = (VideoInfo) getItem(position);

        // The cover, name and tag are set on every bind so a recycled view never keeps the
        // previous entry's content.
        imageLoader.displayImage(videoInfo.getPicture(), viewHolder.iv_movie_cover, options);

        viewHolder.tv_movie_title.setText(videoInfo.getName());
        // A blank tag shows an empty string, which also clears any text left by a recycled row.
        viewHolder.tv_movie_rating.setText(StringUtils.isBlank(videoInfo.getTag()) ? "" : videoInfo.getTag());

        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_movie_cover;
        TextView tv_movie_title;
        TextView tv_movie_rating;
    }

}
