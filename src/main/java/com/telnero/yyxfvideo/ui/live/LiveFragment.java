/*
 * Shows the live-stream classes in a pull-to-refresh grid and opens LiveChannelActivity for a
 * tapped class. The disk cache is opened in onCreate and closed in onDestroy. onCreateView posts a
 * runnable that shows the class list cached under one fixed key, then requests a fresh list. A
 * reply whose "ispost" is true replaces the shared list, installs a new adapter and overwrites the
 * cache entry, and the refresh indicator ends when the request finishes.
 */
package com.telnero.yyxfvideo.ui.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.ZhiBoClass;
import com.telnero.yyxfvideo.ui.BaseFragment;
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

public class LiveFragment extends BaseFragment {
	private PullToRefreshGridView myGridView;
	/**
	 * Created in onCreateView, then cleared and refilled by each successful response; the adapter
	 * holds this same list.
	 */
	private List<ZhiBoClass> zhiBoClasses=null;
	private LiveAdapter adapter;
	/**
	 * Opened once per fragment instance and held until onDestroy; it stays null if opening fails.
	 */
	private DiskLruCache cache;
	@Override
	public int getContentResource() {
		return R.layout.live_fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			// Same folder, version and 1 MB limit as LiveChannelActivity, but its own key, so the
			// two screens do not overwrite each other's entries.
			this.cache = DiskLruCache.open(
					new File(StorageUtils.getCacheDirectory(getActivity())
							.toString(), "http"),getVersionNum(getActivity()), 1, 1024 * 1024 * 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released here, not on pause, so the cache stays open while the fragment exists.
		IoUtils.closeSilently(cache);
	}
	
	@Override
	public void onCreateView(View contentView, Bundle savedInstanceState) {
		zhiBoClasses=new ArrayList<ZhiBoClass>();
		myGridView=(PullToRefreshGridView)contentView.findViewById(R.id.live_gridview);
		// Only a pull from the top triggers a refresh, which reloads the class list.
		myGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		myGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
					    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

						        // Update the LastUpdatedLabel
						        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getZhiBoClass();
				// The logged size comes before the asynchronous reply, so it is the old count.
				Log.i("item", zhiBoClasses.size()+"长度");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				getZhiBoClass();
				
			}});
		myGridView.post(new Runnable() {
			@Override
			public void run() {
				// Reads the cached class array under the fixed key and shows it before the network
				// reply.
				if (cache != null) {
					DiskLruCache.Snapshot snapshot = null;
					try {
						snapshot = cache.get(getKey("getZhiBoClass"));
						if (snapshot != null) {
							Gson gson=new GsonBuilder()
									.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
									.create();
							// Parsed into a local list, so zhiBoClasses stays empty until the
							// first successful response.
							List<ZhiBoClass> zhiBoClasses=gson.fromJson(snapshot.getString(0),new TypeToken<List<ZhiBoClass>>(){}.getType());
							myGridView.setAdapter(new LiveAdapter(getActivity(),zhiBoClasses));
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (snapshot != null) {
							snapshot.close();
						}
					}
				}
			}
		});
		// Requested on every view creation, even when cached data was shown.
		getZhiBoClass();
		myGridView.setOnItemClickListener(listener);
		
	}
	
	
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// getItemAtPosition returns the clicked ZhiBoClass from the adapter attached to the
			// grid.
			ZhiBoClass mClass= (ZhiBoClass) parent.getItemAtPosition(position);
			Intent intent=new Intent(getActivity(), LiveChannelActivity.class);
			// LiveChannelActivity reads this back with getSerializableExtra under the same
			// "mClass" key.
			intent.putExtra("mClass", mClass);
			startActivity(intent);
		}
		
	};
	/**
	 * Fetches all classes. Nothing changes unless "ispost" is true, and the refresh indicator is
	 * ended in onFinish.
	 */
	public void getZhiBoClass(){
		BeibeiVideoAPI.getZhiBoClass(getActivity(), new BasicTextHttpResponseHandler(){

			@Override
			public void onSuccessPerfect(int statusCode, Header[] headers,
					JSONObject jsonObject) throws Exception {
				Log.i("item", jsonObject+"获得的数据");
				if (jsonObject.getBoolean("ispost")) {
					Gson gson=new GsonBuilder().setVersion(1.0)
							.setPrettyPrinting()
							.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
							.create();
					// Expects the class array at data.data, the same layout the channel request
					// uses.
					List<ZhiBoClass> list=gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("data").toString(),new TypeToken<List<ZhiBoClass>>(){}.getType());
					zhiBoClasses.clear();
					zhiBoClasses.addAll(list);
					adapter=new LiveAdapter(getActivity(), zhiBoClasses);
					myGridView.setAdapter(adapter);
					// The cache entry holds the raw array text, which the posted runnable parses
					// on the next view creation.
					DiskLruCache.Editor editor = cache.edit(getKey("getZhiBoClass"));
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
				myGridView.onRefreshComplete();
			}
			
		});
	}
	/**
	 * Falls back to version 1 when the package lookup fails.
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
	 * The fixed input "getZhiBoClass" always yields the same key.
	 */
	private String getKey(String method) {
		return new Md5FileNameGenerator().generate(method);
	}

}
