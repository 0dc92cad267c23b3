/*
 * Binds a list of MemeLiveInfo entries into a grid where every list row shows two entries side by
 * side: the left one from index 2*position and the right one from 2*position+1. getView fills both
 * halves through a recycled ViewHolder, loads covers with the shared ImageLoader and options, and
 * hides a half that has no entry. Tapping a half opens a live room in another app when
 * ApkUtil.checkAPP finds that app installed. Otherwise it offers to download the app through
 * DownLoadFileService, whose static lastProgress holds back a new dialog while a download runs.
 */
package com.telnero.yyxfvideo.ui.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BeibeiVideoApplication;
import com.telnero.yyxfvideo.entity.MemeLiveInfo;
import com.vellarex.wpc.appupdate.service.DownLoadFileService;
import com.telnero.yyxfvideo.util.downutil.ApkUtil;
import com.rallero.library.util.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MemeLiveGridVideoAdapter extends BaseAdapter {

    /**
     * Flat list of entries, where two consecutive entries make one grid row; it is read on every
     * getCount and getView call.
     */
    private List<MemeLiveInfo> mVideoInfos;

    /**
     * Built once in the constructor and shared by both cover images of every row.
     */
    private DisplayImageOptions options;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Chooses between the two row layouts in getView and is fixed at construction, so every view
     * this adapter inflates uses the same layout and recycled views always match.
     */
    private boolean mLayout2;
    private MemeLiveInfo mInfo;

    public MemeLiveGridVideoAdapter(List<MemeLiveInfo> videoInfos, boolean layout2) {
        mVideoInfos = videoInfos;
        mLayout2 = layout2;
        // Every cover shows ic_default_cover while loading, on failure and for an empty URL.
        // resetViewBeforeLoading clears a recycled ImageView so the previous row's picture does
        // not linger. Images are cached in memory and on disk, scaled to exactly fit the view and
        // faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_cover)
                .showImageOnFail(R.drawable.ic_default_cover)
                .showImageOnLoading(R.drawable.ic_default_cover)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    // Each row shows two items
    @Override
    public int getCount() {
        int count = 0;
        if (mVideoInfos == null) {
            return count;
        }
        // Odd sizes round up so the last entry gets its own row: 5 entries give 5/2+1 = 3 rows,
        // while 4 entries give 4/2 = 2.
        if(mVideoInfos.size() % 2 == 0){
            count = mVideoInfos != null ? mVideoInfos.size() / 2 : 0;
        }else{
            count = mVideoInfos != null ? mVideoInfos.size() / 2 +1 : 0;
        }
        return count;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Each row position maps to two list indexes, so row 2 reads entries 4 and 5.
        final MemeLiveInfo info = mVideoInfos.get(position * 2);
        // The right-hand entry is null past the end of the list: with 5 entries, row 2 asks for
        // index 5, which is out of range, so only the left half is filled.
        final MemeLiveInfo info1 = position * 2+1<mVideoInfos.size() ? mVideoInfos.get(position * 2 +1) : null;
        // The eight view lookups run only when a view is first inflated; recycled views reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if(mLayout2){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_moive_item, parent, false);
            }else{
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_moive_item1, parent, false);
            }
            viewHolder.iv_movie_cover = (ImageView) convertView.findViewById(R.id.iv_movie_cover);
            viewHolder.tv_movie_title = (TextView) convertView.findViewById(R.id.tv_movie_title);
            viewHolder.tv_movie_rating = (TextView) convertView.findViewById(R.id.tv_movie_rating);
            viewHolder.tv_movie_level = (TextView) convertView.findViewById(R.id.tv_movie_level);
            viewHolder.iv_movie_cover1 = (ImageView) convertView.findViewById(R.id.iv_movie_cover1);
            viewHolder.tv_movie_title1 = (TextView) convertView.findViewById(R.id.tv_movie_title1);
            viewHolder.tv_movie_rating1 = (TextView) convertView.findViewById(R.id.tv_movie_rating1);
            viewHolder.tv_movie_level1 = (TextView) convertView.findViewById(R.id.tv_movie_level1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (info != null) {


            // Visibility is set on every bind because a recycled view may have had this half
            // hidden for a shorter last row.
            convertView.findViewById(R.id.ll_video_show).setVisibility(View.VISIBLE);
            imageLoader.displayImage(info.getImage_url(), viewHolder.iv_movie_cover, options);
            viewHolder.tv_movie_title.setText(info.getStar_name());
            viewHolder.tv_movie_rating.setText(info.getAudience_num());
            viewHolder.tv_movie_level.setText(info.getLevel());

            // An entry with a non-empty icon URL hides ll_video_info, makes the row view
            // non-clickable and is stored in mInfo. Otherwise the info block is shown again,
            // because the view may be recycled from an entry that hid it.
            if(!StringUtils.isEmpty(info.getIconUrl())){
                convertView.setClickable(false);
                convertView.findViewById(R.id.ll_video_info).setVisibility(View.GONE);
                 mInfo = info;
            }else{
                convertView.findViewById(R.id.ll_video_info).setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind so the closure captures this row's entry rather
            // than one left over from a recycled view.
            convertView.findViewById(R.id.ll_video_show).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // If the other app is not installed, the click leads to downloading it;
                    // otherwise it leads to the app's live room.
                    if(!ApkUtil.checkAPP(v.getContext(), "com.memezhibo.android")){
                        // The star id goes into the application-wide static
                        // BeibeiVideoApplication.MMNumber before either the toast or the dialog,
                        // so it holds the last clicked entry even when no download starts.
                        BeibeiVideoApplication.MMNumber = info.getStar_id();
                        // A lastProgress from 0 to 99 counts as a download under way and only
                        // shows a toast. Any other value, such as a negative one or 100, opens the
                        // confirmation dialog.
                        if(DownLoadFileService.lastProgress >= 0 &&DownLoadFileService.lastProgress < 100){
                            Toast.makeText(v.getContext(), "插件正在下载中···", Toast.LENGTH_LONG).show();
                        }else{
                            DialogInterface.OnClickListener dialogOnclicListener=new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which){
                                    // Both dialog buttons share this listener, but only
                                    // BUTTON_POSITIVE has a case, so the negative button just
                                    // closes the dialog.
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            try {
                                                // Any running download service is stopped first so
                                                // that the start below begins with this downloadurl.
                                                // Exceptions from either call are swallowed.
                                                Intent intent = new Intent(v.getContext(), DownLoadFileService.class);
                                                v.getContext().stopService(intent);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("downloadurl",
                                                        "http://dl.sumeme.com/app/memezhibo_android_gartator_2.apk");
                                                Intent intent = new Intent(v.getContext(), DownLoadFileService.class);
                                                intent.putExtras(bundle);
                                                v.getContext().startService(intent);
                                            } catch (Exception e) {
                                            }
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder =new AlertDialog.Builder(v.getContext());
                            builder.setTitle("插件下载提示");
                            builder.setMessage("是否确认下载直播插件?");
                            builder.setPositiveButton("确认", dialogOnclicListener);
                            builder.setNegativeButton("取消", dialogOnclicListener);
                            builder.create().show();
                        }
                    }else{
                        // The intent targets an explicit activity component in the other app,
                        // using its exported action and a room_id long extra.
                        Intent intent=new Intent();
                        intent.setComponent(new ComponentName("com.memezhibo.android", "com.memezhibo.android.activity.LiveActivity"));
                        intent.setAction("com.memezhibo.android.exportedAction");
                        // parseLong needs a numeric star id. The try below catches only
                        // ActivityNotFoundException, so a NumberFormatException from this line
                        // propagates out of onClick.
                        intent.putExtra("room_id", Long.parseLong(info.getStar_id()));
                        try {
                            v.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else{
            // With no entry, the left half is hidden rather than left showing a recycled entry.
            convertView.findViewById(R.id.ll_video_show).setVisibility(View.GONE);
        }

        // The right half repeats the left half's binding, except that it has no icon URL check and
        // never touches mInfo or the row's clickable state.
        if (info1 != null) {
            convertView.findViewById(R.id.ll_video_show1).setVisibility(View.VISIBLE);
            imageLoader.displayImage(info1.getImage_url(), viewHolder.iv_movie_cover1, options);
            viewHolder.tv_movie_title1.setText(info1.getStar_name());
            viewHolder.tv_movie_rating1.setText(info1.getAudience_num());
            viewHolder.tv_movie_level1.setText(info1.getLevel());

            convertView.findViewById(R.id.ll_video_show1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same flow as the left half; the only difference is the downloadurl extra
                    // that is passed to DownLoadFileService.
                    if(!ApkUtil.checkAPP(v.getContext(), "com.memezhibo.android")){
                        BeibeiVideoApplication.MMNumber = info1.getStar_id();
                        if(DownLoadFileService.lastProgress >= 0 &&DownLoadFileService.lastProgress < 100){
                            Toast.makeText(v.getContext(), "插件正在下载中···", Toast.LENGTH_LONG).show();
                        }else{
                            DialogInterface.OnClickListener dialogOnclicListener=new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which){
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            try {
                                                Intent intent = new Intent(v.getContext(), DownLoadFileService.class);
                                                v.getContext().stopService(intent);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("downloadurl",
                                                        "http://dl.sumeme.com/app/memezhibo_android_gartator.apk");
                                                Intent intent = new Intent(v.getContext(), DownLoadFileService.class);
                                                intent.putExtras(bundle);
                                                v.getContext().startService(intent);
                                            } catch (Exception e) {
                                            }
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder =new AlertDialog.Builder(v.getContext());
                            builder.setTitle("插件下载提示");
                            builder.setMessage("是否确认下载直播插件?");
                            builder.setPositiveButton("确认", dialogOnclicListener);
                            builder.setNegativeButton("取消", dialogOnclicListener);
                            builder.create().show();
                        }
                    }else{
                        Intent intent=new Intent();
                        intent.setComponent(new ComponentName("com.memezhibo.android", "com.memezhibo.android.activity.LiveActivity"));
                        intent.setAction("com.memezhibo.android.exportedAction");
                        intent.putExtra("room_id", Long.parseLong(info1.getStar_id()));
                        try {
                            v.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else{
            // Hidden when the list has an odd size and this is the last row.
            convertView.findViewById(R.id.ll_video_show1).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the eight views of one row; the fields ending in 1 belong to the right half.
     */
    private static class ViewHolder {
        ImageView iv_movie_cover;
        ImageView iv_movie_cover1;

        TextView tv_movie_title;
        TextView tv_movie_title1;

        TextView tv_movie_rating;
        TextView tv_movie_rating1;
        TextView tv_movie_level;
        TextView tv_movie_level1;
    }
}
