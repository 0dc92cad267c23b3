/*
 * Shows the live channels of one class in a pull-to-refresh grid. The class arrives as the
 * "mClass" intent extra, and its id drives the request, the disk-cache key and a value saved in
 * shared preferences. During onCreate a posted runnable fills the grid from the cached JSON for
 * that class, if the cache is open and holds an entry. The channel list is then requested right
 * away and again 200 ms later. Each successful response replaces the list, installs a new adapter
 * and rewrites the cache entry. The cache is opened in onResume and closed in onPause.
 */
package com.telnero.yyxfvideo.ui.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.ZhiBo;
import com.telnero.yyxfvideo.entity.ZhiBoClass;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jakewharton.disklrucache.DiskLruCache;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.rallero.library.util.common.StorageUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class LiveChannelActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_name,btn_back;
	private PullToRefreshGridView mGridView;
	/**
	 * Backing list handed to the adapter; each successful response clears and refills it.
	 */
	private List<ZhiBo> zhiBos=null;
	private LiveChannelAdapter adapter;
	/**
	 * Stays null if opening fails; the cached-read runnable checks for that.
	 */
	private DiskLruCache cache;
	private String id;
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Opens the "http" folder under the app cache directory with one value per entry and a
			// 1 MB limit (1024 * 1024 * 1 = 1,048,576 bytes). Passing the version code means
			// entries written under another app version are discarded.
			this.cache = DiskLruCache.open(
					new File(StorageUtils.getCacheDirectory(this).toString(), "http"),
							getVersionNum(this),1,1024 * 1024 * 1);
				} catch (IOException e) {
							e.printStackTrace();
				}	
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closed on every pause and reopened by the next onResume, so writes are only possible
		// while the activity is resumed.
		IoUtils.closeSilently(cache);
	}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhibo_channel);
		btn_name=(Button) findViewById(R.id.channel_name);
		btn_back=(Button) findViewById(R.id.back);
		btn_back.setOnClickListener(this);
		zhiBos=new ArrayList<ZhiBo>();
		// The extra must be present, or mClass is null and getId throws.
		ZhiBoClass mClass= (ZhiBoClass) getIntent().getSerializableExtra("mClass");
		id=mClass.getId();
		
		// Saves the class id under "classId" in the private "class" preferences; commit writes it
		// synchronously.
		SharedPreferences share=getSharedPreferences("class", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=share.edit();
		editor.putString("classId", id );
		editor.commit();
		btn_name.setText(mClass.getName());
		mGridView=(PullToRefreshGridView) findViewById(R.id.channel_gridview);
		// Only pulling from the top is enabled, so in this mode the refresh comes through
		// onPullDownToRefresh.
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
					    String label = DateUtils.formatDateTime(LiveChannelActivity.this, System.currentTimeMillis(),
						        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

						        // Update the LastUpdatedLabel
						        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				 getZhiBoList(id);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				getZhiBoList(id);
				
			}});
		// Queued on the UI thread so that cached channels can appear before the network reply
		// arrives.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				if (cache != null) {
					DiskLruCache.Snapshot snapshot = null;
					try {
						// The key holds the class id, so each class reads and writes its own entry.
						snapshot = cache.get(getKey("getZhiBoList" + id));
						if (snapshot != null) {
							Gson gson=new GsonBuilder()
									.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
									.create();
							// UPPER_CAMEL_CASE maps a field such as name to the JSON key "Name".
							// This reads the raw array text that onSuccessPerfect stores, into a
							// local list separate from zhiBos.
							List<ZhiBo> zhiBos=gson.fromJson(snapshot.getString(0),new TypeToken<List<ZhiBo>>(){}.getType());
									mGridView.setAdapter(new LiveChannelAdapter(LiveChannelActivity.this, zhiBos));
							}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Closing the snapshot releases the entry's open streams whether or not
						// parsing succeeded.
						if (snapshot != null) {
							snapshot.close();
						}
					}
				}
			}
		});
		// Shows the refresh indicator and asks again after 200 ms; together with the direct call
		// below, creation sends at least two requests.
		mGridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGridView.setRefreshing();
				getZhiBoList(id);
			}
		}, 200);
		getZhiBoList(id);
		mGridView.setOnItemClickListener(listener);
	}
	/**
	 * Requests the channels of classid. The grid is replaced only when the reply's "ispost" is
	 * true, and the refresh indicator is cleared in onFinish.
	 */
	public void  getZhiBoList(String classid){
		BeibeiVideoAPI.getZhiBoList(this, classid, new BasicTextHttpResponseHandler(){

			@Override
			public void onSuccessPerfect(int statusCode, Header[] headers,
					JSONObject jsonObject) throws Exception {
				Log.i("item", jsonObject + "jso的数据");
				if (jsonObject.getBoolean("ispost")) {
					
					Gson gson=new GsonBuilder().setVersion(1.0).setPrettyPrinting().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
					// Expects a reply shaped like {"ispost": true, "data": {"data": [ ... ]}}; the
					// inner array becomes the channel list.
					List<ZhiBo> list=gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("data").toString(),new TypeToken<List<ZhiBo>>(){}.getType());
					
					Log.i("item", list.size()+"======");
					zhiBos.clear();
					zhiBos.addAll(list);
					adapter=new LiveChannelAdapter(LiveChannelActivity.this, zhiBos);
					mGridView.setAdapter(adapter);
					// Per-class key, for example "getZhiBoList" + "5" for class id 5, so each
					// class keeps its own cached array.
					DiskLruCache.Editor editor = cache.edit(getKey("getZhiBoList" + classid));
					editor.set(0, jsonObject.getJSONObject("data").getJSONArray("data")
							.toString());
					editor.commit();
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh animation once the request is done.
				mGridView.onRefreshComplete();
			}
			
		});
	}
		
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
		
	};
	/**
	 * Returns the installed versionCode, or 1 if the package lookup throws NameNotFoundException.
	 */
	public static int getVersionNum(Context context) {
				int versionCode = 1;
				try {
					PackageInfo pi = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0);
					versionCode = pi.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return versionCode;
			}
		
		/**
		 * Hex MD5 of the method name (with the class id), which is usable as a cache file name.
		 */
		private String getKey(String method) {
			return new Md5FileNameGenerator().generate(method);
		}

		@Override
		public void onClick(View v) {
			// Only the back button is registered with this listener, so any click closes the
			// activity.
			finish();
			
		}
}
