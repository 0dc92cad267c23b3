/*
 * Binds each HomeVideo to a grid cell showing a cover image, title, tag text and, for ad entries,
 * an ad badge. The cover URL prefers the HomeVideo's own picture and falls back to its VideoInfo's
 * picture, and loads through Glide. Each bind of an ad cell reports an exposure to its ad object.
 */
package com.telnero.yyxfvideo.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.HomeVideo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.rallero.library.util.common.StringUtils;
import com.rallero.library.widget.RatioLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 推荐频道item的gv adapter
 */
public class RecommendGVAdapter extends BaseAdapter {

    private Context context;

    private List<HomeVideo> homeVideos;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    public RecommendGVAdapter(Context context, List<HomeVideo> homeVideos, int columns) {
        this.context = context;
        this.homeVideos = homeVideos;
        // Display options with the default cover for empty, failed and loading states, plus memory
        // and disk caching.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_cover)
                .showImageOnFail(R.drawable.ic_default_cover)
                .showImageOnLoading(R.drawable.ic_default_cover)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return homeVideos == null ? 0 : homeVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return homeVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_gv, null);
            holder = new ViewHolder();
            holder.ratioLayout = (RatioLayout) convertView.findViewById(R.id.item_recommend_gv_ral);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_movie_cover);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_movie_title);
            holder.tv_rating = (TextView) convertView.findViewById(R.id.tv_movie_rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ratioLayout.setRatio(0.7F);
        VideoInfo info = homeVideos.get(position).getVideo();
        String picString = "";
        // The entry's own picture wins unless StringUtils.isEmpty reports it empty. For example,
        // with an entry picture of "" and a set video picture, the video picture is used.
        if (StringUtils.isEmpty(homeVideos.get(position).getPicture())) {
            picString = info.getPicture();
        } else {
            picString = homeVideos.get(position).getPicture();
        }

        // Glide shows the default cover while loading and on error, center-crops, cross-fades and
        // caches the source on disk. Loading into a recycled ImageView replaces the request left
        // on it from earlier.
        Glide.with(context).load(picString)
                    .placeholder(R.drawable.ic_default_cover)
                    .error(R.drawable.ic_default_cover)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.iv_pic);


        holder.tv_name.setText(info.getName());
        holder.tv_rating.setText(info.getTag());

        // onExposured(null) runs on every bind, so an ad cell scrolled back into view reports
        // again. The badge is set in both branches because cells are recycled between ad and
        // non-ad entries.
        if (info.getAdInfo() != null) {
            info.getAdInfo().onExposured(null);
            convertView.findViewById(R.id.tsa_ad_logo).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.tsa_ad_logo).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached in the cell's tag so recycled cells skip the four findViewById lookups.
     */
    class ViewHolder {
        RatioLayout ratioLayout;
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_rating;
    }

}
