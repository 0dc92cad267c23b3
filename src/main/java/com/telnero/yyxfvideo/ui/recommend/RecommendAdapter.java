/*
 * Lists home sections, each row holding a title, an optional "more" link and a two-column nested
 * grid of videos backed by RecommendGVAdapter. Grid clicks branch by section id: the id "1111"
 * goes to the plugin flow, which either prompts to download the plugin through DownLoadFileService
 * or opens the plugin's activity with a room id. Other sections open VideoDetailActivity, unless a
 * review gate in the "user" preferences applies, in which case goReview offers an installed
 * market. The "more" link opens VideosLiveActivity, MVideosActivity, or an activity named by the
 * section itself with a VideoType parsed from its params JSON. Every launch uses the Context given
 * at construction.
 */
package com.telnero.yyxfvideo.ui.recommend;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BeibeiVideoApplication;
import com.telnero.yyxfvideo.entity.HomeType;
import com.telnero.yyxfvideo.entity.HomeVideo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.entity.VideoType;
import com.vellarex.wpc.appupdate.service.DownLoadFileService;
import com.telnero.yyxfvideo.ui.common.MVideosActivity;
import com.telnero.yyxfvideo.ui.common.VideosLiveActivity;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.telnero.yyxfvideo.util.downutil.ApkUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallero.library.util.MarketUtils;
import com.rallero.library.widget.MyGridView;

import java.util.List;

/**
 * 推荐频道
 */
