/*
 * Shows a video list as rows that each hold two or three consecutive VideoInfo items, depending on
 * the column setting. getCount and getView both read that column field, so they must agree on the
 * grouping. getView fills covers and titles through ImageLoader. When a row's first item carries
 * ad info, getView swaps the row's contents for an ad poster. Taps on ordinary items go to
 * myClick, which either opens VideoDetailActivity or first calls goReview. goReview shows a dialog
 * that opens a store page through MarketUtils.
 */
package com.telnero.yyxfvideo.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.rallero.library.util.MarketUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CategoryGridVideoAdapter extends BaseAdapter {
	private List<VideoInfo> mVideoInfos;
	/**
	 * Holds the last item bound with ad info; it is replaced each time such a row is drawn.
	 */
	private VideoInfo mInfo;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options shared by every cover image: the default cover is shown while loading, on
	 * failure and for empty URIs, and images are cached in memory and on disk with a 300 ms
	 * fade-in.
	 */
	private DisplayImageOptions options;
	/**
	 * Items per row: 3 selects three-item grouping, and any other value groups by two. Rows are
	 * inflated only when the value is exactly 2.
	 */
	private int culomn;
	/**
	 * Static, so one value is shared by every adapter instance.
	 */
	private static int categoryID = 0;

	public CategoryGridVideoAdapter(List<VideoInfo> videoInfos, int culomn) {
		this.mVideoInfos = videoInfos;
		
		// Starts in two-column mode whatever is passed in; setColumn changes it afterwards.
		this.culomn = 2;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_default_cover)
				.showImageOnFail(R.drawable.ic_default_cover)
				.showImageOnLoading(R.drawable.ic_default_cover)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true)

				.displayer(new FadeInBitmapDisplayer(300)).build();

	}

	public void setColumn(int culomn) {
		this.culomn = culomn;
	}

	/**
	 * Returns the number of rows, rounding up so a partial last row still counts; for example, 5
	 * items with 2 columns gives 5/2 + 1 = 3 rows, and 6 items with 3 columns gives 2 rows.
	 */
	@Override
	public int getCount() {
		if (culomn == 3) {
			if (mVideoInfos.size() % 3 == 0) {
				return mVideoInfos == null ? 0 : mVideoInfos.size() / 3;

			} else {
				return mVideoInfos == null ? 0 : mVideoInfos.size() / 3 + 1;
			}
		} else {
			if (mVideoInfos.size() % 2 == 0) {
				return mVideoInfos == null ? 0 : mVideoInfos.size() / 2;

			} else {
				return mVideoInfos == null ? 0 : mVideoInfos.size() / 2 + 1;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return mVideoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		VideoInfo info = null;
		VideoInfo info1 = null;
		VideoInfo info2 = null;
		if (culomn == 3) {
			info = mVideoInfos.get(position * 3);
			if ((position * 3) + 1 < mVideoInfos.size()) {
				info1 = mVideoInfos.get((position * 3) + 1);
			}
			if ((position * 3) + 2 < mVideoInfos.size()) {
				info2 = mVideoInfos.get((position * 3) + 2);
			}
		} else {
			info = mVideoInfos.get(position * 2);
			if ((position * 2) + 1 < mVideoInfos.size()) {
				info1 = mVideoInfos.get((position * 2) + 1);
			}
		}

		ViewHolder viewHolder = null;
		// A new row view is inflated and its child views are looked up once, then kept in a
		// ViewHolder stored as the view's tag. Recycled views reuse that holder, so every branch
		// below must reset visibility and listeners it may have changed before.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			if (culomn == 2) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.category_movie_item, parent, false);

				viewHolder.ll_moive_item = (LinearLayout) convertView
						.findViewById(R.id.ll_moive_item);
				viewHolder.ll_moive_item1 = (LinearLayout) convertView
						.findViewById(R.id.ll_moive_item1);
				viewHolder.iv_movie_cover = (ImageView) convertView
						.findViewById(R.id.iv_movie_cover);
				viewHolder.tv_movie_title = (TextView) convertView
						.findViewById(R.id.tv_movie_title);
				viewHolder.iv_movie_cover1 = (ImageView) convertView
						.findViewById(R.id.iv_movie_cover1);
				viewHolder.tv_movie_title1 = (TextView) convertView
						.findViewById(R.id.tv_movie_title1);

			}

			convertView.setTag(viewHolder);

			viewHolder.iv_gdt_nativead_poster = (ImageView) convertView
					.findViewById(R.id.gdt_nativead_poster);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (info == null) {// 首个元素无数据时隐藏整项
			convertView.setVisibility(View.GONE);
		} else {
			// INVISIBLE keeps the empty second slot's space in the layout, so the first item keeps
			// the same width as in full rows.
			if (info1 == null) {
				viewHolder.ll_moive_item1.setVisibility(View.INVISIBLE);

				convertView.findViewById(R.id.fl_gdtnative_ad).setVisibility(
						View.GONE);
			}
			if (culomn == 3) {
				if (info2 == null) {

					convertView.findViewById(R.id.fl_gdtnative_ad)
							.setVisibility(View.GONE);

				}
			}

			if (culomn == 2) {
				if (info != null) {
					viewHolder.ll_moive_item.setVisibility(View.VISIBLE);

					imageLoader.displayImage(info.getPicture(),
							viewHolder.iv_movie_cover, options);
					viewHolder.tv_movie_title.setText(info.getName());

					// An ad item takes over the whole row: the movie layout is hidden, the ad
					// frame is shown, exposure is reported, and a click anywhere on the row goes
					// to the ad.
					if (info.getAdInfo() != null) {
						convertView.findViewById(R.id.ll_all_moive_item)
								.setVisibility(View.GONE);

						convertView.findViewById(R.id.fl_gdtnative_ad)
								.setVisibility(View.VISIBLE);

						imageLoader.displayImage(
								info.getAdInfo().getImgUrl() + "",
								viewHolder.iv_gdt_nativead_poster);
						mInfo = info;

						mInfo.getAdInfo()
								.onExposured(
										convertView
												.findViewById(R.id.fl_gdtnative_ad));

						// Copied into a final local so the anonymous listener can capture it.
						final VideoInfo adVideo = info;
						convertView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								adVideo.getAdInfo().onClicked(v);

							}
						});

					} else {
						// A recycled view may still carry a row-wide ad listener, so it is removed
						// here; the normal layout is shown again and the ad frame hidden.
						convertView.setOnClickListener(null);
						convertView.setClickable(false);
						convertView.findViewById(R.id.ll_all_moive_item)
								.setVisibility(View.VISIBLE);

						convertView.findViewById(R.id.fl_gdtnative_ad)
								.setVisibility(View.GONE);

						final VideoInfo info3 = info;
						viewHolder.ll_moive_item
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										myClick(info3, v);
									}
								});

					}

				}
				// The second slot gets a new listener on every bind, because a recycled view would
				// otherwise open the previous row's item.
				if (info1 != null) {
					viewHolder.ll_moive_item1.setVisibility(View.VISIBLE);

					imageLoader.displayImage(info1.getPicture(),
							viewHolder.iv_movie_cover1, options);
					viewHolder.tv_movie_title1.setText(info1.getName());
					final VideoInfo info3 = info1;
					viewHolder.ll_moive_item1
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									myClick(info3, v);
								}
							});

				}
			}

		}

		return convertView;
	}

	/**
	 * Blocks a video only when all three conditions hold. For example, with share "1", no stored
	 * "evalueate" value (the default "1" applies) and no "isReview" flag, a toast is shown and the
	 * review dialog opens. Otherwise the detail screen starts.
	 */
	private void myClick(final VideoInfo videoInfo, View v) {
		SharedPreferences sp = v.getContext().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String share = videoInfo.getShare();
		if ("1".equals(share) && sp.getString("evalueate", "1").equalsIgnoreCase("1")
				&& !sp.getBoolean("isReview", false)) {

			Toast.makeText(v.getContext(), "该影片需要好评之后才能观看",
					Toast.LENGTH_LONG).show();
			goReview(v.getContext());
		} else {
			Intent intent = new Intent(v.getContext(), VideoDetailActivity.class);
			// The whole VideoInfo is passed as an extra, so it must be Serializable or Parcelable
			// for this overload to apply.
			intent.putExtra("video_info", videoInfo);
			v.getContext().startActivity(intent);
		}

	}

	/**
	 * Opens the app's store page. For the listed brands it prefers that brand's store among the
	 * packages from filterInstalledPkgs. Any other brand uses the first entry, if there is one.
	 */
	private void goReview(final Context context) {
		// Store packages passed on to each brand branch below.
		final List<ApplicationInfo> list = MarketUtils.filterInstalledPkgs(context, context.getPackageName());
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("离精彩视频只差一步了！\n给五星好评解锁观看！")
				.setPositiveButton("去好评", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Build.BRAND.equalsIgnoreCase("XiaoMi")) { // 小米
							// If no entry matches this brand's store, the else branch launches the
							// first entry once i reaches the last index. For example, with [A, B,
							// C] and no match, i == 2 launches A. An empty list runs no
							// iterations, so nothing is launched.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.xiaomi.market")) {

									MarketUtils.launchAppDetail(context,
											context.getPackageName(),
											list.get(i).packageName);
									break;
								} else {

									if (!list
											.get(i)
											.packageName
											.equalsIgnoreCase("com.xiaomi.market")) {
										if (i == list.size() - 1) {
											MarketUtils.launchAppDetail(
													context,
													context.getPackageName(),
													list.get(0).packageName);
										}
									}

								}
							}

						} else if (Build.BRAND.equalsIgnoreCase("MeiZu")) { // 魅族
							// Same search-then-fallback as the branch above, for this brand's
							// store package.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.meizu.mstore")) {

									MarketUtils.launchAppDetail(context,
											context.getPackageName(),
											list.get(i).packageName);
									break;
								} else {

									if (!list
											.get(i)
											.packageName
											.equalsIgnoreCase(
													"com.meizu.mstore")) {
										if (i == list.size() - 1) {
											MarketUtils.launchAppDetail(
													context,
													context.getPackageName(),
													list.get(0).packageName);
										}
									}

								}
							}
						} else if (Build.BRAND.equalsIgnoreCase("CoolPad")) { // 酷派
							// Same search-then-fallback pattern, for this brand's store package.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.yulong.android.coolmart")) {

									MarketUtils.launchAppDetail(context,
											context.getPackageName(),
											list.get(i).packageName);
									break;
								} else {

									if (!list
											.get(i)
											.packageName
											.equalsIgnoreCase(
													"com.yulong.android.coolmart")) {
										if (i == list.size() - 1) {
											MarketUtils.launchAppDetail(
													context,
													context.getPackageName(),
													list.get(0).packageName);
										}
									}

								}
							}
						}else if (Build.BRAND.equalsIgnoreCase("OPPO")) {

							// Same search-then-fallback pattern, for this brand's store package.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.oppo.market")) {

									MarketUtils.launchAppDetail(context,
											context.getPackageName(),
											list.get(i).packageName);
									break;
								} else {

									if (!list
											.get(i)
											.packageName
											.equalsIgnoreCase("com.oppo.market")) {
										if (i == list.size() - 1) {
											MarketUtils.launchAppDetail(
													context,
													context.getPackageName(),
													list.get(0).packageName);
										}
									}

								}
							}

						} else if (Build.BRAND.equalsIgnoreCase("vivo")) {

							// Same search-then-fallback pattern, for this brand's store package.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).packageName
										.equalsIgnoreCase("com.bbk.appstore")) {

									MarketUtils.launchAppDetail(context,
											context.getPackageName(),
											list.get(i).packageName);
									break;
								} else {

									if (!list
											.get(i)
											.packageName
											.equalsIgnoreCase(
													"com.bbk.appstore")) {
										if (i == list.size() - 1) {
											MarketUtils.launchAppDetail(
													context,
													context.getPackageName(),
													list.get(0).packageName);
										}
									}

								}
							}

						} else if (!list.isEmpty()) {
							// The isEmpty check keeps get(0) from throwing when no store package
							// was found.
							MarketUtils.launchAppDetail(context,
									context.getPackageName(),
									list.get(0).packageName);
						}

						// The dialog is closed after any store launch, including when none
						// happened.
						dialog.dismiss();
					}
				})
				.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		// Back and outside taps cannot dismiss the dialog; the user has to pick one of its two
		// buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Caches a row's child views: slots one and two each have a container, cover and title, plus
	 * the ad poster image.
	 */
	private static class ViewHolder {
		LinearLayout ll_moive_item;
		ImageView iv_movie_cover;
		TextView tv_movie_title;

		LinearLayout ll_moive_item1;
		ImageView iv_movie_cover1;
		TextView tv_movie_title1;

		ImageView iv_gdt_nativead_poster;
	}

	/**
	 * Writes the static field, so the value applies to every adapter instance.
	 */
	public static void setCategoryID(int id) {
		categoryID = id;
	}
}
