/*
 * Binds a list of videos to a list widget that shows two videos per row and, at every 41st row,
 * one native ad row. getView picks a row type, inflates or reuses a layout with its holder, and
 * stores that holder in a shared field; the load methods then fill that holder. Tapping a cover
 * either opens the video detail screen or, for videos marked for sharing, shows a dialog. The
 * dialog sends the user to an installed market's page for this app.
 */
package com.telnero.yyxfvideo.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.rallero.library.util.MarketUtils;
import com.rallero.library.util.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GridVideoAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * Each row reads two consecutive entries, so row r uses indexes 2r and 2r+1.
	 */
	private List<VideoInfo> mVideoInfos;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Two types let the list recycle video rows and ad rows separately, so a recycled view always
	 * carries the holder class its type expects.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Rows 40, 81 and 122 are ad rows, because (position + 1) is 41, 82 and 123, all multiples of
	 * 41.
	 */
	@Override
	public int getItemViewType(int position) {
		// every 41st row shows an ad
		if ((position + 1) % 41 == 0) {
			return VALUE_TYPE_AD;
		} else {
			return VALUE_TYPE;
		}
	}

	@Override
	public int getCount() {
		// Halved because each row holds two entries. Seven videos give 3 rows, so the seventh has
		// no row; a null list gives no rows.
		return mVideoInfos == null ? 0 : mVideoInfos.size() / 2;
	}

	@Override
	public Object getItem(int position) {
		// Takes a list index rather than a row position, so callers pass position * 2 or position
		// * 2 + 1.
		return mVideoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Written by getView just before the matching load method reads it. The load methods depend on
	 * this order, since they take no holder argument.
	 */
	private ViewHolder viewHolder;
	private ADViewHolder adViewHolder;

	public static final int VALUE_TYPE = 0;
	public static final int VALUE_TYPE_AD = 1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A reused view already holds its holder as its tag, so nothing is inflated or looked up
		// again.
		if (convertView != null) {
			switch (type) {
			case VALUE_TYPE:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case VALUE_TYPE_AD:
				adViewHolder = (ADViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case VALUE_TYPE:
				// The layout is inflated without a parent, so the list widget assigns the row its
				// layout parameters.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.movie_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_movie_cover1 = (ImageView) convertView
						.findViewById(R.id.iv_movie_cover);
				viewHolder.tv_movie_title1 = (TextView) convertView
						.findViewById(R.id.tv_movie_title);
				viewHolder.tv_movie_rating1 = (TextView) convertView
						.findViewById(R.id.tv_movie_rating);
				viewHolder.iv_movie_cover2 = (ImageView) convertView
						.findViewById(R.id.iv_movie_cover1);
				viewHolder.tv_movie_title2 = (TextView) convertView
						.findViewById(R.id.tv_movie_title1);
				viewHolder.tv_movie_rating2 = (TextView) convertView
						.findViewById(R.id.tv_movie_rating1);
				convertView.setTag(viewHolder);
				break;
			case VALUE_TYPE_AD:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gdt_native_ad, null);
				adViewHolder = new ADViewHolder();
				adViewHolder.iv_gdt_nativead_poster = (ImageView) convertView
						.findViewById(R.id.gdt_nativead_poster);
				convertView.setTag(adViewHolder);
				break;
			default:
				break;
			}
		}
		// Runs for both new and recycled views, so every visible row is rebound with current data.
		switch (type) {
		case VALUE_TYPE:
			loadVideoInfo(position);
			break;
		case VALUE_TYPE_AD:
			loadADInfo(position, convertView);
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Holds the most recently bound ad entry. The ad click listener reads this field when the
	 * click happens.
	 */
	private VideoInfo mInfo;

	private void loadADInfo(int position, final View convertView) {
		// An ad row reads index position * 2, the same entry the first half of a video row at that
		// position would read.
		VideoInfo info = (VideoInfo) getItem(position * 2);
		if (info != null && info.getAdInfo() != null) {
			imageLoader.displayImage(info.getAdInfo().getImgUrl() + "",
					adViewHolder.iv_gdt_nativead_poster);
			mInfo = info;
			// Reports the ad's container view each time the row is bound, not only when it is
			// first inflated.
			mInfo.getAdInfo().onExposured(
					convertView
							.findViewById(R.id.rl_gdtnative_ad));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfo.getAdInfo().onClicked(v);
				}
			});
		}
	}

	// each row shows two videos
	private void loadVideoInfo(int position) {
		// getCount keeps position * 2 + 1 below the list size, so both lookups stay in range.
		final VideoInfo videoInfo1 = (VideoInfo) getItem(position * 2);
		if (videoInfo1 != null) {
			imageLoader.displayImage(videoInfo1.getPicture(),
					viewHolder.iv_movie_cover1, options);
			viewHolder.tv_movie_title1.setText(videoInfo1.getName());
			viewHolder.tv_movie_rating1
					.setText(StringUtils.isBlank(videoInfo1.getTag()) ? ""
							: videoInfo1.getTag());
			viewHolder.iv_movie_cover1
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPreferences prfs = v.getContext()
									.getSharedPreferences("user",
											Context.MODE_PRIVATE);
							// The review dialog appears only when three things hold: the share
							// flag is "1", the stored "evalueate" value is "1" or absent, and
							// "isReview" is not true. For example, a shared video with no stored
							// preferences shows the dialog. The same video with "isReview" set to
							// true opens directly.
							if ("1".equals(videoInfo1.getShare())
									&& prfs.getString("evalueate", "1")
											.equalsIgnoreCase("1")
									&& !prfs.getBoolean("isReview", false)) {
								Toast.makeText(v.getContext(), "该影片需要好评之后才能观看", Toast.LENGTH_LONG).show();
								goReview(v.getContext());
							} else {
								// Uses the adapter's own context rather than the clicked view's
								// context. The video travels to the detail screen as the
								// "video_info" extra.
								Intent i = new Intent(context,VideoDetailActivity.class);
								i.putExtra("video_info", videoInfo1);
								context.startActivity(i);
							}

						}
					});
		}
		// Same binding and click rule as the first video, applied to the right-hand cover.
		final VideoInfo videoInfo2 = (VideoInfo) getItem(position * 2 + 1);
		if (videoInfo2 != null) {
			imageLoader.displayImage(videoInfo2.getPicture(),
					viewHolder.iv_movie_cover2, options);
			viewHolder.tv_movie_title2.setText(videoInfo2.getName());
			viewHolder.tv_movie_rating2
					.setText(StringUtils.isBlank(videoInfo2.getTag()) ? ""
							: videoInfo2.getTag());
			viewHolder.iv_movie_cover2
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPreferences prfs = v.getContext()
									.getSharedPreferences("user",
											Context.MODE_PRIVATE);
							if ("1".equals(videoInfo2.getShare())
									&& prfs.getString("evalueate", "1")
											.equalsIgnoreCase("1")
									&& !prfs.getBoolean("isReview", false)) {
								Toast.makeText(v.getContext(), "该影片需要好评之后才能观看", Toast.LENGTH_LONG).show();
								goReview(v.getContext());
							} else {
								Intent i = new Intent(context,
										VideoDetailActivity.class);
								i.putExtra("video_info", videoInfo2);
								context.startActivity(i);
							}
						}
					});
		}
	}

	public GridVideoAdapter2(List<VideoInfo> videoInfos, Context context) {
		this.context = context;
		this.mVideoInfos = videoInfos;
		// resetViewBeforeLoading clears a recycled cover before its new image arrives. RGB_565
		// drops alpha and uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_default_cover)
				.showImageOnFail(R.drawable.ic_default_cover)
				.showImageOnLoading(R.drawable.ic_default_cover)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true).build();
	}

	// Prefers the brand's own app store, otherwise the first installed market
	private void goReview(final Context context) {
		// The list is captured by the button handler below, so it is built once when the dialog is
		// created, not when the button is tapped.
		final List<ApplicationInfo> list = MarketUtils.filterInstalledPkgs(
				context, context.getPackageName());
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("离精彩视频只差一步了！\n给五星好评解锁观看！")
				.setPositiveButton("去好评", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each brand branch scans for that brand's store. If the store appears, it
						// is launched and the loop stops. If the loop reaches the last entry
						// without a match, the first entry is launched instead. For example, on an
						// OPPO device, [x, com.oppo.market] launches com.oppo.market at index 1,
						// while [x, y] launches x. An empty list skips the loop, so nothing is
						// launched.
						if (Build.BRAND.equalsIgnoreCase("XiaoMi")) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.xiaomi.market")) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
									break;
								} else if (!list
										.get(i)
										.packageName
										.equalsIgnoreCase(
												"com.xiaomi.market")
										&& i == list.size() - 1) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
								}
							}
						} else if (Build.BRAND.equalsIgnoreCase("MeiZu")) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.meizu.mstore")) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
									break;
								} else if (!list
										.get(i)
										.packageName
										.equalsIgnoreCase(
												"com.meizu.mstore")
										&& i == list.size() - 1) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
								}
							}
						} else if (Build.BRAND.equalsIgnoreCase("CoolPad")) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.yulong.android.coolmart")) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
									break;
								} else if (!list
										.get(i)
										.packageName
										.equalsIgnoreCase(
												"com.yulong.android.coolmart")
										&& i == list.size() - 1) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
								}
							}
						} else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.oppo.market")) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
									break;
								} else if (!list
										.get(i)
										.packageName
										.equalsIgnoreCase(
												"com.oppo.market")
										&& i == list.size() - 1) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
								}
							}
						} else if (Build.BRAND.equalsIgnoreCase("vivo")) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.bbk.appstore")) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
									break;
								} else if (!list
										.get(i)
										.packageName
										.equalsIgnoreCase(
												"com.bbk.appstore")
										&& i == list.size() - 1) {
									MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
								}
							}
						} else if (!list.isEmpty()) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
						dialog.dismiss();
					}
				}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create();
		// The back key and outside taps cannot close the dialog, so one of its two buttons must be
		// pressed.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Caches the six views of a two-video row so rebinding skips findViewById. Fields ending in 1
	 * are the left video and those ending in 2 the right.
	 */
	private static class ViewHolder {

		ImageView iv_movie_cover1;
		TextView tv_movie_title1;
		TextView tv_movie_rating1;
		ImageView iv_movie_cover2;
		TextView tv_movie_title2;
		TextView tv_movie_rating2;
	}

	/**
	 * Caches the single poster image of an ad row.
	 */
	private static class ADViewHolder {
		ImageView iv_gdt_nativead_poster;
	}

}
