/*
 * Screen that shows the child types of a video category as swipeable tabs, one VideosFragment per
 * child. onCreate reads the VideoType from the intent, wires up the top bar and the failure panel,
 * and requests the children of the root type: the type itself if it has no parent, otherwise its
 * parent. If the reply's ispost flag is true, the parsed types are appended to mVideoInfos, which
 * backs the pager adapter, and the tab indicator is then built in a Runnable posted to the pager.
 * Otherwise the failure panel replaces the tabs, and tapping it repeats the request.
 */
package com.telnero.yyxfvideo.ui.category;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.VideoType;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.common.VideosFragment;
import com.telnero.yyxfvideo.ui.recommend.SearchActivity;
import com.telnero.yyxfvideo.util.VideoTypeUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.MTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MVideosActivity extends BaseActivity  implements View.OnClickListener{
	
	/**
	 * Type chosen by the caller; its id, or its parent's id, selects which children are fetched
	 * and which tab opens first.
	 */
	private VideoType mVideoType;
	/**
	 * Backs GoogleMusicAdapter and is filled only from the network reply, so the pager has no
	 * pages until then.
	 */
	private List<VideoType> mVideoInfos;
	GoogleMusicAdapter adapter;  
	private FrameLayout fl_mvideos_download_failure;
	MTabPageIndicator indicator;  
	
	private ImageView iv_right;
	List<String> list ;
	
	ViewPager pager;  
	private TextView tv_top_bar_left;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mvideo_activity);
		mVideoInfos=new ArrayList<VideoType>();
		// The caller must put a Serializable VideoType under video_type, as CategoryAdapter does,
		// because getVideoList dereferences it.
		mVideoType=(VideoType) getIntent().getSerializableExtra("video_type");
		pager=(ViewPager) findViewById(R.id.pager);
		fl_mvideos_download_failure = (FrameLayout) findViewById(R.id.fl_mvideosfragment_download_failure);
		fl_mvideos_download_failure.setOnClickListener(this);
		tv_top_bar_left=(TextView)findViewById(R.id.tv_top_bar_left);
		tv_top_bar_left.setText(VideoTypeUtil.getVideoRootName(mVideoType));  
		tv_top_bar_left.setOnClickListener(this);
		iv_right=(ImageView) findViewById(R.id.iv_top_bar_right);
		iv_right.setOnClickListener(this);
	    getVideoList();
		
	}
	private void getVideoList(){
		// Example: a child type whose parent has id P requests P's children, so the tabs show the
		// child and its siblings.
		BeibeiVideoAPI.getFirstChildType(this,mVideoType.getParent()==null?mVideoType.getId():mVideoType.getParent().getId(),new BasicTextHttpResponseHandler() {
			@Override
			public void onSuccessPerfect(int statusCode, Header[] headers,
					JSONObject object) throws Exception {
				// A false ispost flag takes the same path as onFailure: the failure panel is shown
				// and the tabs are hidden.
				if(object.getBoolean("ispost")){
					fl_mvideos_download_failure.setVisibility(View.GONE);
					findViewById(R.id.fl_indicator).setVisibility(View.VISIBLE);
					findViewById(R.id.pager).setVisibility(View.VISIBLE);
					// UPPER_CAMEL_CASE maps each Java field to a JSON key with the first letter
					// upper-cased, so field name reads key Name.
					Gson gson = new GsonBuilder()
					  .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
					  .create();
					JSONObject data=object.getJSONObject("data");
					// The type list sits one level deeper, under data.data.
					JSONArray typeArr=data.getJSONArray("data");
						List<VideoType> videoType =gson.fromJson(typeArr.toString(),new TypeToken<List<VideoType>>(){}.getType());
						mVideoInfos.addAll(videoType);
						// Keeps up to five pages on each side of the current one alive, so
						// switching between nearby tabs does not rebuild their fragments.
						pager.setOffscreenPageLimit(5);
						// The adapter and indicator are created in a posted Runnable, so they are
						// built on the UI thread after this callback returns.
						pager.post(new Runnable() {
							@Override
							public void run() {
								adapter = new GoogleMusicAdapter(getSupportFragmentManager());
								pager.setAdapter(adapter);  
								indicator = new MTabPageIndicator(MVideosActivity.this);  
								ViewPager.LayoutParams lp=new ViewPager.LayoutParams();
								lp.gravity=Gravity.CENTER_VERTICAL;
								indicator.setLayoutParams(lp);
								indicator.setBackgroundResource(R.color.white);
								// open the tab of the selected child type, or the first one for a root type
								if (mVideoType.getParent() == null){
									indicator.setViewPager(pager,0);
								}else{
									// Ids are compared ignoring case.
									for(int i=0;i<mVideoInfos.size();i++){
										if(mVideoInfos.get(i).getId().equalsIgnoreCase(mVideoType.getId())){
											indicator.setViewPager(pager,i);
										}
									}
								}  
								((FrameLayout) findViewById(R.id.fl_indicator)).addView(indicator);
							}
						});
				}else{
					fl_mvideos_download_failure.setVisibility(View.VISIBLE);
					findViewById(R.id.fl_indicator).setVisibility(View.GONE);
					findViewById(R.id.pager).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// Lets the base handler do its own failure handling first, then hides the tabs and
				// shows the retry panel.
				super.onFailure(statusCode, headers, responseString, throwable);
				fl_mvideos_download_failure.setVisibility(View.VISIBLE);
				findViewById(R.id.fl_indicator).setVisibility(View.GONE);
				findViewById(R.id.pager).setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_bar_left:
			finish();
			break;
		case R.id.iv_top_bar_right:
			Intent intent=new Intent(MVideosActivity.this,SearchActivity.class);
			startActivity(intent); 
			break;
		case R.id.fl_mvideosfragment_download_failure:
			// Tapping the failure panel sends the same request again.
			getVideoList();
			break;
		default:
			break;
		}
	}
	class GoogleMusicAdapter extends FragmentPagerAdapter {  
		  
        public GoogleMusicAdapter(FragmentManager fm) {  
            super(fm);  
        }  
  
        @Override  
        public Fragment getItem(int position) {  
            // FragmentPagerAdapter calls this only when a page has no fragment yet, so each child
            // type gets one VideosFragment built from its list entry.
            return VideosFragment.newInstance(mVideoInfos.get(position));  
        }  
  
        @Override  
        public CharSequence getPageTitle(int position) {  
            // The modulo keeps the index inside the list; for any position below getCount it
            // equals the position itself.
            return mVideoInfos.get(position % mVideoInfos.size()).getName();  
        }  
  
        @Override  
        public int getCount() {  
            return mVideoInfos.size();  
        }  
    }  
}
