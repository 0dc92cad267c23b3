/*
 * Supplies the pages of a paged banner, one full-size ImageView for each HomeAd in the list given
 * to the constructor. Each page loads its picture asynchronously through the shared image loader.
 * When tapped, a page either opens the ad's video in VideoDetailActivity or starts an activity
 * named by the ad, with extras parsed from a JSON string. Videos whose share flag is set are held
 * behind a store-review prompt that reads the "user" preferences, and goReview builds that prompt
 * and picks which installed store to open. Pages are added to the container when created and
 * removed when destroyed, and the view itself serves as the page key.
 */
package com.telnero.yyxfvideo.ui.recommend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnero.yyxfvideo.entity.HomeAd;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.rallero.library.util.MarketUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RecommendTopAdapter extends PagerAdapter {
    /**
     * Stored by reference, not copied, and getCount reads its current size, so a caller that
     * changes this list must notify the pager before it sees the change.
     */
    private List<HomeAd> mHomeAds;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and reused for every page. It clears the view before loading,
     * caches in memory and on disk, scales to the view's exact size, honours EXIF orientation,
     * fades in over 300 ms and decodes to RGB_565, which uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    public RecommendTopAdapter(List<HomeAd> homeAds) {
        this.mHomeAds = homeAds;
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return mHomeAds == null ? 0 : mHomeAds.size();
    }

    /**
     * Builds the page for this position, and FIT_XY stretches the picture to fill the pager
     * without keeping its aspect ratio. The click listener captures position and looks up mHomeAds
     * when the tap happens, not when the page is built.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ImageView view = new ImageView(container.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null when the review prompt is shown or when the target class cannot be
                // loaded, so no activity starts in those cases.
                Intent intent = null;
                // A link type of 1 takes the video path, and every other value takes the
                // class-name path.
                if (mHomeAds.get(position).getLinkType() == 1) {
                    // Mode 0 is MODE_PRIVATE, the same "user" file that other screens read for the
                    // ad and review flags.
                    SharedPreferences prefs = v.getContext().getSharedPreferences("user", 0);
                    // The prompt appears only when all three hold: the video's share flag is "1",
                    // "evalueate" is "1" (also the default when unset), and "isReview" is not
                    // true. For example, share "1" with nothing stored shows the prompt, while
                    // share "1" with isReview true opens the video.
                    if ("1".equals(mHomeAds.get(position).getVideo().getShare())
                            && prefs.getString("evalueate", "1").equalsIgnoreCase("1") && !prefs.getBoolean("isReview", false)) {
                        Toast.makeText(v.getContext(), "该影片需要好评之后才能观看", Toast.LENGTH_LONG).show();
                        goReview(v.getContext());
                    }
                    else {
                        intent = new Intent(v.getContext(), VideoDetailActivity.class);
                        // The video object travels as the "video_info" extra for
                        // VideoDetailActivity to read.
                        intent.putExtra("video_info", mHomeAds.get(position).getVideo());
                    }
                }
                else {
                    try {
                        // getClazz must hold a fully qualified activity class name, and an unknown
                        // name throws ClassNotFoundException, which is caught below with intent
                        // still null.
                        intent = new Intent(v.getContext(), Class.forName(mHomeAds.get(position).getClazz()));
                        if (mHomeAds.get(position).getParams() != null) {
                            // Backslashes are removed before parsing, so {\"id\":\"5\"} becomes
                            // {"id":"5"}. Every value is stored as a String through optString,
                            // whatever its JSON type, and "isPush" true is added once there is at
                            // least one key. The intent is already set before parsing, so a parse
                            // failure caught below still starts the activity, just without extras.
                            JSONObject params = new JSONObject(mHomeAds.get(position).getParams().replace("\\", ""));
                            Iterator<String> its = params.keys();
                            while (its.hasNext()) {
                                String key = its.next();
                                String value = params.optString(key);
                                intent.putExtra(key, value);
                                intent.putExtra("isPush", true);
                            }
                        }
                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (intent != null) {
                    v.getContext().startActivity(intent);
                }
            }
        });
        // The load runs asynchronously, so the view is added and returned at once and the picture
        // appears when it is ready.
        imageLoader.displayImage(mHomeAds.get(position).getPicture(), view, options);
        container.addView(view);
        // The returned ImageView is the key that isViewFromObject compares against and that
        // destroyItem removes.
        return view;
    }

    /**
     * Shows a dialog offering to open this app's page in a store. The installed-store list is
     * fetched once, before the dialog is shown, and the positive button's listener captures it.
     */
    private void goReview(final Context context) {
        final List<ApplicationInfo> list = MarketUtils.filterInstalledPkgs(context, context.getPackageName());
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("离精彩视频只差一步了！\n给五星好评解锁观看！").setPositiveButton("去好评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For each of several device brands, the handler scans the list for that brand's
                // own store package and opens it. If the scan reaches the last entry with no
                // match, it opens the first entry instead. For example, the list [A, B] with no
                // brand store opens A when i is 1. An empty list skips the loop, so nothing opens.
                if (Build.BRAND.equalsIgnoreCase("XiaoMi")) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).packageName.equalsIgnoreCase("com.xiaomi.market")) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                            break;
                        }
                        else if (!list.get(i).packageName.equalsIgnoreCase("com.xiaomi.market") && i == list.size() - 1) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                        }
                    }
                }
                else if (Build.BRAND.equalsIgnoreCase("MeiZu")) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).packageName.equalsIgnoreCase("com.meizu.mstore")) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                            break;
                        }
                        else if (!list.get(i).packageName.equalsIgnoreCase("com.meizu.mstore") && i == list.size() - 1) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                        }
                    }
                }
                else if (Build.BRAND.equalsIgnoreCase("CoolPad")) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).packageName.equalsIgnoreCase("com.yulong.android.coolmart")) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                            break;
                        }
                        else if (!list.get(i).packageName.equalsIgnoreCase("com.yulong.android.coolmart") && i == list.size() - 1) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                        }
                    }
                }
                else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).packageName.equalsIgnoreCase("com.oppo.market")) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                            break;
                        }
                        else if (!list.get(i).packageName.equalsIgnoreCase("com.oppo.market") && i == list.size() - 1) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                        }
                    }
                }
                else if (Build.BRAND.equalsIgnoreCase("vivo")) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).packageName.equalsIgnoreCase("com.bbk.appstore")) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
                            break;
                        }
                        else if (!list.get(i).packageName.equalsIgnoreCase("com.bbk.appstore") && i == list.size() - 1) {
                            MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                        }
                    }
                }
                else if (!list.isEmpty()) {
                    MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
                }
                // Dismisses through the outer dialog reference after any store launch.
                dialog.dismiss();
            }
        }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Back presses and outside taps cannot close the dialog, so only its two buttons can.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check against the view that instantiateItem returned.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Assumes a non-null list and a position within range.
        return mHomeAds.get(position).getTitle();
    }
}
