/*
 * Shows paged video search results for a keyword taken from the launching intent, with a search
 * box that offers suggestions as the user types. The initial delayed load, pull-to-refresh,
 * picking a suggestion, the keyboard search action and load-more all call search(). search() reads
 * the shared mCurrentPage and mCurrentKey and saves the keyword to a comma-joined history in
 * preferences. Results arrive asynchronously: page 1 clears the shared list, and when the "adshow"
 * preference is "1" the page's items are added only from the native ad callbacks, sometimes after
 * one ad row. The adapter holds the same list instance, so each change is followed by
 * notifyDataSetChanged.
 */
package com.telnero.yyxfvideo.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.mine.WatchHistoryActivity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.util.RefreshLayout;
import com.rallero.library.util.common.SoftKeyboardUtils;
import com.rallero.library.util.common.StringUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    private AutoCompleteTextView et_search_key;
    private RefreshLayout rl_search_result;
    private ListView lv_video_search;

    private List<VideoInfo> mVideoInfos; // 影片列表
    private SearchResultAdapter mGridVideoAdapter; // 影片列表适配器
    /**
     * Keyword reused by pull-to-refresh and load-more; set from the intent, when a suggestion
     * row is picked and when a search is typed.
     */
    private String mCurrentKey;
    /**
     * Next page to request. Every fresh search resets it to 1, and each successful response
     * advances it, so load-more reuses whatever value the last response left.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);

        et_search_key = (AutoCompleteTextView) findViewById(R.id.et_search_key);
        lv_video_search = (ListView) findViewById(R.id.gv_video_search);
        rl_search_result = (RefreshLayout) findViewById(R.id.rl_search_result);

        // Shows a search icon on the right when the box is empty and a clear icon otherwise.
        // Non-empty edits ask for suggestions, except the first one after mFirst is set. That
        // skipped edit includes the setText of the intent keyword below, because mFirst starts
        // true.
        et_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(s.toString()) && TextUtils.isEmpty(et_search_key.getText())) {
                    et_search_key.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search, 0);
                } else {
                    if (mFirst) {
                        mFirst = false;
                    } else {
                        suggestSearch(s.toString());
                    }
                    et_search_key.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
                }
            }
        });

        et_search_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-arms mFirst so that the next non-empty text change does not fetch
                // suggestions.
                mFirst = true;
                mCurrentKey = parent.getItemAtPosition(position).toString();
                SoftKeyboardUtils.hideSoftInput(SearchResultActivity.this);
                // The spinner is turned on by hand because setRefreshing does not call the refresh
                // listener. Resetting the page makes the response replace the list instead of
                // appending to it.
                rl_search_result.setRefreshing(true);
                mCurrentPage = 1;
                search(mCurrentKey);
            }
        });

        et_search_key.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand compound drawable, which is the search or clear icon
                // set by the watcher.
                Drawable drawableRight = et_search_key.getCompoundDrawables()[2];
                if (null != drawableRight && MotionEvent.ACTION_UP == event.getAction()) {
                    // Example: with width 600, right padding 16 and a 48-wide icon, the edge is
                    // 536, so a finger lifted at x greater than 536 clears the box.
                    int leftEdgeOfRightDrawable = et_search_key.getWidth() - et_search_key.getPaddingRight()
                            - drawableRight.getIntrinsicWidth();
                    if (event.getX() > leftEdgeOfRightDrawable) {
                        et_search_key.setText("");
                    }
                }
                // Returning false leaves the event to the view, so cursor placement and the soft
                // keyboard keep working.
                return false;
            }
        });

        et_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only a non-empty box starts a search. Its text also becomes mCurrentKey for
                // later refresh and load-more. Any other action returns false so the default
                // editor handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!StringUtils.isEmpty(et_search_key.getText().toString())) {
                        mCurrentPage = 1;
                        search(mCurrentKey = et_search_key.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // The launching intent must carry a non-null "key" string, because its length is read two
        // lines below.
        mCurrentKey = getIntent().getStringExtra("key");
        et_search_key.setText(mCurrentKey);
        et_search_key.setSelection(mCurrentKey.length());
        mVideoInfos = new ArrayList<>();
        // Header views are added before setAdapter, the order that older platform versions
        // require.
        lv_video_search.addHeaderView(new View(this));

        rl_search_result.setFooter(new ProgressBar(this));
        rl_search_result.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurrentPage = 1;
                search(mCurrentKey);
            }
        });
        // Load-more keeps mCurrentPage as it is, since the previous successful response has
        // already moved it to the next page.
        rl_search_result.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                search(mCurrentKey);
            }
        });

        mGridVideoAdapter = new SearchResultAdapter(mVideoInfos, this);
        lv_video_search.setAdapter(mGridVideoAdapter);

        // The first search runs 200 ms after setup. It takes the same path as a pull-to-refresh,
        // with the spinner shown by hand.
        lv_video_search.postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_search_result.setRefreshing(true);
                mCurrentPage = 1;
                search(mCurrentKey);
            }
        }, 200);
        findViewById(R.id.tv_watch_history).setOnClickListener(this);
    }

    // Skips the suggestion request for a text change that was set programmatically
    private boolean mFirst = true;

    /**
     * Requests suggestion words for the typed text. When ispost is true, it swaps the box's
     * dropdown adapter for a simple list built from the strings in data.data.
     */
    private void suggestSearch(String key) {
        BeibeiVideoAPI.suggestSearch(SearchResultActivity.this, key, new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response) throws Exception {
                if (response.getBoolean("ispost")) {
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                            .create();
                    List<String> words = gson.fromJson(response.getJSONObject("data")
                            .getJSONArray("data").toString(), new TypeToken<List<String>>() {
                    }.getType());
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchResultActivity.this, android.R.layout.simple_list_item_1, words);
                    et_search_key.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends one page request for key at mCurrentPage and adds the data.data items to the shared
     * list when ispost is true. The key is saved to history as soon as the request is sent, before
     * any response arrives.
     */
    private void search(String key) {
        BeibeiVideoAPI.search(this, key, String.valueOf(mCurrentPage), new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response) throws Exception {
                if (response.getBoolean("ispost")) {
                    // UPPER_CAMEL_CASE matches each VideoInfo field to a JSON key whose first
                    // letter is upper-cased. For example, a field called name is read from key
                    // Name.
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                            .create();
                    List<VideoInfo> videoInfos = gson.fromJson(response.getJSONObject("data")
                            .getJSONArray("data").toString(), new TypeToken<List<VideoInfo>>() {
                    }.getType());
                    // The old results are cleared only when page 1 arrives, so they stay visible
                    // while it loads.
                    if (mCurrentPage == 1)
                        mVideoInfos.clear();
                    // The "adshow" preference defaults to "1", which sends the items to the ad
                    // loader. In that case they are added from its callback after this method
                    // returns, not on this line.
                    if (getSharedPreferences("user", Context.MODE_PRIVATE).getString("adshow", "1").equalsIgnoreCase("1")) {
                        initAdvertisement(videoInfos);
                    } else {
                        mVideoInfos.addAll(videoInfos);
                    }
                    mGridVideoAdapter.notifyDataSetChanged();

                    // The page advances while held items are fewer than data.count. For example,
                    // count 45 with 20 held gives page 2. Ad rows are counted as items too. At the
                    // end it advances too, so a further load gets an empty page, not this one again.
                    if (mVideoInfos.size() < response.getJSONObject("data").getInt("count")) {
                        mCurrentPage++;
                    } else {
                        mCurrentPage++;
                        Toast.makeText(SearchResultActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish stops both the pull spinner and the load-more footer, so neither stays
                // visible whether the request succeeded or failed.
                rl_search_result.setRefreshing(false);
                rl_search_result.setLoading(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
        saveHistory(key);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing. It is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("搜索结果页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("搜索结果页");
    }

    @Override
    public void onClick(View v) {
        // In this class the listener is registered only on the watch-history label, in onCreate.
        switch (v.getId()) {
            case R.id.tv_watch_history:
                Intent intent = new Intent(this, WatchHistoryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the history as one comma-joined string under "history", oldest first and newest last.
     * Commas are removed from the key so it stays a single entry. Empty entries and earlier copies
     * of the key are dropped, then the key is appended. Only the first 20 stored entries are read,
     * so at most 21 are written. Example: stored "a,b,c" with key "b" becomes "a,c,b".
     */
    public void saveHistory(String key) {
        SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
        String longhistory = sp.getString("history", "");
        String newEntry = key.replace(",", "");
        String[] entries = longhistory.split(",");
        List<String> historyArray = new ArrayList<>();
        for (int i = 0; i < entries.length && i < 20; i++) {
            if (TextUtils.isEmpty(entries[i])) {
                continue;
            }
            if (!entries[i].equals(newEntry))
                historyArray.add(entries[i]);
        }
        historyArray.add(newEntry);
        StringBuilder sb = new StringBuilder();
        for (String s : historyArray) {
            sb.append(s).append(",");
        }
        // Removes the trailing comma. historyArray always holds at least the new entry, so sb is
        // never empty here.
        sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        sp.edit().putString("history", sb.toString()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests native ads and adds this page's items inside the outcome callbacks. When a
     * non-empty result loads, one row built from the first ad goes ahead of them. With no ad, an
     * error or an empty result, only the items are added. loadAD(2) asks for two ads, but only
     * index 0 is used.
     */
    private void initAdvertisement(final List<VideoInfo> videoInfos) {
        NativeAD nativeAD = new NativeAD(this, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (list.size() > 0) {
                    // The ad row is a VideoInfo carrying the ad reference, which the adapter
                    // checks for a non-null value. It shows the ad's description as the tag, its
                    // title as the name and its image URL as the picture.
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setAdInfo(list.get(0));
                    videoInfo.setTag(list.get(0).getDesc());
                    videoInfo.setName(list.get(0).getTitle());
                    videoInfo.setPicture(list.get(0).getImgUrl());
                    mVideoInfos.add(videoInfo);
                    mVideoInfos.addAll(videoInfos);
                } else {
                    mVideoInfos.addAll(videoInfos);
                }
                mGridVideoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNoAD(AdError adError) {
                mVideoInfos.addAll(videoInfos);
                mGridVideoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                mVideoInfos.addAll(videoInfos);
                mGridVideoAdapter.notifyDataSetChanged();
            }
        });
        nativeAD.loadAD(2);
    }
}
