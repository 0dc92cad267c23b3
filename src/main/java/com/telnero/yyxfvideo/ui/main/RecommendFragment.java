/*
 * Shows a recommendation screen: a header with a horizontal carousel and a vertical ad pager above
 * a list of home categories. onCreate opens a disk cache, and onCreateView fills the carousel and
 * categories from it before asking the server for fresh data 200 ms later. The carousel and
 * category requests run as a pair that shares trueNum, isComplete and isCache: the second one to
 * finish stops the refresh spinner and decides whether to show the failure image. Each successful
 * response is written back to the cache. Both pagers auto-scroll by runnables posted in onResume
 * and removed in onPause.
 */
package com.telnero.yyxfvideo.ui.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.HomeAd;
import com.telnero.yyxfvideo.entity.HomeType;
import com.telnero.yyxfvideo.entity.HomeVideo;
import com.telnero.yyxfvideo.entity.MySelfAd;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.test.MyViewPager;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.telnero.yyxfvideo.ui.recommend.RecommendAdAdapter;
import com.telnero.yyxfvideo.ui.recommend.RecommendAdapter;
import com.telnero.yyxfvideo.ui.recommend.RecommendTopAdapter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruCache;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.rallero.library.util.common.StorageUtils;
import com.rallero.library.widget.verticalviewpager.VerticalViewPager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 推荐
 */


public class RecommendFragment extends BaseFragment {
    /**
     * Carousel auto-scroll period in milliseconds (4000); the ad pager waits this plus 9000, so
     * 13000 ms per step.
     */
    private final int SCROLL_TIME = 4 * 1000;
    private MyViewPager viewpager_recommend;
    private VerticalViewPager viewpager_ad;
    private CirclePageIndicator indicator_recommend;
    private SwipeRefreshLayout rl_recommend;
    private ListView mListView;
    private RecommendAdapter mRecommendAdapter;
    private List<HomeType> mHomeTypes;
    private List<MySelfAd> adMList;
    private View recommend_top;
    /**
     * Advances the vertical ad pager one page with wrap-around, e.g. count 3 and current 2 gives
     * (2+1)%3 = 0. It re-posts itself even when the adapter is null or empty, so the loop keeps
     * running until onPause removes it.
     */
    private Runnable mAdAutoScroller = new Runnable() {
        @Override
        public void run() {
            com.rallero.library.widget.verticalviewpager.PagerAdapter adapter = viewpager_ad.getAdapter();
            if (adapter != null && adapter.getCount() != 0) {
                viewpager_ad.setCurrentItem((viewpager_ad.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            viewpager_ad.postDelayed(this, SCROLL_TIME + 9 * 1000);
        }
    };
    /**
     * 缓存
     */
    private DiskLruCache cache;
    /**
     * 请求接口判读
     */
    private int trueNum;
    /**
     * Set true by whichever of the two paired requests finishes first, so the second onFinish
     * knows both are done. trueNum counts successes in the current round (0 to 2), and isCache is
     * set once either cache load parsed, so an offline start with cached content never shows the
     * failure image.
     */
    private boolean isComplete;
    /**
     * 是否缓存过
     */
    private boolean isCache;
    private ImageView iv_failure;
    /**
     * Same wrap-around step as the ad scroller, but for the carousel and every SCROLL_TIME (4 s).
     */
    private Runnable mAutoScroller = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewpager_recommend.getAdapter();
            if (adapter != null && adapter.getCount() != 0) {
                viewpager_recommend.setCurrentItem((viewpager_recommend.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            viewpager_recommend.postDelayed(this, SCROLL_TIME);
        }
    };
    /**
     * Channel argument that getLiveInfo sends to getLiveList.
     */
    private String type = "meinv_mm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Opens an "http" folder inside the app cache directory with one value per entry and a
            // 1 MiB size limit. The app version is passed as the cache version, so DiskLruCache
            // discards old entries after an upgrade. If opening fails, cache stays null and every
            // later use is guarded by a null check.
            cache = DiskLruCache.open(new File(StorageUtils.getCacheDirectory(getActivity()).toString(), "http"), getVersionNum(getActivity()), 1, 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionCode, or 1 if the package lookup throws NameNotFoundException.
     */
    public static int getVersionNum(Context context) {
        int versionCode = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onCreateView(View contentView, Bundle savedInstanceState) {
        rl_recommend = (SwipeRefreshLayout) contentView.findViewById(R.id.rl_recommend);
        mListView = (ListView) contentView.findViewById(R.id.lv_recommend);
        iv_failure = (ImageView) contentView.findViewById(R.id.recommend_iv);
        // Retry from the failure image: it restores the list, starts the spinner, resets the pair
        // counters and reissues both requests, just like a pull-to-refresh.
        iv_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_failure.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                rl_recommend.setRefreshing(true);
                isComplete = false;
                trueNum = 0;
                getViewPagerData();
                getHomeType();
            }
        });

        // The header is inflated without a parent and added before setAdapter, since older
        // ListView versions reject addHeaderView after an adapter is set.
        recommend_top = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_top, null);
        viewpager_recommend = (MyViewPager) recommend_top.findViewById(R.id.vp_recommend);
        viewpager_ad = (VerticalViewPager) recommend_top.findViewById(R.id.vp_ad);
        indicator_recommend = (CirclePageIndicator) recommend_top.findViewById(R.id.indicator_recommend);
        // Placeholder adapter with a null list until cached or server data replaces it.
        viewpager_recommend.setAdapter(new RecommendTopAdapter(null));
        mHomeTypes = new ArrayList<>();
        mRecommendAdapter = new RecommendAdapter(getActivity(), mHomeTypes);
        mListView.addHeaderView(recommend_top);
        mListView.setAdapter(mRecommendAdapter);
        // Pull-to-refresh jumps both pagers back to page 0 and resets the counters before the two
        // requests, so their onFinish logic starts a fresh round.
        rl_recommend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewpager_recommend.setCurrentItem(0, true);
                isComplete = false;
                trueNum = 0;
                viewpager_ad.setCurrentItem(0, true);
                getViewPagerData();
                getHomeType();
            }
        });

