/*
 * Binds the shared VideoInfo list to rows showing a picture, a name and a tag, and gives each row
 * a click action that depends on its item. Ad rows, marked by a non-null ad reference, show an ad
 * badge and pass clicks to the ad. Other rows open the detail screen with the item as an extra.
 * The exception is an item whose share value is "1" while the "evalueate" preference is "1" and
 * "isReview" is false: then a toast appears and a dialog offers this app's page in an installed
 * app store.
 */
package com.telnero.yyxfvideo.ui.recommend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.rallero.library.util.MarketUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private Context mContext;
    private List<VideoInfo> mList;

    /**
     * Keeps the caller's list instance, so items the activity adds or clears appear after
     * notifyDataSetChanged. The context is used to start the detail screen.
     */
    public SearchResultAdapter(List<VideoInfo> list, Context context) {
        super();
        this.mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows are inserted ahead of
        // it, such as an ad row.
        return position;
    }

    private LayoutInflater inflater;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        inflater = LayoutInflater.from(parent.getContext());
        // Recycled rows reuse the Holder stored in their tag, so the three holder views are looked
        // up only when a row is first inflated.
        if (convertView == null) {
            holder = new Holder();
            // With a null root, the inflater does not apply the layout root's layout params.
            convertView = inflater.inflate(R.layout.item_star_work, null);
            holder.iv_moive_img = (ImageView) convertView.findViewById(R.id.iv_moive_img);
            holder.tv_moive_name = (TextView) convertView.findViewById(R.id.tv_moive_name);
            holder.tv_moive_play_num = (TextView) convertView.findViewById(R.id.tv_moive_play_num);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final VideoInfo info = (VideoInfo) getItem(position);

        // ImageLoader fetches the picture URL into the view asynchronously.
        ImageLoader.getInstance().displayImage(info.getPicture(), holder.iv_moive_img);

        // Appending "" turns a null name into the text "null" rather than passing null.
        holder.tv_moive_name.setText(info.getName() + "");
        holder.tv_moive_play_num.setText(info.getTag());
        // Badge visibility and the click listener are set in both branches because a recycled view
        // may still carry the state of a row of the other kind.
        if (info.getAdInfo() != null) {

            convertView.findViewById(R.id.tsa_ad_logo).setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    info.getAdInfo().onClicked(view);
                }
            });
        } else {
            convertView.findViewById(R.id.tsa_ad_logo).setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Preferences are read at tap time, so a change to "isReview" or "evalueate"
                    // takes effect on the next tap without rebinding.
                    SharedPreferences shared = v.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                    // Example: share "1" with neither preference stored ("evalueate" defaults to
                    // "1", "isReview" to false) blocks the row. Once "isReview" is true, the same
                    // tap opens the detail screen.
                    if ("1".equals(info.getShare()) && shared.getString("evalueate", "1").equalsIgnoreCase("1")
                            && !shared.getBoolean("isReview", false)) {
                        Toast.makeText(v.getContext(), "该影片需要好评之后才能观看", Toast.LENGTH_LONG).show();
                        goReview(v.getContext());
                    } else {
                        Intent intent = new Intent(mContext, VideoDetailActivity.class);
                        // putExtra with an object requires VideoInfo to be Serializable or
                        // Parcelable.
                        intent.putExtra("video_info", info);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the three views found at inflation. The ad badge is not cached and is looked up again
     * on every bind.
     */
    class Holder {
        ImageView iv_moive_img;
        TextView tv_moive_name;
        TextView tv_moive_play_num;
    }

    /**
     * Offers to open this app's page in an app store. The list holds installed packages returned
     * by MarketUtils.filterInstalledPkgs. Each known brand looks for its own store package and
     * opens it on a match; otherwise it falls back to the first package. With an empty list no
     * branch opens anything.
     */
    private void goReview(final Context context) {
        // Computed once when the dialog is built; the button handler reads this same list later.
        final List<ApplicationInfo> list = MarketUtils.filterInstalledPkgs(context, context.getPackageName());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("离精彩视频只差一步了！\n给五星好评解锁观看！")
                .setPositiveButton("去好评",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For a matching brand, the loop stops at the first package equal
                                // to that brand's store and opens it. If none matches, the check
                                // at the last index opens list.get(0). Example: [A, B] with
                                // neither being the store opens A at i == 1; [A, store] opens the
                                // store at i == 1.
                                if (Build.BRAND.equalsIgnoreCase("XiaoMi")) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).packageName
                                                .equalsIgnoreCase("com.xiaomi.market")) {
                                            MarketUtils.launchAppDetail(context,
                                                    context.getPackageName(),
                                                    list.get(i).packageName);
                                            break;
                                        } else if (!list
                                                .get(i)
                                                .packageName
                                                .equalsIgnoreCase("com.xiaomi.market")) {
                                            // The fallback runs only at the last index, so it
                                            // fires at most once and only after every entry has
                                            // been compared.
                                            if (i == list.size() - 1)
                                                MarketUtils.launchAppDetail(
                                                        context,
                                                        context.getPackageName(),
                                                        list.get(0).packageName);
                                        }
                                    }
                                } else if (Build.BRAND.equalsIgnoreCase("MeiZu")) {
                                    // Each remaining brand branch repeats the same loop with its
                                    // own store package name. Build.BRAND is compared ignoring
                                    // case.
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).packageName
                                                .equalsIgnoreCase("com.meizu.mstore")) {
                                            MarketUtils.launchAppDetail(context,
                                                    context.getPackageName(),
                                                    list.get(i).packageName);
                                            break;
                                        } else if (!list
                                                .get(i)
                                                .packageName
                                                .equalsIgnoreCase("com.meizu.mstore")) {
                                            if (i == list.size() - 1)
                                                MarketUtils.launchAppDetail(
                                                        context,
                                                        context.getPackageName(),
                                                        list.get(0).packageName);
                                        }
                                    }
                                } else if (Build.BRAND.equalsIgnoreCase("CoolPad")) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).packageName
                                                .equalsIgnoreCase("com.yulong.android.coolmart")) {
                                            MarketUtils.launchAppDetail(context,
                                                    context.getPackageName(),
                                                    list.get(i).packageName);
                                            break;
                                        } else if (!list
                                                .get(i)
                                                .packageName
                                                .equalsIgnoreCase("com.yulong.android.coolmart")) {
                                            if (i == list.size() - 1)
                                                MarketUtils.launchAppDetail(
                                                        context,
                                                        context.getPackageName(),
                                                        list.get(0).packageName);
                                        }
                                    }
                                } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).packageName
                                                .equalsIgnoreCase("com.oppo.market")) {
                                            MarketUtils.launchAppDetail(context,
                                                    context.getPackageName(),
                                                    list.get(i).packageName);
                                            break;
                                        } else if (!list
                                                .get(i)
                                                .packageName
                                                .equalsIgnoreCase("com.oppo.market")) {
                                            if (i == list.size() - 1)
                                                MarketUtils.launchAppDetail(
                                                        context,
                                                        context.getPackageName(),
                                                        list.get(0).packageName);
                                        }
                                    }
                                } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).packageName
                                                .equalsIgnoreCase("com.bbk.appstore")) {
                                            MarketUtils.launchAppDetail(context,
                                                    context.getPackageName(),
                                                    list.get(i).packageName);
                                            break;
                                        } else if (!list
                                                .get(i)
                                                .packageName
                                                .equalsIgnoreCase("com.bbk.appstore")) {
                                            if (i == list.size() - 1)
                                                MarketUtils.launchAppDetail(
                                                        context,
                                                        context.getPackageName(),
                                                        list.get(0).packageName);
                                        }
                                    }
                                } else if (!list.isEmpty()) {
                                    // Other brands use the first package in the list.
                                    MarketUtils.launchAppDetail(
                                            context,
                                            context.getPackageName(),
                                            list.get(0).packageName);
                                }
                                // Dismissed whether or not a store page was opened.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("下次再说",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        // With cancelable false, neither the back key nor a touch outside closes the dialog, so it
        // ends only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
