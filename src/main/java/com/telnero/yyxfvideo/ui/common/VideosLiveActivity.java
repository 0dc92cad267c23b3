/*
 * Shows live rooms in a grid that pulls down to reload page 1 and pulls up for the next page. Both
 * pulls go through getMemeVideoList, whose onSuccess appends each page to meVideoInfos, the list
 * the grid adapter was given. The top-bar left text and the back key first step back through the
 * embedded WebView's history and finish the activity only when it has none. startDownLoadFile runs
 * a DownFiles download whose progress callback builds a notification and posts percentages to
 * handler. manager, notif and lastProgress are shared between that callback and the handlers.
 */
package com.telnero.yyxfvideo.ui.common;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.MemeLiveInfo;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.util.downutil.DownFiles;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rallero.library.util.common.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosLiveActivity extends BaseActivity implements View.OnClickListener {

	public static final String ROOM_IS_THIRD_PARTY = "com.melot.meshow.room.isThirdParty";

	private String mHomeType;
	private String mVideoType;
	private String mStarId; // star id


	private TextView tv_top_bar_left;
	private TextView tv_top_bar_middle;

	private WebView wb_fx_live; 
	private MemeLiveGridVideoAdapter meGridVideoAdapter;
	private PullToRefreshGridView mm_gv_video;
	private List<MemeLiveInfo> meVideoInfos;
	
	List<MemeLiveInfo> pageVideoInfos;
	/**
	 * Page sent with the next request. It starts at 0, but pull-down and the posted first load set
	 * it to 1 before asking, while pull-up sends it as the last success left it.
	 */
	private int meCurrentPage = 0;

	private Notification notif;
	private NotificationManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videos_live_activity);

		mHomeType = getIntent().getStringExtra("home_type");
		mVideoType = getIntent().getStringExtra("video_type");
		mStarId = getIntent().getStringExtra("star_id");
		mHomeType = mHomeType == null ? "" : mHomeType;
		mVideoType = mVideoType == null ? "" : mVideoType;
		mStarId = mStarId == null ? "" : mStarId;


		tv_top_bar_left = (TextView) findViewById(R.id.tv_top_bar_left);
		tv_top_bar_middle = (TextView) findViewById(R.id.tv_top_bar_middle);
		tv_top_bar_left.setText("返回");
		tv_top_bar_middle.setText(getIntent().getStringExtra("title"));

		tv_top_bar_left.setOnClickListener(this);

		wb_fx_live=(WebView) findViewById(R.id.fxlive_webview);
		mm_gv_video=(PullToRefreshGridView) findViewById(R.id.mm_gv_video);
		mm_gv_video.setVisibility(View.VISIBLE);
		
		meVideoInfos = new ArrayList<MemeLiveInfo>();
		meGridVideoAdapter = new MemeLiveGridVideoAdapter(meVideoInfos, true);

		// 8 dp is turned into pixels for the left, right and bottom padding; the top padding is 3
		// raw pixels.
		int space = DimenUtils.dipToPixels(8, this);
		mm_gv_video.getRefreshableView().setPadding(space, 3, space, space);
		mm_gv_video.setAdapter(meGridVideoAdapter);

		// BOTH turns on pull-down and pull-up, which call the two OnRefreshListener2 methods
		// below.
		mm_gv_video.setMode(PullToRefreshBase.Mode.BOTH);

		mm_gv_video.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				meCurrentPage = 1;
				getMemeVideoList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getMemeVideoList();
			}
		});


		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

		cn.getPackageName();
		// setRefreshing is posted 200 ms later so the grid is laid out before the refresh starts.
		// It calls no listener, so page 1 is loaded here.
		mm_gv_video.postDelayed(new Runnable() {

			@Override
			public void run() {
				mm_gv_video.setRefreshing();
				meCurrentPage = 1;
				getMemeVideoList();
			}
		}, 200);

	}

	@Override
	public void onResume() {
		super.onResume();
	}



	/**
	 * Fetches page meCurrentPage of rooms; only onSuccess below appends rows and advances the
	 * page.
	 */
	private void getMemeVideoList() {
		BeibeiVideoAPI.getMeMeVideoLiveList(this,
				meCurrentPage + "", new BasicTextHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccessPerfect(int statusCode,
							Header[] headers, JSONObject jsonObject) throws Exception {
					
						try {
							Gson gson = new GsonBuilder().create();
							List<MemeLiveInfo> videoInfos = gson.fromJson(
									jsonObject.getJSONArray("data").toString(),
									new TypeToken<List<MemeLiveInfo>>() {
									}.getType());
							if (meCurrentPage == 1) {
								meVideoInfos.clear();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					
					
					// Parses the raw response text itself. A page-1 response empties the list
					// first, then the data array is kept in pageVideoInfos and appended.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							if (meCurrentPage == 1) {
								meVideoInfos.clear();
							}
							Gson gson = new GsonBuilder().create();
							pageVideoInfos = gson.fromJson(
									jsonObject.getJSONArray("data").toString(),
									new TypeToken<List<MemeLiveInfo>>() {
									}.getType());
							
							meVideoInfos.addAll(pageVideoInfos);

							meGridVideoAdapter.notifyDataSetChanged();
							// The page advances only while fewer rooms are held than "count". e.g.
							// count 45 with 40 held asks for the next page; with 45 held it shows
							// "no more". At the end it advances too, so a further pull-up gets an
							// empty page, not this one again.
							if (meVideoInfos.size() < Integer.parseInt(jsonObject.optString("count"))) {
								meCurrentPage++;
							} else {
								meCurrentPage++;
								Toast.makeText(VideosLiveActivity.this,"没有更多了", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						// Ends the pull indicator for whichever direction started the request.
						mm_gv_video.onRefreshComplete();
					}
				});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Same rule as the back key in onKeyDown: step back in the WebView if it can, otherwise
		// close the activity.
		case R.id.tv_top_bar_left:
			if (!wb_fx_live.canGoBack()) {
				finish();
			} else {
				wb_fx_live.goBack();
			}
			break;
		}

	}
	
	/**
	 * Passes a WebView download's URL to startDownLoadFile; user agent, content disposition, MIME
	 * type and length are not used.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
        	startDownLoadFile(url);
        }  
    }  



	/**
	 * Downloads url with DownFiles and mirrors its progress in notification 0 through handler.
	 */
	private void startDownLoadFile(final String url) {
		new DownFiles(this, new DownFiles.IProgress() {
			@Override
			public void getProgress(int progress) {
				// A report of 100 means done, so message 1 shows the completion text and then
				// cancels this app's notifications.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				} else {
					// manager and notif are built on the first report below 100 and are never
					// reset, so the toast and the setup happen once per activity, not once per
					// download.
					if (manager == null || notif == null) {
						Toast.makeText(VideosLiveActivity.this, "文件已经开始下载", Toast.LENGTH_SHORT).show();
						manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notif = new Notification();
						notif.icon = R.drawable.ic_launcher;
						notif.tickerText = "热门应用下载";
						notif.contentView = new RemoteViews(getPackageName(),R.layout.notify_item);
						notif.contentView.setTextViewText(R.id.content_view_text1,"热门应用下载");
					}
					Message msg = handler.obtainMessage();
					// Only a change is posted. With lastProgress at -1, reports of 5, 5 and 6 post
					// 5 and 6, so each percent step updates the notification once.
					if (lastProgress != progress) {
						msg.what = 0;
						msg.arg1 = progress;
						handler.sendMessage(msg);
					}
					lastProgress = progress;
				}
			}
		}).execute(url);
	}

	/**
	 * Message 0 writes arg1 as a percentage into the notification and re-posts it under id 0.
	 * Message 1 writes the completion text and posts it, then cancelAll removes every notification
	 * this app is showing, that one included.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notif.contentView.setTextViewText(R.id.content_view_per,msg.arg1 + "%");
				manager.notify(0, notif);
				break;
			case 1:
				notif.contentView.setTextViewText(R.id.content_view_per, "下载完成");
				manager.notify(0, notif);
				manager.cancelAll();
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first pops the WebView's history and reports the key as handled; only when there is
		// no history left does the default handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb_fx_live.canGoBack()) {
			wb_fx_live.goBack();
			return    true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Handles the same two messages as handler; on completion it also sets lastProgress to 100.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notif.contentView.setTextViewText(R.id.content_view_per,msg.arg1 + "%");
				manager.notify(0, notif);
				break;
			case 1:
				notif.contentView.setTextViewText(R.id.content_view_per, "下载完成");
				manager.notify(0, notif);
				lastProgress = 100;
				manager.cancelAll();
				break;
			}
		};
	};
	
	/**
	 * Last percentage posted; -1 makes the first report always count as a change.
	 */
	int lastProgress = -1;
	

}