        // Cached data is loaded synchronously, before any network call, so content can appear
        // while the request is pending.
        if (cache != null) {
            loadViewPagerDataCache();
            loadHomeTypeCache();
        }

        // The first network refresh is delayed 200 ms, and the getActivity check skips it if the
        // fragment has been detached by then.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    rl_recommend.setRefreshing(true);
                    viewpager_recommend.setCurrentItem(0, true);
                    isComplete = false;
                    trueNum = 0;
                    viewpager_ad.setCurrentItem(0, true);
                    getViewPagerData();
                    getHomeType();
                }
            }
        }, 200);


    }

    //加载首页分类缓存
    private void loadHomeTypeCache() {
        DiskLruCache.Snapshot snapshot = null;
        try {
            // Uses the same key as the write in getHomeType. The cached string is the raw "data"
            // array, and Gson's UPPER_CAMEL_CASE policy maps fields to capitalised JSON names such
            // as "Id".
            snapshot = cache.get(getKey("getHomeType"));
            if (snapshot == null) {
                return;
            }
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
            List<HomeType> homeTypes = gson.fromJson(snapshot.getString(0), new TypeToken<List<HomeType>>() {
            }.getType());
            mHomeTypes.clear();
            mHomeTypes.addAll(homeTypes);
            isCache = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    //加载轮播图缓存
    private void loadViewPagerDataCache() {
        DiskLruCache.Snapshot snapshot = null;
        try {
            // Reads the raw array that getViewPagerData stores. It is parsed by hand here rather
            // than with Gson as on the network path.
            snapshot = cache.get(getKey("getViewPagerData"));
            if (snapshot == null) {
                return;
            }
            List<HomeAd> homeAds = new ArrayList<>();

            String json = snapshot.getString(0);

            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    HomeAd homeAd = new HomeAd();
                    homeAd.setId(jsonArray.optJSONObject(i).optString("Id"));
                    homeAd.setPicture(jsonArray.optJSONObject(i).optString("Picture"));
                    homeAd.setTitle(jsonArray.optJSONObject(i).optString("Title"));
                    homeAd.setClazz(jsonArray.optJSONObject(i).optString("Clazz"));
                    homeAd.setParams(jsonArray.optJSONObject(i).optString("Params"));
                    // optString returns "" for a missing LinkType, and parseInt("") throws
                    // NumberFormatException. The outer catch (Exception) then abandons the whole
                    // cache load with isCache left false. A missing "Video" object ends it the
                    // same way, through a null dereference.
                    homeAd.setLinkType(Integer.parseInt(jsonArray.optJSONObject(i).optString("LinkType")));

                    VideoInfo video = new VideoInfo();
                    video.setId(jsonArray.optJSONObject(i).optJSONObject("Video").optString("Id"));
                    video.setShare(jsonArray.optJSONObject(i).optJSONObject("Video").optString("Share"));
                    video.setThirdType(jsonArray.optJSONObject(i).optJSONObject("Video").optString("ThirdType"));
                    homeAd.setVideo(video);

                    homeAds.add(homeAd);
                }
                // The placeholder carousel is kept when the cached array is empty.
                if (homeAds != null && homeAds.size() > 0) {
                    viewpager_recommend.setAdapter(new RecommendTopAdapter(homeAds));
                }
                isCache = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    /**
     * Hashes the name with Md5FileNameGenerator, so reads and writes of one method name hit the
     * same entry under a key made only of characters DiskLruCache accepts.
     */
    private String getKey(String string) {
        return new Md5FileNameGenerator().generate(string);
    }

    @Override
    public void onResume() {
        super.onResume();
        getAdList();
        indicator_recommend.setViewPager(viewpager_recommend);

        viewpager_recommend.postDelayed(mAutoScroller, 2 * 1000);
        viewpager_ad.postDelayed(mAdAutoScroller, 2* 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the runnables here balances the posts in onResume; otherwise each resume would
        // add another scroll loop.
        viewpager_recommend.removeCallbacks(mAutoScroller);
        viewpager_ad.removeCallbacks(mAdAutoScroller);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cache opened in onCreate; a new fragment instance opens it again.
        IoUtils.closeSilently(cache);
    }

    private void getAdList() {
        BeibeiVideoAPI.getAdList(getActivity(), new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
                // The self-promotion list is reused across calls: it is cleared if it has items,
                // or created on first use. These ads are not cached and do not count toward
                // trueNum.
                if (jsonObject.optBoolean("ispost")) {
                    if (adMList != null && adMList.size() > 0) {
                        adMList.clear();
                    }
                    if (adMList == null) {
                        adMList = new ArrayList<>();
                    }
                    JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MySelfAd mySelfAd = new MySelfAd();
                            mySelfAd.setPicture(jsonArray.optJSONObject(i).optString("Picture"));
                            mySelfAd.setUrl(jsonArray.optJSONObject(i).optString("Url"));
                            mySelfAd.setLinkType(jsonArray.optJSONObject(i).optString("Linktype"));
                            adMList.add(mySelfAd);
                        }
                    }
                    // A new adapter is set even when the array was empty or missing;
                    // mAdAutoScroller then sees count 0 and only reschedules.
                    viewpager_ad.setAdapter(new RecommendAdAdapter(adMList, getActivity()));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void getViewPagerData() {
        BeibeiVideoAPI.getHomeAd(getActivity(), new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
                // getBoolean, unlike optBoolean in getAdList, throws if "ispost" is absent, so the
                // rest of this handler is skipped.
                if (jsonObject.getBoolean("ispost")) {
                    Gson gson = new GsonBuilder().setVersion(1.0)
                            .setPrettyPrinting()
                            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                            .create();
                    List<HomeAd> homeAds = gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("data").toString(), new TypeToken<List<HomeAd>>() {
                    }.getType());
                    // Replacing the adapter, not updating it, makes the carousel restart from the
                    // new list's first page.
                    viewpager_recommend.setAdapter(new RecommendTopAdapter(homeAds));
                    if (cache != null) {
                        // Stores the exact array string, so loadViewPagerDataCache can rebuild the
                        // carousel on the next launch.
                        DiskLruCache.Editor edit = cache.edit(getKey("getViewPagerData"));
                        edit.set(0, jsonObject.getJSONObject("data").getJSONArray("data").toString());
                        edit.commit();
                    }
                    // Counted only after parsing and the cache write both got through without an
                    // exception.
                    trueNum++;
                }
            }

            // Shared completion rule for the pair. For example, if the carousel succeeds (trueNum
            // 1) and the category request fails, the second onFinish sees isComplete true and
            // trueNum 1, so it only stops the spinner. The failure image appears only when both
            // fail and nothing came from the cache.
            @Override
            public void onFinish() {
                if (isComplete) {
                    if (trueNum == 0 && !isCache) {
                        iv_failure.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.INVISIBLE);
                    }
                    rl_recommend.setRefreshing(false);
                } else {
                    isComplete = true;
                }
            }

        });
    }

    private void getHomeType() {
        BeibeiVideoAPI.getHomeType(getActivity(), new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(final int statusCode, final Header[] headers, final JSONObject jsonObject) throws Exception {
                // Category fields are read one by one with opt getters (missing values become ""
                // or 0), while each video is mapped by Gson with capitalised field names.
                if (jsonObject.getBoolean("ispost")) {
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                    List<HomeType> homeTypes = new ArrayList<>();

                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HomeType homeType = new HomeType();
                        JSONObject json = jsonArray.optJSONObject(i);
                        homeType.setColumns(json.optInt("Columns"));
                        homeType.setId(json.optString("Id"));
                        homeType.setName(json.optString("Name"));
                        homeType.setHasMore(json.optString("HasMore"));
                        homeType.setActivity(json.optString("Activity"));
                        homeType.setParams(json.optString("Params"));
                        JSONArray videoArray = json.optJSONArray("HomeVideoList");
                        List<HomeVideo> homeVideos = new ArrayList<>();
                        for (int j = 0; j < videoArray.length(); j++) {
                            HomeVideo homeVideo = gson.fromJson(videoArray.optJSONObject(j).toString(), HomeVideo.class);
                            // Only the first video of the first category can become a native ad.
                            // This needs the "adshow" value in the "user" preferences to equal
                            // "1", ignoring case, and a missing value defaults to "1".
                            if (i == 0 && j == 0 && getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("adshow", "1").equalsIgnoreCase("1")) {
                                initAdvertisement(homeVideo);
                            }
                            homeVideos.add(homeVideo);
                        }
                        homeType.setHomeVideoList(homeVideos);
                        homeTypes.add(homeType);
                    }
                    // The list is refilled in place because the adapter was built around this same
                    // list object; assigning a new list would leave the adapter showing the old
                    // one.
                    mHomeTypes.clear();
                    mHomeTypes.addAll(homeTypes);
                    mRecommendAdapter.notifyDataSetChanged();
                    if (cache != null) {
                        DiskLruCache.Editor edit = cache.edit(getKey("getHomeType"));
                        // Only the raw array is cached; loadHomeTypeCache later maps it with Gson
                        // rather than this manual loop.
                        edit.set(0, jsonObject.getJSONObject("data").getJSONArray("data").toString());
                        edit.commit();
                    }
                    trueNum++;
                }
            }

            @Override
            public void onFinish() {
                if (isComplete) {
                    if (trueNum == 0 && !isCache) {
                        iv_failure.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.INVISIBLE);
                    }
                    rl_recommend.setRefreshing(false);
                } else {
                    isComplete = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }

    /**
     * Fetches live videos for the given channel and appends them to the category's existing video
     * list, so each call grows it. The list view is then told to redraw.
     */
    private void getLiveInfo(final HomeType homeType) {
        BeibeiVideoAPI.getLiveList(getActivity(), type, new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
                if (jsonObject.optBoolean("ispost")) {
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                    JSONArray videoArray = jsonObject.optJSONObject("data").optJSONArray("data");
                    List<HomeVideo> homeVideos = new ArrayList<>();
                    for (int j = 0; j < videoArray.length(); j++) {
                        HomeVideo homeVideo = gson.fromJson(videoArray.optJSONObject(j).toString(), HomeVideo.class);
                        homeVideos.add(homeVideo);
                    }
                    homeType.getHomeVideoList().addAll(homeVideos);
                    mRecommendAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initAdvertisement(final HomeVideo homeVideo) {
        // Requests native ads asynchronously with the two identifier strings shown. The callback
        // writes into the HomeVideo already added to the category list.
        NativeAD nativeAD = new NativeAD(getActivity(), "YOUR_APP_ID", "YOUR_POS_ID", new NativeAD.NativeAdListener() {

            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // Only the first returned ad is used: its description, title and image fill a
                // VideoInfo that replaces the video's info. No notifyDataSetChanged is called, so
                // the change shows on the list's next redraw.
                if (list.size() > 0) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setAdInfo(list.get(0));
                    videoInfo.setTag(list.get(0).getDesc());
                    videoInfo.setName(list.get(0).getTitle());
                    videoInfo.setPicture(list.get(0).getImgUrl());
                    homeVideo.setVideo(videoInfo);
                }
            }

            @Override
            public void onNoAD(AdError adError) {

            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

            }


        });
        // Asks for up to two ads although only the first is read.
        nativeAD.loadAD(2);
    }

    @Override
    public int getContentResource() {
        return R.layout.recommend_fragment;
    }

}
