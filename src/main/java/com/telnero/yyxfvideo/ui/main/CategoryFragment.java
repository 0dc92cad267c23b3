/*
 * Shows video categories in a grid with pull-to-refresh, showing a disk-cached copy first and then
 * the network result. onCreate opens a DiskLruCache in an "http" folder under the app cache
 * directory. The view setup posts a read of the cached JSON into the grid and then starts a
 * network fetch. Each successful response replaces the grid adapter and rewrites the cache entry
 * under the same key. If opening the cache fails, cache stays null and both the cache read and the
 * cache write are skipped. The cache is closed in onDestroy.
 */
package com.telnero.yyxfvideo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.VideoType;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.telnero.yyxfvideo.ui.category.CategoryAdapter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruCache;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.rallero.library.util.common.StorageUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout ptsv_container;
    private GridView gv_video_category;
    private List<VideoType> categories;
    private DiskLruCache cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The app versionCode is the cache version, so DiskLruCache discards old entries after
            // an upgrade. Each entry holds one value, and the total size is capped at 1024 * 1024
            // = 1,048,576 bytes.
            cache = DiskLruCache.open(new File(StorageUtils.getCacheDirectory(getActivity()).toString(), "http"), getVersionNum(getActivity()), 1, 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeSilently ignores any IOException thrown while closing the cache.
        IoUtils.closeSilently(cache);
    }

    @Override
    public int getContentResource() {
        return R.layout.category_fragment;
    }

    @Override
    public void onCreateView(View contentView, Bundle savedInstanceState) {
        ptsv_container = (SwipeRefreshLayout) contentView.findViewById(R.id.ptsv_container);
        gv_video_category = (GridView) contentView.findViewById(R.id.gv_video_category);


        // A swipe runs the same fetch, and the handler's onFinish stops the spinner.
        ptsv_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategories();
            }
        });
        // Posting defers the cache read to the main thread's queue, after the view setup returns.
        gv_video_category.post(new Runnable() {
            @Override
            public void run() {
                if (cache == null) {
                    return;
                }
                DiskLruCache.Snapshot snapshot = null;
                try {
                    // The key is derived from the literal "getCategories", the same key the fetch
                    // writes to.
                    snapshot = cache.get(getKey("getCategories"));
                    if (snapshot != null) {
                        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                        // This local list shadows the field, so a cache hit fills only the grid
                        // and leaves the categories field untouched.
                        List<VideoType> categories = gson.fromJson(snapshot.getString(0), new TypeToken<List<VideoType>>() {
                        }.getType());
                        gv_video_category.setAdapter(new CategoryAdapter(categories, getActivity()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the snapshot in finally releases its file streams even when parsing
                    // throws.
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }
        });

        getCategories();
    }

    /**
     * Md5FileNameGenerator turns the string into a name of digits and lowercase letters, a form
     * DiskLruCache accepts as a key.
     */
    private String getKey(String url) {
        return new Md5FileNameGenerator().generate(url);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the system settings screen so the user can turn on a network connection.
            case R.id.tv_no_network:// 无网络点击
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取分类列表
     */
    private void getCategories() {
        // Skips the request once the fragment is detached, because the call needs a Context.
        if (getActivity() != null) {
            BeibeiVideoAPI.getClass(getActivity(), new BasicTextHttpResponseHandler() {
                @Override
                public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response) throws Exception {
                    // A false "ispost" leaves both the grid and the cache unchanged.
                    if (response.getBoolean("ispost")) {
                        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                        categories = gson.fromJson(response.getJSONObject("data").getJSONArray("data").toString(), new TypeToken<List<VideoType>>() {
                        }.getType());
                        gv_video_category.setAdapter(new CategoryAdapter(categories, getActivity()));

                        if (cache != null) {
                            // The old entry is removed before the new one is written. Index 0 is
                            // the only value slot, matching the value count of 1 used in open.
                            // Nothing is visible to readers until commit.
                            cache.remove(getKey("getCategories"));
                            DiskLruCache.Editor editor = cache.edit(getKey("getCategories"));
                            editor.set(0, response.getJSONObject("data").getJSONArray("data").toString());
                            editor.commit();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    ptsv_container.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * Returns the installed versionCode, or 1 if the package lookup fails.
     */
    public static int getVersionNum(Context ctx) {
        int versionNum = 1;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionNum = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionNum;
    }
}
