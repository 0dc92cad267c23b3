/*
 * Binds a list of VideoInfo items to rows of the fav_item layout, and each row acts in one of two
 * modes set by setSelectedMode. In normal mode, tapping a row opens VideoDetailActivity with that
 * item. If the item is flagged for sharing and the saved review state is not met, the tap instead
 * shows a toast and the review dialog built in goReview. In selection mode, row and checkbox taps
 * toggle the item's id and third type in two lists kept by the adapter and report the new count
 * through IGetDeleteCallback. Callers read those lists through getSelectedIds and getThirdTypes,
 * and selectAll and setSelectedMode refresh the rows through notifyDataSetChanged.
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

import java.util.ArrayList;
import java.util.List;

public class ListVideoAdapter extends BaseAdapter {
	/**
	 * Optional listener; each place that changes the selection checks it for null before reporting
	 * the count, so leaving it unset is allowed.
	 */
	private IGetDeleteCallback mDeleteCallback = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<VideoInfo> mVideoInfos;
	/**
	 * Ids of selected items, each parsed from VideoInfo.getId; filled together with mThirdTypes,
	 * one entry added to each list per selected item.
	 */
	private List<Long> mSelectedIds;
	private List<String> mThirdTypes;
	/**
	 * False by default, so rows start in normal mode until setSelectedMode(true) is called.
	 */
	private boolean mSelectedMode;
	private Context context;

	public ListVideoAdapter(List<VideoInfo> videoInfos, Context context) {
		this.imageLoader = ImageLoader.getInstance();
		// The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
		this.mVideoInfos = videoInfos;
		this.context = context;
		this.mSelectedIds = new ArrayList<Long>();
		this.mThirdTypes = new ArrayList<String>();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_cover) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_default_cover) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.ic_default_cover) // 设置图片在下载期间显示的图片
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();// 构建完成
	}

	public void setDeleteCallback(IGetDeleteCallback deleteCallback) {
		this.mDeleteCallback = deleteCallback;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows instead of failing.
		return mVideoInfos == null ? 0 : mVideoInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh view is inflated and has its children looked up; recycled views reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_item, parent, false);
			viewHolder.iv_movie_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			viewHolder.tv_movie_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_movie_rating = (TextView) convertView.findViewById(R.id.tv_watch_time);
			viewHolder.fl_video_select = (FrameLayout) convertView.findViewById(R.id.fl_video_select);
			viewHolder.chb_delete = (CheckBox) convertView.findViewById(R.id.chb_delete);
			viewHolder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete_download);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final VideoInfo videoInfo = (VideoInfo) getItem(position);

		// The id must be a decimal string that fits in a long, otherwise Long.parseLong throws
		// NumberFormatException while the row is bound.
		final Long id = Long.parseLong(videoInfo.getId());
		final String thirdtype = videoInfo.getThirdType();

		// Because the options reset the view before loading, a recycled row shows the default
		// cover rather than the previous item's picture until this one arrives.
		imageLoader.displayImage(videoInfo.getPicture(), viewHolder.iv_movie_cover, options);
		viewHolder.tv_movie_title.setText(videoInfo.getName());
		// A blank tag is shown as an empty string, so a recycled row never keeps the text of an
		// earlier item.
		viewHolder.tv_movie_rating.setText(StringUtils.isBlank(videoInfo.getTag()) ? "" : videoInfo.getTag());
		final ViewHolder holder = viewHolder;
		final VideoInfo mInfo = videoInfo;
		// Listeners are set again on every bind because the view may be recycled from the other
		// mode or from another item.
		if (!mSelectedMode) {
			viewHolder.fl_video_select.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferences preferences = view.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
					// The row is gated only when share is "1", the saved evalueate string is "1"
					// (also its default when nothing was saved) and isReview is false; any other
					// combination opens the detail screen.
					if ("1".equals(mInfo.getShare()) && preferences.getString("evalueate", "1").equalsIgnoreCase("1")&&!preferences.getBoolean("isReview", false)) {
						Toast.makeText(view.getContext(), "该影片需要好评之后才能观看", Toast.LENGTH_LONG).show();
						goReview(view.getContext());
					} else {
						Intent intent = new Intent(ListVideoAdapter.this.context, VideoDetailActivity.class);
						// putExtra with a VideoInfo requires the class to be Serializable or
						// Parcelable.
						intent.putExtra("video_info", mInfo);
						ListVideoAdapter.this.context.startActivity(intent);
					}
				}
			});
		} else {
			viewHolder.fl_video_select.setVisibility(View.VISIBLE);
			// The delete button is hidden but keeps its space, and the checkbox shows whether the
			// item is in mSelectedIds.
			viewHolder.btn_delete.setVisibility(View.INVISIBLE);
			viewHolder.chb_delete.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mSelectedIds.contains(id)) {
						// id is a Long, so remove(Object) is chosen and the value is removed, not
						// the element at an index.
						mSelectedIds.remove(id);
						mThirdTypes.remove(thirdtype);

					} else {
						mSelectedIds.add(id);
						mThirdTypes.add(thirdtype);

					}
					if (mDeleteCallback != null) {
						mDeleteCallback.onGetNum(mSelectedIds.size());
					}
					// The check state is set from the list afterwards, so a row tap and a checkbox
					// tap end in the same state.
					holder.chb_delete.setChecked(mSelectedIds.contains(id));
				}
			});
			// The checkbox gets its own handler because a clickable CheckBox consumes its clicks
			// instead of passing them to the row listener.
			viewHolder.chb_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mSelectedIds.contains(id)) {
						mSelectedIds.remove(id);
						mThirdTypes.remove(thirdtype);
					} else {
						mSelectedIds.add(id);
						mThirdTypes.add(thirdtype);
					}
					if (mDeleteCallback != null) {
						mDeleteCallback.onGetNum(mSelectedIds.size());
					}
					// The click has already flipped the checkbox; this forces it back in line with
					// mSelectedIds.
					holder.chb_delete.setChecked(mSelectedIds.contains(id));
				}
			});
			// Restores the check state when a recycled view is bound to this item.
			viewHolder.chb_delete.setChecked(mSelectedIds.contains(id));
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_movie_cover;
		TextView tv_movie_title, tv_movie_rating;
		private FrameLayout fl_video_select;
		private CheckBox chb_delete;
		private ImageButton btn_delete;
	}

	private void goReview(final Context context) {
		// The filtered list of installed packages feeds every branch below, and list.get(0) is the
		// fallback store.
		final List<ApplicationInfo> list = MarketUtils.filterInstalledPkgs(context, context.getPackageName());
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("离精彩视频只差一步了！\n给五星好评解锁观看！").setPositiveButton("去好评", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Build.BRAND.equalsIgnoreCase("XiaoMi")) {
					// Example with list [A, B] and no match: at i = 0 nothing happens, i = 1 is
					// the last index, so A is launched. On a match the loop launches that package
					// and stops. An empty list launches nothing.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).packageName.equalsIgnoreCase("com.xiaomi.market")) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
							break;
						} else if (!list.get(i).packageName.equalsIgnoreCase("com.xiaomi.market") && i == (list.size() - 1)) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				} else if (Build.BRAND.equalsIgnoreCase("MeiZu")) {
					// The same search as above, for another brand with its own store package.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).packageName.equalsIgnoreCase("com.meizu.mstore")) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
							break;
						} else if (!list.get(i).packageName.equalsIgnoreCase("com.meizu.mstore") && i == (list.size() - 1)) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				} else if (Build.BRAND.equalsIgnoreCase("CoolPad")) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).packageName.equalsIgnoreCase("com.yulong.android.coolmart")) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
							break;
						} else if (!list.get(i).packageName.equalsIgnoreCase("com.yulong.android.coolmart") && i == (list.size() - 1)) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				} else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).packageName.equalsIgnoreCase("com.oppo.market")) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
							break;
						} else if (!list.get(i).packageName.equalsIgnoreCase("com.oppo.market") && i == (list.size() - 1)) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				} else if (Build.BRAND.equalsIgnoreCase("vivo")) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).packageName.equalsIgnoreCase("com.bbk.appstore")) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(i).packageName);
							break;
						} else if (!list.get(i).packageName.equalsIgnoreCase("com.bbk.appstore") && i == (list.size() - 1)) {
							MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
						}
					}
				} else if (!list.isEmpty()) {
					MarketUtils.launchAppDetail(context, context.getPackageName(), list.get(0).packageName);
				}
				// The dialog is dismissed after launching, whichever branch ran.
				dialog.dismiss();
			}
		}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		// Not cancelable, so the back key or an outside tap cannot close it; only the two buttons
		// can.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * getSelectedIds
	 * 
	 * @return List<Long>
	 */
	public List<Long> getSelectedIds() {
		// Returns the live list, so callers see later toggles, and any change they make alters the
		// adapter's selection.
		return mSelectedIds;
	}

	public List<String> getThirdTypes() {
		return mThirdTypes;
	}

	/**
	 * isSelectedMode
	 * 
	 * @return boolean
	 */
	public boolean isSelectedMode() {
		return mSelectedMode;
	}

	/**
	 * setSelectedMode
	 * 
	 * @param selectedMode
	 *            void
	 */
	public void setSelectedMode(boolean selectedMode) {
		this.mSelectedMode = selectedMode;
		// Selections are not cleared here; notifyDataSetChanged makes getView rebind the visible
		// rows with the new mode's visibility and listeners.
		notifyDataSetChanged();
	}

	/**
	 * Selects every video and updates the UI
	 */
	public void selectAll() {
		// Clearing first keeps each item in the lists only once, even if some were already
		// selected.
		mSelectedIds.clear();
		mThirdTypes.clear();
		// Unlike getCount, this loop needs mVideoInfos to be non-null.
		for (VideoInfo downloadVideoInfo : mVideoInfos) {
			mSelectedIds.add(Long.parseLong(downloadVideoInfo.getId()));
			mThirdTypes.add(downloadVideoInfo.getThirdType());
		}
		if (mDeleteCallback != null) {
			mDeleteCallback.onGetNum(mSelectedIds.size());
		}
		notifyDataSetChanged();
	}

	public interface IGetDeleteCallback {
		/**
		 * Receives the current size of the selected-id list after each toggle or selectAll.
		 */
		public void onGetNum(int num);
	}
}