public class RecommendAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<HomeType> homeTypes;

    /**
     * Holds the holder of the row bound by the latest getView call; each call reassigns it before
     * use, so it carries nothing from one call to the next.
     */
    private ViewHolder viewHolder;

    static class ViewHolder {
        TextView tv_more;
        TextView tv_name;
        MyGridView gridView;
    }

    public RecommendAdapter(Context context, List<HomeType> list) {
        this.context = context;
        this.homeTypes = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return homeTypes == null ? 0 : homeTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return homeTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners below can capture it; each bind attaches fresh
        // listeners, replacing those left on a recycled row from its earlier section.
        final HomeType homeType = homeTypes.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_type_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_more = (TextView) convertView.findViewById(R.id.item_recommend_tv_more);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.item_recommend_tv_name);
            viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.item_recommend_gv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // HasMore is a string compared exactly with "true", so "TRUE", "1" or any other value
        // hides the link.
        if (homeType.getHasMore().equals("true")) {
            viewHolder.tv_more.setVisibility(View.VISIBLE);
            viewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore(homeType);
                }
            });
        } else {
            viewHolder.tv_more.setVisibility(View.GONE);
        }

        viewHolder.tv_name.setText(homeType.getName());

        // The column count is fixed at 2 here, whatever the section's getColumns() returns; that
        // value is passed only to the grid adapter's constructor.
        viewHolder.gridView.setNumColumns(2);
        // A new grid adapter is built on every bind, so the nested grid is rebuilt each time its
        // row scrolls into view.
        viewHolder.gridView.setAdapter(new RecommendGVAdapter(context, homeType.getHomeVideoList(), homeType.getColumns()));
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int videoPosition, long id) {

                // videoPosition indexes the same HomeVideo list the grid adapter was built from.
                // Entries carrying ad info pass the click and tapped view to the ad object; all
                // others go to loadItemOnClick.
                if (homeType.getHomeVideoList().get(videoPosition).getVideo().getAdInfo() == null) {
                    loadItemOnClick(homeType, homeType.getHomeVideoList().get(videoPosition).getVideo());
                } else {
                    homeType.getHomeVideoList().get(videoPosition).getVideo().getAdInfo().onClicked(view);
                }

            }
        });

        return convertView;
    }

    /**
     * 条目点击事件
     */
    protected void loadItemOnClick(HomeType homeType, final VideoInfo info) {
        // Sections with id "1111" take the plugin path and do nothing unless type matches; every
        // other section goes through the review gate before opening the detail screen.
        if (homeType.getId().equalsIgnoreCase("1111"))//第三方直播
        {
            // type is private and never reassigned in this class, so within it this check always
            // passes.
            if (type.equalsIgnoreCase("meinv_mm"))//插件为美女妹妹
            {
                // Plugin not installed: the tapped video's id is stored in
                // BeibeiVideoApplication.MMNumber before any prompt, so it is kept even if the
                // user cancels the download.
                if (!ApkUtil.checkAPP(context, MM_PACKAGE_NAME)) {
                    BeibeiVideoApplication.MMNumber = info.getId();
                    // A lastProgress in [0, 100) counts as a download in progress: 42 shows the
                    // toast, while 100 or a negative value lets the download prompt appear again.
                    if ((DownLoadFileService.lastProgress >= 0) && (DownLoadFileService.lastProgress < 100)) {
                        Toast.makeText(this.context, "插件正在下载中···", Toast.LENGTH_LONG).show();
                    } else {
                        // One listener serves both buttons; only BUTTON_POSITIVE does work, and
                        // the negative button just closes the dialog.
                        DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        try {
                                            // Any running download service is stopped before a new
                                            // one starts with the plugin address under
                                            // "downloadurl"; exceptions from either step are
                                            // swallowed, so the dialog closes either way.
                                            Intent intentStop = new Intent(context, DownLoadFileService.class);
                                            context.stopService(intentStop);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            Bundle loaddata = new Bundle();
                                            loaddata.putString("downloadurl", "http://dl.sumeme.com/app/memezhibo_android_gartator.apk");
                                            Intent intentload = new Intent(context, DownLoadFileService.class);
                                            intentload.putExtras(loaddata);
                                            context.startService(intentload);
                                        } catch (Exception e) {
                                        }
                                        break;

                                }
                            }
                        };
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                        builder.setTitle("插件下载提示");
                        builder.setMessage("是否确认下载直播插件?");
                        builder.setPositiveButton("确认", dialogOnclicListener);
                        builder.setNegativeButton("取消", dialogOnclicListener);
                        builder.create().show();
                    }

                } else {
                    // Plugin installed: an explicit intent targets MM_PACKAGE_NAME/MM_CLASS_NAME,
                    // with an action built from the package name plus ".exportedAction".
                    Intent intent = new Intent();
                    ComponentName componentName =
                            new ComponentName(MM_PACKAGE_NAME,
                                    MM_CLASS_NAME);
                    intent.setComponent(componentName);
                    intent.setAction("com.memezhibo.android" + ".exportedAction");
                    // The video id must parse as a long; a NumberFormatException from
                    // Long.parseLong is not caught here, since the try below covers only
                    // startActivity.
                    intent.putExtra(MM_EXTRA_ROOM_ID, Long.parseLong(info.getId()));
                    try {
                        context.startActivity(intent);
                        // The toast shows only after startActivity returns; if the activity is
                        // missing, the exception is logged and the user sees nothing.
                        Toast.makeText(context, "正在进入...", Toast.LENGTH_SHORT).show();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The gate needs share == "1", "evalueate" equal to "1" ignoring case (a missing key
            // counts as "1") and "isReview" false (missing counts as false). For example, share
            // "1" with empty preferences is gated. This class never writes these keys.
            SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            if ("1".equals(info.getShare()) && sp.getString("evalueate", "1").equalsIgnoreCase("1") && !sp.getBoolean("isReview", false)) {
                Toast.makeText(context, "该影片需要好评之后才能观看", Toast.LENGTH_LONG).show();
                goReview(context);
            } else {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("video_info", info);
                context.startActivity(intent);
            }
        }
    }

    //去好评
    private void goReview(final Context context) {
        // The list comes from MarketUtils.filterInstalledPkgs, is computed once when the dialog is
        // built, and is read later by the positive button's handler.
        final List<ApplicationInfo> list = MarketUtils.filterInstalledPkgs(context, context.getPackageName());
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("离精彩视频只差一步了！\n给五星好评解锁观看！")
                .setPositiveButton("去好评", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For each of five recognised Build.BRAND values, the loop looks for that
                        // brand's market package. On a match it opens the app's detail page there;
                        // if the last index is reached with no match it falls back to list.get(0).
                        // For example, with list [a, b] and no match, i == 1 opens a. An empty
                        // list opens nothing.
                        if (Build.BRAND.equalsIgnoreCase("XiaoMi")) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).packageName.equalsIgnoreCase("com.xiaomi.market")) {
                                    MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                                    break;
                                } else if (!list.get(i).packageName.equalsIgnoreCase("com.xiaomi.market")) {
                                    if (i == list.size() - 1) {
                                        MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                                    }
                                }
                            }

                        } else if (Build.BRAND.equalsIgnoreCase("MeiZu")) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).packageName.equalsIgnoreCase("com.meizu.mstore")) {
                                    MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                                    break;
                                } else if (!list.get(i).packageName.equalsIgnoreCase("com.meizu.mstore")) {
                                    if (i == list.size() - 1) {
                                        MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                                    }
                                }
                            }
                        } else if (Build.BRAND.equalsIgnoreCase("CoolPad")) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).packageName.equalsIgnoreCase("com.yulong.android.coolmart")) {
                                    MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                                    break;
                                } else if (!list.get(i).packageName.equalsIgnoreCase("com.yulong.android.coolmart")) {
                                    if (i == list.size() - 1) {
                                        MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                                    }
                                }
                            }
                        } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).packageName.equalsIgnoreCase("com.oppo.market")) {
                                    MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                                    break;
                                } else if (!list.get(i).packageName.equalsIgnoreCase("com.oppo.market")) {
                                    if (i == list.size() - 1) {
                                        MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                                    }
                                }
                            }
                        } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).packageName.equalsIgnoreCase("com.bbk.appstore")) {
                                    MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                                    break;
                                } else if (!list.get(i).packageName.equalsIgnoreCase("com.bbk.appstore")) {
                                    if (i == list.size() - 1) {
                                        MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                                    }
                                }
                            }
                        } else if (!list.isEmpty()) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                        }
                        // The dialog is dismissed whether or not a market was opened.
                        dialog.dismiss();
                    }
                })

                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Not cancelable, so Back and outside taps leave it open; only the two buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 加载更多事件
     */
    protected void loadMore(HomeType homeType) {
        // Section "1111" opens the live list directly, without looking at the section's activity
        // or params.
        if (homeType.getId().equalsIgnoreCase("1111")) {
            //第三方直播
            Intent intent = new Intent(context, VideosLiveActivity.class);
            intent.putExtra("home_type", homeType.getId());
            intent.putExtra("title", homeType.getName());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            // A section whose activity string contains the MVideosActivity class name gets an
            // explicit launch with only its id and name; no params are parsed in that case.
            if (homeType.getActivity() != null && homeType.getActivity().contains("com.telnero.yyxfvideo.ui.common.MVideosActivity")) {
                intent.setClass(context, MVideosActivity.class);
                intent.putExtra("home_type", homeType.getId());
                intent.putExtra("title", homeType.getName());
            } else {
                // UPPER_CAMEL_CASE maps JSON keys such as "Name" to the field name. Escaped quotes
                // are unescaped first, so {\"Name\":\"x\"} becomes {"Name":"x"} before parsing.
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                VideoType type = gson.fromJson(homeType.getParams().replace("\\\"", "\""), VideoType.class);
                try {
                    // The activity is resolved by its fully qualified class name taken from the
                    // section data.
                    intent.setClass(context, Class.forName(homeType.getActivity()));
                    intent.putExtra("video_type", type);
                    intent.putExtra("type_name", type.getName());
                    intent.putExtra("isPush", false);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Shared launch for both branches above; only a successful class lookup or the
            // MVideosActivity match reaches it.
            context.startActivity(intent);
        }
    }

    public static final String MM_PACKAGE_NAME = "com.memezhibo.android"; //应用的包名
    public static final String MM_CLASS_NAME = "com.memezhibo.android.activity.LiveActivity";//启动Activity的类名
    /**
     * Its value is put as a long, from Long.parseLong on the video id.
     */
    public static final String MM_EXTRA_ROOM_ID = "room_id";//参数key，参数值为房间ID

    private String type = "meinv_mm";
}
