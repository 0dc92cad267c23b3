/*
 * Binds rows of a watch-history cursor to list items showing a cover, a title and the watch time.
 * Each row either opens the video or toggles a delete checkbox, depending on the current mode.
 * bindView reads the row's columns, then getVideoDetail parses the stored JSON video detail once
 * per video id into mVideoInfos. The private bindView overload then fills the title and cover from
 * that parsed info. Selection state lives in mSelectedIds: the row and checkbox listeners and
 * selectAll change it, and each change reports the new count through the delete callback.
 * setSelectedMode decides which set of listeners the next binding installs, and playback may first
 * be held back by a review dialog.
 */
package com.telnero.yyxfvideo.ui.recent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.util.MarketUtils;
import com.rallero.library.util.common.StringUtils;
import com.jallemex.providers.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WatchHistoryAdapter extends CursorAdapter {

	/**
	 * The image loader
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Last inflated row and its holder, overwritten by every newView call; bindView reads the
	 * holder from the view's tag instead of these fields.
	 */
	private View view;
	private ViewHolder viewHolder;

	public void setDeleteCallback(DownloadAdapter2.IGetDeleteCallback deleteCallback) {
		this.mDeleteCallback = deleteCallback;
	}

	/**
	 * Receives the selected-id count after each change to mSelectedIds; it stays null until
	 * setDeleteCallback is called, so every notify site checks for null first.
	 */
	private DownloadAdapter2.IGetDeleteCallback mDeleteCallback = null;

	/**
	 * The formatter to format time
	 */
	private StringBuilder mFormatBuilder = new StringBuilder();
	/**
	 * Writes into mFormatBuilder, which stringForTime clears before each use so earlier results
	 * don't pile up in the output.
	 */
	private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

	/**
	 * Caches the video info parsed by gson, keyed by video id
	 */
	private Map<String, VideoInfo> mVideoInfos = new HashMap<String, VideoInfo>();

	/**
	 * Determine the status of ui, selected mode or not
	 */
	private boolean mSelectedMode;

	/**
	 * List of Longs to store selected ids
	 */
	private List<Long> mSelectedIds = new ArrayList<Long>();

	public WatchHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mDownloadManager = new DownloadManager(context.getContentResolver(), context
				.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Each call inflates a fresh row, so the tag starts empty and a holder is built and
		// attached here; bindView depends on finding that tag.
		view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.watch_history_item, parent, false);
		viewHolder = (ViewHolder) view.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
			viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tv_watch_time = (TextView) view.findViewById(R.id.tv_watch_time);
			viewHolder.chb_watch_history = (CheckBox) view.findViewById(R.id.chb_watch_history);
			viewHolder.btn_delete = (ImageButton) view.findViewById(R.id.btn_delete_download);
			viewHolder.chb_delete = (CheckBox) view.findViewById(R.id.chb_delete);
			viewHolder.fl_video_select = (FrameLayout) view.findViewById(R.id.fl_video_select);
			view.setTag(viewHolder);
		}
		return view;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {

		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		// _WATCH_TIME is taken as milliseconds and formatted by stringForTime, so 125000 is shown
		// as 02:05.
		viewHolder.tv_watch_time.setText(context.getResources().getString(
				R.string.watch_history_time,
				stringForTime(cursor.getInt(cursor.getColumnIndex("_WATCH_TIME")))));
		final Long id = cursor.getLong(cursor.getColumnIndex("_id"));
		Log.i("itt", id + "观看历史");
		final String videoId = cursor
				.getString(cursor.getColumnIndex("_VIDEO_ID"));
		final String videoDetailId = cursor.getString(cursor
				.getColumnIndex("_VIDEO_DETAIL_ID"));
		// getColumnIndexOrThrow makes a cursor without _VIDEO_DETAIL fail at this point, while the
		// other lookups use getColumnIndex.
		final String videoInfoStr = cursor.getString(cursor
				.getColumnIndexOrThrow("_VIDEO_DETAIL"));
		final Context con=context;
		// Both branches replace the row's click listener, because a recycled row keeps the
		// listener from its previous binding.
		if (!mSelectedMode) {
			view.findViewById(R.id.fl_video_select).setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The video info comes from the cache that getVideoDetail filled when this row
					// was bound; if there is no entry, the click does nothing.
					Map<String, VideoInfo> videoInfos = getVideoInfos();
					VideoInfo videoInfo = videoInfos.get(videoId);

					if (videoInfo != null) {
						// playingPosition is the index of the watched episode in the detail list,
						// so the third entry gives 2; when no id matches, it stays 0.
						int playingPosition = 0;
						for (int j = 0; j < videoInfo.getVideoDetailList().size(); j++) {
							VideoDetailInfo videoDetail = videoInfo.getVideoDetailList().get(j);
							if (videoDetail.getId().equals(videoDetailId)) {
								playingPosition = j;
								break;
							}
						}
						SharedPreferences sp = mContext.getSharedPreferences("user",
								mContext.MODE_PRIVATE);
						// Playback is blocked when the share flag is "1", the "evalueate"
						// preference is "1" (also its default) and "isReview" is not true; the
						// user then gets a toast and the review dialog instead.
						if ("1".equals(videoInfo.getShare())&&sp.getString("evalueate","1").equalsIgnoreCase("1")&&!sp.getBoolean("isReview",false)) {
							Toast.makeText(v.getContext(), "该影片需要好评之后才能观看",Toast.LENGTH_LONG).show();
							goReview(v.getContext());
							return;
						}
						Intent intent = new Intent(con, VideoDetailActivity.class);
						// Only the id, share flag and third type are copied, so the detail screen
						// receives a small VideoInfo rather than the cached one with its detail
						// list.
						VideoInfo videoInfoend=new VideoInfo();
						videoInfoend.setId(videoInfo.getId());
						videoInfoend.setShare(videoInfo.getShare());
						videoInfoend.setThirdType(videoInfo.getThirdType());
						 intent.putExtra("video_info", videoInfoend);
						 intent.putExtra("orientation_landscape", false);
						 intent.putExtra("playing_position", playingPosition);
						 intent.putExtra("isFromWatchHistory", true);
						 con.startActivity(intent);
					}
				}
			});
			// Outside selection mode, each binding clears all selected ids and reports zero to the
			// callback, so leaving selection mode drops earlier choices.
			selectAll(false);
			viewHolder.fl_video_select.setVisibility(View.GONE);
			viewHolder.chb_watch_history.setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.fl_video_select).setVisibility(View.VISIBLE);
			// Tapping the row and tapping the checkbox run the same toggle: add the id if absent,
			// remove it if present, sync the checkbox, then report the new count.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("itt", String.valueOf(id) + "点击的观看历史");
					if (mSelectedIds.contains(id)) {
						// id is a Long, so this removes by value rather than by index.
						mSelectedIds.remove(id);
					} else {
						mSelectedIds.add(id);
					}
					viewHolder.chb_delete.setChecked(mSelectedIds.contains(id));
					if (mDeleteCallback != null) {
						mDeleteCallback.onGetNum(mSelectedIds.size());
					}
				}
			});
			viewHolder.chb_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSelectedIds.contains(id)) {
						mSelectedIds.remove(id);
					} else {
						mSelectedIds.add(id);
					}
					viewHolder.chb_delete.setChecked(mSelectedIds.contains(id));
					if (mDeleteCallback != null) {
						mDeleteCallback.onGetNum(mSelectedIds.size());
					}
				}
			});

			// The checkbox is set from mSelectedIds on every binding, because a recycled row may
			// still show another row's checked state.
			viewHolder.chb_delete.setChecked(mSelectedIds.contains(id));
		}

		// Cover and title are reset before getVideoDetail fills them, so a recycled row doesn't
		// briefly show the previous video.
		viewHolder.iv_cover.setImageResource(R.drawable.ic_default_cover);
		viewHolder.tv_title.setText("");
		getVideoDetail(context, videoId, videoDetailId, videoInfoStr, viewHolder);

	}

	/**
	 * Non-cancelable review dialog. The positive button prefers the brand's own store among the
	 * installed markets and otherwise falls back to list.get(0); with no market installed it only
	 * closes.
	 */
	private void goReview(final Context context){
		final List<ApplicationInfo> list =  MarketUtils.filterInstalledPkgs(context, context.getPackageName());
    	AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage("离精彩视频只差一步了！\n给五星好评解锁观看！")
		.setPositiveButton("去好评", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// For a matched brand, the loop opens that brand's store package when it finds it
				// and then stops. If nothing matches, the last iteration opens list.get(0), so
				// three markets without the brand store open the first one.
				if(Build.BRAND.equalsIgnoreCase("XiaoMi")){
	    			 for (int i = 0; i < list.size(); i++) {
	    				 if(list.get(i).packageName.equalsIgnoreCase("com.xiaomi.market")){
	    					 MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
	    					 break;
	    				 }else if(!list.get(i).packageName.equalsIgnoreCase("com.xiaomi.market")&&i==list.size()-1){
			    			  MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				}else if(Build.BRAND.equalsIgnoreCase("MeiZu")){
	    			 for (int i = 0; i < list.size(); i++) {
	    				 if(list.get(i).packageName.equalsIgnoreCase("com.meizu.mstore")){
	    					 MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
	    					 break;
	    				 }else if(!list.get(i).packageName.equalsIgnoreCase("com.meizu.mstore")&&i==list.size()-1){
			    			  MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				}else if(Build.BRAND.equalsIgnoreCase("CoolPad")){
	    			 for (int i = 0; i < list.size(); i++) {
	    				 if(list.get(i).packageName.equalsIgnoreCase("com.yulong.android.coolmart")){
	    					 MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
	    					 break;
	    				 }else if(!list.get(i).packageName.equalsIgnoreCase("com.yulong.android.coolmart")&&i==list.size()-1){
			    			  MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				}else if(Build.BRAND.equalsIgnoreCase("OPPO")){
	    			 for (int i = 0; i < list.size(); i++) {
	    				 if(list.get(i).packageName.equalsIgnoreCase("com.oppo.market")){
	    					 MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
	    					 break;
	    				 }else if(!list.get(i).packageName.equalsIgnoreCase("com.oppo.market")&&i==list.size()-1){
			    			  MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				}else if(Build.BRAND.equalsIgnoreCase("vivo")){
	    			 for (int i = 0; i < list.size(); i++) {
	    				 if(list.get(i).packageName.equalsIgnoreCase("com.bbk.appstore")){
	    					 MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
	    					 break;
	    				 }else if(!list.get(i).packageName.equalsIgnoreCase("com.bbk.appstore")&&i==list.size()-1){
			    			  MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				}else if (!list.isEmpty()) {
					MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
				}
		        dialog.dismiss();
			    }
		})
		.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
			    }
		}).create();
		// With cancelable off, the back key and outside taps leave the dialog open; only its two
		// buttons close it.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	/**
	 * The title text comes from the episode whose id equals videoDetailId, using its tag when set
	 * and its name otherwise. If several episodes match, the last one wins; with no match, name
	 * stays empty.
	 */
	private void bindView(ViewHolder vh, final String videoDetailId, VideoInfo videoInfo) {
		String name = "";
		for (final VideoDetailInfo videoDetailInfo : videoInfo.getVideoDetailList()) {
			if (videoDetailId.equals(videoDetailInfo.getId())) {
				if (TextUtils.isEmpty(videoDetailInfo.getTag())) {
					name = videoDetailInfo.getName();
				} else {
					name = videoDetailInfo.getTag();
				}
			}
		}

		// A label equal to the video name is shown on one ellipsized line. Any other label adds a
		// second line, and a numeric label such as "3" becomes 第3集.
		if (name.equals(videoInfo.getName())) {
			vh.tv_title.setSingleLine(true);
			vh.tv_title.setEllipsize(TextUtils.TruncateAt.END);
			vh.tv_title.setText(videoInfo.getName());
		} else {
			vh.tv_title.setSingleLine(false);
			if (StringUtils.isNumeric(name)) {
				name = "第" + name + "集";
			}
			vh.tv_title.setText(videoInfo.getName() + System.getProperty("line.separator") + name);
		}

		// Loading and failed images fall back to the default cover through options.
		imageLoader.displayImage(videoInfo.getPicture(), vh.iv_cover, options);

	}

	private void getVideoDetail(Context context, String videoId, String videoDetailId,
			String videoInfoStr, ViewHolder vh) {
		// Tagging the title with videoId lets the code below check that the view still belongs to
		// this video before filling it.
		vh.tv_title.setTag(videoId);
		// A cached entry skips JSON parsing; the first parse for a video id is kept even if a
		// later row carries different JSON for the same id.
		VideoInfo videoInfo = mVideoInfos.get(videoId);
		if (videoInfo != null) {
			bindView(vh, videoDetailId, videoInfo);
		} else {
			// UPPER_CAMEL_CASE maps Java field names to JSON keys that begin with a capital
			// letter, so name is read from Name.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(
					FieldNamingPolicy.UPPER_CAMEL_CASE).create();
			videoInfo = gson.fromJson(videoInfoStr, new TypeToken<VideoInfo>() {
			}.getType());
			mVideoInfos.put(videoId, videoInfo);
			if (vh.tv_title.getTag().equals(videoId)) {
				bindView(vh, videoDetailId, videoInfo);
			}

		}
	}

	/**
	 * 综合处理时间格式
	 * 
	 * @param timeMs
	 *            时间的毫秒数
	 * @return
	 */
	private String stringForTime(int timeMs) {
		// Integer division drops the leftover milliseconds. For example, 3725000 ms gives 3725 s,
		// which is 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; under an hour the hours
		// field is left out.
		int totalSeconds = timeMs / 1000;// 将总时间由毫秒转化为秒

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// 清空字符
		mFormatBuilder.setLength(0);
		// 判断时间的时，分，秒的位数
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
				.toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Returns the live cache rather than a copy; the row click listener reads entries from it.
	 */
	public Map<String, VideoInfo> getVideoInfos() {
		return mVideoInfos;
	}

	/**
	 * Returns the live list, so callers see later toggles and clears.
	 */
	public List<Long> getSelectedIds() {
		return mSelectedIds;
	}

	public boolean isSelectedMode() {
		return mSelectedMode;
	}

	public void setSelectedMode(boolean selectedMode) {
		this.mSelectedMode = selectedMode;
		// Invalidating the data set makes the list rebind every row, so each row picks up the
		// listeners and visibility of the new mode.
		notifyDataSetInvalidated();
	}

	public void selectAll(boolean isSelected) {
		// Clears the selection, then with true adds the _id of every cursor row. It moves mCursor
		// through all rows and needs a non-null cursor.
		mSelectedIds.clear();
		if (isSelected) {
			if (mCursor.moveToFirst()) {
				do {
					mSelectedIds.add(mCursor.getLong(mCursor
							.getColumnIndex("_id")));
				} while (mCursor.moveToNext());
			}
		} else {
			if (mCursor.moveToFirst()) {
				do {
					mSelectedIds.remove(mCursor.getLong(mCursor
							.getColumnIndex("_id")));
				} while (mCursor.moveToNext());
			}
		}
		if (mDeleteCallback != null) {
			mDeleteCallback.onGetNum(mSelectedIds.size());
		}
	}

	/**
	 * Views looked up once in newView and reused through the row's tag.
	 */
	private static class ViewHolder {
		ImageView iv_cover;
		TextView tv_title;
		TextView tv_watch_time;
		CheckBox chb_watch_history;
		ImageButton btn_delete;
		CheckBox chb_delete;
		FrameLayout fl_video_select;
	}

	private DownloadManager mDownloadManager;
	/**
	 * Every image state falls back to the default cover. Images are cached in memory and on disk,
	 * scaled exactly to the view and decoded as RGB_565 at two bytes per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_default_cover)
			.showImageOnFail(R.drawable.ic_default_cover)
			.showImageOnLoading(R.drawable.ic_default_cover).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

}
