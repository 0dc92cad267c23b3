/*
 * Shows one category's videos as a paged list that loads page 1 on open and on pull-down, and the
 * next page when the RefreshLayout footer asks for more. Each load goes through getVideoList,
 * whose response handler fills mVideoInfos, the list the adapter draws from, and moves
 * mCurrentPage on. A full page of 30 may then call loadAD, which appends ad rows to that same
 * list. A failed or rejected response hides the list behind a failure image, and tapping that
 * image repeats the request for the current page. Create it through newInstance, since
 * onCreateView reads the VideoType from its arguments.
 */
package com.telnero.yyxfvideo.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.entity.VideoType;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.util.RefreshLayout;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class VideosFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private ImageView iv_download_failure;

	private RefreshLayout rl_cate;
	private CategoryGridVideoAdapter mGridVideoAdapter;
	private List<VideoInfo> mVideoInfos;
	/**
	 * Next page to request, counted from 1; pull-down and the initial load reset it to 1, and only
	 * a successful response moves it.
	 */
	private int mCurrentPage = 1;
	private ListView lv_video;

	private String mHomeType;
	private String mVideoType;
	private String mStarId; // star id
	private VideoType type;

	int category_two = 2;

	/**
	 * The VideoType is stored under "videotype", the key onCreateView reads it back from, so the
	 * fragment relies on being built here.
	 */
	public static VideosFragment newInstance(VideoType type) {
		VideosFragment fragment = new VideosFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("videotype", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Requests page mCurrentPage for this fragment's type, passing the host activity's star id and
	 * home type plus category_two as a string. Returns at once when the fragment has no activity,
	 * since the request needs it as its context.
	 */
	private void getVideoList() {
		if (getActivity() == null)
			return;

		BeibeiVideoAPI.getVideoList(getActivity(), mStarId, mHomeType, type.getId(),
				String.valueOf(mCurrentPage), category_two + "",
				new BasicTextHttpResponseHandler() {
					@Override
					public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {

						if (jsonObject.getBoolean("ispost")) {
							rl_cate.setVisibility(View.VISIBLE);
							iv_download_failure.setVisibility(View.GONE);

							// UPPER_CAMEL_CASE makes Gson match a field such as name to a JSON key
							// Name.
							Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
							// The rows sit in an array named data inside the outer data object.
							List<VideoInfo> videoInfos = gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("data").toString(), new TypeToken<List<VideoInfo>>() {
							}.getType());
							// Clearing only after a good first page keeps the old rows on screen
							// while a refresh is in flight.
							if (mCurrentPage == 1) {
								mVideoInfos.clear();
							}
							mVideoInfos.addAll(videoInfos);
							mGridVideoAdapter.notifyDataSetChanged();
							// "count" is the server's total. The page advances while no more rows
							// are held, so also past the last page, where the empty page below
							// undoes it; e.g. count 75 with 60 held moves to page 3.
							// mVideoInfos also holds the ad rows that loadAD adds; they are not
							// counted.
							int rows = 0;
							for (VideoInfo info : mVideoInfos) {
								if (info.getAdInfo() == null) rows++;
							}
							if (rows <= jsonObject.getJSONObject("data").getInt("count")) {
								mCurrentPage++;
							}

							// Ads are requested only after a full page of 30, while the fragment
							// is still in its activity. The "adshow" preference defaults to "1",
							// so ads load unless it is set to something else.
							if(videoInfos != null && videoInfos.size() == 30 && getActivity() != null){
								String ifAd = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE).getString("adshow", "1");

								if(ifAd.equalsIgnoreCase("1")){
                                    loadAD();
                                }
							}
							// Together with the increment above, an empty page 3 moves the page to
							// 4 and back to 3, so the next load-more asks for page 3 again. On
							// page 1 the same steps go 1, 2, 1.
							if ((videoInfos == null || videoInfos.size() == 0) && mCurrentPage > 1) {
								mCurrentPage--;
								if (getActivity() != null) {
									Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// With ispost false the failure image replaces the list, but the rows
							// already held are kept.
							rl_cate.setVisibility(View.GONE);
							iv_download_failure.setVisibility(View.VISIBLE);
						}
					}

					// A network or HTTP failure is treated like a rejected response; the failure
					// image then works as the retry button in onClick.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						rl_cate.setVisibility(View.GONE);
						iv_download_failure.setVisibility(View.VISIBLE);
						
					}

					// Clears both the pull-down spinner and the footer loader, since either one
					// can have started this request.
					@Override
					public void onFinish() {
						rl_cate.setRefreshing(false);
						rl_cate.setLoading(false);
					}
				});
	}
	

    /**
     * Asks the native ad SDK for 2 ads. Each ad becomes a VideoInfo whose adInfo holds the ad and
     * whose name, watchcount and picture come from the ad's title, description and image URL, so
     * the adapter can draw it like a video. Ad rows go to the end of mVideoInfos, after the page
     * just loaded, and a page-1 reload clears them with everything else.
     */
    private void loadAD() {
        NativeAD nativeAD = new NativeAD(getActivity(), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeAD.NativeAdListener() {

            // No ad, or an ad error, adds nothing to the list.
            @Override
            public void onNoAD(AdError adError) {

            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADLoaded(List<NativeADDataRef> nativeADDataRefs) {
                if (nativeADDataRefs.size() > 0) {
                    for (int i = 0; i < nativeADDataRefs.size(); i++) {
                        VideoInfo infos = new VideoInfo();
                        infos.setAdInfo(nativeADDataRefs.get(i));
                        infos.setWatchcount(nativeADDataRefs.get(i).getDesc());
                        infos.setName(nativeADDataRefs.get(i).getTitle());
                        infos.setPicture(nativeADDataRefs.get(i).getImgUrl());
                        mVideoInfos.add(infos);
                    }
                    mGridVideoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

            }
        });
        nativeAD.loadAD(2);

    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Retry keeps mCurrentPage, so it repeats whichever page failed; setRefreshing shows the
		// spinner that onFinish later clears.
		case R.id.iv_videosfragment_download_failure:

			
			rl_cate.setRefreshing(true);
			getVideoList();
			break;

		default:
			break;
		}
	}

	@Override
	public int getContentResource() {
		return R.layout.videos_activity;
	}

	@Override
	public void onCreateView(View contentView, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=contentView;
		iv_download_failure=(ImageView) view.findViewById(R.id.iv_videosfragment_download_failure);
		iv_download_failure.setOnClickListener(this);

		type = (VideoType) getArguments().getSerializable("videotype");

		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(width / 4, 10);
		viewLP.gravity = Gravity.CENTER_HORIZONTAL;
		// These query values come from the host activity's intent; a missing extra becomes an
		// empty string, so the request never gets null for them.
		mHomeType = getActivity().getIntent().getStringExtra("home_type");
		mVideoType = getActivity().getIntent().getStringExtra("video_type");
		mStarId = getActivity().getIntent().getStringExtra("star_id");
		mHomeType = mHomeType == null ? "" : mHomeType;
		mVideoType = mVideoType == null ? "" : mVideoType;
		mStarId = mStarId == null ? "" : mStarId;

		lv_video = (ListView) view.findViewById(R.id.gv_video);

		rl_cate = (RefreshLayout) view.findViewById(R.id.ll_videosfragment);
		// An empty header view, added before setAdapter, the order that ListView on older
		// platforms requires.
		View header = new View(getActivity());
		lv_video.addHeaderView(header);

		ProgressBar pb = new ProgressBar(getActivity());

		// This spinner is the footer shown while a load-more runs.
		rl_cate.setFooter(pb);
		rl_cate.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mCurrentPage = 1;
				getVideoList();
			}
		});

		// Load-more requests mCurrentPage as the last success left it.
		rl_cate.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				getVideoList();
			}
		});

		mVideoInfos = new ArrayList<VideoInfo>();

		// The adapter is given mVideoInfos; the handlers change that list only in place and then
		// call notifyDataSetChanged.
		mGridVideoAdapter = new CategoryGridVideoAdapter(mVideoInfos, 2);
		lv_video.setAdapter(mGridVideoAdapter);

		// The first load runs 200 ms after setup. It turns the spinner on and calls getVideoList
		// for page 1 directly, because setting the refreshing state does not call the refresh
		// listener.
		lv_video.postDelayed(new Runnable() {

			@Override
			public void run() {
				rl_cate.setRefreshing(true);
				mCurrentPage = 1;
				getVideoList();
			}
		}, 200);

	}

}
