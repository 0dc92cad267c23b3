/*
 * Shows the current video's name, favourite state, source lines and a guess-you-like list, all
 * driven by EventBus events received while the fragment is resumed. A VideoInfo event fills the
 * header, asks the server whether the video is collected, and loads recommendations. A later
 * VideoDetailInfo event depends on that, since its handler reads mVideoInfo to find the episode
 * index, rebuild the valid source lines and check offline status. Picking a source line reworks
 * the held VideoDetailInfo and reposts it. The favourite button toggles collection on the server
 * and broadcasts a FavouriteEvent, which this fragment also receives to refresh the icon.
 */
package com.telnero.yyxfvideo.ui.media;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.entity.VideoUrl;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.telnero.yyxfvideo.ui.common.StarWorksAdapter;
import com.telnero.yyxfvideo.util.DownloadUtils;
import com.telnero.yyxfvideo.util.VideoPlayUrlUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.widget.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 视频介质播放页面 视频介绍fragment 选集页面 带开放式广告
 *         先是注册监听 VideoInfo 然后回调 VideoDetailInfo 黑媒体开始对对应 VideoDetailInfo
 *         进行播放
 */
public class VideoDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView tv_name;
	private TextView tv_num;
	private ImageView tv_add_to_favourite;
	private TextView tv_title;
	private MyListView lv_video_guess_like;


	private Toast mToast;
	private VideoInfo mVideoInfo;
	/**
	 * 当前选中的VideoDetailInfo 位置 初始化为0 默认为第一集
	 */
	private int mPlayingPosition;

	/**
	 * 图片格式设置
	 */
	public static DisplayImageOptions option = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888).handler(new Handler())
			.build();

	@Override
	public int getContentResource() {
		return R.layout.video_detail_fragment;
	}

	@Override
	public void onCreateView(View contentView, Bundle savedInstanceState) {

		tv_name = (TextView) contentView.findViewById(R.id.video_detail_tv_name);
		tv_num = (TextView) contentView.findViewById(R.id.video_detail_tv_num);
		tv_add_to_favourite = (ImageView) contentView
				.findViewById(R.id.tv_add_to_favourite);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		// onClick reads mVideoInfo, so the button relies on a VideoInfo event having arrived
		// before it is tapped.
		tv_add_to_favourite.setOnClickListener(this);

		lv_video_guess_like = (MyListView) contentView
				.findViewById(R.id.lv_video_guess_like);
	}
	

	
	
	/**
	 * 点击收藏
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_to_favourite:
			// Asks the server for the current state first and sends the opposite request: when
			// "ispost" is true the video is already collected and type "0" removes it, otherwise
			// type "1" adds it.
			BeibeiVideoAPI.isCollect(getActivity(),mVideoInfo.getId(),mVideoInfo.getThirdType(), new BasicTextHttpResponseHandler() {
				public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject object) throws Exception{
					if (object.getBoolean("ispost")) { 
						getScoreCollect("0", mVideoInfo.getThirdType());
					} else {
						getScoreCollect("1", mVideoInfo.getThirdType());
					}
				};
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				};
				public void onFinish() {
					super.onFinish();
				};
			});
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause means events posted while paused
		// never reach the handlers below; EventBus finds the onEventMainThread methods by
		// parameter type and runs them on the main thread.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Any ContentValues event triggers an offline check for the episode at mPlayingPosition; the
	 * payload itself is never read, and mVideoInfo must already be set with that index in range.
	 */
	public void onEventMainThread(ContentValues videoDetailUrl) {
		DownloadUtils.isOffline(getActivity(),mVideoInfo.getId(),mVideoInfo.getVideoDetailList().get(mPlayingPosition).getId());
		
	}

	/**
	 * 线路
	 */
	List<VideoUrl> urlList;
	/**
	 * Rebuilds urlList in place, keeping only URLs whose invalid flag equals "0" ignoring case;
	 * e.g. flags "0", "1" and null keep just the first. A null or empty URL list leaves urlList
	 * empty, and initResource then does nothing.
	 */
	private void setFrom(VideoDetailInfo videoDetailInfo){
		if (urlList == null) {
			urlList = new ArrayList<VideoUrl>();
		}
		urlList.clear();
		List<VideoUrl> urls = videoDetailInfo.getUrls();
		if (urls != null && urls.size()> 0) {
			for (int i = 0; i < urls.size(); i++) {
				if (urls.get(i).getInvalid() != null && urls.get(i).getInvalid().equalsIgnoreCase("0")) {
					urlList.add(urls.get(i));
				}
			}
		}
		initResource();
	}

	/**
	 * 猜你喜欢
	 * */
	private void guessLike() {
		// Skipped when detached, since both the request and the preference read below need an
		// Activity.
		if (getActivity() != null) {
			BeibeiVideoAPI.guessLike(getActivity(),mVideoInfo.getId(),new BasicTextHttpResponseHandler() {
				public void onSuccessPerfect(int statusCode, Header[] headers,JSONObject response) throws Exception {
					if (response.getBoolean("ispost")) {
						// UPPER_CAMEL_CASE makes Gson match JSON keys such as Name to a field
						// name; the list itself sits in data.data of the response.
						Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
						List<VideoInfo>videoInfos = gson.fromJson(response.getJSONObject("data").getJSONArray("data").toString(), new TypeToken<List<VideoInfo>>() {}.getType());
						// The "adshow" value in the "user" preferences defaults to "1", so an ad
						// is requested unless it holds something else; on the other branch the
						// plain list is shown at once.
						if (getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("adshow", "1").equalsIgnoreCase("1")) {
							initAdvertisement(videoInfos);
						} else {
							lv_video_guess_like.setAdapter(new StarWorksAdapter(videoInfos, getActivity()));
						}
					}
				}
			});
		}
	}

	private void initAdvertisement(final List<VideoInfo> videoInfos) {
		// The list passed in is changed in place: onADLoaded appends the first returned ad,
		// wrapped as a VideoInfo carrying its title, description and image, at the end of the
		// recommendations, and onNoAD shows the recommendations unchanged.
		NativeAD nativeAD = new NativeAD(getActivity(), "YOUR_GDT_APP_ID",
				"YOUR_GDT_POSITION_ID", new NativeAD.NativeAdListener() {
					public void onADLoaded(List<NativeADDataRef> list) {
						if (list.size() > 0) {
							VideoInfo videoInfo = new VideoInfo();
							videoInfo.setAdInfo(list.get(0));
							videoInfo.setTag(list.get(0).getDesc());
							videoInfo.setName(list.get(0).getTitle());
							videoInfo.setPicture(list.get(0).getImgUrl());
							videoInfos.add(videoInfo);
						}
						lv_video_guess_like.setAdapter(new StarWorksAdapter(videoInfos, getActivity()));
					}
					@Override
					public void onNoAD(AdError adError) {
						lv_video_guess_like.setAdapter(new StarWorksAdapter(videoInfos, getActivity()));
					}
					@Override
					public void onADStatusChanged(NativeADDataRef adData) {
					}
					@Override
					public void onADError(NativeADDataRef adData, AdError adError) {

					}
				});
		nativeAD.loadAD(2);

	}
	/**
	 * Rows for the source-line list, each showing that line's resource picture and name; getView
	 * inflates a fresh row on every call.
	 */
	private class ResourceAdapter extends BaseAdapter{
		List<VideoUrl> reList;
		public ResourceAdapter(List<VideoUrl> list){
			this.reList = list;
		}

		@Override
		public int getCount() {
			return reList.size();
		}
		@Override
		public Object getItem(int position) {
			return reList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_resource, null);
			ImageView iv = (ImageView)v.findViewById(R.id.iv_resource);
			TextView tv = (TextView)v.findViewById(R.id.tv_resource);
			ImageLoader.getInstance().displayImage(reList.get(position).getResource().getPicture(), iv,option);
			tv.setText(reList.get(position).getResource().getName());
			
			return v;
		}
		
	}
	
	/**
	 * 展示对应线路的图标 点击跳转对应的播放地址
	 */
	VideoUrl selectedUrl = null;
	/**
	 * selectedUrl defaults to the last valid line only while it is still null, so later calls keep
	 * the earlier choice even after urlList is rebuilt.
	 */
	private void initResource(){
		if (urlList!= null && urlList.size() >0 ) {
			
			if (selectedUrl == null) {
				selectedUrl = urlList.get(urlList.size() - 1);
			}
			
			ListView lv = new ListView(getActivity());
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
			lv.setLayoutParams(param);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				    // Makes the tapped line the selection, lets VideoPlayUrlUtil rework
				    // mVideoDetailInfo for it, and posts that same object, which this fragment's
				    // VideoDetailInfo handler receives again while registered and uses to rebuild
				    // urlList and recheck the episode.
				    selectedUrl = urlList.get(position);
				    
				    /**
				     * 重新组建信息发送event
				     */
				    if(mVideoDetailInfo != null){
				        VideoPlayUrlUtil.getVideoDetailUrlSelected(mVideoDetailInfo, selectedUrl);
				        EventBus.getDefault().post(mVideoDetailInfo);
				    }
					
				}
			});
			lv.setAdapter(new ResourceAdapter(urlList));
			lv.setBackgroundResource(R.drawable.shape_blue_dialog_bg);
			lv.setDivider(getResources().getDrawable(R.drawable.blued));
			lv.setDividerHeight(2);
			DisplayMetrics displayMetrics =  new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
		}
	}
	
	/**
	 * Sets the header from the new video, then starts the favourite-state query and the
	 * recommendation load; later VideoDetailInfo, ContentValues and click handling all read the
	 * mVideoInfo stored here.
	 */
	public void onEventMainThread(VideoInfo videoInfo) {
		mVideoInfo = videoInfo;
		tv_name.setText(mVideoInfo.getName());
		// The play-count text is a constant and is not read from the video.
		tv_num.setText("500万播放次数");
		tv_title.setText(mVideoInfo.getName() + "");
		
		isCollect();
		guessLike();
	}
	
	VideoDetailInfo mVideoDetailInfo;
	
	/**
	 * Looks up the incoming episode's id in the video's episode list, falling back to index 0 when
	 * absent; e.g. a match on the third entry gives 2. The offline check runs when that index
	 * differs from mPlayingPosition or when mPlayingPosition is 0, so while the first episode
	 * plays it runs on every event.
	 */
	public void onEventMainThread(VideoDetailInfo videoDetailInfo) {
		mVideoDetailInfo = videoDetailInfo;
		setFrom(videoDetailInfo);
		int viewpageSelected = 0;
        for (int i = 0; i < mVideoInfo.getVideoDetailList().size(); i++) {
            if (videoDetailInfo.getId().equals(mVideoInfo.getVideoDetailList().get(i).getId())) {
            	viewpageSelected = i;
                break;
            }
        }
        if(mPlayingPosition == 0 || (mPlayingPosition != viewpageSelected )){
        	mPlayingPosition = viewpageSelected;
        	DownloadUtils.isOffline(getActivity(),mVideoInfo.getId(),mVideoInfo.getVideoDetailList().get(mPlayingPosition).getId());
        }
	}
	
	/**
	 * Posted after any successful collect or uncollect, including those started here, so the icon
	 * is re-read from the server rather than flipped locally.
	 */
	public void onEventMainThread(VideoPlayerFragment.FavouriteEvent favouriteEvent) {
		isCollect();
	}
	



	/**
	 * 获取收藏操作
	 * 
	 * @param type
	 *            "1" 收藏, 其他 取消收藏
	 * @param thirdType
	 *            视频的第三方类型
	 * */
	private void getScoreCollect(final String type, final String thirdType) {
		// Only a true "ispost" counts as success; the toast wording follows type, where "1" means
		// collect and anything else uncollect, and only success posts a FavouriteEvent.
		BeibeiVideoAPI.getScoreCollect(
                getActivity(),
				mVideoInfo.getId(), thirdType, type,
				new BasicTextHttpResponseHandler() {
                    public void onSuccessPerfect(int statusCode, Header[] headers,JSONObject object) throws Exception {
						if (object.getBoolean("ispost")) {
							if (type.equals("1")) {
								showToast("收藏成功");
							} else {
								showToast("取消收藏成功");
							}
							EventBus.getDefault().post(
									new VideoPlayerFragment.FavouriteEvent());
						} else {
							if (type.equals("1")) {
								showToast("收藏失败");
							} else {
								showToast("取消收藏失败");
							}
						}
					}
				});
	}

	/**
	 * Keeps one Toast and swaps its text, so repeated messages reuse a single instance instead of
	 * creating new ones.
	 */
	protected void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Shows the highlighted icon when "ispost" is true, meaning the server has the video as
	 * collected, and the plain icon otherwise.
	 */
	private void isCollect() {
		BeibeiVideoAPI.isCollect(getActivity(),
				mVideoInfo.getId(), mVideoInfo.getThirdType(), new BasicTextHttpResponseHandler() {
                    public void onSuccessPerfect(int statusCode, Header[] headers,JSONObject object) throws Exception {
						if (object.getBoolean("ispost")) {
							tv_add_to_favourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favourite_two_highlight));
						} else {
							tv_add_to_favourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favourite_two));
						}
					}
				});
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
