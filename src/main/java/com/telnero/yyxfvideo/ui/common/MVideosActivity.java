/*
 * Shows a portrait grid of videos that the user can pull down to reload and pull up to extend, and
 * opens a detail screen when an item is tapped. The launching intent picks one of two sources:
 * with a push flag set, getVideoList loads one list for an id; otherwise getMoreVideo pages
 * through a category type using mCurrentPage. Both loaders turn the JSON "data.data" array into
 * VideoInfo objects with Gson and write them into the shared mVideoInfos list that the grid
 * adapter reads. Both end the pull-to-refresh animation in their onFinish hooks. Items whose share
 * flag is "1" can be gated behind goReview, a rating prompt that opens an app market chosen by
 * device brand.
 */
package com.telnero.yyxfvideo.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rallero.library.util.MarketUtils;
import com.rallero.library.util.common.DimenUtils;
import com.rallero.library.util.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick handles both the back label in the top bar and taps
 * on the failure panel.
 */
public class MVideosActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh wrapper. Padding is applied to the inner GridView returned by
     * getRefreshableView, not to the wrapper.
     */
    private PullToRefreshGridView gv_video;
    /**
     * The adapter is given this list in onCreate, and the loaders change it in place before
     * calling notifyDataSetChanged. Assigning a new list here later would leave the adapter
     * showing the old one.
     */
    private List<VideoInfo> mVideoInfos;
    private RecommendVideoAdapter mGridVideoAdapter;
    /**
     * Replaces the grid when getMoreVideo gets ispost false or a failed request. Tapping it
     * retries through onClick.
     */
    private FrameLayout fl_download_failure;
    private TextView tv_top_bar_left, tv_top_bar_middle;
    /**
     * One-based page number, sent to the server as a string. Pull-up increments it before the
     * request. Pull-down and retry reset it to 1, and page 1 is what makes the success handler
     * clear the list.
     */
    private int mCurrentPage = 1;
    /**
     * Decides the data source for every load: getVideoList when true, getMoreVideo when false.
     */
    private boolean isPush = false;
    /**
     * Set only when the intent has no "home_type" extra. It is the key getVideoList sends.
     */
    private String id;
    /**
     * Stays an empty string unless "home_type" is given. It is the category sent by getMoreVideo.
     */
    private String type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.mvideos_activity);

        Intent intent = getIntent();
        // Without "home_type" the screen works from an id. With it, the screen works from a type
        // and id stays null.
        if (intent.getStringExtra("home_type") == null) {
            id = intent.getStringExtra("id");
            intent.getStringExtra("title");
        } else {
            type = intent.getStringExtra("home_type");
        }

        // isPush ends up true if either the boolean extra is true or the "push" string extra is
        // non-blank. Either one is enough.
        isPush = intent.getBooleanExtra("isPush", false);
        if (!StringUtils.isBlank(intent.getStringExtra("push"))) {
            isPush = true;
        }

        fl_download_failure = (FrameLayout) findViewById(R.id.fl_videosfragment_download_failure);
        fl_download_failure.setOnClickListener(this);
        tv_top_bar_left = (TextView) findViewById(R.id.tv_top_bar_left);
        tv_top_bar_middle = (TextView) findViewById(R.id.tv_top_bar_middle);
        tv_top_bar_left.setText("返回");
        tv_top_bar_middle.setText(intent.getStringExtra("title"));
        tv_top_bar_left.setOnClickListener(this);

        gv_video = (PullToRefreshGridView) findViewById(R.id.gv_video);
        mVideoInfos = new ArrayList<VideoInfo>();
        mGridVideoAdapter = new RecommendVideoAdapter(mVideoInfos, MVideosActivity.this);
        // Converts 8 dp to pixels so the gap around the grid has the same physical size on every
        // screen density.
        int padding = DimenUtils.dipToPixels(8, this);
        gv_video.getRefreshableView().setPadding(padding, padding, padding, padding);
        gv_video.setAdapter(mGridVideoAdapter);
        // Enables both gestures: pull-down maps to a reload and pull-up maps to the next page.
        gv_video.setMode(PullToRefreshBase.Mode.BOTH);
        gv_video.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(MVideosActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Push mode has no paging, so both gestures just fetch the whole list for the id
                // again.
                if (isPush) {
                    getVideoList();
                } else {
                    // The reset must happen before the request, because the success handler clears
                    // old items only when the page is 1.
                    mCurrentPage = 1;
                    getMoreVideo();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                String label = DateUtils.formatDateTime(MVideosActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if (isPush) {
                    getVideoList();
                } else {
                    // Example: with page 1 on screen, a pull-up sets the page to 2 and requests
                    // "2". Those results are appended because the page is no longer 1.
                    mCurrentPage++;
                    getMoreVideo();
                }

            }
        });
        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped item from the backing list to decide whether viewing is gated.
                VideoInfo vb = mVideoInfos.get(position);
            	SharedPreferences sharedPreferences = getSharedPreferences("user",
						Context.MODE_PRIVATE);
                // Gated when share is "1", the "evalueate" preference is "1" and "isReview" is
                // false. With no stored preferences the defaults are "1" and false, so a
                // first-time user is gated on every share "1" item.
                if ("1".equals(vb.getShare())
                		&& sharedPreferences.getString("evalueate", "1").equalsIgnoreCase("1")&& !sharedPreferences.getBoolean("isReview", false)) {
                	Toast.makeText(MVideosActivity.this, "该影片需要好评之后才能观看", Toast.LENGTH_LONG).show();
                goReview(MVideosActivity.this);
				}else {
					// Ungated taps open the detail screen with the VideoInfo under the
					// "video_info" extra. Because of that putExtra call, VideoInfo has to be a
					// type an Intent can carry.
					Object object = parent.getItemAtPosition(position);
					VideoInfo videoInfo = (VideoInfo) object;
	                Intent intent = new Intent(MVideosActivity.this, VideoDetailActivity.class);
	                intent.putExtra("video_info", videoInfo);
	                startActivity(intent);
	                
				}
            }

        });

        // This runs after onCreate returns. setRefreshing only shows the header (it calls no
        // listener), so the first load is made here.
        gv_video.postDelayed(new Runnable() {
            @Override
            public void run() {
                gv_video.setRefreshing();
                if (isPush) {
                    getVideoList();
                } else {
                    getMoreVideo();
                }
            }
        }, 200);
    }

    /**
     * Shows a modal dialog asking for a rating. Its positive button opens this app's page in a
     * market app, and its negative button only closes the dialog.
     */
    private void goReview(final Context context) {
        // Declared final so the button handler below can read the package list after goReview
        // returns.
        final List<ApplicationInfo> list = MarketUtils.filterInstalledPkgs(context, context.getPackageName());
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("离精彩视频只差一步了！\n" + "给五星好评解锁观看！")
                .setPositiveButton("去好评",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Prefer the brand's own market, otherwise the first installed one
                                if (Build.BRAND.equalsIgnoreCase("XiaoMi")) {
                                    // Each brand branch scans for that brand's market. Example: a
                                    // list of [A, the brand's market] launches the brand's market
                                    // at index 1 and stops. A list of [A, B] has no match, so at
                                    // the last index it launches A, the first entry.
                                    for (int j = 0; j < list.size(); j++) {
                                        if (list.get(j).packageName.equalsIgnoreCase("com.xiaomi.market")) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(j).packageName);
                                            break;
                                        } else if ((!list.get(j).packageName.equalsIgnoreCase("com.xiaomi.market")) && j == list.size() - 1) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(0).packageName);
                                        }
                                    }

                                } else if (Build.BRAND.equalsIgnoreCase("MeiZu")) {
                                    for (int j = 0; j < list.size(); j++) {
                                        if (list.get(j).packageName
                                                .equalsIgnoreCase("com.meizu.mstore")) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(j).packageName);
                                            break;
                                        } else if ((!list.get(j).packageName
                                                .equalsIgnoreCase("com.meizu.mstore"))
                                                && j == list.size() - 1) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(0).packageName);
                                        }
                                    }

                                } else if (Build.BRAND.equalsIgnoreCase("CoolPad")) {
                                    for (int j = 0; j < list.size(); j++) {
                                        if (list.get(j).packageName
                                                .equalsIgnoreCase("com.yulong.android.coolmart")) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(j).packageName);
                                            break;
                                        } else if ((!list.get(j).packageName
                                                .equalsIgnoreCase("com.yulong.android.coolmart"))
                                                && j == list.size() - 1) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(0).packageName);
                                        }
                                    }

                                } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                                    for (int j = 0; j < list.size(); j++) {
                                        if (list.get(j).packageName
                                                .equalsIgnoreCase("com.oppo.market")) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(j).packageName);
                                            break;
                                        } else if ((!list.get(j).packageName
                                                .equalsIgnoreCase("com.oppo.market"))
                                                && j == list.size() - 1) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(0).packageName);
                                        }
                                    }

                                } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
                                    for (int j = 0; j < list.size(); j++) {
                                        if (list.get(j).packageName
                                                .equalsIgnoreCase("com.bbk.appstore")) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(j).packageName);
                                            break;
                                        } else if ((!list.get(j).packageName
                                                .equalsIgnoreCase("com.bbk.appstore"))
                                                && j == list.size() - 1) {
                                            MarketUtils
                                                    .launchAppDetail(
                                                            context,
                                                            context.getPackageName(),
                                                            list.get(0).packageName);
                                        }
                                    }

                                } else if (!list.isEmpty()) {
                                    MarketUtils.launchAppDetail(context,
                                            context.getPackageName(),
                                            list.get(0).packageName);
                                }
                                // Runs after any launch attempt. With an empty package list, no
                                // branch launches anything and the dialog just closes.
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("下次再说",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
        // Not cancelable, so the back key does not close the dialog; only one of the two buttons
        // can.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    
    /**
     * Replaces the whole list with the server's list for id. It does not switch between the grid
     * and the failure panel.
     */
    private void getVideoList(){
        BeibeiVideoAPI.getMVideoList(MVideosActivity.this, id, new BasicTextHttpResponseHandler() {

            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
                // When ispost is false, the items already shown are left untouched.
                if (jsonObject.getBoolean("ispost")){
                    mVideoInfos.clear();
                    // UPPER_CAMEL_CASE makes Gson match Java field names to capitalised JSON keys.
                    // For example, a field videoName is read from the key "VideoName".
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(
                            FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                    List<VideoInfo> _video = gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("data").toString(),
                            new TypeToken<List<VideoInfo>>() {
                            }.getType());
                    // The list is cleared before the new items are added, so repeated pulls do not
                    // pile up duplicates.
                    mVideoInfos.addAll(_video);
                    mGridVideoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                gv_video.onRefreshComplete();
            }
        });
    }

    /**
     * Requests one page of the category held in type and either replaces or extends mVideoInfos
     * depending on mCurrentPage.
     */
    private void getMoreVideo(){
        BeibeiVideoAPI.getMoreVideo(MVideosActivity.this, type, mCurrentPage + "",
        		new BasicTextHttpResponseHandler() {
                    @Override
                    public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
                        if (jsonObject.getBoolean("ispost")){
                        	// A successful page brings the grid back if an earlier failure had
                        	// swapped in the failure panel.
                        	fl_download_failure.setVisibility(View.GONE);
                        	gv_video.setVisibility(View.VISIBLE);
                            Gson gson = new GsonBuilder().setFieldNamingPolicy(
                                    FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                            List<VideoInfo> _video = gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("data").toString(),
                                    new TypeToken<List<VideoInfo>>() {
                                    }.getType());
                            
                            // Page 1 comes from the first load, a pull-down or a retry, so only
                            // then are the old items discarded. Every later page is appended.
                            if (mCurrentPage == 1) {
                                mVideoInfos.clear();
                            }
                            mVideoInfos.addAll(_video);
                            mGridVideoAdapter.notifyDataSetChanged();
                        }else {
                        	// A response with ispost false is shown the same way as a network
                        	// failure.
                        	fl_download_failure.setVisibility(View.VISIBLE);
                        	gv_video.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        gv_video.onRefreshComplete();
                    }

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						// The parent's onFailure runs first, then the grid is hidden behind the
						// failure panel.
						super.onFailure(statusCode, headers, responseString, throwable);
						fl_download_failure.setVisibility(View.VISIBLE);
                    	gv_video.setVisibility(View.GONE);
					}
                });
    }

    @Override
    public void onClick(View v) {
        // Only two views are registered with this listener in onCreate: the back label and the
        // failure panel.
        switch (v.getId()) {
            case R.id.tv_top_bar_left:
                finish();
                break;
            case R.id.fl_videosfragment_download_failure:
        		// Retrying restarts from the first page in paged mode, so the list is rebuilt
        		// rather than appended to.
        		if (isPush) {
        			getVideoList();
				}else {
	                mCurrentPage = 1;
					getMoreVideo();
				}
                break;
            default:
                break;
        }
    }


}
